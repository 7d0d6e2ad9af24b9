/*
 * The socket and packet code the two KMS stand-ins share (stubs.agent.AgentKmsServer for the
 * agent's KMSSession, stubs.kms.RemoteKmsServer for the remote-support KMSConnection): a listener
 * on 127.0.0.1 that serves each connection on its own thread, and one connection's link. Both apps
 * speak fixed-size blocks: a little-endian short code at the start, little-endian numbers and
 * NUL-padded strings at fixed offsets. The link is plain, or each block is AES-encrypted on its
 * own once a JallanorCrypto is set (RemoteKmsServer's key exchange).
 */
package stubs.kms;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import net.jallanor.anysupport.network.blastsock.JallanorCrypto;

public class KmsLink {

	/** Serves one accepted connection; the listener closes nothing itself. */
	public interface Handler {
		void serve(Socket socket);
	}

	/** Listens on 127.0.0.1 (port 0 = a free port) and serves each connection on a daemon thread. */
	public static ServerSocket listen(int port, final String name, final Handler handler) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								handler.serve(socket);
							}
						}, name + "-client");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, name + "-accept");
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public final Socket socket;
	public final DataInputStream in;
	public final OutputStream out;
	public JallanorCrypto crypto;

	public KmsLink(Socket socket) throws IOException {
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = socket.getOutputStream();
	}

	/** Reads one block of this size. */
	public ByteBuffer read(int size) throws IOException {
		byte[] buf = new byte[size];
		in.readFully(buf);
		return ByteBuffer.wrap(crypto == null ? buf : crypto.AesDecrypt(buf)).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Reads a block and checks the code at its start. */
	public ByteBuffer expect(int size, int code) throws IOException {
		ByteBuffer block = read(size);
		int got = code(block);
		if (got != code) {
			throw new IOException("expected " + code + ", got " + got);
		}
		return block;
	}

	/** Sends the blocks in one go; any thread may send. */
	public synchronized void send(ByteBuffer... blocks) throws IOException {
		for (ByteBuffer block : blocks) {
			byte[] data = block.array();
			out.write(crypto == null ? data : crypto.AesEncrypt(data));
		}
		out.flush();
	}

	public static int code(ByteBuffer block) {
		return block.getShort(0) & 0xffff;
	}

	public static ByteBuffer block(int size, int code) {
		ByteBuffer block = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		block.putShort(0, (short) code);
		return block;
	}

	/** Writes value into a field of length bytes, leaving at least one NUL at its end. */
	public static void putString(ByteBuffer block, int offset, String value, int length) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < Math.min(bytes.length, length - 1); i++) {
			block.put(offset + i, bytes[i]);
		}
	}

	/** The text of a NUL-padded field, trimmed. */
	public static String getString(ByteBuffer block, int offset, int length) {
		int end = offset;
		while (end < offset + length && block.get(end) != 0) {
			end++;
		}
		return new String(block.array(), offset, end - offset, StandardCharsets.UTF_8).trim();
	}

	/** Random upper-case hex digits (agent tokens, title keys). */
	public static String randomHex(Random random, int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			sb.append(Character.toUpperCase(Character.forDigit(random.nextInt(16), 16)));
		}
		return sb.toString();
	}
}
