/*
 * Runs KMSConnection.connectToKMS against a RemoteKmsServer on a local port. setUp points the
 * properties singleton at that server and clears the relay address, so each test can see whether
 * the handshake filled it in. The JBlastSock tests that follow cover a plain slice write, and a
 * listen timeout that must release its port. An encrypted pair is built through an executor, and
 * is used to test the clearing of queued bytes and the framing under writes from two threads.
 * mUseCrypt is reset in finally blocks because the singleton carries into later tests.
 */
package net.jallanor.anysupport.network.kms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.network.blastsock.JBlastSock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.kms.RemoteKmsServer;

/**
 * The KMS handshake against the KMS stand-in: the access code opens the session and yields the
 * relay (viewer) address; a wrong code is refused. Then the JBlastSock link it runs on, plain and
 * encrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class KMSConnectionTest {

	private RemoteKmsServer mServer;
	private int mViewerPort;
	private AnySupportProperties mProperties;

	@Before
	public void setUp() throws Exception {
		// A free port as the viewer's; a high one also checks that ports above 32767 survive.
		try (ServerSocket probe = new ServerSocket(0)) {
			mViewerPort = probe.getLocalPort();
		}
		mServer = new RemoteKmsServer(0, "127.0.0.1", mViewerPort);
		mProperties = AnySupportProperties.getInstance();
		// determineCryptUse sets mUseCrypt from the context; the plain test asserts that this
		// leaves it false.
		mProperties.determineCryptUse(RuntimeEnvironment.getApplication());
		mProperties.mKmsIP = "127.0.0.1";
		mProperties.mKmsPort = mServer.getPort();
		// Cleared so that a value left by an earlier test cannot satisfy the relay assertions.
		mProperties.mAp2pIP = null;
		mProperties.mAp2pPort = 0;
	}

	@After
	public void tearDown() throws Exception {
		mServer.close();
	}

	/**
	 * A successful handshake must return ConnectionOK and also fill in the relay address,
	 * connection type 443 and the short key. stop() closes the connection afterwards.
	 */
	private void assertSessionOpened(int code) {
		KMSConnection connection = new KMSConnection(RuntimeEnvironment.getApplication());
		assertEquals(KMSConnection.ConnectionOK, connection.connectToKMS(code, false));
		assertTrue(connection.getConnected());
		assertEquals("127.0.0.1", mProperties.mAp2pIP);
		assertEquals(mViewerPort, mProperties.mAp2pPort);
		assertEquals(443, mProperties.mConnectionType);
		assertEquals(code, mProperties.mConnectedShortKey);
		connection.stop();
	}

	@Test
	public void accessCodeOpensSessionWithRelayAddress() {
		assertEquals(false, mProperties.mUseCrypt);
		assertSessionOpened(mServer.openSession());
	}

	@Test
	public void wrongAccessCodeIsRefused() {
		int code = mServer.openSession();
		KMSConnection connection = new KMSConnection(RuntimeEnvironment.getApplication());
		// Uses a different code: one more, except that 999999 wraps to 100000 so the code keeps
		// six digits (for example 123456 becomes 123457).
		assertEquals(KMSConnection.AuthenticationFail, connection.connectToKMS(code == 999999 ? 100000 : code + 1, false));
		// A refused code must leave the relay address unset.
		assertEquals(null, mProperties.mAp2pIP);
	}

	@Test
	public void encryptedLinkOpensSession() {
		// RSA key exchange through libcrypt, then AES on every packet.
		mProperties.mUseCrypt = true;
		try {
			assertSessionOpened(mServer.openSession());
		} finally {
			mProperties.mUseCrypt = false;
		}
	}

	@Test
	public void noServerIsInitializationFail() throws Exception {
		// Once the server is closed the connection cannot start, which gives InitializationFail
		// rather than an authentication result.
		mServer.close();
		KMSConnection connection = new KMSConnection(RuntimeEnvironment.getApplication());
		assertEquals(KMSConnection.InitializationFail, connection.connectToKMS(mServer.openSession(), false));
	}

	@Test
	public void plainBlastSockSendsTheSliceAndFreesItsPortAfterATimeout() throws Exception {
		try (ServerSocket listener = new ServerSocket(0)) {
			JBlastSock client = new JBlastSock("127.0.0.1", listener.getLocalPort());
			JBlastSock accepted = new JBlastSock(listener.accept());
			// Offset 1 and length 2 send only bytes 2 and 3.
			client.writeFully(new byte[] {1, 2, 3, 4}, 1, 2);
			byte[] read = new byte[2];
			accepted.readFully(read);
			assertArrayEquals(new byte[] {2, 3}, read);
			client.close();
			accepted.close();
		}

		try {
			// Listens on mViewerPort for 100 ms with no client. Binding a ServerSocket to that
			// port afterwards proves the timeout released it.
			new JBlastSock(mViewerPort, 100);
			fail("nobody connected");
		} catch (SocketTimeoutException expected) {
			new ServerSocket(mViewerPort).close();
		}
	}

	/** Server and client ends of an encrypted link: the client sends its RSA key, the server its AES key. */
	private JBlastSock[] encryptedPair() throws Exception {
		mProperties.mUseCrypt = true;
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			// The server constructor waits for a client, so it runs on the executor while this
			// thread connects.
			Future<JBlastSock> server = executor.submit(() -> {
				JBlastSock sock = new JBlastSock(mViewerPort);
				assertTrue(sock.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_CREATEAESKEY));
				return sock;
			});
			JBlastSock client = null;
			// Retries until the server side is listening, since the executor may not have reached
			// accept yet.
			while (client == null) {
				try {
					client = new JBlastSock("127.0.0.1", mViewerPort);
				} catch (ConnectException notListeningYet) {
					Thread.sleep(10);
				}
			}
			assertTrue(client.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY));
			// A 10 s read timeout makes a missing packet fail the test instead of hanging it.
			client.SetTimeout(10000);
			return new JBlastSock[] {server.get(10, TimeUnit.SECONDS), client};
		} finally {
			// shutdown only stops new tasks; the server socket is already returned to the caller.
			executor.shutdown();
		}
	}

	@Test
	public void encryptedBlastSockSendsTheSliceAndClearsItsQueue() throws Exception {
		try {
			JBlastSock[] link = encryptedPair();
			byte[] read = new byte[2];
			link[0].writeFully(new byte[] {1, 2, 3, 4}, 1, 2);
			link[1].readFully(read);
			assertArrayEquals(new byte[] {2, 3}, read);

			// 4 bytes are sent and only 2 are read. checkBuffer must discard the remaining 7 and 8
			// so that the next read returns 9 and 10.
			link[0].writeFully(new byte[] {5, 6, 7, 8});
			link[1].readFully(read);
			link[1].checkBuffer();
			link[0].writeFully(new byte[] {9, 10});
			link[1].readFully(read);
			assertArrayEquals(new byte[] {9, 10}, read);
			link[0].close();
			link[1].close();
		} finally {
			mProperties.mUseCrypt = false;
		}
	}

	@Test
	public void encryptedBlastSockKeepsFramingUnderConcurrentWrites() throws Exception {
		try {
			JBlastSock[] link = encryptedPair();
			// 500 writes of 3 'a' and 500 of 5 'b' give 4000 bytes in all, of which 1500 must be
			// 'a'. A packet broken up by the other thread would change that count or stall
			// readFully.
			int count = 500;
			Thread other = new Thread(() -> {
				try {
					for (int i = 0; i < count; i++) {
						link[0].writeFully(new byte[] {'b', 'b', 'b', 'b', 'b'});
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			});
			other.start();
			for (int i = 0; i < count; i++) {
				link[0].writeFully(new byte[] {'a', 'a', 'a'});
			}
			byte[] read = new byte[count * 8];
			link[1].readFully(read);
			other.join();
			int a = 0;
			for (byte b : read) {
				a += b == 'a' ? 1 : 0;
			}
			assertEquals(count * 3, a);
			link[0].close();
			link[1].close();
		} finally {
			mProperties.mUseCrypt = false;
		}
	}
}
