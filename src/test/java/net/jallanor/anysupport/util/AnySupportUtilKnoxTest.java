/*
 * Calls the two Knox licence activation helpers in Robolectric and checks, through the broadcasts
 * they leave on the application, that each licence status carries a non-zero error code and that
 * exactly two broadcasts are sent.
 */
package net.jallanor.anysupport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Knox licence activation is attempted, and the licence status that comes back is a refusal. */
@RunWith(RobolectricTestRunner.class)
public class AnySupportUtilKnoxTest {

	/**
	 * Returns the int extra of the first broadcast with the given action, or 0 when that extra is
	 * missing, which then fails the caller's non-zero check; no broadcast with the action at all
	 * throws.
	 */
	private static int errorCode(List<Intent> sent, String action, String extra) {
		for (Intent intent : sent) {
			if (action.equals(intent.getAction())) {
				return intent.getIntExtra(extra, 0);
			}
		}
		throw new AssertionError("no " + action);
	}

	@Test
	public void licenceActivationIsRefused() {
		Application app = RuntimeEnvironment.getApplication();
		AnySupportUtil.activateKLM(app);
		AnySupportUtil.activateElm(app, false);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertNotEquals(0, errorCode(sent, "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS",
				"com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE"));
		assertNotEquals(0, errorCode(sent, "com.samsung.android.knox.intent.action.LICENSE_STATUS",
				"com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE"));
		assertEquals(2, sent.size());
	}
}
