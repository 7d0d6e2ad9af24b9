/*
 * Shows a dialog with no title and a transparent background, built from the screen_connected
 * layout, which keeps the screen on while it is visible. Its OK button runs the listener that was
 * supplied through setOnClickListener.
 */
package net.jallanor.anysupport.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import net.jallanor.anysupportMobile.R;
import net.jallanor.anysupport.util.AnySupportUtil;

public class JallanorConnectedDialogFragment extends DialogFragment {
	private View.OnClickListener mButtonListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated dialog has lost its listener, which is not saved, so it closes; its
		// ConnectedFragment shows a new one when it starts.
		AnySupportUtil.dismissIfRecreated(this, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.screen_connected);
        Button okButton = (Button)dialog.findViewById(R.id.button_alert_ok);
        // The listener field is read only here, once, so it has to be set before the dialog is
        // created.
        okButton.setOnClickListener(this.mButtonListener);
		return dialog;
	}

	/**
	 * Stores the listener for onCreateDialog. Calling this after the dialog has been built does
	 * not reach the button that is already showing.
	 */
	public void setOnClickListener(View.OnClickListener listener){
		this.mButtonListener = listener;
	}
}
