/*
 * Connects chat traffic with the local chat archive. Incoming chat, agent and system events become
 * entries in an in-memory message list and are passed on to a registered listener, while outgoing
 * text is queued as a packet to all agents. Without a listener, a received message brings up the
 * chat screen instead. When chat saving is enabled, saveChatStart writes a new session row and
 * saveChatEnd later fills in its stop and connect times and stores the buffered messages under it,
 * so the two must be called in that order.
 */
package net.jallanor.anysupport.addoption.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.addoption.TextChatEventListener;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.network.NativePartTextChatEventListener;
import net.jallanor.anysupport.ui.ChatActivity;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class TextChatManager implements NativePartTextChatEventListener {
	
	private static final String TAG = "LinkMeMine";
	
	//chat type
	public static final int CHAT_NORMAL_MESSAGE = 0;
	public static final int CHAT_NORMAL_SYSTEM = 1;
	public static final int CHAT_MESSAGE_RECEIVE = 2;
	public static final int CHAT_MESSAGE_SEND = 3;
	public static final int CHAT_AGENT_MESSAGE = 4;
	//Save ChatLog
	public static final int CHAT_LOG = 1;

	private AnySupportProperties mAnySupportProperties;
	
	private NativePacketSender mNativePacketSender;
	
	private TextChatEventListener mTextChatEventListener = null;
	/**
	 * The buffer that saveChatEnd writes to the database; getChatContentList hands out this same
	 * list, so holders of it see later additions.
	 */
	private ArrayList<ChatContentListInfo> mChatContentList;
	private Context mContext;

	private Handler mMainHandler;
	private ChatDBAdapter mChatInfoDB;
	public TextChatManager(NativePacketSender nativePacketSender, Context applicationContext, Handler mainHandler) {
		mNativePacketSender = nativePacketSender;
		mContext =  applicationContext;
		mMainHandler = mainHandler;
		mAnySupportProperties = AnySupportProperties.getInstance();
		mChatContentList = new ArrayList<ChatContentListInfo>();
		mChatInfoDB = new ChatDBAdapter(mContext);
	}
	/**
	 * Both setters assign the same field; the one called last wins, and null sends received
	 * messages back to the activity-launch path in showMessage.
	 */
	public void SetTextChatEventListner(TextChatEventListener textChatEventListener){
		mTextChatEventListener = textChatEventListener;
	}
	@Override
	public void onTextChat(int chatType, String msg) {
		// Incoming type 0 messages are stored and shown as received (2), so the
		// CHAT_MESSAGE_RECEIVE branch in showMessage applies to them.
		if(chatType == CHAT_NORMAL_MESSAGE)
			chatType = CHAT_MESSAGE_RECEIVE;
		showMessage(chatType, msg);
	}
	
	@Override
	public void onAgentMessage(final String msg) {
		// Agent messages bypass showMessage: they are buffered, toasted and forwarded, but never
		// start an activity. A Toast needs a thread with a Looper, so it is posted to the main
		// handler.
		addToChatContentList(msg, CHAT_AGENT_MESSAGE);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
		});
		if(mTextChatEventListener != null)
			mTextChatEventListener.onTextChatShow(CHAT_AGENT_MESSAGE, msg);
	}
	
	@Override
	public void onSystemMessage(int messageId) {
		String message = null;
		// Only ids 16 to 21 map to a text; any other id leaves message null, and nothing is shown
		// or stored.
		switch(messageId){
		case 19 :
			message = mContext.getResources().getString(R.string.system_message_save_screen);
			break;
		case 16 :
			message = mContext.getResources().getString(R.string.system_message_request_screencapture);
			break;
		case 18:
			message = mContext.getResources().getString(R.string.system_message_draw_start);
			break;
		case 17:
			message = mContext.getResources().getString(R.string.system_message_draw_stop);
			break;
		case 20:
			message = mContext.getResources().getString(R.string.system_message_record_start);
			break;
		case 21:
			message = mContext.getResources().getString(R.string.system_message_record_stop);
			break;
		}
		if(message != null)
			showSystemMessage(message);
	}
	
	
	public void setTextChatEventListener(TextChatEventListener textChatEventListener){
		mTextChatEventListener = textChatEventListener;
	}
	
	public void sendTextMessage(String msg, int chatType){
		// The packet is addressed to all agents and queued on the sender. chatType is cast to a
		// byte, so only values from -128 to 127 pass through unchanged.
		NativePartPacket nativePartPacket = new NativePartPacket(NativePartPacket.TOALLAGENTID);
		nativePartPacket.setChatPacket(msg, (byte)chatType);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}
	
	public void showSystemMessage(String msg){
		showMessage(CHAT_NORMAL_SYSTEM, msg);
	}

	public ArrayList<ChatContentListInfo> getChatContentList(){
		return mChatContentList;
	}

	public void addToChatContentList(String msg, int chatType){
		// The id and group id are 0 placeholders: insertAllContent reads only text, time and flag,
		// and the database fills in the row id and the newest session's id.
		ChatContentListInfo infoContentList = new ChatContentListInfo(0, msg, getChatTime(), chatType, 0);
		mChatContentList.add(infoContentList);
	}

	public void saveChatStart(){
		// 채팅저장 사용을 할 경우
		if(mAnySupportProperties.getSaveChat(mContext)) {
			try {
				// 현재날짜, 시간, 초를 구함
				String current_date = getChatDate();
				String current_start_time = getChatTime();

				// 상담원 정보들을 가져옴
				String agent_name = mAnySupportProperties.mAgentName;
				String agent_phone = mAnySupportProperties.mAgentPhone;

				// Missing agent details fall back to a fixed default name and an empty phone,
				// which the NOT NULL columns need.
				if(agent_name == null)
					agent_name = "관리자";

				if(agent_phone == null)
					agent_phone = "";

                // 채팅 기록이 100개가 넘어가게 될 시 제일 첫 번째 등록된 채팅 기록을 삭제
                if(mChatInfoDB.getCount() > 100)
				    mChatInfoDB.deleteFirstTitleNContent();

				// The count check above runs before this insert: with 101 sessions stored, the
				// oldest is deleted and the new one added, so the table never holds more than 101.
				// Stop and connect times start as "00:00:00" until saveChatEnd overwrites them.
				mChatInfoDB.insertTitle(current_date, current_start_time, "00:00:00", "00:00:00", agent_name, agent_phone); // 데이터 베이스에 저장

				// The start notice goes through showSystemMessage, so it also lands in the message
				// buffer that saveChatEnd stores.
				showSystemMessage(mContext.getResources().getString(R.string.system_message_start));
			} catch(Exception e){
				AnySupportLog.e(TAG, "saveChatStart exception : "+e);
			}
		}
	}

	public void saveChatEnd(){
		// 채팅저장 사용을 할 경우
		if(mAnySupportProperties.getSaveChat(mContext)) {
			try {
				// Every field is read back from the newest session row, so this finishes whichever
				// session was inserted last. With no sessions the getters throw, and the exception
				// is only logged.
				ChatListInfo infoList = new ChatListInfo(mChatInfoDB.getTitleID(), mChatInfoDB.getTitleDate(),
						mChatInfoDB.getTitleStartTime(), getChatTime(), ConnectingTimeToString(),
						mChatInfoDB.getTitleAgentName(), mChatInfoDB.getTitleAgentPhone());
				mChatInfoDB.updateTitle(infoList); // 데이터 베이스에 저장
				// Runs after the update; each buffered message is filed under the newest session's
				// id.
				mChatInfoDB.insertAllContent(mChatContentList); // 데이터 베이스 채팅내용 저장
			}
			catch (Exception e){
				AnySupportLog.e(TAG, "saveChatEnd exception : "+e);
			}
		}
	}

	private void showMessage(int chatType, String msg){
		addToChatContentList(msg, chatType);
		// Only a received message with no listener reaches the launch path. All tracked activities
		// are finished and the chat screen is started. FLAG_ACTIVITY_NEW_TASK lets the start
		// succeed from a non-activity context, and the other flags reuse an instance already at
		// the top of the stack.
		if(mTextChatEventListener != null)
			mTextChatEventListener.onTextChatShow(chatType, msg);
		else if(chatType == CHAT_MESSAGE_RECEIVE) {
			mAnySupportProperties.finishAllActivity();
			if(CustomResource.isLinkMeMineVer()) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
			else{
				Intent intent = new Intent(mContext, KNORemoteActivity.class);
				// Passes the chat fragment's ordinal under "fragmentID" so the host activity opens
				// on that fragment.
				intent.putExtra("fragmentID", KNORemoteActivity.FragmentID.FRAGMENT_CHAT.ordinal());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		}
	}

	private String getChatDate(){
		// Formats as year.month.day with a four-digit year and zero-padded month and day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		return format.format(new Date());
	}

	private String getChatTime(){
		Calendar cal = Calendar.getInstance();
		// Uses a 24-hour clock, so 2:05:09 PM becomes "14:05:09".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		return simpleDateFormat.format(cal.getTime());
	}

	public String ConnectingTimeToString(){
		final int HOUR_REMAIN = 60;
		final int DISP_TIME = 99;

		long startTime = mAnySupportProperties.mConnectionStartTime;
		long endTime = mAnySupportProperties.mConnectionEndTime;

		// Trace: a gap of 3,725,000 ms gives 3725 s, then 62 total minutes, 1 hour, 2 minutes and
		// 5 seconds, formatted as "01:02:05". HOUR_REMAIN serves as both seconds per minute and
		// minutes per hour.
		long totalTime = (endTime-startTime)/1000;
		long totalMin=totalTime/HOUR_REMAIN;
		long hour= totalMin / HOUR_REMAIN;
		long min = totalMin % HOUR_REMAIN;
		long sec = totalTime % HOUR_REMAIN;

		// Hours above 99 are capped so the first field stays at two digits.
		if(hour >DISP_TIME){
			hour = DISP_TIME;
		}
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
	}
}
