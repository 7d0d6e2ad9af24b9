/*
 * Static Android helpers with no instance state, grouped around a remote-support client: audio
 * routing, launching system intents, display size and orientation, package and accessibility
 * queries, URL checks, device-admin and enterprise-license activation, and stream and XML parsing.
 * Each method stands alone except for a few chains: getCurrentOrientation builds on
 * getDeviceRotationAngle, getOneUiVersion and hasOneUI first gate on isSemAvailable, and getSerial
 * first gates on isHaveSystemPermission. The only shared values are the log tag and the hostname
 * verifier constant. Many methods catch their own failures, log them, and return a fallback value
 * (false, -1, an empty string or an empty map) instead of throwing.
 */
package net.jallanor.anysupport.util;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import net.jallanor.anysupport.core.AnySupportDeviceAdminReceiver;
import net.jallanor.anysupport.core.license.StringObfuscation;
import net.jallanor.anysupportMobile.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings({"deprecation", "unused"})
public class AnySupportUtil {
    private static final String LOG_TAG = "AnySupport";

    // The call mode is switched before the speaker is toggled. Turning the speaker on puts audio
    // into in-call mode, and turning it off returns it to normal mode.
    public static void setSpeakerPhone(Context context, boolean isOn) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (isOn) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        audioManager.setSpeakerphoneOn(isOn);
    }

    public static boolean isSpeakerphoneOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isSpeakerphoneOn();
    }

    public static void openURL(Context context, String address) {
        try {
            URL targetURI = new URL(address);
            Uri uri = Uri.parse(targetURI.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
            // Android refuses to start an activity from a non-Activity context without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (MalformedURLException e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] url is invalid <url : %s>", address));
        }
    }

    public static void launchCamera(Context context) {
        Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    // Opens the notification panel by calling the hidden StatusBarManager.expandNotificationsPanel
    // through reflection on the "statusbar" system service. Returns true only after the invoke
    // call has returned. If the service is absent it returns false without trying.
    public static boolean statusbarDown(Context context) {
        Object statusbarManager = context.getSystemService("statusbar");
        boolean result = false;
        try {
            Class<?> c = Class.forName("android.app.StatusBarManager");
            Method expand = null;
            if (c != null) {
                AnySupportLog.v(LOG_TAG, "statusbarManager != null");
            } else {
                AnySupportLog.v(LOG_TAG, "statusbarManager == null");
            }
            if (statusbarManager != null) {
                AnySupportLog.v(LOG_TAG, "sbservice != null");
            } else {
                AnySupportLog.v(LOG_TAG, "sbservice == null");
            }

            if (statusbarManager != null) {
                // getMethod throws NoSuchMethodException when the method is missing rather than
                // returning null, so that case is handled by the catch below.
                expand = c.getMethod("expandNotificationsPanel");
                Method[] declaredMethods = c.getDeclaredMethods();
                for (Method methodTemp : declaredMethods) {
                    AnySupportLog.v(LOG_TAG, "statusbarManager/methods : " + methodTemp.toString());
                }

                if (expand != null) {
                    AnySupportLog.v(LOG_TAG, "expandNotificationsPanel != null");
                } else {
                    AnySupportLog.v(LOG_TAG, "expandNotificationsPanel == null");
                }

                // setAccessible is set before invoking, so the reflective call is not blocked by
                // Java access checks on the hidden API.
                expand.setAccessible(true);
                expand.invoke(statusbarManager);
                result = true;
            }
        } catch (ClassNotFoundException e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (NoSuchMethodException e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (IllegalArgumentException e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (IllegalAccessException e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (InvocationTargetException e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] statusbarDown <error : %s>", e.toString()));
            e.printStackTrace();
        }
        return result;
    }

    // Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to collapse the panel and other system dialogs. Any
    // exception from sending it is swallowed, so the caller gets no signal of success or failure.
    public static void statusbarUp(Context context) {
        try {
            Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.getApplicationContext().sendBroadcast(closeIntent);
        }catch (Exception e){
        }

    }

    // Converts with the display's density; for example, 16 dp at density 2.0 gives 32.0 px. The
    // result is a float, so callers round it themselves.
    public static float dpToPixel(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    // Maps the display rotation to the angle the device is turned, which runs opposite to the
    // display rotation. ROTATION_90 becomes 270 and ROTATION_270 becomes 90, while 0 and 180 stay
    // the same. Any other value leaves the default of 0.
    public static int getDeviceRotationAngle(Context context) {
        int degree = 0;
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 270;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 90;
                break;
        }

        return degree;
    }

    // Returns 1 or 2 for portrait or landscape when the turn angle is 0 or 90, that is display
    // rotation 0 or 270. It returns 3 or 4 for angles 180 and 270. Example: a landscape
    // configuration with ROTATION_90 gives angle 270, so the result is 4. An orientation that is
    // neither portrait nor landscape returns -1.
    public static int getCurrentOrientation(Context context) {
        int result = -1;
        int orientation = context.getResources().getConfiguration().orientation;
        int degree = getDeviceRotationAngle(context);

        // 1: portrait, 2: landscape, 3 and 4: the same turned upside down
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (degree == 0 || degree == 90) {
                    result = 1;
                } else {
                    result = 3;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (degree == 0 || degree == 90) {
                    result = 2;
                } else {
                    result = 4;
                }
                break;
        }
        return result;
    }

    // Works out the device's natural orientation from the current pair. A landscape configuration
    // at rotation 0 or 180, or a portrait one at 90 or 270, means the unrotated screen is
    // landscape. Every other combination, including an undefined orientation, reports portrait.
    public static int getDeviceDefaultOrientation(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }
    // Only the xlarge size class has the XLARGE bit set among the size values, so this is true for
    // xlarge screens only. A large (7-inch class) screen gives false.
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
    // getIdentifier returns 0 when the framework has no such dimension, so the height stays 0 on
    // builds that don't define it. getSoftMenuHeight below computes the same value from a Context.
    public static int getNavigationBarSize(Resources resources) {

        int result = 0;
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public static boolean hasNavigationBar(Resources resources) {

        boolean result = false;

        // Reads the framework's config_showNavigationBar flag by name. A missing resource gives
        // false, not an error.
        int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");

        if (resourceId > 0) {
            result = resources.getBoolean(resourceId);
        }

        return result;
    }

    // getRealSize reports the full panel including system decoration areas. getDeviceSize below
    // uses getMetrics, which leaves those areas out, so the two can differ by the navigation bar.
    public static Point getDeviceRealSize(Context context) {
        Point result = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(result);
        return result;
    }

    public static Point getDeviceSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getSoftMenuHeight(Context context){
        int height = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    // Any exception from the view, for example a null view, is folded into the point (0, 0).
    // Callers can't tell that apart from a view that really sits at the origin.
    public static Point getLocationOnScreen(View view){
        Point point = new Point(0,0);
        int[] location = new int[2];
        try {
            view.getLocationOnScreen(location);
            point.x = location[0];
            point.y = location[1];
        }catch (Exception e){
            point.x = 0;
            point.y = 0;
        }
        return point;
    }

    // Opens the system uninstall prompt for the package; the user still has to confirm. The
    // package name goes into a "package:" URI without being checked.
    public static void uninstallApp(Context context, String packageName) {
        Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        deleteIntent.setData(Uri.parse("package:" + packageName));
        context.startActivity(deleteIntent);
    }

    // Each check is handed to the process-wide default HttpsURLConnection hostname verifier, so
    // this verifier accepts exactly the hostnames the default accepts.
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public static boolean checkUrlValidity(String urlStr) {

        boolean result = false;

        if (urlStr.isEmpty() || urlStr.equals("")) {
            return false;
        }

        boolean isHttps = false;

        if (urlStr.startsWith("http://")) {
            isHttps = false;
        } else if (urlStr.startsWith("https://")) {
            isHttps = true;
        } else {
            isHttps = true;
            urlStr = "https://" + urlStr;
        }

        HttpURLConnection huc = null;

        try {
            final URL url = new URL(urlStr);
            if (isHttps) {
                huc = (HttpsURLConnection) url.openConnection();
            } else {
                huc = (HttpURLConnection) url.openConnection();
            }

            // The 3000 ms limit covers only connecting. No read timeout is set, so a server that
            // accepts but never answers can block the calling thread, which therefore must not be
            // the main thread.
            huc.setConnectTimeout(3000);
            huc.setDoOutput(true);
            huc.setUseCaches(false);
            // The getResponseCode call inside the log statement is what sends the request. The
            // second call returns the already-received status without a new round trip.
            AnySupportLog.v(LOG_TAG, String.format("[Main<->Web] Url Check <url : %s><status : %d>", url,
                    huc.getResponseCode()));
            huc.getResponseCode();
            result = true;

        } catch (Exception e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] Url Check <error : %s>", e.toString()));
        } finally {
            // huc is still null when the URL fails to parse or the connection fails to open, so
            // disconnect is skipped in those cases.
            if (huc != null) {
                huc.disconnect();
            }
        }
        return result;
    }

    public static boolean checkURL(CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        Pattern URL_PATTERN = Patterns.WEB_URL;
        boolean isURL = URL_PATTERN.matcher(input).matches();
        if (!isURL) {
            String urlString = input + "";
            if (URLUtil.isNetworkUrl(urlString)) {
                try {
                    new URL(urlString);
                    isURL = true;
                } catch (Exception e) {
                }
            }
        }
        return isURL;
    }

    public static boolean checkApplicationInstall(Context context, String packageName) {

        PackageManager pm = context.getPackageManager();
        AnySupportLog.v(LOG_TAG, String.format("[Main] checkApplicationInstall start <packageName : %s>", packageName));

        // Scans every installed application and compares names case-insensitively.
        // isPackageInstalled below does an exact lookup of one name instead.
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo app : apps) {
            if (app.packageName.equalsIgnoreCase(packageName)) {
                AnySupportLog.v(LOG_TAG, String.format("[Main] Application has been Installed <packageName : %s>", packageName));
                return true;
            }
        }

        AnySupportLog.v(LOG_TAG, String.format("[Main] Application has not been Installed <packageName : %s>", packageName));
        return false;
    }

    // Returns the integer versionCode, or -1 when the package isn't installed.
    // getApplicationVersionName below returns null in that case.
    public static int getApplicationVersion(Context context, String packageName) {
        PackageManager pk = context.getPackageManager();
        int versionCode = -1;
        try {
            PackageInfo pi = pk.getPackageInfo(packageName, 0);
            if(pi != null){
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] check application version <error : %s>", e.toString()));
        }
        return versionCode;
    }

    public static String getApplicationVersionName(Context context, String packageName) {
        PackageManager pk = context.getPackageManager();
        String versionName = null;
        try {
            PackageInfo pi = pk.getPackageInfo(packageName, 0);
            if(pi != null){
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] check application version <error : %s>", e.toString()));
        }
        return versionName;
    }

    // Hands a market "details" URI to whatever app handles it. If no app does, startActivity
    // throws ActivityNotFoundException to the caller.
    public static void installAppFromMarket(Context context, String packageName) {

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(installIntent);
    }

    // getAppTasks lists only the tasks belonging to this application. The loop therefore looks for
    // one of this app's own tasks whose base intent targets the given package. recentTaskInfo is
    // reset to null after each miss, so after the loop it is non-null only for a match. An id of
    // -1 means the task is not running, so nothing is moved.
    public static void moveApplicationToFront(Context context, String packageName) {
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.AppTask> appTasks = mgr.getAppTasks();
        ActivityManager.RecentTaskInfo recentTaskInfo = null;

        for (ActivityManager.AppTask appTask : appTasks) {
            recentTaskInfo = appTask.getTaskInfo();
            if (recentTaskInfo.baseIntent.getComponent().getPackageName().equals(packageName))
                break;

            recentTaskInfo = null;
        }

        if (recentTaskInfo != null && recentTaskInfo.id > -1) {
            mgr.moveTaskToFront(recentTaskInfo.persistentId, ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }

    /**
     * Called from a dialog fragment's onCreate. A fragment that the framework recreated after a
     * rotation or a process restore (savedInstanceState set) has lost what its creator handed it,
     * which is not saved, so it closes rather than show without it.
     */
    public static void dismissIfRecreated(DialogFragment fragment, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment.setShowsDialog(false);
            fragment.dismissAllowingStateLoss();
        }
    }

    // Needs the fragment to be attached, since its activity supplies the context. Returns true
    // when it launched the system "add device admin" screen. The user's answer comes back to the
    // fragment's onActivityResult under requestCode. Returns false without any prompt when the
    // admin receiver is already active.
    public static boolean registerDeviceAdmin(Fragment fragment, int requestCode) {
        ComponentName cn = new ComponentName(fragment.getActivity(), AnySupportDeviceAdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) fragment.getActivity()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!devicePolicyManager.isAdminActive(cn)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cn);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, fragment.getResources().getString(R.string.device_admin_explanation));
            fragment.startActivityForResult(intent, requestCode);
            AnySupportLog.v(LOG_TAG, String.format("[Main] registerDeviceAdmin"));
            return true;
        } else {
            return false;
        }
    }

    // Removes the admin only if it is active, so calling this when already inactive does nothing.
    public static void unregisterDeviceAdmin(Context context) {
        ComponentName cn = new ComponentName(context, AnySupportDeviceAdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager.isAdminActive(cn)) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] unregisterDeviceAdmin"));
            devicePolicyManager.removeActiveAdmin(cn);
        }
    }

    public static void activateElm(Context context, boolean isWithoutPackageName) {

        EnterpriseLicenseManager manager = EnterpriseLicenseManager.getInstance(context);
        try {
            StringObfuscation stringObfuscation = new StringObfuscation();
            byte[] decryptedByte = stringObfuscation.AesDecrypt(stringObfuscation.getData());
            String securityKey = new String(decryptedByte).trim();
            // 패키지 체크를 하지 않는다.
            if (isWithoutPackageName) {
                manager.activateLicense(securityKey);
            }
            // 패키지 체크를 한다.
            else {
                manager.activateLicense(securityKey, context.getPackageName());
                AnySupportLog.v(
                        LOG_TAG,
                        String.format("[Main] activate elm <getPackageName : %s>",
                                context.getPackageName()));
            }
        } catch (Exception e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] ativate elm <error : %s>", e.toString()));
        }
    }

    // Same flow as activateElm, but with the key from getData3 and a different log message.
    public static void activateBackwardsKLM(Context context, boolean isWithoutPackageName) {

        EnterpriseLicenseManager manager = EnterpriseLicenseManager.getInstance(context);
        try {
            StringObfuscation stringObfuscation = new StringObfuscation();
            byte[] decryptedByte = stringObfuscation.AesDecrypt(stringObfuscation.getData3());
            String securityKey = new String(decryptedByte).trim();
            // 패키지 체크를 하지 않는다.
            if (isWithoutPackageName) {
                manager.activateLicense(securityKey);
            }
            // 패키지 체크를 한다.
            else {
                manager.activateLicense(securityKey, context.getPackageName());
                AnySupportLog.v(
                        LOG_TAG,
                        String.format("[Main] activate klm(Backwards compatible key  <getPackageName : %s>",
                                context.getPackageName()));
            }
        } catch (Exception e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] ativate elm <error : %s>", e.toString()));
        }
    }

    // Uses the newer KnoxEnterpriseLicenseManager with the key from getData2. It always binds the
    // license to this package name. Unlike the two methods above, the decrypted key is not
    // trimmed.
    public static void activateKLM(Context context) {

        KnoxEnterpriseLicenseManager manager = KnoxEnterpriseLicenseManager.getInstance(context);
        try {
            StringObfuscation stringObfuscation = new StringObfuscation();
            byte[] decryptedByte = stringObfuscation.AesDecrypt(stringObfuscation.getData2());
            String securityKey = new String(decryptedByte);
            manager.activateLicense(securityKey, context.getPackageName());
            AnySupportLog.v(
                    LOG_TAG,
                    String.format("[Main] ativate klm <getPackageName : %s>",
                            context.getPackageName()));
        } catch (Exception e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] ativate klm <error : %s>", e.toString()));
        }
    }

    public static String convertStreamToString(InputStream is) {
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */

        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();

        String line = null;

        try {
            // The reader buffers only 8 characters at a time and always decodes as UTF-8
            // regardless of the source.
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);

            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a trailing newline, and CR/LF endings
                // become "\n". Example: "a\r\nb" comes back as "a\nb\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] convertStreamToString <error : %s>", e.toString()));
        } finally {
            try {
                // Closing the underlying stream here closes it for the caller too. The
                // BufferedReader itself is not closed separately.
                is.close();
            } catch (IOException e) {
                AnySupportLog.v(LOG_TAG, String.format("[Main] convertStreamToString <error : %s>", e.toString()));
            }
        }

        return sb.toString();
    }

    // Parses the XML text (converted to bytes with the given encoding), finds the first element
    // named tag, and maps each direct child's name to the value of its first child node. Example:
    // "<r><info><a>1</a><b/></info></r>" with tag "info" gives {count=0, a=1}, because <b/> has no
    // child. Whitespace text nodes between elements are skipped the same way. A later child with
    // the same name overwrites an earlier one.
    public static HashMap<String, String> xml2HashMap(String target, String encoding, String tag) {

        HashMap<String, String> data = new HashMap<String, String>();
        // "count" is seeded with "0" and never updated here. It is replaced only if the XML has a
        // child element named count.
        data.put("count", "0");

        try {

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not expand entity references
            factory.setExpandEntityReferences(false);

            Document doc = factory
                    .newDocumentBuilder()
                    .parse(new ByteArrayInputStream(target.getBytes(encoding)));

            Element posts = doc.getDocumentElement();

            // If no element has the given tag, item(0) is null and this throws. The catch below
            // then returns the map holding only "count".
            NodeList posts_info = posts.getElementsByTagName(tag).item(0).getChildNodes();

            for (int i = 0; i < posts_info.getLength(); i++) {

                Node info = posts_info.item(i);

                if (info.getFirstChild() != null) {

                    String nodename = info.getNodeName();
                    String nodevalue = info.getFirstChild().getNodeValue();
                    data.put(nodename, nodevalue);
                    AnySupportLog.v(LOG_TAG,
                            String.format("[Main] xml2String <nodeName : %s><nodeValue : %s>", nodename,
                                    nodevalue));

                }
            }

        } catch (Exception e) {
            AnySupportLog.v(LOG_TAG, String.format("[Main] xml2String <error : %s>", e.toString()));
        }
        return data;
    }

    // Returns "major.minor" and drops the patch part. For example, 110100 gives (110100 - 90000) /
    // 10000 = 2 and 20100 % 10000 / 100 = 1, so "2.1". An empty string is returned when the
    // platform features are absent, when the field is missing (the reflection throws and is
    // caught), or when the value is below 90000.
    public static String getOneUiVersion(Context context) {
        String version = "";
        try {
            if (!isSemAvailable(context.getApplicationContext())) {
                return "";
            } else {
                // 버전 데이터 얻기 (90000 + <major> * 10000 + <minor> * 100 + <patch>)
                int SEM_PLATFORM_INT = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT").getInt(null);

                if (SEM_PLATFORM_INT < 90000) {
                    return "";
                }

                String major =  (SEM_PLATFORM_INT - 90000) / 10000 + "";
                String minor =  (SEM_PLATFORM_INT - 90000) % 10000 / 100 + "";

                return  major + "."+ minor ;
            }
        } catch (Exception e) {
            AnySupportLog.v(LOG_TAG,
                    String.format("[Util] getOneUiVersion <error : %s>", e.toString()));
            return version;
        }
    }

    // Decodes the same field as getOneUiVersion and is true only when the major part is at least
    // 1, that is a value of 100000 or more. Every failure path leaves false.
    public static boolean hasOneUI(Context context) {
        boolean hasOneUI = false;
        try {

            if (!isSemAvailable(context.getApplicationContext())) {
                return hasOneUI;
            } else {
                // 버전 데이터 얻기 (90000 + <major> * 10000 + <minor> * 100 + <patch>)
                int SEM_PLATFORM_INT = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT").getInt(null);
                if (SEM_PLATFORM_INT < 90000) {
                    return hasOneUI;
                }
                int major = (SEM_PLATFORM_INT - 90000) / 10000;
                if (major < 1) {
                    hasOneUI = false;
                } else {
                    hasOneUI = true;
                }
            }

        } catch (Exception e) {
            AnySupportLog.v(LOG_TAG,
                    String.format("[Util] getOneUiVersion <error : %s>", e.toString()));
        }

        return hasOneUI;
    }

    // True when either of the two platform feature flags is declared by the package manager. A
    // null context gives false instead of throwing.
    public static boolean isSemAvailable(Context context) {
        if (context == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        boolean isSem = packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile");
        boolean isSemLight = packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite");


        return isSem || isSemLight;
    }

    // Returns true only when accessibility is globally enabled and the fixed component name
    // appears in the colon-separated list of enabled services, compared case-insensitively. A
    // missing ACCESSIBILITY_ENABLED setting leaves the value at 0, which is treated as disabled.
    public static boolean isAccessibilitySettingsOn(Context context) {
        int accessibilityEnabled = 0;
        final String service = "net.jallanor.lmmse.androidagent/net.jallanor.anysupport.addon.AddonAccessibilityService";
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(LOG_TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(LOG_TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(LOG_TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();

                    Log.v(LOG_TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(LOG_TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(LOG_TAG, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    // Compares this process's uid against a fixed set of four uid values. Any other uid gives
    // false.
    public static boolean isHaveSystemPermission() {
        final int uid = android.os.Process.myUid();
        boolean hasSystem = (uid == 0 || uid == 1000 || uid == 1001 || uid == 1002) ;
        return hasSystem;
    }

    // An exact-name lookup; NameNotFoundException is the only "not installed" signal.
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static int getStatusBarHeight(View v) {
        return  0;
    }

    // Returns the hardware serial only when isHaveSystemPermission passes. It returns an empty
    // string otherwise, or when Build.getSerial throws, for example because of a missing
    // permission.
    public static String getSerial() {
        if(AnySupportUtil.isHaveSystemPermission()){
            try {
                return Build.getSerial();
            } catch (Exception e) {
                return  "";
            }
        }
        return "";
    }

    public static  boolean  isNetWorkAvailable(Context context){
        return  true;
    }
}
