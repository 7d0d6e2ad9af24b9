/*
 * Builds a JSON report of installed Android packages and acts on single packages.
 * getApplicationList walks PackageManager's installed applications and drops those outside the
 * requested user or system mode. It fills mApplicationListInfoList with one ApplicationListInfo
 * per package and marks each as running or not, using a process list read beforehand into
 * mRunningAppProcessInfoList. getApplicationListData calls it and serializes the list.
 * removeApplication opens the system uninstall screen, and stopApplication kills background
 * processes, then rereads the process list to check the result; drawableToBitmap and
 * getStringFromBitmap turn icons into small Base64 JPEG strings.
 */
package net.jallanor.anysupport.addoption;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.jaredrummler.android.processes.AndroidProcesses;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.TestTimeCheck;
import net.jallanor.lmm.androidagent.data.ApplicationListInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationManager {
    private static final String TAG = "AnySupport";
    /**
     * Mode values for getApplicationList and getApplicationListData: 1 keeps only apps without
     * FLAG_SYSTEM, 2 keeps only system apps, and any other value keeps both.
     */
    private static final int APP_TYPE_USER = 1;
    private static final int APP_TYPE_SYSTEM = 2;
    private Context mContext;
    private PackageManager mPackageManager;
    private ArrayList<ApplicationListInfo> mApplicationListInfoList;
    /**
     * Entry being filled for the current package in getApplicationList; a fresh object is created
     * for each package before it is added to the list.
     */
    private ApplicationListInfo mApplicationListInfo;
    /**
     * Running processes as of the last readRunningProcesses call; isRunningProcess searches this
     * snapshot, not the live state.
     */
    private List<RunningAppProcessInfo> mRunningAppProcessInfoList;
    /**
     * Gates icon loading and the Icon JSON value; it starts false, so icons are skipped unless it
     * is changed.
     */
    private boolean mIsWifi;

    public ApplicationManager(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
        mIsWifi = false;
    }

    // get ApplicationListInfo (parsing)
    public void getApplicationList(int mode) {
        TestTimeCheck testTimeCheck = new TestTimeCheck();
        testTimeCheck.start();
        mApplicationListInfoList = new ArrayList<ApplicationListInfo>();

        // The process list is read once before the loop, so every package's status is judged
        // against the same snapshot.
        readRunningProcesses((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));

        // Flags 0 asks only for the basic ApplicationInfo of each installed package.
        List<ApplicationInfo> appList = mPackageManager.getInstalledApplications(0);
        for (ApplicationInfo ai : appList) {
            mApplicationListInfo = new ApplicationListInfo();

            // field : className
            mApplicationListInfo.setClassName(ai.className);

            // field : dataDir
            mApplicationListInfo.setDataDir(ai.dataDir);

            // field : isRemoveOk
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                mApplicationListInfo.setIsRemoveOk(true);
                if (mode == APP_TYPE_SYSTEM) continue;
            } else {
                mApplicationListInfo.setIsRemoveOk(false);
                if (mode == APP_TYPE_USER) continue;
            }

            // field : name
            mApplicationListInfo.setName(ai.name);

            // field : packageName
            mApplicationListInfo.setPackageName(ai.packageName);

            // field : permission
            mApplicationListInfo.setPermission(ai.permission);

            // field : SDKVersion
            mApplicationListInfo.setSDKVersion(ai.targetSdkVersion);

            // field : sourceDir
            mApplicationListInfo.setSourceDir(ai.sourceDir);

            // field : status
            if (isRunningProcess(ai.packageName))
                mApplicationListInfo.setStatus(1);
            else mApplicationListInfo.setStatus(0);

            // field : uid
            mApplicationListInfo.setUID(ai.uid);

            // field : version, applicationName
            try {
                // If the package is not found, the error is logged and the application name and
                // version stay unset, but the entry is still added to the list.
                PackageInfo packageInfo = mPackageManager.getPackageInfo(ai.packageName, 0);
                mApplicationListInfo.setApplicationName(packageInfo.applicationInfo.loadLabel(mPackageManager).toString());
                mApplicationListInfo.setVersion(packageInfo.versionName);
            } catch (NameNotFoundException e) {
                AnySupportLog.v(TAG, String.format("[Main] ApplicationManager <error : %s>", e.toString()));
            }

            // Only when mIsWifi is true is each icon rendered to 16x16 and stored as a Base64 JPEG
            // string.
            if (mIsWifi) {
                // field : icon
                String applicationIcon = getStringFromBitmap(drawableToBitmap(ai.loadIcon(mPackageManager)));
                mApplicationListInfo.setIcon(applicationIcon);
            }

            mApplicationListInfoList.add(mApplicationListInfo);
        }
        testTimeCheck.end();
        AnySupportLog.v(TAG, "[Main] <getApplicationList> check time : " + testTimeCheck.result());
    }

    // get List<String> value
    public ArrayList<String> getApplicationListData(int mode) {
        ArrayList<String> step = new ArrayList<String>();

        // Refills mApplicationListInfoList with the mode already applied.
        getApplicationList(mode);
        if (mApplicationListInfoList.size() < 0) return step;

        JSONArray objFileArray = new JSONArray();

        for (ApplicationListInfo ali : mApplicationListInfoList) {
            // Repeats the mode filter: mode 1 keeps removable entries, mode 2 keeps non-removable
            // ones, and any other mode keeps all; getApplicationList has already filtered, so each
            // entry passes.
            if ((mode != APP_TYPE_USER || ali.getIsRemoveOk()) && (mode != APP_TYPE_SYSTEM || !ali.getIsRemoveOk())) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("ApplicationName", ali.getApplicationName());
                    obj.put("Version", ali.getVersion());
                    obj.put("Status", ali.getStatus());
                    obj.put("IsRemoveOk", ali.getIsRemoveOk());
                    obj.put("ClassName", ali.getClassName());
                    obj.put("DataDir", ali.getDataDir());
                    obj.put("Name", ali.getName());
                    obj.put("PackageName", ali.getPackageName());
                    obj.put("Permission", ali.getPermission());
                    obj.put("SourceDir", ali.getSourceDir());
                    obj.put("SDKVersion", ali.getSDKVersion());
                    obj.put("UID", ali.getUID());
                    if (mIsWifi) {
                        obj.put("Icon", ali.getIcon());
                    } else {
                        // The Icon key is always present; it holds an empty string when icons are
                        // not loaded.
                        obj.put("Icon", "");
                    }
                    objFileArray.put(obj);
                } catch (JSONException e) {
                    AnySupportLog.v(TAG, String.format("[Main] ApplicationManager <error : %s>", e.toString()));
                }
            }
        }

        // The result holds exactly one element, the whole array as one JSON string, which is "[]"
        // when no package matched.
        step.add(objFileArray.toString());
        return step;
    }

    public void removeApplication(String packageName) {
        AnySupportLog.v(TAG, String.format("[Main] remove application <packageName : %s>", packageName));
        // ACTION_DELETE with a package: URI opens the system uninstall prompt, which the user must
        // confirm, so this call alone does not remove the app. FLAG_ACTIVITY_NEW_TASK lets the
        // activity start from a context that is not an Activity.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Uri data = Uri.parse("package:" + packageName);
        intent.setData(data);
        mContext.startActivity(intent);
    }

    public boolean stopApplication(String packageName) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // killBackgroundProcesses only affects processes the system treats as background, so a
        // foreground app can survive and the method then returns false.
        am.killBackgroundProcesses(packageName);

        // The running processes are read again after the kill.
        readRunningProcesses(am);
        // True means no process named exactly packageName is left in the freshly read list.
        return !isRunningProcess(packageName);
    }

    private void readRunningProcesses(ActivityManager activityManager) {
        // From API 22 the platform call returns only the caller's own processes, so the library
        // call is used to see other apps.
        if (Build.VERSION.SDK_INT >= 22) {
            // >= API 22
            mRunningAppProcessInfoList = AndroidProcesses.getRunningAppProcessInfo(mContext);
        } else {
            mRunningAppProcessInfoList = activityManager.getRunningAppProcesses();
        }
    }

    /**
     * Matches the process name exactly against the package name, so an app running only in a
     * differently named process, such as "pkg:remote", gets status 0. Needs the list filled by
     * getApplicationList or stopApplication.
     */
    private boolean isRunningProcess(String packageName) {
        for (RunningAppProcessInfo procInfo : mRunningAppProcessInfoList) {
            if (procInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private String getStringFromBitmap(Bitmap bitmapPicture) {
        // Quality 50 keeps the string small, and JPEG has no alpha channel. Base64.DEFAULT inserts
        // line breaks into the output.
        final int COMPRESSION_QUALITY = 50;
        String encodedImage;
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmapPicture.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, byteArrayBitmapStream);
        encodedImage = Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);
        return encodedImage;
    }

    public static String getAppNameByPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (final NameNotFoundException e) {
            applicationInfo = null;
        }

        // Returns null when the package is not installed; otherwise returns its user-visible
        // label.
        return applicationInfo == null ? null : applicationInfo.loadLabel(packageManager).toString();
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        // Every result is 16x16 pixels, whatever the drawable's size.
        final int DRAWABLE_SIZE = 16;

        // A BitmapDrawable's own bitmap is scaled directly, without filtering.
        if (drawable instanceof BitmapDrawable) {
            bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), DRAWABLE_SIZE, DRAWABLE_SIZE, false);
            return bitmap;
        }

        // Other drawables are drawn rather than copied. A blank ARGB_8888 bitmap of the intrinsic
        // size is scaled to 16x16, and the drawable is painted onto it with bounds matching that
        // canvas; e.g. a 48x48 icon is rendered straight at 16x16.
        Bitmap tmp_bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Config.ARGB_8888);
        bitmap = Bitmap.createScaledBitmap(tmp_bitmap, DRAWABLE_SIZE, DRAWABLE_SIZE, true);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
