package net.jallanor.anysupport.core.coremanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;

/**
 * SCREEN_CAPTURE_LOLLIPOP and SCREEN_CAPTURE_LOLLIPOP_SAMSUNG: captures the screen through
 * MediaProjection and hands every frame to CoreManagerListener.onLollipopScreenChanged. The
 * projection grant arrives during the session (start(resultCode, data), after the agent's request
 * and the user's consent); the service is then already in the foreground. The Samsung variant
 * injects input through Knox.
 */
public class CoreLollipopScreenCaptureManager extends CoreManager {

	private Handler mHandler;
	private MediaProjection mMediaProjection;
	private VirtualDisplay mVirtualDisplay;
	private ImageReader mImageReader;
	private int mWidth, mHeight;

	public CoreLollipopScreenCaptureManager(Context context, CoreManagerListener listener) {
		super(context, listener);
	}

	/**
	 * Nothing is needed before the user's grant.
	 */
	@Override
	public void prepare() {
		reportPrepareResult(true);
	}

	@Override
	public void start() {
		start((Handler) null);
	}

	/**
	 * Frames are delivered on handler's thread (the main thread when null). A projection granted
	 * before starts capturing at once.
	 */
	public void start(Handler handler) {
		mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
		startCapture();
	}

	/**
	 * The MediaProjection consent result. Any other result than RESULT_OK leaves the capture off.
	 */
	public void start(int resultCode, Intent data) {
		AnySupportLog.v(TAG, String.format("[CoreLollipopScreenCaptureManager] start <resultCode : %d>", resultCode));
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		stop();

		MediaProjectionManager projectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		mMediaProjection = projectionManager.getMediaProjection(resultCode, data);
		if (mMediaProjection == null) {
			return;
		}
		mMediaProjection.registerCallback(new MediaProjection.Callback() {
			@Override
			public void onStop() {
				AnySupportLog.v(TAG, "[CoreLollipopScreenCaptureManager] projection stopped");
				releaseCapture();
				mMediaProjection = null;
			}
		}, mHandler);
		startCapture();
	}

	private void startCapture() {
		if (mMediaProjection == null || mVirtualDisplay != null) {
			return;
		}
		Point size = getCaptureSize();
		mWidth = size.x;
		mHeight = size.y;
		mImageReader = newImageReader();
		mVirtualDisplay = mMediaProjection.createVirtualDisplay("AnySupport", mWidth, mHeight, mContext.getResources().getDisplayMetrics().densityDpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, mHandler);
		mAnySupportProperties.mLollipopScreenCaptureStarted = true;
	}

	private ImageReader newImageReader() {
		ImageReader reader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
		reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader reader) {
				deliverFrame(reader);
			}
		}, mHandler);
		return reader;
	}

	/**
	 * Copies the frame without the row padding, so the data has the layout of getScreenFormatData.
	 * The last argument is 0: the frame is not flipped and has the announced format.
	 */
	private void deliverFrame(ImageReader reader) {
		Image image = null;
		try {
			image = reader.acquireLatestImage();
			if (image == null) {
				return;
			}
			int width = image.getWidth();
			int height = image.getHeight();
			Image.Plane plane = image.getPlanes()[0];
			ByteBuffer buffer = plane.getBuffer();
			int rowBytes = width * 4;
			byte[] data = new byte[rowBytes * height];
			for (int row = 0; row < height; row++) {
				buffer.position(row * plane.getRowStride());
				buffer.get(data, row * rowBytes, rowBytes);
			}
			mListener.onLollipopScreenChanged(data, width, height, 0);
		} catch (Exception e) {
			AnySupportLog.v(TAG, String.format("[CoreLollipopScreenCaptureManager] frame <error : %s>", e.toString()));
		} finally {
			if (image != null) {
				image.close();
			}
		}
	}

	/**
	 * Follows a rotation: the virtual display takes the new screen size and a new reader.
	 */
	public void resize() {
		if (mVirtualDisplay == null) {
			return;
		}
		Point size = getCaptureSize();
		if (size.x == mWidth && size.y == mHeight) {
			return;
		}
		mWidth = size.x;
		mHeight = size.y;
		ImageReader old = mImageReader;
		mImageReader = newImageReader();
		mVirtualDisplay.resize(mWidth, mHeight, mContext.getResources().getDisplayMetrics().densityDpi);
		mVirtualDisplay.setSurface(mImageReader.getSurface());
		old.close();
	}

	private void releaseCapture() {
		if (mVirtualDisplay != null) {
			mVirtualDisplay.release();
			mVirtualDisplay = null;
		}
		if (mImageReader != null) {
			mImageReader.close();
			mImageReader = null;
		}
		mAnySupportProperties.mLollipopScreenCaptureStarted = false;
	}

	/**
	 * Ends the capture and the projection; a next session needs a new grant.
	 */
	@Override
	public void stop() {
		releaseCapture();
		if (mMediaProjection != null) {
			MediaProjection projection = mMediaProjection;
			mMediaProjection = null;
			projection.stop();
		}
	}

	@Override
	public void release() {
		stop();
		mPrepared = false;
	}

	@Override
	public void injectKeyEvent(int keyCode, boolean down) {
		if (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
			injectKeyEventByKnox(keyCode, down);
		} else {
			super.injectKeyEvent(keyCode, down);
		}
	}

	@Override
	public void injectPointerEvent(int action, int x, int y) {
		if (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {
			injectPointerEventByKnox(action, x, y);
		} else {
			super.injectPointerEvent(action, x, y);
		}
	}
}
