/*
 * Shows a non-cancelable connected dialog over a transparent screen each time the fragment starts.
 * It finishes the host activity either when the dialog's button is clicked or five seconds after
 * the dialog is shown. The delayed finish runs through a handler, and onStop removes it so it does
 * not fire after the fragment stops.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.JallanorConnectedDialogFragment;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupportMobile.R;

public class ConnectedFragment extends Fragment {

    private JallanorConnectedDialogFragment mConnectedDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_transparent, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to the started state shows a new dialog and
        // schedules a new timer.
        showConnectedDialog();
    }

    @Override
    public void onStop()  {
        // Removing the pending runnable keeps the timer from finishing the activity after this
        // fragment has stopped.
        mHandler.removeCallbacks(mKillActivityRunnable);
        super.onStop();
    }

    private void showConnectedDialog() {
        mConnectedDialog = new JallanorConnectedDialogFragment();
        // A non-cancelable dialog is not dismissed by back or an outside touch, which leaves only
        // the button and the timer to close it.
        mConnectedDialog.setCancelable(false);
        mConnectedDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss still works after the activity has saved its state,
                // where a plain dismiss would throw.
                mConnectedDialog.dismissAllowingStateLoss();
                getActivity().finish();
            }
        });
        mConnectedDialog.show(getFragmentManager(), "");

        // close the dialog and the activity automatically after 5 seconds
        mHandler.postDelayed(mKillActivityRunnable, 5000);
    }

    private Handler mHandler = new Handler();
    /**
     * Has the same effect as the dialog button; the null check skips the dismiss when no dialog
     * has been assigned.
     */
    private Runnable mKillActivityRunnable = new Runnable() {
        public void run() {
            if(mConnectedDialog != null)
                mConnectedDialog.dismissAllowingStateLoss();
            getActivity().finish();
        }
    };

    public interface ConnectedFragmentListner {
        void onReqChangeFragment(KNORemoteActivity.FragmentID changeFragment);
    }
}
