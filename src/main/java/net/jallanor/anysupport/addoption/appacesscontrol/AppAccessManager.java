/*
 * Polls the foreground app every 500 ms on a background thread and opens a lock screen for any app
 * that is not allowed. The app itself, the system UI, the home launchers and apps in three grant
 * lists all count as allowed. The grants are one app allowed a single time, a list kept only in
 * memory and a list read from and saved to the database. Allowed apps other than the app itself,
 * the system UI and the launchers are reported to the listener. The grant methods are called from
 * the lock screen while the monitoring thread reads them, so both sides lock on this object.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.jaredrummler.android.processes.ProcessManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class AppAccessManager {

	private static final String TAG = "AnySupport";
	
	private Context mContext;
	
	private ArrayList<String> mHomeLauncherList;
	private ArrayList<String> mAccessibleAppList;
	private ArrayList<String> mAlwaysAccessibleAppList;
	/**
	 * Holds a single-use grant and is cleared once it lets an app through; an empty string means
	 * no grant is pending.
	 */
	private volatile String mOnceAccessibleAppPackageName = "";
	
	private AccessAppDBAdapter mAccessibleAppDB;
	
	/**
	 * Holds the foreground package from the last poll that changed it, so each app is judged only
	 * once per switch into it.
	 */
	private String mPreviousPackageName = "";
	private MonitoringThread mMonitoringThread;
	private AppAccessManagerListener mAppAccessManagerListener;
	
	/**
	 * Drops the packages that are no longer installed from both the database and the given list,
	 * then returns that same list. After a removal, i is decremented so the element that shifts
	 * into slot i is still checked. For example, with [a, b, c] and a missing, a is removed, b
	 * moves to index 0 and i goes back to 0.
	 */
	public static ArrayList<String> checkExistApp(Context context, ArrayList<String> appList) {

		for(int i = 0; i<appList.size(); i++) {
			try {
				context.getPackageManager().getApplicationInfo(appList.get(i), 0);
			} catch (NameNotFoundException e) {
				AnySupportLog.v(TAG, String.format("[Main] check Exist App <error : %s>", e.toString()));
				
				AccessAppDBAdapter accessAppDB = new AccessAppDBAdapter(context);
				accessAppDB.deleteApp(appList.get(i));
				appList.remove(i);
				i--;
			}
		}

		return appList;
	}
	
	public interface AppAccessManagerListener {
		public void onActivityStarting(String packageName);
	}
	
	public AppAccessManager(Context context, AppAccessManagerListener listener) {
		mContext = context;
		mMonitoringThread = new MonitoringThread();
		// Launchers are read once at construction, so a launcher installed later is not treated as
		// a launcher until a new manager is built.
		mHomeLauncherList = getHomeLauncherList();
		
		mAccessibleAppDB = new AccessAppDBAdapter(context);
		mAccessibleAppList = new ArrayList<String>();
		mAlwaysAccessibleAppList = mAccessibleAppDB.getAllApp();
		
		mAppAccessManagerListener = listener;
	}
	

	public void start() {
		mMonitoringThread.start();
	}

	/**
	 * Interrupting wakes the thread from its sleep and ends its loop. The join waits at most three
	 * seconds, and a fresh thread object is made because a finished Thread cannot be started
	 * again, so start works after stop.
	 */
	public void stop() {
		mMonitoringThread.interrupt();
		try {
			mMonitoringThread.join(3000);
			
		} catch (InterruptedException e) {
			AnySupportLog.v(TAG, String.format("[Main] Stop App Access Manager Thread <error : %s>", e.toString()));
		}
		
		mMonitoringThread = new MonitoringThread();
	}
	
	public synchronized void addAccessibleList(String packageName) {
		mAccessibleAppList.add(packageName);
	}
	
	/**
	 * Saves to the database and to the in-memory copy, so the grant applies now and also to
	 * managers built later.
	 */
	public synchronized void addAlwaysAccessibleList(String packageName) {
		mAccessibleAppDB.insertApp(packageName);
		mAlwaysAccessibleAppList.add(packageName);
	}
	
	public synchronized void addOnceAccessibleApp(String packageName) {
		mOnceAccessibleAppPackageName = packageName;
	}
	
	private class MonitoringThread extends Thread{
		@Override
		public void run() {
			try {
				// An interrupt that comes during monitoring rather than during sleep is seen here,
				// and the loop stops before the next poll.
				while(!Thread.currentThread().isInterrupted()) {
					Thread.sleep(500);
					monitoring();
				}

			} catch (InterruptedException e) {
				AnySupportLog.v(TAG, String.format("[Main] App Accessible Check Thread <error : %s>", e.toString()));
			}
		}
	}
	
	// Checks the foreground app and shows the lock screen when it is not allowed.
	private void monitoring() throws InterruptedException {
		
		String packageName = "";
		
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		// From Lollipop MR1 on, the foreground app comes from the process library; on older
		// systems it comes from the running process list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			packageName = ProcessManager.getForegroundApp(mContext);
			
		} else 	{
    		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    		// Below Lollipop MR1, the running process of foreground importance is taken as the
    		// foreground one; with no process list this poll judges nothing.
    		if (appProcesses != null) {
    			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
    				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
    					packageName = appProcess.processName;
    					break;
    				}
    			}
    		}
    	}
    	
    	// A null or empty result, or the same package as last time (ignoring case), skips the
    	// poll, so an app that stays open raises the lock screen only once.
    	if(packageName == null || packageName.isEmpty() || mPreviousPackageName.equalsIgnoreCase(packageName)) {
    		return;
    		
    	} else {
    		mPreviousPackageName = packageName;
    	}

		// The default and launcher checks run again so that only user apps reach the listener.
		if(isAllowedApp(packageName)) {
			if(!isDefaultApp(packageName) && !isHomeLauncherApp(packageName)) {
				mAppAccessManagerListener.onActivityStarting(packageName);
			}
		} else {
			showLockAppActivity(packageName);
		}
	}

	private boolean isAllowedApp(String packageName) {
		if (isDefaultApp(packageName) || isHomeLauncherApp(packageName) || isAccessibleApp(packageName))
			return true;

		return false;
	}

	private boolean isDefaultApp(String packageName) {
		if (packageName.equalsIgnoreCase(mContext.getPackageName()) 
			|| packageName.equalsIgnoreCase(mContext.getResources().getString(R.string.systemUI_package_name))) {
			return true;
		} 
		
		return false;
	}

	private boolean isHomeLauncherApp(String packageName) {
		for(int i=0; i<mHomeLauncherList.size(); i++) {
			if(packageName.equalsIgnoreCase(mHomeLauncherList.get(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A match on the single-use grant clears it, so that app is let through only on its next entry
	 * and is checked again after that. The two lists are searched only when the single-use grant
	 * does not match.
	 */
	private synchronized boolean isAccessibleApp(String packageName) {
		if(packageName.equalsIgnoreCase(mOnceAccessibleAppPackageName)) {
			mOnceAccessibleAppPackageName = "";
			return true;
		}
		
		for(int i=0; i<mAccessibleAppList.size(); i++) {
			if(packageName.equalsIgnoreCase(mAccessibleAppList.get(i))) {
				return true;
			}
		}
		
		for(int i=0; i<mAlwaysAccessibleAppList.size(); i++) {
			if(packageName.equalsIgnoreCase(mAlwaysAccessibleAppList.get(i))) {
				return true;
			}
		}
		
		return false;
	}

	private String getAppName(String pkgName) {
		PackageManager packageManager = mContext.getPackageManager();
		String appName = "";

		try {
			PackageInfo info = packageManager.getPackageInfo(pkgName, 0);
			appName = info.applicationInfo.loadLabel(packageManager).toString();
		} catch (NameNotFoundException e) {
			AnySupportLog.v(TAG, String.format("[Main] get App Name <error : %s>", e.toString()));
		}

		return appName;
	}

	// Package names of all installed home launcher apps.
	private ArrayList<String> getHomeLauncherList() {
		PackageManager packageManager = mContext.getPackageManager();
		ArrayList<String> launcherList = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> lst = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		Iterator<ResolveInfo> itr = lst.iterator();
		while (itr.hasNext()) {
			ResolveInfo res = itr.next();
			String packageName = res.activityInfo.packageName;
			launcherList.add(packageName);
		}
		
		return launcherList;
	}
	
	private void showLockAppActivity(String packageName) {
		Intent intent = new Intent();
		intent.setClass(mContext, LockAppActivity.class);
		intent.putExtra("PACKAGE_NAME", packageName);
		// NEW_TASK is needed to start an activity from a context that is not an activity; the
		// package name travels in the PACKAGE_NAME extra.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
			);
		mContext.startActivity(intent);
	}
}
