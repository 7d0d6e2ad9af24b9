/*
 * Shows the email-domain dialog over a plain AppCompatActivity and clicks its first two rows. It
 * checks that the listener receives each row's index together with its domain text.
 */
package net.jallanor.lmm.androidagent.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.jallanor.lmm.androidagent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EmailDomainDialogTest {

	@Test
	public void tappedDomainRowReachesListener() {
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
		// The theme is set on the activity before setup, so it is created with the app's AppTheme.
		controller.get().setTheme(R.style.AppTheme);
		AppCompatActivity activity = controller.setup().get();
		final List<String> picked = new ArrayList<>();
		LmmEmailDomainDialogFragment dialog = new LmmEmailDomainDialogFragment();
		dialog.setListener(new LmmEmailDomainDialogFragment.EmailDomainDialogListner() {
			@Override
			public void onSetEmailItem(int index, String domain) {
				picked.add(index + ":" + domain);
			}
		});
		dialog.show(activity.getSupportFragmentManager(), "DomainList");
		ShadowLooper.idleMainLooper();

		ListView list = dialog.getDialog().findViewById(R.id.email_domain_listview);
		String first = activity.getString(R.string.domain_list_default);
		String second = activity.getResources().getStringArray(R.array.email_domain_list)[0];
		for (int i = 0; i < 2; i++) {
			// Rows are built from the adapter rather than found on screen. Row 0 is the default
			// entry and row 1 the first item of email_domain_list, so the array sits one position
			// below the list index.
			View row = list.getAdapter().getView(i, null, list);
			row.findViewById(R.id.emailDefaultLayout).performClick();
		}

		assertEquals(2, picked.size());
		assertEquals("0:" + first, picked.get(0));
		assertEquals("1:" + second, picked.get(1));
	}
}
