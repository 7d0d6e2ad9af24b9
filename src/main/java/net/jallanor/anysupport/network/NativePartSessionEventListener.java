package net.jallanor.anysupport.network;

/**
 * Session events of the native part (event class 1 of NativePartTranceiver).
 */
public interface NativePartSessionEventListener {
	public void onConnected(short mobileSetting);

	public void onConnectFail();

	public void onSessionInviteConnected(short mobileSetting);

	public void onSessionInviteConnectFail(short mobileSetting);

	public void onDisconnected();

	public void onSegmentFail();

	public void onReconnectFail();

	public void onAbnormalDisconnected();

	public void onViewerSizeChanged(int viewerWidth, int viewerHeight);

	public void onCTOSReady();

	/**
	 * mode is 1 right, 2 left, 3 absolute or 4 refresh.
	 */
	public void onScreenRotateByAgent(short rotateType, int mode, int degrees);

	public void onSessionInvited(int connectionType);

	public void onDummyConnection(int connectionType);
}
