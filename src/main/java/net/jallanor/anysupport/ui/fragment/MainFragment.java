/*
 * Shows the in-session status screen: the agent's name and phone, the connection start time with
 * elapsed time, and buttons to pause screen sharing, open chat and end the session. Its state
 * comes from the shared AnySupportProperties singleton. Every user action goes to the hosting
 * activity through MainFragmentListner, which onAttach requires the activity to implement. The
 * activity calls back in through onBackPressed, onScreenSharingResumeByAgent and
 * onSessionRestored. The exit and restore-progress dialogs are kept in fields so later events can
 * dismiss them.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.JallanorProgressDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupportMobile.R;

public class MainFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Set in onAttach; the cast throws ClassCastException if the activity does not implement
	 * MainFragmentListner.
	 */
	private MainFragmentListner mMainActivity;
	private Chronometer mChronometerTime;
	private AnySupportProperties mAnySupportProperties =
			AnySupportProperties.getInstance();
	private AnySupportCustomDialogFragment mAnySupportCustomDialog;
	/**
	 * Kept so that onSessionRestored and the exit dialog's OK button can dismiss the restore
	 * progress dialog. It stays null unless a restore was under way when the view was set up.
	 */
	private JallanorProgressDialogFragment mConnectingProgressDialog;
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.screen_main, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainFragmentListner) activity;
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
		
		ToggleButton pauseButton = (ToggleButton) getActivity()
				.findViewById(R.id.button_main_app_pause);
		
		final Button chatButton = (Button) getActivity()
				.findViewById(R.id.button_chat);
		Button endButton = (Button) getActivity()
				.findViewById(R.id.button_end);
		
		// Each tick replaces the chronometer's own text with the start time and elapsed minutes
		// from elapsedTimetoString.
		mChronometerTime.setOnChronometerTickListener(
				new Chronometer.OnChronometerTickListener() {					
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						mChronometerTime.setText(elapsedTimetoString());
					}
				});
		
		// elapsedTimetoString treats this base as wall-clock milliseconds and compares it with
		// System.currentTimeMillis.
		mChronometerTime.setBase(mAnySupportProperties.mConnectionStartTime);
		mChronometerTime.start();
		
		agentNameText.setText(mAnySupportProperties.mAgentName);
		agentPhoneText.setText(mAnySupportProperties.mAgentPhone);
		
		pauseButton.setOnCheckedChangeListener(this);
		chatButton.setOnClickListener(this);
		endButton.setOnClickListener(this);
		
		// Pause Button
		if (mAnySupportProperties.mScreenCaptureMethod !=
				AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED &&
			!(mAnySupportProperties.mScreenCaptureMethod ==
				AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP &&
				mAnySupportProperties.mLollipopScreenCaptureStarted != true) &&
			!(mAnySupportProperties.mScreenCaptureMethod ==
			  	AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG &&
			  	mAnySupportProperties.mLollipopScreenCaptureStarted != true)) {
			// Reached when capture is permitted and, for either Lollipop capture method, the
			// capture has already started. Otherwise the toggle is hidden and the chat button
			// centered.
			showPauseButton();
		} else
			hidePauseButton();
		
		// Restores the paused state. Because the listener was attached above, setChecked(true)
		// also runs onCheckedChanged if the toggle was unchecked, which sets the flag again and
		// calls onReqPause(true).
		if (mAnySupportProperties.mIsScreenSharingPaused.get()) {
			pauseButton.setBackgroundResource(R.drawable.main_toggle_play);
			pauseButton.setChecked(true);
		}
		
		// A restore already under way when the view is built gets a blocking progress dialog,
		// which onSessionRestored later dismisses.
		if (mAnySupportProperties.mIsSessionResotring.get())
			showSessionRestroingProgressBar();
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Only the chat and end buttons use this listener; any other id does nothing.
		switch(id) {
		case R.id.button_chat:
			mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_CHAT);
			break;
		case R.id.button_end:
			showExitDialog();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		
		// Pause / resume screen sharing
		if (id == R.id.button_main_app_pause) {
			// The checked state mirrors mIsScreenSharingPaused, and the background swaps between
			// the play and stop drawables.
			if (isChecked) {
				buttonView.setBackgroundResource(R.drawable.main_toggle_play);
				mAnySupportProperties.mIsScreenSharingPaused.set(true);
				mMainActivity.onReqPause(true);
			} else {
				buttonView.setBackgroundResource(R.drawable.main_toggle_stop);
				mAnySupportProperties.mIsScreenSharingPaused.set(false);
				mMainActivity.onReqPause(false);
			}
		}
	}
	
	public void onBackPressed() {
		showExitDialog();
	}
	
	/**
	 * setChecked(false) runs onCheckedChanged when the toggle was checked, which clears the paused
	 * flag and calls onReqPause(false). The stop background is then also set directly.
	 */
	public void onScreenSharingResumeByAgent() {
		ToggleButton toggle = (ToggleButton) getActivity()
				.findViewById(R.id.button_main_app_pause);
		
		toggle.setChecked(false);
		toggle.setBackgroundResource(R.drawable.main_toggle_stop);
	}

	/**
	 * Dismisses any restore or exit dialog and shows a reconnected toast unless
	 * CustomResource.isBluebirdVer() is true, then finishes the hosting activity. The toast uses
	 * the application context, which outlives the finished activity.
	 */
	public void onSessionRestored() {
		if (mConnectingProgressDialog != null)
			mConnectingProgressDialog.dismissAllowingStateLoss();
		
		if (mAnySupportCustomDialog != null)
			mAnySupportCustomDialog.dismissAllowingStateLoss();
		
		String resMsg = getResources()
				.getString(R.string.toast_session_reconnected);
		
		if (!CustomResource.isBluebirdVer())
			Toast.makeText(getActivity().getApplicationContext(),
					resMsg, Toast.LENGTH_LONG).show();
		
		getActivity().finish();
	}
	
	@Override
	public void onDestroyView() {
		// Stops the chronometer so its tick listener no longer updates the text once the view is
		// gone.
		mChronometerTime.stop();
		super.onDestroyView();
	}
	
	/**
	 * Callbacks the hosting activity must implement: fragment navigation, pause requests and
	 * ending the session.
	 */
	public interface MainFragmentListner {	    
	    public void onReqChangeFragment(KNORemoteActivity.FragmentID fragment_id);
	    public void onReqPrevFragment();
	    public void onReqPause(boolean isPause);
	    public void onDisconnectedByAgent();
	}
	
	/**
	 * Example: a base of 14:03:20 local time and 125000 ms elapsed gives 125 total seconds, so
	 * seconds is 5 and minutes is 2, producing "14:03:20 (02:05 label)". Minutes are not wrapped
	 * into hours, so 90 minutes prints as 90.
	 */
	private String elapsedTimetoString() {
		long elapsedMillis = System.currentTimeMillis() -
				mChronometerTime.getBase();
		Calendar cl = Calendar.getInstance();
		
		cl.setTimeInMillis(mChronometerTime.getBase());
		
		// Holds total elapsed seconds at this point; the division below turns it into minutes.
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
	 * Hides the toggle and centers the chat button in its RelativeLayout parent; the visibility
	 * check makes repeat calls do nothing.
	 */
	private void hidePauseButton() {
		ToggleButton pauseButton = (ToggleButton) getActivity()
				.findViewById(R.id.button_main_app_pause);
		Button chatButton = (Button) getActivity()
				.findViewById(R.id.button_chat);
		
		if (pauseButton.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) chatButton.getLayoutParams();
			param.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			chatButton.setLayoutParams(param);
			
			pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Moves the chat button back to the right edge and shows the toggle, but only when the toggle
	 * is currently GONE.
	 */
	private void showPauseButton() {
		ToggleButton pauseButton = (ToggleButton) getActivity()
				.findViewById(R.id.button_main_app_pause);
		Button chatButton = (Button) getActivity()
				.findViewById(R.id.button_chat);
		
		if (pauseButton.getVisibility() == View.GONE) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) chatButton.getLayoutParams();
			param.removeRule(RelativeLayout.CENTER_IN_PARENT);
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			chatButton.setLayoutParams(param);
			
			pauseButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds a new non-cancelable quit dialog on every call and stores it in the field, which its
	 * buttons read when clicked. OK dismisses any restore progress dialog, tells the activity to
	 * disconnect, then closes the dialog; Cancel only closes it.
	 */
	private void showExitDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
				.setDialogMessage(getResources().getString(R.string.dialog_msg_quit))
				.setOKButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mConnectingProgressDialog != null)
							mConnectingProgressDialog.dismissAllowingStateLoss();
						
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
	
	/**
	 * The progress dialog cannot be cancelled. Its cancel button opens the quit dialog, so the
	 * restore ends only by quitting or through onSessionRestored.
	 */
	private void showSessionRestroingProgressBar() {
		String resMsg = getActivity().getResources()
				.getString(R.string.screen_end_message_02);
		mConnectingProgressDialog = new JallanorProgressDialogFragment(getActivity(),resMsg);
		
		mConnectingProgressDialog.setCancelable(false);
		mConnectingProgressDialog.setCancelOnClickListener(
				new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			showExitDialog();
		    		}
		    	});
		
		mConnectingProgressDialog.show(getFragmentManager(), "");
	}
}
