/*
 * Confirms that the reset mail was sent, using two buttons wired in onCreateView. OK calls
 * onClickSendEmailSuccessOk on the listener stored by setListener. The exit mark gets the
 * View.OnClickListener stored by setExitClickListener. The two listeners are read at different
 * times, which sets the order in which a host must configure the dialog.
 */
package net.jallanor.lmm.androidagent.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import net.jallanor.lmm.androidagent.R;

/**
 * Tells that the password-reset mail went out. OK goes to the listener, the exit mark to the exit
 * click listener.
 */
public class LmmForgetPasswordSuccessDialogFragment extends DialogFragment {

    private ForgetPasswordSuccessDialogListner mListener;
    private View.OnClickListener mExitListener;

    public interface ForgetPasswordSuccessDialogListner {
        void onClickSendEmailSuccessOk();
    }

    public LmmForgetPasswordSuccessDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View xmlview = inflater.inflate(R.layout.dialog_forget_password_success, container);

        xmlview.findViewById(R.id.forget_success_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is read at click time, so setListener may be called before or after
                // the view is built.
                if (mListener != null) mListener.onClickSendEmailSuccessOk();
            }
        });
        // The exit listener is read only once, here, when the view is built. setExitClickListener
        // must therefore come before the dialog creates its view: a later call does not reach the
        // button, and a null value leaves it without a handler.
        xmlview.findViewById(R.id.forget_success_dialog_exit).setOnClickListener(mExitListener);
        return xmlview;
    }

    public void setListener(ForgetPasswordSuccessDialogListner listener) {
        mListener = listener;
    }

    public void setExitClickListener(View.OnClickListener listener) {
        mExitListener = listener;
    }
}
