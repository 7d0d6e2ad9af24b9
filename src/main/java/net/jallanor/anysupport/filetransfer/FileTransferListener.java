package net.jallanor.anysupport.filetransfer;

/**
 * Callbacks for a transfer session, keyed by agentID. isSender tells which side of the transfer
 * the event is for.
 */
public interface FileTransferListener
{
	public void onAskUserAgreement(int agentID, int msgType, int fileCount, String fileName1);
	/**
	 * Same as above, plus a second file name.
	 */
	public void onAskUserAgreement(int agentID, int msgType, int fileCount, String fileName1, String fileName2);

	public void onFiletransferStart(int agentID, String fileName, boolean isSender, int totalFileCnt);

	public void onFiletransferCancel(int agentID, boolean isSender);

	public void onFiletransferEnd(int agentID, String fileName, String savePath, boolean isSender);

	public void onFiletransferFail(int agentID, boolean isSender);

	public void onFiletransferProgress(int agentID, int progressValue, boolean isSender);
	
	public void onCommandSocketDisconnected(int agentID);
	
	public void onDataSocketDisconnected(int agentID);
	
	public void onShowMessage(int agentID, int messageType, String fileName);
	
	public void onShowMessage(int agentID, int messageType, String fileName1, String fileName2);
	
	public void onCommandSocketConnectResult(int agentID, boolean bSuccess);
}
