package net.jallanor.anysupport.Native;

import net.jallanor.anysupport.core.coremanager.ScreenFormatData;

/**
 * What AnySupportMain hands to NativeAnySupport.start for one session; the native thread copies it
 * into a NativeAnySupportParameter.
 */
public class NativeThreadParameter {
	public String mAp2pIP;
	public int mAp2pPort;
	public String mNativeLibraryDir;
	public int mServerNum;
	public ScreenFormatData mScreenformatData;
	public int mRotationAngle;
	/** 1 when the session is restored, else 0. */
	public int mReconnectSession;
	public int mAddonSupported;
	public int mLollipopScreenShotSupported;
	public int mUseCrypt;
	public int mConnectionType;
}
