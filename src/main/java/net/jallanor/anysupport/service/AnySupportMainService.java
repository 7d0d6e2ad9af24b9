/*
 * Runs the remote-support core (AnySupportMain) for as long as this Android service lives.
 * onCreate builds the core, a Messenger over its message handler and two broadcast receivers, and
 * also holds a wake lock unless isBluebirdVer() is true; onDestroy undoes these in reverse. Bound
 * clients talk to the core through the Messenger binder returned by onBind. Screen on/off, package
 * add/remove and configuration changes are forwarded to the core, and every forwarding path skips
 * the call while the core is null.
 */
package net.jallanor.anysupport.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;

import net.jallanor.anysupport.core.AnySupportMain;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportNotificationManager;
import net.jallanor.anysupport.util.AnySupportUtil;

public class AnySupportMainService extends Service {

    private static final String TAG = "AnySupportService";
    /**
     * Created in initInstance and released in destroyInstance; the receivers and
     * onConfigurationChanged check it for null before use.
     */
    private AnySupportMain mAnySupportMain;

    private Handler mMainHandler;
    private Messenger mServiceMessenger;

    private AnySupportServiceReceiver mAnysupportReceviver;  //Receiver : battery, power
    private PackageReceiver mPackageReceiver; //Receiver : package

    /**
     * Null means no lock is held; it is only acquired and released when isBluebirdVer() is false.
     */
    PowerManager.WakeLock mWakeLock = null;

    public AnySupportMainService() {
        AnySupportLog.v(TAG, String.format("[Main] AnySupportMainService loading..."));
    }

    @Override
    public void onCreate() {

        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service Create"));
        super.onCreate();

        // Turned on before the core is built and turned off in onDestroy only after the core is
        // released, so the core runs with these properties set; the call's result is only logged.
        AnySupportLog.v(TAG, "setRemoteStatusMonitorProperties : " + CustomResource.setRemoteStatusMonitorPropertiesOn(this));

        initInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service onStartCommand"));

        // On isBluebirdVer() builds the service is moved to the foreground with a hidden
        // notification tied to this startId.
        if (CustomResource.isBluebirdVer()) {
            AnySupportNotificationManager.startHiddenForground(this, startId);
        }

        // If the process is killed, the system does not recreate the service until it is started
        // or bound again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service Destroy"));

        destroyInstance();

        AnySupportLog.v(TAG, "setRemoteStatusMonitorPropertiesOff : " + CustomResource.setRemoteStatusMonitorPropertiesOff(this));

        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {

        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service onBind"));

        // onCreate always runs before onBind, so the Messenger exists here; messages from clients
        // go to the core's component message handler.
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {

        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service onRebind"));

    }

    @Override
    public boolean onUnbind(Intent intent) {

        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service onUnbind"));

        // The default implementation returns false, so onRebind is not called on later binds.
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (mAnySupportMain == null) return;

        // Orientation is read from the current resources rather than newConfig, and the rotation
        // angle comes separately from AnySupportUtil; the core gets both.
        int deviceOrientation = getResources().getConfiguration().orientation;
        int deviceRotation = AnySupportUtil.getDeviceRotationAngle(this);

        mAnySupportMain.onRotateEvent(deviceOrientation, deviceRotation);
    }


    private void registerReceivers() {

        //Register battery, screen status, power reiceiver
        mAnysupportReceviver = new AnySupportServiceReceiver();
        // Battery broadcasts also match this filter, but the receiver acts only on the two screen
        // actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mAnysupportReceviver, intentFilter);

        //Register package reiceiver
        mPackageReceiver = new PackageReceiver();
        IntentFilter intentPackageFilter = new IntentFilter();
        intentPackageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentPackageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, and a filter without a data scheme
        // matches only intents that have no data, so without this line none would arrive.
        intentPackageFilter.addDataScheme("package");
        registerReceiver(mPackageReceiver, intentPackageFilter);

    }

    private void unRegisterReceivers() {

        // Both receivers are registered once in initInstance, so each is unregistered once here.
        unregisterReceiver(mAnysupportReceviver);
        unregisterReceiver(mPackageReceiver);
    }

    private void initInstance() {

        // The no-argument Handler binds to the looper of the calling thread, which for onCreate is
        // the main thread.
        mMainHandler = new Handler();
        mAnySupportMain = new AnySupportMain(this, this, mMainHandler);
        // The Messenger needs the core's handler, so it has to be built after the core and before
        // any bind.
        mServiceMessenger = new Messenger(mAnySupportMain.getComponetMessageHandler());
        registerReceivers();

        if (!CustomResource.isBluebirdVer()) {
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // FULL_WAKE_LOCK keeps the CPU on and the screen at full brightness until
                // destroyInstance releases it; the null check prevents a second acquire.
                mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "lmm:main");
                mWakeLock.acquire();
            }
        }

    }

    private void destroyInstance() {

        if (mAnySupportMain != null) mAnySupportMain.release();

        //dismiss anysupport notification
        try {
            // A failure here is logged and swallowed so the wake lock and receivers are still
            // released.
            AnySupportNotificationManager.dismissConnectionNotification(this);
        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("[Main] Anysupport dismissConnectionNotification error <error : %s>", e.toString()));
        }

        if (!CustomResource.isBluebirdVer()) {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }


        unRegisterReceivers();

    }

    // -------------------- receiver  --------------------

    private class AnySupportServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mAnySupportMain == null) return;

            String action = intent.getAction();

            // Screen off gives onPowerEvent(true) and screen on gives false; any other action is
            // ignored.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                mAnySupportMain.onPowerEvent(true);

            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                mAnySupportMain.onPowerEvent(false);
            }

        }


    }

    private class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mAnySupportMain == null) return;

            String action = intent.getAction();
            // The scheme-specific part of a package URI is the package name, e.g.
            // "package:com.example.app" gives "com.example.app".
            String pkgName = intent.getData().getSchemeSpecificPart();

            mAnySupportMain.onPackageEvent(action, pkgName);

        }


    }
}
