/*
 * Reaches the version screen through drawer row 9 of a main screen whose PREF_UPDATE_ADDRESS
 * points at a local ApiServer, then presses its update buttons. Each test registers releases on
 * the server first. A download counts as done once the installer intent starts, and the saved file
 * in the external files directory is compared with the registered bytes. The test-install button
 * instead sends the service message 4000 with a file path.
 */
package net.jallanor.lmm.androidagent.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.ui.fragment.VersionFragment;
import net.jallanor.lmm.androidagent.util.LmmPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.agent.AgentKmsServer;
import stubs.agent.ApiServer;

/** The version screen against the API stand-in (version list and APK downloads). */
@RunWith(RobolectricTestRunner.class)
public class VersionFragmentTest {
	private AgentHost host;
	private AgentKmsServer kms;
	private ApiServer api;

	@Before
	public void reachVersion() throws Exception {
		kms = new AgentKmsServer();
		api = new ApiServer(kms, 0);
		host = new AgentHost();
		new LmmPreference(host.app).put("PREF_UPDATE_ADDRESS", api.getAddress());
		host.startOnMain();
		host.drawerRow(9).findViewById(R.id.drawVersionLayout).performClick();
		host.idle();
		assertTrue(host.shown() instanceof VersionFragment);
	}

	@After
	public void stopServers() throws Exception {
		api.stop();
		kms.close();
	}

	@Test
	public void showsVersionAndReportsLatest() throws Exception {
		assertEquals("Ver. 1.1.5", ((TextView) host.view(R.id.version_text)).getText().toString());
		// Registering the shown 1.1.5 as the only release should lead to the latest-version toast
		// rather than a download.
		api.addRelease("1.1.5", false, new byte[] {1});

		host.view(R.id.update_btn).performClick();
		String latest = host.app.getString(R.string.version_update_latest_version);
		host.await("latest-version toast", () -> latest.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadsNewerApkAndHandsItToInstaller() throws Exception {
		byte[] apk = "stand-in apk bytes".getBytes("UTF-8");
		api.addRelease("9.0.0", false, apk);

		host.view(R.id.update_btn).performClick();
		// peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
		// still returns the installer intent.
		host.await("installer", () -> shadowOf(host.activity).peekNextStartedActivity() != null);
		Intent installer = shadowOf(host.activity).getNextStartedActivity();

		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The installer reads the saved file through the app's FileProvider.
		assertEquals("content://net.jallanor.lmm.androidagent.provider/external_files/lmmse_9.0.0.apk", installer.getDataString());
		assertArrayEquals(apk, Files.readAllBytes(new File(host.app.getExternalFilesDir(null), "lmmse_9.0.0.apk").toPath()));
	}

	@Test
	public void partialEarlierDownloadOfAVersionStartingWithOursIsFetchedAgain() throws Exception {
		byte[] apk = "stand-in apk 1.1.5.1".getBytes("UTF-8");
		api.addRelease("1.1.5.1", false, apk);
		File saved = new File(host.app.getExternalFilesDir(null), "lmmse_1.1.5.1.apk");
		// Only the first five bytes are written, as an interrupted earlier download would leave
		// them; the test expects the whole file to be fetched again rather than the short file
		// kept.
		Files.write(saved.toPath(), Arrays.copyOf(apk, 5));

		host.view(R.id.update_btn).performClick();
		host.await("installer", () -> shadowOf(host.activity).peekNextStartedActivity() != null);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void testInstallGoesToService() {
		host.view(R.id.update_btn_test).performClick();
		host.idle();
		Message install = host.sent(4000);
		File expected = new File(host.app.getExternalFilesDir(null), "lmmse_1.1.5.apk");
		// Message 4000 is expected to name the file for version 1.1.5 in the external files
		// directory.
		assertEquals(expected, new File(install.getData().getString("path")));
	}
}
