package net.jallanor.anysupport.core.control;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import net.jallanor.anysupport.addoption.AnySupportClipboardManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.coremanager.CoreManager;
import net.jallanor.anysupport.network.NativePartControlEventListener;
import net.jallanor.anysupport.util.AnySupportLog;

/**
 * Takes the viewer's input from the tranceiver and injects it through the current core manager.
 * Input passes only between start() and stop() and while mIsPermitAgentInput is set (it is cleared
 * while this app's own dialogs are in front). Pointer coordinates are capture coordinates and are
 * multiplied by mControlScale.
 */
public class ControlManager implements NativePartControlEventListener {

	private static final String TAG = "AnySupport";

	// System keys as the viewer and DialogActivity number them
	public static final int SYSTEM_KEY_HOME = 1;
	public static final int SYSTEM_KEY_BACK = 2;
	public static final int SYSTEM_KEY_MENU = 3;
	public static final int SYSTEM_KEY_RECENT_APPS = 4;
	public static final int SYSTEM_KEY_VOLUME_UP = 5;
	public static final int SYSTEM_KEY_VOLUME_DOWN = 6;
	public static final int SYSTEM_KEY_SCREEN_ON = 7;
	public static final int SYSTEM_KEY_POWER = 8;

	private AnySupportProperties mAnySupportProperties;
	private CoreManager mCoreManager;

	private volatile boolean mStarted = false;
	private boolean mPressed = false;
	private int mLastX, mLastY;

	/**
	 * Injection needs neither the context nor a handler here, and the viewer's clipboard text
	 * arrives as an add-option request (AddOptionManager), so only the properties are kept.
	 */
	public ControlManager(Context context, AnySupportClipboardManager clipboardManager, Handler handler) {
		mAnySupportProperties = AnySupportProperties.getInstance();
	}

	public void setControlEventListener(CoreManager coreManager) {
		mCoreManager = coreManager;
	}

	public void start() {
		mPressed = false;
		mStarted = true;
	}

	/**
	 * A pointer still pressed is released, so no touch stays down on the device.
	 */
	public synchronized void stop() {
		mStarted = false;
		if (mPressed && mCoreManager != null) {
			mCoreManager.injectPointerEvent(MotionEvent.ACTION_UP, mLastX, mLastY);
		}
		mPressed = false;
	}

	private boolean isInputAllowed() {
		return mStarted && mCoreManager != null && mAnySupportProperties.mIsPermitAgentInput.get();
	}

	@Override
	public void onKeyEvent(int keyCode, boolean down) {
		if (!isInputAllowed()) {
			return;
		}
		mCoreManager.injectKeyEvent(keyCode, down);
	}

	/**
	 * A press after a release is a touch down, a press after a press a move, a release after a
	 * press a touch up; a release after a release (the pointer hovering) injects nothing.
	 */
	@Override
	public synchronized void onPointerEvent(int buttonMask, short x, short y) {
		if (!isInputAllowed()) {
			return;
		}
		boolean pressing = (buttonMask & 0x1) != 0;
		int action;
		if (pressing) {
			action = mPressed ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN;
		} else if (mPressed) {
			action = MotionEvent.ACTION_UP;
		} else {
			return;
		}
		mPressed = pressing;
		mLastX = (int) (x * mAnySupportProperties.mControlScale);
		mLastY = (int) (y * mAnySupportProperties.mControlScale);
		mCoreManager.injectPointerEvent(action, mLastX, mLastY);
	}

	/**
	 * Presses and releases the key that systemKey names; an unknown number is dropped.
	 */
	@Override
	public void onSystemKeyEvent(int systemKey) {
		int keyCode;
		switch (systemKey) {
			case SYSTEM_KEY_HOME: keyCode = KeyEvent.KEYCODE_HOME; break;
			case SYSTEM_KEY_BACK: keyCode = KeyEvent.KEYCODE_BACK; break;
			case SYSTEM_KEY_MENU: keyCode = KeyEvent.KEYCODE_MENU; break;
			case SYSTEM_KEY_RECENT_APPS: keyCode = KeyEvent.KEYCODE_APP_SWITCH; break;
			case SYSTEM_KEY_VOLUME_UP: keyCode = KeyEvent.KEYCODE_VOLUME_UP; break;
			case SYSTEM_KEY_VOLUME_DOWN: keyCode = KeyEvent.KEYCODE_VOLUME_DOWN; break;
			case SYSTEM_KEY_SCREEN_ON: keyCode = KeyEvent.KEYCODE_WAKEUP; break;
			case SYSTEM_KEY_POWER: keyCode = KeyEvent.KEYCODE_POWER; break;
			default:
				AnySupportLog.v(TAG, String.format("[Control] unknown system key <key : %d>", systemKey));
				return;
		}
		onKeyEvent(keyCode, true);
		onKeyEvent(keyCode, false);
	}
}
