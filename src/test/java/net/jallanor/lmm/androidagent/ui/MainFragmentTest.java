/*
 * Tests the main screen against local servers from stubs.agent: an AgentKmsServer and an ApiServer
 * whose address is stored as PREF_UPDATE_ADDRESS before the activity starts. Figures and session
 * state are placed in GlobalStorage and shown once a service reply arrives. Version lists are
 * injected straight into AndroidApi's observers. A download counts as finished when its success
 * toast appears, and the saved bytes are then compared with the release registered on the server.
 * Both servers are stopped after each test.
 */
package net.jallanor.lmm.androidagent.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.nio.file.Files;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.data.InitPollingData;
import net.jallanor.lmm.androidagent.data.ShortPollingData;
import net.jallanor.lmm.androidagent.restful.AndroidApi;
import net.jallanor.lmm.androidagent.ui.dialog.LmmTBDialogFragment;
import net.jallanor.lmm.androidagent.util.LmmPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.agent.AgentKmsServer;
import stubs.agent.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	private AgentHost host;
	private AgentKmsServer kms;
	private ApiServer api;

	@Before
	public void reachMain() throws Exception {
		kms = new AgentKmsServer();
		api = new ApiServer(kms, 0);
		host = new AgentHost();
		// Written before the activity starts, so the update address is already in place whenever
		// the app reads it.
		new LmmPreference(host.app).put("PREF_UPDATE_ADDRESS", api.getAddress());
		host.startOnMain();
	}

	@After
	public void stopServers() throws Exception {
		api.stop();
		kms.close();
	}

	private String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	@Test
	public void showsSessionStateAndFigures() throws Exception {
		assertEquals(host.app.getString(R.string.drawer_title_session_state_connect), text(R.id.mainSessionStateContent));
		ImageView state = host.view(R.id.mainSessionStateImage);
		assertEquals(R.drawable.connected, shadowOf(state.getDrawable()).getCreatedFromResId());

		ShortPollingData figures = new ShortPollingData();
		figures.setCpuUsage(42);
		figures.setMemUsage(17);
		figures.setHddUsage(63);
		figures.setRunningTime("01:02:03");
		GlobalStorage.getInstance().setGlobalShortPollingData(figures);
		InitPollingData device = new InitPollingData();
		device.setPhyMem("2048");
		device.setPhyHdd("32000");
		device.setMacAddr("AA:BB:CC:DD:EE:FF");
		device.setNetMask("255.255.255.0");
		GlobalStorage.getInstance().setGlobalInitPollingData(device);
		// The figures and device data are stored first; after reply 10 the screen is expected to
		// show them.
		host.reply(10);

		assertEquals(42, ((ProgressBar) host.view(R.id.progress_cpu_usage)).getProgress());
		assertEquals(63, ((ProgressBar) host.view(R.id.progress_hdd_usage)).getProgress());
		// Memory usage shows as text with a percent sign and physical memory with MB appended,
		// while CPU and disk usage are read from progress bars.
		assertEquals("17%", text(R.id.main_mem_usage_text));
		assertEquals("01:02:03", text(R.id.main_running_time_text));
		assertEquals("2048MB", text(R.id.main_phy_mem_text));
		assertEquals("AA:BB:CC:DD:EE:FF", text(R.id.main_mac_address_text));
		assertEquals("255.255.255.0", text(R.id.main_net_mask_text));

		// The service reports the session down.
		host.reply(6);
		assertEquals(host.app.getString(R.string.drawer_title_session_state_disconnect), text(R.id.mainSessionStateContent));
		assertEquals(R.drawable.disconnected, shadowOf(state.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void optionButtonOpensDrawer() {
		host.view(R.id.optionBtn).performClick();
		// The drawer slides open in its draw pass, so frames draws about a second of frames before
		// isDrawerOpen is checked.
		host.frames();

		// Opening the drawer is also expected to send message 11 to the service.
		assertNotNull(host.sent(11));
		DrawerLayout drawer = host.view(R.id.drawer_layout);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
	}

	/** The version list as the update server answers it (AndroidApi's observers get it). */
	private void versionList(int command, String response) {
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("response", response);
		message.setData(data);
		// The version list travels in the message bundle under the key response, the same way the
		// update server's answer reaches the observers.
		AndroidApi.getInstance().notifyRestObserversMessage((short) command, message);
		host.idle();
	}

	/** Waits for the download's end; the saved file. */
	private byte[] downloaded(String name) throws Exception {
		String saved = host.app.getString(R.string.version_download_success);
		// The download finishes asynchronously, so await keeps idling the looper, for up to ten
		// seconds, until the success toast text matches.
		host.await("download", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// The file is expected under the release's name in the app's external files directory.
		return Files.readAllBytes(new File(host.app.getExternalFilesDir(null), name).toPath());
	}

	@Test
	public void onlyANewerVersionShowsUpdateButtonAndItsDialog() {
		Button update = host.view(R.id.updateBtn);
		assertEquals(View.GONE, update.getVisibility());
		// 1.1.5 is the version the screen treats as installed: an equal version keeps the button
		// hidden, while 9.0.0 shows it with both versions in its label.
		versionList(110, "lmmse_1.1.5_normal");
		assertEquals(View.GONE, update.getVisibility());

		versionList(110, "lmmse_9.0.0_normal");
		assertEquals(View.VISIBLE, update.getVisibility());
		assertEquals(host.app.getString(R.string.version_update_btn_text) + " ( 1.1.5 → 9.0.0 )", update.getText().toString());

		update.performClick();
		host.idle();
		// The confirm dialog is found by its tag CheckUpdate, and its message is expected to be
		// the two confirm strings joined.
		LmmTBDialogFragment dialog = (LmmTBDialogFragment) host.activity.getSupportFragmentManager().findFragmentByTag("CheckUpdate");
		assertTrue(dialog.isAdded());
		TextView comment = dialog.getView().findViewById(R.id.comment);
		assertEquals(host.app.getString(R.string.dialog_message_update_confirm1) + host.app.getString(R.string.dialog_message_update_confirm2),
				comment.getText().toString());
	}

	@Test
	public void forcedUpdateOfAVersionStartingWithOursAsksOnceThenDownloads() throws Exception {
		// This version begins with the installed 1.1.5 but has one more part, and the test expects
		// it to count as newer. The _force suffix brings the dialog up straight from the list,
		// with no button press.
		byte[] apk = "stand-in apk 1.1.5.1".getBytes("UTF-8");
		api.addRelease("1.1.5.1", true, apk);
		versionList(110, "lmmse_1.1.5.1_force");
		LmmTBDialogFragment dialog = (LmmTBDialogFragment) host.activity.getSupportFragmentManager().findFragmentByTag("CheckUpdate");
		dialog.getView().findViewById(R.id.ok_twobutton).performClick();

		assertArrayEquals(apk, downloaded("lmmse_1.1.5.1.apk"));
	}

	@Test
	public void apkSentWithoutContentLengthIsSaved() throws Exception {
		byte[] apk = "stand-in apk 9.0.0".getBytes("UTF-8");
		api.addRelease("9.0.0", false, apk);
		// The server now omits Content-Length, yet the saved file must still match byte for byte.
		// Command 111 is expected to start the download without any dialog.
		api.sendApksChunked();
		versionList(111, "lmmse_9.0.0_normal");

		assertArrayEquals(apk, downloaded("lmmse_9.0.0.apk"));
	}
}
