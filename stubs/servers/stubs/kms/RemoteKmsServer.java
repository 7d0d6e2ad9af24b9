/*
 * Stand-in for the remote-support KMS server that net.jallanor.anysupport.network.kms.KMSConnection
 * connects to over JBlastSock. It hands out access codes (what a supporter's console asks the KMS
 * for), checks the code a customer's app sends at login, assigns the session's server number and
 * title key, and hands out the viewer (AP2P relay) address given to its constructor, as the backup
 * list entry and as the relay to connect to. A wrong code is refused at login (code 222).
 * A code stays valid until its customer ends the session (802), so a restore can log in again.
 *
 * Plain link or encrypted link, whichever the app opens with: it sends short 200 at once when its
 * crypt setting is "notuse", else its RSA public key first, answered with the AES key encrypted
 * under it (JBlastSock's server side); each packet is then AES-encrypted on its own through the
 * app's JallanorCrypto. Codes and numbers are little-endian, strings NUL-padded ASCII, sizes as
 * KMSConnection reads and writes them.
 *
 *   new RemoteKmsServer(0, "127.0.0.1", viewerPort)    port 0 = a free port, see getPort()
 *   java ... stubs.kms.RemoteKmsServer [port [ap2pHost ap2pPort]]   prints the port and a code
 */
package stubs.kms;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.jallanor.anysupport.network.blastsock.JallanorCrypto;

import static stubs.kms.KmsLink.block;
import static stubs.kms.KmsLink.getString;
import static stubs.kms.KmsLink.putString;

public class RemoteKmsServer {

	private static final int NMS_CS_START = 200;
	private static final int NMS_CS_START_OK = 201;
	private static final int NMS_CS_LOGIN = 221;
	private static final int NMS_CS_LOGIN_FAIL = 222;
	private static final int NMS_CS_LOGIN_OK = 223;
	private static final int NMS_CS_INFO = 224;
	private static final int NMS_CS_SERVER_NUM = 235;
	private static final int NMS_CS_N2N_BACKUP_LIST = 241;
	private static final int NMS_CS_N2N_SELECT = 242;
	private static final int NMS_CS_N2N_SELECT_OK = 251;
	private static final int NMS_PH_CS_SYSINFO = 421;
	private static final int NMS_CS_N2N_CONNECT = 432;
	private static final int NMS_CS_N2N_CONNECT_RET = 443;
	private static final int NMS_CS_N2N_REQUEST = 470;
	private static final int KMS_CS_END = 802;

	/** One open support session, known by its access code. */
	private static class Session {
		final int serverNum;
		final String titleKey;

		Session(int serverNum, String titleKey) {
			this.serverNum = serverNum;
			this.titleKey = titleKey;
		}
	}

	private final ServerSocket mServer;
	private final String mAp2pHost;
	private final int mAp2pPort;
	private final Map<Integer, Session> mSessions = new ConcurrentHashMap<>();
	private final AtomicInteger mNextServerNum = new AtomicInteger(1);
	private final SecureRandom mRandom = new SecureRandom();

	public RemoteKmsServer(int port, String ap2pHost, int ap2pPort) throws IOException {
		mAp2pHost = ap2pHost;
		mAp2pPort = ap2pPort;
		mServer = KmsLink.listen(port, "remote-kms", new KmsLink.Handler() {
			@Override
			public void serve(Socket socket) {
				RemoteKmsServer.this.serve(socket);
			}
		});
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	/** Opens a session and returns its access code, six digits as the dialer takes them. */
	public int openSession() {
		while (true) {
			int code = 100000 + mRandom.nextInt(900000);
			String titleKey = KmsLink.randomHex(mRandom, 32);
			if (mSessions.putIfAbsent(code, new Session(mNextServerNum.getAndIncrement(), titleKey)) == null) {
				return code;
			}
		}
	}

	public void close() throws IOException {
		mServer.close();
	}

	private void serve(Socket socket) {
		Integer code = null;
		try {
			KmsLink link = new KmsLink(socket);
			socket.setSoTimeout(60000);

			// 1. Short 200 at once on a plain link; a hex RSA public key and a space otherwise.
			byte[] first = new byte[2];
			link.in.readFully(first);
			if ((first[0] & 0xff) != NMS_CS_START || first[1] != 0) {
				byte[] key = new byte[321];
				System.arraycopy(first, 0, key, 0, 2);
				link.in.readFully(key, 2, key.length - 2);
				JallanorCrypto crypto = new JallanorCrypto();
				String aesKey = crypto.getAesKey();
				byte[] encrypted = crypto.RsaEncrypt(new String(key, StandardCharsets.US_ASCII), aesKey)
						.getBytes(StandardCharsets.US_ASCII);
				byte[] reply = new byte[257];
				System.arraycopy(encrypted, 0, reply, 0, Math.min(encrypted.length, 256));
				link.out.write(reply);
				link.out.flush();
				crypto.setAesKey(aesKey);
				link.crypto = crypto;
				link.expect(2, NMS_CS_START);
			}
			// 2.
			link.send(block(2, NMS_CS_START_OK));

			// 3-4. Login: the access code is in the token slot.
			ByteBuffer login = link.expect(233, NMS_CS_LOGIN);
			Session session = null;
			try {
				code = Integer.valueOf(getString(login, 178, 31));
				session = mSessions.get(code);
			} catch (NumberFormatException e) {
				code = null;
			}
			if (session == null) {
				link.send(block(2, NMS_CS_LOGIN_FAIL));
				code = null;
				return;
			}
			link.send(block(2, NMS_CS_LOGIN_OK));

			// 5. Host information.
			ByteBuffer info = link.expect(136, NMS_CS_INFO);
			String hostIp = getString(info, 2, 16);
			String hostName = getString(info, 18, 48);

			// 6. Server number: the code once more (read and dropped by the app), then the block.
			link.send(block(2, NMS_CS_SERVER_NUM));
			ByteBuffer serverNum = block(52, NMS_CS_SERVER_NUM);
			serverNum.putInt(2, session.serverNum);
			serverNum.putShort(6, (short) 1);
			putString(serverNum, 8, session.titleKey, 44);
			link.send(serverNum);

			// 7. Backup list: the one relay.
			link.send(relayBlock(NMS_CS_N2N_BACKUP_LIST));

			// 8. The app selects a relay from the list.
			ByteBuffer select = link.expect(72, NMS_CS_N2N_SELECT);
			if (!mAp2pHost.equals(getString(select, 22, 16))) {
				throw new IOException("unknown relay selected: " + getString(select, 22, 16));
			}
			link.send(block(52, NMS_CS_N2N_SELECT_OK));

			// 9. Registration under the server number.
			ByteBuffer sysinfo = link.expect(68, NMS_PH_CS_SYSINFO);
			if (sysinfo.getInt(2) != session.serverNum) {
				throw new IOException("wrong server number " + sysinfo.getInt(2));
			}

			// 10. Connection request, the app's answer, and the relay to connect to.
			socket.setSoTimeout(0);
			link.send(block(72, NMS_CS_N2N_REQUEST));
			link.expect(68, NMS_CS_N2N_CONNECT);
			link.send(relayBlock(NMS_CS_N2N_CONNECT_RET));
			System.out.println(String.format("[KMS stand-in] session %d: %s (%s) sent to relay %s:%d",
					session.serverNum, hostName, hostIp, mAp2pHost, mAp2pPort));

			// Until the app ends the session (802) or the link drops.
			while (true) {
				if (KmsLink.code(link.read(68)) == KMS_CS_END) {
					mSessions.remove(code);
					break;
				}
			}
		} catch (Exception e) {
			// The link dropped or broke the exchange; the session stays open for a restore.
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private ByteBuffer relayBlock(int code) {
		ByteBuffer relay = block(72, code);
		putString(relay, 22, mAp2pHost, 16);
		relay.putShort(38, (short) mAp2pPort);
		return relay;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		String ap2pHost = args.length > 2 ? args[1] : "127.0.0.1";
		int ap2pPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		RemoteKmsServer server = new RemoteKmsServer(port, ap2pHost, ap2pPort);
		System.out.println("KMS stand-in on 127.0.0.1:" + server.getPort() + ", access code " + server.openSession());
		Thread.currentThread().join();
	}
}
