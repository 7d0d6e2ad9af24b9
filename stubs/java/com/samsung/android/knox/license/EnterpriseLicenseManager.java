package com.samsung.android.knox.license;

import android.content.Context;

/**
 * Stand-in for the Samsung Knox SDK's EnterpriseLicenseManager (ELM), which is not available here.
 * Only the members the app calls. Every activation is refused (LicenseRefusal) with a
 * LICENSE_STATUS broadcast.
 */
public class EnterpriseLicenseManager {

	private static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
	private static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";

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
		LicenseRefusal.refuse(mContext, TAG, ACTION_LICENSE_STATUS, EXTRA_LICENSE_ERROR_CODE, packageName);
	}
}
