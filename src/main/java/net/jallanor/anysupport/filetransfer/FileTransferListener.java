package net.jallanor.anysupport.filetransfer;

/**
 * Callbacks for a transfer session, keyed by sessionID. isSender tells which side of the transfer
 * the event is for.
 */
public interface FileTransferListener
{
	public void onAskUserAgreement(int sessionID, int totalFileCount, int totalFileSize, String myIpAddr);
	/**
	 * Same as above, plus the requesting user's name.
	 */
	public void onAskUserAgreement(int sessionID, int totalFileCount, int totalFileSize, String myIpAddr, String requestUserName);

	public void onFiletransferStart(int sessionID, String fileName, boolean isSender, int totalFileCnt);

	public void onFiletransferCancel(int sessionID, boolean isSender);

	/**
	 * isFullyCompleted separates a finished transfer from one that ended early.
	 */
	public void onFiletransferEnd(int sessionID, String receivedFileName, String receivedSavePath, boolean isFullyCompleted);

	public void onFiletransferFail(int sessionID, boolean isSender);

	public void onFiletransferProgress(int sessionID, int progressValue, boolean isSender);
	
	public void onCommandSocketDisconnected(int sessionID);
	
	public void onDataSocketDisconnected(int sessionID);
	
	public void onShowMessage(int sessionID, int msgID, String message);
	
	public void onShowMessage(int sessionID, int msgID, String title, String message);
	
	public void onCommandSocketConnectResult(int sessionID, boolean bSuccess);
}
