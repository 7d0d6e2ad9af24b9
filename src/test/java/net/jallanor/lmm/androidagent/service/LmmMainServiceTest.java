/*
 * Runs the agent app end to end in Robolectric against local API, KMS and viewer servers: login
 * and logout through MainActivity, the init and short reports the service sends, auto-login after
 * boot, a rename pushed from the KMS, an update offer and install, and a remote view session.
 * setUp creates the servers and calls newProcess, which resets the singletons the app keeps so
 * each test starts like a fresh process. startApp creates and binds LmmMainService and pre-grants
 * what the splash needs, and loggedIn adds a login on top. Most steps cross threads, so await
 * polls a condition while advancing the main looper.
 */
package net.jallanor.lmm.androidagent.service;

import static org.junit.Assert.assertArrayEquals;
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
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.service.AnySupportSessionTest;
import net.jallanor.anysupport.ui.customize.RemoteStartTest;
import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.collect.DataCollector;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.receiver.AutoLoginJobService;
import net.jallanor.lmm.androidagent.restful.AndroidApi;
import net.jallanor.lmm.androidagent.restful.Api;
import net.jallanor.lmm.androidagent.restful.PollingApi;
import net.jallanor.lmm.androidagent.ui.AgentHost;
import net.jallanor.lmm.androidagent.ui.MainActivity;
import net.jallanor.lmm.androidagent.ui.dialog.LmmTBDialogFragment;
import net.jallanor.lmm.androidagent.ui.fragment.LoginFragment;
import net.jallanor.lmm.androidagent.ui.fragment.MainFragment;
import net.jallanor.lmm.androidagent.util.LmmPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import stubs.agent.AgentKmsServer;
import stubs.agent.ApiServer;
import stubs.viewer.Viewer;

/** The agent against the API and KMS stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LmmMainServiceTest {

	/**
	 * The account registered on the KMS in setUp; login() always types USER with whichever
	 * password it is given.
	 */
	private static final String USER = "agent@example.com";
	private static final String PASSWORD = "secret!123";

	private AgentKmsServer kms;
	private ApiServer api;
	private Viewer viewer;
	private ActivityController<MainActivity> controller;
	private Application app;
	private ServiceController<LmmMainService> service;

	@Before
	public void setUp() throws Exception {
		kms = new AgentKmsServer();
		kms.addAccount(USER, PASSWORD);
		viewer = new Viewer(0);
		// The API server is built with the KMS and the viewer's port, so the session address it
		// names points at this viewer.
		api = new ApiServer(kms, viewer.getPort());
		app = RuntimeEnvironment.getApplication();
		newProcess();
	}

	@After
	public void tearDown() throws Exception {
		// The null check covers a test that fails before any service is built.
		if (service != null) service.destroy();
		kms.close();
		api.stop();
		viewer.close();
	}

	/** The singletons live as long as the process; each run starts with a fresh one. */
	private void newProcess() throws Exception {
		// The AnySupport core's properties are cleared as well, since the view test runs that
		// core's service in the same process.
		RemoteStartTest.forgetProperties();
		AgentHost.forgetFileProviderRoots();
		// Destroy comes first; the server address and plain, non-TLS transport are then set on the
		// instance getInstance returns, pointing the app at the local API server.
		GlobalStorage.getInstance().Destroy();
		GlobalStorage.getInstance().setServerAddress(api.getAddress());
		GlobalStorage.getInstance().setTls(false);
		// The null checks let this run before any API singleton has been created.
		if (Api.getInstance() != null) Api.getInstance().Destroy();
		if (PollingApi.getInstance() != null) PollingApi.getInstance().Destroy();
		if (AndroidApi.getInstance() != null) AndroidApi.getInstance().Destroy();
		new LmmPreference(app).put("PREF_UPDATE_ADDRESS", api.getAddress());
		LmmProperties p = LmmProperties.getInstance();
		// These flags all go back to false so no test inherits an earlier test's activity,
		// auto-run or splash state.
		p.setIsActivityRun(false);
		p.setIsAutoRun(false);
		p.setInitAutoRunState(false);
		p.setBeAutoRunRestRequestStatue(false);
		p.setIsPassSplash(false);
	}

	private MainActivity startApp() {
		service = Robolectric.buildService(LmmMainService.class).create();
		// bindService for LmmMainService then returns this created service's binder, so the
		// activity talks to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LmmMainService.class),
				service.get().onBind(new Intent(app, LmmMainService.class)));
		// what the splash screen asks for is granted
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("external");
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);

		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// startApp returns only once the login fragment is in layout_parent, failing after 30 s.
		await("login screen", () -> shown(activity) instanceof LoginFragment);
		return activity;
	}

	private static void login(MainActivity activity, String password) {
		((EditText) activity.findViewById(R.id.idEdit)).setText(USER);
		((EditText) activity.findViewById(R.id.pwEdit)).setText(password);
		// The click only starts the login; callers wait for its outcome with await because the
		// result arrives asynchronously.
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
		await(what, 30, done);
	}

	/**
	 * Each round checks done, advances the main looper's clock by 100 ms, running work posted or
	 * delayed until then, and sleeps 20 ms so server and worker threads can progress. Looper time
	 * therefore runs ahead of real time: a 60 s main-looper delay comes due after 600 rounds,
	 * which take at least 12 s of sleeping.
	 */
	private static void await(String what, int seconds, BooleanSupplier done) {
		long end = System.currentTimeMillis() + seconds * 1000L;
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
	public void loginShowsConnectedMainScreenWithCollectedFiguresAndReportsThem() throws Exception {
		MainActivity activity = loggedIn();

		// Waits until the init data holds a memory figure and the screen shows it with the MB
		// suffix; the CPU figure is compared directly afterwards.
		await("figures", () -> GlobalStorage.getInstance().getGlobalInitPollingData().getPhyMem() != null
				&& text(activity, R.id.main_phy_mem_text).equals(
						GlobalStorage.getInstance().getGlobalInitPollingData().getPhyMem() + activity.getString(R.string.MegaByte_str)));
		assertEquals(GlobalStorage.getInstance().getGlobalShortPollingData().getCpuUsage() + activity.getString(R.string.percent_str),
				text(activity, R.id.main_cpu_usage_text));
		assertEquals(activity.getString(R.string.drawer_title_session_state_connect), text(activity, R.id.mainSessionStateContent));
		assertTrue(kms.isConnected(USER));

		// the figures reach the server over https: the init report, then a minute later a short one
		String device = GlobalStorage.getInstance().getGlobalConfigDataGuid();
		await("init report", () -> api.initReport(device) != null);
		// The server's memory_capacity plus the MB suffix must equal the on-screen text, tying the
		// screen to the report.
		assertEquals(text(activity, R.id.main_phy_mem_text),
				new JSONObject(api.initReport(device)).getString("memory_capacity") + activity.getString(R.string.MegaByte_str));
		// The limit is 90 s rather than the default 30, giving the later short report time to come
		// due.
		await("short report", 90, () -> api.shortReport(device) != null);
		JSONObject report = new JSONObject(api.shortReport(device));
		String percent = activity.getString(R.string.percent_str);
		assertEquals(text(activity, R.id.main_cpu_usage_text), report.getInt("cpu_usage") + percent);
		assertEquals(text(activity, R.id.main_mem_usage_text), report.getInt("mem_usage") + percent);
		assertEquals(text(activity, R.id.main_hdd_usage_text), report.getInt("disk_usage") + percent);
		// Both REST results must appear in the service's log, matched as whole messages by
		// serviceLog.
		await("both results", () -> serviceLog("[Service] REST result 30") && serviceLog("[Service] REST result 32"));
	}

	@Test
	public void reportsGoToAPollingAddressGivenWithThePlainHttpScheme() {
		loggedIn();
		String device = GlobalStorage.getInstance().getGlobalConfigDataGuid();
		await("init report", () -> api.initReport(device) != null);

		// the stand-in's plain http port takes the same reports as its https one
		GlobalStorage storage = GlobalStorage.getInstance();
		String token = storage.getGlobalConfigDataAgentToken();
		PollingApi polling = PollingApi.getInstance();
		// The polling address is set to the same API address GlobalStorage uses with TLS off, and
		// both reports are sent again by hand with the stored agent token.
		polling.setServerAddress(api.getAddress());
		polling.PutInitPollingAPI(app, token, storage.getGlobalInitPollingData(), storage.getGlobalShortPollingData(),
				storage.getGlobalLongPollingData());
		polling.PutShortPollingAPI(app, token, storage.getGlobalShortPollingData(), 60);

		await("short report", () -> api.shortReport(device) != null);
		// The init result is logged once for the login's report and once for this call, hence a
		// count of exactly 2.
		await("second init result", () -> serviceLogCount("[Service] REST result 30") == 2);
	}

	/**
	 * Counts log entries under the service's tag whose message equals line exactly; ShadowLog
	 * keeps the entries logged during the current test.
	 */
	private static int serviceLogCount(String line) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LinkMeMine")) {
			if (item.msg.equals(line)) count++;
		}
		return count;
	}

	private static boolean serviceLog(String line) {
		return serviceLogCount(line) > 0;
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
		// The API server is stopped only after the login screen is up, so the start itself runs
		// normally and only the login meets it down.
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
		// Position 11 of the drawer adapter is the row that holds the logout view; clicking that
		// view triggers the logout.
		drawer.getAdapter().getView(11, null, drawer).findViewById(R.id.drawLogoutContent).performClick();

		await("kms logout", () -> !kms.isConnected(USER));
		assertTrue(shown(activity) instanceof LoginFragment);
		// The token must read back as the empty string, not the "unset" default, so logout writes
		// it empty rather than removing the key.
		assertEquals("", new LmmPreference(app).getValue("PREF_LOGIN_TOKEN", "unset"));
	}

	@Test
	public void bootWithAutoLoginStartsTheServiceAndLogsInWithTheToken() throws Exception {
		// a manual login before the reboot leaves the agent token behind
		service = Robolectric.buildService(LmmMainService.class).create();
		// Message 4 with email and pw in its data is sent straight to the service's messenger,
		// with no activity involved.
		Message msg = Message.obtain(null, 4);
		Bundle data = new Bundle();
		data.putString("email", USER);
		data.putString("pw", PASSWORD);
		msg.setData(data);
		new Messenger(service.get().onBind(null)).send(msg);
		await("first login", () -> kms.isConnected(USER));
		// Destroying the service must make the KMS see the agent leave before the simulated reboot
		// starts.
		service.destroy();
		service = null;
		await("agent gone", () -> !kms.isConnected(USER));
		LmmPreference pref = new LmmPreference(app);
		// Auto-login and the account are stored before newProcess, which resets singletons but
		// leaves these preferences in place, as a reboot would.
		pref.put("PREF_AUTO_LOGIN", true);
		pref.put("PREF_LOGIN_ACCOUNT", USER);
		newProcess();

		// Idling the main looper delivers the boot broadcast; its visible effect is a pending job
		// with id 1807 for AutoLoginJobService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1807);
		assertNotNull(job);
		assertEquals(AutoLoginJobService.class.getName(), job.getService().getClassName());
		// The shadow scheduler does not run the job, so onStartJob is called directly; the service
		// start it requests is read back from the shadow application.
		Robolectric.buildService(AutoLoginJobService.class).create().get().onStartJob(null);
		Intent started = shadowOf(app).getNextStartedService();
		// startCommand delivers that start intent to onStartCommand with flags 0 and start id 1.
		service = Robolectric.buildService(LmmMainService.class, started).create().startCommand(0, 1);

		// Success needs both the KMS session and GlobalStorage's server connection flag.
		await("auto login", () -> kms.isConnected(USER) && GlobalStorage.getInstance().getServerConn());
		assertTrue(LmmProperties.getInstance().getIsAutoRun());
	}

	@Test
	public void aManagersRenameReachesTheDrawerHeader() {
		MainActivity activity = loggedIn();
		String deviceId = GlobalStorage.getInstance().getGlobalConfigDataGuid();
		// The guid in the config data must be the one DataCollector derives and must be non-empty,
		// since the KMS is queried by it.
		assertEquals(deviceId, new DataCollector().collectGUID());
		assertTrue(!deviceId.isEmpty());
		// The rename is only sent once the KMS has a name for the device, that is, after it has
		// registered.
		await("registered", () -> kms.deviceName(deviceId) != null);

		assertTrue(kms.renameDevice(deviceId, "Front desk tablet"));
		// opening the drawer asks the service for the device's name
		activity.findViewById(R.id.optionBtn).performClick();

		// Adapter position 0 is the drawer header; the alias is polled because the name arrives
		// asynchronously from the service.
		ListView drawer = activity.findViewById(R.id.lv_activity_main);
		await("new alias", () -> "Front desk tablet".equals(
				((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.drawHeaderAlias)).getText().toString()));
	}

	@Test
	public void versionCheckOffersTheNewerRelease() {
		// The 9.0.0 release is registered before login, so it is already on the API server when
		// the main screen checks; the button text must name it.
		api.addRelease("9.0.0", false, new byte[] {1, 2, 3});
		MainActivity activity = loggedIn();

		await("update button", () -> activity.findViewById(R.id.updateBtn).getVisibility() == View.VISIBLE);
		assertTrue(text(activity, R.id.updateBtn).contains("9.0.0"));
	}

	@Test
	public void updateCommandFromTheKmsDownloadsAndInstallsTheNewRelease() throws Exception {
		byte[] apk = "stand-in apk 9.0.0".getBytes("UTF-8");
		api.addRelease("9.0.0", false, apk);
		MainActivity activity = loggedIn();
		await("kms session", () -> kms.isConnected(USER));
		// Clearing the queue leaves only activities started after the update command for
		// getNextStartedActivity to return.
		shadowOf(app).clearNextStartedActivities();

		assertTrue(kms.sendCommand(USER, "Update", "agent update"));

		// A one-element array lets the polling lambda store the intent it finds, since a lambda
		// can only capture effectively final locals.
		Intent[] started = new Intent[1];
		await("update request", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// the activity on top gets the intent and resumes with the update dialog
		controller.pause().newIntent(started[0]).resume();
		await("update dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("CheckUpdate") != null);

		// the device's package parser takes the download for this app, signed with its key
		File saved = new File(app.getExternalFilesDir(null), "lmmse_9.0.0.apk");
		Signature key = new Signature("0123456789abcdef");
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {key};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), archive);
		// The installed package gets the same signature as the archive registered for the save
		// path, so the two compare equal.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {key};

		((LmmTBDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CheckUpdate"))
				.getView().findViewById(R.id.ok_twobutton).performClick();

		Intent[] installer = new Intent[1];
		// The installer is the next activity started after the confirm click, caught with the same
		// array pattern.
		await("installer", () -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		// The APK is offered through the file provider's external_files content URI rather than a
		// file path, and the saved file must hold exactly the bytes the server published.
		assertEquals("content://net.jallanor.lmm.androidagent.provider/external_files/lmmse_9.0.0.apk", installer[0].getDataString());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void viewRequestOpensASessionWithTheViewer() throws Exception {
		// The screenshot folder is created first, because the AnySupport service's monitoring
		// watches it.
		AnySupportSessionTest.makeScreenshotFolder();
		service = Robolectric.buildService(LmmMainService.class).create();
		// Binding to AnySupportMainService returns a newly created instance's binder, so the
		// agent's view session runs through that service's code.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AnySupportMainService.class),
				Robolectric.buildService(AnySupportMainService.class).create().get().onBind(null));
		List<Integer> codes = new ArrayList<>();
		// Each message sent to the registered client appends its what code to codes on the main
		// looper, so codes only grows while await idles that looper.
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		});
		Messenger messenger = new Messenger(service.get().onBind(null));
		// Message 1 carries replyTo and is sent before the login, so codes produced by the login
		// can reach client.
		Message register = Message.obtain(null, 1);
		register.replyTo = client;
		messenger.send(register);
		Message login = Message.obtain(null, 4);
		Bundle data = new Bundle();
		data.putString("email", USER);
		data.putString("pw", PASSWORD);
		login.setData(data);
		messenger.send(login);
		// 1002 in codes together with the KMS session marks the login as done.
		await("kms login", () -> codes.contains(1002) && kms.isConnected(USER));

		// 442 is passed with the view request and later read back as the connection type in
		// AnySupportProperties.
		assertTrue(kms.requestView(USER, 442));

		// the core connects to the viewer at the AP2P address the API server named
		await("remote init", () -> codes.contains(2001));
		shadowOf(Looper.getMainLooper()).idle();
		// The viewer accepts the connection, sends a connected packet with value 0 and then waits
		// for the mobile extension packet, each step bounded by 30000 ms.
		viewer.accept(30000);
		viewer.sendConnected((short) 0);
		assertNotNull("mobile init", viewer.awaitPacket(Viewer.MOBILE_EXTENSION, 0, 30000));
		await("session", () -> codes.contains(2003));
		assertTrue(codes.indexOf(2000) < codes.indexOf(2001) && codes.indexOf(2001) < codes.indexOf(2003));
		assertEquals(442, AnySupportProperties.getInstance().mConnectionType);
		String device = GlobalStorage.getInstance().getGlobalConfigDataGuid();
		// While the session is up the API server must count exactly one viewer client for this
		// device; Integer.valueOf(1).equals tolerates a null count while waiting.
		await("one viewer", () -> Integer.valueOf(1).equals(api.clientCount(device)));

		assertTrue(viewer.sendDisconnected(30000));
		// After the viewer disconnects, code 2005 and a client count of 0 mark the session's end,
		// and the agent's remote flag must be false.
		await("session end", () -> codes.contains(2005) && Integer.valueOf(0).equals(api.clientCount(device)));
		assertTrue(!LmmProperties.getInstance().getIsRemote());
	}
}
