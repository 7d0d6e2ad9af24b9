/*
 * MainActivity's messages, the remote core's replies and KMS events are all handled on the main
 * looper; only mKmsGeneration is also read from the KMS threads. A login runs in three steps:
 * startLogin asks Api for the server addresses, restUpdate stores them and starts the KMS session,
 * and the KMS login event starts the polling thread, whose figure sets are then passed to
 * PollingApi. updateKMS drops events that belong to a session stopped since they were raised. For
 * a view request the service starts and binds the remote-support core and trades numbered messages
 * with it: 1 with a replyTo, 3 to prepare capture, whose answer is 4, then 9 with the AP2P data,
 * while the core's 2 and 8 report a session's start and end.
 */
package net.jallanor.lmm.androidagent.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.content.FileProvider;

import java.io.File;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.lmm.androidagent.R;
import net.jallanor.lmm.androidagent.collect.DataCollector;
import net.jallanor.lmm.androidagent.components.ComponentCommand;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.kms.KMSSession;
import net.jallanor.lmm.androidagent.kms.KMSSessionListener;
import net.jallanor.lmm.androidagent.observer.RestCommandObserver;
import net.jallanor.lmm.androidagent.protocol.ProtocolInternal;
import net.jallanor.lmm.androidagent.protocol.ProtocolRest;
import net.jallanor.lmm.androidagent.remote.RemoteAgentPreference;
import net.jallanor.lmm.androidagent.remote.RemoteAgentProtocol;
import net.jallanor.lmm.androidagent.restful.Api;
import net.jallanor.lmm.androidagent.restful.PollingApi;
import net.jallanor.lmm.androidagent.ui.MainActivity;
import net.jallanor.lmm.androidagent.util.Constants;
import net.jallanor.lmm.androidagent.util.LMMLog;
import net.jallanor.lmm.androidagent.util.LmmPreference;

/**
 * The agent's background service. It owns the KMS session and the REST clients, answers
 * MainActivity over a Messenger (codes of ProtocolInternal and the KMS result codes), reports the
 * collected figures, runs the manager's remote commands and starts the remote-support core when a
 * manager asks to view the device.
 */
public class LmmMainService extends Service implements KMSSessionListener, RestCommandObserver {

    private static final String TAG = "LinkMeMine";

    /**
     * Runs on the main looper; it also carries the posted KMS events and mAutoRunRetry, so all of
     * these run one at a time on the same thread.
     */
    private Handler mHandler;
    private Messenger mServiceMessenger;
    /**
     * Only one client is kept: each register replaces it, and it is cleared on a matching
     * unregister or when a send fails.
     */
    private Messenger mClient = null;

    private GlobalStorage mGlobalStorage;
    private LmmProperties mLmmProperties;
    private RemoteAgentPreference mRemoteAgentPreference;
    private LmmPreference lmmPref;

    private KMSSession mKmsSession;
    private Api mApi;
    private PollingApi mPollingApi;

    /** True from a login request until the KMS answers it, so a failure goes back once. */
    private boolean mLoginPending = false;
    /**
     * Reset by every startKms, so the first figure set of each KMS session goes out as the init
     * poll.
     */
    private boolean mInitPollingSent = false;
    /** Counts the KMS sessions stopped, so events still queued from a stopped one are dropped. */
    private volatile int mKmsGeneration = 0;

    // remote-support core
    private Messenger mRemoteService = null;
    private Messenger mRemoteMessenger;
    /**
     * True from a successful bindService until endRemoteSupport, which makes it the guard against
     * binding twice and against ending twice.
     */
    private boolean mRemoteBound = false;
    /**
     * Set only when the core reports a started session; it decides whether a later 8 is reported
     * as a disconnect or as a failed connect, and whether the client count is set back to 0.
     */
    private boolean mRemoteConnected = false;

    /**
     * Posted after a failed auto lookup; startLogin, logout, the cancel message 21 and onDestroy
     * remove it so it cannot start a login on top of another one.
     */
    private final Runnable mAutoRunRetry = new Runnable() {
        @Override
        public void run() {
            startAutoLogin();
        }
    };

    private final ServiceConnection mRemoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mRemoteService = new Messenger(binder);
            // Message 1 hands the core mRemoteMessenger as its reply target; it has to go before
            // 3, or the answer 4 would have nowhere to go.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = mRemoteMessenger;
            sendToRemote(msg);
            // the capture is prepared first; its result (4) decides the connect
            sendToRemote(Message.obtain(null, 3));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the messenger is cleared: mRemoteBound stays true, so later sends are dropped
            // and a new view request does not rebind until endRemoteSupport runs.
            mRemoteService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LMMLog.d(TAG, "[Service] onCreate");

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleClientMessage(msg);
            }
        };
        mServiceMessenger = new Messenger(mHandler);
        mRemoteMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleRemoteMessage(msg);
            }
        });

        mGlobalStorage = GlobalStorage.getInstance();
        mLmmProperties = LmmProperties.getInstance();
        mRemoteAgentPreference = RemoteAgentPreference.getInstance();
        lmmPref = new LmmPreference(this);

        // KMSSession's socket encrypts when the anysupport crypt setting says so
        AnySupportProperties.getInstance().determineCryptUse(this);

        // The guid is made once and kept in GlobalStorage. On the first run RemoteAgentPreference
        // has no device id yet, so collectGUID falls back to the MAC without colons, e.g.
        // AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF; copying it to the device id below makes later
        // collectGUID calls return the same value.
        String guid = mGlobalStorage.getGlobalConfigDataGuid();
        if (guid == null || guid.isEmpty()) {
            mGlobalStorage.setGlobalConfigDataGuid(new DataCollector().collectGUID());
        }
        mRemoteAgentPreference.setDeviceId(mGlobalStorage.getGlobalConfigDataGuid());
        mRemoteAgentPreference.setAppVersionName(mLmmProperties.getMainAppVersionNanme(this));

        String lookupAddress = getLookupAddress();
        // The first Api address is the configured server for the lookup; restUpdate replaces it
        // with the address the lookup returns.
        mApi = Api.getInstance(lookupAddress, mGlobalStorage.getServerAddress());
        mApi.createAsyncHttpClint(mGlobalStorage.getTls());
        mApi.registerRestObserver(this);

        // Starts with the address stored by an earlier login and is replaced after each successful
        // lookup.
        mPollingApi = PollingApi.getInstance(mRemoteAgentPreference.getWinApiIp() + ":" + mRemoteAgentPreference.getWinApiPort());
        mPollingApi.createAsyncHttpClint(mGlobalStorage.getTls());
        mPollingApi.registerRestObserver(this);

        // One session object for the service's whole life; startKms and stopKms start and stop it
        // again and again.
        mKmsSession = new KMSSession(this);

        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, and then no
        // auto login starts.
        if (intent != null && intent.getBooleanExtra(getString(R.string.flag_autorun), false)) {
            LMMLog.d(TAG, "[Service] started by auto-run");
            mLmmProperties.setIsAutoRun(true);
            mLmmProperties.setInitAutoRunState(true);
            mGlobalStorage.setGlobalConfigDataFlagAutorun(true);
            startAutoLogin();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        LMMLog.d(TAG, "[Service] onDestroy");
        mHandler.removeCallbacks(mAutoRunRetry);
        stopKms();
        // false sends no end request (6) to the core and does not tell the activity that the agent
        // ended the session.
        endRemoteSupport(false);
        // Api and PollingApi stay registered to this service: they call their one observer
        // without a null check, and a request may still be answered after this
        stopForeground(true);
        super.onDestroy();
    }

    // -------------------- MainActivity -> service --------------------

    private void handleClientMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case ProtocolInternal.MSG_REGISTER_CLIENT:
                mClient = msg.replyTo;
                break;
            case ProtocolInternal.MSG_UNREGISTER_CLIENT:
                if (mClient != null && mClient.equals(msg.replyTo)) mClient = null;
                break;
            case ProtocolInternal.MSG_KMS_CONNECT:
                // A manual login clears the auto-run REST flag that startAutoLogin sets.
                mLmmProperties.setBeAutoRunRestRequestStatue(false);
                startLogin(data.getString("email", ""), data.getString("pw", ""), false);
                break;
            case ProtocolInternal.MSG_KMS_AUTO_CONNECT:
                startAutoLogin();
                break;
            case ProtocolInternal.MSG_MAIN_LOGOUT:
                logout();
                break;
            case ProtocolInternal.MSG_UPDATE_DEVICE:
                // The result comes back through restUpdate as GET_DEVICE_API, which stores the
                // alias if present and tells the client.
                mApi.GetDeviceAPI(this, mGlobalStorage.getGlobalConfigDataGuid(), mRemoteAgentPreference.getLoginPassword(), false);
                break;
            case ProtocolInternal.MSG_USER_UPDATE_NOT_SELECT_EVENT:
                LMMLog.d(TAG, "[Service] the user declined the update, the agent keeps this version");
                break;
            // Handled by its number alone.
            case 21: // the user cancelled the auto-run wait
                mHandler.removeCallbacks(mAutoRunRetry);
                mLmmProperties.setIsAutoRun(false);
                // Only a login still in progress is stopped; a session that has already logged in
                // keeps running.
                if (mLoginPending) {
                    mLoginPending = false;
                    stopKms();
                }
                break;
            case ProtocolInternal.MSG_UPDATE_INSTALL:
                installPackage(data.getString("path"));
                break;
            default:
                LMMLog.d(TAG, "[Service] unhandled message " + msg.what);
                break;
        }
    }

    private void sendToClient(int what) {
        if (mClient == null) return;
        try {
            mClient.send(Message.obtain(null, what));
        } catch (RemoteException e) {
            LMMLog.d(TAG, String.format("[Service -> Main] send %d <error : %s>", what, e.toString()));
            // With the client cleared, all later sends are dropped until MainActivity registers
            // again.
            mClient = null;
        }
    }

    // -------------------- login --------------------

    /** GlobalStorage's server address without its scheme; GlobalStorage's tls flag picks SSL. */
    private String getLookupAddress() {
        return mGlobalStorage.getServerAddress().replaceFirst("^https?://", "");
    }

    private void startLogin(String loginId, String password, boolean autoRun) {
        // Drops a queued retry so an auto login cannot start on top of this one.
        mHandler.removeCallbacks(mAutoRunRetry);
        // Set before the request, because restUpdate ignores lookup answers while this flag is
        // false.
        mLoginPending = true;
        mRemoteAgentPreference.setLoginId(loginId);
        mRemoteAgentPreference.setLoginPassword(password);
        mGlobalStorage.setGlobalConfigDataLoginId(loginId);

        // the address lookup always goes to the configured server, later calls to its answer
        mApi.setLinuxServerAddress(getLookupAddress());
        // The address is set again on every login because a previous successful lookup pointed Api
        // at the address it returned.
        mApi.GetApiServerURL(this, autoRun, false);
    }

    /** Logs in with the last account and the agent token the KMS handed out for it. */
    private void startAutoLogin() {
        String account = lmmPref.getValue("PREF_LOGIN_ACCOUNT", "");
        String token = lmmPref.getValue("PREF_LOGIN_TOKEN", "");
        // Without both values nothing is retried: the client only hears the auto failure.
        if (account.equals("") || token.equals("")) {
            LMMLog.d(TAG, "[Service] no stored account for the auto login");
            sendToClient(ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_AUTO);
            return;
        }
        // The token is put in GlobalStorage before the login, and sendPollingData later reads it
        // from there.
        mGlobalStorage.setGlobalConfigDataAgentToken(token);
        mLmmProperties.setBeAutoRunRestRequestStatue(true);
        startLogin(account, "", true);
    }

    private void startKms() {
        // Stopping first moves to a new generation, so queued events from an earlier session
        // cannot act on this one.
        stopKms();
        mInitPollingSent = false;
        mKmsSession.setListener(this);
        mKmsSession.start();
    }

    private void stopKms() {
        // Incremented before the listener is removed, so events the old session already posted are
        // dropped when they run.
        mKmsGeneration++;
        mKmsSession.deleteListener();
        mKmsSession.stopPollingThread();
        mKmsSession.stop();
        mGlobalStorage.setServerConn(false);
    }

    private void logout() {
        LMMLog.d(TAG, "[Service] logout");
        mHandler.removeCallbacks(mAutoRunRetry);
        mLoginPending = false;
        // true sends the core its end request (6) if a session is running, and the activity hears
        // MSG_REMOTE_DISCONNECT_BY_AGENT.
        endRemoteSupport(true);
        stopKms();
        mGlobalStorage.setRestConn(false);
        mGlobalStorage.setGlobalConfigDataAgentToken("");
        mLmmProperties.setBeAutoRunRestRequestStatue(false);
        // without a token the login screen does not try the automatic second login
        lmmPref.put("PREF_LOGIN_TOKEN", "");
        sendToClient(ProtocolInternal.MSG_SESSION_DISCONNECT);
    }

    private void loginFailed(int code) {
        mLoginPending = false;
        // The code may be a ProtocolInternal code or a KMS code; the client gets it unchanged.
        stopKms();
        sendToClient(code);
    }

    // -------------------- REST results --------------------

    @Override
    public void restUpdate(short cmd, String value, Message msg) {
        switch (cmd) {
            case ProtocolRest.GET_API_SERVER_ADDRESS: // server addresses for a manual login
            case ProtocolRest.GET_API_SERVER_ADDRESS_AUTO: // ... for an auto login
                // A lookup answered after a cancel, a logout or a failure is ignored.
                if (!mLoginPending) return;
                Bundle b = msg.getData();
                mRemoteAgentPreference.setApiServerIp(b.getString("linuxapi_addr"));
                mRemoteAgentPreference.setApiServerPort(b.getInt("linuxapi_port"));
                mRemoteAgentPreference.setWinApiIp(b.getString("winapi_addr"));
                mRemoteAgentPreference.setWinApiPort(b.getInt("winapi_port"));
                mRemoteAgentPreference.setKmsIp(b.getString("kms_addr"));
                mRemoteAgentPreference.setKmsPort(b.getInt("kms_port"));
                mRemoteAgentPreference.setAp2pIp(b.getString("ap2p_addr"));
                mRemoteAgentPreference.setAp2pPort(b.getInt("ap2p_port"));
                // Later Api calls go to the returned address:port; PollingApi is set the same way
                // from the winapi fields.
                mApi.setLinuxServerAddress(b.getString("linuxapi_addr") + ":" + b.getInt("linuxapi_port"));
                mPollingApi.setServerAddress(b.getString("winapi_addr") + ":" + b.getInt("winapi_port"));
                mGlobalStorage.setRestConn(true);
                // Only the auto path tells the client at this point; a manual login hears of
                // success only when the KMS accepts it.
                if (cmd == ProtocolRest.GET_API_SERVER_ADDRESS_AUTO) sendToClient(ProtocolInternal.MSG_REST_SERVER_LOGIN_OK_AUTO);
                // mLoginPending stays true through the KMS connect; the KMS login event or a
                // failure clears it.
                startKms();
                break;
            case ProtocolRest.GET_API_SERVER_ADDRESS_FAIL: // lookup failed (manual)
                if (mLoginPending) loginFailed(ProtocolInternal.MSG_GET_SERVER_FAIL);
                break;
            case ProtocolRest.GET_API_SERVER_ADDRESS_AUTO_FAIL: // lookup failed (auto): tell the wait screen and try again later
                if (!mLoginPending) return;
                // Cleared before the retry is queued, so a late answer is ignored; startAutoLogin
                // sets the flag again when the retry runs.
                mLoginPending = false;
                sendToClient(ProtocolInternal.MSG_REST_SERVER_LOGIN_FAIL_AUTO);
                mHandler.postDelayed(mAutoRunRetry, Constants.DEFAULT_VALUE.AUTORUN_RETRY_DELAY);
                break;
            case ProtocolRest.GET_DEVICE_API:
            case ProtocolRest.GET_DEVICE_LOGIN_API:
                // msg can be null here; the alias is stored only when the answer carries one.
                if (msg != null && msg.getData().containsKey("alias")) {
                    mGlobalStorage.setGlobalConfigDataAlias(msg.getData().getString("alias"));
                }
                sendToClient(ProtocolInternal.MSG_UPDATE_DEVICE);
                break;
            default:
                LMMLog.d(TAG, "[Service] REST result " + cmd);
                break;
        }
    }

    // -------------------- KMS events --------------------

    /** Called on the KMS threads; the event is handled on the main thread. */
    @Override
    public void updateKMS(final short type, Message msg) {
        // Read on the KMS thread when the event is raised and compared on the main thread; the
        // field is volatile so that both threads see the same count.
        final int generation = mKmsGeneration;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation == mKmsGeneration) handleKmsEvent(type);
            }
        });
    }

    private void handleKmsEvent(short type) {
        LMMLog.d(TAG, "[KMS -> Service] event " + type);
        switch (type) {
            case RemoteAgentProtocol.KMS_LOGIN_SUCCESS:
                mLoginPending = false;
                mGlobalStorage.setAfterLogin(true);
                mApi.RegisterDeviceAPI(this, mGlobalStorage.getGlobalConfigDataGuid(), mGlobalStorage.getGlobalConfigDataManagerPk());
                sendToClient(ProtocolInternal.MSG_SESSION_SERVER_LOGIN_OK);
                // The polling thread starts last, after the device is registered and the client is
                // told.
                mKmsSession.startPollingThread();
                break;
            case ProtocolInternal.MSG_UPDATE_MAIN_DISPLAY: // a new figure set is in GlobalStorage
                sendToClient(ProtocolInternal.MSG_UPDATE_MAIN_DISPLAY);
                // The KMS thread's new figure set is shown by the client and sent by
                // sendPollingData.
                sendPollingData();
                break;
            case RemoteAgentProtocol.KMS_DISCONNECT: // disconnected or the connection failed
            case RemoteAgentProtocol.KMS_FAIL:
                // During a pending manual login a disconnect counts as a failed login and KMS is
                // stopped; otherwise the client only hears that the session is down.
                if (mLoginPending && !mLmmProperties.getIsAutoRun()) loginFailed(RemoteAgentProtocol.KMS_FAIL);
                else sendToClient(ProtocolInternal.MSG_SESSION_DISCONNECT);
                break;
            case RemoteAgentProtocol.KMS_REMOTE: // a manager asks to view the device
                startRemoteSupport();
                break;
            case RemoteAgentProtocol.KMS_REBOOT:
                // When restartCommand returns false, the KMS session's reboot is tried next.
                if (!new ComponentCommand().restartCommand(this)) mKmsSession.rebootDevice();
                break;
            case RemoteAgentProtocol.KMS_SUTDOWN: // power off
                new ComponentCommand().shutdownCommand(this);
                break;
            case RemoteAgentProtocol.KMS_AGENT_RESTART:
                restartAgent();
                break;
            case RemoteAgentProtocol.KMS_AGENT_UPDATE:
                new ComponentCommand().updateCommand();
                sendToClient(ProtocolInternal.MSG_AGENT_UPDATE);
                break;
            case RemoteAgentProtocol.KMS_FORCE_LOGOUT: // the agent was deleted
                logout();
                // Auto login is turned off after the logout, so the deleted agent does not log in
                // again by itself.
                lmmPref.put("PREF_AUTO_LOGIN", false);
                sendToClient(RemoteAgentProtocol.KMS_FORCE_LOGOUT);
                break;
            case RemoteAgentProtocol.KMS_KILL:
                stopSelf();
                // The process is killed right after stopSelf, on the same thread.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default: // 222, 231, 270, 272 and any other refusal
                // 222, 231, 270 and 272 go to the client unchanged, e.g. 231 stays 231; any other
                // unknown type, e.g. 300, is sent as KMS_FAIL. Both end the KMS session.
                loginFailed(type == 222 || type == 231 || type == 270 || type == 272 ? type : RemoteAgentProtocol.KMS_FAIL);
                break;
        }
    }

    private void sendPollingData() {
        String token = mGlobalStorage.getGlobalConfigDataAgentToken();
        // The first figure set of a session sends init, short and long data together; every later
        // one sends only the short data.
        if (!mInitPollingSent) {
            mInitPollingSent = true;
            mPollingApi.PutInitPollingAPI(this, token, mGlobalStorage.getGlobalInitPollingData(),
                    mGlobalStorage.getGlobalShortPollingData(), mGlobalStorage.getGlobalLongPollingData());
        } else {
            mPollingApi.PutShortPollingAPI(this, token, mGlobalStorage.getGlobalShortPollingData(), 60);
        }
    }

    private void restartAgent() {
        // The restart intent clears the task and starts MainActivity, and the process is then
        // killed so that it starts again from scratch.
        Intent intent = Intent.makeRestartActivityTask(new ComponentName(this, MainActivity.class));
        startActivity(intent);
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void installPackage(String path) {
        if (path == null) return;
        try {
            // The authority is the package name plus .provider; if no provider is declared with
            // it, getUriForFile throws and the catch below logs it.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed to start an activity from a service; the read grant lets the
            // installer open the content URI.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } catch (Exception e) {
            LMMLog.e(TAG, "[Service] install failed : " + e);
        }
    }

    // -------------------- remote support --------------------

    private void startRemoteSupport() {
        sendToClient(ProtocolInternal.MSG_REMOTE_INIT);
        mLmmProperties.setIsRemote(true);
        // The client hears the init message even when the core is already bound; a second request
        // reuses it.
        if (mRemoteBound) return;

        // The connection type is copied before the core starts, so the core sees it from the first
        // message on.
        AnySupportProperties.getInstance().mConnectionType = mRemoteAgentPreference.getConnectionType();

        Intent intent = new Intent(this, AnySupportMainService.class);
        // The core is started as well as bound, so unbinding alone does not stop it;
        // endRemoteSupport stops it itself.
        startService(intent);
        mRemoteBound = bindService(intent, mRemoteConnection, BIND_AUTO_CREATE);
        // On failure mRemoteBound stays false, so the next view request tries the bind again.
        if (!mRemoteBound) {
            sendToClient(ProtocolInternal.MSG_REMOTE_INIT_FAIL);
        }
    }

    private void handleRemoteMessage(Message msg) {
        switch (msg.what) {
            case 4: // capture prepared
                // A nonzero arg1 means capture is ready; only then is the session data (9) sent,
                // while 0 tears the core down.
                if (msg.arg1 != 0) {
                    sendToClient(ProtocolInternal.MSG_REMOTE_INIT_SUCCESS);
                    // the core connects to the AP2P server this session negotiated
                    Bundle session = new Bundle();
                    session.putString("ap2p_ip", mRemoteAgentPreference.getAp2pIp());
                    session.putInt("ap2p_port", mRemoteAgentPreference.getAp2pPort());
                    session.putInt("servernum", mRemoteAgentPreference.getServerNum());
                    sendToRemote(Message.obtain(null, 9, session));
                } else {
                    sendToClient(ProtocolInternal.MSG_REMOTE_INIT_FAIL);
                    endRemoteSupport(false);
                }
                break;
            case 2: // session started
                // Only arg1 0 counts as a start; any other value waits for the core's 8.
                if (msg.arg1 == 0) {
                    mRemoteConnected = true;
                    mApi.UpdateClientCountAPI(this, mGlobalStorage.getGlobalConfigDataGuid(), 1);
                    sendToClient(ProtocolInternal.MSG_REMOTE_CONNECT_SUCCESS);
                }
                break;
            case 8: // session ended, or never started
                // An 8 that arrives before a start is a failed connect; after one it is a
                // disconnect, and the client count is set back to 0.
                sendToClient(mRemoteConnected ? ProtocolInternal.MSG_REMOTE_DISCONNECT : ProtocolInternal.MSG_REMOTE_CONNECT_FAIL);
                if (mRemoteConnected) mApi.UpdateClientCountAPI(this, mGlobalStorage.getGlobalConfigDataGuid(), 0);
                endRemoteSupport(false);
                break;
            case 3: // the add-on package was installed
                sendToClient(ProtocolInternal.MSG_ADDON_PACKAGE_ADDED);
                break;
            default:
                break;
        }
    }

    private void sendToRemote(Message msg) {
        // Sends made without a connection are dropped silently.
        if (mRemoteService == null) return;
        try {
            mRemoteService.send(msg);
        } catch (RemoteException e) {
            LMMLog.e(TAG, "[Service -> Remote] send failed : " + e);
        }
    }

    /** byAgent: this agent ends a running session (logout), which the activity hears as 2006. */
    private void endRemoteSupport(boolean byAgent) {
        // Nothing is bound, so there is nothing to end.
        if (!mRemoteBound) return;
        // unregistered first: the core reports the end this agent asks for (its 8) to no one
        Message unregister = Message.obtain(null, 2);
        unregister.replyTo = mRemoteMessenger;
        sendToRemote(unregister);
        // An end request (6) is sent only when the agent itself ends a session that is running.
        if (byAgent && mRemoteConnected) {
            sendToRemote(Message.obtain(null, 6));
            sendToClient(ProtocolInternal.MSG_REMOTE_DISCONNECT_BY_AGENT);
        }
        try {
            // unbindService throws when the connection is no longer registered; the catch lets the
            // cleanup go on.
            unbindService(mRemoteConnection);
        } catch (Exception e) {
            LMMLog.e(TAG, "[Service] unbind remote : " + e);
        }
        stopService(new Intent(this, AnySupportMainService.class));
        // Everything is reset so that the next view request starts and binds the core again.
        mRemoteService = null;
        mRemoteBound = false;
        mRemoteConnected = false;
        mLmmProperties.setIsRemote(false);
    }

    // -------------------- notification --------------------

    private void startForegroundNotification() {
        Notification.Builder builder;
        // Notification channels exist from Android O; older versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(Constants.NOTIFICATION_ID.NOTIFICATION_CHANNEL_ID,
                    getString(R.string.service_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, Constants.NOTIFICATION_ID.NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(R.drawable.icon_noti)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_notification_text))
                .setOngoing(true)
                .build();
        // Runs in onCreate, so the service is in the foreground before any login starts.
        startForeground(Constants.NOTIFICATION_ID.NOTIFICATION_ID_CONNECTION, notification);
    }
}
