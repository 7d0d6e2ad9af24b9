package net.jallanor.lmm.androidagent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.receiver.AutoLoginJobService;
import net.jallanor.lmm.androidagent.remote.RemoteAgentPreference;
import net.jallanor.lmm.androidagent.restful.AndroidApi;
import net.jallanor.lmm.androidagent.restful.Api;
import net.jallanor.lmm.androidagent.restful.PollingApi;
import net.jallanor.lmm.androidagent.ui.MainActivity;
import net.jallanor.lmm.androidagent.ui.fragment.LoginFragment;
import net.jallanor.lmm.androidagent.ui.fragment.MainFragment;
import net.jallanor.lmm.androidagent.util.LmmPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import stubs.agent.AgentKmsServer;
import stubs.agent.ApiServer;

/** The agent against the API and KMS stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LmmMainServiceTest {

	private static final String USER = "agent@example.com";
	private static final String PASSWORD = "secret!123";

	private AgentKmsServer kms;
	private ApiServer api;
	private Application app;
	private ServiceController<LmmMainService> service;

	@Before
	public void setUp() throws Exception {
		kms = new AgentKmsServer();
		kms.addAccount(USER, PASSWORD);
		api = new ApiServer(kms, 0);
		app = RuntimeEnvironment.getApplication();
		newProcess();
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) service.destroy();
		kms.close();
		api.stop();
	}

	/** The singletons live as long as the process; each run starts with a fresh one. */
	private void newProcess() {
		GlobalStorage.getInstance().Destroy();
		GlobalStorage.getInstance().setServerAddress(api.getAddress());
		GlobalStorage.getInstance().setTls(false);
		if (Api.getInstance() != null) Api.getInstance().Destroy();
		if (PollingApi.getInstance() != null) PollingApi.getInstance().Destroy();
		if (AndroidApi.getInstance() != null) AndroidApi.getInstance().Destroy();
		AndroidApi.getInstance(api.getAddress());
		LmmProperties p = LmmProperties.getInstance();
		p.setIsActivityRun(false);
		p.setIsAutoRun(false);
		p.setInitAutoRunState(false);
		p.setBeAutoRunRestRequestStatue(false);
		p.setIsPassSplash(false);
	}

	private MainActivity startApp() {
		service = Robolectric.buildService(LmmMainService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LmmMainService.class),
				service.get().onBind(new Intent(app, LmmMainService.class)));
		// what the splash screen asks for is granted
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		ShadowEnvironment.addExternalDir("external");
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await("login screen", () -> shown(activity) instanceof LoginFragment);
		return activity;
	}

	private static void login(MainActivity activity, String password) {
		((EditText) activity.findViewById(R.id.idEdit)).setText(USER);
		((EditText) activity.findViewById(R.id.pwEdit)).setText(password);
		activity.findViewById(R.id.loginBtn).performClick();
	}

	private MainActivity loggedIn() {
		MainActivity activity = startApp();
		login(activity, PASSWORD);
		await("main screen", () -> shown(activity) instanceof MainFragment);
		return activity;
	}

	private static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.layout_parent);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void loginShowsConnectedMainScreenWithCollectedFigures() {
		MainActivity activity = loggedIn();

		await("figures", () -> GlobalStorage.getInstance().getGlobalInitPollingData().getPhyMem() != null
				&& text(activity, R.id.main_phy_mem_text).equals(
						GlobalStorage.getInstance().getGlobalInitPollingData().getPhyMem() + activity.getString(R.string.MegaByte_str)));
		assertEquals(GlobalStorage.getInstance().getGlobalShortPollingData().getCpuUsage() + activity.getString(R.string.percent_str),
				text(activity, R.id.main_cpu_usage_text));
		assertEquals(activity.getString(R.string.drawer_title_session_state_connect), text(activity, R.id.mainSessionStateContent));
		assertTrue(kms.isConnected(USER));
	}

	@Test
	public void wrongPasswordShowsTheLoginError() {
		MainActivity activity = startApp();
		login(activity, "not-the-password");

		await("failure toast", () -> activity.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(activity) instanceof LoginFragment);
	}

	@Test
	public void unreachableApiServerShowsTheLookupError() {
		MainActivity activity = startApp();
		api.stop();
		login(activity, PASSWORD);

		// the lookup failure goes back as 3000, which the KMS uses for its reboot command
		await("failure toast", () -> activity.getString(R.string.linux_api_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(activity) instanceof LoginFragment);
	}

	@Test
	public void logoutReturnsToLoginAndLeavesTheKms() {
		MainActivity activity = loggedIn();
		await("kms session", () -> kms.isConnected(USER));

		// the drawer's logout row
		ListView drawer = activity.findViewById(R.id.lv_activity_main);
		drawer.getAdapter().getView(11, null, drawer).findViewById(R.id.drawLogoutContent).performClick();

		await("kms logout", () -> !kms.isConnected(USER));
		assertTrue(shown(activity) instanceof LoginFragment);
		assertEquals("", new LmmPreference(app).getValue("PREF_LOGIN_TOKEN", "unset"));
	}

	@Test
	public void bootWithAutoLoginStartsTheServiceAndLogsInWithTheToken() throws Exception {
		// a manual login before the reboot leaves the agent token behind
		service = Robolectric.buildService(LmmMainService.class).create();
		Message msg = Message.obtain(null, 4);
		Bundle data = new Bundle();
		data.putString("email", USER);
		data.putString("pw", PASSWORD);
		msg.setData(data);
		new Messenger(service.get().onBind(null)).send(msg);
		await("first login", () -> kms.isConnected(USER));
		service.destroy();
		service = null;
		await("agent gone", () -> !kms.isConnected(USER));
		LmmPreference pref = new LmmPreference(app);
		pref.put("PREF_AUTO_LOGIN", true);
		pref.put("PREF_LOGIN_ACCOUNT", USER);
		newProcess();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1807);
		assertNotNull(job);
		assertEquals(AutoLoginJobService.class.getName(), job.getService().getClassName());
		Robolectric.buildService(AutoLoginJobService.class).create().get().onStartJob(null);
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(LmmMainService.class, started).create().startCommand(0, 1);

		await("auto login", () -> kms.isConnected(USER) && GlobalStorage.getInstance().getServerConn());
		assertTrue(LmmProperties.getInstance().getIsAutoRun());
	}

	@Test
	public void deviceUpdateFetchesTheAliasTheKmsRegistered() {
		loggedIn();
		String deviceId = GlobalStorage.getInstance().getGlobalConfigDataGuid();

		assertNotNull(kms.deviceName(deviceId));
		await("alias", () -> kms.deviceName(deviceId).equals(GlobalStorage.getInstance().getGlobalConfigDataAlias()));
	}

	@Test
	public void versionCheckOffersTheNewerRelease() {
		api.addRelease("9.0.0", false, new byte[] {1, 2, 3});
		MainActivity activity = loggedIn();

		await("update button", () -> activity.findViewById(R.id.updateBtn).getVisibility() == View.VISIBLE);
		assertTrue(text(activity, R.id.updateBtn).contains("9.0.0"));
	}

	@Test
	public void updateCommandFromTheKmsReachesTheActivity() {
		MainActivity activity = loggedIn();
		await("kms session", () -> kms.isConnected(USER));
		shadowOf(app).clearNextStartedActivities();

		assertTrue(kms.sendCommand(USER, "Update", "agent update"));

		Intent[] started = new Intent[1];
		await("update request", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void viewRequestStartsTheRemoteCoreAndReportsItsInit() throws Exception {
		service = Robolectric.buildService(LmmMainService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AnySupportMainService.class),
				Robolectric.buildService(AnySupportMainService.class).create().get().onBind(null));
		List<Integer> codes = new ArrayList<>();
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		});
		Messenger messenger = new Messenger(service.get().onBind(null));
		Message register = Message.obtain(null, 1);
		register.replyTo = client;
		messenger.send(register);
		Message login = Message.obtain(null, 4);
		Bundle data = new Bundle();
		data.putString("email", USER);
		data.putString("pw", PASSWORD);
		login.setData(data);
		messenger.send(login);
		await("kms login", () -> codes.contains(1002) && kms.isConnected(USER));

		assertTrue(kms.requestView(USER, 442));

		await("remote init", () -> codes.contains(2001));
		assertTrue(codes.indexOf(2000) < codes.indexOf(2001));
		assertEquals(442, RemoteAgentPreference.getInstance().getConnectionType());
	}
}
