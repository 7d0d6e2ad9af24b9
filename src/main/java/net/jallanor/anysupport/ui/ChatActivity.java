/*
 * Hosts a ChatFragment across the whole screen and keeps the screen on while it is shown. On
 * creation it registers itself in the shared AnySupportProperties activity list and places the
 * fragment in the base layout; on destruction it removes itself from that list. The back key
 * finishes the activity.
 */
package net.jallanor.anysupport.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.customize.KNORemoteActivity;
import net.jallanor.anysupport.ui.fragment.ChatFragment;
import net.jallanor.anysupportMobile.R;

public class ChatActivity extends FragmentActivity implements ChatFragment.ChatFragmentListner 
{
	/**
	 * A new fragment for each activity instance, placed in onCreate.
	 */
	private ChatFragment mChatFragment = new ChatFragment();
	
	private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.screen_base);
		super.onCreate(savedInstanceState);
		
		Log.e("LinkMeMine", "[ChatActivity] onCreate.");
		
		mAnySupportProperties.addActivity(this);
		
		// Only logged; the fragment is still shown when the chat manager is missing.
		if (mAnySupportProperties.mTextChatManager == null)
		{
			Log.e("LinkMeMine", "[ChatActivity] mTextChatManager is null.");
		}
		
		FragmentManager fragmentManager = this.getSupportFragmentManager();	
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        
        // replace swaps out whatever fragment the container holds, including one the framework
        // restored after recreation.
        fragmentTransaction.replace(R.id.layout_parent, mChatFragment);
        // Commits even if the activity's state has already been saved, accepting that this change
        // may be lost.
        fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Paired with addActivity in onCreate, so the shared list does not keep this destroyed
		// activity.
		mAnySupportProperties.removeActivity(this);
	}
	
	@Override
	public void onReqChangeFragment(KNORemoteActivity.FragmentID id) 
	{
		// Not use
	}

	@Override
	public void onBackPressed() 
	{
		// Finishes the activity outright instead of running the default back handling.
		finish();
	}
}
