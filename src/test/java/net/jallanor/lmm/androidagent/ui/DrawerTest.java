/*
 * Drives the navigation drawer of a MainActivity started on the main screen. Service replies sent
 * through AgentHost update the header and session rows, and the auto-login switch is written to
 * preferences. The restart row relaunches the activity and ends the process. Rows are built fresh
 * from the list adapter by position, so each assertion reads what the adapter holds at that moment
 * rather than a view already on screen.
 */
package net.jallanor.lmm.androidagent.ui;

import static net.jallanor.lmm.androidagent.ui.AgentHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.security.Permission;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.util.LmmPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	private AgentHost host;

	@Before
	public void reachMain() {
		host = new AgentHost();
		host.startOnMain();
	}

	@Test
	public void headerAndSessionStateFollowTheService() throws Exception {
		GlobalStorage.getInstance().setGlobalConfigDataLoginId("user@example.com");
		GlobalStorage.getInstance().setGlobalConfigDataAlias("Front desk");
		// The login id and alias are stored in GlobalStorage before this service reply, so the
		// header row built after it is expected to show them.
		host.reply(1001);
		View header = host.drawerRow(0);
		assertEquals("user@example.com", text(header, R.id.drawHeaderName));
		assertEquals("Front desk", text(header, R.id.drawHeaderAlias));
		assertEquals("Ver. 1.1.5", text(host.drawerRow(9), R.id.drawVersionStr));

		// After reply 6, the session row is expected to show the disconnected text and image.
		host.reply(6);
		View state = host.drawerRow(1);
		assertEquals(host.app.getString(R.string.drawer_title_session_state_disconnect), text(state, R.id.drawSessionStateContent));
		ImageView image = state.findViewById(R.id.drawSessionStateImage);
		assertEquals(R.drawable.disconnected, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void drawerIsUnlockedWhenTheActivityStartsOnMain() {
		DrawerLayout drawer = host.view(R.id.drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
	}

	@Test
	public void autoLoginSwitchIsStored() {
		ImageView toggle = host.drawerRow(5).findViewById(R.id.drawAutoLoginToggle);
		assertEquals(R.drawable.slide_off_bg, shadowOf(toggle.getDrawable()).getCreatedFromResId());

		toggle.performClick();
		assertEquals(R.drawable.slide_on_bg, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// The click must be persisted at once: a new LmmPreference reads true, where the default
		// false would come back if nothing had been written.
		assertTrue(new LmmPreference(host.app).getValue("PREF_AUTO_LOGIN", false));
		// A new row (the list redrawn) shows the stored state.
		ImageView redrawn = host.drawerRow(5).findViewById(R.id.drawAutoLoginToggle);
		assertEquals(R.drawable.slide_on_bg, shadowOf(redrawn.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void restartRelaunchesAndExits() {
		// The restart ends the process with System.exit; the exit is caught here instead.
		SecurityManager before = System.getSecurityManager();
		final int[] exitStatus = {-1};
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps the test runner working while this manager is
			// installed.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				// Throwing stops System.exit from ending the test JVM; the status is recorded
				// first so it can be asserted as 0 below.
				throw new SecurityException("exit");
			}
		});
		try {
			host.drawerRow(11).findViewById(R.id.drawRestartContent).performClick();
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, exitStatus[0]);
		Intent restart = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(new ComponentName(host.app, MainActivity.class), restart.getComponent());
		// FLAG_ACTIVITY_CLEAR_TASK is tested as one bit, since other flags may be set alongside
		// it.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
