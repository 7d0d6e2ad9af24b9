/*
 * Sends the agent's requests through the Session rule, answers each prompt that opens, and checks
 * the reply bytes the session records and the calls it logs. The first test walks through four
 * requests in turn and waits for each prompt before sending the next. The second test builds
 * DialogActivity directly and recreates it before pressing a button.
 */
package net.jallanor.anysupport.ui;

import static net.jallanor.anysupport.addoption.Session.MOBILE_EXTENSION;
import static net.jallanor.anysupport.addoption.Session.dialogOf;
import static net.jallanor.anysupport.addoption.Session.ints;
import static net.jallanor.anysupport.addoption.Session.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.nio.ByteBuffer;

import net.jallanor.anysupport.addoption.AddOptionManager;
import net.jallanor.anysupport.addoption.Session;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupportMobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The agent's prompts, each opened in DialogActivity by the manager that gets the request, and
 * answered by the user on its buttons; the answer goes back to the agent. (The file-transfer
 * prompts are in FileTransferTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
	@Rule
	public final Session session = new Session();

	@Test
	public void agentPromptsSendTheUsersAnswers() throws Exception {
		AnySupportProperties props = AnySupportProperties.getInstance();
		// The invite payload is the int 442; pressing OK must both put 1 at byte 8 of the reply
		// and log "invite 442".
		session.request(AddOptionManager.REQ_INVITE_AGENT, ints(442));
		press(session.awaitPrompt(), R.id.button_ok);
		assertEquals(1, session.await(MOBILE_EXTENSION, AddOptionManager.REQ_INVITE_AGENT)[8]);
		assertTrue(session.calls.toString(), session.calls.contains("invite 442"));

		session.request(AddOptionManager.REQ_SCREEN_CAPTURE, new byte[0]);
		DialogActivity capture = session.awaitPrompt();
		// The neutral button is the one labelled for a single capture, and choosing it replies 2
		// where OK on the invite replied 1.
		assertEquals(session.context.getString(R.string.dialog_request_capture_once),
				((TextView) dialogOf(capture).findViewById(R.id.button_neutral)).getText().toString());
		press(capture, R.id.button_neutral);
		assertEquals(2, session.await(MOBILE_EXTENSION, AddOptionManager.REQ_SCREEN_CAPTURE)[8]);

		// Screen sharing is marked paused first, so the assert below shows that OK on the
		// freeze-off prompt cleared the flag.
		props.mIsScreenSharingPaused.set(true);
		session.request(AddOptionManager.REQ_SCREEN_FREEZE_OFF, new byte[0]);
		press(session.awaitPrompt(), R.id.button_ok);
		assertTrue(!props.mIsScreenSharingPaused.get());
		assertTrue(session.calls.toString(), session.calls.contains("resume"));

		session.request(AddOptionManager.REQ_CUSTOMER_AGREEMENT, ints(1));
		DialogActivity agreement = session.awaitPrompt();
		assertEquals(session.context.getString(R.string.dailog_ask_screenrecoding),
				((TextView) dialogOf(agreement).findViewById(R.id.dialog_double_button_message)).getText().toString());
		press(agreement, R.id.button_cancel);
		byte[] refused = session.await(MOBILE_EXTENSION, AddOptionManager.REQ_CUSTOMER_AGREEMENT);
		// After cancel the reply holds two ints: 1 at byte 8 and 2 at byte 12.
		assertEquals(1, ByteBuffer.wrap(refused).getInt(8));
		assertEquals(2, ByteBuffer.wrap(refused).getInt(12));
	}

	@Test
	public void promptsRecreatedOnARotationStillAnswer() {
		// 0: the screen freeze prompt, 3: the file-transfer prompt to send a file
		Intent freeze = new Intent(session.context, DialogActivity.class).putExtra("dialogType", 0);
		// recreate() tears the activity down and builds it again as a rotation does, and the
		// button on the new instance must still answer.
		press(Robolectric.buildActivity(DialogActivity.class, freeze).setup().recreate().get(), R.id.button_ok);
		assertTrue(session.calls.toString(), session.calls.contains("resume"));

		Intent send = new Intent(session.context, DialogActivity.class).putExtra("dialogType", 3).putExtra("fileName1", "a.txt");
		// This case passes as long as pressing cancel on the recreated send prompt does not throw.
		press(Robolectric.buildActivity(DialogActivity.class, send).setup().recreate().get(), R.id.button_dialog_cancel);
	}
}
