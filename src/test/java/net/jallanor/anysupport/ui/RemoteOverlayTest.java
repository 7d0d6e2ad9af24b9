/*
 * Shows the four overlays through DrawManager, with the window manager's shadow standing in for
 * the screen. It then feeds in drawing, laser and touch events and checks each overlay's
 * visibility. Events are handled through the main-looper Handler given to DrawManager, so each
 * batch is followed by idling the looper before the checks. The second test queues events and
 * hides the overlays before those events run, and expects the late events to bring no overlay
 * back.
 */
package net.jallanor.anysupport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.jallanor.anysupport.draw.DrawManager;
import net.jallanor.anysupport.draw.DrawView;
import net.jallanor.anysupport.draw.LaserPointerView;
import net.jallanor.anysupport.draw.TouchView;
import net.jallanor.anysupportMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The overlays a connected session puts over the screen, driven by the agent's drawing, laser
 * pointer and touch events.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteOverlayTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Records every view added to the window manager, so the tests can find the overlays and see
	 * that hiding removes them.
	 */
	private final ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

	/**
	 * Returns the first added view of the given type, or null; TextView matches subclasses too, so
	 * the label lookup relies on the label being the only TextView overlay.
	 */
	private <T extends View> T overlay(Class<T> type) {
		for (View view : windows.getViews()) {
			if (type.isInstance(view)) {
				return type.cast(view);
			}
		}
		return null;
	}

	@Test
	public void overlaysFollowTheAgentsDrawingLaserAndTouches() {
		DrawManager draw = new DrawManager(app, new Handler(Looper.getMainLooper()));
		draw.showConnectedTextView();
		draw.showWhiteBoardView();
		draw.showLaserPointerView();
		draw.showTouchPointerView();

		TextView label = overlay(TextView.class);
		assertEquals(app.getString(R.string.text_connected), label.getText().toString());
		assertNotNull(label.getTypeface());
		LaserPointerView laser = overlay(LaserPointerView.class);
		DrawView board = overlay(DrawView.class);
		TouchView touch = overlay(TouchView.class);

		// A laser event with code 2, a line from (10,10) to (40,40) of width 2 and colour
		// 0xff0000, and two touch-downs each make their overlay visible.
		draw.onLaserPointer((byte) 2, (short) 40, (short) 50);
		draw.onWhiteBoard((byte) 3, (short) 10, (short) 10, (short) 40, (short) 40, 2, 0xff0000);
		draw.onTouchEvent(true, (short) 5, (short) 5);
		draw.onTouchEvent(true, (short) 9, (short) 9);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, laser.getVisibility());
		assertEquals(View.VISIBLE, board.getVisibility());
		assertEquals(View.VISIBLE, touch.getVisibility());

		// Laser code 3, board code 10 and a touch-up hide their overlays again.
		draw.onLaserPointer((byte) 3, (short) 0, (short) 0);
		draw.onWhiteBoard((byte) 10, (short) 0, (short) 0, (short) 0, (short) 0, 0, 0);
		draw.onTouchEvent(false, (short) 9, (short) 9);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, laser.getVisibility());
		assertEquals(View.GONE, board.getVisibility());
		assertEquals(View.GONE, touch.getVisibility());

		draw.hideConnectedTextView();
		draw.hideWhiteBoardView();
		draw.hideLaserPointerView();
		draw.hideTouchView();
		// The hide calls take effect without idling the looper: the window manager holds no views
		// right after them.
		assertTrue(windows.getViews().isEmpty());
	}

	@Test
	public void eventsPostedBeforeTheirOverlayIsHiddenAreDropped() {
		DrawManager draw = new DrawManager(app, new Handler(Looper.getMainLooper()));
		draw.showWhiteBoardView();
		draw.showLaserPointerView();
		draw.showTouchPointerView();
		draw.onWhiteBoard((byte) 3, (short) 10, (short) 10, (short) 40, (short) 40, 2, 0xff0000);
		draw.onLaserPointer((byte) 2, (short) 40, (short) 50);
		draw.onTouchEvent(true, (short) 5, (short) 5);

		draw.hideWhiteBoardView();
		draw.hideLaserPointerView();
		draw.hideTouchView();
		ShadowLooper.idleMainLooper();
		assertTrue(windows.getViews().isEmpty());
	}
}
