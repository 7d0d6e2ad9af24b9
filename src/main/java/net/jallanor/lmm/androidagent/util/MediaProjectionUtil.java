/*
 * Captures the screen to a PNG file. The constructor picks the storage directory and starts a
 * background handler thread. The caller then sets sMediaProjection, mDensity and mDisplay and
 * calls createVirtualDisplay. That mirrors the screen into an ImageReader whose frame callback,
 * saveImage, runs on the handler thread and overwrites one file each frame.
 * OrientationChangeCallback rebuilds the display when the rotation value changes, but only once it
 * has been enabled. MediaProjectionStopCallback releases everything once the projection ends, but
 * only while it is registered on the projection.
 */
package net.jallanor.lmm.androidagent.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;
import android.view.OrientationEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Screen capture through MediaProjection. MainActivity hands in the projection, density and
 * display, then calls createVirtualDisplay; each new frame is written to
 * STORE_DIRECTORY/screen.png. The display is rebuilt when the rotation changes and released when
 * the projection stops.
 */
public class MediaProjectionUtil {
    private static final String TAG = "LinkMeMine";

    /**
     * This field is static and overwritten by each constructor call, so the latest instance
     * decides where every instance writes.
     */
    public static String STORE_DIRECTORY;
    /**
     * The projection is static so the stop callback, stopProjection and the rotation handler all
     * see the same one. It is null once the projection has stopped.
     */
    public static MediaProjection sMediaProjection;

    public int mDensity;
    public Display mDisplay;
    public Handler mHandler;
    public OrientationChangeCallback mOrientationChangeCallback;
    public MediaProjectionStopCallback mMediaProjectionStopCallback;

    /**
     * This is the rotation the current virtual display was built for; each orientation event
     * compares against it.
     */
    private int mRotation;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;

    public MediaProjectionUtil(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        STORE_DIRECTORY = dir.getAbsolutePath() + "/screenshots/";

        // The virtual display's callbacks, the frame callback and both posted runnables all run on
        // this thread's looper.
        HandlerThread thread = new HandlerThread("MediaProjection");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        mOrientationChangeCallback = new OrientationChangeCallback(context);
        mMediaProjectionStopCallback = new MediaProjectionStopCallback();
    }

    /**
     * Creates a virtual display of the real screen size that renders into an ImageReader.
     */
    public void createVirtualDisplay() {
        Point size = new Point();
        // getRealSize includes the system bars and follows the current orientation. For example, a
        // 1080x2340 portrait screen becomes 2340x1080 after a quarter turn.
        mDisplay.getRealSize(size);
        mRotation = mDisplay.getRotation();

        // With room for 2 images, one frame can be held while the next arrives; acquireLatestImage
        // in saveImage then skips the older one.
        mImageReader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
        mVirtualDisplay = sMediaProjection.createVirtualDisplay("screencap", size.x, size.y, mDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                mImageReader.getSurface(), null, mHandler);
        // Each frame that arrives leads to a full PNG encode and file write on the handler thread.
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                saveImage(reader);
            }
        }, mHandler);
    }

    public void stopProjection() {
        // Stopping is posted to the handler thread. If the stop callback is registered, stop then
        // leads to its onStop.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sMediaProjection != null) {
                    sMediaProjection.stop();
                }
            }
        });
    }

    private void saveImage(ImageReader reader) {
        Image image = null;
        try {
            image = reader.acquireLatestImage();
            // acquireLatestImage returns null when no new frame is queued, in which case nothing
            // is written.
            if (image == null) return;

            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            // rowPadding is in bytes. With width 1080, pixelStride 4 and rowStride 4352, it is
            // 4352 - 4320 = 32, so the bitmap below is 1080 + 32/4 = 1088 pixels wide.
            int rowPadding = plane.getRowStride() - pixelStride * image.getWidth();

            // rows may be padded, so the bitmap is made wide enough and then cropped
            Bitmap bitmap = Bitmap.createBitmap(image.getWidth() + rowPadding / pixelStride, image.getHeight(), Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer needs the bitmap to be as large as the buffer's contents, which
            // the padded width provides.
            bitmap.copyPixelsFromBuffer(buffer);
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, image.getWidth(), image.getHeight());

            // The file name is the same every time, so only the newest frame is kept on disk.
            FileOutputStream fos = new FileOutputStream(STORE_DIRECTORY + "screen.png");
            cropped.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();
            cropped.recycle();
        } catch (Exception e) {
            LMMLog.e(TAG, "MediaProjectionUtil saveImage : " + e);
        } finally {
            // Closing in finally gives the image back to the reader even when encoding fails. Once
            // both of its 2 images are held unclosed, acquiring another throws.
            if (image != null) image.close();
        }
    }

    private void releaseVirtualDisplay() {
        if (mVirtualDisplay != null) mVirtualDisplay.release();
        // Clearing the listener keeps a frame that is already queued from reaching saveImage after
        // the reader is dropped.
        if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);
        mVirtualDisplay = null;
        mImageReader = null;
    }

    public class OrientationChangeCallback extends OrientationEventListener {
        OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Events are ignored until a display is given, and once onStop has cleared the
            // projection.
            if (mDisplay == null || sMediaProjection == null) return;
            // Orientation events also arrive for small tilts; only a change in the display's
            // rotation value leads to a rebuild.
            if (mDisplay.getRotation() != mRotation) {
                try {
                    releaseVirtualDisplay();
                    // createVirtualDisplay records the new rotation, so later events at the same
                    // rotation do nothing.
                    createVirtualDisplay();
                } catch (Exception e) {
                    LMMLog.e(TAG, "MediaProjectionUtil rotation : " + e);
                }
            }
        }
    }

    public class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The display is released first, and disable then stops orientation events
                    // from rebuilding it.
                    releaseVirtualDisplay();
                    mOrientationChangeCallback.disable();
                    if (sMediaProjection != null) {
                        sMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                        // Clearing the projection makes both stopProjection and the rotation
                        // handler skip their work from here on.
                        sMediaProjection = null;
                    }
                }
            });
        }
    }
}
