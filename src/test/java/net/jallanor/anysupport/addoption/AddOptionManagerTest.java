/*
 * Robolectric tests that drive the add-option handlers through Session, a JUnit rule. It sends
 * numbered requests with byte payloads and waits for reply packets by type and code. Most tests
 * set up device state first through shadows, Settings tables or a sticky broadcast, then decode
 * the reply. Replies are read either as JSON text starting at a fixed byte offset or as single
 * bytes and ints at fixed positions. Two tests call LogManager and ApplicationManager directly
 * instead of going through requests.
 */
package net.jallanor.anysupport.addoption;

import static net.jallanor.anysupport.addoption.Session.MOBILE_EXTENSION;
import static net.jallanor.anysupport.addoption.Session.ints;
import static net.jallanor.anysupport.addoption.Session.text;
import static net.jallanor.anysupport.addoption.Session.utf16;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.jaredrummler.android.processes.AndroidProcesses;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jallanor.anysupport.util.AnySupportUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddOptionManagerTest {
	/**
	 * JUnit builds a new test instance for each test, so each test gets its own Session.
	 */
	@Rule
	public final Session session = new Session();

	@Test
	public void applicationListHoldsTheInstalledUserApps() throws Exception {
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.versionName = "2.1";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		// The package is installed in Robolectric's package manager so the app list has a known
		// user app to report.
		shadowOf(session.context.getPackageManager()).installPackage(notes);

		session.request(14, new byte[]{1});

		byte[] packet = session.await(MOBILE_EXTENSION, 14);
		assertEquals(1, packet[8]);
		JSONArray apps = new JSONArray(text(packet, 9));
		List<String> names = new ArrayList<>();
		for (int i = 0; i < apps.length(); i++) {
			names.add(apps.getJSONObject(i).getString("PackageName") + " " + apps.getJSONObject(i).getString("Version"));
		}
		// The check uses contains, because the list may also hold packages other than the one
		// installed here.
		assertTrue(names.toString(), names.contains("com.example.notes 2.1"));
	}

	@Test
	public void processListHoldsTheRunningProcesses() throws Exception {
		session.request(7, new byte[0]);

		JSONArray processes = new JSONArray(text(session.await(MOBILE_EXTENSION, 7), 9));
		List<RunningAppProcessInfo> running = AndroidProcesses.getRunningAppProcessInfo(session.context);
		// The expected list comes from the same AndroidProcesses call, so the test checks count
		// and order rather than fixed process names.
		assertEquals(running.size(), processes.length());
		for (int i = 0; i < running.size(); i++) {
			assertEquals(running.get(i).processName, processes.getJSONObject(i).getString("ProcessName"));
		}
	}

	@Test
	public void logListAnswersInLogcatRows() throws Exception {
		session.request(17, ints(63, 20));

		byte[] packet = session.await(MOBILE_EXTENSION, 17);
		assertEquals(1, packet[8]);
		JSONArray rows = new JSONArray(text(packet, 9));
		// The test only requires a non-empty result whose first row carries the four fields.
		assertTrue(rows.length() > 0);
		JSONObject row = rows.getJSONObject(0);
		assertTrue(row.has("LogType") && row.has("Date") && row.has("Time") && row.has("Message"));
	}

	@Test
	public void fatalLogLinesKeepTheirMessage() throws Exception {
		// logcat does not run here, so its output is given.
		LogManager logcat = new LogManager() {
			@Override
			public ArrayList<String> getLogList(int lineCount) {
				return new ArrayList<>(Arrays.asList("12-17 13:21:45.123 F/libc    ( 1234): Fatal signal 11"));
			}
		};
		// LogManager is asked for type 32 and 20 lines. The row comes back with LogType 32, and
		// its message keeps the tag and pid while dropping the date, time and "F/" level prefix.
		JSONObject row = new JSONArray(logcat.getLogListData(32, 20).get(0)).getJSONObject(0);
		assertEquals(32, row.getInt("LogType"));
		assertEquals("libc    ( 1234): Fatal signal 11", row.getString("Message"));
	}

	@Test
	public void stopApplicationJudgesWithoutAnEarlierList() {
		// This is a fresh ApplicationManager with no list fetched beforehand, and it must still
		// return true for a package that this test never installs.
		assertTrue(new ApplicationManager(session.context).stopApplication("com.example.notes"));
	}

	@Test
	public void systemInformationDescribesTheDevice() throws Exception {
		// The reply's "77%" is built from the level 77 in this sticky battery broadcast.
		session.context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77));
		session.request(19, new byte[0]);

		// This reply's JSON starts at byte 8, whereas the list replies above check byte 8 on its
		// own and read their JSON from byte 9.
		JSONObject info = new JSONObject(text(session.await(MOBILE_EXTENSION, 19), 8));
		Point size = AnySupportUtil.getDeviceRealSize(session.context);
		assertEquals(Build.MODEL, info.getString("ModelNumber"));
		assertEquals(String.format("Width : %s, Height : %s", size.x, size.y), info.getString("Resolution"));
		assertEquals("77%", info.getString("BattLevel"));
	}

	@Test
	public void quickSettingIsReadAndChanged() throws Exception {
		ContentResolver resolver = session.context.getContentResolver();
		// The setting starts off, so the read below must report false.
		Settings.System.putInt(resolver, Settings.System.TEXT_SHOW_PASSWORD, 0);

		session.request(18, ints(8));
		JSONObject security = new JSONObject(text(session.await(MOBILE_EXTENSION, 18), 13));
		assertFalse(security.getJSONObject("show_password").getBoolean("value"));

		// This change request gets two replies: a code-18 reply whose byte 12 is 1, and a code-25
		// reply whose int at offset 12 is 6.
		session.request(18, ints(801, 1));
		byte[] result = session.await(MOBILE_EXTENSION, 18);
		assertEquals(1, result[12]);
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.TEXT_SHOW_PASSWORD));
		byte[] favorite = session.await(MOBILE_EXTENSION, 25);
		assertEquals(6, ByteBuffer.wrap(favorite).getInt(12));
	}

	@Test
	public void quickSettingMenusReadTheirOwnSettings() throws Exception {
		ContentResolver resolver = session.context.getContentResolver();
		Settings.Global.putInt(resolver, Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON, 1);
		session.request(18, ints(1));
		assertTrue(new JSONObject(text(session.await(MOBILE_EXTENSION, 18), 13)).getJSONObject("network_noti").getBoolean("value"));

		Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		session.request(18, ints(7));
		assertTrue(new JSONObject(text(session.await(MOBILE_EXTENSION, 18), 13)).getJSONObject("google_location").getBoolean("value"));

		// No ringtone is installed here.
		session.request(18, ints(5));
		assertEquals(0, new JSONObject(text(session.await(MOBILE_EXTENSION, 18), 13)).getJSONObject("ringtone_list").getJSONArray("list").length());

		// The app reads this Global key through Settings.System, a table Robolectric keeps apart.
		Settings.System.putFloat(resolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 0.5f);
		session.request(18, ints(12));
		JSONObject transition = new JSONObject(text(session.await(MOBILE_EXTENSION, 18), 13)).getJSONObject("transfer_animation");
		// The reply gives enable 0 and value 1, not the 0.5 written above.
		assertEquals(0, transition.getInt("enable"));
		assertEquals(1, transition.getInt("value"));
	}

	@Test
	public void quickSettingChangesReachTheGlobalTable() throws Exception {
		ContentResolver resolver = session.context.getContentResolver();
		session.request(18, ints(401, 1));
		session.await(MOBILE_EXTENSION, 18);
		// Airplane mode is written to Settings.Global, and the change is also announced by a
		// broadcast.
		assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON));
		// If no airplane-mode broadcast was sent, findFirst().get() throws and the test fails.
		Intent changed = shadowOf((Application) session.context).getBroadcastIntents().stream()
				.filter(intent -> Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())).findFirst().get();
		assertTrue(changed.getBooleanExtra("state", false));

		session.request(18, ints(1001, 1));
		session.await(MOBILE_EXTENSION, 18);
		assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME));

		session.request(18, ints(1201, 3));
		session.await(MOBILE_EXTENSION, 18);
		assertEquals(3, Settings.Global.getInt(resolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN));
	}

	@Test
	public void clipboardGoesBothWays() throws Exception {
		ClipboardManager clipboard = session.context.getSystemService(ClipboardManager.class);
		clipboard.setPrimaryClip(ClipData.newPlainText("note", "copied on the device"));
		// Robolectric holds the main looper until it is idled, so the clipboard-change handling
		// runs here and sends the text as a type 3, code 0 packet.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("copied on the device", text(session.await(3, 0), 8));

		session.request(2, utf16("from the viewer"));
		// The clipboard is read straight after request returns, so the code-2 request must have
		// been handled by then.
		assertEquals("from the viewer", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void malformedAndUnknownRequestsAreDropped() throws Exception {
		session.request(99, new byte[0]);
		session.request(17, new byte[2]);
		session.request(13, new byte[3]);
		// Unknown code 99 and payloads too short for codes 17 and 13 must produce nothing, leaving
		// this valid code-7 request to give the first reply.
		session.request(7, new byte[0]);

		// Byte 1 of the first reply seen must be 7, showing that none of the three earlier
		// requests answered.
		assertEquals(7, session.await(MOBILE_EXTENSION, -1)[1]);
		assertTrue(session.calls.isEmpty());
	}
}
