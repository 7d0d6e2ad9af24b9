/*
 * Lists installed applications through PackageManager and ActivityManager and serializes them for
 * reporting; it can also open an uninstall screen or kill a package's background processes.
 * getApplicationList rebuilds the shared mApplicationListInfoList with one ApplicationListInfo per
 * installed app. getApplicationListData calls it itself and emits JSON arrays split into
 * size-bounded chunks. getLmmApplicationListData only reads the list, so it returns two empty
 * strings until getApplicationList has run. mIsWifi decides whether icons are encoded as 16x16
 * Base64 PNGs, and running status comes from matching package names against running process names.
 */
package net.jallanor.lmm.androidagent.components;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jallanor.lmm.androidagent.data.ApplicationListInfo;
import net.jallanor.lmm.androidagent.util.LMMLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentApplication {
	/**
	 * When true, each app's icon is encoded and emitted as "Icon"; both getApplicationList and
	 * getApplicationListData read it.
	 */
	private boolean mIsWifi = false;

    /**
     * Filter values for getApplicationListData: USER keeps removable (non-system) apps, SYSTEM
     * keeps the rest, and any other value keeps all.
     */
    public static final int APP_TYPE_USER = 1;
    public static final int APP_TYPE_SYSTEM = 2;

    private Context mContext;
    private PackageManager mPackageManager;
    /**
     * Replaced on every getApplicationList call; mApplicationListInfo is only the entry being
     * filled in the loop.
     */
    private ArrayList<ApplicationListInfo> mApplicationListInfoList;
    private ApplicationListInfo mApplicationListInfo;

    public ComponentApplication(Context context) {
        super();
        mContext = context;
        mPackageManager = mContext.getPackageManager();
    }

    /**
     * An exception outside the inner try blocks drops only that package. A failed version lookup
     * skips only the version setters.
     */
    public void getApplicationList() {
        List<ApplicationInfo> packages;
        mApplicationListInfoList = new ArrayList<ApplicationListInfo>();
        packages = mPackageManager.getInstalledApplications(0);
        String icon;

        for (ApplicationInfo appInfo : packages) {
        	try {
        		mApplicationListInfo = new ApplicationListInfo();
        		mApplicationListInfo.setApplicationName(appInfo.loadLabel(mPackageManager).toString());
        		mApplicationListInfo.setClassName(appInfo.className);
        		mApplicationListInfo.setDataDir(appInfo.dataDir);

        		// Apps without FLAG_SYSTEM are marked removable; both the type filter and
        		// getLmmApplicationListData select on this flag.
        		if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
        			mApplicationListInfo.setIsRemoveOk(true);
        		} else {
        			mApplicationListInfo.setIsRemoveOk(false);
        		}

        		mApplicationListInfo.setName(appInfo.name);
        		mApplicationListInfo.setPackageName(appInfo.packageName);
        		mApplicationListInfo.setPermission(appInfo.permission);
        		mApplicationListInfo.setSDKVersion(appInfo.targetSdkVersion);
        		mApplicationListInfo.setSourceDir(appInfo.sourceDir);

        		// Status 1 means a running process is named exactly after the package, 0
        		// otherwise.
        		if (isRunningProcess(appInfo.packageName)) {
        			mApplicationListInfo.setStatus(1);
        		} else {
        			mApplicationListInfo.setStatus(0);
        		}

        		mApplicationListInfo.setUID(appInfo.uid);

        		try {
        			mApplicationListInfo.setVersion(mPackageManager.getPackageInfo(appInfo.packageName, 0).versionName);
        		} catch (Exception e) {
        		}
		
        		if (mIsWifi == true) {
                    icon = getStringFromBitmap(drawableToBitmap(appInfo.loadIcon(mPackageManager)));
                    mApplicationListInfo.setIcon(icon);
        		}

        		try {
        			PackageInfo pInfo = mPackageManager.getPackageInfo(appInfo.packageName, 0);
        			mApplicationListInfo.setVersionCode(pInfo.versionCode);
        		} catch (Exception e) {}

        		mApplicationListInfoList.add(mApplicationListInfo);
        	} catch (Exception e) {
        	}
        }
    }

    /**
     * Refreshes the list through getApplicationList, then returns the filtered apps as JSON array
     * strings, one per chunk. A JSONException while building an object leaves that app out.
     */
    public ArrayList<String> getApplicationListData(int type) {
        ArrayList<String> resultList = new ArrayList<String>();
        getApplicationList();

        if (mApplicationListInfoList.size() < 0) {
            return resultList;
        }

        JSONObject obj;
        JSONArray jsonArray = new JSONArray();

        for (ApplicationListInfo applicationListInfo : mApplicationListInfoList) {
            if (
                (type == ComponentApplication.APP_TYPE_USER && applicationListInfo.getIsRemoveOk() == false) ||
                (type == ComponentApplication.APP_TYPE_SYSTEM && applicationListInfo.getIsRemoveOk() == true)
               ) {
                continue;
            }

            try {
                obj = new JSONObject();
                obj.put("ApplicationName", applicationListInfo.getApplicationName());
                obj.put("Version", applicationListInfo.getVersion());
				obj.put("Status", applicationListInfo.getStatus());
                obj.put("IsRemoveOk", applicationListInfo.getIsRemoveOk());
                obj.put("ClassName", applicationListInfo.getClassName());
                obj.put("DataDir", applicationListInfo.getDataDir());
                obj.put("Name", applicationListInfo.getName());
                obj.put("PackageName", applicationListInfo.getPackageName());
                obj.put("Permission", applicationListInfo.getPermission());
                obj.put("SourceDir", applicationListInfo.getSourceDir());
                obj.put("SDKVersion", applicationListInfo.getSDKVersion());
                obj.put("UID", applicationListInfo.getUID());
                if (mIsWifi == true) {
                    obj.put("Icon", applicationListInfo.getIcon());
                }
                jsonArray.put(obj);
            } catch (JSONException e) {
            }

            // Split the output into chunks of roughly 3000 characters
            if (jsonArray.toString().length() >= 3000) {
                resultList.add(jsonArray.toString());
                jsonArray = new JSONArray();
            }
        }

        // The remainder is always added, so the list has at least one element; with nothing left
        // over it ends with "[]".
        resultList.add(jsonArray.toString());

        return resultList;
    }

    /**
     * Reads the list from the last getApplicationList call without refreshing it. Removable apps
     * are joined into two parallel ';'-separated strings: display names in [0] and per-app records
     * in [1].
     */
    public String[] getLmmApplicationListData() {
        if (mApplicationListInfoList == null || mApplicationListInfoList.isEmpty()) {
            return new String[] {"", ""};
        }
    	
    	String[] result = new String[] {"", ""};

    	for (ApplicationListInfo a : mApplicationListInfoList) {
    		if(a.getIsRemoveOk() != true) continue;

            try {
            	String packageSet = a.getApplicationName();
            	// Line breaks are stripped from the label so a name cannot break the joined string
            	// across lines.
            	packageSet = packageSet.replace("\n", "");
            	packageSet = packageSet.replace("\r", "");
            	
            	// The date is lastUpdateTime formatted as yyyy-MM-dd in the default time zone; if
            	// the package lookup fails, the preset string is kept.
            	long installDateLong = 0;
            	String installDate = "2024-01-01";
            	try {
            		PackageInfo pI = mPackageManager.getPackageInfo( a.getPackageName(), 0);
            		installDateLong = pI.lastUpdateTime;
            		Date installDateTemp = new Date( installDateLong );
            		SimpleDateFormat sDF = new SimpleDateFormat("yyyy-MM-dd");
            		installDate = sDF.format( installDateTemp );
            	} catch (Exception e) {
            	}
            	
                // Each app adds five ';'-separated fields to result[1]; a running app pkg.name at
                // version 1.2, code 12, adds pkg.name;yyyy-MM-dd;1.2 (12);ON.
                String versionSet = String.format( "%s;%s;%s (%d);%s",  a.getPackageName(),
                                                                        installDate,
                                                                        a.getVersion(),
                                                                        a.getVersionCode(),
																		(a.getStatus() > 0) ? "ON" : "OFF"
                                                 );

            	// The separator goes before every entry except the first, judged by whether
            	// result[0] is still empty.
            	if (!result[0].equals("")) {
                    result[0] += (";" + packageSet);
                    result[1] += (";" + versionSet);
            	} else {
            		result[0] += packageSet;
            		result[1] += versionSet;
            	}
            } catch (Exception e) {
                LMMLog.e("LinkMeMine", "getLmmApplicationListData exception : " + e);
            }
        }

        return result;
    }

    /**
     * Opens the system uninstall screen rather than removing the package directly; NEW_TASK is
     * needed when mContext is not an Activity.
     */
    public void removeApplication(String packageName) {
        Intent i = new Intent(Intent.ACTION_DELETE);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setData(Uri.parse("package:" + packageName));
        mContext.startActivity(i);
    }

    /**
     * Returns true when, right after the kill request, no running process carries the package's
     * name.
     */
    public boolean stopApplication(String packageName) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
        return !isRunningProcess(packageName);
    }

    /**
     * Compares whole process names, so a process named with a suffix, such as pkg:remote, does not
     * count as the package running.
     */
    private boolean isRunningProcess(String packageName) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo a : list) {
            if (a.processName.equals(packageName)) return true;
        }
        return false;
    }

    /**
     * PNG is lossless, so the quality value has no effect; Base64.DEFAULT output contains line
     * breaks.
     */
    private String getStringFromBitmap(Bitmap bitmapPicture) {
        final int COMPRESSION_QUALITY = 50;
        String encodedImage;
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmapPicture.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Returns the app's label, or null if the package is not installed or the lookup fails.
     */
    public static String getAppNameByPackage(Context c, String packageName) {
        PackageManager pm = c.getPackageManager();
        String name = null;
        try {
            name = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (Exception e) {}
        return name;
    }

    /**
     * Returns a 16x16 bitmap. A BitmapDrawable's bitmap is scaled directly, while any other
     * drawable is drawn into a scaled copy of a blank bitmap sized to its intrinsic dimensions.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return Bitmap.createScaledBitmap(((BitmapDrawable)drawable).getBitmap(), 16, 16, true);
        }

        Bitmap bitmap = Bitmap.createBitmap(
        drawable.getIntrinsicWidth(),
        drawable.getIntrinsicHeight(),
        Bitmap.Config.ARGB_8888
        );

        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 16, 16, true);

        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bmp;
    }    
}
