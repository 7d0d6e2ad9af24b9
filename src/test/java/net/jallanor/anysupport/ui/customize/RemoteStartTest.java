/*
 * Drives the remote-support activity through its start in Robolectric against two local servers,
 * with the real main service bound in. setUp clears the properties singleton, starts the KMS
 * server and then the web server pointed at the KMS's port, makes AsyncTasks run inline and
 * registers the service's binder for the activity to reach. Each test first runs
 * startAndGrantPermissions, which opens the activity from a link and answers the permission and
 * overlay requests. It then checks which fragment is shown, which alerts appear, or whether the
 * activity finishes. Small helpers click views, type digit codes and wait for single-button
 * alerts.
 */
package net.jallanor.anysupport.ui.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.JallanorProgressDialogFragment;
import net.jallanor.anysupport.ui.fragment.DialerFragment;
import net.jallanor.anysupport.ui.fragment.InitFragment;
import net.jallanor.anysupport.ui.fragment.IntroFragment;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import stubs.kms.RemoteKmsServer;
import stubs.web.SupportWebServer;

/**
 * KNORemoteActivity's start with the real AnySupportMainService and the web stand-in: the splash
 * asks for the permissions, init reads the server's mobile info and picks the capture method.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteStartTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private RemoteKmsServer kms;
	private SupportWebServer web;
	private ServiceController<AnySupportMainService> service;
	private KNORemoteActivity activity;

	/** The link's server address and the capture method stay in the properties: a fresh start. */
	public static void forgetProperties() throws Exception {
		// Sets the static instance field to null by reflection, so no value set by an earlier test
		// survives in the old instance; setUp and tearDown both call it, and the agent tests reuse
		// it.
		Field instance = AnySupportProperties.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		forgetProperties();
		kms = new RemoteKmsServer(0, "127.0.0.1", 0);
		// The web server is given the KMS's port, so the KMS has to exist first; tearDown closes
		// them in the reverse order.
		web = new SupportWebServer(0, "127.0.0.1", kms.getPort());
		// AsyncTasks then run on the thread that executes them, so their results are in place by
		// the next main-looper idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The service's monitoring watches the screenshot folder (its path is fixed once per run),
		// which a device has.
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Screenshots").mkdirs();
		// The service is only created, not started; the activity reaches it because bindService
		// for this component name returns this instance's onBind result.
		service = Robolectric.buildService(AnySupportMainService.class).create();
		ComponentName name = new ComponentName(app, AnySupportMainService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(new Intent().setComponent(name)));
	}

	@After
	public void tearDown() throws Exception {
		service.destroy();
		web.close();
		kms.close();
		forgetProperties();
	}

	/** Started as a link carrying the server address; the user grants what the splash asks for. */
	private void startAndGrantPermissions() {
		// The urlAddr query parameter carries the web server's URL into the activity.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("anysupport://remote?urlAddr=" + web.getUrl()))
				.setClass(app, KNORemoteActivity.class);
		// setup() runs create, start and resume; idling the main looper then runs the work they
		// posted, including the permission request checked below.
		activity = Robolectric.buildActivity(KNORemoteActivity.class, link).setup().get();
		ShadowLooper.idleMainLooper();

		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.READ_PHONE_STATE));
		// Granting in the shadow application makes later permission checks succeed as well, not
		// just this one callback.
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		int[] granted = new int[asked.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		ShadowLooper.idleMainLooper();

		Intent overlay = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
		// Overlay permission is switched on before the result is delivered, so a canDrawOverlays
		// check made while handling the result returns true.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(activity).receiveResult(overlay, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.layout_parent);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The text of the one-button alert shown over the screen, waiting up to 10 s; null if none. */
	private String awaitAlert() throws InterruptedException {
		// 500 rounds with a 20 ms sleep make roughly the 10 s limit; only
		// AnySupportCustomDialogFragment dialogs that are showing and contain the single-button
		// view count.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				Dialog dialog = f instanceof AnySupportCustomDialogFragment ? ((DialogFragment) f).getDialog() : null;
				if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_single_button) != null) {
					String text = ((TextView) dialog.findViewById(R.id.dialog_single_button_message)).getText().toString();
					// The alert is dismissed before returning, so the next alert in the same test
					// can be found on its own.
					dialog.findViewById(R.id.dialog_single_button).performClick();
					ShadowLooper.idleMainLooper();
					return text;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void splashThenInitReachIntro() {
		startAndGrantPermissions();

		assertEquals(AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP,
				AnySupportProperties.getInstance().mScreenCaptureMethod);
		assertTrue(String.valueOf(shown()), shown() instanceof IntroFragment);
	}

	@Test
	public void samsungLicenceRefusedByKnoxEndsTheApp() {
		// Robolectric resets the manufacturer after each test, so only this test takes the Samsung
		// path.
		ShadowBuild.setManufacturer(AnySupportProperties.MANUFACTURER_SAMSUNG_NAME);
		startAndGrantPermissions();
		assertTrue(String.valueOf(shown()), shown() instanceof InitFragment);

		// This Knox level asks for device administration first; the user agrees.
		Intent admin = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
		shadowOf(activity).receiveResult(admin, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();

		assertTrue(activity.isFinishing());
	}

	private void type(int code) {
		for (char c : String.valueOf(code).toCharArray()) {
			// Each decimal digit indexes DIGITS by its offset from '0': 123456 clicks buttons 01
			// to 06 in that order before OK submits.
			click(DIGITS[c - '0']);
		}
		click(R.id.button_number_ok);
	}

	/**
	 * Position n holds the id of the button for digit n.
	 */
	private static final int[] DIGITS = {R.id.button_number_00, R.id.button_number_01, R.id.button_number_02, R.id.button_number_03,
			R.id.button_number_04, R.id.button_number_05, R.id.button_number_06, R.id.button_number_07, R.id.button_number_08, R.id.button_number_09};

	@Test
	public void dialerAlertsOnAnEmptyCodeARefusedCodeAndAnUnreachableViewer() throws Exception {
		startAndGrantPermissions();
		click(R.id.intro_btn_ok);
		assertTrue(String.valueOf(shown()), shown() instanceof DialerFragment);

		// OK with nothing typed must raise the no-number alert.
		click(R.id.button_number_ok);
		assertEquals(activity.getString(R.string.dialog_msg_no_number), awaitAlert());

		// No session was opened on the KMS, so it refuses the code.
		type(123456);
		assertEquals(activity.getString(R.string.dialog_msg_authentication_fail), awaitAlert());

		// The KMS accepts this code and sends the app to a viewer at port 0, which no one serves.
		type(kms.openSession());
		assertEquals(activity.getString(R.string.dialog_msg_connection_fail), awaitAlert());
		// After the failed connection the dialer is still shown and no progress dialog fragment
		// remains in the fragment manager.
		assertTrue(String.valueOf(shown()), shown() instanceof DialerFragment);
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			assertFalse("progress left up", f instanceof JallanorProgressDialogFragment);
		}
	}
}
