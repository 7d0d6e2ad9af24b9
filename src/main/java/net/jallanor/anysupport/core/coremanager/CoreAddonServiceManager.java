package net.jallanor.anysupport.core.coremanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.jallanor.anysupport.addon.IAddon2;
import net.jallanor.anysupport.util.AnySupportLog;

/**
 * SCREEN_CAPTURE_ADDON_SERVICE: binds the manufacturer's addon service (AnySupportProperties
 * addon package and service class) and injects the viewer's input through it. prepare() reports
 * true once the service is connected, false if it cannot be bound.
 */
public class CoreAddonServiceManager extends CoreManager {

	private IAddon2 mAddonService = null;
	private boolean mBound = false;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAddonService = IAddon2.Stub.asInterface(service);
			try {
				mAddonService.setStopSelf(false);
			} catch (Exception e) {
				AnySupportLog.v(TAG, String.format("[CoreAddonServiceManager] setStopSelf <error : %s>", e.toString()));
			}
			reportPrepareResult(true);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			AnySupportLog.v(TAG, "[CoreAddonServiceManager] ServiceDisconnected");
			mAddonService = null;
			mPrepared = false;
		}
	};

	public CoreAddonServiceManager(Context context, CoreManagerListener listener) {
		super(context, listener);
	}

	@Override
	public void prepare() {
		try {
			Intent intent = new Intent();
			intent.setClassName(mAnySupportProperties.getAddonPackageName(), mAnySupportProperties.getAddonServiceClassName());
			mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			AnySupportLog.v(TAG, String.format("[CoreAddonServiceManager] bindService <error : %s>", e.toString()));
			mBound = false;
		}
		AnySupportLog.v(TAG, String.format("[CoreAddonServiceManager] bindService <result : %b><Addon PackageName : %s>", mBound, mAnySupportProperties.getAddonPackageName()));
		if (!mBound) {
			reportPrepareResult(false);
		}
	}

	@Override
	public void release() {
		if (mAddonService != null) {
			try {
				mAddonService.setStopSelf(true);
			} catch (Exception e) {
				AnySupportLog.v(TAG, String.format("[CoreAddonServiceManager] setStopSelf <error : %s>", e.toString()));
			}
		}
		if (mBound) {
			mContext.unbindService(mConnection);
			mBound = false;
		}
		mAddonService = null;
		mPrepared = false;
	}

	@Override
	public void injectKeyEvent(int keyCode, boolean down) {
		// The addon presses and releases in one call, so only the press is passed on.
		if (mAddonService != null && down) {
			try {
				mAddonService.KeyDownUpEvent(keyCode);
			} catch (Exception e) {
				AnySupportLog.v(TAG, String.format("[CoreAddonServiceManager] KeyDownUpEvent <error : %s>", e.toString()));
			}
		}
	}

	@Override
	public void injectPointerEvent(int action, int x, int y) {
		if (mAddonService != null) {
			try {
				mAddonService.TouchEvent(action, x, y);
			} catch (Exception e) {
				AnySupportLog.v(TAG, String.format("[CoreAddonServiceManager] TouchEvent <error : %s>", e.toString()));
			}
		}
	}
}
