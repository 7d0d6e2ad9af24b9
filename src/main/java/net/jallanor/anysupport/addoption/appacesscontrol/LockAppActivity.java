/*
 * Shows the lock screen for one blocked app with its icon and name, and turns the user's choice
 * into a grant on the shared app access manager. Allow once, allow in this list and always allow
 * each end the screen after recording the grant, while cancel or back sends the user to the home
 * screen. While the screen is in front, the shared input-permission flag stays false, and it is
 * registered in the shared activity list from creation to destruction.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class LockAppActivity extends Activity implements OnClickListener{

	private static final String TAG = "AnySupport";

	/**
	 * Gives access to the shared properties object that holds the access manager and the input
	 * flag.
	 */
	private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();
	
	private String mPackageName;
	
	@Override
	public void onBackPressed() {
		cancel();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_check_app);
		
		// The package name comes from the PACKAGE_NAME extra set by the access manager when it
		// opens this screen.
		mPackageName = getIntent().getStringExtra("PACKAGE_NAME");
		
		Button buttonOne = (Button)findViewById(R.id.button_check_app_one);
		Button buttonThis = (Button)findViewById(R.id.button_check_app_this);
		Button buttonAlways = (Button)findViewById(R.id.button_check_app_always);
		Button buttonCancel = (Button)findViewById(R.id.button_check_app_cancel);
		
		buttonOne.setOnClickListener(this);
		buttonThis.setOnClickListener(this);
		buttonAlways.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		
		ImageView imageView = (ImageView) findViewById(R.id.application_icon);
		TextView textView = (TextView) findViewById(R.id.application_name);

		PackageManager pm = getPackageManager();

		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(mPackageName, 0);
			
			Drawable appIcon = appInfo.loadIcon(pm);
			imageView.setBackgroundDrawable(appIcon);
			
			String appName = appInfo.loadLabel(pm).toString();	
			// An empty label falls back to the package name, as does a package that cannot be
			// found.
			if(appName.isEmpty()) {
				appName = mPackageName;
			} 
			
			textView.setText(appName);
			
		} catch (NameNotFoundException e) {
			AnySupportLog.v(TAG, String.format("[Main] Lock App <error : %s>", e.toString()));

			textView.setText(mPackageName);
		}

		mAnySupportProperties.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		mAnySupportProperties.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {	
		// Clearing the flag before super.onResume and setting it again after super.onPause keeps
		// it false for the whole time the screen is shown.
		mAnySupportProperties.mIsPermitAgentInput.set(false);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAnySupportProperties.mIsPermitAgentInput.set(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_check_app_one:
			mAnySupportProperties.mAppAccessManager.addOnceAccessibleApp(mPackageName);
			break;
		case R.id.button_check_app_this:
			mAnySupportProperties.mAppAccessManager.addAccessibleList(mPackageName);
			break;
		case R.id.button_check_app_always:
			mAnySupportProperties.mAppAccessManager.addAlwaysAccessibleList(mPackageName);
			break;
		// The cancel button and any other view id come here and return early, because cancel
		// already finishes the activity.
		default:
			cancel();
			return;
		}
		finish();
	}
	
	/**
	 * Starts the home launcher so the user leaves the blocked app, then closes this screen without
	 * granting anything.
	 */
	private void cancel() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
		);
		
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		
		finish();
	}
}
