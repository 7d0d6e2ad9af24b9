package net.jallanor.anysupport.addoption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.filetransfer.FileTransferPeer;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	private Session session;

	@Before
	public void setUp() {
		session = new Session();
	}

	@After
	public void tearDown() {
		session.close();
	}

	@Test
	public void fileIsReceivedIntoTheAppFolderAndSentBack() throws Exception {
		try (FileTransferPeer peer = new FileTransferPeer()) {
			AnySupportProperties.getInstance().mAp2pIP = "127.0.0.1";
			AnySupportProperties.getInstance().mP2PPort = peer.getPort();
			session.event(6, 1, new byte[0]);
			assertEquals(1, peer.acceptCommand());

			File target = new File(session.context.getFilesDir(), "manual.txt");
			byte[] content = "remote support manual".getBytes(StandardCharsets.UTF_8);
			peer.requestPut(target.getPath(), content.length);
			Session.answer(session.awaitActivity(), R.id.button_dialog_ok);
			assertEquals(1, peer.answer(17)[0]);
			peer.sendData(content);
			byte[] message = session.await(Session.MOBILE_EXTENSION, 26);
			assertEquals(7, ByteBuffer.wrap(message).getInt(8));
			assertArrayEquals(content, Files.readAllBytes(target.toPath()));

			peer.request(16, target.getPath());
			Session.answer(session.awaitActivity(), R.id.button_dialog_ok);
			byte[] answer = peer.answer(16);
			assertEquals(1, answer[0]);
			assertEquals(content.length, ByteBuffer.wrap(answer).getLong(1));
			assertArrayEquals(content, peer.receiveData(content.length));
		}
	}
}
