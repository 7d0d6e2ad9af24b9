package net.jallanor.anysupport.network;

import java.nio.charset.Charset;
import java.util.Arrays;

import net.jallanor.anysupport.util.AnySupportLog;

/**
 * Parses the event packets that the native part passes to NativeAnySupport.jniCallbackMessage and
 * hands each one to the listener registered for its class.
 *
 * Event packet (all numbers big-endian, as ByteUtil.getShort / getInt read them):
 *   [0] event class, [1] event code, [2..3] agent id (short), [4..7] payload length N (int),
 *   [8..8+N) payload. Text is UTF-16LE without terminator, as in NativePartPacket.
 *
 * Class 1, session (NativePartSessionEventListener):
 *   1 connected                 short mobileSetting
 *   2 connect fail              -
 *   3 disconnected              -
 *   4 abnormal disconnect       -
 *   5 segment fail              -
 *   6 reconnect fail            -
 *   7 invite connected          short mobileSetting
 *   8 invite connect fail       short mobileSetting
 *   9 viewer size changed       int width, int height
 *  10 CTOS ready                -
 *  11 screen rotate by agent    short rotateType, int mode (1 right, 2 left, 3 absolute, 4 refresh), int degrees
 *  12 session invite            int connectionType
 *  13 dummy connection          int connectionType
 * Class 2, control (NativePartControlEventListener):
 *   1 key                       int keyCode, byte down (1) / up (0)
 *   2 pointer                   byte buttonMask (bit 0 = pressed), short x, short y
 *   3 system key                int systemKey (1 home, 2 back, 3 menu, 4 recent apps, 5 volume up,
 *                               6 volume down, 7 screen on, 8 power)
 * Class 3, draw (NativePartDrawEventListener):
 *   1 whiteboard                byte command, short x1, short y1, short x2, short y2, int width, int color
 *   2 laser pointer             byte command, short x, short y
 *   3 touch pointer             byte pressing (1) / released (0), short x, short y
 * Class 4, text chat (NativePartTextChatEventListener):
 *   1 chat message              int version, text
 *   2 agent message             text
 *   3 system message            int messageId
 * Class 5, add-option (NativePartAddOptionEventListener): the code is the request type and the
 *   payload is passed on as it is.
 * Class 6, file transfer (NativePartFileTransferListener):
 *   1 file transfer start       - (the agent id of the header names the agent)
 *
 * Events of an unknown class or code, events shorter than their header or declared length, and
 * events whose listener is not set are logged and dropped.
 */
public class NativePartTranceiver {
	private static final String TAG = "AnySupport";

	private static final int HEADER_SIZE = 8;
	private static final Charset TEXT_CHARSET = Charset.forName("UTF-16LE");

	public static final int EVENT_SESSION = 1;
	public static final int EVENT_CONTROL = 2;
	public static final int EVENT_DRAW = 3;
	public static final int EVENT_TEXT_CHAT = 4;
	public static final int EVENT_ADD_OPTION = 5;
	public static final int EVENT_FILE_TRANSFER = 6;

	private NativePartSessionEventListener mSessionEventListener;
	private NativePartControlEventListener mControlEventListener;
	private NativePartDrawEventListener mDrawEventListener;
	private NativePartTextChatEventListener mTextChatEventListener;
	private NativePartAddOptionEventListener mAddOptionEventListener;
	private NativePartFileTransferListener mFileTransferListener;

	public void SetNativePartSessionEventListener(NativePartSessionEventListener listener) {
		mSessionEventListener = listener;
	}

	public void SetNativePartControlEventListener(NativePartControlEventListener listener) {
		mControlEventListener = listener;
	}

	public void SetNativePartDrawEventListener(NativePartDrawEventListener listener) {
		mDrawEventListener = listener;
	}

	public void SetNativePartTextChatEventListener(NativePartTextChatEventListener listener) {
		mTextChatEventListener = listener;
	}

	public void SetNativePartAddOptionEventListener(NativePartAddOptionEventListener listener) {
		mAddOptionEventListener = listener;
	}

	public void SetNativePartFileTransferListener(NativePartFileTransferListener listener) {
		mFileTransferListener = listener;
	}

	public void onNativePartEventReceived(byte[] event) {
		if (event == null || event.length < HEADER_SIZE) {
			AnySupportLog.v(TAG, "[Native->Main] short event dropped");
			return;
		}

		int eventClass = event[0];
		int code = event[1];
		int agentID = ByteUtil.getShort(event, 2);
		int length = ByteUtil.getInt(event, 4);

		if (length < 0 || event.length < HEADER_SIZE + length) {
			AnySupportLog.v(TAG, String.format("[Native->Main] event dropped <class : %d><code : %d><length : %d><received : %d>", eventClass, code, length, event.length));
			return;
		}
		byte[] p = Arrays.copyOfRange(event, HEADER_SIZE, HEADER_SIZE + length);

		boolean handled;
		switch (eventClass) {
			case EVENT_SESSION:
				handled = mSessionEventListener != null && dispatchSession(code, p);
				break;
			case EVENT_CONTROL:
				handled = mControlEventListener != null && dispatchControl(code, p);
				break;
			case EVENT_DRAW:
				handled = mDrawEventListener != null && dispatchDraw(code, p);
				break;
			case EVENT_TEXT_CHAT:
				handled = mTextChatEventListener != null && dispatchTextChat(code, p);
				break;
			case EVENT_ADD_OPTION:
				handled = mAddOptionEventListener != null;
				if (handled) {
					mAddOptionEventListener.onAddOptionEvent(agentID, code, p);
				}
				break;
			case EVENT_FILE_TRANSFER:
				handled = mFileTransferListener != null && code == 1;
				if (handled) {
					mFileTransferListener.onFileTransferStart(agentID);
				}
				break;
			default:
				handled = false;
				break;
		}

		if (!handled) {
			AnySupportLog.v(TAG, String.format("[Native->Main] Unknown Event <class : %d><code : %d><agentID : %d>", eventClass, code, agentID));
		}
	}

	private boolean dispatchSession(int code, byte[] p) {
		NativePartSessionEventListener l = mSessionEventListener;
		switch (code) {
			case 1: l.onConnected(ByteUtil.getShort(p, 0)); break;
			case 2: l.onConnectFail(); break;
			case 3: l.onDisconnected(); break;
			case 4: l.onAbnormalDisconnected(); break;
			case 5: l.onSegmentFail(); break;
			case 6: l.onReconnectFail(); break;
			case 7: l.onSessionInviteConnected(ByteUtil.getShort(p, 0)); break;
			case 8: l.onSessionInviteConnectFail(ByteUtil.getShort(p, 0)); break;
			case 9: l.onViewerSizeChanged(ByteUtil.getInt(p, 0), ByteUtil.getInt(p, 4)); break;
			case 10: l.onCTOSReady(); break;
			case 11: l.onScreenRotateByAgent(ByteUtil.getShort(p, 0), ByteUtil.getInt(p, 2), ByteUtil.getInt(p, 6)); break;
			case 12: l.onSessionInvited(ByteUtil.getInt(p, 0)); break;
			case 13: l.onDummyConnection(ByteUtil.getInt(p, 0)); break;
			default: return false;
		}
		return true;
	}

	private boolean dispatchControl(int code, byte[] p) {
		NativePartControlEventListener l = mControlEventListener;
		switch (code) {
			case 1: l.onKeyEvent(ByteUtil.getInt(p, 0), p[4] != 0); break;
			case 2: l.onPointerEvent(p[0] & 0xFF, ByteUtil.getShort(p, 1), ByteUtil.getShort(p, 3)); break;
			case 3: l.onSystemKeyEvent(ByteUtil.getInt(p, 0)); break;
			default: return false;
		}
		return true;
	}

	private boolean dispatchDraw(int code, byte[] p) {
		NativePartDrawEventListener l = mDrawEventListener;
		switch (code) {
			case 1: l.onWhiteBoard(p[0], ByteUtil.getShort(p, 1), ByteUtil.getShort(p, 3), ByteUtil.getShort(p, 5), ByteUtil.getShort(p, 7), ByteUtil.getInt(p, 9), ByteUtil.getInt(p, 13)); break;
			case 2: l.onLaserPointer(p[0], ByteUtil.getShort(p, 1), ByteUtil.getShort(p, 3)); break;
			case 3: l.onTouchEvent(p[0] != 0, ByteUtil.getShort(p, 1), ByteUtil.getShort(p, 3)); break;
			default: return false;
		}
		return true;
	}

	private boolean dispatchTextChat(int code, byte[] p) {
		NativePartTextChatEventListener l = mTextChatEventListener;
		switch (code) {
			case 1: l.onTextChat(ByteUtil.getInt(p, 0), new String(p, 4, p.length - 4, TEXT_CHARSET)); break;
			case 2: l.onAgentMessage(new String(p, TEXT_CHARSET)); break;
			case 3: l.onSystemMessage(ByteUtil.getInt(p, 0)); break;
			default: return false;
		}
		return true;
	}
}
