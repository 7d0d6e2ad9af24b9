package net.jallanor.anysupport.core.coremanager;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.remotecontrol.RemoteInjection;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

/**
 * One way of capturing the screen and injecting the viewer's input, chosen by
 * AnySupportMain.initCoreEventManager from the screen-capture method. prepare() reports its result
 * through CoreManagerListener.onCoreEventManagerPrepareResult; ControlManager hands the viewer's
 * input to injectKeyEvent / injectPointerEvent.
 */
public abstract class CoreManager {

	public interface CoreManagerListener {
		public void onCoreEventManagerPrepareResult(boolean result);

		public void onLollipopScreenChanged(byte[] data, int width, int height, int format);
	}

	protected static final String TAG = "AnySupport";

	protected Context mContext;
	protected CoreManagerListener mListener;
	protected AnySupportProperties mAnySupportProperties;
	protected boolean mPrepared = false;

	private RemoteInjection mRemoteInjection;
	private long mDownTime;

	public CoreManager(Context context, CoreManagerListener listener) {
		mContext = context;
		mListener = listener;
		mAnySupportProperties = AnySupportProperties.getInstance();
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	public abstract void prepare();

	/**
	 * Starts capturing; nothing to do where the frames come from elsewhere.
	 */
	public void start() {
	}

	public void stop() {
	}

	public void release() {
		mPrepared = false;
	}

	protected void reportPrepareResult(boolean result) {
		AnySupportLog.v(TAG, String.format("[CoreManager] %s prepared <result : %b>", getClass().getSimpleName(), result));
		mPrepared = result;
		mListener.onCoreEventManagerPrepareResult(result);
	}

	/**
	 * The capture is the real screen divided by mScreenCaptureScale, 32 bits a pixel in RGBA_8888
	 * byte order.
	 */
	public ScreenFormatData getScreenFormatData() {
		Point size = getCaptureSize();
		ScreenFormatData format = new ScreenFormatData();
		format.width = size.x;
		format.height = size.y;
		format.bitsPerPixel = 32;
		format.redMax = format.greenMax = format.blueMax = format.alphaMax = 255;
		format.redShift = 0;
		format.greenShift = 8;
		format.blueShift = 16;
		format.alphaShift = 24;
		format.stride = size.x * 4;
		format.size = format.stride * size.y;
		return format;
	}

	protected Point getCaptureSize() {
		Point real = AnySupportUtil.getDeviceRealSize(mContext);
		return new Point((int) (real.x / mAnySupportProperties.mScreenCaptureScale), (int) (real.y / mAnySupportProperties.mScreenCaptureScale));
	}

	/**
	 * The percent at which the whole capture fits in the viewer's window, never above 100. For
	 * example a 1080x2340 capture in a 540x900 window gives 38. An unknown size gives 100.
	 */
	public int calculateScalePercent(int captureWidth, int captureHeight, int viewerWidth, int viewerHeight) {
		if (captureWidth <= 0 || captureHeight <= 0 || viewerWidth <= 0 || viewerHeight <= 0) {
			return 100;
		}
		int percent = Math.min(viewerWidth * 100 / captureWidth, viewerHeight * 100 / captureHeight);
		return Math.max(1, Math.min(100, percent));
	}

	/**
	 * The native part scales the frames itself (setScalePercent), so the capture keeps its size.
	 */
	public void viewerSizeChanged(int viewerWidth, int viewerHeight) {
		AnySupportLog.v(TAG, String.format("[CoreManager] viewerSizeChanged <width : %d><height : %d>", viewerWidth, viewerHeight));
	}

	/**
	 * Managers that cannot inject input drop it.
	 */
	public void injectKeyEvent(int keyCode, boolean down) {
		AnySupportLog.v(TAG, String.format("[CoreManager] %s injects no key <keyCode : %d>", getClass().getSimpleName(), keyCode));
	}

	/**
	 * action is MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP; x and y are screen coordinates.
	 */
	public void injectPointerEvent(int action, int x, int y) {
		AnySupportLog.v(TAG, String.format("[CoreManager] %s injects no pointer <action : %d>", getClass().getSimpleName(), action));
	}

	/**
	 * Knox remote injection for the Samsung methods; null (and logged) without Knox.
	 */
	protected RemoteInjection getKnoxRemoteInjection() {
		if (mRemoteInjection == null) {
			try {
				mRemoteInjection = EnterpriseDeviceManager.getInstance(mContext).getRemoteInjection();
			} catch (Throwable e) {
				AnySupportLog.v(TAG, String.format("[CoreManager] Knox remote injection <error : %s>", e.toString()));
			}
		}
		return mRemoteInjection;
	}

	protected void injectKeyEventByKnox(int keyCode, boolean down) {
		RemoteInjection injection = getKnoxRemoteInjection();
		if (injection != null) {
			long now = SystemClock.uptimeMillis();
			injection.injectKeyEvent(new KeyEvent(now, now, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode, 0), false);
		}
	}

	protected void injectPointerEventByKnox(int action, int x, int y) {
		RemoteInjection injection = getKnoxRemoteInjection();
		if (injection != null) {
			long now = SystemClock.uptimeMillis();
			if (action == MotionEvent.ACTION_DOWN) {
				mDownTime = now;
			}
			MotionEvent event = MotionEvent.obtain(mDownTime, now, action, x, y, 0);
			injection.injectPointerEvent(event, false);
			event.recycle();
		}
	}
}
