/*
 * Stand-in for the agent's KMS (session) server: the TCP server KMSSession logs in to and stays
 * connected to. It holds the accounts (login id and password), checks a login against them or
 * against the agent token it handed out earlier (auto login), hands out agent tokens, keeps the
 * connected agents and can send them a view request (470) or an agent-control command (914).
 * Plain link (the app's crypt setting "notuse"), little-endian, fixed-size packets as KMSSession
 * reads and writes them. Runs on 127.0.0.1 on a free port.
 */
package stubs.agent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AgentKmsServer {

	private final ServerSocket mServer;
	private final Map<String, String> mAccounts = new ConcurrentHashMap<>();   // login id -> password
	private final Map<String, String> mTokens = new ConcurrentHashMap<>();     // agent token -> login id
	private final Map<String, String> mDevices = new ConcurrentHashMap<>();    // device id -> host name
	private final Map<String, Agent> mAgents = new ConcurrentHashMap<>();      // login id -> connected agent
	private final SecureRandom mRandom = new SecureRandom();
	private final int mServerNum = 1;
	private volatile String mAp2pIp = null;
	private volatile int mAp2pPort = 0;

	/** One logged-in agent connection. */
	private class Agent {
		final Socket socket;
		final OutputStream out;
		final String loginId;
		volatile int pendingConnectionType = 443;

		Agent(Socket socket, String loginId) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
			this.loginId = loginId;
		}

		void send(byte[] packet) throws IOException {
			synchronized (out) {
				out.write(packet);
				out.flush();
			}
		}
	}

	public AgentKmsServer() throws IOException {
		mServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mServer.isClosed()) {
					try {
						final Socket socket = mServer.accept();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}, "kms-stub-client");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "kms-stub-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void addAccount(String loginId, String password) {
		mAccounts.put(loginId, password);
	}

	/** The AP2P server handed to the agents in the login; none when not set. */
	public void setAp2pServer(String ip, int port) {
		mAp2pIp = ip;
		mAp2pPort = port;
	}

	public String accountOfToken(String token) {
		return token == null ? null : mTokens.get(token);
	}

	public String deviceName(String deviceId) {
		return deviceId == null ? null : mDevices.get(deviceId);
	}

	public boolean isConnected(String loginId) {
		return mAgents.containsKey(loginId);
	}

	/** Agent control (914/915): the title names the command (Restart, Power, Update ...). */
	public boolean sendCommand(String loginId, String title, String content) {
		Agent agent = mAgents.get(loginId);
		if (agent == null) return false;
		byte[] body = new byte[564];
		ByteBuffer b = le(body);
		b.putShort(0, (short) 915);
		putString(body, 2, title, 50);
		putString(body, 52, content, 512);
		try {
			synchronized (agent.out) {
				agent.out.write(packet72((short) 914));
				agent.out.write(body);
				agent.out.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A manager asks to view the device (470); the agent's 432 is answered with the type. */
	public boolean requestView(String loginId, int connectionType) {
		Agent agent = mAgents.get(loginId);
		if (agent == null) return false;
		agent.pendingConnectionType = connectionType;
		try {
			agent.send(packet72((short) 470));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void close() throws IOException {
		mServer.close();
		for (Agent agent : mAgents.values()) {
			agent.socket.close();
		}
		mAgents.clear();
	}

	// -------------------- one connection --------------------

	private void serve(Socket socket) {
		Agent agent = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();

			// CS start
			if (readShort(in) != 200) return;
			writeShort(out, 201);

			// login: 233 bytes
			byte[] login = read(in, 233);
			int command = le(login).getShort(0);
			String loginId = getString(login, 2, 128);
			String password = getString(login, 130, 48);
			String token = getString(login, 178, 31);
			int answer;
			if (!mAccounts.containsKey(loginId)) {
				answer = 272;                                   // not found
			} else if (command == 230) {
				answer = loginId.equals(mTokens.get(token)) ? 223 : 222; // auto login by token
			} else if (command == 221) {
				answer = mAccounts.get(loginId).equals(password) ? 223 : 222;
			} else {
				answer = 222;
			}
			writeShort(out, answer);
			if (answer != 223) return;

			// server ip / name: 136 bytes
			byte[] info = read(in, 136);
			if (le(info).getShort(0) != 224) return;
			String hostName = getString(info, 18, 48);
			String deviceId = getString(info, 88, 48);
			mDevices.put(deviceId, hostName);

			// server number and the AP2P list
			int ap2pCount = mAp2pIp == null ? 0 : 1;
			writeShort(out, 235);
			byte[] num = new byte[52];
			le(num).putShort(0, (short) 235).putInt(2, mServerNum).putShort(6, (short) ap2pCount);
			putString(num, 8, "stub", 44);
			out.write(num);
			if (ap2pCount == 1) {
				byte[] entry = packet72((short) 241);
				putString(entry, 22, mAp2pIp, 16);
				le(entry).putShort(38, (short) mAp2pPort);
				out.write(entry);
			}
			out.flush();

			byte[] select = read(in, 72);
			if (le(select).getShort(0) != 242) return;

			// OK with the agent token
			String newToken = newToken();
			mTokens.put(newToken, loginId);
			byte[] ok = new byte[52];
			le(ok).putShort(0, (short) 251).putInt(2, mServerNum);
			putString(ok, 8, newToken, 44);
			out.write(ok);
			out.flush();

			byte[] keep = read(in, 68);
			if (le(keep).getShort(0) != 421) return;

			agent = new Agent(socket, loginId);
			Agent old = mAgents.put(loginId, agent);
			if (old != null) old.socket.close();

			// session: the agent sends 68-byte packets
			while (true) {
				byte[] packet = read(in, 68);
				switch (le(packet).getShort(0)) {
					case 790: // ping
						agent.send(packet72((short) 790));
						break;
					case 432: // the agent accepts the view request
						agent.send(packet72((short) agent.pendingConnectionType));
						break;
					default:  // 451 ready and others need no answer
						break;
				}
			}
		} catch (IOException e) {
			// the agent went away
		} finally {
			if (agent != null) mAgents.remove(agent.loginId, agent);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private String newToken() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			sb.append(Integer.toHexString(mRandom.nextInt(16)));
		}
		return sb.toString();
	}

	// -------------------- bytes --------------------

	private static ByteBuffer le(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] packet72(short command) {
		byte[] packet = new byte[72];
		le(packet).putShort(0, command);
		return packet;
	}

	private static byte[] read(DataInputStream in, int size) throws IOException {
		byte[] bytes = new byte[size];
		in.readFully(bytes);
		return bytes;
	}

	private static int readShort(DataInputStream in) throws IOException {
		return le(read(in, 2)).getShort(0) & 0xffff;
	}

	private static void writeShort(OutputStream out, int value) throws IOException {
		byte[] bytes = new byte[2];
		le(bytes).putShort(0, (short) value);
		out.write(bytes);
		out.flush();
	}

	private static String getString(byte[] buffer, int offset, int length) {
		int end = offset;
		while (end < offset + length && buffer[end] != 0) end++;
		return new String(buffer, offset, end - offset).trim();
	}

	private static void putString(byte[] buffer, int offset, String value, int length) {
		byte[] bytes = value.getBytes();
		System.arraycopy(bytes, 0, buffer, offset, Math.min(bytes.length, length - 1));
	}
}
