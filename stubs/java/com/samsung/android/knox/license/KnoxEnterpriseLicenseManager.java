package com.samsung.android.knox.license;

import android.content.Context;

/**
 * Stand-in for the Samsung Knox SDK's KnoxEnterpriseLicenseManager (KLM), which is not available
 * here. Only the members the app calls. Every activation is refused (LicenseRefusal) with a
 * KNOX_LICENSE_STATUS broadcast.
 */
public class KnoxEnterpriseLicenseManager {

	private static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
	private static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";

	private static final String TAG = "KnoxLicenseManager";

	private final Context mContext;

	private KnoxEnterpriseLicenseManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static KnoxEnterpriseLicenseManager getInstance(Context context) {
		return new KnoxEnterpriseLicenseManager(context);
	}

	public void activateLicense(String licenseKey, String packageName) {
		LicenseRefusal.refuse(mContext, TAG, ACTION_LICENSE_STATUS, EXTRA_LICENSE_ERROR_CODE, packageName);
	}
}
