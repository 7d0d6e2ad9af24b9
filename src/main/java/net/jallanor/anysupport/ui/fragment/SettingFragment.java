/*
 * Runs the options screen: opening the saved chat list and app access control, editing and
 * validating the server URL, toggling chat saving and uninstalling the app. ChangeUrlAsyncTask
 * checks a new server URL off the main thread. Only a URL that passes is saved, and a restart
 * dialog then finishes the activity. Back navigation depends on setParentFragmentIndex, which
 * records the screen that opened settings. The host must implement SettingFragmentListner to
 * receive navigation requests.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.JallanorProgressDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

public class SettingFragment extends Fragment implements View.OnClickListener{

	private SettingFragmentListner mMainActivity;
	private AnySupportProperties mAnySupportProperties =
			AnySupportProperties.getInstance();
	private AnySupportCustomDialogFragment mAnySupportCustomDialog;
	/**
	 * The screen back returns to. Only INTRO, DIALER or INIT are ever stored, and it stays null
	 * until one is set.
	 */
	private KNORemoteActivity.FragmentID mParentFragmentIndex;
	
	/**
	 * Shown by the URL task's onPreExecute and dismissed in its onPostExecute.
	 */
	private JallanorProgressDialogFragment mConnectingProgressDialog;
	private ChangeUrlAsyncTask mChangeUrlAsyncTask = null;
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.screen_option_settings, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (SettingFragmentListner) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());
		
		Button chatButton = (Button) getActivity()
				.findViewById(R.id.screen_option_settings_chatbtn);
		Button urlButton = (Button) getActivity()
				.findViewById(R.id.screen_option_settings_urlbtn);
		Button urlDefaultButton = (Button) getActivity()
				.findViewById(R.id.screen_option_settings_urlbtn_default);
		Button accessButton = (Button) getActivity()
				.findViewById(R.id.screen_option_settings_accessbtn);
		Button delProgramButton = (Button) getActivity()
				.findViewById(R.id.screen_option_settings_delprogrambtn);
		
		final EditText urlEditoText = (EditText) getActivity()
				.findViewById(R.id.screen_option_settings_urledit);
		
		CheckBox saveChatCheckBox = (CheckBox) getActivity()
				.findViewById(R.id.screen_option_settings_chatcheck);
		
		LinearLayout appAccessLayout = (LinearLayout) getActivity()
				.findViewById(R.id.screen_option_settings_appaccessview);
		
		LinearLayout saveServerUrlLayout = (LinearLayout) getActivity()
				.findViewById(R.id.screen_option_setting_saveserverurlview);
		
		chatButton.setOnClickListener(this);
		urlButton.setOnClickListener(this);
		urlDefaultButton.setOnClickListener(this);
		accessButton.setOnClickListener(this);
		delProgramButton.setOnClickListener(this);
		
		// The box starts with the saved server URL; edits are not saved unless the URL button's
		// check passes.
		urlEditoText.setText(mAnySupportProperties.getServerUrl(getActivity()));
		
		saveChatCheckBox.setChecked(mAnySupportProperties.getSaveChat(getActivity()));
		// Attached after setChecked so that restoring the saved value does not write it back; each
		// later change is saved at once.
		saveChatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAnySupportProperties.setSaveChat(getActivity(), isChecked);
			}
		});
		
		// Hides the app-access row when the user lacks that right, and the saved-server-URL row
		// when CustomResource.isSaveServerurlUse returns false.
		if (!mAnySupportProperties.hasAppAcessableCheckFunctionRight())
			appAccessLayout.setVisibility(View.GONE);
		
		if (!CustomResource.isSaveServerurlUse(getActivity()))
			saveServerUrlLayout.setVisibility(View.GONE);
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Looked up on every click because the URL and default buttons both need it.
		EditText urlEditText = (EditText) getActivity().findViewById(R.id.screen_option_settings_urledit);
		
		switch(id) {
		case R.id.screen_option_settings_chatbtn:
			mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_CHAT_LIST);
			break;
		case R.id.screen_option_settings_urlbtn:
			// Each click starts a new task with the trimmed text of the box.
			mChangeUrlAsyncTask = new ChangeUrlAsyncTask();
			mChangeUrlAsyncTask.execute(urlEditText.getText().toString().trim());
			break;
		case R.id.screen_option_settings_urlbtn_default:
			// Only fills the box; the default is saved only if the URL button then validates it.
			urlEditText.setText(getResources().getString(R.string.default_server_url));
			break;
		case R.id.screen_option_settings_accessbtn:
			mMainActivity.onReqChangeFragment(KNORemoteActivity.FragmentID.FRAGMENT_APP_ACCESS_CONTROL);
			break;
		case R.id.screen_option_settings_delprogrambtn:
			// Asks to uninstall this app's own package.
			AnySupportUtil.uninstallApp(getActivity(), getActivity().getPackageName());
			break;
		}
	}
	
	/**
	 * Any other id is ignored and the previous value is kept.
	 */
	public void setParentFragmentIndex(KNORemoteActivity.FragmentID parentIndex) {
		if (parentIndex == KNORemoteActivity.FragmentID.FRAGMENT_INTRO ||
			parentIndex == KNORemoteActivity.FragmentID.FRAGMENT_DIALER ||
			parentIndex == KNORemoteActivity.FragmentID.FRAGMENT_INIT)
			mParentFragmentIndex = parentIndex;
	}
	
	/**
	 * Resets the box to the saved URL, dropping unsaved edits. It then finishes the activity if
	 * settings was opened from INIT, and otherwise asks for the parent fragment; if no parent was
	 * recorded, null is passed.
	 */
	public void onBackPressed() {
		final EditText urlEditoText = (EditText) getActivity()
				.findViewById(R.id.screen_option_settings_urledit);
		
		urlEditoText.setText(mAnySupportProperties.getServerUrl(getActivity()));

		if (mParentFragmentIndex == KNORemoteActivity.FragmentID.FRAGMENT_INIT) {
			getActivity().finish();
		} else
			mMainActivity.onReqChangeFragment(mParentFragmentIndex);
	}
	
	public interface SettingFragmentListner {
	    public void onReqChangeFragment(KNORemoteActivity.FragmentID fragment_id);
	}
	
	/**
	 * OK finishes the hosting activity. There is no cancel button, and the dialog cannot be
	 * dismissed any other way.
	 */
	private void showRestartDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
		.setDialogMessage(getResources().getString(R.string.restart_check))
		.setOKButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		}).build();
		
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}
	
	/**
	 * The saved URL is left unchanged; OK only closes this dialog.
	 */
	private void showUrlErrorDialog() {
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder(getActivity())
		.setDialogMessage(getResources().getString(R.string.gosetting_check))
		.setOKButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAnySupportCustomDialog.dismissAllowingStateLoss();
			}
		}).build();
		
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}
	
	private void showConnectingProgressBar() {
		mConnectingProgressDialog = new JallanorProgressDialogFragment(getActivity(), true);
    	
		mConnectingProgressDialog.setCancelable(false);
		
    	mConnectingProgressDialog.show(getFragmentManager(), "");
	}
    /**
     * onPreExecute shows the progress dialog on the main thread, and doInBackground runs
     * checkUrlValidity on a worker thread. onPostExecute dismisses the dialog, then either saves
     * the URL and shows the restart dialog or shows the error dialog.
     */
    public class ChangeUrlAsyncTask extends AsyncTask
    <String, Void, Boolean> {
    	String urlToChange;
    	
    	@Override
    	protected void onPreExecute() {
    		showConnectingProgressBar();
    		
    		super.onPreExecute();
    	}
    	
		@Override
		protected Boolean doInBackground(String... urls) {
			// Only the first argument is used. It is kept in a field so that onPostExecute saves
			// the same string that was checked.
			urlToChange = urls[0];
			
			return AnySupportUtil.checkUrlValidity(urlToChange);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			mConnectingProgressDialog.dismissAllowingStateLoss();
			
			if (result) {
				mAnySupportProperties.setServerUrl(getActivity(), urlToChange);
				showRestartDialog();
			} else
				showUrlErrorDialog();
		}
    }
}
