package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.remotecontrol.RemoteInjection;

/**
 * Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager, which is not available here.
 * Only the members the app calls. It reports a device without Knox: API level 0.
 */
public class EnterpriseDeviceManager {

	/** The level reported by a device without Knox. */
	private static final int KNOX_NOT_SUPPORTED = 0;

	private static EnterpriseDeviceManager sInstance;

	private final RemoteInjection mRemoteInjection = new RemoteInjection();

	private EnterpriseDeviceManager() {
	}

	public static synchronized EnterpriseDeviceManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EnterpriseDeviceManager();
		}
		return sInstance;
	}

	public static int getAPILevel() {
		return KNOX_NOT_SUPPORTED;
	}

	public RemoteInjection getRemoteInjection() {
		return mRemoteInjection;
	}
}
