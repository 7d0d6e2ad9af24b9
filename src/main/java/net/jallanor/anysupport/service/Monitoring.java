/*
 * Reports two things to a MonitoringListener: changes in speakerphone state, and new screenshots
 * as scaled JPEG bytes. A background thread polls the speakerphone once a second and calls the
 * listener only when the value differs from the last one seen. When the capture method is
 * SCREEN_CAPTURE_NOT_PERMITTED, a FileObserver watches the Screenshots folder. Each new file is
 * decoded, scaled to the viewer size and sent, according to the mode: ONCE sends one image and
 * then resets to NONE, CONINUE sends every image, and NONE sends none. start() starts both
 * watchers; stop() ends both and prepares a fresh thread so start() can be called again.
 */
package net.jallanor.anysupport.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.FileObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

public class Monitoring {

    public interface MonitoringListener {
        public void onSpeakPhoneStatusChanged(boolean status);

        public void onScreenShotUpdated(byte[] jpegData);
    }

    /**
     * Computed once at class load, e.g. "<external storage>/Pictures/Screenshots".
     */
    private static final String SCREENSHOT_PATH = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES +
            File.separator + "Screenshots";

    private static final String TAG = "AnySupport";

    private MonitoringListener mMonitoringListener = null;
    private Context mContext;

    /**
     * Seeded in the constructor so the first poll reports only an actual change, not the initial
     * state.
     */
    private boolean mOldSpeakerphoneStatus = false;
    /**
     * Written by callers through setScreenshotMonitorType and read on the FileObserver's event
     * thread, hence volatile.
     */
    private volatile ScreenshotMonitorType mScreenshotMonitorType = ScreenshotMonitorType.NONE;
    /**
     * A width or height of 0 makes imagePathToByte fall back to half the source size.
     */
    private int mViewerWidth;
    private int mViewerHeight;
    /**
     * Set only when startWatching was called, so stop calls stopWatching only in that case.
     */
    private boolean mFileObserverStarted;

    private NewScreenshotObserver mFileObserver;
    private MonitoringThread mMonitoringThread;

    public enum ScreenshotMonitorType {
        NONE, ONCE, CONINUE
    }

    private class MonitoringThread extends Thread {

        @Override
        public void run() {
            try {
                // An interrupt during sleep throws and ends run through the catch; an interrupt
                // between sleeps ends the loop at this check.
                while (!Thread.currentThread().isInterrupted()) {
                    checkSpeakerPhonestatusChanged();
                    Thread.sleep(1000);
                }
            } catch (InterruptedException exception) {
                AnySupportLog.v(TAG, String.format("[Main] MonitoringThread <error : %s>", exception.toString()));
            }
        }
    }

    public Monitoring(Context context, MonitoringListener listener) {

        mMonitoringListener = listener;
        mContext = context;
        mOldSpeakerphoneStatus = AnySupportUtil.isSpeakerphoneOn(mContext);
        mMonitoringThread = new MonitoringThread();
        mFileObserver = new NewScreenshotObserver(SCREENSHOT_PATH);
        mFileObserverStarted = false;

    }

    /**
     * Uses the same Monitoring lock as the observer's ONCE-to-NONE reset, so a mode set here
     * cannot be cleared by a reset that checked the old value.
     */
    public synchronized void setScreenshotMonitorType(ScreenshotMonitorType type) {
        mScreenshotMonitorType = type;
    }

    public void setViewerWindowSize(int width, int height) {
        mViewerWidth = width;
        mViewerHeight = height;
    }

    public void start() {

        // A started Thread cannot be started again, so this guard skips a running thread, and stop
        // replaces the finished one.
        if (!mMonitoringThread.isAlive()) {
            mMonitoringThread.start();
        }

        if (AnySupportProperties.getInstance().mScreenCaptureMethod
                == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED) {
            mFileObserverStarted = true;
            mFileObserver.startWatching();
        }
    }

    public void stop() {
        // The thread sleeps at most 1000 ms per loop, so the 3000 ms join normally outlasts it.
        mMonitoringThread.interrupt();

        try {
            mMonitoringThread.join(3000);
        } catch (InterruptedException exception) {
            AnySupportLog.v(TAG, String.format("[Main] Stop App Access Manager Thread <error : %s>", exception.toString()));
        }

        if (mFileObserverStarted) {
            mFileObserverStarted = false;
            mFileObserver.stopWatching();
        }

        // Without a fresh thread, a later start() would call start() on a finished thread and
        // throw IllegalThreadStateException.
        mMonitoringThread = new MonitoringThread();
    }

    private void checkSpeakerPhonestatusChanged() {

        boolean status = AnySupportUtil.isSpeakerphoneOn(mContext);
        if (status != mOldSpeakerphoneStatus) {
            // Called on the monitoring thread, not the caller's thread.
            mMonitoringListener.onSpeakPhoneStatusChanged(status);
            mOldSpeakerphoneStatus = status;
        }
    }

    private class NewScreenshotObserver extends FileObserver {

        NewScreenshotObserver(String path) {
            // The CREATE mask limits events to files created directly in the watched folder.
            super(path, CREATE);
            AnySupportLog.d(TAG, String.format("[Main] NewScreenshotObserver %s", path));
        }

        @Override
        public void onEvent(int event, String path) {
            AnySupportLog.d(TAG, String.format("[Main] Detected new file added %s", path));
            // The event path is relative to the watched folder, so it is joined to
            // SCREENSHOT_PATH.
            String absolutePath = SCREENSHOT_PATH + File.separator + path;
            byte[] jpegData;
            // Locks the observer itself, not Monitoring; the mode reset below takes the Monitoring
            // lock separately.
            synchronized (this) {
                if (mScreenshotMonitorType == ScreenshotMonitorType.ONCE) {
                    jpegData = imagePathToByte(absolutePath, mViewerWidth, mViewerHeight);
                    // If decoding fails the mode stays ONCE, so the next new file is tried.
                    if (jpegData != null) {
                        mMonitoringListener.onScreenShotUpdated(jpegData);
                        // A mode set while the file was decoded stays.
                        synchronized (Monitoring.this) {
                            if (mScreenshotMonitorType == ScreenshotMonitorType.ONCE) mScreenshotMonitorType = ScreenshotMonitorType.NONE;
                        }
                    }
                } else if (mScreenshotMonitorType == ScreenshotMonitorType.CONINUE) {
                    jpegData = imagePathToByte(absolutePath, mViewerWidth, mViewerHeight);
                    if (jpegData != null) {
                        mMonitoringListener.onScreenShotUpdated(jpegData);
                    }
                }
            }
        }
    }


    // Polls until the new file can be decoded, then scales it and returns it as JPEG bytes
    private byte[] imagePathToByte(String imagePath, int newWidth, int newHeight) {

        // Up to 20 tries 500 ms apart (about 10 s) to wait until the new file can be read. The
        // sleep comes first, so even a ready file waits 500 ms.
        for (int i = 0; i < 20; i++) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException exception) {
                // An interrupt is only logged, and the loop goes on with the next check.
                AnySupportLog.v(TAG, String.format("[Main] Image Captured <image : %s>", exception.toString()));
            }

            if (canFileRead(imagePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    // A decoded bitmap with no size is retried on the next pass.
                    if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) continue;

                    //set compress size

                    if (newWidth == 0 || newHeight == 0) {
                        // For example, a 1080x2340 screenshot with no viewer size set becomes
                        // 540x1170.
                        newWidth = bitmap.getWidth() / 2;
                        newHeight = bitmap.getHeight() / 2;
                    }

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 50 of 100 keeps the payload small at some cost in detail.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream); //jpeg compress
                    return byteArrayOutputStream.toByteArray();
                }
            }
        }
        // Reached after 20 failed tries; callers then send nothing for this file.
        return null;
    }

    private boolean canFileRead(String imagePath) {

        File imageFile = new File(imagePath);
        return imageFile.canRead();

    }
}
