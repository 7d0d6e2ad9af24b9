/*
 * Shows the screen used while a session is being restored: the agent's name and phone, the
 * connection start time with a ticking elapsed counter, and an end button. It reads the same view
 * ids and AnySupportProperties fields as MainFragment but offers no chat or pause. Ending the
 * session, from the end button or from onBackPressed called by the activity, passes through a
 * confirmation dialog. After confirmation it calls
 * SessionRestoreFragmentListner.onDisconnectedByAgent.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupportMobile.R;

public class SessionRestoreFragment extends Fragment implements View.OnClickListener{

	/**
	 * Set in onAttach; the hosting activity must implement SessionRestoreFragmentListner or the
	 * cast throws ClassCastException.
	 */
	private SessionRestoreFragmentListner mMainActivity;
	private Chronometer mChronometerTime;
	private AnySupportProperties mAnySupportProperties =
			AnySupportProperties.getInstance();
	private AnySupportCustomDialogFragment mAnySupportCustomDialog;
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.screen_sessionrestore, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (SessionRestoreFragmentListner) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());
		
		mChronometerTime = (Chronometer) getActivity()
				.findViewById(R.id.screen_main_text_time);
		
		TextView agentNameText = (TextView) getActivity()
				.findViewById(R.id.screen_main_text_name);
		TextView agentPhoneText = (TextView) getActivity()
				.findViewById(R.id.screen_main_text_phone);
		
		Button endButton = (Button) getActivity()
				.findViewById(R.id.button_end);
		
		// Each tick overwrites the chronometer text with the start time and elapsed minutes and
		// seconds from elapsedTimetoString.
		mChronometerTime.setOnChronometerTickListener(
				new Chronometer.OnChronometerTickListener() {					
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						mChronometerTime.setText(elapsedTimetoString());
					}
				});
		
		mChronometerTime.setBase(mAnySupportProperties.mConnectionStartTime);
		mChronometerTime.start();
		
		agentNameText.setText(mAnySupportProperties.mAgentName);
		agentPhoneText.setText(mAnySupportProperties.mAgentPhone);
		
		endButton.setOnClickListener(this);
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch(id) {
		case R.id.button_end:
			showExitDialog();
			break;
		}
	}
	
	public void onBackPressed() {
		showExitDialog();
	}
	
	@Override
	public void onDestroyView() {
		// Stops the ticking started in onActivityCreated once the view is destroyed.
		mChronometerTime.stop();
		super.onDestroyView();
	}
	
	public interface SessionRestoreFragmentListner {	    
	    public void onReqChangeFragment(KNORemoteActivity.FragmentID fragment_id);
	    public void onReqPrevFragment();
	    public void onDisconnectedByAgent();
	}
	
	/**
	 * Treats the base as wall-clock milliseconds. Example: 61000 ms elapsed gives 61 total
	 * seconds, shown as "01:01" after the local start time in HH:mm:ss. Minutes keep counting past
	 * 59.
	 */
	private String elapsedTimetoString() {
		long elapsedMillis = System.currentTimeMillis() -
				mChronometerTime.getBase();
		Calendar cl = Calendar.getInstance();
		
		cl.setTimeInMillis(mChronometerTime.getBase());
		
		long minutes = elapsedMillis / 1000;
		long seconds = minutes % 60;
		
		minutes /= 60;
		
		String resMin = getResources().getString(R.string.screen_main_time_elapsed);
		String timeString = String.format(Locale.getDefault(),
				"%02d:%02d:%02d (%02d:%02d %s)", cl.get(Calendar.HOUR_OF_DAY),
				cl.get(Calendar.MINUTE), cl.get(Calendar.SECOND),
				minutes, seconds, resMin);
		
		return timeString;
	}
	
	/**
	 * Each call builds and stores a new non-cancelable dialog, and its listeners dismiss whatever
	 * dialog the field holds when clicked. OK asks the activity to disconnect before closing.
	 */
	private void showExitDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
				.setDialogMessage(getResources().getString(R.string.dialog_msg_quit))
				.setOKButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMainActivity.onDisconnectedByAgent();
						
						mAnySupportCustomDialog.dismissAllowingStateLoss();
					}
				}).setCancelButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAnySupportCustomDialog.dismissAllowingStateLoss();
					}
				})
				.build();
		
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}
}
