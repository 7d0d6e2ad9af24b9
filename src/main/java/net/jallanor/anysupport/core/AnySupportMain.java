/*
 * Runs the device side of a remote support session. It builds the native session layer, the packet
 * sender and the feature managers, and routes native events to each of them. Bound clients drive
 * it through messages to ComponetMessageHandler and get results back through their registered
 * Messengers. A connect request goes through KMSConnection, then connectRemoteSession starts the
 * native session, onConnected calls startRemoteSession, and cleanRemoteSession tears it all down.
 * An abnormal disconnect starts SessionRestoreThread for a limited number of retries. Session
 * flags, capture method and times live in the shared AnySupportProperties singleton, and
 * initCoreEventManager must create mCoreManager before a session is connected.
 */
package net.jallanor.anysupport.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.Native.NativeThreadParameter;
import net.jallanor.anysupport.addoption.AddOptionManager;
import net.jallanor.anysupport.addoption.AddOptionManagerListener;
import net.jallanor.anysupport.addoption.AnySupportClipboardManager;
import net.jallanor.anysupport.addoption.ApplicationManager;
import net.jallanor.anysupport.addoption.appacesscontrol.AppAccessManager;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.control.ControlManager;
import net.jallanor.anysupport.core.coremanager.CoreAddonNativeManager;
import net.jallanor.anysupport.core.coremanager.CoreAddonServiceManager;
import net.jallanor.anysupport.core.coremanager.CoreLollipopScreenCaptureManager;
import net.jallanor.anysupport.core.coremanager.CoreManager;
import net.jallanor.anysupport.core.coremanager.NullCoreManager;
import net.jallanor.anysupport.draw.DrawManager;
import net.jallanor.anysupport.filetransfer.FileTransferManager;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.network.NativePartSessionEventListener;
import net.jallanor.anysupport.network.NativePartTranceiver;
import net.jallanor.anysupport.network.kms.KMSConnection;
import net.jallanor.anysupport.network.kms.KMSConnectionListener;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.service.Monitoring;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportNotificationManager;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AnySupportMain  implements  CoreManager.CoreManagerListener, AddOptionManagerListener, AppAccessManager.AppAccessManagerListener, Monitoring.MonitoringListener, KMSConnectionListener, NativePartSessionEventListener {
    private static final String TAG = "AnySupportService";

    /**
     * Shared singleton obtained in init. release sets it to null, and cleanRemoteSession fetches
     * it again if it is null.
     */
    private AnySupportProperties mAnySupportProperties;

    /**
     * Last orientation code and rotation sent to native; -1 means nothing has been sent yet, so
     * the next rotation event always differs.
     */
    private int mOldOrientation = -1;
    private int mOldRotation = -1;
    /**
     * Agent rotation already applied by onRotateEvent; compared with mRotationByAgent to detect a
     * new agent-side rotation.
     */
    private int mOldRotationByAgent = 0;

    private Context mContext;
    private AnySupportMainService mService;
    private Handler mMainHandler;
    private ComponetMessageHandler mComponetMessageHandler;
    /**
     * Reply Messengers of registered clients. Every access synchronizes on the list itself,
     * because registration and broadcasting can run on different threads.
     */
    private ArrayList<Messenger> mClients;

    private NativeAnySupport mNativeAnysupport;
    private NativePacketSender mNativePacketSender;
    private NativePartTranceiver mNativePartTranceiver;
    private Monitoring mMonitoring;
    private AppAccessManager mAppAccessManager;
    private ControlManager mControlManager;
    /**
     * Stays null until initCoreEventManager picks an implementation from the screen capture
     * method, and is replaced each time that method runs.
     */
    private CoreManager mCoreManager;
    private FileTransferManager mFileTransferManager;
    /**
     * Replaced by a fresh instance on each connect request, so the restore thread uses whichever
     * instance made the latest connection.
     */
    private KMSConnection mKMSConnection;
    private AnySupportClipboardManager mClipboardManager;
    private TextChatManager mTextChatManager;
    private DrawManager mDrawManager;
    private AddOptionManager mAddOptionManager;

    /**
     * Current restore thread. It is cleared only when stopSessionRestoreThread finds it still
     * alive.
     */
    private SessionRestoreThread mReconnectThread;
    /**
     * Restore attempts left after the current one; onAbnormalDisconnected sets it to 3 and
     * onReconnectFail counts it down.
     */
    private int mReconnectCount = 0;
    /**
     * Last scale percent given to the native layer by onViewerSizeChanged.
     */
    private int mOldScalePercent = 100;


    public AnySupportMain(Context context, AnySupportMainService service, Handler handler) {
        mContext = context;
        mService = service;
        mMainHandler = handler;
        // The handler is created before init so it exists before any component can post to it or
        // receive messages.
        mComponetMessageHandler = new ComponetMessageHandler(this);
        init(context);
    }

    /**
     * Creates every component and links them, in order: the transceiver is created and handed to
     * the native object, then each manager is registered as the transceiver's listener for its own
     * kind of native event. Managers that take the packet sender get it at construction, so it
     * must exist before them.
     */
    public void init(Context context) {
        mAnySupportProperties = AnySupportProperties.getInstance();
        mClients = new ArrayList<Messenger>();

        mNativeAnysupport = new NativeAnySupport(context.getApplicationContext());
        mNativePartTranceiver = new NativePartTranceiver();
        mNativePacketSender = new NativePacketSender(mNativeAnysupport);
        mKMSConnection = new KMSConnection(mContext);
        mClipboardManager = new AnySupportClipboardManager(mContext, mNativePacketSender);
        mTextChatManager =  new TextChatManager(mNativePacketSender, mContext, mMainHandler);
        mAddOptionManager = new AddOptionManager(mContext, mMainHandler, mNativePacketSender, mTextChatManager, mClipboardManager, AnySupportMain.this);
        mDrawManager = new DrawManager(mContext, mMainHandler);
        mFileTransferManager = new FileTransferManager(mContext, mNativePacketSender, mTextChatManager);
        mControlManager = new ControlManager(mContext, mClipboardManager, mMainHandler);
        mAppAccessManager = new AppAccessManager(mContext, this);
        mMonitoring = new Monitoring(mContext, this);


        mKMSConnection.setListener(this);
        mNativeAnysupport.setNativePartTranceiver(mNativePartTranceiver);
        mNativePartTranceiver.SetNativePartSessionEventListener(this);
        mNativePartTranceiver.SetNativePartControlEventListener(mControlManager);
        mNativePartTranceiver.SetNativePartDrawEventListener(mDrawManager);
        mNativePartTranceiver.SetNativePartTextChatEventListener(mTextChatManager);
        mNativePartTranceiver.SetNativePartAddOptionEventListener(mAddOptionManager);
        mNativePartTranceiver.SetNativePartFileTransferListener(mFileTransferManager);

        // Publishes the managers through the singleton so that code holding only
        // AnySupportProperties can reach them.
        mAnySupportProperties.mAddOptionManager = mAddOptionManager;
        mAnySupportProperties.mAppAccessManager = mAppAccessManager;
        mAnySupportProperties.mTextChatManager = mTextChatManager;
        mAnySupportProperties.mFileTransferManager = mFileTransferManager;
        mAnySupportProperties.mControlManager = mControlManager;

        mAnySupportProperties.determineCryptUse(context);
        mAnySupportProperties.determineDediacatedApp(context);

        // Clipboard checking starts as soon as the object is built, before any session exists, and
        // stops only in release.
        if(mClipboardManager != null) {
            mClipboardManager.startCheckingClipboard();
        }
    }

    /**
     * The core manager is released only if it exists and reports itself prepared. The restore
     * thread is stopped before the properties reference is dropped, because stopping it reads that
     * reference.
     */
    public void release() {
        if(mCoreManager != null && mCoreManager.isPrepared()) {
            mCoreManager.release();
        }

        if(mClipboardManager != null) {
            mClipboardManager.stopCheckingClipboard();
        }

        if(mDrawManager != null) {
            mDrawManager.hideConnectedTextView();
            mDrawManager.hideLaserPointerView();
            mDrawManager.hideTouchView();
            mDrawManager.hideWhiteBoardView();
        }

        if(mAddOptionManager != null) {
            mAddOptionManager.release();
        }

        stopSessionRestoreThread();

        mAnySupportProperties = null;
    }

    // <Coponent Handler>
    public static class ComponetMessageHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep AnySupportMain alive. A message that
         * arrives after it has been collected is dropped without effect.
         */
        private final WeakReference<AnySupportMain> mComponent;

        public ComponetMessageHandler(AnySupportMain component) {
            mComponent = new WeakReference<AnySupportMain>(component);
        }

        @Override
        public void handleMessage(Message msg) {
            AnySupportMain component = mComponent.get();

            if (component != null) {
                component.HandleComponentMessage(msg);
            }
        }
    }

    /**
     * Exposes the handler that takes client messages and the UI runnables posted by this class.
     */
    public ComponetMessageHandler getComponetMessageHandler() {
        return mComponetMessageHandler;
    }

    // <Event From monitoring>
    public void onPowerEvent(boolean powerTurnOff) {
        // The agent gets 1 when the screen turns off and 0 when it turns on.
        if(powerTurnOff) {
            mNativePacketSender.sendScreenPowerOff((byte) 1);
        } else {
            mNativePacketSender.sendScreenPowerOff((byte) 0);
        }
    }

    public void onRotateEvent(int configOrientation, int rotation) {
        // If the configuration is neither portrait nor landscape, newOrientation stays -1 and that
        // value is what gets compared and sent.
        int newOrientation = -1;
        int newRotation = rotation;

        // The agent offset is added on every call. For example, an agent rotation of 90 on a
        // device at 270 gives (270 + 90) % 360 = 0.
        //Rotation
        newRotation = (newRotation + mAnySupportProperties.mRotationByAgent) % 360;

        // A 90 or 270 degree rotation by the agent swaps portrait and landscape.
        if(mAnySupportProperties.mRotationByAgent == 90 || mAnySupportProperties.mRotationByAgent == 270) {
            if(configOrientation == Configuration.ORIENTATION_PORTRAIT) {
                configOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if(configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                configOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }

        // When mRotationByAgent differs from mOldRotationByAgent, resetting mOldOrientation and
        // mOldRotation to -1 makes the check below always see a change, so the orientation is
        // sent again.
        if ((mAnySupportProperties.mRotationByAgent != mOldRotationByAgent)) {
            AnySupportLog.v(TAG, String.format("mRotationByAgent : %d, mOldRotationByAgent : %d, mOldRotation : %d, newRotation : %d", mAnySupportProperties.mRotationByAgent, mOldRotationByAgent, mOldRotation, newRotation));

            mOldRotationByAgent = mAnySupportProperties.mRotationByAgent;
            mOldOrientation = -1;
            mOldRotation = -1;
        }

        // Orientation codes sent to the agent: 1, 3 for portrait and 2, 4 for landscape
        if(configOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if((newRotation == 0 ||newRotation == 90)) {
                newOrientation = 1;
            } else {
                newOrientation = 3;
            }
        } else if(configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(newRotation == 0 ||newRotation == 90) {
                newOrientation = 2;
            } else {
                newOrientation = 4;
            }
        }

        // The code is sent only when it changes. Lollipop capture is resized at that point because
        // the captured frame's width and height change with it.
        if (mOldOrientation != newOrientation) {
            if(mNativePacketSender != null) {
                mNativePacketSender.sendOrientation((byte)newOrientation);
            }

            if(mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
                if (mCoreManager != null) {
                    ((CoreLollipopScreenCaptureManager)mCoreManager).resize();
                }
            }
        }

        // Rotation goes to native on every call, even when the code is unchanged; in portrait, 0
        // and 90 both map to code 1.
        mNativeAnysupport.setRotation(newRotation);

        mAnySupportProperties.mCurruntRotation = newRotation;
        mOldOrientation = newOrientation;
        mOldRotation = newRotation;
    }

    public void onPackageEvent(String action, String packageName) {
        // Message 3 goes to clients only when the add-on package itself is installed. Any package
        // removal is reported to the agent.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            if(packageName.equals(mAnySupportProperties.getAddonPackageName())) {
                sendMessageToClients(Message.obtain(null, 3));
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            mNativePacketSender.sendApplicationRemoved(packageName, mContext);
        }
    }

    // <CoreEventManager Event>
    public void initCoreEventManager() {
        // Builds where isBluebirdVer is true always use the add-on service capture, whatever
        // method was chosen before.
        if(CustomResource.isBluebirdVer()) {
            mAnySupportProperties.mScreenCaptureMethod = AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE;
        }

        // The switch has no default branch, so a method not listed here leaves mCoreManager as it
        // was, which may be null.
        switch (mAnySupportProperties.mScreenCaptureMethod) {
            case SCREEN_CAPTURE_NOT_PERMITTED:
                AnySupportLog.v(TAG, String.format("[Main] initCoreEventManager <%s>", "SCREEN_CAPTURE_NOT_PERMITTED"));
                mCoreManager = new NullCoreManager(mContext, this);
                break;

            case SCREEN_CAPTURE_LOLLIPOP:
                AnySupportLog.v(TAG, String.format("[Main] initCoreEventManager <%s>", "SCREEN_CAPTURE_LOLLIPOP"));
                mCoreManager = new CoreLollipopScreenCaptureManager(mContext, this);
                break;

            case SCREEN_CAPTURE_LOLLIPOP_SAMSUNG:
                AnySupportLog.v(TAG, String.format("[Main] initCoreEventManager <%s>", "SCREEN_CAPTURE_LOLLIPOP_SAMSUNG"));
                mCoreManager = new CoreLollipopScreenCaptureManager(mContext, this);
                break;

            case SCREEN_CAPTURE_ADDON_SERVICE:
                AnySupportLog.v(TAG, String.format("[Main] initCoreEventManager <%s>", "SCREEN_CAPTURE_ADDON_SERVICE"));
                mCoreManager = new CoreAddonServiceManager(mContext, this);
                break;

            case SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP:
            case SCREEN_CAPTURE_SAMSUNG_ELM_OLD:
            case SCREEN_CAPTURE_SAMSUNG_ELM:
                AnySupportLog.v(TAG, String.format("[Main] initCoreEventManager <%s>", "SCREEN_CAPTURE_SAMSUNG_ELM"));
                mCoreManager = new CoreAddonNativeManager(mContext, this);
                break;
        }

        // Control events are redirected to the new core manager on every call, so an older manager
        // no longer receives them.
        mControlManager.setControlEventListener(mCoreManager);
    }


    // <Event From CoreEventManager>
    @Override
    public void onCoreEventManagerPrepareResult(boolean result) {
        AnySupportLog.v(TAG, String.format("[Main] onCoreEventManagerPrepareResult result : ") + result);

        // A failed prepare under the ELM or dedicated-app methods falls back to
        // SCREEN_CAPTURE_LOLLIPOP_SAMSUNG. The retry is posted to the handler, so it runs after
        // this callback returns, and nothing is sent to clients yet; the retried prepare calls
        // back here with its own result.
        if (result == false) {
            if (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP
            || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD
            || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM) {
                mComponetMessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AnySupportLog.v(TAG, String.format("[Main] CoreManager  Preparing is Failed, Change ScreenCapture Method <%s>", "SCREEN_CAPTURE_LOLLIPOP_SAMSUNG"));

                        AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <%s>", "SCREEN_CAPTURE_LOLLIPOP_SAMSUNG"));
                        mAnySupportProperties.mScreenCaptureMethod = AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG;
                        initCoreEventManager();
                        mCoreManager.prepare();
                    }
                });
                return;
            } else {
                // Any other failure falls back to a NullCoreManager with capture marked as not
                // permitted, and the false result still reaches the clients below.
                mAnySupportProperties.mScreenCaptureMethod = AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED;
                mCoreManager = new NullCoreManager(mContext, this);
            }
        }

        AnySupportLog.v(TAG, String.format("[Main] onCoreEventManagerPrepareResult sending."));
        sendPrepareScreenResult(result);
    }

    @Override
    public void onLollipopScreenChanged(byte[] data, int width, int height, int format) {
        // Lollipop capture frames go straight to the native layer, which sends them.
        mNativeAnysupport.SetScreenData(data, width, height, format);
    }

    private void sendPrepareScreenResult(boolean result) {
        Message msg = Message.obtain(null, 4);
        // Message 4 carries the prepare result in arg1: 1 for success and 0 for failure.
        msg.arg1 = result ? 1 : 0;
        sendMessageToClients(msg);
    }

    /**
     * The given message serves only as a template. Each client gets a new Message with the same
     * what, arg1, arg2 and obj, because one Message object cannot be sent more than once.
     */
    private void sendMessageToClients(Message msg) {
        synchronized (mClients) {
            for (Iterator<Messenger> iterator = mClients.iterator(); iterator.hasNext(); ) {
                Messenger messenger = iterator.next();
                try {
                    Message newmsg = Message.obtain(null, msg.what, msg.arg1, msg.arg2);
                    newmsg.obj = msg.obj;

                    messenger.send(newmsg);
                } catch (RemoteException e) {
                    // A RemoteException means the client's process is gone, so the client is
                    // removed through the iterator, which is safe during iteration. Any other
                    // exception is ignored and the client is kept.
                    iterator.remove();
                } catch (Exception e) {

                }
            }
        }
    }

    // <Handle Component Message>
    private void HandleComponentMessage(Message msg) {
        // Dispatches client requests by msg.what. Requests 1 and 2 add or remove msg.replyTo, and
        // the remaining requests start, stop or adjust the session.
        boolean prepared = false;

        switch (msg.what) {
            case 1: // register client
                AnySupportLog.v(TAG, String.format("[Main] register client"));

                synchronized (mClients) {
                    mClients.add(msg.replyTo);
                }
                break;

            case 2: // unregister client
                AnySupportLog.v(TAG, String.format("[Main] unregister client"));

                synchronized (mClients) {
                    mClients.remove(msg.replyTo);
                }
                break;

            case 3: // MSG_REQ_PREPARE_SCREEN_CAPTURE
                AnySupportLog.v(TAG, String.format("[Main] MSG_REQ_PREPARE_SCREEN_CAPTURE"));

                // The already-prepared shortcut is skipped for the ELM capture methods and for the
                // two listed manufacturers, so in those cases a new core manager is always built
                // and prepared.
                if (mAnySupportProperties.mScreenCaptureMethod != AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM
                        && mAnySupportProperties.mScreenCaptureMethod != AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD
                        && AnySupportProperties.getManufacturer().equalsIgnoreCase(AnySupportProperties.MANUFACTURER_NEXELL_NAME) == false
                        && AnySupportProperties.getManufacturer().equalsIgnoreCase(AnySupportProperties.MANUFACTURER_KRIZER_NAME) == false
                        && mCoreManager != null) {
                    AnySupportLog.v(TAG, String.format("[Main] CoreManager is not null"));
                    prepared = mCoreManager.isPrepared();
                }

                // When already prepared, the success result is reported straight away without
                // preparing again.
                if (prepared) {
                    AnySupportLog.v(TAG, String.format("[Main] CoreManager is already prepared"));
                    onCoreEventManagerPrepareResult(true);
                } else {
                    AnySupportLog.v(TAG, String.format("[Main] CoreManager is not prepared"));
                    initCoreEventManager();
                    mCoreManager.prepare();
                }
                break;

            case 4: // connect request
                int shortKey = msg.arg1;

                // A new KMSConnection replaces the previous one on every connect request, so the
                // listener has to be set again. arg1 is the access code (short key).
                mKMSConnection = new KMSConnection(mContext);
                mKMSConnection.setListener(this);
                mKMSConnection.runKMSConnectThread(shortKey, false);
                break;

            case 5: // cancel connect
                cancelConnect();
                break;

            case 6: // disconnect request
                // A user disconnect passes showMessage as true, so teardown runs even when no
                // session is connected and clients get message 8.
                cleanRemoteSession(false, false, true);
                break;

            case 7: // change screen pause status
                // A nonzero arg1 pauses screen sharing and zero resumes it.
                mNativePacketSender.sendPause(msg.arg1 != 0 ? true : false);
                break;

            case 9: // connect to the given ip
                // obj must be a Bundle holding ap2p_ip, ap2p_port and servernum. The connection
                // then starts directly, without a KMS lookup.
                Bundle sessionKeyBundle = (Bundle) msg.obj;

                mAnySupportProperties.mAp2pIP = sessionKeyBundle.getString("ap2p_ip");
                mAnySupportProperties.mAp2pPort = sessionKeyBundle.getInt("ap2p_port");
                mAnySupportProperties.mServerNum = sessionKeyBundle.getInt("servernum");

                connectRemoteSession(false);
                break;

            case 10: // MSG_INVITE_AGENT
                int connectionType = msg.arg1;

                AnySupportLog.v(TAG, String.format("[Main] SDK->Service : MSG_INVITE_AGENT recved <connectionType : %d>", connectionType));
                onSessionInvited(connectionType);
                break;

            case 11: // MSG_DUMMY_CONNECTION
                connectionType = msg.arg1;

                AnySupportLog.v(TAG, String.format("[Main] SDK->Service : MSG_DUMMY_CONNECTION recved <connectionType : %d>", connectionType));
                onDummyConnection(connectionType);
                break;
        }
    }

    // <Connect Remote Session>
    private synchronized void connectRemoteSession(boolean reconnect) {
        // Packs connection settings for the native start. mCoreManager must already exist because
        // its screen format data is read here. Each flag is sent as 1 or 0: reconnect is 1 on the
        // restore path, add-on support covers the add-on and ELM/dedicated-app methods, and the
        // Lollipop flag covers both Lollipop methods.
        NativeThreadParameter parameter = new NativeThreadParameter();

        parameter.mAp2pIP = mAnySupportProperties.mAp2pIP;
        parameter.mAp2pPort = mAnySupportProperties.mAp2pPort;
        parameter.mNativeLibraryDir = mContext.getApplicationInfo().nativeLibraryDir;
        parameter.mServerNum = mAnySupportProperties.mServerNum;
        parameter.mScreenformatData = mCoreManager.getScreenFormatData();
        parameter.mRotationAngle = AnySupportUtil.getDeviceRotationAngle(mContext);
        parameter.mReconnectSession = reconnect == true ? 1 : 0;
        parameter.mAddonSupported = mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ? 1 : 0;
        parameter.mLollipopScreenShotSupported = mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG ? 1 : 0;
        parameter.mUseCrypt = mAnySupportProperties.mUseCrypt == true ? 1 : 0;
        parameter.mConnectionType = mAnySupportProperties.mConnectionType;

        mNativeAnysupport.start(parameter);
    }

    // <Start Remote Session>
    private synchronized void startRemoteSession() {
        // Runs when native reports a connection. If a session is already connected, only the
        // mobile init packet is sent again; otherwise the whole session is started.
        AnySupportLog.v(TAG, "startRemoteSession1");

        if (mAnySupportProperties.mIsConnected.get()) {
            AnySupportLog.v(TAG, "startRemoteSession1.5");

            Point screenSize = AnySupportUtil.getDeviceRealSize(mContext);

            mNativePacketSender.sendMobileInit(mContext, screenSize.x, screenSize.y, false);
        } else {
            AnySupportLog.v(TAG, "startRemoteSession2");

            // Sends clients message 12 with arg1 1 so any restoring state shown to the user is
            // cleared.
            hideRemotesessionRestroing();

            mAnySupportProperties.mIsScreenSharingPaused.set(false);
            mAnySupportProperties.mIsConnected.set(true);
            mAnySupportProperties.mIsSessionConnected.set(true);

            // A fresh session records and saves its start time and marks the chat start. A
            // restored session keeps the original values and only clears the restoring flag.
            if(mAnySupportProperties.mIsSessionResotring.get() == false) {
                mAnySupportProperties.mConnectionStartTime = System.currentTimeMillis();
                mAnySupportProperties.saveInformation(mContext, AnySupportProperties.SHAREDPREFERENCES_START_TIME, mAnySupportProperties.mConnectionStartTime);

                mTextChatManager.saveChatStart();
            } else {
                mAnySupportProperties.mIsSessionResotring.set(false);
            }

            AnySupportLog.v(TAG, "startRemoteSession2.1");

            // Order matters here: control, then capture, then the packet sender, then app access
            // and monitoring. Only after all of these is the mobile init packet sent and clients
            // told with message 2, arg1 0.
            mControlManager.start();

            AnySupportLog.v(TAG, "startRemoteSession2.2");

            // Only plain SCREEN_CAPTURE_LOLLIPOP starts with the handler.
            // SCREEN_CAPTURE_LOLLIPOP_SAMSUNG goes through the generic start.
            if (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP) {
                if (mCoreManager != null) {
                    ((CoreLollipopScreenCaptureManager) mCoreManager).start(mComponetMessageHandler);
                }
            } else {
                mCoreManager.start();
            }

            AnySupportLog.v(TAG, "startRemoteSession2.3");

            mNativePacketSender.start();

            AnySupportLog.v(TAG, "startRemoteSession2.4");

            // App access checks run only when the right is granted and the capture method is the
            // add-on or an ELM/dedicated-app one; cleanRemoteSession stops it under the same test.
            if(mAnySupportProperties.hasAppAcessableCheckFunctionRight()) {
                if(	mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE
                        || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP
                        || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM
                        || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
                    mAppAccessManager.start();
                }
            }

            AnySupportLog.v(TAG, "startRemoteSession2.5");

            mMonitoring.start();

            Point screenSize = AnySupportUtil.getDeviceRealSize(mContext);

            AnySupportLog.v(TAG, "startRemoteSession3");

            mNativePacketSender.sendMobileInit(mContext, screenSize.x, screenSize.y, false);

            Message msg = Message.obtain(null, 2);
            msg.arg1 = 0;

            sendMessageToClients(msg);

            AnySupportLog.v(TAG, "startRemoteSession4");

            // The notification and overlay views are posted to the handler so they are created on
            // its thread rather than the native callback thread.
            mComponetMessageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!CustomResource.isBluebirdVer()) {
                        AnySupportNotificationManager.showConnectionNotification(mService);
                    }

                    if (mAnySupportProperties.hasDrawDisablePermissionFunctionRight() == false) {
                        mDrawManager.showConnectedTextView();
                        mDrawManager.showTouchPointerView();
                    }

                    if (mAnySupportProperties.hasDrawDisablePermissionFunctionRight() == false) {
                        mDrawManager.showLaserPointerView();
                        mDrawManager.showWhiteBoardView();
                    }
                }
            });
        }
    }

    // <Cancel Connect>
    private synchronized void cancelConnect() {
        // If KMS already connected, the native session may have started, so it is stopped as well.
        // Otherwise only the KMS attempt is cancelled.
        if(mKMSConnection.getConnected() == true) {
            mKMSConnection.setConnectCancel();
            mKMSConnection.stop();

            mNativeAnysupport.stopAnySupport();
            mNativeAnysupport.stop();
        } else {
            mKMSConnection.setConnectCancel();
            mKMSConnection.stop();
        }
    }

    // <Close Remote Session>
    private synchronized void cleanRemoteSession(boolean reconnect, boolean seglentFail, boolean showMessage) {
        // A call after release still works, because the singleton is fetched again here.
        if(mAnySupportProperties == null) {
            mAnySupportProperties = AnySupportProperties.getInstance();
        }

        // When nothing is connected, cleanup is skipped unless this is a failed restore or a user
        // disconnect. A user disconnect passes showMessage as true and always tears down.
        if(mAnySupportProperties.mIsConnected.get() == false && !reconnect && !showMessage) {
            return;
        }

        // Flags are cleared and the end time saved first, so other threads see the session as
        // ended while the components stop.
        mAnySupportProperties.mIsSessionConnected.set(false);
        mAnySupportProperties.mIsConnected.set(false);
        mAnySupportProperties.mConnectionEndTime = System.currentTimeMillis();

        mAnySupportProperties.saveInformation(mContext, AnySupportProperties.SHAREDPREFERENCES_END_TIME, mAnySupportProperties.mConnectionEndTime);

        mTextChatManager.saveChatEnd();

        if(mAnySupportProperties.hasAppAcessableCheckFunctionRight()) {
            if(	mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE
                    || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP
                    || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM
                    || mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
                mAppAccessManager.stop();
            }
        }

        // During a restore timeout the restore thread is the caller, so it is left to finish on
        // its own; a failed restore still leaves the restoring state.
        if(reconnect == false) {
            stopSessionRestoreThread();
        } else {
            mAnySupportProperties.mIsSessionResotring.set(false);
        }

        AnySupportLog.v(TAG, "cleanRemoteSession1");

        // Teardown runs roughly opposite to startup: monitoring, control, capture, file transfers,
        // packet sender, then the native session, with dialogs cleared before the final native
        // stop.
        mMonitoring.stop();

        AnySupportLog.v(TAG, "cleanRemoteSession2");

        mControlManager.stop();

        AnySupportLog.v(TAG, "cleanRemoteSession3");

        mCoreManager.stop();

        AnySupportLog.v(TAG, "cleanRemoteSession4");

        mFileTransferManager.stop(-1);

        AnySupportLog.v(TAG, "cleanRemoteSession5");

        mNativePacketSender.stop();

        AnySupportLog.v(TAG, "cleanRemoteSession6");

        mNativeAnysupport.stopAnySupport();

        AnySupportLog.v(TAG, "cleanRemoteSession7");

        mAnySupportProperties.clearDialogActivity();

        mNativeAnysupport.stop();

        AnySupportLog.v(TAG, "cleanRemoteSession8");

        if(!CustomResource.isBluebirdVer()) {
        }

        AnySupportLog.v(TAG, "cleanRemoteSession9");

        // View changes are posted to the handler. The properties are checked for null inside the
        // runnable because release may run before it does.
        mComponetMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!CustomResource.isBluebirdVer()) {
                    AnySupportNotificationManager.dismissConnectionNotification(mService);
                    AnySupportNotificationManager.dismissFiletransferNotification(mContext);
                }

                if(mAnySupportProperties != null && mAnySupportProperties.hasDrawDisablePermissionFunctionRight() == false && (!CustomResource.isBluebirdVer()) && (!CustomResource.isKiccVer())) {
                    mDrawManager.hideConnectedTextView();
                    mDrawManager.hideTouchView();
                }

                if(mAnySupportProperties != null && mAnySupportProperties.hasDrawDisablePermissionFunctionRight() == false) {
                    mDrawManager.hideWhiteBoardView();
                    mDrawManager.hideLaserPointerView();
                }
            }
        });

        // Decides whether clients get message 8 and whether the service stops.
        showRemotesessionEnd(showMessage);
    }

    /**
     * Used when no session was started, so only the native layer is stopped. Clients still get
     * message 8 with arg1 1, as they do for a disconnect.
     */
    private synchronized void cleanRemoteSessionWhenConnectFail() {
        mNativeAnysupport.stopAnySupport();
        mNativeAnysupport.stop();

        Message msg = Message.obtain(null, 8);
        msg.arg1 = 1;

        sendMessageToClients(msg);
    }

    /**
     * Any previous restore thread is stopped and joined before a new one starts, so only one tries
     * to reconnect at a time. File transfers are stopped while the link is down, and a failure
     * there is logged and ignored.
     */
    private void startSessionRestoreThread() {
        if(mReconnectThread != null) {
            stopSessionRestoreThread();
        }

        mReconnectThread = new SessionRestoreThread();
        mReconnectThread.start();

        try {
            mFileTransferManager.stop(-1);
        } catch(Exception e) {
            AnySupportLog.v(TAG,  String.format("[Main] startSessionRestoreThread - FileTransferManager <error : %s>", e.toString()));
        }
    }

    /**
     * The restoring flag is cleared first. Interrupting ends the thread's sleep, and the join
     * waits up to 3000 ms.
     */
    private void stopSessionRestoreThread() {
        mAnySupportProperties.mIsSessionResotring.set(false);

        if(mReconnectThread != null && mReconnectThread.isAlive()) {
            mReconnectThread.interrupt();

            try {
                mReconnectThread.join(3000);
            } catch (InterruptedException e) {
                AnySupportLog.v(TAG,  String.format("[Main] Stop Reconnect Thread <error : %s>", e.toString()));
            }

            mReconnectThread = null;
        }
    }



    @Override
    public void onScreenSharingResumeByAgent() {
        sendMessageToClients(Message.obtain(null, 6));// resume screen sharing
    }

    @Override
    public void onScreenCaptureRequestResult(int result, int agentID) {
        // Result 1 sets continuous screenshot monitoring and 2 sets one-shot monitoring; any other
        // value leaves it unchanged.
        if (result == 1) {
            mMonitoring.setScreenshotMonitorType(Monitoring.ScreenshotMonitorType.CONINUE);
        } else if (result == 2) {
            mMonitoring.setScreenshotMonitorType(Monitoring.ScreenshotMonitorType.ONCE);
        }

    }

    @Override
    public void onScreenCaptureLollipopRequest(int resultCode, Intent data, int agentID) {
        ((CoreLollipopScreenCaptureManager)mCoreManager).start(resultCode, data);
    }

    @Override
    public void onScreenViewerResize(int width, int height) {
        // Passes the viewer window size on to monitoring.
        mMonitoring.setViewerWindowSize(width, height);
    }

    @Override
    public void onActivityStarting(String packageName) {
        // The app name is sent to all agents as system message type 2 in JSON under app_name. It
        // is also shown locally as a chat system message. A JSON error is logged, and the packet
        // then carries an empty object.
        JSONObject jsonMessage = new JSONObject();

        try {
            jsonMessage.put("app_name", ApplicationManager.getAppNameByPackage(mContext, packageName));
        } catch (JSONException error) {
            AnySupportLog.v(TAG, String.format("[Main] start Application <error : %s>", error.toString()));
        }

        NativePartPacket nativePartPacket = new NativePartPacket(NativePartPacket.TOALLAGENTID);
        nativePartPacket.setSystemMessagePacket(2, jsonMessage.toString());

        mNativePacketSender.putNativePartPacket(nativePartPacket);

        String appName = ApplicationManager.getAppNameByPackage(mContext, packageName);
        String systemMessage = String.format(mContext.getResources().getString(R.string.system_message_start_app), appName);

        mTextChatManager.showSystemMessage(systemMessage);

    }

    @Override
    public void onSpeakPhoneStatusChanged(boolean on) {

        // The agent gets 1 for speakerphone on and 0 for off.
        mNativePacketSender.sendSpeakerPhoneStatusChanged( (byte) (on == true ? 1 : 0 ));
    }

    // <Event From CoreManger>
    @Override
    public void onScreenShotUpdated(byte[] screen) {
        // Screenshots from the core manager are sent to the agent as images.
        mNativePacketSender.sendImage(screen);
    }

    // <Event From KMSConnection>
    @Override
    public void onKmsConnectResult(int result) {
        AnySupportLog.e(TAG, "[KMS -> Main] onKmsConnectResult");

        // Clients get every KMS result as message 1, but only ConnectionOK goes on to start the
        // native session.
        Message msg = Message.obtain(null, 1);
        msg.arg1 = result;

        sendMessageToClients(msg);

        if(result == KMSConnection.ConnectionOK) {
            connectRemoteSession(false);
        }
    }

    @Override
    public void onSessionDeleted() {
        AnySupportLog.e(TAG, "[KMS -> Main] onSessionDeleted");
        // Not a user disconnect, so nothing happens if no session is connected.
        cleanRemoteSession(false, false, false);
    }

    @Override
    public void onSessionDisconnected() {
        AnySupportLog.e(TAG, "[KMS -> Main] Main Server Connection Disconnected");
    }

    // <Event from Native> session Invite
    @Override
    public void onSessionInvited() {
        AnySupportLog.e(TAG, "[KMS -> Main] onSessionInvited");
        // Invitations from KMS use connection type 443.
        onSessionInvited(443);
    }

    @Override
    public void onSessionInvited(int connectionType) {
        AnySupportLog.e(TAG, String.format("[Main] session Invite Thread is started <connectionType : %d>", connectionType));
        mNativeAnysupport.startSessionInviteThread(connectionType);
    }

    @Override
    public void onDummyConnection(int connectionType) {
        AnySupportLog.v(TAG, String.format("[Main] session Dummy Connection Thread is started <connectionType : %d>", connectionType));
        mNativeAnysupport.startNativeDummyConnectionThread(connectionType);
    }

    // <Event from Native>
    @Override
    public void onConnected(short mobileSetting) {
        AnySupportLog.v(TAG, String.format("[Native -> Main] connected <mobileSetting : %d>", mobileSetting));
        // The agent's mobile setting is stored in the shared properties before the session starts.
        mAnySupportProperties.mMobileSetting = mobileSetting;
        startRemoteSession();
    }

    @Override
    public void onConnectFail() {
        AnySupportLog.v(TAG, String.format("[Native -> Main] connect fail (single connection is processing)"));

        // Cleanup runs only when native is no longer running. A failure while another connection
        // is still running is only logged.
        if(!mNativeAnysupport.isRunning()) {
            cleanRemoteSessionWhenConnectFail();
        } else {
            AnySupportLog.v(TAG, String.format("[Native -> Main] connect fail (anothrer connection is processing"));
        }
    }

    @Override
    public void onSessionInviteConnected(short mobileSetting) {
        Point screenSize = AnySupportUtil.getDeviceRealSize(mContext);
        // The invite path sends the mobile init packet with the last flag true and does not start
        // the full session.
        mNativePacketSender.sendMobileInit(mContext, screenSize.x, screenSize.y, true);
    }

    @Override
    public void onSessionInviteConnectFail(short mobileSetting) {
        AnySupportLog.v(TAG, String.format("[Native -> Main] Session Invite Connect Fail"));
    }

    @Override
    public void onDisconnected() {
        AnySupportLog.v(TAG, String.format("[Native -> Main] disconnected"));
        // showMessage is false here, so message 8 with arg1 1 is sent explicitly afterwards.
        cleanRemoteSession(false, false, false);

        Message msg = Message.obtain(null, 8);
        msg.arg1 = 1;

        sendMessageToClients(msg);
    }

    @Override
    public void onSegmentFail() {
        AnySupportLog.v(TAG, String.format("[Native -> Main] onSegmentFail"));

        // A failure before the session connected needs only native cleanup; after connecting, the
        // full teardown runs.
        if(!mAnySupportProperties.mIsConnected.get()) {
            cleanRemoteSessionWhenConnectFail();
        } else {
            cleanRemoteSession(false, true, false);
        }
    }

    /**
     * onAbnormalDisconnected sets the count to 3. Each failure uses one and starts a new restore
     * thread, and once the count reaches 0 the session is cleaned up as a failed restore, since
     * onAbnormalDisconnected has already cleared mIsConnected.
     */
    @Override
    public void onReconnectFail() {
        // If every attempt fails, the count goes 3, 2, 1, 0, so four restore threads run in all
        // before the cleanup.
        if(mReconnectCount == 0) {
            cleanRemoteSession(true, false, false);
        } else {
            mReconnectCount--;
            startSessionRestoreThread();
        }
    }

    @Override
    public void onAbnormalDisconnected() {
        // Builds where isBluebirdVer is true treat this as a normal disconnect and do not restore.
        if(CustomResource.isBluebirdVer()) {
            onDisconnected();
        } else {
            mAnySupportProperties.mIsSessionConnected.set(false);
            mReconnectCount = 3;

            // Restore starts only if the session was connected. Clearing mIsConnected first means
            // a second abnormal event does not start another thread, though it still resets the
            // count.
            if(mAnySupportProperties.mIsConnected.get()) {
                mAnySupportProperties.mIsConnected.set(false);
                startSessionRestoreThread();
            }
        }
    }

    @Override
    public void onViewerSizeChanged(int viewerWidth, int viewerHeight) {
        // The capture size is the real screen size divided by the capture scale, with the fraction
        // dropped. Example: 1080 by 1920 at scale 2.0 gives 540 by 960, and the core manager
        // compares that with the viewer size.
        Point deviceRealSize = AnySupportUtil.getDeviceRealSize(mContext);
        int scalePrecent = mCoreManager.calculateScalePercent((int) (deviceRealSize.x / mAnySupportProperties.mScreenCaptureScale), (int) (deviceRealSize.y / mAnySupportProperties.mScreenCaptureScale), viewerWidth, viewerHeight);

        AnySupportLog.v(TAG, String.format("[Native -> Main] Viewer Size Changed <width : %d><height : %d><scalePercent : %d>", viewerWidth, viewerHeight, scalePrecent));

        mNativeAnysupport.setScalePercent(scalePrecent);
        mOldScalePercent = scalePrecent;

        mCoreManager.viewerSizeChanged(viewerWidth, viewerHeight);
    }

    @Override
    public void onCTOSReady() {
        AnySupportLog.v(TAG, String.format("[Native -> Main] onCTOSReady"));
    }

    @Override
    public void onScreenRotateByAgent(short rotateType, int mode, int degrees) {
        AnySupportLog.v(TAG, String.format("[Native -> Main] onScreenRotateByAgent <clientId : %d><rotateType : %d><angle : %d>", rotateType, mode, degrees));

        // mode is 3 absolute, 2 left, 1 right or 4 refresh. Any other value changes nothing and
        // only re-runs the rotation update.
        if(mode == 3) {
            // absolute rotation
            mAnySupportProperties.mRotationByAgent = degrees;
            mAnySupportProperties.mRotationByAgent %= 360;
            AnySupportLog.v(TAG, String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_ABSOLUTE <RotationByAgent : %d>", mAnySupportProperties.mRotationByAgent));
        } else if (mode == 2) {
            // rotate left
            mAnySupportProperties.mRotationByAgent -= degrees;
            // Adding 360 keeps the result non-negative. Example: rotating left by 90 from 0 gives
            // -90 % 360 = -90, then (-90 + 360) % 360 = 270.
            mAnySupportProperties.mRotationByAgent = (mAnySupportProperties.mRotationByAgent % 360 + 360) % 360;
            AnySupportLog.v(TAG, String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_LEFT <RotationByAgent : %d>", mAnySupportProperties.mRotationByAgent));
        } else if (mode == 1) {
            // rotate right
            mAnySupportProperties.mRotationByAgent += degrees;
            // Example: rotating right by 180 from 270 gives 450 % 360 = 90.
            mAnySupportProperties.mRotationByAgent %= 360;
            AnySupportLog.v(TAG, String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_RIGHT <RotationByAgent : %d>", mAnySupportProperties.mRotationByAgent));
        } else if(mode == 4) {
            // refresh
            AnySupportLog.v(TAG, String.format("[Native -> Main] onScreenRotateByAgent - ROTATE_REFRESH"));
        }

        // Re-runs the update with the device's current orientation and rotation. A changed agent
        // rotation resets the cached values in onRotateEvent, so the orientation is sent again.
        onRotateEvent(mContext.getResources().getConfiguration().orientation, AnySupportUtil.getDeviceRotationAngle(mContext));
    }

    /**
     * A user's own end (showMessage) is told to the clients as message 8, as a viewer's end is.
     * Bluebird builds keep the service and release the core manager. Other builds stop the
     * service.
     */
    private void showRemotesessionEnd(boolean showMessage) {
        AnySupportLog.v(TAG, "cleanRemoteSession10");

        if(showMessage) {
            sendMessageToClients(Message.obtain(null, 8, 1, 0));
        }

        if(CustomResource.isBluebirdVer()) {
            mCoreManager.release();
        }

        if(!CustomResource.isBluebirdVer()) {
            mService.stopSelf();
        }

        AnySupportLog.v(TAG, "cleanRemoteSession11");
    }

    /**
     * Hides only the whiteboard view, and only when drawing is allowed. The change is posted so it
     * runs on the handler's thread, not the restore thread that calls it.
     */
    private void showRemotesessionRestroing() {
        AnySupportLog.v(TAG, String.format("[Main] showRemotesessionRestroing"));

        mComponetMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mAnySupportProperties.hasDrawDisablePermissionFunctionRight() == false) {
                    mDrawManager.hideWhiteBoardView();
                }
            }
        });
    }

    private void hideRemotesessionRestroing() {
        // Message 12 with arg1 1 tells clients the session is no longer restoring.
        Message msg = Message.obtain(null, 12);
        msg.arg1 = 1;

        sendMessageToClients(msg);
    }

    /**
     * Tries to reconnect through KMS about every 100 ms, using the short key from the first
     * connection. Success restarts the native session with the reconnect flag set. After 120 s it
     * gives up and tears down as a failed restore. After 10 s it shows the restoring state once.
     */
    private class SessionRestoreThread extends Thread {
        /**
         * Set when the thread starts; both time limits are measured from it.
         */
        private long mStarttime = 0;

        @Override
        public void run() {
            boolean restrorting = false;

            mStarttime = System.currentTimeMillis();

            // startRemoteSession reads this flag to keep the original start time when the restored
            // session connects.
            mAnySupportProperties.mIsSessionResotring.set(true);

            try {
                while(!Thread.currentThread().isInterrupted()) {
                    if (checkLimit() == true) {
                        AnySupportLog.v(TAG, String.format("[Main] SessionRestoreThread <error : %s>", "timeout"));
                        // Runs on this thread with reconnect true, so cleanRemoteSession does not
                        // try to join the thread that called it.
                        cleanRemoteSession(true, false, false);
                        return;
                    }

                    if (reconnect()) {
                        connectRemoteSession(true);
                        return;
                    }

                    // An interrupt during the sleep throws InterruptedException, which ends the
                    // loop through the catch below.
                    Thread.sleep(100);

                    // show the restoring state once after the UI limit
                    if(checkUILimit() && restrorting == false) {
                        showRemotesessionRestroing();
                        restrorting = true;
                    }
                }
            } catch(InterruptedException error) {
                AnySupportLog.v(TAG, String.format("[Main] SessionRestoreThread <error : %s>", error.toString()));
            }
        }

        private boolean reconnect() {
            // Blocks until KMS answers, so each cycle lasts the attempt time plus 100 ms.
            int reesult = mKMSConnection.connectToKMS(mAnySupportProperties.mConnectedShortKey, true);

            AnySupportLog.v(TAG, String.format("[Main] Session Restore <result : %d>", reesult));

            if(reesult == KMSConnection.ConnectionOK)
                return true;
            else
                return false;
        }

        private boolean checkLimit() {
            long elapsedTime = System.currentTimeMillis() - mStarttime;

            // 120000 ms is two minutes from the thread's start.
            return elapsedTime > 120000 ? true : false;
        }

        private boolean checkUILimit() {
            long elapsedTime = System.currentTimeMillis() - mStarttime;

            // 10000 ms is ten seconds from the thread's start.
            return elapsedTime > 10000 ? true : false;
        }
    }
}
