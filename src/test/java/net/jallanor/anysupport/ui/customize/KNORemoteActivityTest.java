/*
 * Drives KNORemoteActivity through its screens, binding it to a main-looper Handler that stands in
 * for AnySupportMainService. Every message the activity sends is copied into toService, and the
 * replyTo of the what-1 message becomes client, the channel the test later uses to message the
 * activity. Each helper that acts on the screen idles the main looper afterwards, so fragment
 * changes, dialogs and service messages have landed before any assertion. Tests reach later
 * screens by chaining start, startAtIntro and startAtSettings, and read what was sent with lastTo.
 */
package net.jallanor.anysupport.ui.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import net.jallanor.anysupport.addoption.appacesscontrol.AccessAppDBAdapter;
import net.jallanor.anysupport.addoption.chat.ChatDBAdapter;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.AnySupportCustomContextMenu;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.JallanorConnectedDialogFragment;
import net.jallanor.anysupport.ui.JallanorProgressDialogFragment;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity.FragmentID;
import net.jallanor.anysupport.ui.fragment.AppAccessibleFragment;
import net.jallanor.anysupport.ui.fragment.ChatFragment;
import net.jallanor.anysupport.ui.fragment.ChatListFragment;
import net.jallanor.anysupport.ui.fragment.DialerFragment;
import net.jallanor.anysupport.ui.fragment.EndFragment;
import net.jallanor.anysupport.ui.fragment.SettingFragment;
import net.jallanor.anysupport.ui.fragment.SettingInfoFragment;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The remote-support screens from KNORemoteActivity's start, with a Messenger standing in for
 * AnySupportMainService: it records what the screens send and answers through the registered
 * replyTo.
 */
@RunWith(RobolectricTestRunner.class)
public class KNORemoteActivityTest {

	/**
	 * The singleton keeps its state between tests, which is why bindService and reset set its
	 * fields back.
	 */
	private final AnySupportProperties props = AnySupportProperties.getInstance();
	private final List<Message> toService = new ArrayList<>();
	private Messenger client;
	private ActivityController<KNORemoteActivity> controller;
	private KNORemoteActivity activity;

	@Before
	public void bindService() {
		props.mUrlSchemeAccessCode = "";
		Handler service = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				toService.add(Message.obtain(msg));
				if (msg.what == 1) {
					client = msg.replyTo;
				}
			}
		};
		// Makes a bindService for AnySupportMainService connect to this Handler's Messenger
		// instead of a real service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AnySupportMainService.class), new Messenger(service).getBinder());
	}

	@After
	public void reset() {
		props.mIsConnected.set(false);
		props.mTextChatManager = null;
		props.mUrlSchemeUrlAddr = "";
	}

	private void start() {
		start(new Intent(RuntimeEnvironment.getApplication(), KNORemoteActivity.class));
	}

	private void start(Intent intent) {
		// setup() runs create, start, resume and visible; the idle then flushes what the activity
		// posted, such as the service binding and fragment commits.
		controller = Robolectric.buildActivity(KNORemoteActivity.class, intent).setup();
		activity = controller.get();
		ShadowLooper.idleMainLooper();
	}

	/** As a rotation does. */
	private void recreate() {
		// The controller hands back a new instance, so activity must be reassigned or later
		// lookups would hit the destroyed one.
		activity = controller.recreate().get();
		ShadowLooper.idleMainLooper();
	}

	/** As InitFragment does when its checks pass. */
	private void startAtIntro() {
		start();
		activity.onReqChangeFragment(FragmentID.FRAGMENT_INTRO);
		ShadowLooper.idleMainLooper();
	}

	private void startAtSettings() {
		startAtIntro();
		activity.onReqChangeFragment(FragmentID.FRAGMENT_SETTING);
		ShadowLooper.idleMainLooper();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The fragment currently placed in the layout_parent container, which is the screen the user
	 * sees.
	 */
	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.layout_parent);
	}

	/**
	 * Finds a fragment of the given type anywhere in the manager, dialogs included, and fails the
	 * test if there is none, so a bare call also asserts that it is shown.
	 */
	private <T extends Fragment> T dialog(Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private void pickMenuItem(int position) {
		// Clicks the row at the given position in the context menu's AlertDialog list, as a tap on
		// that item would.
		ListView list = ((AlertDialog) dialog(AnySupportCustomContextMenu.class).getDialog()).getListView();
		list.performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	private Message lastTo(int what) {
		// Walks back from the newest message so that, when the same what is sent more than once,
		// the latest one wins.
		for (int i = toService.size() - 1; i >= 0; i--) {
			if (toService.get(i).what == what) {
				return toService.get(i);
			}
		}
		throw new AssertionError("service got no message " + what);
	}

	/**
	 * Indexed by digit value, so DIGITS[3] is the key for 3.
	 */
	private static final int[] DIGITS = {R.id.button_number_00, R.id.button_number_01, R.id.button_number_02, R.id.button_number_03,
			R.id.button_number_04, R.id.button_number_05, R.id.button_number_06, R.id.button_number_07, R.id.button_number_08, R.id.button_number_09};

	private void type(String digits) {
		for (char c : digits.toCharArray()) {
			// c - '0' turns '0'..'9' into 0..9; any other character would index outside the array.
			click(DIGITS[c - '0']);
		}
	}

	@Test
	public void dialerKeypadSendsTheAccessCodeToTheService() {
		startAtIntro();
		click(R.id.intro_btn_ok);
		assertTrue(String.valueOf(shown()), shown() instanceof DialerFragment);

		EditText code = activity.findViewById(R.id.screen_dialer_editText_num);
		type("1234567"); // the field holds 7 characters, the space included
		// With the space counted, "123 456" already fills the field, so the 7 is not taken.
		assertEquals("123 456", code.getText().toString());
		click(R.id.button_number_backspace);
		assertEquals("123 45", code.getText().toString());
		click(R.id.button_clear);
		assertEquals("", code.getText().toString());

		type("654321");
		click(R.id.button_number_ok);
		// The code reaches the service as an int in arg1 of the what-4 message, with the space
		// dropped.
		assertEquals(654321, lastTo(4).arg1);
	}

	@Test
	public void dialogsShownWhenTheScreenIsRecreatedCloseAndTheConnectedOneIsShownAgain() {
		startAtIntro();
		click(R.id.intro_btn_ok);
		type("654321");
		click(R.id.button_number_ok);
		click(R.id.btn_menu);
		// After OK the progress dialog is up, and the menu adds the context menu on top; both must
		// be gone once the activity is recreated.
		dialog(JallanorProgressDialogFragment.class);
		dialog(AnySupportCustomContextMenu.class);
		recreate();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			assertFalse(String.valueOf(f), f instanceof DialogFragment);
		}

		// Started at the connected screen, the recreated activity shows its connected dialog
		// again, and OK on it finishes the activity.
		start(new Intent(RuntimeEnvironment.getApplication(), KNORemoteActivity.class).putExtra("fragmentID", FragmentID.FRAGMENT_CONNECTED.ordinal()));
		recreate();
		dialog(JallanorConnectedDialogFragment.class).getDialog().findViewById(R.id.button_alert_ok).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linkWithAPortThatIsNotANumberStillStarts() {
		// Neither port parses as a number; the start must not fail, and the URL address must still
		// be kept.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("anysupport://remote?kmsPort=x&ap2pPort=y&urlAddr=http://127.0.0.1:1")));
		assertEquals("http://127.0.0.1:1", props.mUrlSchemeUrlAddr);
	}

	@Test
	public void chatScreenResumesAndPausesWithoutAChatManager() {
		// reset() leaves mTextChatManager null, so the chat screen is shown and paused without a
		// chat manager.
		start(new Intent(RuntimeEnvironment.getApplication(), KNORemoteActivity.class).putExtra("fragmentID", FragmentID.FRAGMENT_CHAT.ordinal()));
		assertTrue(String.valueOf(shown()), shown() instanceof ChatFragment);
		controller.pause();
	}

	@Test
	public void introMenuOpensSettingInfoWhoseInquiryOpensTheHelpPage() {
		startAtIntro();
		click(R.id.btn_menu);
		pickMenuItem(1); // help, version info, settings
		assertTrue(String.valueOf(shown()), shown() instanceof SettingInfoFragment);

		click(R.id.button_option_info_web);
		Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(activity.getString(R.string.help_url), browse.getDataString());
	}

	@Test
	public void settingsChangeTheServerUrlAfterChecking() throws Exception {
		// Port 0 lets the system pick a free port; the handler answers 200 with no body, since -1
		// means no response body follows.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// Runs AsyncTasks on the calling thread, so the URL check has finished by the time click
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			startAtIntro();
			click(R.id.intro_btn_ok);
			click(R.id.btn_menu);
			pickMenuItem(2);
			assertTrue(String.valueOf(shown()), shown() instanceof SettingFragment);

			EditText url = activity.findViewById(R.id.screen_option_settings_urledit);
			click(R.id.screen_option_settings_urlbtn_default);
			assertEquals(activity.getString(R.string.default_server_url), url.getText().toString());

			String local = "http://127.0.0.1:" + server.getAddress().getPort();
			url.setText(local);
			// The check reaches the local server, the result dialog opens and the URL is saved in
			// the shared preferences.
			click(R.id.screen_option_settings_urlbtn);
			assertNotNull(dialog(AnySupportCustomDialogFragment.class));
			assertEquals(local, props.getInformation(activity, AnySupportProperties.SHAREDPREFERENCES_SERVER_URL, ""));
		} finally {
			// Stops the server with no delay, even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void settingsDeleteProgramAsksToUninstallThisApp() {
		startAtSettings();
		click(R.id.screen_option_settings_delprogrambtn);
		Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// The uninstall request targets this app's own package URI.
		assertEquals("package:" + activity.getPackageName(), delete.getDataString());
	}

	@Test
	public void chatListFromSettingsDeletesAllSavedChats() {
		ChatDBAdapter db = new ChatDBAdapter(RuntimeEnvironment.getApplication());
		// Adds one saved chat title so the list starts with a row to delete.
		db.insertTitle("2026.01.02", "10:00:00", "10:05:00", "00:05:00", "agent", "010");
		startAtSettings();
		click(R.id.screen_option_settings_chatbtn);
		assertTrue(String.valueOf(shown()), shown() instanceof ChatListFragment);
		ListView list = activity.findViewById(R.id.chatListView);
		assertEquals(1, list.getAdapter().getCount());

		click(R.id.btn_deleteAll);
		// Delete all must empty both the shown list and the database.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, db.getAllTitle().size());
	}

	@Test
	public void appAccessListFromSettingsLiftsAllApps() {
		AccessAppDBAdapter db = new AccessAppDBAdapter(RuntimeEnvironment.getApplication());
		// Marks this app's own package so the access list starts with one entry.
		db.insertApp(RuntimeEnvironment.getApplication().getPackageName());
		startAtSettings();
		click(R.id.screen_option_settings_accessbtn);
		assertTrue(String.valueOf(shown()), shown() instanceof AppAccessibleFragment);

		click(R.id.btn_liftAll);
		assertEquals(0, db.getAllApp().size());
		ListView list = activity.findViewById(R.id.appListView);
		// Only the "no app" row is left.
		assertEquals(activity.getString(R.string.screen_accessible_app_null), list.getAdapter().getItem(0));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void mainScreenPausesOpensChatAndEndsAfterConfirming() {
		// Connected and given a chat manager, the activity is expected to open on the screen with
		// the pause, end and chat buttons.
		props.mIsConnected.set(true);
		props.mTextChatManager = new TextChatManager(null, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		start();

		click(R.id.button_main_app_pause);
		// The pause button toggles: the first click sends what 7 with arg1 1, and the second sends
		// it with arg1 0.
		assertEquals(1, lastTo(7).arg1);
		click(R.id.button_main_app_pause);
		assertEquals(0, lastTo(7).arg1);

		click(R.id.button_end);
		// Ending asks first; after OK the what-6 message must have gone out, and lastTo fails the
		// test if it did not.
		dialog(AnySupportCustomDialogFragment.class).performOkClick();
		ShadowLooper.idleMainLooper();
		lastTo(6);

		click(R.id.button_chat);
		assertTrue(String.valueOf(shown()), shown() instanceof ChatFragment);
	}

	@Test
	public void disconnectFromTheServiceShowsTheEndScreen() throws Exception {
		props.mIsConnected.set(true);
		start();
		assertNotNull(client);
		props.mIsConnected.set(false);

		client.send(Message.obtain(null, 8, 1, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(String.valueOf(shown()), shown() instanceof EndFragment);
	}
}
