package net.jallanor.anysupport.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.addoption.AddOptionManager;
import net.jallanor.anysupport.addoption.AddOptionManagerListener;
import net.jallanor.anysupport.addoption.AnySupportClipboardManager;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.filetransfer.FileTransferManager;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.filetransfer.FileTransferPeer;

/**
 * The agent's prompts, each opened in DialogActivity by the manager that gets the request, and
 * answered by the user on its buttons; the answer goes back to the agent.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest implements AddOptionManagerListener {

	private static final int AGENT = 3;

	private final Application app = RuntimeEnvironment.getApplication();
	private final AnySupportProperties props = AnySupportProperties.getInstance();
	private final List<byte[]> packets = new CopyOnWriteArrayList<>();
	private final List<String> calls = new CopyOnWriteArrayList<>();
	private NativePacketSender sender;
	private AddOptionManager addOption;
	private FileTransferManager fileTransfer;

	@Before
	public void setUp() {
		NativeAnySupport nativeAnySupport = new NativeAnySupport(app) {
			@Override
			public void SendMobileExtension(byte[] data) {
				packets.add(data);
			}

			@Override
			public void SendMobileExtensionByAgent(int agentID, byte[] data) {
				packets.add(data);
			}
		};
		sender = new NativePacketSender(nativeAnySupport);
		Handler main = new Handler(Looper.getMainLooper());
		TextChatManager chat = new TextChatManager(sender, app, main);
		addOption = new AddOptionManager(app, main, sender, chat, new AnySupportClipboardManager(app, sender), this);
		fileTransfer = new FileTransferManager(app, sender, chat);
		props.mAddOptionManager = addOption;
		props.mFileTransferManager = fileTransfer;
		props.mIsSessionConnected.set(true);
		sender.start();
	}

	@After
	public void tearDown() {
		fileTransfer.stop(-1);
		addOption.release();
		sender.stop();
		props.mIsSessionConnected.set(false);
		props.mAddOptionManager = null;
		props.mFileTransferManager = null;
	}

	/** The prompt the app opened last, as the user sees it. */
	private DialogActivity awaitPrompt() throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				DialogActivity prompt = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
				ShadowLooper.idleMainLooper();
				return prompt;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no prompt");
	}

	private static android.app.Dialog dialogOf(DialogActivity prompt) {
		return ((DialogFragment) prompt.getSupportFragmentManager().getFragments().get(0)).getDialog();
	}

	private static void press(DialogActivity prompt, int button) {
		dialogOf(prompt).findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(prompt.isFinishing());
	}

	/** The mobile-extension packet of this type the app sent to the agent, waiting up to 5 s. */
	private byte[] awaitAnswer(int type) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			for (byte[] packet : packets) {
				if (packet[0] == -56 && packet[1] == type) {
					packets.remove(packet);
					return packet;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no answer " + type);
	}

	private static byte[] ints(int... values) {
		ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
		for (int value : values) {
			buffer.putInt(value);
		}
		return buffer.array();
	}

	@Test
	public void agentPromptsSendTheUsersAnswers() throws Exception {
		addOption.onAddOptionEvent(AGENT, AddOptionManager.REQ_INVITE_AGENT, ints(442));
		press(awaitPrompt(), R.id.button_ok);
		assertEquals(1, awaitAnswer(AddOptionManager.REQ_INVITE_AGENT)[8]);
		assertTrue(calls.toString(), calls.contains("invite 442"));

		addOption.onAddOptionEvent(AGENT, AddOptionManager.REQ_SCREEN_CAPTURE, new byte[0]);
		DialogActivity capture = awaitPrompt();
		assertEquals(app.getString(R.string.dialog_request_capture_once),
				((TextView) dialogOf(capture).findViewById(R.id.button_neutral)).getText().toString());
		press(capture, R.id.button_neutral);
		assertEquals(2, awaitAnswer(AddOptionManager.REQ_SCREEN_CAPTURE)[8]);

		props.mIsScreenSharingPaused.set(true);
		addOption.onAddOptionEvent(AGENT, AddOptionManager.REQ_SCREEN_FREEZE_OFF, new byte[0]);
		press(awaitPrompt(), R.id.button_ok);
		assertTrue(!props.mIsScreenSharingPaused.get());
		assertTrue(calls.toString(), calls.contains("resume"));

		addOption.onAddOptionEvent(AGENT, AddOptionManager.REQ_CUSTOMER_AGREEMENT, ints(1));
		DialogActivity agreement = awaitPrompt();
		assertEquals(app.getString(R.string.dailog_ask_screenrecoding),
				((TextView) dialogOf(agreement).findViewById(R.id.dialog_double_button_message)).getText().toString());
		press(agreement, R.id.button_cancel);
		byte[] refused = awaitAnswer(AddOptionManager.REQ_CUSTOMER_AGREEMENT);
		assertEquals(1, ByteBuffer.wrap(refused).getInt(8));
		assertEquals(2, ByteBuffer.wrap(refused).getInt(12));
	}

	@Test
	public void fileTransferPromptLetsTheFileInOnlyWhenAcceptedAndItsNotificationLeadsBack() throws Exception {
		try (FileTransferPeer peer = new FileTransferPeer()) {
			props.mAp2pIP = "127.0.0.1";
			props.mP2PPort = peer.getPort();
			fileTransfer.onFileTransferStart(1);
			assertEquals(1, peer.acceptCommand());

			File target = new File(app.getFilesDir(), "manual.txt");
			byte[] content = "remote support manual".getBytes(StandardCharsets.UTF_8);
			peer.requestPut(target.getPath(), content.length);
			DialogActivity prompt = awaitPrompt();
			assertEquals(String.format(app.getString(R.string.dailog_transfer_send_message_file), "manual.txt"),
					((TextView) dialogOf(prompt).findViewById(R.id.text_dialog_message)).getText().toString());
			press(prompt, R.id.button_dialog_cancel);
			assertEquals(0, peer.answer(17)[0]);
			assertTrue(!target.exists());

			peer.requestPut(target.getPath(), content.length);
			prompt = awaitPrompt();
			assertNotNull(dialogOf(prompt).findViewById(R.id.check_transfer));
			press(prompt, R.id.button_dialog_ok);
			assertEquals(1, peer.answer(17)[0]);
			peer.sendData(content);
			for (int i = 0; i < 250 && (!target.exists() || target.length() < content.length); i++) {
				Thread.sleep(20);
			}
			assertArrayEquals(content, Files.readAllBytes(target.toPath()));

			// Its notification leads back to the remote-support screen.
			List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
			Intent back = shadowOf(shown.get(0).contentIntent).getSavedIntent();
			assertEquals(KNORemoteActivity.class.getName(), back.getComponent().getClassName());
		}
	}

	@Override
	public void onScreenSharingResumeByAgent() {
		calls.add("resume");
	}

	@Override
	public void onScreenCaptureRequestResult(int result, int once) {
		calls.add("capture " + result);
	}

	@Override
	public void onScreenCaptureLollipopRequest(int resultCode, Intent data, int result) {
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
