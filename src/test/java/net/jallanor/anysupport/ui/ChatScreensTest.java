package net.jallanor.anysupport.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity.FragmentID;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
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

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		AnySupportProperties.getInstance().mTextChatManager = null;
	}

	private static List<String> rows(Activity screen) {
		LinearLayout window = screen.findViewById(R.id.layout_chat_window);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < window.getChildCount(); i++) {
			texts.add(((TextView) window.getChildAt(i).findViewById(R.id.text_chat_message)).getText().toString());
		}
		return texts;
	}

	@Test
	public void chatIsStoredAndReadBackFromTheChatList() {
		TextChatManager chat = new TextChatManager(new NativePacketSender(null), app, new Handler(Looper.getMainLooper()));
		AnySupportProperties.getInstance().mTextChatManager = chat;
		chat.saveChatStart();
		chat.onTextChat(TextChatManager.CHAT_NORMAL_MESSAGE, "hello");

		Intent opened = shadowOf(app).getNextStartedActivity();
		ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		ShadowLooper.idleMainLooper();
		((EditText) chatScreen.findViewById(R.id.chat_edit)).setText("hi");
		chatScreen.findViewById(R.id.button_send).performClick();
		ShadowLooper.idleMainLooper();
		List<String> expected = Arrays.asList(app.getString(R.string.system_message_start), "hello", "hi");
		assertEquals(expected, rows(chatScreen));
		chat.saveChatEnd();

		Intent history = new Intent(app, KNORemoteActivity.class).putExtra("fragmentID", FragmentID.FRAGMENT_CHAT_LIST.ordinal());
		KNORemoteActivity remote = Robolectric.buildActivity(KNORemoteActivity.class, history).setup().get();
		ShadowLooper.idleMainLooper();
		ListView titles = remote.findViewById(R.id.chatListView);
		assertEquals(1, titles.getAdapter().getCount());
		titles.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(expected, rows(remote));
	}
}
