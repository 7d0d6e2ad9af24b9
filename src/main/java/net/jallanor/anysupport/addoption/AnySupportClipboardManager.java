package net.jallanor.anysupport.addoption;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.util.AnySupportLog;

/**
 * Keeps the device clipboard and the viewer's in step: a text the device copies is sent to the
 * viewer as a cut-text packet, and a text the viewer sends is put on the device clipboard.
 */
public class AnySupportClipboardManager implements ClipboardManager.OnPrimaryClipChangedListener {
	private static final String TAG = "AnySupport";

	private Context mContext;
	private NativePacketSender mNativePacketSender;
	private ClipboardManager mClipboardManager;
	private boolean mChecking = false;
	/**
	 * The last text set by or sent to the viewer, so that it is not sent back again.
	 */
	private String mLastText;

	public AnySupportClipboardManager(Context context, NativePacketSender nativePacketSender) {
		mContext = context;
		mNativePacketSender = nativePacketSender;
		mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public synchronized void startCheckingClipboard() {
		if (mChecking || mClipboardManager == null) {
			return;
		}
		mClipboardManager.addPrimaryClipChangedListener(this);
		mChecking = true;
	}

	public synchronized void stopCheckingClipboard() {
		if (!mChecking) {
			return;
		}
		mClipboardManager.removePrimaryClipChangedListener(this);
		mChecking = false;
	}

	/**
	 * Puts the viewer's text on the device clipboard.
	 */
	public synchronized void setClipboardText(String text) {
		if (text == null || mClipboardManager == null) {
			return;
		}
		mLastText = text;
		mClipboardManager.setPrimaryClip(ClipData.newPlainText("AnySupport", text));
		AnySupportLog.v(TAG, String.format("[Main] Clipboard set by agent <length : %d>", text.length()));
	}

	@Override
	public synchronized void onPrimaryClipChanged() {
		ClipData clip = mClipboardManager.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return;
		}
		CharSequence text = clip.getItemAt(0).coerceToText(mContext);
		if (text == null || text.toString().equals(mLastText)) {
			return;
		}
		mLastText = text.toString();

		NativePartPacket nativePartPacket = new NativePartPacket(NativePartPacket.TOALLAGENTID);
		nativePartPacket.setCutTextPacket(mLastText);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}
}
