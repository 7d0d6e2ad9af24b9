package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Samsung Knox SDK's KnoxEnterpriseLicenseManager (KLM), which is not available
 * here. A licence is never granted: every activation is refused, and the result is reported the
 * way the app listens for it, a KNOX_LICENSE_STATUS broadcast whose error code is not 0.
 */
public class KnoxEnterpriseLicenseManager {

	public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
	public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
	/** Error code of a refused activation; 0 would mean success. */
	public static final int ERROR_LICENSE_REFUSED = 1;

	private static final String TAG = "KnoxLicenseManager";

	private final Context mContext;

	private KnoxEnterpriseLicenseManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static KnoxEnterpriseLicenseManager getInstance(Context context) {
		return new KnoxEnterpriseLicenseManager(context);
	}

	public void activateLicense(String licenseKey, String packageName) {
		Log.w(TAG, "licence activation refused for " + packageName);
		Intent intent = new Intent(ACTION_LICENSE_STATUS);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_LICENSE_REFUSED);
		mContext.sendBroadcast(intent);
	}
}
