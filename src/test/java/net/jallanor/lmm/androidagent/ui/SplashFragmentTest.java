/*
 * Walks the splash screen's permission chain without grantAll. The steps are runtime permissions,
 * all-files access, overlay drawing and then the battery-optimisation question. Each is answered
 * by changing the shadow state first and then delivering the result the activity waits for.
 * Refusing the runtime permissions brings up a retry dialog: retry asks again, and cancel finishes
 * the activity.
 */
package net.jallanor.lmm.androidagent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Arrays;

import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.lmm.androidagent.ui.fragment.LoginFragment;
import net.jallanor.lmm.androidagent.ui.fragment.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {
	/**
	 * Each request in both tests is expected to name exactly these two permissions, in this order.
	 */
	private static final String[] RUNTIME = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};

	private void answerRuntimePermissions(AgentHost host, int result) {
		ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(RUNTIME), Arrays.asList(request.requestedPermissions));
		// The grant is recorded in the shadow before the callback, so any check the splash makes
		// afterwards agrees with the results array.
		if (result == PackageManager.PERMISSION_GRANTED) shadowOf(host.app).grantPermissions(RUNTIME);
		// One result per entry of RUNTIME, in the same order.
		host.activity.onRequestPermissionsResult(request.requestCode, RUNTIME, new int[] {result, result});
		host.idle();
	}

	/** Answers the settings screen the splash opened, whose action must be the one given. */
	private void answerSettings(AgentHost host, String action) {
		// getNextStartedActivityForResult consumes the intent, so the next call sees the following
		// settings screen.
		Intent intent = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		assertEquals(action, intent.getAction());
		assertEquals("package:" + host.app.getPackageName(), intent.getDataString());
		// The result is RESULT_OK with no data, so the caller must already have set the grant in
		// the shadow.
		shadowOf(host.activity).receiveResult(intent, android.app.Activity.RESULT_OK, null);
		host.idle();
	}

	@Test
	public void permissionChainEndsAtLogin() {
		AgentHost host = new AgentHost();
		host.start();
		assertTrue(host.shown() instanceof SplashFragment);

		answerRuntimePermissions(host, PackageManager.PERMISSION_GRANTED);
		host.allFilesAccess(true);
		answerSettings(host, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
		ShadowSettings.setCanDrawOverlays(true);
		answerSettings(host, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

		// Not yet exempt from battery optimisation: the whitelist question comes first.
		assertTrue(host.shown() instanceof SplashFragment);
		// Battery exemption was never granted here, so after the overlay step the splash shows
		// this AlertDialog and stays put until it is answered.
		AlertDialog whiteList = (AlertDialog) ShadowDialog.getLatestDialog();
		whiteList.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();

		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
				shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
		assertTrue(host.shown() instanceof LoginFragment);
	}

	@Test
	public void refusalOffersRetryAndCancelFinishes() {
		AgentHost host = new AgentHost();
		host.start();
		answerRuntimePermissions(host, PackageManager.PERMISSION_DENIED);

		AnySupportCustomDialogFragment dialog = null;
		// The retry dialog is found by type among the fragment manager's fragments; if several
		// match, the last one wins.
		for (Fragment f : host.activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof AnySupportCustomDialogFragment) dialog = (AnySupportCustomDialogFragment) f;
		}
		assertTrue(dialog != null && dialog.isAdded());

		// Retry asks for the same permissions again.
		dialog.performOkClick();
		host.idle();
		// The second request must name the same two permissions, which answerRuntimePermissions
		// asserts.
		answerRuntimePermissions(host, PackageManager.PERMISSION_DENIED);
		// Searched again, because the second refusal may have put up a new dialog instance.
		for (Fragment f : host.activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof AnySupportCustomDialogFragment) dialog = (AnySupportCustomDialogFragment) f;
		}
		dialog.performCancelClick();
		assertTrue(host.activity.isFinishing());
	}
}
