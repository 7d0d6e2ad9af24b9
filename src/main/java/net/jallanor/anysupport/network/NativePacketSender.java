/*
 * Queues packets for the native layer and sends them from one background thread, so callers that
 * build packets do not wait on the native send. Each send helper builds a NativePartPacket
 * addressed to all agents, fills it with a mobile-extension or system-message payload, and passes
 * it to putNativePartPacket, which enqueues it only while the session is marked connected.
 * SenderThread takes packets in FIFO order and hands each to NativeAnySupport.sendDataToNativePart
 * until it is interrupted. The constructor only creates the thread, so start() must run before
 * anything is sent, and stop() ends it.
 */
package net.jallanor.anysupport.network;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.util.concurrent.LinkedBlockingQueue;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.addoption.ApplicationManager;
import net.jallanor.anysupport.addoption.SystemInfoManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NativePacketSender {
    private static final String TAG = "AnySupport";

    /**
     * Unbounded FIFO shared between the calling threads and SenderThread. LinkedBlockingQueue
     * makes put and take safe to call across threads.
     */
    private LinkedBlockingQueue<NativePartPacket> mSendPacektQueue;
    /**
     * Replaced in start() whenever the previous thread is no longer alive.
     */
    private SenderThread mSenderThread;
    private NativeAnySupport mNativeAnySupport;
    private AnySupportProperties mAnySupportProperties;

    public NativePacketSender(NativeAnySupport nativeAnySupport) {
        mNativeAnySupport = nativeAnySupport;
        mSendPacektQueue = new LinkedBlockingQueue<NativePartPacket>();
        mSenderThread = new SenderThread();
        mAnySupportProperties = AnySupportProperties.getInstance();
    }

    /**
     * Clearing first drops packets queued before this call, such as leftovers from an earlier
     * session, so they are not sent. If a sender thread is still running it is kept, and only the
     * queue is emptied.
     */
    public void start() {
        mSendPacektQueue.clear();
        if(!mSenderThread.isAlive()) {
            // a finished thread cannot be restarted, so a fresh one is started
            mSenderThread = new SenderThread();
            mSenderThread.start();
        }
    }

    /**
     * The interrupt wakes the thread from take(), which ends its loop. join waits at most 3
     * seconds and then returns whether or not the thread has finished. Packets still queued stay
     * there until the next start() clears them.
     */
    public void stop() {
        mSenderThread.interrupt();
        try {
            mSenderThread.join(3000);
        } catch (InterruptedException e) {
            AnySupportLog.v(TAG, String.format("[Main] Stop Native Packet Sender Thread <error : %s>", e.toString()));
        }
    }

    public void putNativePartPacket(NativePartPacket packet) {
        // Packets offered while the session is not connected are dropped without notice rather
        // than queued.
        if (!mAnySupportProperties.mIsSessionConnected.get()) {
            return;
        }
        try {
            // The queue is unbounded, so put does not wait for space.
            mSendPacektQueue.put(packet);
        } catch (InterruptedException e) {
            AnySupportLog.v(TAG, String.format("[Main] Put Native Part Packet <error : %s>", e.toString()));
        }
    }

    /**
     * Blocks until a packet is available. The InterruptedException from take() is what lets stop()
     * end the thread while it waits.
     */
    private void sendNativePartPacket() throws InterruptedException {
        NativePartPacket packet = mSendPacektQueue.take();
        mNativeAnySupport.sendDataToNativePart(packet);
    }

    /**
     * Synchronous path: sends at once on the caller's thread, skipping both the queue's ordering
     * and the session-connected check.
     */
    public void sendNativePartPacket(NativePartPacket packet) throws InterruptedException {
        AnySupportLog.v(TAG, String.format("[Main] sendNativePartPacket start"));
        mNativeAnySupport.sendDataToNativePart(packet);
        AnySupportLog.v(TAG, String.format("[Main] sendNativePartPacket end"));
    }

    /**
     * The first argument of setMobileExtensionPacket selects the message kind, and the given byte
     * is passed through as the payload.
     */
    public void sendScreenPowerOff(byte onoff) {
        NativePartPacket packet = new NativePartPacket(NativePartPacket.TOALLAGENTID);
        packet.setMobileExtensionPacket((byte) 9, onoff);
        putNativePartPacket(packet);
    }

    public void sendSpeakerPhoneStatusChanged(byte status) {
        NativePartPacket packet = new NativePartPacket(NativePartPacket.TOALLAGENTID);
        packet.setMobileExtensionPacket((byte) 6, status);
        putNativePartPacket(packet);
    }

    /**
     * Queues two packets: first the removed package name, then a system message whose JSON carries
     * the app name looked up for that package. If building the JSON fails, only the first packet
     * goes out.
     */
    public void sendApplicationRemoved(String packageName, Context context) {
        NativePartPacket packet = new NativePartPacket(NativePartPacket.TOALLAGENTID);
        packet.setMobileExtensionPacket((byte) 15, packageName);
        putNativePartPacket(packet);
        JSONObject data = new JSONObject();
        try {
            data.put("app_name", ApplicationManager.getAppNameByPackage(context.getApplicationContext(), packageName));
        } catch (JSONException e) {
            AnySupportLog.v(TAG, String.format("[Main] Send Application Removed <error : %s>", e.toString()));
            return;
        }
        packet = new NativePartPacket(NativePartPacket.TOALLAGENTID);
        packet.setSystemMessagePacket(9, data.toString());
        putNativePartPacket(packet);
    }

    /**
     * Builds the JSON capability report sent as mobile-extension kind 0, and as a side effect
     * records the current orientation as the default orientation. If any put throws JSONException,
     * the whole report is abandoned and nothing is queued.
     */
    public void sendMobileInit(Context context, int packetWidth, int packetHeight, boolean isInvited) {
        try {
            mAnySupportProperties.mDefaultOrientation = AnySupportUtil.getCurrentOrientation(context);

            JSONObject data = new JSONObject();
            // When no name is set, deviceName is left out rather than sent empty.
            if(!mAnySupportProperties.mDeviceName.isEmpty()) {
                data.put("deviceName", mAnySupportProperties.mDeviceName);
            }
            data.put("speakerphoneon", AnySupportUtil.isSpeakerphoneOn(context));
            data.put("width", packetWidth);
            data.put("height", packetHeight);
            data.put("FTRootFolder", "/");
            data.put("SDCardFolder", Environment.getExternalStorageDirectory().getAbsolutePath());
            data.put("networktype", SystemInfoManager.getNetworkType(context));
            // addonSupported is true for the addon-service method and the three Samsung capture
            // methods, and false for every other method.
            data.put("addonSupported", (
                    mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE ||
                            mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP ||
                            mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM ||
                            mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) ? true : false);
            data.put("speakerPhoneEnable", SystemInfoManager.insertedUsim(context));

            // With the LOLLIPOP method and lollipop control enabled, lollipopScreenControl
            // reflects the accessibility setting when the universal addon is used and is true
            // otherwise. With LOLLIPOP_SAMSUNG on a Samsung-manufactured device it is true. In
            // every other case it is false.
            if (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP && mAnySupportProperties.isLollipopControl()) {
                if (mAnySupportProperties.isUseUniversalAddon()) {
                    data.put("lollipopScreenControl", AnySupportUtil.isAccessibilitySettingsOn(context));
                } else {
                    data.put("lollipopScreenControl", true);
                }
            } else if (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG && AnySupportProperties.getManufacturer().equalsIgnoreCase(AnySupportProperties.MANUFACTURER_SAMSUNG_NAME)) {
                data.put("lollipopScreenControl", true);
            } else {
                data.put("lollipopScreenControl", false);
            }

            data.put("lollipopScreenshotSupported",
                    (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP ||
                            mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG));
            data.put("lollipopScreenCaptureStarted", mAnySupportProperties.mLollipopScreenCaptureStarted);
            // multitouchEnable is true for the addon service, or for the LOLLIPOP method on a
            // device whose manufacturer is not Samsung; LOLLIPOP on a Samsung device therefore
            // gives false.
            data.put("multitouchEnable", (
                    mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE ||
                            (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP &&
                                    !AnySupportProperties.getManufacturer().equalsIgnoreCase(AnySupportProperties.MANUFACTURER_SAMSUNG_NAME))) ? true : false);

            data.put("mainAppVersion", AnySupportUtil.getApplicationVersion(context, context.getPackageName()));
            data.put("defaultOrientation", AnySupportUtil.getCurrentOrientation(context));
            data.put("androidSDKVersion", Build.VERSION.SDK_INT);
            data.put("isInvited", isInvited);
            data.put("useFileTransferComplete", CustomResource.isUseFileTransferComplete());
            // These two keys are sent only when this customization is active. Otherwise they are
            // absent from the report rather than false.
            if(CustomResource.IsSamsungLifeVer()) {
                data.put("useAskRecoding", true);
                data.put("useRotateByAgent", true);
            }
            AnySupportLog.v(TAG, String.format("[Main] mobile init <data : %s>", data.toString()));
            NativePartPacket packet = new NativePartPacket(NativePartPacket.TOALLAGENTID);
            packet.setMobileExtensionPacket((byte) 0, data.toString());
            putNativePartPacket(packet);
        }
        catch (JSONException e) {
            AnySupportLog.v(TAG, String.format("[Main] mobile init <error : %s>", e.toString()));
        }
    }

    public void sendOrientation(byte orientation) {
        NativePartPacket packet = new NativePartPacket(NativePartPacket.TOALLAGENTID);
        packet.setMobileExtensionPacket((byte) 5, orientation);
        putNativePartPacket(packet);
    }

    public void sendPause(boolean paused) {
        NativePartPacket packet = new NativePartPacket(NativePartPacket.TOALLAGENTID);
        // The boolean becomes a single payload byte: 1 for paused and 0 for running.
        packet.setMobileExtensionPacket((byte) 1, (byte) (paused ? 1 : 0));
        putNativePartPacket(packet);
    }

    /**
     * Queued like the other messages, so the piece is sent later on the sender thread, in order
     * behind anything already queued.
     */
    public void sendImage(byte[] piece){
        NativePartPacket packet = new NativePartPacket(NativePartPacket.TOALLAGENTID);
        packet.setMobileExtensionPacket((byte) 21, piece);
        putNativePartPacket(packet);
    }

    /**
     * Consumer loop. The isInterrupted check ends it when an interrupt arrives between sends, and
     * the catch ends it when take() is interrupted. The catch only logs, so the thread then exits
     * and a later start() must create a new one.
     */
    private class SenderThread extends Thread {
        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    sendNativePartPacket();
                }
            } catch (InterruptedException e) {
                AnySupportLog.v(TAG, String.format("[Main] Get Native Part Packet <error : %s>", e.toString()));
            }
        }
    };
}
