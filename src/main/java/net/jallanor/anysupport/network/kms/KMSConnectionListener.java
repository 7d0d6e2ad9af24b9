package net.jallanor.anysupport.network.kms;

/**
 * Results and keep-alive events of KMSConnection.
 */
public interface KMSConnectionListener {
	/**
	 * result is one of KMSConnection.ConnectionOK .. ServerFull.
	 */
	public void onKmsConnectResult(int result);

	public void onSessionDeleted();

	public void onSessionDisconnected();

	public void onSessionInvited();
}
