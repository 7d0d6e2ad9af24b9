package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Samsung Knox SDK's EnterpriseLicenseManager (ELM), which is not available here.
 * A licence is never granted: every activation is refused, and the result is reported the way the
 * app listens for it, a LICENSE_STATUS broadcast whose error code is not 0.
 */
public class EnterpriseLicenseManager {

	public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
	public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";
	/** Error code of a refused activation; 0 would mean success. */
	public static final int ERROR_LICENSE_REFUSED = 1;

	private static final String TAG = "EnterpriseLicenseManager";

	private final Context mContext;

	private EnterpriseLicenseManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static EnterpriseLicenseManager getInstance(Context context) {
		return new EnterpriseLicenseManager(context);
	}

	public void activateLicense(String licenseKey) {
		activateLicense(licenseKey, mContext.getPackageName());
	}

	public void activateLicense(String licenseKey, String packageName) {
		Log.w(TAG, "licence activation refused for " + packageName);
		Intent intent = new Intent(ACTION_LICENSE_STATUS);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_LICENSE_REFUSED);
		mContext.sendBroadcast(intent);
	}
}
