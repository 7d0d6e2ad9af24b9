/*
 * Wires the chat, add-option, file-transfer and clipboard managers to one NativeAnySupport. Its
 * two send methods are overridden so that outgoing bytes are recorded. Tests push events in with
 * event or request, and read what comes out with await and awaitPrompt. The constructor publishes
 * the managers in the AnySupportProperties singleton and marks the session connected; after undoes
 * both, so each test starts with clear shared state.
 */
package net.jallanor.anysupport.addoption;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.filetransfer.FileTransferManager;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.network.NativePartTranceiver;
import net.jallanor.anysupport.ui.DialogActivity;

import androidx.fragment.app.DialogFragment;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * A connected session's objects, built and joined as AnySupportMain.init builds them. What the
 * app hands to the native part is kept in packets; the engine's side of AddOptionManagerListener
 * is kept in calls. A test holds it as its @Rule; the session closes after each test.
 */
public class Session extends ExternalResource implements AddOptionManagerListener {
	/**
	 * Kept as a negative int because await compares it with packet[0], a signed byte, and a value
	 * of 128 or more could never match.
	 */
	public static final int MOBILE_EXTENSION = -56;

	public final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Copy-on-write lets await iterate and remove while other threads add, with no
	 * ConcurrentModificationException.
	 */
	final List<byte[]> packets = new CopyOnWriteArrayList<>();
	public final List<String> calls = new CopyOnWriteArrayList<>();
	/**
	 * Both send methods go to the same list and drop the agent id, so await sees the bytes in the
	 * order they were sent.
	 */
	final NativeAnySupport nativeAnySupport = new NativeAnySupport(context) {
		@Override
		public void SendMobileExtension(byte[] data) {
			packets.add(data);
		}

		@Override
		public void SendMobileExtensionByAgent(int agentID, byte[] data) {
			packets.add(data);
		}
	};
	final NativePacketSender sender = new NativePacketSender(nativeAnySupport);
	final NativePartTranceiver tranceiver = new NativePartTranceiver();
	final AnySupportClipboardManager clipboard = new AnySupportClipboardManager(context, sender);
	public final TextChatManager chat;
	final AddOptionManager addOption;
	final FileTransferManager fileTransfer;

	public Session() {
		// One main-looper handler is shared, so the managers' posted work runs when a test idles
		// the main looper.
		Handler handler = new Handler(Looper.getMainLooper());
		// Chat is built first because addOption and fileTransfer both take it.
		chat = new TextChatManager(sender, context, handler);
		addOption = new AddOptionManager(context, handler, sender, chat, clipboard, this);
		fileTransfer = new FileTransferManager(context, sender, chat);

		// Events fed to jniCallbackMessage reach a manager only through this tranceiver and the
		// listener set on it below.
		nativeAnySupport.setNativePartTranceiver(tranceiver);
		tranceiver.SetNativePartTextChatEventListener(chat);
		tranceiver.SetNativePartAddOptionEventListener(addOption);
		tranceiver.SetNativePartFileTransferListener(fileTransfer);

		// Code that looks the managers up in the singleton finds these instances; after sets the
		// fields back to null.
		AnySupportProperties properties = AnySupportProperties.getInstance();
		properties.mAddOptionManager = addOption;
		properties.mTextChatManager = chat;
		properties.mFileTransferManager = fileTransfer;
		clipboard.startCheckingClipboard();

		// The connected flag is set and the sender started only after all wiring is done.
		properties.mIsSessionConnected.set(true);
		sender.start();
	}

	@Override
	protected void after() {
		clipboard.stopCheckingClipboard();
		fileTransfer.stop(-1);
		addOption.release();
		sender.stop();
		AnySupportProperties properties = AnySupportProperties.getInstance();
		properties.mIsSessionConnected.set(false);
		properties.mAddOptionManager = null;
		properties.mTextChatManager = null;
		properties.mFileTransferManager = null;
	}

	/**
	 * Feeds one native event (header: class, code, agent 1, length) to NativeAnySupport.
	 */
	public void event(int eventClass, int code, byte[] payload) {
		// The header is 8 bytes, followed by the payload. For example, event(6, 1, empty) gives 06
		// 01 00 01 00 00 00 00 (ByteBuffer is big-endian by default).
		ByteBuffer event = ByteBuffer.allocate(8 + payload.length);
		event.put((byte) eventClass).put((byte) code).putShort((short) 1).putInt(payload.length).put(payload);
		nativeAnySupport.jniCallbackMessage(event.array(), event.capacity());
	}

	public void request(int type, byte[] payload) {
		// Class 5 is the event class that the add-option listener receives.
		event(5, type, payload);
	}

	/**
	 * Takes the first packet sent with this marker byte and type byte (any type if type is -1),
	 * waiting up to 5 s.
	 */
	public byte[] await(int marker, int type) throws InterruptedException {
		// 250 rounds of 20 ms give the 5 s limit.
		for (int i = 0; i < 250; i++) {
			for (byte[] packet : packets) {
				if (packet[0] == marker && (type < 0 || packet[1] == type)) {
					// Removing the packet means a later await with the same marker and type gets
					// the next such packet, not this one again.
					packets.remove(packet);
					return packet;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no packet " + marker + "/" + type);
	}

	/**
	 * The prompt the app opened next, shown as the app does (DialogActivity), waiting up to 5 s.
	 */
	public DialogActivity awaitPrompt() throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			// getNextStartedActivity consumes the intent, so each prompt is returned once.
			Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				// setup() takes the activity through create, start and resume; idling afterwards
				// lets its dialog fragment show before dialogOf reads it.
				DialogActivity prompt = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
				ShadowLooper.idleMainLooper();
				return prompt;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no prompt");
	}

	public static Dialog dialogOf(DialogActivity prompt) {
		// Assumes the prompt's first fragment is the DialogFragment that holds the buttons.
		return ((DialogFragment) prompt.getSupportFragmentManager().getFragments().get(0)).getDialog();
	}

	/**
	 * The user presses one of the prompt's buttons, which closes it.
	 */
	public static void press(DialogActivity prompt, int button) {
		dialogOf(prompt).findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(prompt.isFinishing());
	}

	public static byte[] ints(int... values) {
		// Big-endian, 4 bytes per value: ints(1, 10) gives 00 00 00 01 00 00 00 0A.
		ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
		for (int value : values) {
			buffer.putInt(value);
		}
		return buffer.array();
	}

	public static byte[] utf16(String text) {
		return text.getBytes(StandardCharsets.UTF_16LE);
	}

	/**
	 * The packet's text from offset on.
	 */
	public static String text(byte[] packet, int offset) {
		// UTF-16LE uses 2 bytes per char, so (packet.length - offset) should be even or the last
		// byte decodes as a malformed char.
		return new String(packet, offset, packet.length - offset, StandardCharsets.UTF_16LE);
	}

	@Override
	public void onScreenSharingResumeByAgent() {
		calls.add("resume");
	}

	@Override
	public void onScreenCaptureRequestResult(int result, int agentID) {
		calls.add("capture " + result);
	}

	@Override
	public void onScreenCaptureLollipopRequest(int resultCode, Intent data, int agentID) {
		calls.add("projection " + resultCode);
	}

	@Override
	public void onScreenViewerResize(int width, int height) {
		calls.add("resize " + width + "x" + height);
	}

	@Override
	public void onSessionInvited(int connectionType) {
		calls.add("invite " + connectionType);
	}
}
