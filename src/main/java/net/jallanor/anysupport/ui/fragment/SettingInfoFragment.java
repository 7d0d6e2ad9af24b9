/*
 * Shows the main app and add-on version names, plus a button that opens the help URL through
 * AnySupportUtil.openURL. Back navigation goes to the hosting activity through
 * SettingInfoFragmentListner.onReqPrevFragment, which onAttach requires the activity to implement.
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

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

public class SettingInfoFragment extends Fragment implements View.OnClickListener{

	private SettingInfoFragmentListner mMainActivity;
	private AnySupportProperties mAnySupportProperties =
			AnySupportProperties.getInstance();
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.screen_option_info, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the hosting activity does not implement
		// SettingInfoFragmentListner.
		mMainActivity = (SettingInfoFragmentListner) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());
		
		TextView appVerText = (TextView) getActivity()
				.findViewById(R.id.screen_option_info_appver);
		TextView addonVerText = (TextView) getActivity()
				.findViewById(R.id.screen_option_info_addonver);
		
		Button inquiryButton = (Button) getActivity()
				.findViewById(R.id.button_option_info_web);
		
		inquiryButton.setOnClickListener(this);
		
		// Both version strings come from AnySupportProperties, looked up with this activity as
		// context.
		appVerText.setText(mAnySupportProperties.getMainAppVersionNanme(
				getActivity()));
		addonVerText.setText(mAnySupportProperties.getAddonAppVersionNanme(
				getActivity()));
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch(id) {
		case R.id.button_option_info_web:
			// The target is the help_url string resource.
			AnySupportUtil.openURL(getActivity(), getResources().getString(R.string.help_url));
			break;
		}
	}
	
	/**
	 * Called by the activity; this screen keeps no state, so it only asks to return to the
	 * previous fragment.
	 */
	public void onBackPressed() {
		mMainActivity.onReqPrevFragment();
	}
	
	public interface SettingInfoFragmentListner {
	    public void onReqPrevFragment();
	}
}
