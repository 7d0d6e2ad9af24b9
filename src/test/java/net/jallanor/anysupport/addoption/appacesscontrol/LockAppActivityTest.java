/*
 * Opens LockAppActivity for a package name, with a fresh AppAccessManager in the properties
 * singleton. It checks that the "always" button stores the package through AccessAppDBAdapter, and
 * that cancel starts the home screen; both buttons finish the activity.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockAppActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private LockAppActivity lockScreenFor(String packageName) {
		// The listener is a no-op, and reset() nulls the field because the singleton outlives each
		// test.
		AnySupportProperties.getInstance().mAppAccessManager = new AppAccessManager(app, name -> { });
		Intent intent = new Intent(app, LockAppActivity.class).putExtra("PACKAGE_NAME", packageName);
		return Robolectric.buildActivity(LockAppActivity.class, intent).setup().get();
	}

	@After
	public void reset() {
		AnySupportProperties.getInstance().mAppAccessManager = null;
	}

	@Test
	public void alwaysStoresTheAppAndCancelGoesHome() {
		LockAppActivity lock = lockScreenFor("com.example.blocked");
		lock.findViewById(R.id.button_check_app_always).performClick();
		assertTrue(lock.isFinishing());
		// get(0) holds because this is the only package stored in the test.
		assertEquals("com.example.blocked", new AccessAppDBAdapter(app).getAllApp().get(0));

		lock = lockScreenFor("com.example.blocked");
		lock.findViewById(R.id.button_check_app_cancel).performClick();
		assertTrue(lock.isFinishing());
		// The home-category intent is read from the activity's own shadow, since cancel starts it
		// from there.
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
