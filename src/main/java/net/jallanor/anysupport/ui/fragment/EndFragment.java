/*
 * Shows the end-of-session summary: start and end times read as long values from
 * AnySupportProperties and formatted as local clock times, plus the agent's name and phone. Once
 * the views are filled it wakes every thread waiting on mIsEndFragmentWait, and its exit button
 * closes the activity and ends the process.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class EndFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "AnySupport";

    private EndFragmentListner mMainActivity;
    private AnySupportProperties mAnySupportProperties = null;

    public interface EndFragmentListner
    {
        void onReqPrevFragment();
    }

    public EndFragment() {
        mAnySupportProperties = AnySupportProperties.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_end, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (EndFragmentListner)activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CustomResource.setLogoImage(getActivity());
        CustomResource.setMainTitleImage(getActivity());
        final TextView startTime = (TextView)getActivity().findViewById(R.id.screen_end_text_start_time);
        final TextView endTime = (TextView)getActivity().findViewById(R.id.screen_end_text_end_time);
        final TextView agentName = (TextView)getActivity().findViewById(R.id.screen_end_text_name);
        final TextView agentPhone = (TextView)getActivity().findViewById(R.id.screen_end_text_phone);
        final Button exitButton = (Button)getActivity().findViewById(R.id.button_end_app_exit);

        startTime.setText(timeToString(mAnySupportProperties.getLongInformation(getActivity(), "START_TIME")));
        endTime.setText(timeToString(mAnySupportProperties.getLongInformation(getActivity(), "END_TIME")));

        agentName.setText(mAnySupportProperties.getInformation(getActivity(), "AGENT_NAME"));
        agentPhone.setText(mAnySupportProperties.getInformation(getActivity(), "AGENT_PHONE"));
        exitButton.setOnClickListener(this);

        // notifyAll needs the monitor of the same object the waiters use; calling it without this
        // block throws IllegalMonitorStateException.
        synchronized (mAnySupportProperties.mIsEndFragmentWait) {
            AnySupportLog.v(TAG, String.format("[Main] EndFragment started"));
            mAnySupportProperties.mIsEndFragmentWait.notifyAll();
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_end_app_exit) {
            onBackPressed();
        }
    }

    /**
     * After finishing the activity, System.exit(0) ends the whole process, including any threads
     * still running.
     */
    public void onBackPressed() {
        getActivity().finish();
        System.exit(0);
    }

    /**
     * Converts milliseconds since the epoch to a 24-hour local time with two digits per field,
     * e.g. 9:05:03 in the afternoon becomes "21:05:03"; the date is dropped.
     */
    private String timeToString(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return String.format(Locale.getDefault(),"%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }
}
