/*
 * Drives file transfer through a Session rule. A FileTransferPeer listens on a local port, and
 * that port is written into the shared properties. A native event makes the app connect to the
 * peer. The peer then sends put and get requests, and each request raises a DialogActivity prompt
 * whose button decides the answer. The second test sends the file-transfer broadcast and checks
 * the MIME type of the activity intent that results.
 */
package net.jallanor.anysupport.addoption;

import static net.jallanor.anysupport.addoption.Session.dialogOf;
import static net.jallanor.anysupport.addoption.Session.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.filetransfer.FileManagerReceiver;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupportMobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.filetransfer.FileTransferPeer;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	@Rule
	public final Session session = new Session();

	@Test
	public void fileIsReceivedOnlyWhenAcceptedAndSentBack() throws Exception {
		try (FileTransferPeer peer = new FileTransferPeer()) {
			// The properties singleton is where the app looks up the peer's address, so both
			// fields must be set before the start event below.
			AnySupportProperties.getInstance().mAp2pIP = "127.0.0.1";
			AnySupportProperties.getInstance().mP2PPort = peer.getPort();
			// Event class 6, code 1, with an empty payload starts file transfer. acceptCommand
			// then waits for the app's connection.
			session.event(6, 1, new byte[0]);
			assertEquals(1, peer.acceptCommand());

			File target = new File(session.context.getFilesDir(), "manual.txt");
			byte[] content = "remote support manual".getBytes(StandardCharsets.UTF_8);
			peer.requestPut(target.getPath(), content.length);
			DialogActivity prompt = session.awaitPrompt();
			assertEquals(String.format(session.context.getString(R.string.dailog_transfer_send_message_file), "manual.txt"),
					((TextView) dialogOf(prompt).findViewById(R.id.text_dialog_message)).getText().toString());
			// Cancel must answer request 17 with 0 in its first byte, and no file may be created.
			press(prompt, R.id.button_dialog_cancel);
			assertEquals(0, peer.answer(17)[0]);
			assertFalse(target.exists());

			peer.requestPut(target.getPath(), content.length);
			prompt = session.awaitPrompt();
			assertNotNull(dialogOf(prompt).findViewById(R.id.check_transfer));
			// OK answers with 1, and only after that does the peer stream the 21 bytes of content.
			press(prompt, R.id.button_dialog_ok);
			assertEquals(1, peer.answer(17)[0]);
			peer.sendData(content);
			// Waiting for this type-26 mobile-extension packet makes sure the write has finished
			// before the file is read back.
			byte[] message = session.await(Session.MOBILE_EXTENSION, 26);
			assertEquals(7, ByteBuffer.wrap(message).getInt(8));
			assertArrayEquals(content, Files.readAllBytes(target.toPath()));
			// Its notification leads back to the remote-support screen.
			List<Notification> shown = shadowOf(session.context.getSystemService(NotificationManager.class)).getAllNotifications();
			// contentIntent is a PendingIntent; getSavedIntent recovers the Intent it wraps, so
			// its target component can be checked.
			Intent back = shadowOf(shown.get(0).contentIntent).getSavedIntent();
			assertEquals(KNORemoteActivity.class.getName(), back.getComponent().getClassName());

			// Request 16 on the same path reads the file back. The answer is 1 in byte 0, then the
			// file length as a big-endian long at offset 1, which is 21 here.
			peer.request(16, target.getPath());
			press(session.awaitPrompt(), R.id.button_dialog_ok);
			byte[] answer = peer.answer(16);
			assertEquals(1, answer[0]);
			assertEquals(content.length, ByteBuffer.wrap(answer).getLong(1));
			assertArrayEquals(content, peer.receiveData(content.length));
		}
	}

	@Test
	public void transferredFileOpensWithTheTypeOfItsExtension() {
		// setPackage keeps the broadcast inside the app. The path has a space and an upper-case
		// extension, and .TXT must still resolve to text/plain.
		session.context.sendBroadcast(new Intent(FileManagerReceiver.FILE_TRANSFER_INTENT).setPackage(session.context.getPackageName())
				.putExtra("file_path", "/sdcard/Download/meeting notes.TXT"));
		// Idling the main looper delivers the broadcast before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("text/plain", shadowOf((Application) session.context).getNextStartedActivity().getType());
	}
}
