/*
 * Stand-in for the viewer: the supporter's side of a remote-support session. It is not the
 * product's viewer (no screen, no UI); it only speaks the session's event protocol so that the
 * app can be driven and its answers read.
 *
 * It listens on 127.0.0.1 (port 0 picks a free port, see getPort()) and accepts the connection of
 * the native engine stand-in (libanysupport). Every message in both directions is a 4-byte
 * big-endian length N followed by N bytes:
 *   viewer -> app: one event packet as NativePartTranceiver parses it (8-byte header: class, code,
 *                  short agent id, int payload length; then the payload), handed verbatim to
 *                  NativeAnySupport.jniCallbackMessage;
 *   app -> viewer: a 4-byte big-endian agent id (-1 for all agents) followed by the NativePartPacket
 *                  bytes the app sent (SendMobileExtension / SendMobileExtensionByAgent).
 */
package stubs.viewer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Viewer implements Closeable {

	// Event classes (byte 0 of an event)
	public static final int SESSION = 1, CONTROL = 2, DRAW = 3, TEXT_CHAT = 4, ADD_OPTION = 5, FILE_TRANSFER = 6;

	/** Marker byte of a mobile-extension packet the app sends. */
	public static final int MOBILE_EXTENSION = 0xC8;

	/** One packet the app sent. */
	public static final class Packet {
		public final int agentId;
		public final byte[] data;

		Packet(int agentId, byte[] data) {
			this.agentId = agentId;
			this.data = data;
		}

		/** Byte 0: 0xC8 mobile extension, 15 chat, 3 cut text. */
		public int kind() {
			return data[0] & 0xFF;
		}

		/** Byte 1: the mobile-extension type or the chat type. */
		public int type() {
			return data[1];
		}

		/** The bytes after the 8-byte header. */
		public byte[] payload() {
			return Arrays.copyOfRange(data, 8, data.length);
		}

		public String text() {
			return new String(payload(), StandardCharsets.UTF_16LE);
		}

		@Override
		public String toString() {
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < Math.min(data.length, 8); i++) {
				hex.append(String.format("%02x ", data[i]));
			}
			return String.format("agent %d kind %d type %d header %s(%d bytes)", agentId, kind(), type(), hex, data.length);
		}
	}

	private final ServerSocket mServer;
	private Socket mSocket;
	private DataOutputStream mOut;
	private final LinkedBlockingQueue<Packet> mReceived = new LinkedBlockingQueue<>();
	private final CountDownLatch mClosed = new CountDownLatch(1);

	public Viewer(int port) throws IOException {
		mServer = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	/** Waits for the engine's connection and starts reading its packets. */
	public void accept(long timeoutMs) throws IOException {
		mServer.setSoTimeout((int) timeoutMs);
		mSocket = mServer.accept();
		mOut = new DataOutputStream(mSocket.getOutputStream());
		final DataInputStream in = new DataInputStream(mSocket.getInputStream());
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						int length = in.readInt();
						byte[] message = new byte[length];
						in.readFully(message);
						ByteBuffer buffer = ByteBuffer.wrap(message);
						mReceived.add(new Packet(buffer.getInt(), Arrays.copyOfRange(message, 4, length)));
					}
				} catch (EOFException e) {
					// the engine closed the session
				} catch (IOException e) {
					// socket closed
				} finally {
					mClosed.countDown();
				}
			}
		}, "viewer-reader");
		reader.setDaemon(true);
		reader.start();
	}

	public boolean isConnected() {
		return mSocket != null && mClosed.getCount() > 0;
	}

	/** Builds one event packet. */
	public static byte[] event(int eventClass, int code, int agentId, byte[] payload) {
		ByteBuffer buffer = ByteBuffer.allocate(8 + payload.length);
		buffer.put((byte) eventClass).put((byte) code).putShort((short) agentId).putInt(payload.length).put(payload);
		return buffer.array();
	}

	public synchronized void send(byte[] event) throws IOException {
		mOut.writeInt(event.length);
		mOut.write(event);
		mOut.flush();
	}

	public void sendConnected(short mobileSetting) throws IOException {
		send(event(SESSION, 1, 0, ByteBuffer.allocate(2).putShort(mobileSetting).array()));
	}

	/** Ends the session and waits until the engine closes the connection. */
	public boolean sendDisconnected(long timeoutMs) throws IOException, InterruptedException {
		send(event(SESSION, 3, 0, new byte[0]));
		return awaitClosed(timeoutMs);
	}

	public void sendWhiteBoard(int command, int x1, int y1, int x2, int y2, int width, int color) throws IOException {
		send(event(DRAW, 1, 0, ByteBuffer.allocate(17).put((byte) command).putShort((short) x1).putShort((short) y1)
				.putShort((short) x2).putShort((short) y2).putInt(width).putInt(color).array()));
	}

	public void sendChat(int version, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
		send(event(TEXT_CHAT, 1, 0, ByteBuffer.allocate(4 + bytes.length).putInt(version).put(bytes).array()));
	}

	/** An add-option request: type is the request, payload as AddOptionManager documents it. */
	public void sendAddOption(int agentId, int type, byte[] payload) throws IOException {
		send(event(ADD_OPTION, type, agentId, payload));
	}

	public void sendFileTransferStart(int agentId) throws IOException {
		send(event(FILE_TRANSFER, 1, agentId, new byte[0]));
	}

	/** The next packet the app sent, or null after timeoutMs. */
	public Packet awaitPacket(long timeoutMs) throws InterruptedException {
		return mReceived.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	/** The next packet of this kind and type; packets before it are skipped. Null after timeoutMs. */
	public Packet awaitPacket(int kind, int type, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		long left;
		while ((left = end - System.currentTimeMillis()) > 0) {
			Packet packet = awaitPacket(left);
			if (packet != null && packet.kind() == kind && packet.type() == type) {
				return packet;
			}
		}
		return null;
	}

	private boolean awaitClosed(long timeoutMs) throws InterruptedException {
		return mClosed.await(timeoutMs, TimeUnit.MILLISECONDS);
	}

	/** Drops the engine's connection abruptly, without the disconnect event; accept() takes its next one. */
	public void drop() throws IOException {
		mSocket.close();
	}

	@Override
	public void close() throws IOException {
		if (mSocket != null) {
			mSocket.close();
		}
		mServer.close();
	}

	/**
	 * Usage: Viewer [port [mobileSetting]]. Waits for the engine, sends "connected" and prints every
	 * packet the app answers. Lines on stdin: "chat TEXT" sends a chat message, "disconnect" ends
	 * the session, "event CLASS CODE AGENT HEX" sends any event (the table in NativePartTranceiver).
	 */
	public static void main(String[] args) throws Exception {
		final Viewer viewer = new Viewer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("viewer listening on 127.0.0.1:" + viewer.getPort());
		viewer.accept(0);
		System.out.println("engine connected");
		viewer.sendConnected(args.length > 1 ? Short.parseShort(args[1]) : 0);

		Thread input = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.startsWith("chat ")) {
							viewer.sendChat(0, line.substring(5));
						} else if (line.equals("disconnect")) {
							viewer.sendDisconnected(5000);
						} else if (line.startsWith("event ")) {
							// event CLASS CODE AGENT [PAYLOAD as hex], e.g. "event 3 2 0 01000a0014" (laser)
							String[] part = line.split(" ");
							String hex = part.length > 4 ? part[4] : "";
							byte[] payload = new byte[hex.length() / 2];
							for (int i = 0; i < payload.length; i++) {
								payload[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
							}
							viewer.send(event(Integer.parseInt(part[1]), Integer.parseInt(part[2]), Integer.parseInt(part[3]), payload));
						}
					}
				} catch (Exception e) {
					System.out.println("input: " + e);
				}
			}
		});
		input.setDaemon(true);
		input.start();

		while (viewer.isConnected() || !viewer.mReceived.isEmpty()) {
			Packet packet = viewer.awaitPacket(500);
			if (packet != null) {
				System.out.println(packet + (packet.kind() == MOBILE_EXTENSION && packet.type() == 0 ? " " + packet.text() : ""));
			}
		}
		System.out.println("engine closed the session");
		viewer.close();
	}
}
