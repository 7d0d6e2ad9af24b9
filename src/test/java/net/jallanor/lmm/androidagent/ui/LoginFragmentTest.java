/*
 * Exercises the login screen that the splash hands over to once every grant is present. It covers
 * input checks and their error labels, the credentials message to the service, and the reply that
 * leads on to the main screen. It also covers the remember box and its mirror in the drawer, the
 * account links, and leaving during an auto-login start. The service side is AgentHost's recording
 * messenger, so a request is checked with sent and an answer is injected with reply.
 */
package net.jallanor.lmm.androidagent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.ui.fragment.LoginFragment;
import net.jallanor.lmm.androidagent.ui.fragment.MainFragment;
import net.jallanor.lmm.androidagent.ui.list.DrawerListItem;
import net.jallanor.lmm.androidagent.util.LmmPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
	private AgentHost host;

	@Before
	public void reachLogin() {
		host = new AgentHost().grantAll();
		host.start();
		assertTrue(host.shown() instanceof LoginFragment);
	}

	/**
	 * idle after the click lets any work the login button posted run before the caller inspects
	 * the screen or the sent messages.
	 */
	private void logIn(String id, String pw) {
		((EditText) host.view(R.id.idEdit)).setText(id);
		((EditText) host.view(R.id.pwEdit)).setText(pw);
		host.view(R.id.loginBtn).performClick();
		host.idle();
	}

	private String error(int id) {
		TextView view = host.view(id);
		// A hidden label counts as no error, so text left in a GONE view is not mistaken for a
		// current message.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void loginGoesThroughServiceToMain() throws Exception {
		logIn("user@example.com", "secret");

		// Message 4 is expected to carry the credentials in its bundle under the keys email and
		// pw.
		Message kms = host.sent(4);
		assertEquals("user@example.com", kms.getData().getString("email"));
		assertEquals("secret", kms.getData().getString("pw"));

		// After reply 1002, the main fragment is expected to be showing and the id stored under
		// PREF_LOGIN_ACCOUNT.
		host.reply(1002);
		assertTrue(host.shown() instanceof MainFragment);
		assertEquals("user@example.com", new LmmPreference(host.app).getValue("PREF_LOGIN_ACCOUNT", ""));
	}

	@Test
	public void backDuringAutoLoginWaitLeavesNoTimer() {
		// With auto-run set, start runs again on the same host and builds a second activity, which
		// must still open on login.
		LmmProperties.getInstance().setIsAutoRun(true);
		host.start();
		assertTrue(host.shown() instanceof LoginFragment);
		host.activity.onBackPressed();
		assertTrue(host.activity.isFinishing());
		host.controller.pause().stop().destroy();
		// Advances six seconds past destroy so any delayed work still posted gets to run. There is
		// no assertion: the test fails only if something run in that time throws.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
	}

	@Test
	public void emptyOrMalformedIdShowsItsError() {
		logIn("", "");
		assertEquals(host.app.getString(R.string.login_email_no_input_error), error(R.id.text_view_id_edit_error));
		assertEquals(host.app.getString(R.string.login_password_no_input_error), error(R.id.text_view_pw_edit_error));

		// With a malformed id, only the id error shows, the id field is cleared, and no message 4
		// reaches the service.
		logIn("not-an-email", "secret");
		assertEquals(host.app.getString(R.string.login_invalid_email_error), error(R.id.text_view_id_edit_error));
		assertNull(error(R.id.text_view_pw_edit_error));
		assertEquals("", ((EditText) host.view(R.id.idEdit)).getText().toString());
		assertNull(host.sent(4));
	}

	@Test
	public void rememberBoxIsStoredAndMirroredInDrawer() {
		ImageView box = host.view(R.id.checkBox);
		assertEquals(R.drawable.remember_unchecked, shadowOf(box.getDrawable()).getCreatedFromResId());

		box.performClick();
		assertTrue(new LmmPreference(host.app).getValue("PREF_AUTO_LOGIN", false));
		assertEquals(R.drawable.remember_checked, shadowOf(box.getDrawable()).getCreatedFromResId());
		android.widget.ListView drawer = host.view(R.id.lv_activity_main);
		// Drawer item 5 holds the auto-login flag, so the login box and the drawer switch reflect
		// one stored setting.
		assertTrue(((DrawerListItem) drawer.getAdapter().getItem(5)).getIsAutoLogin());

		box.performClick();
		// The default is true here, so passing means false was actually written rather than the
		// key being absent.
		assertFalse(new LmmPreference(host.app).getValue("PREF_AUTO_LOGIN", true));
	}

	@Test
	public void forgotAndCreateOpenTheirWebPages() {
		host.view(R.id.forget_account_tv).performClick();
		Intent forgot = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forgot.getAction());
		assertEquals("https://account.example/#/ko/forgot", forgot.getDataString());

		host.view(R.id.create_account_tv).performClick();
		assertEquals("https://account.example/#/ko/join-us", shadowOf(host.activity).getNextStartedActivity().getDataString());
	}
}
