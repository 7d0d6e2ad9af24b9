/*
 * Shows a full-screen progress dialog with a title text and a cancel button, built fresh each time
 * the framework asks for the dialog. The constructor fixes the text and whether the simple form is
 * used, and setCancelOnClickListener supplies the button's action; both are read only when
 * onCreateDialog runs, so they must be set before the fragment is shown. In the simple form both
 * the title and the button are hidden.
 */
package net.jallanor.anysupport.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.jallanor.anysupportMobile.R;
import net.jallanor.anysupport.util.AnySupportUtil;

public class JallanorProgressDialogFragment extends DialogFragment {

	/**
	 * When true, onCreateDialog hides both the cancel button and the title text, leaving only the
	 * rest of the layout visible.
	 */
	private boolean mSimpleUI = false;
	private String mProgressText = "";
	
	/**
	 * Read once in onCreateDialog; a listener set after the dialog is built does not reach the
	 * button already on screen.
	 */
	private View.OnClickListener mButtonCancelListener;
	protected Context mContext;


	/**
	 * For the framework, which recreates the fragment after a rotation or a process restore.
	 */
	public JallanorProgressDialogFragment() {
	}

	/**
	 * The context is used only here, to load the default progress message from resources.
	 */
	public JallanorProgressDialogFragment(Context context ) {
		mContext = context;
		mProgressText = mContext.getResources().getString(R.string.progress_message);
	}
	public JallanorProgressDialogFragment(Context context, String text) {
		mContext = context;
		mProgressText = text;
	}

	public JallanorProgressDialogFragment(Context context, boolean simpleUI) {
		mContext = context;
		mSimpleUI = simpleUI;
		mProgressText = mContext.getResources().getString(R.string.progress_message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated dialog has lost its text and cancel listener, which are not saved, so it
		// closes.
		AnySupportUtil.dismissIfRecreated(this, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Dialog dialog = new Dialog(getActivity());
		// Window features must be requested before setContentView below, otherwise the window
		// rejects the request.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setContentView(R.layout.jallanor_progress_bar);

		Button cancelButton = (Button) dialog.findViewById(R.id.button_alert_cancel);
		// In the simple form the listener is never attached; otherwise it is attached even when
		// null, which leaves the button without an action.
		if(mSimpleUI){
			cancelButton.setVisibility(View.GONE);
		}else{
			cancelButton.setOnClickListener(mButtonCancelListener);
		}

		TextView title = (TextView) dialog.findViewById(R.id.progress_title);
		title.setText(mProgressText);
		if(mSimpleUI){
			title.setVisibility(View.GONE);
		}
		return dialog;
	}

	public void setCancelOnClickListener(View.OnClickListener listener) {
		mButtonCancelListener = listener;
	}


}
