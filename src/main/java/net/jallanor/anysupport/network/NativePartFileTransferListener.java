package net.jallanor.anysupport.network;

/**
 * The viewer's file-transfer events (event class 6 of NativePartTranceiver).
 */
public interface NativePartFileTransferListener {
	public void onFileTransferStart(int agentID);
}
