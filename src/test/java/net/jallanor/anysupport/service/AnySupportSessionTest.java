/*
 * Starts AnySupportMainService with Robolectric and talks to it through the Messenger returned by
 * onBind, as the app's screen does. A reply Messenger on the main looper copies every answer into
 * replies, and awaitReply polls that list while idling the looper. Each test connects the service
 * to a Viewer on a local port, directly or through a RemoteKmsServer, and checks replies,
 * singleton flags and packets. startService resets the shared properties first and endSession ends
 * the session, because the singleton carries over between tests.
 */
package net.jallanor.anysupport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.jallanor.anysupport.addoption.chat.ChatContentListInfo;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.draw.DrawView;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupport.ui.fragment.EndFragment;
import net.jallanor.anysupport.util.AnySupportNotificationManager;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.kms.RemoteKmsServer;
import stubs.viewer.Viewer;

/**
 * A session as KNORemoteActivity drives it through AnySupportMainService's Messenger: the native
 * engine stand-in connects to the viewer stand-in, whose events reach the managers through
 * NativeAnySupport.jniCallbackMessage and the tranceiver, and whose answers come back.
 */
@RunWith(RobolectricTestRunner.class)
public class AnySupportSessionTest {

	private static final long WAIT = 10000;

	private final AnySupportProperties props = AnySupportProperties.getInstance();
	private final List<Message> replies = new CopyOnWriteArrayList<>();
	private ServiceController<AnySupportMainService> controller;
	private Messenger service;
	private Viewer viewer;

	@Before
	public void startService() throws Exception {
		// The flags are reset because an earlier test may have left a session marked as connected.
		props.mScreenCaptureMethod = AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED;
		props.mIsConnected.set(false);
		props.mIsSessionConnected.set(false);
		makeScreenshotFolder();
		viewer = new Viewer(0);

		controller = Robolectric.buildService(AnySupportMainService.class).create();
		service = new Messenger(controller.get().onBind(new Intent()));
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles the original
				// after handleMessage returns.
				replies.add(Message.obtain(msg));
			}
		});
		// Message 1 with replyTo registers the client. Message 3 must then be answered by reply 4
		// with arg1 1 before any test runs.
		Message register = Message.obtain(null, 1);
		register.replyTo = client;
		service.send(register);
		send(3, null);
		assertEquals(1, awaitReply(4).arg1);
	}

	/**
	 * Monitoring watches the screenshot folder, which a device has (its path is fixed when the
	 * class loads, possibly in an earlier test's storage).
	 */
	public static void makeScreenshotFolder() throws Exception {
		// Reflection reads the private static path, and mkdirs creates the folder in this test's
		// storage.
		Field screenshots = Monitoring.class.getDeclaredField("SCREENSHOT_PATH");
		screenshots.setAccessible(true);
		new File((String) screenshots.get(null)).mkdirs();
	}

	@After
	public void endSession() throws Exception {
		// Message 6 ends the session before the service is destroyed and the viewer socket closed.
		send(6, null);
		controller.destroy();
		viewer.close();
	}

	private void send(int what, Object obj) throws RemoteException {
		Message msg = Message.obtain(null, what);
		msg.obj = obj;
		service.send(msg);
		// Idling runs the service's handler, so the message is handled before send returns.
		ShadowLooper.idleMainLooper();
	}

	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Each round checks the deadline, then idles the main looper so that posted replies and UI
		// work are delivered before the condition is checked again.
		long end = System.currentTimeMillis() + WAIT;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	private Message awaitReply(int what) throws InterruptedException {
		// A one-element array lets the lambda hand out the matching message.
		Message[] found = new Message[1];
		await("reply " + what, () -> {
			for (Message m : replies) {
				if (m.what == what) {
					found[0] = m;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private void connectTo(int port) throws RemoteException {
		// Message 9 carries the viewer's address and server number in a Bundle.
		Bundle session = new Bundle();
		session.putString("ap2p_ip", "127.0.0.1");
		session.putInt("ap2p_port", port);
		session.putInt("servernum", 1);
		send(9, session);
	}

	/** Connects and waits for the app's mobile init. */
	private void connect() throws Exception {
		connectTo(viewer.getPort());
		viewer.accept(WAIT);
		viewer.sendConnected((short) 0);
		// The first mobile-extension packet, of type 0, is JSON-like text that contains the screen
		// width.
		Viewer.Packet init = viewer.awaitPacket(Viewer.MOBILE_EXTENSION, 0, WAIT);
		assertNotNull("mobile init", init);
		assertTrue(init.text(), init.text().contains("\"width\""));
		assertEquals(0, awaitReply(2).arg1);
		assertTrue(props.mIsSessionConnected.get());
	}

	@Test
	public void connectedEventStartsTheSessionAndDisconnectedEndsIt() throws Exception {
		connect();

		assertTrue(viewer.sendDisconnected(WAIT));
		assertEquals(1, awaitReply(8).arg1);
		assertTrue(!props.mIsConnected.get());
	}

	@Test
	public void userEndFromTheMainScreenClosesTheViewerAndShowsTheEndScreen() throws Exception {
		connect();
		Application app = RuntimeEnvironment.getApplication();
		// Makes the activity's bindService receive the same service binder that the test uses.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AnySupportMainService.class), controller.get().onBind(new Intent()));
		KNORemoteActivity activity = Robolectric.buildActivity(KNORemoteActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		activity.findViewById(R.id.button_end).performClick();
		ShadowLooper.idleMainLooper();
		// Confirms the end dialog by pressing its OK on each custom dialog fragment present.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof AnySupportCustomDialogFragment) {
				((AnySupportCustomDialogFragment) f).performOkClick();
			}
		}
		await("viewer's connection closed", () -> !viewer.isConnected());
		await("end screen", () -> activity.getSupportFragmentManager().findFragmentById(R.id.layout_parent) instanceof EndFragment);
		TextView start = activity.findViewById(R.id.screen_end_text_start_time);
		TextView end = activity.findViewById(R.id.screen_end_text_end_time);
		// %tT formats the stored start and end times as hour:minute:second, as the end screen
		// shows them.
		assertEquals(String.format("%tT", props.mConnectionStartTime), start.getText().toString());
		assertEquals(String.format("%tT", props.mConnectionEndTime), end.getText().toString());
	}

	/** Connects through the KMS stand-in, then drops the viewer's connection abruptly. */
	private void connectThroughKmsAndDrop(RemoteKmsServer kms) throws Exception {
		props.mKmsIP = "127.0.0.1";
		props.mKmsPort = kms.getPort();
		// Message 4 carries the access code in arg1; reply 1 with arg1 0 confirms the KMS step.
		Message connect = Message.obtain(null, 4);
		connect.arg1 = kms.openSession();
		service.send(connect);
		assertEquals(0, awaitReply(1).arg1);
		viewer.accept(WAIT);
		viewer.sendConnected((short) 0);
		assertEquals(0, awaitReply(2).arg1);

		// The restore has to ask the KMS for the viewer's address again.
		props.mAp2pIP = null;
		props.mAp2pPort = 0;
		// Clearing replies ensures that later awaitReply calls see only answers sent after the
		// drop.
		replies.clear();
		viewer.drop();
	}

	@Test
	public void abnormalDisconnectIsRestoredThroughTheKms() throws Exception {
		RemoteKmsServer kms = new RemoteKmsServer(0, "127.0.0.1", viewer.getPort());
		try {
			connectThroughKmsAndDrop(kms);

			viewer.accept(WAIT);
			// The port is filled in again from the KMS before the viewer sends connected.
			assertEquals(viewer.getPort(), props.mAp2pPort);
			viewer.sendConnected((short) 0);
			// Reply 12 with arg1 1 reports the restore.
			assertEquals(1, awaitReply(12).arg1);
			assertTrue(props.mIsSessionConnected.get());
		} finally {
			kms.close();
		}
	}

	@Test
	public void hiddenForegroundStartTakesTheConnectionChannel() {
		// The hidden foreground start must post a notification whose channel exists in
		// NotificationManager.
		AnySupportNotificationManager.startHiddenForground(controller.get(), 1);
		Notification foreground = shadowOf(controller.get()).getLastForegroundNotification();
		NotificationManager notifications = controller.get().getSystemService(NotificationManager.class);
		assertNotNull(foreground.getChannelId());
		assertNotNull(notifications.getNotificationChannel(foreground.getChannelId()));
	}

	@Test
	public void restoreThatKeepsFailingEndsTheSession() throws Exception {
		RemoteKmsServer kms = new RemoteKmsServer(0, "127.0.0.1", viewer.getPort());
		try {
			connectThroughKmsAndDrop(kms);

			// Three failed reconnects start a new restore each; the fourth ends the session.
			for (int i = 0; i < 4; i++) {
				viewer.accept(WAIT);
				viewer.send(Viewer.event(Viewer.SESSION, 6, 0, new byte[0]));
			}
			// The session ends by the service stopping itself and closing the viewer's socket,
			// with the restoring flag cleared.
			await("service stopped", () -> shadowOf(controller.get()).isStoppedBySelf());
			await("viewer's connection closed", () -> !viewer.isConnected());
			assertTrue(!props.mIsSessionResotring.get());
		} finally {
			kms.close();
		}
	}

	@Test
	public void unreachableViewerIsAConnectFail() throws Exception {
		// The socket is closed right away, so nothing listens on this port when the service
		// connects.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		connectTo(closedPort);

		// Reply 8 with arg1 1, as for a disconnect, and the connected flag stays false.
		assertEquals(1, awaitReply(8).arg1);
		assertTrue(!props.mIsConnected.get());
	}

	@Test
	public void drawAndChatEventsReachTheirManagers() throws Exception {
		connect();
		// The shadow window manager lists the overlay views that the service has added.
		ShadowWindowManagerImpl wm = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
		DrawView[] board = new DrawView[1];
		// The whiteboard overlay is added asynchronously after connect, so it is polled for.
		await("whiteboard overlay", () -> {
			for (View v : wm.getViews()) {
				if (v instanceof DrawView) {
					board[0] = (DrawView) v;
				}
			}
			return board[0] != null;
		});

		viewer.sendWhiteBoard(3, 10, 10, 40, 40, 2, 0xff0000);
		viewer.sendChat(TextChatManager.CHAT_NORMAL_MESSAGE, "hello from the viewer");

		await("whiteboard shown", () -> board[0].getVisibility() == View.VISIBLE);
		List<ChatContentListInfo> chat = props.mTextChatManager.getChatContentList();
		await("chat message", () -> !chat.isEmpty());
		// The newest entry must hold the viewer's text and be flagged as received.
		ChatContentListInfo last = chat.get(chat.size() - 1);
		assertEquals("hello from the viewer", last.getContent());
		assertEquals(TextChatManager.CHAT_MESSAGE_RECEIVE, last.getFlag());
	}

	@Test
	public void fileTransferAndAddOptionRequestsAreAnsweredToTheirAgent() throws Exception {
		connect();

		viewer.sendFileTransferStart(2);
		Viewer.Packet available = viewer.awaitPacket(Viewer.MOBILE_EXTENSION, 3, WAIT);
		assertNotNull("file transfer available", available);
		// The answer must go back to agent 2, the agent that asked.
		assertEquals(2, available.agentId);

		viewer.sendAddOption(3, 25, new byte[] {0, 0, 0, 10});
		Viewer.Packet favourite = viewer.awaitPacket(Viewer.MOBILE_EXTENSION, 25, WAIT);
		assertNotNull("tool favourite result", favourite);
		assertEquals(3, favourite.agentId);
		// The int at offset 4 of the answer is the 10 that was sent.
		assertEquals(10, ByteBuffer.wrap(favourite.payload()).getInt(4));
	}

	@Test
	public void agentRotationStaysWhenTheDeviceConfigurationChanges() throws Exception {
		connect();
		try {
			// The payload is 10 bytes: a short 0, an int 1, then the rotation 90.
			viewer.send(Viewer.event(Viewer.SESSION, 11, 0, ByteBuffer.allocate(10).putShort((short) 0).putInt(1).putInt(90).array()));
			await("agent rotation", () -> props.mCurruntRotation == 90);

			// A device configuration change must not overwrite the rotation that the agent set.
			controller.get().onConfigurationChanged(controller.get().getResources().getConfiguration());
			assertEquals(90, props.mCurruntRotation);
		} finally {
			// Reset because the rotation stays in the singleton after this test.
			props.mRotationByAgent = 0;
		}
	}
}
