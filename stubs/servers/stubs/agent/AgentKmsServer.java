/*
 * Stand-in for the agent's KMS (session) server: the TCP server KMSSession logs in to and stays
 * connected to. It holds the accounts (login id and password), checks a login against them or
 * against the agent token it handed out earlier (auto login), hands out agent tokens, keeps the
 * connected agents and can send them a view request (470) or an agent-control command (914).
 * Plain link (the app's crypt setting "notuse"), little-endian, fixed-size packets as KMSSession
 * reads and writes them (stubs.kms.KmsLink). Runs on 127.0.0.1 on a free port.
 */
package stubs.agent;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.kms.KmsLink;

import static stubs.kms.KmsLink.block;
import static stubs.kms.KmsLink.getString;
import static stubs.kms.KmsLink.putString;

public class AgentKmsServer {

	private final ServerSocket mServer;
	private final Map<String, String> mAccounts = new ConcurrentHashMap<>();   // login id -> password
	private final Map<String, String> mTokens = new ConcurrentHashMap<>();     // agent token -> login id
	private final Map<String, String> mDevices = new ConcurrentHashMap<>();    // device id -> name: its first host name, or a manager's
	private final Map<String, Agent> mAgents = new ConcurrentHashMap<>();      // login id -> connected agent
	private final SecureRandom mRandom = new SecureRandom();
	private final int mServerNum = 1;

	/** One logged-in agent connection. */
	private static class Agent {
		final KmsLink link;
		final String loginId;
		volatile int pendingConnectionType = 443;

		Agent(KmsLink link, String loginId) {
			this.link = link;
			this.loginId = loginId;
		}
	}

	public AgentKmsServer() throws IOException {
		mServer = KmsLink.listen(0, "kms-stub", new KmsLink.Handler() {
			@Override
			public void serve(Socket socket) {
				AgentKmsServer.this.serve(socket);
			}
		});
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void addAccount(String loginId, String password) {
		mAccounts.put(loginId, password);
	}

	public String accountOfToken(String token) {
		return token == null ? null : mTokens.get(token);
	}

	public String deviceName(String deviceId) {
		return deviceId == null ? null : mDevices.get(deviceId);
	}

	/** A manager renames a registered device; the API stand-in's device lookup answers the new name. */
	public boolean renameDevice(String deviceId, String name) {
		return mDevices.replace(deviceId, name) != null;
	}

	public boolean isConnected(String loginId) {
		return mAgents.containsKey(loginId);
	}

	/** Agent control (914/915): the title names the command (Restart, Power, Update ...). */
	public boolean sendCommand(String loginId, String title, String content) {
		Agent agent = mAgents.get(loginId);
		if (agent == null) return false;
		ByteBuffer body = block(564, 915);
		putString(body, 2, title, 50);
		putString(body, 52, content, 512);
		try {
			agent.link.send(block(72, 914), body);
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
			agent.link.send(block(72, 470));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void close() throws IOException {
		mServer.close();
		for (Agent agent : mAgents.values()) {
			agent.link.socket.close();
		}
		mAgents.clear();
	}

	// -------------------- one connection --------------------

	private void serve(Socket socket) {
		Agent agent = null;
		try {
			KmsLink link = new KmsLink(socket);

			// CS start
			link.expect(2, 200);
			link.send(block(2, 201));

			// login: 233 bytes
			ByteBuffer login = link.read(233);
			int command = KmsLink.code(login);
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
			link.send(block(2, answer));
			if (answer != 223) return;

			// server ip / name: 136 bytes
			ByteBuffer info = link.expect(136, 224);
			String hostName = getString(info, 18, 48);
			String deviceId = getString(info, 88, 48);
			mDevices.putIfAbsent(deviceId, hostName); // a device keeps the name a manager gave it

			// server number with its title key, and no AP2P list: the agent selects the AP2P
			// server of its settings
			ByteBuffer num = block(52, 235);
			num.putInt(2, mServerNum);
			putString(num, 8, KmsLink.randomHex(mRandom, 32), 44);
			link.send(block(2, 235), num);

			link.expect(72, 242);

			// OK with the agent token
			String newToken = KmsLink.randomHex(mRandom, 24);
			mTokens.put(newToken, loginId);
			ByteBuffer ok = block(52, 251);
			ok.putInt(2, mServerNum);
			putString(ok, 8, newToken, 44);
			link.send(ok);

			link.expect(68, 421);

			agent = new Agent(link, loginId);
			Agent old = mAgents.put(loginId, agent);
			if (old != null) old.link.socket.close();

			// session: the agent sends 68-byte packets
			while (true) {
				switch (KmsLink.code(link.read(68))) {
					case 790: // ping
						link.send(block(72, 790));
						break;
					case 432: // the agent accepts the view request
						link.send(block(72, agent.pendingConnectionType));
						break;
					default:  // 451 ready and others need no answer
						break;
				}
			}
		} catch (IOException e) {
			// the agent went away or broke the exchange
		} finally {
			if (agent != null) mAgents.remove(agent.loginId, agent);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
