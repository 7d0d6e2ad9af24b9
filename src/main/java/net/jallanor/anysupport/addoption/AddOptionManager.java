package net.jallanor.anysupport.addoption;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.jaredrummler.android.processes.AndroidProcesses;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.addoption.appacesscontrol.AppAccessManager;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.addoption.quicksetting.QuickSettingManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.network.ByteUtil;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.network.NativePartAddOptionEventListener;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupport.util.AnySupportLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the viewer's add-option requests (event class 5 of NativePartTranceiver) and the user's
 * answers to the prompts they open.
 *
 * A request is the event's code (type) and its payload. Numbers are big-endian (ByteUtil), text is
 * UTF-16LE without terminator, as in NativePartPacket. Answers are mobile-extension packets to the
 * requesting agent, built by NativePartPacket; "flag" is the byte before the text, 1 on the last
 * (or only) chunk of a list.
 *
 * | type | request                | payload                               | answer                                        |
 * |------|------------------------|---------------------------------------|-----------------------------------------------|
 * |  1   | release screen freeze  | -                                     | prompt (DialogActivity 0); yes: pause packet 0 |
 * |  2   | clipboard text         | text                                  | put on the device clipboard                   |
 * |  7   | process list           | -                                     | 7: flag + JSON [{ProcessName, PID, UID, Importance}] |
 * | 10   | kill process           | text process name                     | 10: flag killed + name                        |
 * | 11   | screenshot request     | -                                     | prompt (DialogActivity 1); 11: byte 0 reject, 1 continue, 2 once |
 * | 12   | screen capture consent | -                                     | system prompt (DialogActivity 2)              |
 * | 13   | viewer window resize   | int width, int height                 | -                                             |
 * | 14   | application list       | byte mode (1 user, 2 system, else all) | 14: flag + JSON (ApplicationManager)         |
 * | 15   | uninstall application  | text package                          | system uninstall prompt                       |
 * | 16   | stop application       | text package                          | 16: flag stopped + package                    |
 * | 17   | log list               | int level mask (V1 D2 I4 W8 E16 F32), int lines | 17: flag + JSON (LogManager)        |
 * | 18   | quick setting          | int menu (read) or int type, int value (change) | 18 (QuickSettingManager)            |
 * | 19   | system information     | -                                     | 19: JSON (SystemInfoManager)                  |
 * | 20   | invite agent           | int connection type                   | prompt (DialogActivity 11); 20: byte 1 yes / 0 no |
 * | 22   | customer agreement     | int agreement type (1 screen recording) | prompt (DialogActivity 12); 22: int type, int 1 agree / 2 refuse |
 * | 24   | allow application      | text package                          | allowed for this session (AppAccessManager)   |
 * | 25   | tool favourite         | int number (FavoritesManager)         | 25: int result, int number                    |
 *
 * A request of another type, or one whose payload is too short, is logged and dropped.
 */
public class AddOptionManager implements NativePartAddOptionEventListener {
	private static final String TAG = "AnySupport";
	private static final Charset TEXT_CHARSET = Charset.forName("UTF-16LE");

	public static final int REQ_SCREEN_FREEZE_OFF = 1;
	public static final int REQ_CLIPBOARD = 2;
	public static final int REQ_PROCESS_LIST = 7;
	public static final int REQ_PROCESS_KILL = 10;
	public static final int REQ_SCREEN_CAPTURE = 11;
	public static final int REQ_SCREEN_CAPTURE_LOLLIPOP = 12;
	public static final int REQ_VIEWER_RESIZE = 13;
	public static final int REQ_APPLICATION_LIST = 14;
	public static final int REQ_APPLICATION_REMOVE = 15;
	public static final int REQ_APPLICATION_STOP = 16;
	public static final int REQ_LOG_LIST = 17;
	public static final int REQ_QUICK_SETTING = 18;
	public static final int REQ_SYSTEM_INFO = 19;
	public static final int REQ_INVITE_AGENT = 20;
	public static final int REQ_CUSTOMER_AGREEMENT = 22;
	public static final int REQ_ALLOW_APPLICATION = 24;
	public static final int REQ_TOOL_FAVORITE = 25;

	private Context mContext;
	private NativePacketSender mNativePacketSender;
	private AnySupportClipboardManager mClipboardManager;
	private AddOptionManagerListener mListener;
	private AnySupportProperties mAnySupportProperties;

	private ApplicationManager mApplicationManager;
	private LogManager mLogManager;
	private SystemInfoManager mSystemInfoManager;
	private QuickSettingManager mQuickSettingManager;

	/**
	 * The connection type of the last invite request, used once the user allows it.
	 */
	private int mInviteConnectionType = 443;

	public AddOptionManager(Context context, Handler mainHandler, NativePacketSender nativePacketSender, TextChatManager textChatManager, AnySupportClipboardManager clipboardManager, AddOptionManagerListener listener) {
		mContext = context;
		mNativePacketSender = nativePacketSender;
		mClipboardManager = clipboardManager;
		mListener = listener;
		mAnySupportProperties = AnySupportProperties.getInstance();

		mApplicationManager = new ApplicationManager(context);
		mLogManager = new LogManager();
		mSystemInfoManager = new SystemInfoManager();
		mQuickSettingManager = new QuickSettingManager(context, nativePacketSender, textChatManager);
	}

	public void release() {
		if (mQuickSettingManager != null) {
			mQuickSettingManager.release();
		}
	}

	@Override
	public void onAddOptionEvent(int agentID, int type, byte[] payload) {
		AnySupportLog.v(TAG, String.format("[Native -> AddOption] request <agentID : %d><type : %d>", agentID, type));

		try {
			switch (type) {
				case REQ_SCREEN_FREEZE_OFF:
					showDialog(0, agentID, 0);
					break;
				case REQ_CLIPBOARD:
					mClipboardManager.setClipboardText(getText(payload));
					break;
				case REQ_PROCESS_LIST:
					sendProcessList(agentID);
					break;
				case REQ_PROCESS_KILL:
					killProcess(agentID, getText(payload));
					break;
				case REQ_SCREEN_CAPTURE:
					showDialog(1, agentID, 0);
					break;
				case REQ_SCREEN_CAPTURE_LOLLIPOP:
					showDialog(2, agentID, 0);
					break;
				case REQ_VIEWER_RESIZE:
					mListener.onScreenViewerResize(ByteUtil.getInt(payload, 0), ByteUtil.getInt(payload, 4));
					break;
				case REQ_APPLICATION_LIST:
					sendChunks(agentID, type, mApplicationManager.getApplicationListData(payload[0]));
					break;
				case REQ_APPLICATION_REMOVE:
					mApplicationManager.removeApplication(getText(payload));
					break;
				case REQ_APPLICATION_STOP:
					stopApplication(agentID, getText(payload));
					break;
				case REQ_LOG_LIST:
					sendChunks(agentID, type, mLogManager.getLogListData(ByteUtil.getInt(payload, 0), ByteUtil.getInt(payload, 4)));
					break;
				case REQ_QUICK_SETTING:
					if (payload.length >= 8) {
						mQuickSettingManager.set(ByteUtil.getInt(payload, 0), ByteUtil.getInt(payload, 4), (short) agentID);
					} else {
						mQuickSettingManager.get(ByteUtil.getInt(payload, 0));
					}
					break;
				case REQ_SYSTEM_INFO:
					sendSystemInfo(agentID);
					break;
				case REQ_INVITE_AGENT:
					mInviteConnectionType = ByteUtil.getInt(payload, 0);
					showDialog(11, agentID, 0);
					break;
				case REQ_CUSTOMER_AGREEMENT:
					showDialog(12, agentID, ByteUtil.getInt(payload, 0));
					break;
				case REQ_ALLOW_APPLICATION:
					AppAccessManager appAccessManager = mAnySupportProperties.mAppAccessManager;
					if (appAccessManager != null) {
						appAccessManager.addAccessibleList(getText(payload));
					}
					break;
				case REQ_TOOL_FAVORITE:
					openFavorite(agentID, ByteUtil.getInt(payload, 0));
					break;
				default:
					AnySupportLog.v(TAG, String.format("[Native -> AddOption] unknown request dropped <type : %d>", type));
					break;
			}
		} catch (RuntimeException e) {
			// A payload shorter than its request needs ends here, with nothing sent.
			AnySupportLog.v(TAG, String.format("[Native -> AddOption] request dropped <type : %d><error : %s>", type, e.toString()));
		}
	}

	// <Answers from DialogActivity>
	public void onScreenFreezeEnableDialogResult(boolean enable, int agentID) {
		AnySupportLog.v(TAG, String.format("[AddOption] screen freeze off <allowed : %b><agentID : %d>", enable, agentID));
		if (enable) {
			mAnySupportProperties.mIsScreenSharingPaused.set(false);
			mNativePacketSender.sendPause(false);
			mListener.onScreenSharingResumeByAgent();
		}
	}

	public void onScreenCaptureRequestResult(int result, int agentID) {
		mListener.onScreenCaptureRequestResult(result, agentID);
		NativePartPacket packet = new NativePartPacket(agentID);
		packet.setMobileExtensionPacket((byte) REQ_SCREEN_CAPTURE, (byte) result);
		mNativePacketSender.putNativePartPacket(packet);
	}

	public void onScreenCaptureLollipopRequest(int resultCode, Intent data, int agentID) {
		mListener.onScreenCaptureLollipopRequest(resultCode, data, agentID);
	}

	public void onInviteAgentDialogResult(boolean accept, int agentID) {
		NativePartPacket packet = new NativePartPacket(agentID);
		packet.setMobileExtensionPacket((byte) REQ_INVITE_AGENT, accept);
		mNativePacketSender.putNativePartPacket(packet);
		if (accept) {
			mListener.onSessionInvited(mInviteConnectionType);
		}
	}

	public void onServerResponseCusAgreeResult(int agentID, int cusAgreeType, int result) {
		NativePartPacket packet = new NativePartPacket(agentID);
		packet.setMobileExtensionPacket((byte) REQ_CUSTOMER_AGREEMENT, cusAgreeType, result);
		mNativePacketSender.putNativePartPacket(packet);
	}

	// <Requests>
	private void sendProcessList(int agentID) {
		JSONArray processes = new JSONArray();
		for (RunningAppProcessInfo info : getRunningProcesses()) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("ProcessName", info.processName);
				obj.put("PID", info.pid);
				obj.put("UID", info.uid);
				obj.put("Importance", info.importance);
				processes.put(obj);
			} catch (JSONException e) {
				AnySupportLog.v(TAG, String.format("[AddOption] process list <error : %s>", e.toString()));
			}
		}
		NativePartPacket packet = new NativePartPacket(agentID);
		packet.setProcessInfoPacket(processes.toString(), true);
		mNativePacketSender.putNativePartPacket(packet);
	}

	private void killProcess(int agentID, String processName) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(processName);

		boolean killed = true;
		for (RunningAppProcessInfo info : getRunningProcesses()) {
			if (info.processName.equals(processName)) {
				killed = false;
			}
		}
		NativePartPacket packet = new NativePartPacket(agentID);
		packet.setProcessKillResultPacket(processName, killed);
		mNativePacketSender.putNativePartPacket(packet);
	}

	/**
	 * The running processes as ApplicationManager reads them: from API 22 the platform reports only
	 * this app's own, so the library reads them instead.
	 */
	private List<RunningAppProcessInfo> getRunningProcesses() {
		List<RunningAppProcessInfo> list;
		if (Build.VERSION.SDK_INT >= 22) {
			list = AndroidProcesses.getRunningAppProcessInfo(mContext);
		} else {
			list = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		}
		return list != null ? list : new ArrayList<RunningAppProcessInfo>();
	}

	private void sendSystemInfo(int agentID) {
		mSystemInfoManager.updateSystemInfo(mContext);
		NativePartPacket packet = new NativePartPacket(agentID);
		packet.setMobileExtensionPacket((byte) REQ_SYSTEM_INFO, mSystemInfoManager.getSystemInfoJsonData());
		mNativePacketSender.putNativePartPacket(packet);
	}

	private void openFavorite(int agentID, int number) {
		NativePartPacket packet = new NativePartPacket(agentID);
		packet.setToolFavoriteResultPacket(FavoritesManager.openFavoriteProgram(mContext, number), number);
		mNativePacketSender.putNativePartPacket(packet);
	}

	private void stopApplication(int agentID, String packageName) {
		NativePartPacket packet = new NativePartPacket(agentID);
		packet.setApplicationStopResultPacket(packageName, mApplicationManager.stopApplication(packageName));
		mNativePacketSender.putNativePartPacket(packet);
	}

	/**
	 * Each string of the list goes in its own packet; the flag is 1 on the last one.
	 */
	private void sendChunks(int agentID, int type, ArrayList<String> chunks) {
		for (int i = 0; i < chunks.size(); i++) {
			boolean last = i == chunks.size() - 1;
			NativePartPacket packet = new NativePartPacket(agentID);
			if (type == REQ_APPLICATION_LIST) {
				packet.setApplicationInfoPacket(chunks.get(i), last);
			} else {
				packet.setLoglistPacket(chunks.get(i), last);
			}
			mNativePacketSender.putNativePartPacket(packet);
		}
	}

	private void showDialog(int dialogType, int agentID, int cusAgreeType) {
		mAnySupportProperties.finishAllActivity();

		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("dialogType", dialogType);
		intent.putExtra("agentID", agentID);
		intent.putExtra("cusAgreeType", cusAgreeType);
		mContext.startActivity(intent);
	}

	private static String getText(byte[] payload) {
		return new String(payload, TEXT_CHARSET);
	}
}
