/*
 * Sends viewer input events through a NativePartTranceiver into ControlManager. A NullCoreManager
 * subclass records each inject call as a string. The tests check scaling by mControlScale, the
 * turning of button-mask changes into down, move and up, key handling, and gating by start/stop
 * and mIsPermitAgentInput. tearDown restores both singleton values for later tests.
 */
package net.jallanor.anysupport.core.control;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.coremanager.NullCoreManager;
import net.jallanor.anysupport.network.NativePartTranceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.viewer.Viewer;

/**
 * The viewer's input from the tranceiver to the core manager's injection.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlManagerTest {

	private final AnySupportProperties props = AnySupportProperties.getInstance();
	private final List<String> injected = new ArrayList<>();
	private final NativePartTranceiver tranceiver = new NativePartTranceiver();
	private ControlManager control;

	@Before
	public void setUp() {
		control = new ControlManager(RuntimeEnvironment.getApplication(), null, new Handler(Looper.getMainLooper()));
		control.setControlEventListener(new NullCoreManager(RuntimeEnvironment.getApplication(), null) {
			@Override
			public void injectKeyEvent(int keyCode, boolean down) {
				injected.add("key " + keyCode + (down ? " down" : " up"));
			}

			@Override
			public void injectPointerEvent(int action, int x, int y) {
				injected.add(action + " " + x + "," + y);
			}
		});
		tranceiver.SetNativePartControlEventListener(control);
	}

	@After
	public void tearDown() {
		props.mControlScale = 1.0;
		props.mIsPermitAgentInput.set(true);
	}

	private void send(int code, byte... payload) {
		// Class 2 events from agent 0 reach the control listener.
		tranceiver.onNativePartEventReceived(Viewer.event(2, code, 0, payload));
	}

	private void pointer(int mask, int x, int y) {
		// The payload is the mask byte, then x and y as big-endian 16-bit values: pointer(1, 10,
		// 300) sends 01 00 0A 01 2C.
		send(2, (byte) mask, (byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y);
	}

	@Test
	public void buttonMaskBecomesDownMoveUpInDeviceCoordinates() {
		props.mControlScale = 2.0;
		control.start();

		// With no button down, mask 0 injects nothing. Mask 1 at (10,300) is scaled by 2 to a down
		// at 20,600, and the next mask 1 to a move at 24,620. Mask 0 gives an up at that point,
		// and the last mask 0 injects nothing.
		pointer(0, 5, 5);
		pointer(1, 10, 300);
		pointer(1, 12, 310);
		pointer(0, 12, 310);
		pointer(0, 20, 20);
		// A single code-3 key event must produce both a down and an up injection.
		send(3, (byte) 0, (byte) 0, (byte) 0, (byte) 7);

		assertEquals(Arrays.asList(
				MotionEvent.ACTION_DOWN + " 20,600",
				MotionEvent.ACTION_MOVE + " 24,620",
				MotionEvent.ACTION_UP + " 24,620",
				"key " + KeyEvent.KEYCODE_WAKEUP + " down",
				"key " + KeyEvent.KEYCODE_WAKEUP + " up"), injected);
	}

	@Test
	public void inputPassesOnlyWhileStartedAndPermitted() {
		// Dropped because start has not been called yet.
		pointer(1, 1, 1);
		control.start();
		props.mIsPermitAgentInput.set(false);
		// Dropped while agent input is not permitted; only the (3,3) press gets through, unscaled
		// at scale 1.
		pointer(1, 2, 2);
		props.mIsPermitAgentInput.set(true);
		pointer(1, 3, 3);
		control.stop();
		// Arrives after stop and is dropped.
		pointer(0, 4, 4);

		// stop() lifts the pointer that is still down
		assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN + " 3,3", MotionEvent.ACTION_UP + " 3,3"), injected);
	}
}
