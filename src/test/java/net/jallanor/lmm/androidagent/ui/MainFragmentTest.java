package net.jallanor.lmm.androidagent.ui;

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

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.data.InitPollingData;
import net.jallanor.lmm.androidagent.data.ShortPollingData;
import net.jallanor.lmm.androidagent.restful.AndroidApi;
import net.jallanor.lmm.androidagent.ui.dialog.LmmTBDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	private AgentHost host;

	@Before
	public void reachMain() {
		host = new AgentHost();
		host.startOnMain();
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
		host.reply(10);

		assertEquals(42, ((ProgressBar) host.view(R.id.progress_cpu_usage)).getProgress());
		assertEquals(63, ((ProgressBar) host.view(R.id.progress_hdd_usage)).getProgress());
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
		host.frames();

		assertNotNull(host.sent(11));
		DrawerLayout drawer = host.view(R.id.drawer_layout);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
	}

	/** The version list as the update server answers it (AndroidApi's observers get it). */
	private void versionList(String response) {
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("response", response);
		message.setData(data);
		AndroidApi.getInstance().notifyRestObserversMessage((short) 110, message);
		host.idle();
	}

	@Test
	public void onlyANewerVersionShowsUpdateButtonAndItsDialog() {
		Button update = host.view(R.id.updateBtn);
		assertEquals(View.GONE, update.getVisibility());
		versionList("lmmse_1.1.5_normal");
		assertEquals(View.GONE, update.getVisibility());

		versionList("lmmse_9.0.0_normal");
		assertEquals(View.VISIBLE, update.getVisibility());
		assertEquals(host.app.getString(R.string.version_update_btn_text) + " ( 1.1.5 → 9.0.0 )", update.getText().toString());

		update.performClick();
		host.idle();
		LmmTBDialogFragment dialog = (LmmTBDialogFragment) host.activity.getSupportFragmentManager().findFragmentByTag("CheckUpdate");
		assertTrue(dialog.isAdded());
		TextView comment = dialog.getView().findViewById(R.id.comment);
		assertEquals(host.app.getString(R.string.dialog_message_update_confirm1) + host.app.getString(R.string.dialog_message_update_confirm2),
				comment.getText().toString());
	}
}
