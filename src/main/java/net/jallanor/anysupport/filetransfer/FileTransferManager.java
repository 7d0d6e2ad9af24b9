/*
 * Connects the native session to one FileTransfer worker per agent ID. Native callbacks create or
 * reuse a worker and open its command socket. File and folder requests open DialogActivity
 * screens, and the user's answers come back through the onAsk...Result methods, which find the
 * same worker and pass it the decision. Finished operations are echoed to the text chat and
 * reported to the native side as system message packets, while per-file progress updates the
 * status-bar notification. All per-agent state lives in mFileTransferTbl, so onFileTransferStart
 * must run for an agent before start, stop or any dialog result can reach it.
 */
package net.jallanor.anysupport.filetransfer;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.network.NativePartFileTransferListener;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportNotificationManager;
import net.jallanor.anysupportMobile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start ( with AgentID )
 * Stop ( with AgentID )
 *
 *
 * 이 클래스는 System Message를 처리하는 클래스입니다.
 * System Message packet에 대한 정보를 받아서 사용자에게 해당 Dialog를 보여주거나,
 * 실제 처리한 후에 적절한 System Message packet을 생성해서 PacketSender를 통해 Native로 전송합니다.
 */
public class FileTransferManager implements NativePartFileTransferListener, FileTransferListener {

    /**
     * Log tag used when a system message cannot be built.
     */
    private static final String TAG = "AnySupport";

    /**
     * Receives the localized line built in onShowMessage so finished operations also appear in the
     * chat.
     */
    private TextChatManager mTextChatManager;

	private Context mContext;
	private NativePacketSender mNativePacketSender;
	private AnySupportProperties mAnySupportProperties;

	/**
	 * Agent ID used for every dialog and outgoing system message packet, whatever agentID the
	 * callback received.
	 */
	private final short FIRST_AGENT_ID = 1;
	
	/**
	 * One FileTransfer per agent ID. Entries are created only in onFileTransferStart and removed
	 * only by stop with a negative ID.
	 */
	private SparseArray<FileTransfer> mFileTransferTbl = new SparseArray<FileTransfer>();
	
	public FileTransferManager(Context ctx, NativePacketSender nativePacketSender, TextChatManager textChatManager){
		mContext = ctx;
		mNativePacketSender = nativePacketSender;
		mTextChatManager = textChatManager;
		// Shared singleton, used to close other activities before a dialog opens and to close the
		// dialog when a socket drops.
		mAnySupportProperties = AnySupportProperties.getInstance();
	}
	
    /**
     * UI Layer의 메인 화면을 위해, 필요한 Dialog를 보여줍니다.
     * @param dialogType
     * @param agentID
     */
    private void showDialog(int dialogType, int fileCount, int agentID, String fileName1, String fileName2)
    {
    	// Closes the activities tracked by AnySupportProperties before the dialog is launched.
    	mAnySupportProperties.finishAllActivity();
    	
        Intent in = new Intent( mContext, DialogActivity.class );
        // NEW_TASK is needed for startActivity from a non-Activity Context. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the dialog out of the back stack and the recents list.
        in.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        in.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
        // These extra keys are what DialogActivity receives, so renaming one here must be matched
        // on the receiving side.
        in.putExtra("dialogType", dialogType);
        in.putExtra("agentID", agentID);
        in.putExtra("fileCount", fileCount);
        in.putExtra("fileName1", fileName1);
		in.putExtra("fileName2", fileName2);
		
        mContext.startActivity(in);	
    }
    
	@Override
	public void onFileTransferStart(int agentID)
	{
		// The native side is told first, then the worker for this agent is set up.
		NativePartPacket nativePacket = new NativePartPacket(agentID);
		// mobile extension packet: file transfer available
	    nativePacket.setMobileExtensionPacket((byte) 3, (byte) 1);
	    mNativePacketSender.putNativePartPacket(nativePacket);
	    
	    // A repeated start for the same agent reuses its FileTransfer instead of adding a second
	    // entry.
	    FileTransfer fTransfer = mFileTransferTbl.get(agentID);
	    if(fTransfer == null){
	    	fTransfer = new FileTransfer(this, agentID);
	    	mFileTransferTbl.append(agentID, fTransfer);
	    }
	    
	    // Stopping the old command thread before reconnecting keeps an earlier thread from running
	    // beside the new one. The connect outcome arrives later through
	    // onCommandSocketConnectResult.
	    fTransfer.stopCommandThread();
	    fTransfer.connectCommandSocketThread();
	}

	@Override
	public void onCommandSocketConnectResult(int agentID, boolean result)
	{
		// The result flag is not read. The command thread starts whenever the agent still has an
		// entry, and nothing happens if stop(-1) has cleared the table.
		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
		if(fTransfer != null){
			fTransfer.startCommandThread();
		}
	}
	
	@Override
	public void onCommandSocketDisconnected(int agentID)
	{
	   // Both socket-loss callbacks only close an open dialog, and the FileTransfer entry stays in
	   // the table.
	   mAnySupportProperties.finishDialogActivity();
	}

	@Override
	public void onDataSocketDisconnected(int agentID)
	{
	    mAnySupportProperties.finishDialogActivity();
	}
	
	@Override
	public void onAskUserAgreement(int agentID, int msgType, int fileCount, String fileName1) {
		// Single-file form. It passes an empty second name so the dialog always gets both name
		// extras.
		onAskUserAgreement(agentID, msgType, fileCount, fileName1, "");
	}

	@Override
	public void onAskUserAgreement(int agentID, int msgType, int fileCount, String fileName1, String fileName2) {

		// maps the system message type to the dialog type shown to the user
		switch (msgType) {
			
			// Message types not listed here show nothing. The incoming agentID is replaced by
			// FIRST_AGENT_ID, so the answer reaches the first agent's worker. For example, msgType
			// 4 opens dialog type 10.
			case 3:
				showDialog(7, fileCount, FIRST_AGENT_ID, fileName1, fileName2);	
				break;
				
			case 4:
				showDialog(10, fileCount, FIRST_AGENT_ID, fileName1, fileName2);
				break;
			
			case 5:
				showDialog(9, fileCount, FIRST_AGENT_ID, fileName1, fileName2);
				break;

			case 6:
				showDialog(8, fileCount, FIRST_AGENT_ID, fileName1, fileName2);
				break;
		
			case 16:
				showDialog(5, fileCount, FIRST_AGENT_ID, fileName1, fileName2);
				break;
			
			case 17:
				showDialog(3, fileCount, FIRST_AGENT_ID, fileName1, fileName2);
				break;

			case 10000:
				showDialog(6, fileCount, FIRST_AGENT_ID, fileName1, fileName2);
				break;

			case 20000:
				showDialog(4, fileCount, FIRST_AGENT_ID, fileName1, fileName2);
				break;
		}
	}

	@Override
	public void onShowMessage(int agentID, int messageType, String filename) {
		// Forwards with an empty second name; only type 14 reads it.
		onShowMessage(agentID, messageType, filename, "");
	}

	@Override
	public void onShowMessage(int agentID, int messageType, String filename1, String filename2) {
		// For a type outside the cases below, the text stays as initialised and an empty JSON
		// object is still sent.
		String showMessage = "";
		JSONObject contentData = new JSONObject();

		try {
			switch (messageType) {
				case 7:
					// Each case formats a localized pattern with the name and stores that name in
					// the JSON under a key specific to its type.
					showMessage = String.format(this.mContext.getResources().getString(R.string.system_message_file_down), filename1);
					contentData.put("filename",filename1);
					break;
				case 8:
					showMessage = String.format(this.mContext.getResources().getString(R.string.system_message_file_up), filename1);
					contentData.put("filename",filename1);
					break;
				case 13:
					showMessage = String.format(this.mContext.getResources().getString(R.string.system_message_add_folder1), filename1);
					contentData.put("name",filename1);
					break;
				case 10:
					showMessage = String.format(this.mContext.getResources().getString(R.string.system_message_remove_folder), filename1);
					contentData.put("DirectoryName",filename1);
					break;
				case 12:
					showMessage = String.format(this.mContext.getResources().getString(R.string.system_message_create_folder), filename1);
					contentData.put("name",filename1);
					break;
				case 11:
					showMessage = String.format(this.mContext.getResources().getString(R.string.system_message_remove_file), filename1);
					contentData.put("deleteFileName",filename1);
					break;
				case 14:
					// Rename is the only case that uses both names, old then new, in both the
					// pattern and the JSON.
					showMessage = String.format(this.mContext.getResources().getString(R.string.system_message_change_name1), filename1, filename2);
					contentData.put("renameOld",filename1);
					contentData.put("renameNew",filename2);
					break;
			}
		} catch (JSONException e)
		{
			// On a JSON error nothing is shown or sent, because the return skips both steps below.
			AnySupportLog.v(TAG, String.format("[FileTansfer] Show Message <command : %d><error : %s>", messageType, e.toString()));
			return;
		}

		this.mTextChatManager.showSystemMessage(showMessage);

		// The same messageType and the JSON text go back to the native side under FIRST_AGENT_ID.
		NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
		nativePacket.setSystemMessagePacket(messageType, contentData.toString());
		mNativePacketSender.putNativePartPacket(nativePacket);
	}
	
	/**
	 * Per-file callback, separate from onFileTransferStart: it drives the notification, not the
	 * sockets.
	 */
	@Override
	public void onFiletransferStart(int agentID, String fileName, boolean send,  int fileCount) {
		// This callback and the four below do nothing when the CustomResource build check returns
		// true.
		if(CustomResource.isBluebirdVer() == false){
			// The earlier file-transfer notification is dismissed before a new progress
			// notification is posted for this file.
			AnySupportNotificationManager.dismissFiletransferNotification(mContext);
			AnySupportNotificationManager.showFiletransferProgressNotification(mContext, fileName, send, fileCount);
		}
	}

	@Override	
	public void onFiletransferProgress(int agentID, int percent, boolean send) {
		
		if(CustomResource.isBluebirdVer() == false){
			AnySupportNotificationManager.updateFiletransferProgressNotification(mContext, percent, send);
		}
		
	}
	
	@Override	
	public void onFiletransferEnd(int agentID, String fileName, String customPath, boolean send) {

		if(CustomResource.isBluebirdVer() == false){
			AnySupportNotificationManager.completeFiletransferProgressNotification(mContext, fileName, customPath, send);
		}
	}
	
	@Override	
	public void onFiletransferFail(int agentID, boolean send) {
		if(CustomResource.isBluebirdVer() == false){
			AnySupportNotificationManager.failedFiletransferProgressNotification(mContext, send);
		}
	}

	@Override
	public void onFiletransferCancel(int agentID, boolean send) {
		
		if(CustomResource.isBluebirdVer() == false){
			AnySupportNotificationManager.canceledFiletransferProgressNotification(mContext, send);
		}
	}

	
	public void start(int agentID){
		// stop keeps the entry, so the same FileTransfer is reconnected. An agent never seen by
		// onFileTransferStart is left alone.
		stop(agentID);
		
		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
	    if(fTransfer != null) fTransfer.connectCommandSocketThread();
	}
	
	/**
	 * A negative agentID stops every transfer and clears the table.
	 */
	public void stop(int agentID){
		
		if(agentID < 0){
    		// keyAt gives the agent ID at index i, which is then looked up. The table is cleared
    		// only after every worker has had both threads stopped.
    		for(int i = 0; i < mFileTransferTbl.size(); i++){
        		int nAgentId = mFileTransferTbl.keyAt(i);
        		FileTransfer fTransfer = mFileTransferTbl.get(nAgentId);
        		if(fTransfer != null){
        			fTransfer.stopCommandThread();
            		fTransfer.stopDataThread();
        		}
        	}
    		
    		mFileTransferTbl.clear();
    	} else {
    		// Only this agent's threads stop, and its entry stays for a later start.
    		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
    		if(fTransfer != null){
    			fTransfer.stopCommandThread();
        		fTransfer.stopDataThread();
    		}
    	}
	}

	
	/**
	 * 사용자가 AskSendFile Dialog 의 Result를 넘겨 주는 부분
	 */
	public void onAskSendFileResult(int agentID, boolean fileOverwriteAllFlag, boolean isOverwrite, int result) {
		// Each dialog result finds the agent's worker and passes the decision on; with no entry
		// the answer is dropped. File and folder transfer answers go to the data socket as the
		// overwrite-all flag, the overwrite choice and the result code.
		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
		if(fTransfer != null) fTransfer.notifyUserAgreementForDataSocket(fileOverwriteAllFlag, isOverwrite, result);
	}
	
	
	/**
	 * 사용자가 AskSendDirectory Dialog 의 Result를 넘겨 주는 부분
	 */
	public void onAskSendDirectoryResult(int agentID, boolean directoryOverwriteAllFlag, boolean isOverwrite, int result) {
		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
		if(fTransfer != null) fTransfer.notifyUserAgreementForDataSocket(directoryOverwriteAllFlag, isOverwrite, result);
	}


	/**
	 * 사용자가 AskRcvFile Dialog 의 Result를 넘겨 주는 부분
	 */
	public void onAskReceiveFileResult(int agentID, boolean fileOverwriteAllFlag, boolean isOverwrite, int result) {
		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
		if(fTransfer != null) fTransfer.notifyUserAgreementForDataSocket(fileOverwriteAllFlag, isOverwrite, result);
	}

	
	/**
	 * 사용자가 AskRcvDirectory Dialog 의 Result를 넘겨 주는 부분
	 */
	public void onAskReceiveDirectoryResult(int agentID, boolean directoryOverwriteAllFlag, boolean isOverwrite, int result) {
		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
		if(fTransfer != null) fTransfer.notifyUserAgreementForDataSocket(directoryOverwriteAllFlag, isOverwrite, result);
	}
	
	/**
	 * 사용자가 AskCreateDirectory Dialog 의 Result를 넘겨 주는 부분
	 */
	public void onAskCreateDirectoryResult(int agentID, boolean flag, String message){
		// Create, delete and rename answers go to the command socket as one boolean, and the
		// message argument is not forwarded.
		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
		if(fTransfer != null) fTransfer.notifyUserAgreementForCommandSocket(flag);
	}
	
	/**
	 * 사용자가 AskDeleteFile Dialog 의 Result를 넘겨 주는 부분
	 */
	public void onAskDeleteFileResult(int agentID, boolean deleteAllFlag, String message){
		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
		if(fTransfer != null) fTransfer.notifyUserAgreementForCommandSocket(deleteAllFlag);
	}
	
	/**
	 * 사용자가 AskDeleteDirectory Dialog 의 Result를 넘겨 주는 부분
	 */
	public void onAskDeleteDirectoryResult(int agentID, boolean deleteAllFlag, String message){
		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
		if(fTransfer != null) fTransfer.notifyUserAgreementForCommandSocket(deleteAllFlag);
	}
	
	/**
	 * 사용자가 AskRename Dialog 의 Result를 넘겨 주는 부분
	 */
	public void onAskRenameResult(int agentID, boolean overwirte, String message){
		FileTransfer fTransfer = mFileTransferTbl.get(agentID);
		if(fTransfer != null) fTransfer.notifyUserAgreementForCommandSocket(overwirte);
	}
	
	

}
