/*
 * Single activity that hosts every screen as a fragment, swapping one at a time into layout_parent
 * and tracking the current and previous screen. Fragments call back through their listener
 * interfaces; those calls either switch screens or become numbered Messages sent to
 * AnySupportMainService through a bound Messenger, and the service replies through this activity's
 * own Messenger to HandleMainMessage, which passes results only to the fragment on screen.
 * onCreate copies URL-scheme parameters into the shared AnySupportProperties, picks the first
 * screen from connection state, an intent extra and the session-restore flag, then starts and
 * binds the service as needed. onDestroy unbinds, and stops the service only when no session is
 * connected and the end screen was not reached.
 */
package net.jallanor.anysupport.ui.customize;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.jallanor.anysupport.addoption.chat.ChatContentListInfo;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.fragment.AppAccessibleFragment;
import net.jallanor.anysupport.ui.fragment.ChatFragment;
import net.jallanor.anysupport.ui.fragment.ChatListContentFragment;
import net.jallanor.anysupport.ui.fragment.ChatListFragment;
import net.jallanor.anysupport.ui.fragment.ConnectedFragment;
import net.jallanor.anysupport.ui.fragment.DialerFragment;
import net.jallanor.anysupport.ui.fragment.EndFragment;
import net.jallanor.anysupport.ui.fragment.InitFragment;
import net.jallanor.anysupport.ui.fragment.IntroFragment;
import net.jallanor.anysupport.ui.fragment.MainFragment;
import net.jallanor.anysupport.ui.fragment.SessionRestoreFragment;
import net.jallanor.anysupport.ui.fragment.SettingFragment;
import net.jallanor.anysupport.ui.fragment.SettingInfoFragment;
import net.jallanor.anysupport.ui.fragment.SplashFragment;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

/**
 * Implements the listener of every hosted fragment, so each fragment reports to this one activity.
 */
public class KNORemoteActivity extends FragmentActivity  implements SplashFragment.SplashFragmentListner, InitFragment.InitFragmentListner, IntroFragment.IntroFragmentListner,
SettingInfoFragment.SettingInfoFragmentListner, SettingFragment.SettingFragmentListner, AppAccessibleFragment.AppAccessibleFragmentListner, ChatListFragment.ChatListInfoFragmentListner, ChatListContentFragment.ChatListContentFragmentListner, 
DialerFragment.DialerFragmentListner, MainFragment.MainFragmentListner, EndFragment.EndFragmentListner, ChatFragment.ChatFragmentListner, ConnectedFragment.ConnectedFragmentListner, SessionRestoreFragment.SessionRestoreFragmentListner {
	
	private static final String TAG = "AnySupport";
	/**
	 * Each fragment is created once with the activity and reused on every switch, so values set on
	 * an instance, such as the chat list content, remain between visits.
	 */
	private SplashFragment mSplashFragment = new SplashFragment();
	private InitFragment mInitFragment = new InitFragment();
	private IntroFragment mIntroFragment = new IntroFragment();
	
	private SettingFragment mSettingFragment = new SettingFragment();
	private SettingInfoFragment mSettingInfoFragment = new SettingInfoFragment();
	private AppAccessibleFragment mAppAccessibleFragment = new AppAccessibleFragment();

	private DialerFragment mDialerFragment = new DialerFragment();
	private ConnectedFragment mConnectedFragment = new ConnectedFragment();	
	private MainFragment mMainFragment = new MainFragment();
	
	private ChatListFragment mChatListFragment = new ChatListFragment();
	private ChatListContentFragment mChatListContentFragment = new ChatListContentFragment();
	private ChatFragment mChatFragment = new ChatFragment();
	
	private EndFragment mEndFragment = new EndFragment();
	private SessionRestoreFragment mSessionRestoreFragment = new SessionRestoreFragment();

	
	/**
	 * The ordinal is what the "fragmentID" intent extra carries, so reordering these constants
	 * changes which screen a given number opens.
	 */
	public enum FragmentID{
		FRAGMENT_SPLASH, FRAGMENT_INIT, FRAGMENT_INTRO, FRAGMENT_SETTING, FRAGMENT_SETTING_INFO, FRAGMENT_APP_ACCESS_CONTROL,
		FRAGMENT_DIALER, FRAGMENT_MAIN, FRAGMENT_CONNECTED, FRAGMENT_CHAT_LIST, FRAGMENT_CHAT_LIST_CONTENT, FRAGMENT_CHAT,
		FRAGMENT_END, FRAGMENT_SESSION_RESTORE
	}
	
	/**
	 * Only one step of history is kept: the previous index is the screen onReqPrevFragment returns
	 * to.
	 */
	private FragmentID mCurrentFragmentIndex;
	private FragmentID mPreviousFragmentIndex;
	
	/**
	 * The messenger wrapping this handler is sent to the service as replyTo, which is how replies
	 * reach HandleMainMessage on the main thread.
	 */
	private MainMessageHandler mMainHandler = new MainMessageHandler(this);
	private Messenger mMainMessenger = new Messenger(mMainHandler);
	/**
	 * Null until onServiceConnected and reset on disconnect; sendToServiceMessenger treats null as
	 * a lost service.
	 */
	private Messenger mServiceMessenger;

	private AnysupportServiceConnection mAnysupportServiceConnection = new AnysupportServiceConnection();	
	private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState); 
		
		// Requested before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		this.setContentView(R.layout.screen_base);
		
		// On API 26 no orientation is requested at all. Elsewhere the Korail variant and phones
		// are held to portrait, tablets whose default is landscape are held to landscape, and
		// other tablets are left free.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			if (CustomResource.isKorailVer(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				if (!AnySupportUtil.isTablet(this)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else{
					if(AnySupportUtil.getDeviceDefaultOrientation(this) == Configuration.ORIENTATION_LANDSCAPE){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);					
					}
				}
			}
		}


		// Registered in the shared list; onDestroy removes it only on its connected or ended path.
		mAnySupportProperties.addActivity(this);
		
		AnySupportLog.v(TAG, "[Main] maxMemory:"+Long.toString(Runtime.getRuntime().maxMemory()));
		
		Intent intent = this.getIntent();
		
		if(intent != null){
			Uri data = intent.getData();
			if(data != null){
				String accessCode = data.getQueryParameter("accessCode");			
				String kmsAddr = data.getQueryParameter("kmsAddr");
				String kmsPort = data.getQueryParameter("kmsPort");
				String ap2pAddr = data.getQueryParameter("ap2pAddr");
				String ap2pPort = data.getQueryParameter("ap2pPort");
				String urlAddr = data.getQueryParameter("urlAddr");
				
				// A missing parameter becomes empty and an empty value never overwrites the shared
				// field. For "?accessCode=123&kmsPort=x" the access code becomes "123", while the
				// KMS port keeps its old value because "x" fails to parse.
				accessCode = (accessCode != null) ? accessCode : "";
				kmsAddr = (kmsAddr != null) ? kmsAddr : "";
				kmsPort = (kmsPort != null) ? kmsPort : "";
				ap2pAddr = (ap2pAddr != null) ? ap2pAddr : "";
				ap2pPort = (ap2pPort != null) ? ap2pPort : "";
				urlAddr = (urlAddr != null) ? urlAddr : "";
				
				AnySupportLog.v(TAG, String.format("[Main] MainActivity onCreate <UrlScheme receivedata : %s>", data.toString()));
				AnySupportLog.v(TAG, String.format("[Main] MainActivity onCreate <UrlScheme AccessCode : %s><kmsAddr : %s><kmsPort : %s><ap2pAddr : %s><ap2pPort : %s><urlAddr : %s>", accessCode, kmsAddr, kmsPort, ap2pAddr, ap2pPort, urlAddr));
				
				if(accessCode != null && !accessCode.isEmpty())
					mAnySupportProperties.mUrlSchemeAccessCode = accessCode;
				if(kmsAddr != null && !kmsAddr.isEmpty())
					mAnySupportProperties.mUrlSchemeKmsAddr = kmsAddr;
				// A port that is not a number is passed over, as an empty one is.
				try {
					if(kmsPort != null && !kmsPort.isEmpty())
						mAnySupportProperties.mUrlSchemeKmsPort = Integer.parseInt(kmsPort);
				} catch (NumberFormatException e) {
				}
				if(ap2pAddr != null && !ap2pAddr.isEmpty())
					mAnySupportProperties.mUrlSchemeAp2pAddr = ap2pAddr;
				try {
					if(ap2pPort != null && !ap2pPort.isEmpty())
						mAnySupportProperties.mUrlSchemeAp2pPort = Integer.parseInt(ap2pPort);
				} catch (NumberFormatException e) {
				}
				if(urlAddr != null && !urlAddr.isEmpty())
					mAnySupportProperties.mUrlSchemeUrlAddr = urlAddr;
			}
		}

		FragmentID targetFragID;
		// Default start screen: the main screen when a session is already connected, otherwise the
		// splash screen.
		targetFragID = (mAnySupportProperties.mIsConnected.get()) ? FragmentID.FRAGMENT_MAIN : FragmentID.FRAGMENT_SPLASH;

		// The intent extra, when present, is taken as a FragmentID ordinal and replaces the
		// default; without it the default ordinal is read back unchanged.
		targetFragID = FragmentID.values()[intent.getIntExtra("fragmentID", targetFragID.ordinal())];
		
		AnySupportLog.v(TAG, String.format("[Main] MainActivity onCreate <connected : %b><fragmentID : %d>", mAnySupportProperties.mIsConnected.get(), targetFragID.ordinal()));
		// The main screen needs a live connection, so without one the start falls back to splash.
		if(targetFragID == FragmentID.FRAGMENT_MAIN && !mAnySupportProperties.mIsConnected.get()){
			targetFragID = FragmentID.FRAGMENT_SPLASH;
		}
		
		// A session being restored always opens the main screen, overriding both the connection
		// check and the extra.
		if(mAnySupportProperties.mIsSessionResotring.get()){
			targetFragID = FragmentID.FRAGMENT_MAIN;
		}
		
		
		// Both indices are set first, so after changeFragment copies current into previous, the
		// previous screen equals the start screen.
		mPreviousFragmentIndex = targetFragID;
		mCurrentFragmentIndex = targetFragID;
		changeFragment(targetFragID);
		
		// 접속완료(true), 세션복구(check), 아닌경우(splash fragment), 아닌경우(else)
		if(!mAnySupportProperties.mIsConnected.get() && !mAnySupportProperties.mIsSessionResotring.get() && mCurrentFragmentIndex != FragmentID.FRAGMENT_SPLASH){
			// The index is marked END without showing the end screen, so the service is not bound
			// below and onDestroy will not stop it. Splash while not connected starts the service;
			// a connected start only binds.
			mCurrentFragmentIndex = FragmentID.FRAGMENT_END;			
		}else if(!mAnySupportProperties.mIsConnected.get() && mCurrentFragmentIndex == FragmentID.FRAGMENT_SPLASH){
			startAnySupportService();
		}
		
		if( mCurrentFragmentIndex != FragmentID.FRAGMENT_END ){
			bindAnySupportService();
		}		
	}

	@Override
	protected void onDestroy(){
		AnySupportLog.v(TAG, "[Main] onDestroy");

		// Device admin is unregistered only for this capture method.
		if(mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD){
			AnySupportUtil.unregisterDeviceAdmin(this);
		}
		
		// Unbinding happens before the stop decision, so the service no longer has this activity
		// as a client when it is stopped.
		unbindAnySupportService();
		
		// The service is stopped only before any session exists; once connected or ended it keeps
		// running and only this activity is removed from the shared list.
		if( !mAnySupportProperties.mIsConnected.get()  && mCurrentFragmentIndex != FragmentID.FRAGMENT_END){
			AnySupportLog.v(TAG, "[Main] Stop");
			stopAnySupportService();
		}else{
			AnySupportLog.v(TAG, "[Main] End");
			mAnySupportProperties.removeActivity(this);
		}
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		
		// Most screens handle back themselves; INIT closes the activity, while SPLASH, INTRO,
		// DIALER and CONNECTED fall through to the default system behaviour.
		switch(mCurrentFragmentIndex){
			
		case FRAGMENT_INIT:
			finish();
			break;
			
		case FRAGMENT_SESSION_RESTORE:
			mSessionRestoreFragment.onBackPressed();
			break;
		case FRAGMENT_MAIN:
			mMainFragment.onBackPressed();
			break;
		case FRAGMENT_SETTING:
			mSettingFragment.onBackPressed();
			break;
		case FRAGMENT_SETTING_INFO:
			mSettingInfoFragment.onBackPressed();
			break;
		case FRAGMENT_APP_ACCESS_CONTROL:
			mAppAccessibleFragment.onBackPressed();
			break;
		case FRAGMENT_CHAT_LIST:
			mChatListFragment.onBackPressed();
			break;
		case FRAGMENT_CHAT_LIST_CONTENT:
			mChatListContentFragment.onBackPressed();
			break;
		case FRAGMENT_CHAT:
			mChatFragment.onBackPressed();
			break;
		case FRAGMENT_END:
			mEndFragment.onBackPressed();
			break;
		default:
			super.onBackPressed();
		}
	}
	
	private void changeFragment(FragmentID targetIndex){
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		// An id with no fragment returns before any change, so neither the screen nor the indices
		// move.
		if(getFragment(targetIndex) == null){
			return;
		}else{
			fragmentTransaction.replace(R.id.layout_parent, getFragment(targetIndex));
		}
		
		// Allowing state loss lets a switch go through after the activity has saved its state, for
		// instance when a service message arrives while it is in the background, at the cost of
		// that switch being lost if the state is later restored.
		fragmentTransaction.commitAllowingStateLoss();
	
		if(targetIndex == FragmentID.FRAGMENT_SETTING){
			// Called before the indices move, so the settings screen receives the screen being
			// left, which is where it returns to.
			mSettingFragment.setParentFragmentIndex(mCurrentFragmentIndex);
		}		
		
		// Indices update even when the target equals the current screen, in which case previous
		// becomes that same screen.
		mPreviousFragmentIndex = mCurrentFragmentIndex;
		mCurrentFragmentIndex = targetIndex;
	}

	private Fragment getFragment(FragmentID targetFragmentID) {
		
		switch(targetFragmentID){
		case FRAGMENT_SPLASH:
			return mSplashFragment;
		case FRAGMENT_INIT:
			return mInitFragment;
		case FRAGMENT_INTRO:
			return mIntroFragment;
		case FRAGMENT_SETTING:
			return mSettingFragment;
		case FRAGMENT_SETTING_INFO:
			return mSettingInfoFragment;
		case FRAGMENT_APP_ACCESS_CONTROL:
			return mAppAccessibleFragment;
		case FRAGMENT_DIALER:
			return mDialerFragment;
		case FRAGMENT_SESSION_RESTORE:
			return mSessionRestoreFragment;
		case FRAGMENT_MAIN:
			return mMainFragment;
		case FRAGMENT_CONNECTED:
			return mConnectedFragment;
		case FRAGMENT_CHAT_LIST:
			return mChatListFragment;
		case FRAGMENT_CHAT_LIST_CONTENT:
			return mChatListContentFragment;
		case FRAGMENT_CHAT:
			return mChatFragment;
		case FRAGMENT_END:
			return mEndFragment;
		default:
			AnySupportLog.v(TAG, "[Main] get fragment error");
			break;
		}
		
		return null;
	}

	@Override
	public void onReqChangeFragment(FragmentID targetIndex) {
		changeFragment(targetIndex);
	}
	
	@Override
	public void onReqPrevFragment() {
		// Only one step back is kept: with current A and previous B, this shows B and makes A the
		// previous screen, so repeated calls alternate between the two.
		changeFragment(mPreviousFragmentIndex);
	}
	
	@Override
	public void onReqChangeToChatListContentFragment(ArrayList<ChatContentListInfo> chatList, String targetDate) {
		// The list and date are set on the reused instance before it is shown.
		mChatListContentFragment.setChatContentDB(chatList);
		mChatListContentFragment.setSelectedChatDate(targetDate);
		changeFragment(FragmentID.FRAGMENT_CHAT_LIST_CONTENT);
	}

	@Override
	public void onPrepareScreenCaptureRequest() {
		// Sends request 3; if it cannot be delivered the service has already been stopped and the
		// activity closes.
		if(! sendToServiceMessenger(Message.obtain(null, 3)) ){
			finish();
		}
	}
	
	@Override
	public void onReqKmsConnect(int accessCode) {
		Message msg = Message.obtain(null, 4);
		// The access code travels in arg1 of message 4.
		msg.arg1 = accessCode;
		sendToServiceMessenger(msg);
	}
	
	@Override
	public void onDisconnectedByAgent() {
		sendToServiceMessenger(Message.obtain(null, 6));
	}
	
	@Override
	public void onReqCancelConnect() {
		sendToServiceMessenger(Message.obtain(null, 5));
	}
	
	@Override
	public void onReqPause(boolean isPause) {
		Message msg = Message.obtain(null, 7);
		// arg1 is 1 to pause and 0 to resume.
		msg.arg1 = isPause ? 1 : 0;
		sendToServiceMessenger(msg);
	}
	
	private void startAnySupportService(){
		AnySupportLog.v(TAG, "[Main] startAnySupportService");
		// A started service keeps running after unbinding, which is what lets an active session
		// outlive this activity.
		startService(new Intent(this, AnySupportMainService.class));
	}
	
	private void stopAnySupportService(){
		try{
			stopService(new Intent(this, AnySupportMainService.class));
		}catch(Exception e){
			AnySupportLog.v(TAG, String.format("[Main<->Web] stopService <error : %s>", e.toString()));			
		}
	}
	
	private void bindAnySupportService(){
		Intent anysupportServiceIntent = new Intent(this, AnySupportMainService.class);
		// Flags of 0 do not include BIND_AUTO_CREATE, so the bind connects only to a service that
		// has already been started.
		bindService(anysupportServiceIntent, mAnysupportServiceConnection, 0);		
	}
	
	private void unbindAnySupportService(){
		
		// Only when bound: message 2 is sent with this activity's messenger as replyTo before the
		// connection is released.
		if(mServiceMessenger != null){
			Message msg = Message.obtain(null, 2);
			msg.replyTo = mMainMessenger;
			sendToServiceMessenger(msg);
			unbindService(mAnysupportServiceConnection);
		}
	}

	/**
	 * Static, holding only a weak reference, so queued messages do not keep a destroyed activity
	 * alive; a message that arrives after the activity is gone is dropped.
	 */
	private static class MainMessageHandler extends Handler{

		private final WeakReference<KNORemoteActivity> mActivity;

		public MainMessageHandler(KNORemoteActivity activity) {
			mActivity = new WeakReference<KNORemoteActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg){
			KNORemoteActivity activity = mActivity.get();
			if (activity != null) {
				activity.HandleMainMessage(msg);
			}
		}
	}

	private void HandleMainMessage(Message msg) {		

		// Results reach a fragment only while it is the current screen; for example, a code 1
		// result arriving while the main screen is shown is ignored.
		switch (msg.what) {			
			case	1:								// KMS 접속 결과
				if(mCurrentFragmentIndex == FragmentID.FRAGMENT_DIALER){
					mDialerFragment.updateKmsConnectRes(msg.arg1);
				}
				break;

			case	2:								// 화상 접속 결과
				if(mCurrentFragmentIndex == FragmentID.FRAGMENT_DIALER){
					mDialerFragment.updateAp2pConnectRes(msg.arg1);
				}
				break;

			case	12:								// 세션회복
				if(mCurrentFragmentIndex == FragmentID.FRAGMENT_MAIN && msg.arg1 == 1){
					mMainFragment.onSessionRestored();
				}
				break;

			case	3:
				// Code 3 is sent straight back to the service as the capture request; a tablet is
				// then freed to rotate and the app is brought to the front.
				onPrepareScreenCaptureRequest();					// 스크린 캡쳐 준비 
				
				if(AnySupportUtil.isTablet(this)){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				}

				AnySupportUtil.moveApplicationToFront(this, this.getPackageName());
				AnySupportLog.v(TAG, String.format("[Service -> Main] Addon Installed"));
				break;

			case	4:
				if(mCurrentFragmentIndex == FragmentID.FRAGMENT_INIT){
					// Any nonzero arg1 counts as success.
					mInitFragment.updatePrepareScreenCaptureResult(msg.arg1 != 0);
				}
				break;
				
			case	6:
				if(mCurrentFragmentIndex == FragmentID.FRAGMENT_MAIN){
					mMainFragment.onScreenSharingResumeByAgent();
				}
				break;
						
			case	5:
			case	8:								// session ended by the service, or the connect failed on the dialer
				// On the dialer, code 8 is a connect result passed to the dialer; code 5, or code
				// 8 on any other screen, switches to the end screen.
				if(msg.what == 8 && mCurrentFragmentIndex == FragmentID.FRAGMENT_DIALER){
					mDialerFragment.updateAp2pConnectRes(msg.arg1);
					break;
				}
				changeFragment(FragmentID.FRAGMENT_END);
				break;
		}
	}

	private boolean sendToServiceMessenger(Message msg) {
		boolean result = false;
		// Without a bound messenger the service is stopped and the end screen shown, and false is
		// returned, so onPrepareScreenCaptureRequest also finishes the activity.
		if( mServiceMessenger == null ){
			stopAnySupportService();
			changeFragment(FragmentID.FRAGMENT_END);
		}else{
			try{
				mServiceMessenger.send(msg);
				result = true;
			}catch(RemoteException e){
				// A failed send stops the service but leaves the current screen in place, unlike
				// the unbound case above.
				stopAnySupportService();
				AnySupportLog.v(TAG, String.format("[Main -> Service] Send to Service <error : %s>", e.toString()));
			}
		}
		
		return result;
	}
	
	private class AnysupportServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The first message sent after binding is code 1 carrying this activity's messenger,
			// so the service can reply; the splash screen is told only if it is still the current
			// screen.
			mServiceMessenger = new Messenger(service);
			Message msg = Message.obtain(null, 1);
			msg.replyTo = mMainMessenger;							
			sendToServiceMessenger(msg);
			
			if(mCurrentFragmentIndex == FragmentID.FRAGMENT_SPLASH){
				mSplashFragment.onServiceConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the messenger makes later sends take the stop-and-end path in
			// sendToServiceMessenger.
			mServiceMessenger = null;
		}
	}
}
