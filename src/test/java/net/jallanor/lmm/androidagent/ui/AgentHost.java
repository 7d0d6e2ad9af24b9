package net.jallanor.lmm.androidagent.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.restful.AndroidApi;
import net.jallanor.lmm.androidagent.service.LmmMainService;
import net.jallanor.lmm.androidagent.ui.fragment.MainFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * Test helper: starts the agent's MainActivity as the launcher does, with the service it binds
 * (LmmMainService) answered by a messenger that records what the activity sends and lets a test
 * send the service's replies back through the reply target the activity registers (message 1).
 */
public final class AgentHost {
	final Application app = RuntimeEnvironment.getApplication();
	final List<Message> toService = new ArrayList<>();
	Messenger toActivity;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	AgentHost() {
		// The singletons outlive a test inside one Robolectric sandbox.
		GlobalStorage.getInstance().setServerConn(false);
		GlobalStorage.getInstance().setRestConn(false);
		LmmProperties.getInstance().setIsAutoRun(false);
		LmmProperties.getInstance().setIsPassSplash(false);
		if (AndroidApi.getInstance() != null) AndroidApi.getInstance().Destroy();
		forgetFileProviderRoots();
		// A device with its shared storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("sdcard");

		Handler service = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) toActivity = msg.replyTo;
				toService.add(Message.obtain(msg));
			}
		};
		allFilesAccess(false);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, LmmMainService.class), new Messenger(service).getBinder());
	}

	/**
	 * FileProvider keeps the storage roots it first read for the process; each test has storage
	 * of its own.
	 */
	public static void forgetFileProviderRoots() {
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Every grant the splash screen asks for, so it passes straight on to login. */
	AgentHost grantAll() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
		allFilesAccess(true);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		return this;
	}

	void allFilesAccess(boolean allowed) {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				app.getApplicationInfo().uid, app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** With every grant and a running server connection, the activity starts on the main screen. */
	MainActivity startOnMain() {
		grantAll();
		GlobalStorage.getInstance().setServerConn(true);
		start();
		assertTrue(String.valueOf(shown()), shown() instanceof MainFragment);
		return activity;
	}

	void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Lets the main looper run until done holds, for up to ten seconds. */
	void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		if (!done.getAsBoolean()) fail("timed out waiting for " + what);
	}

	/**
	 * Runs about a second of frames. The test window has no surface, so the views are drawn here
	 * onto a bitmap, as a device draws each frame (the drawer slides in its draw pass).
	 */
	void frames() {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			root.draw(canvas);
		}
		idle();
	}

	/** The service's reply with code what. */
	void reply(int what) throws Exception {
		toActivity.send(Message.obtain(null, what));
		idle();
	}

	/** The last message with code what that the activity sent to the service, or null. */
	Message sent(int what) {
		for (int i = toService.size() - 1; i >= 0; i--) {
			if (toService.get(i).what == what) return toService.get(i);
		}
		return null;
	}

	Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.layout_parent);
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	/** The text of the view with this id under root. */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A fresh row of the navigation drawer, built by its adapter. */
	View drawerRow(int position) {
		ListView list = view(R.id.lv_activity_main);
		return list.getAdapter().getView(position, null, list);
	}
}
