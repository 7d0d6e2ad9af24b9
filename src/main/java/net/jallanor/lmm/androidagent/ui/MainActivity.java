package net.jallanor.lmm.androidagent.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.sdk.KNORemoteSDKEvent;
import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.data.MainDisplayData;
import net.jallanor.lmm.androidagent.data.ManagerListData;
import net.jallanor.lmm.androidagent.protocol.ProtocolInternal;
import net.jallanor.lmm.androidagent.service.LmmMainService;
import net.jallanor.lmm.androidagent.ui.fragment.ConnectLogFragment;
import net.jallanor.lmm.androidagent.ui.fragment.CopyRightFragment;
import net.jallanor.lmm.androidagent.ui.fragment.JoinFragment;
import net.jallanor.lmm.androidagent.ui.fragment.LoginFragment;
import net.jallanor.lmm.androidagent.ui.fragment.MainFragment;
import net.jallanor.lmm.androidagent.ui.fragment.SplashFragment;
import net.jallanor.lmm.androidagent.ui.fragment.VersionFragment;
import net.jallanor.lmm.androidagent.ui.list.DrawerListAdapter;
import net.jallanor.lmm.androidagent.ui.list.DrawerListItem;
import net.jallanor.lmm.androidagent.util.LMMLog;
import net.jallanor.lmm.androidagent.util.LmmPreference;
import net.jallanor.lmm.androidagent.util.MediaProjectionUtil;

/**
 * Every fragment listener and the drawer adapter listener call back into this one activity, so all
 * screens share its messenger, drawer and stored state.
 */
public class MainActivity extends AppCompatActivity implements
        SplashFragment.SplashFragmentListner,
        LoginFragment.LoginFragmentListner,
        MainFragment.MainFragmentListner,
        JoinFragment.JoinFragmentListner,
        CopyRightFragment.CopyRightFragmentListner,
        VersionFragment.VersionFragmentListner,
        DrawerListAdapter.DrawerAdapterListner,
        ConnectLogFragment.ConnectLogFragmentListner,
        KNORemoteSDKEvent {

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; sendToServiceMessenger
     * drops messages while it is null.
     */
    private Messenger mServiceMessenger = null;
    /**
     * Wraps mMainHandler and is passed as replyTo so the service can post replies back to
     * HandleMainMessage.
     */
    private Messenger mMainMessenger = null;
    private LmmServiceConnection mLmmServiceConnection = null;
    private MainMessageHandler mMainHandler = null;
    private Context mContext = null;

    /**
     * Set only in initProjection; onDestroy checks it for null before stopping it.
     */
    private MediaProjectionUtil mediaProjection = null;
    private DrawerLayout dlDrawer;
    private ActionBarDrawerToggle dtToggle;
    private ListView lvDrawerList;

    /**
     * Process-wide singletons fetched in initInstance, so values written here are seen by other
     * code that uses getInstance.
     */
    private LmmProperties mLmmProperties = null;
    private GlobalStorage mGlobalStorage = null;
    private LmmPreference lmmPref = null;

    private InputMethodManager imgr;
    private MediaProjectionManager mProjectionManager = null;

    private ArrayList<DrawerListItem> drawerData;
    private DrawerListAdapter drawerAdapter;

    /**
     * FRAGMENT_SETTING and FRAGMENT_END have no fragment in getFragment, so changeFragment refuses
     * them and leaves the current screen as it is.
     */
    public enum FragmentID {
        FRAGMENT_SPLASH, FRAGMENT_JOIN, FRAGMENT_LOGIN, FRAGMENT_COPYRIGHT, FRAGMENT_MAIN, FRAGMENT_CONNECT_LOG, FRAGMENT_VERSION, FRAGMENT_SETTING, FRAGMENT_END
    }

    /**
     * Written by onCreate and by each successful changeFragment, holding the screen shown before
     * the latest switch.
     */
    private FragmentID mPreviousFragmentIndex;
    /**
     * The routing key for back presses and for most service replies; a reply meant for a screen
     * that is not current is dropped.
     */
    private FragmentID mCurrentFragmentIndex;

    /**
     * Each fragment is created once in initInstance and reused on every switch, so each keeps its
     * own fields across screen changes.
     */
    private SplashFragment mSplashFragment;
    private LoginFragment mLoginFragment;
    private MainFragment mMainFragment;
    private ConnectLogFragment mConnectLogFragment;
    private VersionFragment mVersionFragment;
    private JoinFragment mJoinFragment;
    private CopyRightFragment mCopyRightFragment;

    /**
     * Runs before onCreate, so initInstance does only work that needs no Context: it builds the
     * fragments, singletons, connection and messenger.
     */
    public MainActivity() {
       initInstance();
    }

    /**
     * Tracks the bind to LmmMainService; a messenger is stored here only while the service is
     * connected.
     */
    private class LmmServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // 서비스 bind 구현 부분
            mServiceMessenger = new Messenger(iBinder);
            // Registering with replyTo set to mMainMessenger is what lets the service send
            // messages back; until this is sent, the activity gets no replies.
            Message msg = Message.obtain(null, ProtocolInternal.MSG_REGISTER_CLIENT);
            msg.replyTo = mMainMessenger;
            sendToServiceMessenger(msg);

            // The splash screen is told about the connection only when it is still showing, for
            // example when it was chosen as the start screen in onCreate.
            if (mCurrentFragmentIndex == FragmentID.FRAGMENT_SPLASH) {
                MainActivity.this.mSplashFragment.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mServiceMessenger = null;
        }
    }

    /**
     * Static and holding only a weak reference, so messages still queued after the activity is
     * destroyed do not keep it in memory and are quietly dropped.
     */
    private static class MainMessageHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MainMessageHandler(MainActivity activity) {
            // The no-argument Handler base constructor attaches to the Looper of the thread that
            // builds the activity.
            mActivity = new WeakReference<>(activity);
        }

        // 메시지 핸들러 구현 부분
        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; in that case the message is ignored.
            MainActivity activity = mActivity.get();
            if (activity != null) {
                activity.HandleMainMessage(msg);
            }
        }
    }

    /**
     * The remote SDK callbacks only log here; the remote events that change the UI arrive as
     * MSG_REMOTE_* service messages in HandleMainMessage.
     */
    @Override
    public void onDisconnect(int sID) {
        Log.e("RemoteSDK","onDisconnect");
    }

    @Override
    public void onDisconnectByAgent(int sID) {
        Log.e("RemoteSDK","onDisconnectByAgent");
    }

    @Override
    public void OnConnectFail(int sID) {
        Log.e("RemoteSDK","OnConnectFail");
    }

    // 상대방과 연결에 성공하면 발생
    @Override
    public void OnConnectSuccess(int sID) {
        Log.e("RemoteSDK","OnConnectSuccess");
    }

    @Override
    public void OnInitFail(int sID) {
        Log.e("RemoteSDK","OnInitFail");
    }

    @Override
    public void OnInitSuccess(int sID) {
        Log.e("RemoteSDK","OnInitSuccess");
    }

    /**
     * Must run before startProjection and executeProjection, which use mProjectionManager and
     * mediaProjection without null checks.
     */
    private void initProjection() {
        LMMLog.e("LinkMeMine","initProjection 1");
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = new MediaProjectionUtil(mContext);
    }

    private void startProjection() {
        LMMLog.e("LinkMeMine","startProjection 1");
        // Request code 100 is the one that onActivityResult checks for.
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 100);
    }

    /**
     * Turns the permission result into a MediaProjection, then fills the helper's density and
     * display fields before it creates the virtual display. Any exception is logged and swallowed,
     * so a failure leaves projection off without affecting the rest of the activity.
     */
    private void executeProjection(int requestCode, int resultCode, Intent data) {
        LMMLog.e("LinkMeMine","executeProjection 1");
        try {
            mediaProjection.sMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);

            if (mediaProjection.sMediaProjection != null) {
                File externalFilesDir = new File(MediaProjectionUtil.STORE_DIRECTORY);
                if (!externalFilesDir.exists()) {
                    boolean success = externalFilesDir.mkdirs();
                    // If the capture directory cannot be created, the method returns before any
                    // virtual display or callbacks are set up.
                    if (!success) {
                        return;
                    }
                }
            }

            // display metrics
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            mediaProjection.mDensity = metrics.densityDpi;
            mediaProjection.mDisplay = getWindowManager().getDefaultDisplay();

            // create virtual display depending on device width / height
            mediaProjection.createVirtualDisplay();

            // register orientation change callback
            if (mediaProjection.mOrientationChangeCallback.canDetectOrientation()) {
                // The orientation listener is turned on only when the device can report
                // orientation; otherwise the display keeps its first size.
                mediaProjection.mOrientationChangeCallback.enable();
            }

            // register media projection stop callback
            mediaProjection.sMediaProjection.registerCallback(mediaProjection.mMediaProjectionStopCallback, mediaProjection.mHandler);
        } catch (Exception ex) {
            LMMLog.e("LinkMeMine","executeProjection exception : " + ex.getMessage());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 100 the result is only logged; nothing here passes it on to
        // executeProjection.
        if (requestCode == 100) {
            LMMLog.e("LinkMeMine","onActivityResult : " + requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags here keep the screen on, turn it on and show it over the lock screen, so the
        // agent screen appears without the user unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.screen_base);
        super.onCreate(savedInstanceState);

        mContext = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Read before the fragment setup and handed to initAutoRun at the end of onCreate.
        Intent intent = getIntent();

        // lmm service pre-setting
        mLmmProperties.setIsActivityRun(true);

        LMMLog.e("LinkMeMine","MainActivity onCreate : " + mGlobalStorage.getRestConn());

        // The start screen is MAIN when the server connection
        // is up, LOGIN for auto-run, and SPLASH otherwise.
        if (mGlobalStorage.getServerConn()) mPreviousFragmentIndex = mCurrentFragmentIndex = FragmentID.FRAGMENT_MAIN;
        else if (mLmmProperties.getIsAutoRun()) mPreviousFragmentIndex = mCurrentFragmentIndex = FragmentID.FRAGMENT_LOGIN;
        else mPreviousFragmentIndex = mCurrentFragmentIndex = FragmentID.FRAGMENT_SPLASH;

        // initial fragment setting
        changeFragment(mCurrentFragmentIndex);

        // lmm service setting only first time
        if (mGlobalStorage.getRestConn() == false) {
            // The service is started explicitly only on a cold start, when no REST connection is
            // recorded and the splash screen is first. Started this way, it keeps running after
            // unbind; otherwise BIND_AUTO_CREATE keeps it alive only while bound.
            if (mCurrentFragmentIndex == FragmentID.FRAGMENT_SPLASH) {
                startLmmService();
            }
        }

        // The start screen is always MAIN, LOGIN or SPLASH, so this check passes and the service
        // is bound on every create.
        if (mCurrentFragmentIndex != FragmentID.FRAGMENT_END) {
            bindLmmService();
        }

        imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // lmmPref must be set before initDrawerSetting and initAutoRun, which both read
        // preferences.
        lmmPref = new LmmPreference(this);

        getScreenSpec();
        getDeviceSpec();

        initDrawerSetting();
        initAutoRun(intent);

        LMMLog.i("LinkMeMine", "Manufacturer Name : [" + AnySupportProperties.getManufacturer() + "]");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding happens after super.onDestroy; unbindLmmService does nothing if the service
        // was never connected.
        unbindLmmService();

        try {
            // Projection may never have been started; any exception from stopping it is ignored so
            // destruction finishes.
            if(mediaProjection != null)	mediaProjection.stopProjection();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // An open drawer takes the back press first, and only a later press reaches the
            // current screen.
            if (dlDrawer.isDrawerOpen(Gravity.START)) {
                dlDrawer.closeDrawer(Gravity.START);
                return;
            }

            // Each known screen handles back itself; only FRAGMENT_SETTING and FRAGMENT_END fall
            // to the default system behaviour. Exceptions are swallowed, so a failing handler just
            // makes the press do nothing.
            switch (mCurrentFragmentIndex) {
                case FRAGMENT_MAIN: {
                    mMainFragment.onBackPressed();
                    break;
                }
                case FRAGMENT_COPYRIGHT: {
                    mCopyRightFragment.onBackPressed();
                    break;
                }
                case FRAGMENT_JOIN: {
                    mJoinFragment.onBackPressed();
                    break;
                }
                case FRAGMENT_SPLASH: {
                    mSplashFragment.onBackPressed();
                    break;
                }
                case FRAGMENT_VERSION: {
                    mVersionFragment.onBackPressed();
                    break;
                }
                case FRAGMENT_CONNECT_LOG: {
                    mConnectLogFragment.onBackPressed();
                    break;
                }
                case FRAGMENT_LOGIN: {
                    mLoginFragment.onBackPressed();
                    break;
                }
                default: {
                    super.onBackPressed();
                    break;
                }
            }

        } catch (Exception e) {
        }
    }

    private void initInstance() {
        mSplashFragment = new SplashFragment();
        mLoginFragment = new LoginFragment();
        mMainFragment = new MainFragment();
        mConnectLogFragment = new ConnectLogFragment();
        mVersionFragment = new VersionFragment();
        mJoinFragment = new JoinFragment();
        mCopyRightFragment = new CopyRightFragment();

        // Both singletons are read before onCreate, so onCreate can pick its start screen from
        // them right away.
        mGlobalStorage = GlobalStorage.getInstance();
        mLmmProperties = LmmProperties.getInstance();

        mLmmServiceConnection = new LmmServiceConnection();
        mMainHandler = new MainMessageHandler(this);
        // The messenger must exist before the first bind, since onServiceConnected sends it as
        // replyTo.
        mMainMessenger = new Messenger(mMainHandler);
    }

    /**
     * Builds the drawer rows in display order: header, session state, line, gap, line, auto-login
     * switch, line, gap, line, version info, line and logout. The switch lands at index 5, which
     * onReqClickAutoLoginToggle relies on. lineItem and gapItem are single objects added several
     * times, so a change to one shows in every position that holds it.
     */
    private void initDrawerSetting() {
        lvDrawerList = (ListView) findViewById(R.id.lv_activity_main);
        dlDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerData = new ArrayList<DrawerListItem>();
        DrawerListItem lineItem = new DrawerListItem();
        lineItem.Type = 3;

        DrawerListItem gapItem = new DrawerListItem();
        gapItem.Type = 2;

        DrawerListItem topItem = new DrawerListItem();
        topItem.Type = 0;
        drawerData.add(topItem);

        DrawerListItem contentItem = new DrawerListItem();
        contentItem.Type = 1;
        contentItem.setDefaultContent(getResources().getString(R.string.drawer_title_session_state_connect));
        contentItem.setSessionState(true);
        drawerData.add(contentItem);
        drawerData.add(lineItem);
        drawerData.add(gapItem);
        drawerData.add(lineItem);

        DrawerListItem switchItem = new DrawerListItem();
        switchItem.Type = 5;
        switchItem.setDefaultContent(getResources().getString(R.string.drawer_title_auto_login));
        // The switch starts from the stored PREF_AUTO_LOGIN value, false if none was saved.
        switchItem.setIsAutoLogin(lmmPref.getValue("PREF_AUTO_LOGIN", false));
        drawerData.add(switchItem);
        drawerData.add(lineItem);
        drawerData.add(gapItem);
        drawerData.add(lineItem);

        DrawerListItem helpItem = new DrawerListItem();
        helpItem.Type = 9;
        helpItem.setDefaultContent(getResources().getString(R.string.drawer_title_version_info));
        drawerData.add(helpItem);
        drawerData.add(lineItem);

        DrawerListItem logoutItem = new DrawerListItem();
        logoutItem.Type = 11;
        logoutItem.setDefaultContent(getResources().getString(R.string.drawer_title_logout));
        drawerData.add(logoutItem);

        drawerAdapter = new DrawerListAdapter(this, drawerData);

        lvDrawerList.setAdapter(drawerAdapter);

        // Registered as the drawer listener so it sees drawer open and close events.
        dtToggle = new ActionBarDrawerToggle(this, dlDrawer, R.string.app_name, R.string.app_name);
        dlDrawer.setDrawerListener(dtToggle);

        // The drawer starts locked closed unless the start screen is the main screen: the first
        // changeFragment ran before dlDrawer existed, and it unlocks it only on the main screen.
        dlDrawer.setDrawerLockMode(mCurrentFragmentIndex == FragmentID.FRAGMENT_MAIN ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Only in auto-run mode: the stored login account (empty if none) becomes the global login ID,
     * and the drawer header is refreshed to show it. Any exception is ignored.
     */
    public void initAutoRun(Intent intent) {
        try {
            if (mLmmProperties.getIsAutoRun() == true) {
                mGlobalStorage.setGlobalConfigDataLoginId(lmmPref.getValue("PREF_LOGIN_ACCOUNT", ""));
                setDrawerDisplayData();
            }
        } catch (Exception e) {}
    }

    /**
     * Safe to call before the drawer exists, because it returns when the adapter is null. The
     * alias is replaced only by a non-null, non-empty value, so an empty alias from storage leaves
     * the previous one shown. Exceptions are swallowed.
     */
    private void setDrawerDisplayData() {
        try {
            if (drawerAdapter == null) return;
            drawerAdapter.setHeaderEmail(mGlobalStorage.getGlobalConfigDataLoginId());
            if (mGlobalStorage.getGlobalConfigDataAlias() != null && mGlobalStorage.getGlobalConfigDataAlias().equals("") == false) {
                drawerAdapter.setHeaderAlias(mGlobalStorage.getGlobalConfigDataAlias());
            }
            drawerAdapter.setRemoteCloseTime("0\ubd84");
            drawerAdapter.setVersionInfo("Ver. 1.1.5");
            drawerAdapter.notifyDataSetChanged();
        } catch (Exception ex) { }
    }

    /**
     * Starting and stopping the service are separate from binding: stopService does not end an
     * active bind, and unbinding does not stop a started service.
     */
    public void startLmmService() {
        Intent intent = new Intent(this, LmmMainService.class);
        startService(intent);
    }

    public void stopLmmService() {
        Intent intent = new Intent(this, LmmMainService.class);
        stopService(intent);
    }

    private void bindLmmService() {
        Intent intent = new Intent(this, LmmMainService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives later in
        // LmmServiceConnection.
        bindService(intent, mLmmServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Acts only while connected. The unregister message goes first so the service drops this reply
     * messenger before the connection is released; if the service already disconnected, neither
     * step runs.
     */
    private void unbindLmmService() {
        if (mServiceMessenger != null)
        {
            Message msg = Message.obtain(null, ProtocolInternal.MSG_UNREGISTER_CLIENT);
            msg.replyTo = mMainMessenger;
            sendToServiceMessenger(msg);

            try
            {
                unbindService(mLmmServiceConnection);
            } catch (Exception ex) { }
        }
    }

    /**
     * Returns false when not connected or when the send throws RemoteException; the callers shown
     * ignore the result, so a failed request is only logged.
     */
    private boolean sendToServiceMessenger(Message msg)
    {
        if (mServiceMessenger == null)
            return false;

        boolean ret = false;
        try
        {
            mServiceMessenger.send(msg);
            ret = true;
        }
        catch (RemoteException re)
        {
            LMMLog.d("LinkMeMine", String.format("[Main -> Service] Send to Service <error : %s>", re.toString()));
        }

        return ret;
    }

    /**
     * Runs on the handler's thread for each service reply. It routes each one to the current
     * fragment, the drawer or the stored preferences. Any exception in a branch is logged and the
     * handler keeps working for later messages.
     */
    private void HandleMainMessage(Message msg) {
        try {
            switch (msg.what) {
                case ProtocolInternal.MSG_UPDATE_MAIN_DISPLAY: {
                    updateDisplay();
                    break;
                }
                case ProtocolInternal.MSG_UPDATE_DEVICE: {
                    // Unlike setDrawerDisplayData, this sets the alias even when it is null or
                    // empty; the next call then leaves that value in place.
                    drawerAdapter.setHeaderAlias(mGlobalStorage.getGlobalConfigDataAlias());
                    setDrawerDisplayData();
                    drawerAdapter.notifyDataSetChanged();
                    break;
                }
                case ProtocolInternal.MSG_AGENT_UPDATE: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] agent update request"));
                    // The update dialog flag is set on MainFragment before the activity is brought
                    // forward, so the main screen can show it. CLEAR_TOP with SINGLE_TOP reuses
                    // the existing top instance instead of stacking a new one, and NEW_TASK allows
                    // starting from mContext.
                    MainFragment.setShowUpdateDialog();

                    Intent i = new Intent(mContext, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                    break;
                }
                case 231:
                case 270:
                case 272: {
                    // These codes turn auto-login off unless the login screen is showing, then
                    // fall through with no break into the login-failure handling below. For
                    // example, 270 on MAIN stores PREF_AUTO_LOGIN false, calls
                    // onAuthFailLogout(270) and switches to LOGIN; on LOGIN it only calls
                    // onLoginFail(270).
                    if (mCurrentFragmentIndex != FragmentID.FRAGMENT_LOGIN) {
                        lmmPref.put("PREF_AUTO_LOGIN", false);
                    }
                    // continues with the KMS login fail handling
                }
                case 222:
                case ProtocolInternal.MSG_GET_SERVER_FAIL:
                case 4002: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] KMS login fail"));
                    // On screens other than login and main, this group changes nothing besides the
                    // preference update above.
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_LOGIN) {
                        mLoginFragment.onLoginFail(msg.what);
                    } else if (mCurrentFragmentIndex == FragmentID.FRAGMENT_MAIN) {
                        mMainFragment.onAuthFailLogout(msg.what);
                        changeFragment(FragmentID.FRAGMENT_LOGIN);
                    }
                    break;
                }
                case ProtocolInternal.MSG_SESSION_DISCONNECT: {
                    updateSessionState(false);
                    break;
                }
                case 14: {
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_LOGIN) {
                        mLoginFragment.onReqUpdateAgent();
                    }
                    break;
                }
                case ProtocolInternal.MSG_REQUEST_SCREEN_CAPTURE: {
                    LMMLog.e("LinkMeMine","[MainActivity] MSG_REQUEST_SCREEN_CAPTURE");
                    break;
                }
                case ProtocolInternal.MSG_ADDON_PACKAGE_ADDED: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] addon add request"));
                    if (mMainFragment != null) {
                        mMainFragment.checkAccessibility();
                    }
                    break;
                }
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_AUTO: {
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_LOGIN) {
                        mLoginFragment.autoRunRestLoginFail();
                    }
                    break;
                }
                case 4010: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] Force Logout."));
                    // Only the main screen is told about the forced logout, but the switch to
                    // login happens from any screen, which also locks the drawer.
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_MAIN) {
                        mMainFragment.onForceLogout();
                    }
                    changeFragment(FragmentID.FRAGMENT_LOGIN);
                    break;
                }
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_OK: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] Rest server login ok = >" + mGlobalStorage.getGlobalConfigDataLoginId()));
                    // The agent token and manager key are stored in preferences so they outlast
                    // this process.
                    lmmPref.put("PREF_LOGIN_TOKEN", mGlobalStorage.getGlobalConfigDataAgentToken());
                    lmmPref.put("PREF_LOGIN_MANAGER_PK", mGlobalStorage.getGlobalConfigDataManagerPk());

                    setDrawerDisplayData();
                    break;
                }
                case ProtocolInternal.MSG_SESSION_SERVER_LOGIN_OK: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] Session server login ok"));
                    // While the login screen is showing, it handles the success itself; on any
                    // other screen, the drawer and main screen show the session as connected.
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_LOGIN) {
                        mLoginFragment.onSessionLoginSuccess();
                    } else {
                        updateSessionState(true);
                    }
                    break;
                }
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP1_REQUIRED_PARAMETER:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP1_NO_EMAIL_ACTIVATION:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP1_NO_USER:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP1_INVALID_PASSWORD:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP1_SERVER_ERROR:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_REQUIRED_PARAMETER:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_NO_USER:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_NO_DEVICE:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_NO_SESSION_SERVER:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_SERVER_ERROR:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_ERROR:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_REGISTER_REQUIRED_PARAMETER:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_REGISTER_NO_GROUP:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_REGISTER_SERVER_ERROR:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_REGISTER_ERROR:
                case 1035:
                case 1036:
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_STEP2_INVALID_TOKEN: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] Session server login fail"));
                    // All these REST login failure codes get the same handling: the code is passed
                    // to the login screen when it is current and ignored otherwise.
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_LOGIN) {
                        mLoginFragment.onLoginFail(msg.what);
                    }
                    break;
                }
                case ProtocolInternal.MSG_REST_SERVER_SEND_FORGET_OK: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] Session server send forget ok"));
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_LOGIN) {
                        mLoginFragment.onSendEmailResult(true);
                    }
                    break;
                }
                case ProtocolInternal.MSG_REST_SERVER_SEND_FORGET_FAIL: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] Session server send forget fail"));
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_LOGIN) {
                        mLoginFragment.onSendEmailResult(false);
                    }
                    break;
                }
                case ProtocolInternal.MSG_REST_CHECK_API_AVAILABLE: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] MSG_REST_CHECK_API_AVAILABLE"));
                    // The email check result is delivered only while the join screen is showing.
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_JOIN) {
                        mJoinFragment.onCheckEmailResult(true);
                    }
                    break;
                }
                case ProtocolInternal.MSG_REST_CHECK_API_NOT_AVAILABLE: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] MSG_REST_CHECK_API_NOT_AVAILABLE"));
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_JOIN) {
                        mJoinFragment.onCheckEmailResult(false);
                    }
                    break;
                }
                case 1031: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] Rest join ok"));
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_JOIN) {
                        mJoinFragment.onJoinSuccess();
                    }
                    break;
                }
                case 1032: {
                    LMMLog.d("LinkMeMine", String.format("[Service -> Main] Rest join fail"));
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_JOIN) {
                        mJoinFragment.onJoinFail(msg.what);
                    }
                    break;
                }
                case ProtocolInternal.MSG_REST_SERVER_LOGIN_OK_AUTO: {
                    if (mCurrentFragmentIndex == FragmentID.FRAGMENT_LOGIN) {
                        mLoginFragment.autoRunRestLoginOk();
                    }
                    break;
                }
                case ProtocolInternal.MSG_REMOTE_INIT: {
                    LMMLog.e("LinkMeMine", "[MainActivity] MSG_REMOTE_INIT");
                    break;
                }
                case ProtocolInternal.MSG_REMOTE_INIT_SUCCESS: {
                    LMMLog.e("LinkMeMine", "MSG_REMOTE_INIT_SUCCESS...");
                    break;
                }
                case ProtocolInternal.MSG_REMOTE_INIT_FAIL: {
                    mLmmProperties.setIsRemote(false);
                    Toast.makeText(this, getString(R.string.msg_remote_init_fail), Toast.LENGTH_SHORT).show();
                    // In auto-run mode, a remote init failure ends the whole process after the
                    // toast; finish comes first, then the process is killed so no further messages
                    // are handled.
                    if (mLmmProperties.getIsAutoRun() == true) {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    break;
                }
                case ProtocolInternal.MSG_REMOTE_CONNECT_SUCCESS: {
                    LMMLog.e("LinkMeMine", "MSG_REMOTE_CONNECT_SUCCESS...");
                    break;
                }
                case ProtocolInternal.MSG_REMOTE_CONNECT_FAIL: {
                    Toast.makeText(this, getString(R.string.msg_remote_connect_fail), Toast.LENGTH_SHORT).show();
                    mLmmProperties.setIsRemote(false);
                    // Same auto-run shutdown as for init failure; the remote flag is cleared in
                    // both modes.
                    if (mLmmProperties.getIsAutoRun() == true) {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    break;
                }
                case ProtocolInternal.MSG_REMOTE_DISCONNECT: {
                    mLmmProperties.setIsRemote(false);
                    Toast.makeText(this, getString(R.string.msg_remote_disconnect), Toast.LENGTH_SHORT).show();
                    break;
                }
                case ProtocolInternal.MSG_REMOTE_DISCONNECT_BY_AGENT: {
                    mLmmProperties.setIsRemote(false);
                    Toast.makeText(this, getString(R.string.msg_remote_disconnect_by_agent), Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception ex){
            LMMLog.e("LinkMeMine", "HandleMainMessage Exception : "+ex.toString());
        }
    }

    @Override
    public void onReqChangeFragment(FragmentID id) {
        changeFragment(id);
    }

    @Override
    public void onReqChangeFragmentManualLogin() {
        try {
            // The switch comes first so the main screen is current before it is told the manual
            // login succeeded.
            changeFragment(FragmentID.FRAGMENT_MAIN);
            mMainFragment.onManualLoginSuccess();
        }
        catch(Exception ex) {
            LMMLog.e("LinkMeMine", "onReqChangeFragmentManualLogin exception : "+ex);
        }
    }

    @Override
    public void onReqShowKeyboard() {
        // toggleSoftInput flips the keyboard's visibility rather than setting it, so the result
        // depends on whether the keyboard is already up.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onReqHideKeyboard() {
        imgr.toggleSoftInput(0, 0);
    }

    @Override
    public void onReqUpdateAgentResult(boolean updateYes) {
        // Only a refusal is reported to the service; accepting the update sends nothing from here.
        if (updateYes == false) {
            userUpdateNotSelectEvent();
        }
    }

    @Override
    public void onCTOSReady() {
    }

    @Override
    public void closeDrawerLayout() {
        // Locking closed shuts the drawer, and unlocking straight away lets the user open it
        // again; the net effect is a close that leaves swiping enabled.
        if (dlDrawer != null) {
            dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void openDrawerLayout() {
        // Same pattern as closeDrawerLayout: locking open forces the drawer out, then unlocking
        // leaves it free to move.
        if (dlDrawer != null) {
            dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void disableDrawerLayout() {
        // Null-safe because changeFragment can call it from onCreate before initDrawerSetting has
        // found the drawer.
        if (dlDrawer != null) {
            dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void enableDrawerLayout() {
        if (dlDrawer != null) {
            dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onReqCheckAutoRunEvent() {
    }

    @Override
    public void onReqDeviceUpdate() {
        // Carries no data; the service is expected to answer with MSG_UPDATE_DEVICE, which
        // refreshes the drawer header.
        Message msg = Message.obtain(null, ProtocolInternal.MSG_UPDATE_DEVICE);
        sendToServiceMessenger(msg);
    }

    @Override
    public void onReqLoginCheckAutoRun() {
    }

    @Override
    public void onReqRestFirstLogin(String email, String pw) {
        startRestLogin(email, pw);
    }

    @Override
    public void onReqKmsFirstLogin(String email, String pw) {
        startKmsConnect(email, pw);

    }

    @Override
    public void onReqTestInstall(String path) {
        // The APK path travels in the bundle under the key "path".
        Message msg = Message.obtain(null, ProtocolInternal.MSG_UPDATE_INSTALL);
        Bundle data = new Bundle();
        data.putString("path", path);
        msg.setData(data);
        sendToServiceMessenger(msg);
    }

    @Override
    public void onReqKmsSecondLogin() {
        startKmsAutoConnect();
    }

    @Override
    public void onReqDataUpdate() {
        updateDisplay();
    }

    @Override
    public void onReqRestSecondLogin(String email, String pw) {
        // Uses the same step-1 REST login request as onReqRestFirstLogin.
        startRestLogin(email, pw);
    }

    @Override
    public void onReqForgetSendEmail(String email) {
        sendForgetEmail(email);
    }

    @Override
    public void onClickHeaderClose() {
        closeDrawerLayout();
    }

    @Override
    public void onClickLogout() {
        // The after-login flag is cleared and the service is told before the UI changes. The main
        // screen then clears its state, and the switch to login locks the drawer.
        mGlobalStorage.setAfterLogin(false);
        Message msg = Message.obtain(null, ProtocolInternal.MSG_MAIN_LOGOUT);
        msg.replyTo = mMainMessenger;
        sendToServiceMessenger(msg);
        mMainFragment.onLogout();
        changeFragment(FragmentID.FRAGMENT_LOGIN);
    }

    @Override
    public void onClickRestart() {
        // Builds a fresh task from the package's launch intent and starts it; System.exit then
        // ends this process so only the new task remains.
        Intent intent = Intent.makeRestartActivityTask(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent());
        mContext.startActivity(intent);
        System.exit(0);
    }

    @Override
    public void onClickConnectLog() {
        // The drawer is closed before the switch so the new screen is not hidden behind it.
        closeDrawerLayout();
        changeFragment(FragmentID.FRAGMENT_CONNECT_LOG);
    }

    @Override
    public void onClickVersion() {
        closeDrawerLayout();
        changeFragment(FragmentID.FRAGMENT_VERSION);
    }

    @Override
    public void onClickAutoLoginToggle(boolean isAutoLogin) {
        // Comes from the drawer switch itself, which already shows the new state, so only the
        // preference is saved.
        lmmPref.put("PREF_AUTO_LOGIN", isAutoLogin);
    }

    @Override
    public void onReqClickAutoLoginToggle(boolean isAutoLogin) {
        // Comes from a fragment, so the drawer switch at index 5 is updated too, keeping both
        // views in step with the preference.
        lmmPref.put("PREF_AUTO_LOGIN", isAutoLogin);
        DrawerListItem item = drawerData.get(5);
        item.setIsAutoLogin(isAutoLogin);
        drawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReqJoin(ManagerListData join) {
        startJoin(join);
    }

    @Override
    public void onReqCheckEmail(String email) {
        sendCheckEmail(email);
    }

    @Override
    public void onReqCancelAutoRunWaiting() {
        // The auto-run flag is cleared locally before the service is told, so later replies take
        // the non-auto-run paths, for example no process kill on a remote failure.
        mLmmProperties.setIsAutoRun(false);
        sendToServiceMessenger(Message.obtain(null, 21));
    }

    /**
     * Sends REST login step "1" with the email and password; the bundle keys are the ones the
     * service reads.
     */
    private void startRestLogin(String email, String pw) {
        Message msg = Message.obtain(null, ProtocolInternal.MSG_REST_LOGIN_START);
        Bundle data = new Bundle();
        data.putString("step", "1");
        data.putString("email", email);
        data.putString("pw", pw);
        msg.setData(data);
        sendToServiceMessenger(msg);
    }

    private void startKmsConnect(String email, String pw) {
        Message msg = Message.obtain(null, ProtocolInternal.MSG_KMS_CONNECT);
        Bundle data = new Bundle();
        data.putString("email", email);
        data.putString("pw", pw);
        msg.setData(data);
        sendToServiceMessenger(msg);
    }

    private void startKmsAutoConnect() {
        Message msg = Message.obtain(null, ProtocolInternal.MSG_KMS_AUTO_CONNECT);
        sendToServiceMessenger(msg);
    }

    /**
     * Step "2" sends the token and the manager key, the key as an int under "manager_pk".
     */
    private void startRestSecondLogin(String email, String pw, String token, int managerPk) {
        Message msg = Message.obtain(null, ProtocolInternal.MSG_REST_SECOND_LOGIN_START);
        Bundle data = new Bundle();
        data.putString("step", "2");
        data.putString("token", token);
        data.putInt("manager_pk", managerPk);
        msg.setData(data);
        sendToServiceMessenger(msg);
    }

    private void retryAutoRun() {
        Message msg = Message.obtain(null, ProtocolInternal.MSG_AUTO_RUN_RETRY);
        sendToServiceMessenger(msg);
    }

    private void userUpdateNotSelectEvent() {
        Message msg = Message.obtain(null, ProtocolInternal.MSG_USER_UPDATE_NOT_SELECT_EVENT);
        sendToServiceMessenger(msg);
    }

    private void sendForgetEmail(String email) {
        Message msg = Message.obtain(null, ProtocolInternal.MSG_SEND_FORGET_EMAIL);
        Bundle data = new Bundle();
        data.putString("email", email);
        msg.setData(data);
        sendToServiceMessenger(msg);
    }

    /**
     * Copies the join form into string bundle fields; the reply arrives as code 1031 or 1032 and
     * is handled only while the join screen is showing.
     */
    private void startJoin(ManagerListData join) {
        Message msg = Message.obtain(null, ProtocolInternal.MSG_REST_JOIN_START);
        Bundle data = new Bundle();
        data.putString("email", join.getEmail());
        data.putString("pw", join.getPassword());
        data.putString("name", join.getName());
        data.putString("phone", join.getPhone());
        data.putString("birth", join.getBirth());
        msg.setData(data);
        sendToServiceMessenger(msg);
    }

    private void sendCheckEmail(String email) {
        Message msg = Message.obtain(null, ProtocolInternal.MSG_REST_SEND_CHECK_EMAIL);
        Bundle data = new Bundle();
        data.putString("email", email);
        msg.setData(data);
        sendToServiceMessenger(msg);
    }

    /**
     * Builds one snapshot from two polling sources: CPU, disk and memory usage and running time
     * from the short polling data, and physical memory, disk, MAC address and netmask from the
     * init polling data. It pushes the snapshot to the main screen even when that screen is not
     * current. A null polling object throws, which HandleMainMessage catches on the message path.
     */
    private void updateDisplay() {
        MainDisplayData data = new MainDisplayData(
                mGlobalStorage.getGlobalShortPollingData().getCpuUsage(),
                mGlobalStorage.getGlobalShortPollingData().getHddUsage(),
                mGlobalStorage.getGlobalShortPollingData().getMemUsage(),
                mGlobalStorage.getGlobalShortPollingData().getRunningTime(),
                mGlobalStorage.getGlobalInitPollingData().getPhyMem(),
                mGlobalStorage.getGlobalInitPollingData().getPhyHdd(),
                mGlobalStorage.getGlobalInitPollingData().getMacAddr(),
                mGlobalStorage.getGlobalInitPollingData().getNetMask()
        );
        mMainFragment.onSetDisplayData(data);
    }

    private void updateSessionState(boolean isConnect) {
        try {
            String sessionState = "";
            // The connect and disconnect labels come from string resources, so the drawer row
            // follows the device language.
            if (isConnect) sessionState = getResources().getString(R.string.drawer_title_session_state_connect);
            else sessionState = getResources().getString(R.string.drawer_title_session_state_disconnect);

            drawerAdapter.setSessionState(isConnect, sessionState);
            drawerAdapter.notifyDataSetChanged();

            // The drawer always shows the new state, but the main screen is told only while it is
            // current.
            if (mCurrentFragmentIndex == FragmentID.FRAGMENT_MAIN) {
                mMainFragment.onUpdateSessionState(isConnect);
            }
        } catch (Exception e) {}
    }

    /**
     * Maps a screen ID to its reused instance. FRAGMENT_SETTING and FRAGMENT_END return null after
     * logging.
     */
    private Fragment getFragment(FragmentID id) {
        switch (id) {
            case FRAGMENT_MAIN: return mMainFragment;
            case FRAGMENT_LOGIN: return mLoginFragment;
            case FRAGMENT_JOIN: return mJoinFragment;
            case FRAGMENT_SPLASH: return mSplashFragment;
            case FRAGMENT_CONNECT_LOG: return mConnectLogFragment;
            case FRAGMENT_VERSION: return mVersionFragment;
            case FRAGMENT_COPYRIGHT: return mCopyRightFragment;
            default: break;
        }
        LMMLog.d("LinkMeMine", "[Main] get fragment error");
        return null;
    }

    /**
     * Stores the raw pixel size and density, then the size in dp by truncating division. For
     * example, 1080x1920 at density 3.0 gives 360x640 dp, and 1080 wide at 2.75 gives 392 dp,
     * since 392.7 is cut to 392.
     */
    public void getScreenSpec () {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = 0;
        int width = 0;
        int height= 0;

        width = dm.widthPixels;      // 디바이스 화면 너비
        height = dm.heightPixels;    // 디바이스 화면 높이
        density = dm.density;		// 화면의 밀도

        mLmmProperties.setDeviceDip(density);
        mLmmProperties.setDeviceScreenWidth(width);
        mLmmProperties.setDeviceScreenHeight(height);

        int dipHeight = (int)(height / density);
        int dipWidth = (int)(width / density);

        mLmmProperties.setDipHeight(dipHeight);
        mLmmProperties.setDipWidth(dipWidth);
    }

    /**
     * An XLARGE screen counts as both tablet and extra-large tablet, a LARGE screen as tablet
     * only, and smaller layouts as neither.
     */
    public void getDeviceSpec () {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density	 = dm.density;		// 화면의 밀도
        boolean isTablet = false;
        boolean isXLargeTablet = false;
        boolean isLargeTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isSmallTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (isLargeTablet || isSmallTablet) {
            isTablet = true;
        } else {
            isTablet = false;
        }

        if (isLargeTablet) {
            isXLargeTablet = true;
        } else {
            isXLargeTablet = false;
        }
        mLmmProperties.setIsTablet(isTablet);
        mLmmProperties.setIsXTablet(isXLargeTablet);
    }

    /**
     * The drawer lock is set before the null check: LOGIN locks it, MAIN unlocks it, and other
     * screens keep the current mode. An ID without a fragment returns early and leaves both
     * indexes as they were. commitAllowingStateLoss lets the switch run even after the activity
     * state is saved, for example from a service reply, but such a change can be lost if the
     * activity is recreated.
     */
    private void changeFragment(FragmentID id) {
        LMMLog.d("LinkMeMine", "[Main] changeFragment : " + id.toString());

        if (id == FragmentID.FRAGMENT_LOGIN) {
            disableDrawerLayout();
        } else if (id == FragmentID.FRAGMENT_MAIN) {
            enableDrawerLayout();
        }

        FragmentTransaction ft =  this.getSupportFragmentManager().beginTransaction();
        if (getFragment(id) == null) {
            LMMLog.d("LinkMeMine", "[Main] changeFragment error...");
            return;
        }
        ft.replace(R.id.layout_parent, getFragment(id));
        ft.commitAllowingStateLoss();

        // The indexes are updated only after the transaction is committed, so routing in
        // HandleMainMessage follows the screen that was actually requested.
        mPreviousFragmentIndex = mCurrentFragmentIndex;
        mCurrentFragmentIndex = id;
    }
}
