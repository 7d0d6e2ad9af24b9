package net.jallanor.anysupport.Native;

import android.content.Context;
import android.util.Log;

import net.jallanor.anysupport.network.NativePartTranceiver;
import net.jallanor.anysupport.util.AnySupportLog;

/**
 * Java-side wrapper around the native "anysupport" library: it forwards packets to native code,
 * owns the native worker threads and relays native events to the tranceiver.
 */
public class NativeAnySupport {

	private final static String TAG = "AnySupport";

	static {
    	// Loading here ensures the library is present before any native method of this class can
    	// run. The loader's flag is shared, so a later load call returns at once.
    	NativeLibLoader.load("anysupport");
    }

	public NativeAnySupport(Context context) {
		
		NativeLibLoader.load(context, "anysupport");
	}

	/**
	 * A null packet is dropped silently. Any exception is logged and not rethrown to the caller.
	 */
	public void sendDataToNativePart(NativePartPacket nativePartPacket) {
    	try {
			if (nativePartPacket.getPacket()==null) {
				return;
			}
			if (nativePartPacket.getAgentID() == NativePartPacket.TOALLAGENTID) {
				SendMobileExtension(nativePartPacket.getPacket());
			} else {
				SendMobileExtensionByAgent(nativePartPacket.getAgentID(), nativePartPacket.getPacket());
			}
		} catch (Exception e) {
			AnySupportLog.v(TAG, String.format("[Main->Native] Unknown Event <error : %s>", e.toString()));
		}		
    }
	
	private NativePartTranceiver mNativePartTranceiver;
	
	public void setNativePartTranceiver(NativePartTranceiver nativePartTranceiver) {
		mNativePartTranceiver = nativePartTranceiver;
	}

	/**
	 * Exceptions, including the null pointer raised before setNativePartTranceiver is called, are
	 * logged and go no further. len is not passed on; the whole array is forwarded.
	 */
	public void jniCallbackMessage(byte[] event, int len) {
		try {		
			mNativePartTranceiver.onNativePartEventReceived(event);
		} catch (Exception e) {
			AnySupportLog.v(TAG, String.format("[Native->Main] Event Process Error <error : %s>", e.toString()));
		}		
	}
	

    private NativeThread mNativeThread;
    /**
     * The previous thread is stopped first, so only one NativeThread is tracked. This can block
     * for up to 3 s in stop().
     */
    public void start(NativeThreadParameter nativeThreadParameter) {
    	AnySupportLog.v(TAG, String.format("[Main] Start Native Thread1"));
		if (mNativeThread != null) {
    		stop();
    	}
		AnySupportLog.v(TAG, String.format("[Main] Start Native Thread2"));
		// A new thread is created even if the old one is still alive after the join timeout.
		mNativeThread = new NativeThread();
		mNativeThread.setNativeThreadParameter(nativeThreadParameter);
		mNativeThread.start();
    }
    
    public void stop() {
    	// stopAnySupport runs before the interrupt, and only while the thread is alive. A finished
    	// or never-started thread is left alone.
    	if (mNativeThread!=null && mNativeThread.isAlive() ) {
    		stopAnySupport();
    		mNativeThread.interrupt();
    		try {
				// The wait is bounded to 3000 ms, so stop() returns even if the native call never
				// finishes.
				mNativeThread.join(3000);
			} catch (InterruptedException e) {
				AnySupportLog.v(TAG, String.format("[Main] Stop Native Thread <error : %s>", e.toString()));
				
			}
    	}
    }
    
    
    private class NativeThread extends Thread {
    	private NativeThreadParameter mNativeThreadParameter;

		public void setNativeThreadParameter(NativeThreadParameter nativeThreadParameter) {
			this.mNativeThreadParameter = nativeThreadParameter;
		}

		@Override
    	public void run() {
    		NativeAnySupportParameter nativeAnySupportParameter = new NativeAnySupportParameter();
    		// The slot order 0 to 12 is the layout handed to startAnySupport. Reordering these
    		// lines changes which value lands in each slot.
    		nativeAnySupportParameter.mScreenFormatData[ 0]= mNativeThreadParameter.mScreenformatData.width;
    		nativeAnySupportParameter.mScreenFormatData[ 1]= mNativeThreadParameter.mScreenformatData.height;
    		nativeAnySupportParameter.mScreenFormatData[ 2]= mNativeThreadParameter.mScreenformatData.bitsPerPixel;
    		nativeAnySupportParameter.mScreenFormatData[ 3]= mNativeThreadParameter.mScreenformatData.redMax;
    		nativeAnySupportParameter.mScreenFormatData[ 4]= mNativeThreadParameter.mScreenformatData.greenMax;
    		nativeAnySupportParameter.mScreenFormatData[ 5]= mNativeThreadParameter.mScreenformatData.blueMax;
    		nativeAnySupportParameter.mScreenFormatData[ 6]= mNativeThreadParameter.mScreenformatData.alphaMax;
    		nativeAnySupportParameter.mScreenFormatData[ 7]= mNativeThreadParameter.mScreenformatData.redShift;
    		nativeAnySupportParameter.mScreenFormatData[ 8]= mNativeThreadParameter.mScreenformatData.greenShift;
    		nativeAnySupportParameter.mScreenFormatData[ 9]= mNativeThreadParameter.mScreenformatData.blueShift;
			nativeAnySupportParameter.mScreenFormatData[10]= mNativeThreadParameter.mScreenformatData.alphaShift;
			nativeAnySupportParameter.mScreenFormatData[11]= mNativeThreadParameter.mScreenformatData.size;
			nativeAnySupportParameter.mScreenFormatData[12]= mNativeThreadParameter.mScreenformatData.stride;
    		nativeAnySupportParameter.mAp2pServerIP = mNativeThreadParameter.mAp2pIP;
    		nativeAnySupportParameter.mAp2pServerPort = mNativeThreadParameter.mAp2pPort;
    		nativeAnySupportParameter.mServerNum = mNativeThreadParameter.mServerNum;
    		nativeAnySupportParameter.mRotation = mNativeThreadParameter.mRotationAngle;
    		nativeAnySupportParameter.mScreenDataFD = mNativeThreadParameter.mScreenformatData.screenDataFD;
    		nativeAnySupportParameter.mShareFlagFD = mNativeThreadParameter.mScreenformatData.shareFlagFD;
    		nativeAnySupportParameter.mUseCrypt = mNativeThreadParameter.mUseCrypt;
    		nativeAnySupportParameter.mReconnectSession = mNativeThreadParameter.mReconnectSession;
			nativeAnySupportParameter.mConnectionType = mNativeThreadParameter.mConnectionType;
			// Capture method: 1 with the add-on, 2 with Lollipop screenshots, otherwise 0
			if(mNativeThreadParameter.mAddonSupported == 1) {
				nativeAnySupportParameter.mScreenCaptureMethod = 1;
			} else if(mNativeThreadParameter.mLollipopScreenShotSupported == 1) {
				nativeAnySupportParameter.mScreenCaptureMethod = 2;
			} else {
				nativeAnySupportParameter.mScreenCaptureMethod = 0;
			}
			
			Log.e(TAG, String.format("NativeThread [%s][%d][%d]", mNativeThreadParameter.mAp2pIP, mNativeThreadParameter.mAp2pPort,nativeAnySupportParameter.mScreenCaptureMethod));
			
    		startAnySupport(nativeAnySupportParameter);
    	}

    }

	private NativeSessionInviteThread mNativeSessionInviteThread = null;
	private NativeDummyConnectionThread mNativeDummyConnectionThread = null;

	public boolean isRunningSessionInviteThread() {
		// The flag is set only inside run(), so a thread that was just started can still report
		// false.
		if (mNativeSessionInviteThread!=null && mNativeSessionInviteThread.isRunning()) {
			AnySupportLog.v(TAG, String.format("[Main] isRunningSessionInviteThread ==> true"));
			return true;
		}
		AnySupportLog.v(TAG, String.format("[Main] isRunningSessionInviteThread ==> false"));
		return false;
	}

	public boolean isRunningNativeDummyConnectionThread() {
		if (mNativeDummyConnectionThread!=null && mNativeDummyConnectionThread.isRunning()) {
			AnySupportLog.v(TAG, String.format("[Main] isRunningNativeDummyConnectionThread ==> true"));
			return true;
		}
		AnySupportLog.v(TAG, String.format("[Main] isRunningNativeDummyConnectionThread ==> false"));
		return false;
	}

	public void startSessionInviteThread(int connectionType) {
		if (mNativeSessionInviteThread!=null) {
			stopSessionInviteThread();
    	}
		// The old reference is replaced, so isRunning checks reflect only the newest thread.
		mNativeSessionInviteThread = new NativeSessionInviteThread();
		mNativeSessionInviteThread.setConnectionType(connectionType);
		mNativeSessionInviteThread.start();
	}

	public void startNativeDummyConnectionThread(int connectionType) {
		if (mNativeDummyConnectionThread!=null) {
			stopNativeDummyConnectionThread();
    	}
		mNativeDummyConnectionThread = new NativeDummyConnectionThread();
		mNativeDummyConnectionThread.setConnectionType(connectionType);
		mNativeDummyConnectionThread.start();
	}

	public void stopSessionInviteThread() {
	}

	public void stopNativeDummyConnectionThread() {
	}

	private class NativeSessionInviteThread extends Thread {
		private boolean m_isRunning = false;
		private int m_connectionType;

		public void setConnectionType(int connectionType) {
			this.m_connectionType = connectionType;
		}

		public boolean isRunning() {return m_isRunning;}
    	
		@Override
    	public void run() {
    		// The flag is true only while inviteAgent is executing.
    		m_isRunning = true;
    		inviteAgent(this.m_connectionType);
    		m_isRunning = false;
    	}
    }

	private class NativeDummyConnectionThread extends Thread {
		private boolean m_isRunning = false;
		private int m_connectionType;

		public void setConnectionType(int connectionType) {
			this.m_connectionType = connectionType;
		}

		public boolean isRunning() {return m_isRunning;}

		@Override
		public void run() {
			// The flag is true only while dummyConnection is executing.
			m_isRunning = true;
			dummyConnection(this.m_connectionType);
			m_isRunning = false;
		}
	}

	public native void dummyConnection(int connectionType);

	public native void startAnySupport(NativeAnySupportParameter nativeAnySupportParameter);
	public native void SendMobileExtension(byte[] data);
	public native void SendMobileExtensionByAgent(int agent_ip, byte[] data);
	public native boolean isRunning();
	public native boolean isConnecting();
	public native void inviteAgent(int connectionType);
	public native void setScalePercent(int scalePercent);
	public native void setRotation(int rotation);
	public native void reconnectSession();
	public native void SetScreenData(byte[] data, int width, int height, int flip);
	public native void SendCommand(int cmd, byte[] data);
	public native void stopAnySupport();
	public native int getConnectedClientCount();
}
