/*
 * Checks the agent's two-button dialog, one-button dialog and progress dialog, each shown over a
 * MainActivity that AgentHost has started. Each test reads the dialog's texts back by view id and
 * clicks its buttons. Every listener built by click appends its name to the shared clicks list, so
 * one list assertion shows both which handlers ran and in what order.
 */
package net.jallanor.lmm.androidagent.ui;

import static net.jallanor.lmm.androidagent.ui.AgentHost.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.ui.dialog.LmmOBDialogFragment;
import net.jallanor.lmm.androidagent.ui.dialog.LmmTBDialogFragment;
import net.jallanor.lmm.androidagent.ui.progress.ApiProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgentDialogsTest {
	private AgentHost host;
	/**
	 * Filled in click order by the listeners from click. JUnit builds a new instance for each
	 * test, so the list starts empty every time.
	 */
	private final List<String> clicks = new ArrayList<>();

	@Before
	public void startAgent() {
		host = new AgentHost().grantAll();
		host.start();
	}

	private View.OnClickListener click(String name) {
		return v -> clicks.add(name);
	}

	/** Shows the dialog over the agent's activity; its view. */
	private View show(DialogFragment dialog) {
		// show only queues a fragment transaction. idle runs the main looper so the transaction
		// completes; without it getView would still return no view.
		dialog.show(host.activity.getSupportFragmentManager(), null);
		host.idle();
		return dialog.getView();
	}

	@Test
	public void twoButtonDialogShowsTextsAndRoutesButtons() {
		LmmTBDialogFragment dialog = new LmmTBDialogFragment();
		dialog.setTitleText("Title");
		dialog.setMessageText("Message");
		dialog.setOkOnClickListener(click("ok"));
		dialog.setCancelOnClickListener(click("cancel"));
		View root = show(dialog);
		assertEquals("Title", text(root, R.id.title));
		assertEquals("Message", text(root, R.id.comment));
		// Cancel is clicked before ok, so the expected order proves each button reaches its own
		// listener rather than both reaching one.
		root.findViewById(R.id.cancel_twobutton).performClick();
		root.findViewById(R.id.ok_twobutton).performClick();
		assertEquals(List.of("cancel", "ok"), clicks);
	}

	@Test
	public void oneButtonDialogShowsTextsAndRoutesButton() {
		LmmOBDialogFragment dialog = new LmmOBDialogFragment();
		dialog.setMessageText("Message");
		dialog.setOkOnClickListener(click("ok"));
		View root = show(dialog);
		// A title never set keeps the layout's own.
		assertEquals(host.app.getString(R.string.dialog_title_default), text(root, R.id.title));
		assertEquals("Message", text(root, R.id.comment));
		root.findViewById(R.id.ok_onebutton).performClick();
		assertEquals(List.of("ok"), clicks);
	}

	@Test
	public void progressShowsTitleAndOptionalCancel() {
		// The test passes View.GONE here and then expects the cancel button to start hidden.
		ApiProgress progress = new ApiProgress(host.activity, "Working", View.GONE);
		progress.setCancelButtonListener(click("cancel"));
		progress.show();
		assertEquals("Working", ((TextView) progress.findViewById(R.id.api_progress_title)).getText().toString());
		View cancel = progress.findViewById(R.id.api_cancelButton);
		assertEquals(View.GONE, cancel.getVisibility());

		// The listener was set while the button was hidden; the click after making it visible
		// shows that the listener was kept.
		progress.setCancelButtonVisible(View.VISIBLE);
		cancel.performClick();
		assertEquals(List.of("cancel"), clicks);
	}
}
