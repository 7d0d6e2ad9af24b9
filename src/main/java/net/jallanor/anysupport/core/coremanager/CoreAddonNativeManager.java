package net.jallanor.anysupport.core.coremanager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import net.jallanor.anysupport.core.AnySupportDeviceAdminReceiver;
import net.jallanor.anysupport.core.AnySupportProperties;

/**
 * The Samsung ELM / Knox methods: input goes through Knox RemoteInjection. SCREEN_CAPTURE_SAMSUNG_ELM_OLD
 * also needs this app as an active device admin. A failed prepare makes AnySupportMain fall back
 * to SCREEN_CAPTURE_LOLLIPOP_SAMSUNG.
 */
public class CoreAddonNativeManager extends CoreManager {

	public CoreAddonNativeManager(Context context, CoreManagerListener listener) {
		super(context, listener);
	}

	@Override
	public void prepare() {
		boolean result = true;
		if (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
			result = devicePolicyManager.isAdminActive(new ComponentName(mContext, AnySupportDeviceAdminReceiver.class));
		}
		reportPrepareResult(result && getKnoxRemoteInjection() != null);
	}

	@Override
	public void injectKeyEvent(int keyCode, boolean down) {
		injectKeyEventByKnox(keyCode, down);
	}

	@Override
	public void injectPointerEvent(int action, int x, int y) {
		injectPointerEventByKnox(action, x, y);
	}
}
