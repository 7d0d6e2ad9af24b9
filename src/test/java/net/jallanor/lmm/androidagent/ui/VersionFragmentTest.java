package net.jallanor.lmm.androidagent.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.restful.AndroidApi;
import net.jallanor.lmm.androidagent.ui.fragment.VersionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionFragmentTest {
	private AgentHost host;

	@Before
	public void reachVersion() {
		host = new AgentHost().grantAll();
		GlobalStorage.getInstance().setServerConn(true);
		host.start();
		host.drawerRow(9).findViewById(R.id.drawVersionLayout).performClick();
		host.idle();
		assertTrue(host.shown() instanceof VersionFragment);
	}

	/** The version list as the update server answers it (AndroidApi's observers get it). */
	private void versionList(String list) {
		Message response = new Message();
		Bundle data = new Bundle();
		data.putString("response", list);
		response.setData(data);
		AndroidApi.getInstance().notifyRestObserversMessage((short) 110, response);
		host.idle();
	}

	@Test
	public void showsVersionAndReportsLatest() {
		assertEquals("Ver. 1.1.5", ((TextView) host.view(R.id.version_text)).getText().toString());
		host.view(R.id.update_btn).performClick();
		versionList("lmmse_1.1.5_normal");
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.version_update_latest_version)));
	}

	@Test
	public void downloadsNewerApkAndHandsItToInstaller() throws Exception {
		byte[] apk = "stand-in apk bytes".getBytes("UTF-8");
		AtomicReference<String> asked = new AtomicReference<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.set(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();
		// The download host is fixed in the code; the JVM's HTTP proxy setting sends it here.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Intent install = null;
		try {
			host.view(R.id.update_btn).performClick();
			versionList("lmmse_9.0.0_normal");
			for (int i = 0; i < 100 && install == null; i++) {
				Thread.sleep(50);
				host.idle();
				install = shadowOf(host.activity).getNextStartedActivity();
			}
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}

		assertEquals("http://ss.app-vendor.example/download/android/program_kr/lmmse_9.0.0.apk", asked.get());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("lmmse_9.0.0.apk", install.getData().getLastPathSegment());
		// The installer reads the file through the app's FileProvider.
		try (InputStream in = host.app.getContentResolver().openInputStream(install.getData())) {
			assertArrayEquals(apk, in.readAllBytes());
		}
	}

	@Test
	public void testInstallGoesToService() {
		host.view(R.id.update_btn_test).performClick();
		host.idle();
		Message install = host.sent(4000);
		File expected = new File(host.app.getExternalFilesDir(null), "lmmse_1.1.5.apk");
		assertEquals(expected, new File(install.getData().getString("path")));
	}
}
