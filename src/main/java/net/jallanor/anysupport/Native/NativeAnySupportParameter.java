package net.jallanor.anysupport.Native;

/**
 * The parameter object of the native startAnySupport. Native code reads these fields by name, so
 * names and types must stay as they are.
 */
public class NativeAnySupportParameter {
	/**
	 * 0 width, 1 height, 2 bits per pixel, 3..6 red, green, blue, alpha max, 7..10 red, green,
	 * blue, alpha shift, 11 size, 12 stride.
	 */
	public int[] mScreenFormatData = new int[13];
	public String mAp2pServerIP;
	public int mAp2pServerPort;
	public int mServerNum;
	public int mRotation;
	public int mScreenDataFD;
	public int mShareFlagFD;
	public int mUseCrypt;
	public int mReconnectSession;
	public int mConnectionType;
	/** 0 none, 1 addon, 2 Lollipop screenshots. */
	public int mScreenCaptureMethod;
}
