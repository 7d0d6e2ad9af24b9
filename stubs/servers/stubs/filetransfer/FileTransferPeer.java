/*
 * Stand-in for the viewer's end of a file transfer (the agent's file explorer): it listens where
 * the app's FileTransfer connects (the relay host and P2P port of AnySupportProperties), takes the
 * command socket, sends the agent's requests and reads the answers, and moves file bytes over the
 * data sockets. The frame format is the one documented in
 * net.jallanor.anysupport.filetransfer.FileTransfer.
 */
package stubs.filetransfer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class FileTransferPeer implements Closeable {
	private final ServerSocket mServer;
	private Socket mCommand;
	private DataInputStream mIn;
	private DataOutputStream mOut;

	public FileTransferPeer() throws IOException {
		mServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		mServer.setSoTimeout(10000);
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	/**
	 * Takes the app's command socket and returns the agent id of its hello.
	 */
	public int acceptCommand() throws IOException {
		mCommand = mServer.accept();
		mCommand.setSoTimeout(10000);
		mIn = new DataInputStream(mCommand.getInputStream());
		mOut = new DataOutputStream(mCommand.getOutputStream());
		return readHello(mIn, 100);
	}

	public void request(int command, byte[] payload) throws IOException {
		mOut.writeInt(command);
		mOut.writeInt(payload.length);
		mOut.write(payload);
		mOut.flush();
	}

	public void request(int command, String text) throws IOException {
		request(command, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Request 17: the agent sends size bytes to path.
	 */
	public void requestPut(String path, long size) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(size);
		out.write(path.getBytes(StandardCharsets.UTF_8));
		request(17, bytes.toByteArray());
	}

	/**
	 * Reads the answer frame to a request.
	 */
	public byte[] answer(int command) throws IOException {
		int got = mIn.readInt();
		byte[] payload = new byte[mIn.readInt()];
		mIn.readFully(payload);
		if (got != command) {
			throw new IOException("answer " + got + " to request " + command);
		}
		return payload;
	}

	/**
	 * Takes a data socket and writes the bytes to it.
	 */
	public void sendData(byte[] data) throws IOException {
		try (Socket socket = acceptData()) {
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
		}
	}

	/**
	 * Takes a data socket and reads size bytes from it.
	 */
	public byte[] receiveData(int size) throws IOException {
		try (Socket socket = acceptData()) {
			byte[] data = new byte[size];
			new DataInputStream(socket.getInputStream()).readFully(data);
			return data;
		}
	}

	private Socket acceptData() throws IOException {
		Socket socket = mServer.accept();
		socket.setSoTimeout(10000);
		readHello(new DataInputStream(socket.getInputStream()), 101);
		return socket;
	}

	private static int readHello(DataInputStream in, int hello) throws IOException {
		int got = in.readInt();
		int length = in.readInt();
		if (got != hello || length != 4) {
			throw new IOException("not a hello: " + got);
		}
		return in.readInt();
	}

	@Override
	public void close() throws IOException {
		if (mCommand != null) {
			mCommand.close();
		}
		mServer.close();
	}
}
