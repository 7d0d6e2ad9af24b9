/*
 * Stand-in for the Android device that hosts the app: Robolectric creates the launcher activity
 * (the agent's MainActivity, or with -Dscreen=remote the remote-support KNORemoteActivity) with
 * the app's own classes and resources, lets its start run, and prints the screen it shows as a
 * view tree (each view with its id and text).
 *
 *   mvn -q test -Dtest=DeviceHost [-Dscreen=remote]
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.lmm.androidagent.service.LmmMainService;
import net.jallanor.lmm.androidagent.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceHost {

	@Test
	public void start() {
		boolean remote = "remote".equals(System.getProperty("screen"));
		Class<? extends Activity> launcher = remote ? KNORemoteActivity.class : MainActivity.class;
		// The activity binds its service: the device hands it the app's own service.
		Class<? extends Service> serviceClass = remote ? AnySupportMainService.class : LmmMainService.class;
		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(app, serviceClass);
		Service service = Robolectric.setupService(serviceClass);
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Screen of " + launcher.getSimpleName() + ":");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				// a generated id has no name
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
