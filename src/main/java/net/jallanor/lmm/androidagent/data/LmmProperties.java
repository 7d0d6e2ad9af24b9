/*
 * Keeps app-wide runtime settings in one lazily created instance: the API address, version code
 * and force-update value reported by the server, screen metrics, and flags for tablet, autorun,
 * activity, splash and remote state. getMobileInfo fetches the server descriptor and fills the
 * three server fields. checkMainAppVersion then compares the fetched version code with the
 * installed one, so it should run after a successful getMobileInfo; otherwise it works with the
 * initial value of 1. Apart from the instance reference, the fields are plain and unsynchronized.
 */
package net.jallanor.lmm.androidagent.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import net.jallanor.lmm.androidagent.restful.Api;
import net.jallanor.lmm.androidagent.util.JallanorUtils;
import net.jallanor.lmm.androidagent.util.LMMLog;

public class LmmProperties {

    /**
     * Volatile for the double-checked creation in getInstance. With no declared constructor,
     * fields start at Java defaults or the initializers shown.
     */
    private static volatile LmmProperties uniqueInstance;

    public String mApiAddress;
    /**
     * Both start at 1 until getMobileInfo replaces them with values from the server.
     */
    public int mVersionCodeFromServer = 1;
    public int mMainForceUpdate = 1;

    private float deviceDip;
    private int deviceScreenHeight;
    private int deviceScreenWidth;
    private int dipHeight;
    private int dipWidth;

    private boolean isTablet;
    private boolean isXTablet;
    private boolean isAutoRun;
    /**
     * autoRunEvent starts true, while every other boolean here starts false.
     */
    private boolean autoRunEvent = true;
    private boolean isActivityRun = false;
    private boolean beAutoRunRestRequestStatue = false;
    private boolean initAutoRunState = false;
    private boolean isPassSplash = false;
    private boolean isRemote = false;

    /**
     * Uses Api.class as its lock, the same object GlobalStorage locks, so creating either
     * singleton may wait on the other.
     */
    public static LmmProperties getInstance() {
        if (uniqueInstance == null) {
            synchronized (Api.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new LmmProperties();
                }
            }
        }
        return uniqueInstance;
    }

    public int getmMainForceUpdate() {
        return mMainForceUpdate;
    }

    public int getmVersionCodeFromServer() {
        return mVersionCodeFromServer;
    }

    public String getmApiAddress() {
        return mApiAddress;
    }

    public float getDeviceDip() {
        return deviceDip;
    }

    public int getDeviceScreenHeight() {
        return deviceScreenHeight;
    }

    public int getDeviceScreenWidth() {
        return deviceScreenWidth;
    }

    public int getDipHeight() {
        return dipHeight;
    }

    public int getDipWidth() {
        return dipWidth;
    }

    public boolean getIsTablet() {
        return isTablet;
    }

    public boolean getIsXTablet() {
        return isXTablet;
    }

    public boolean getIsAutoRun() {
        return isAutoRun;
    }

    public boolean getAutoRunEvent() {
        return autoRunEvent;
    }

    public boolean getIsActivityRun() {
        return isActivityRun;
    }

    public boolean getInitAutoRunState() {
        return initAutoRunState;
    }

    public boolean getBeAutoRunRestRequestState() {
        return beAutoRunRestRequestStatue;
    }

    public boolean getIsRemote() {
        return isRemote;
    }

    /**
     * Setters store values as given; nothing checks that a version code or force-update value is
     * positive.
     */
    public void setmMainForceUpdate(int mMainForceUpdate) {
        this.mMainForceUpdate = mMainForceUpdate;
    }

    public void setmVersionCodeFromServer(int mVersionCodeFromServer) {
        this.mVersionCodeFromServer = mVersionCodeFromServer;
    }

    public void setmApiAddress(String mApiAddress) {
        this.mApiAddress = mApiAddress;
    }

    public void setDeviceDip(float deviceDip) {
        this.deviceDip = deviceDip;
    }

    public void setDeviceScreenHeight(int deviceScreenHeight) {
        this.deviceScreenHeight = deviceScreenHeight;
    }

    public void setDeviceScreenWidth(int deviceScreenWidth) {
        this.deviceScreenWidth = deviceScreenWidth;
    }

    public void setDipHeight(int dipHeight) {
        this.dipHeight = dipHeight;
    }

    public void setDipWidth(int dipWidth) {
        this.dipWidth = dipWidth;
    }

    public void setIsTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

    public void setIsXTablet(boolean isXTablet) {
        this.isXTablet = isXTablet;
    }

    public void setIsAutoRun(boolean isAutoRun) {
        this.isAutoRun = isAutoRun;
    }

    public void setAutoRunEvent(boolean event) {
        this.autoRunEvent = event;
    }

    public void setIsActivityRun(boolean isActivityRun) {
        this.isActivityRun = isActivityRun;
    }

    public void setInitAutoRunState(boolean state) {
        this.initAutoRunState = state;
    }

    public void setBeAutoRunRestRequestStatue(boolean state) {
        this.beAutoRunRestRequestStatue = state;
    }

    public void setIsRemote(boolean isRemote) {
        this.isRemote = isRemote;
    }

    public void setIsPassSplash(boolean state) {
        isPassSplash = state;
    }

    public boolean getIsPassSplash() {
        return isPassSplash;
    }

    /**
     * Returns the version name of the running app's own package, looked up through JallanorUtils.
     */
    public String getMainAppVersionNanme(Context context) {
        return JallanorUtils.getApplicationVersionName(context,
                context.getPackageName());
    }

    /**
     * Returns false only when the server's version code is higher than the installed one. For
     * example, server 5 with installed 4 gives false, while 4 with 4, or 3 with 4, gives true. The
     * installed version is looked up twice, once for the log line and once for the comparison.
     */
    public boolean checkMainAppVersion(Context context) {
        boolean result = false;
        LMMLog.e("RemoteAgent", String.format("[Main] check Main App Version <currentVesion : %d><serverVesion : %d>", JallanorUtils.getApplicationVersion(context,
                context.getPackageName()), mVersionCodeFromServer));
        if (mVersionCodeFromServer > JallanorUtils.getApplicationVersion(context, context.getPackageName())) {
            return result;
        } else {
            result = true;
            return result;
        }
    }

    public static String getMainAppPackagename(Context context) {
        return context.getPackageName();
    }

    /**
     * Performs blocking network reads, so it belongs off the UI thread. It returns true only after
     * all three values are read. Any exception, including a missing versionCode or mainForceUpdate
     * key (parseInt of null) or a non-numeric value, is logged and gives false. mApiAddress is
     * assigned before the numbers are parsed, so a failure at versionCode leaves the new address
     * stored next to the old version values.
     */
    public boolean getMobileInfo(Context context) {
        boolean result = false;
        String response = null;
        BufferedReader reader = null;

        try {
            URL url = new URL("https://ss.agent-server.example/agent/api/v1.0/server");
            URLConnection conn = url.openConnection();
            InputStream inputStream = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(
                    inputStream));

            char[] buf = new char[512];
            int iRead = 0;
            // collect the whole response, chunk by chunk
            while ((iRead = reader.read(buf)) != -1) {
                // Appends each chunk. response stays null when the body is empty, so nothing is parsed
                // and the result stays false.
                response = (response == null ? "" : response) + new String(buf, 0, iRead);
            }

            if (response != null) {
                HashMap<String, String> serverInfo = JallanorUtils.xml2HashMap(
                        response, "utf-8", "server");

                mApiAddress = serverInfo.get("apiAddress");
                mVersionCodeFromServer = Integer.parseInt(serverInfo
                        .get("versionCode"));
                mMainForceUpdate = Integer.parseInt(serverInfo
                        .get("mainForceUpdate"));
                result = true;
            }
        } catch (Exception e) {
            LMMLog.e("RemoteAgent",
                    "getMobileInfo Exception : " + e.toString());
            return false;
        } finally {
            // closing the reader closes the connection's stream, on the failure path too
            if (reader != null) {
                // A failure while closing is swallowed, so it never changes the value already
                // decided for the return.
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }
}
