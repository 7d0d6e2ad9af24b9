package net.jallanor.anysupport.network.kms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import net.jallanor.anysupport.core.AnySupportProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.kms.RemoteKmsServer;

/**
 * The KMS handshake against the KMS stand-in: the access code opens the session and yields the
 * relay (viewer) address; a wrong code is refused.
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
		mProperties.determineCryptUse(RuntimeEnvironment.getApplication());
		mProperties.mKmsIP = "127.0.0.1";
		mProperties.mKmsPort = mServer.getPort();
		mProperties.mAp2pIP = null;
		mProperties.mAp2pPort = 0;
	}

	@After
	public void tearDown() throws Exception {
		mServer.close();
	}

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
		assertEquals(KMSConnection.AuthenticationFail, connection.connectToKMS(code == 999999 ? 100000 : code + 1, false));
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
		mServer.close();
		KMSConnection connection = new KMSConnection(RuntimeEnvironment.getApplication());
		assertEquals(KMSConnection.InitializationFail, connection.connectToKMS(mServer.openSession(), false));
	}
}
