package net.jallanor.anysupport.filetransfer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File transfer with one agent, over two TCP connections to the session's relay host
 * (AnySupportProperties.mAp2pIP) at its P2P port (mP2PPort): the command socket, open while the
 * transfer is available, and a data socket for each file.
 *
 * Every message on the command socket is a frame: int command, int length, then length bytes
 * (numbers big-endian, text UTF-8). Each socket begins with a frame from this side: HELLO_COMMAND
 * or HELLO_DATA, whose payload is the int agent id.
 *
 * Requests of the agent (the command socket), each answered by a frame of the same command:
 * |  1 list folder   | path                  | JSON [{name, size, date, dir}], folders first          |
 * |  3 create folder | path                  | byte 1 done / 0 refused or failed                      |
 * |  4 rename        | old path \n new path  | byte                                                   |
 * |  5 delete folder | path                  | byte                                                   |
 * |  6 delete file   | path                  | byte                                                   |
 * | 16 get file      | path                  | byte 1 + long size, then the data socket carries the file; byte 0 if refused |
 * | 17 put file      | long size + path      | byte 1, then the data socket carries the file; byte 0 if refused |
 * Create, rename, delete and both file transfers are asked to the user first (onAskUserAgreement
 * with the command as msgType); the answer comes back through notifyUserAgreementFor*Socket.
 */
public class FileTransfer {
	private static final String TAG = "AnySupport";
	private static final Charset TEXT_CHARSET = Charset.forName("UTF-8");
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int BUFFER_SIZE = 64 * 1024;

	public static final int HELLO_COMMAND = 100;
	public static final int HELLO_DATA = 101;
	public static final int CMD_LIST = 1;
	public static final int CMD_CREATE_DIRECTORY = 3;
	public static final int CMD_RENAME = 4;
	public static final int CMD_DELETE_DIRECTORY = 5;
	public static final int CMD_DELETE_FILE = 6;
	public static final int CMD_GET_FILE = 16;
	public static final int CMD_PUT_FILE = 17;

	private FileTransferListener mListener;
	private int mAgentID;

	private Socket mCommandSocket;
	private DataOutputStream mCommandOut;
	private Thread mConnectThread;
	private Thread mCommandThread;
	private Thread mDataThread;
	private Socket mDataSocket;
	private volatile boolean mStopping = false;

	/**
	 * The user's answers, in the order they were asked: the count agreed (0 refused).
	 */
	private LinkedBlockingQueue<Integer> mAgreements = new LinkedBlockingQueue<Integer>();

	public FileTransfer(FileTransferListener listener, int agentID) {
		mListener = listener;
		mAgentID = agentID;
	}

	/**
	 * Connects the command socket on a thread of its own and reports it through
	 * onCommandSocketConnectResult.
	 */
	public synchronized void connectCommandSocketThread() {
		mStopping = false;
		mConnectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean connected = false;
				try {
					AnySupportProperties properties = AnySupportProperties.getInstance();
					Socket socket = openSocket(properties.mAp2pIP, properties.mP2PPort, HELLO_COMMAND);
					synchronized (FileTransfer.this) {
						mCommandSocket = socket;
						mCommandOut = new DataOutputStream(socket.getOutputStream());
					}
					connected = true;
				} catch (IOException e) {
					AnySupportLog.v(TAG, String.format("[FileTransfer] command socket connect <error : %s>", e.toString()));
				}
				mListener.onCommandSocketConnectResult(mAgentID, connected);
			}
		});
		mConnectThread.start();
	}

	public synchronized void startCommandThread() {
		if (mCommandSocket == null || (mCommandThread != null && mCommandThread.isAlive())) {
			return;
		}
		final Socket socket = mCommandSocket;
		mCommandThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (!Thread.currentThread().isInterrupted()) {
						int command = in.readInt();
						byte[] payload = new byte[in.readInt()];
						in.readFully(payload);
						onCommand(command, payload);
					}
				} catch (IOException e) {
					if (!mStopping) {
						AnySupportLog.v(TAG, String.format("[FileTransfer] command socket <error : %s>", e.toString()));
						mListener.onCommandSocketDisconnected(mAgentID);
					}
				} catch (InterruptedException e) {
					AnySupportLog.v(TAG, "[FileTransfer] command thread stopped");
				}
			}
		});
		mCommandThread.start();
	}

	public void stopCommandThread() {
		Thread connectThread;
		Thread commandThread;
		synchronized (this) {
			mStopping = true;
			close(mCommandSocket);
			mCommandSocket = null;
			connectThread = mConnectThread;
			commandThread = mCommandThread;
		}
		join(connectThread);
		join(commandThread);
	}

	public void stopDataThread() {
		Thread dataThread;
		synchronized (this) {
			close(mDataSocket);
			dataThread = mDataThread;
		}
		join(dataThread);
	}

	/**
	 * The answer to a file prompt: result is the count of files agreed, 0 when refused.
	 */
	public void notifyUserAgreementForDataSocket(boolean overwriteAll, boolean isOverwrite, int result) {
		mAgreements.offer(overwriteAll ? result : 0);
	}

	public void notifyUserAgreementForCommandSocket(boolean agree) {
		mAgreements.offer(agree ? 1 : 0);
	}

	private void onCommand(int command, byte[] payload) throws IOException, InterruptedException {
		String text;
		switch (command) {
			case CMD_LIST:
				sendFrame(command, listFolder(new String(payload, TEXT_CHARSET)).getBytes(TEXT_CHARSET));
				break;
			case CMD_CREATE_DIRECTORY:
			case CMD_DELETE_DIRECTORY:
			case CMD_DELETE_FILE:
				text = new String(payload, TEXT_CHARSET);
				File file = new File(text);
				boolean done = ask(command, file.getName(), "") && changeFile(command, file, null);
				if (done) {
					mListener.onShowMessage(mAgentID, command == CMD_CREATE_DIRECTORY ? 12 : command == CMD_DELETE_DIRECTORY ? 10 : 11, file.getName());
				}
				sendFrame(command, new byte[]{(byte) (done ? 1 : 0)});
				break;
			case CMD_RENAME:
				String[] names = new String(payload, TEXT_CHARSET).split("\n", 2);
				File from = new File(names[0]);
				File to = new File(names[1]);
				boolean renamed = ask(command, from.getName(), to.getName()) && changeFile(command, from, to);
				if (renamed) {
					mListener.onShowMessage(mAgentID, 14, from.getName(), to.getName());
				}
				sendFrame(command, new byte[]{(byte) (renamed ? 1 : 0)});
				break;
			case CMD_GET_FILE:
				File source = new File(new String(payload, TEXT_CHARSET));
				if (source.isFile() && ask(command, source.getName(), "")) {
					byte[] answer = new byte[9];
					answer[0] = 1;
					long size = source.length();
					for (int i = 0; i < 8; i++) {
						answer[1 + i] = (byte) (size >> (56 - 8 * i));
					}
					sendFrame(command, answer);
					startDataThread(source, size, true);
				} else {
					sendFrame(command, new byte[]{0});
				}
				break;
			case CMD_PUT_FILE:
				long length = new DataInputStream(new ByteArrayInputStream(payload)).readLong();
				File target = new File(new String(payload, 8, payload.length - 8, TEXT_CHARSET));
				if (ask(command, target.getName(), "")) {
					sendFrame(command, new byte[]{1});
					startDataThread(target, length, false);
				} else {
					sendFrame(command, new byte[]{0});
				}
				break;
			default:
				AnySupportLog.v(TAG, String.format("[FileTransfer] unknown command dropped <command : %d>", command));
				break;
		}
	}

	/**
	 * Asks the user and waits for the answer.
	 */
	private boolean ask(int msgType, String fileName1, String fileName2) throws InterruptedException {
		mAgreements.clear();
		mListener.onAskUserAgreement(mAgentID, msgType, 1, fileName1, fileName2);
		return mAgreements.take() > 0;
	}

	private boolean changeFile(int command, File file, File newFile) {
		switch (command) {
			case CMD_CREATE_DIRECTORY:
				return file.mkdirs();
			case CMD_RENAME:
				return file.renameTo(newFile);
			case CMD_DELETE_DIRECTORY:
				return deleteAll(file);
			default:
				return file.isFile() && file.delete();
		}
	}

	private static boolean deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		return file.delete();
	}

	private String listFolder(String path) {
		File[] files = new File(path).listFiles();
		ArrayList<FolderList> folders = new ArrayList<FolderList>();
		ArrayList<FolderList> plainFiles = new ArrayList<FolderList>();
		if (files != null) {
			for (File file : files) {
				FolderList entry = new FolderList(file.getName(), file.isDirectory() ? 0 : (int) file.length());
				entry.setDate(file.lastModified());
				(file.isDirectory() ? folders : plainFiles).add(entry);
			}
		}
		Comparator<FolderList> byName = new Comparator<FolderList>() {
			private NomalComparator mComparator = new NomalComparator();

			@Override
			public int compare(FolderList a, FolderList b) {
				return mComparator.compare(a.getName(), b.getName());
			}
		};
		Collections.sort(folders, byName);
		Collections.sort(plainFiles, byName);

		JSONArray list = new JSONArray();
		try {
			for (int i = 0; i < folders.size() + plainFiles.size(); i++) {
				boolean dir = i < folders.size();
				FolderList entry = dir ? folders.get(i) : plainFiles.get(i - folders.size());
				JSONObject obj = new JSONObject();
				obj.put("name", entry.getName());
				obj.put("size", entry.getSize());
				obj.put("date", entry.getDate());
				obj.put("dir", dir);
				list.put(obj);
			}
		} catch (JSONException e) {
			AnySupportLog.v(TAG, String.format("[FileTransfer] list <error : %s>", e.toString()));
		}
		return list.toString();
	}

	/**
	 * Moves one file over a data socket of its own: sends it when send is true, else receives it.
	 */
	private synchronized void startDataThread(final File file, final long size, final boolean send) {
		mDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				transfer(file, size, send);
			}
		});
		mDataThread.start();
	}

	private void transfer(File file, long size, boolean send) {
		AnySupportProperties properties = AnySupportProperties.getInstance();
		mListener.onFiletransferStart(mAgentID, file.getName(), send, 1);

		Socket socket = null;
		long done = 0;
		try {
			socket = openSocket(properties.mAp2pIP, properties.mP2PPort, HELLO_DATA);
			synchronized (this) {
				mDataSocket = socket;
			}
			InputStream in = send ? new FileInputStream(file) : socket.getInputStream();
			OutputStream out = send ? socket.getOutputStream() : new FileOutputStream(file);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int percent = 0;
				while (done < size) {
					int read = in.read(buffer, 0, (int) Math.min(buffer.length, size - done));
					if (read < 0) {
						throw new IOException("data socket closed at " + done + " of " + size);
					}
					out.write(buffer, 0, read);
					done += read;
					if ((int) (done * 100 / size) != percent) {
						percent = (int) (done * 100 / size);
						mListener.onFiletransferProgress(mAgentID, percent, send);
					}
				}
				out.flush();
			} finally {
				in.close();
				out.close();
			}
			mListener.onFiletransferEnd(mAgentID, file.getName(), file.getAbsolutePath(), send);
			mListener.onShowMessage(mAgentID, send ? 8 : 7, file.getName());
		} catch (IOException e) {
			AnySupportLog.v(TAG, String.format("[FileTransfer] data socket <error : %s>", e.toString()));
			if (!send) {
				file.delete();
			}
			if (socket != null && socket.isClosed()) {
				// stopDataThread closed it
				mListener.onFiletransferCancel(mAgentID, send);
			} else {
				mListener.onFiletransferFail(mAgentID, send);
				mListener.onDataSocketDisconnected(mAgentID);
			}
		} finally {
			close(socket);
		}
	}

	private Socket openSocket(String host, int port, int hello) throws IOException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(hello);
		out.writeInt(4);
		out.writeInt(mAgentID);
		out.flush();
		return socket;
	}

	private void sendFrame(int command, byte[] payload) throws IOException {
		DataOutputStream out;
		synchronized (this) {
			out = mCommandOut;
		}
		if (out == null) {
			throw new IOException("command socket closed");
		}
		synchronized (out) {
			out.writeInt(command);
			out.writeInt(payload.length);
			out.write(payload);
			out.flush();
		}
	}

	private static void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				AnySupportLog.v(TAG, String.format("[FileTransfer] close <error : %s>", e.toString()));
			}
		}
	}

	private static void join(Thread thread) {
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(3000);
			} catch (InterruptedException e) {
				AnySupportLog.v(TAG, String.format("[FileTransfer] join <error : %s>", e.toString()));
			}
		}
	}
}
