package com.samsung.android.knox.remotecontrol;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Stand-in for the Samsung Knox SDK's RemoteInjection, which is not available here.
 * It injects nothing: every event is refused.
 */
public class RemoteInjection {

	public boolean injectPointerEvent(MotionEvent event, boolean sync) {
		return false;
	}

	public boolean injectKeyEvent(KeyEvent event, boolean sync) {
		return false;
	}
}
