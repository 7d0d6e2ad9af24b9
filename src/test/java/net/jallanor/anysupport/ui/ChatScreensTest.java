/*
 * Drives one chat through the Session rule: a native event delivers the agent's line and starts
 * ChatActivity, the test answers on that screen and checks what reaches the agent, then closes the
 * chat and reopens it from KNORemoteActivity's chat list. The stored chat is opened with
 * saveChatStart before any message and closed with saveChatEnd before the database is read. One
 * expected list of rows is checked on both the live screen and the reopened history, so both must
 * show the start message, the received line and the sent line in that order.
 */
package net.jallanor.anysupport.ui;

import static net.jallanor.anysupport.addoption.Session.text;
import static net.jallanor.anysupport.addoption.Session.utf16;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jallanor.anysupport.addoption.Session;
import net.jallanor.anysupport.addoption.chat.ChatContentListInfo;
import net.jallanor.anysupport.addoption.chat.ChatDBAdapter;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity.FragmentID;
import net.jallanor.anysupportMobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A session's chat: an agent's message opens ChatActivity, the user answers, the session's end
 * stores the chat in ChatDBAdapter's database, and the chat list reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	@Rule
	public final Session session = new Session();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Collects the text of each child of the chat window in view order; every child must hold a
	 * text_chat_message TextView, so any other kind of row would fail the cast or the lookup.
	 */
	private static List<String> rows(Activity screen) {
		LinearLayout window = screen.findViewById(R.id.layout_chat_window);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < window.getChildCount(); i++) {
			texts.add(((TextView) window.getChildAt(i).findViewById(R.id.text_chat_message)).getText().toString());
		}
		return texts;
	}

	@Test
	public void chatIsStoredAndReadBackFromTheChatList() throws Exception {
		session.chat.saveChatStart();
		// The agent's message comes as a native text-chat event.
		byte[] hello = utf16("hello");
		// The payload is a 4-byte big-endian message type followed by the UTF-16 text, allocated
		// to exactly that size so array() carries no trailing bytes.
		session.event(4, 1, ByteBuffer.allocate(4 + hello.length).putInt(TextChatManager.CHAT_NORMAL_MESSAGE).put(hello).array());

		Intent opened = shadowOf(app).getNextStartedActivity();
		ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		// Lets the screen's posted work run so the received line is in the window before the reply
		// is typed.
		ShadowLooper.idleMainLooper();
		((EditText) chatScreen.findViewById(R.id.chat_edit)).setText("hi");
		chatScreen.findViewById(R.id.button_send).performClick();
		ShadowLooper.idleMainLooper();
		List<String> expected = Arrays.asList(app.getString(R.string.system_message_start), "hello", "hi");
		assertEquals(expected, rows(chatScreen));
		assertEquals("hi", text(session.await(15, 0), 8));
		session.chat.saveChatEnd();
		ChatDBAdapter db = new ChatDBAdapter(app);
		List<String> stored = new ArrayList<>();
		// Each stored row is flattened to "flag content", so one contains check covers both the
		// direction and the text.
		for (ChatContentListInfo row : db.getCurrentContent(db.getTitleID())) {
			stored.add(row.getFlag() + " " + row.getContent());
		}
		assertTrue(stored.toString(), stored.contains(TextChatManager.CHAT_MESSAGE_RECEIVE + " hello")
				&& stored.contains(TextChatManager.CHAT_MESSAGE_SEND + " hi"));

		Intent history = new Intent(app, KNORemoteActivity.class).putExtra("fragmentID", FragmentID.FRAGMENT_CHAT_LIST.ordinal());
		KNORemoteActivity remote = Robolectric.buildActivity(KNORemoteActivity.class, history).setup().get();
		ShadowLooper.idleMainLooper();
		ListView titles = remote.findViewById(R.id.chatListView);
		// Only the one chat ended above is listed, and clicking its row at position 0 opens the
		// same conversation in the remote screen.
		assertEquals(1, titles.getAdapter().getCount());
		titles.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(expected, rows(remote));
	}
}
