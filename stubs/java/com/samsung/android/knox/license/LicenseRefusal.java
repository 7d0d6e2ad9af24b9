package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The refusal that both Knox licence stand-ins (EnterpriseLicenseManager and
 * KnoxEnterpriseLicenseManager) send for every activation: a licence is never granted, and the
 * result is reported the way the app listens for it, a status broadcast to the app whose error
 * code is not 0.
 */
final class LicenseRefusal {

	/** Error code of a refused activation; 0 would mean success. */
	private static final int ERROR_LICENSE_REFUSED = 1;

	private LicenseRefusal() {
	}

	static void refuse(Context context, String tag, String action, String extraErrorCode, String packageName) {
		Log.w(tag, "licence activation refused for " + packageName);
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(extraErrorCode, ERROR_LICENSE_REFUSED);
		context.sendBroadcast(intent);
	}
}
