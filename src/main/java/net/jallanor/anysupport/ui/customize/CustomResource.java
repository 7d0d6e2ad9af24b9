/*
 * Static helpers for a branded build: picks drawables whose names are built from a customization
 * string resource, answers variant checks that are either fixed constants or comparisons against
 * string resources, and turns a remote status monitor on or off by creating or deleting one marker
 * file under the app's external files directory. The constructor is private, so the class is used
 * only through its static methods.
 */
package net.jallanor.anysupport.ui.customize;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import net.jallanor.anysupportMobile.R;

public class CustomResource {
	
	private CustomResource(){
	}

	/**
	 * Looks up a drawable named "logo_" plus the customized name; for a name of "abc" that is
	 * "logo_abc". An id of 0 means no such drawable, and a null view means the layout has no
	 * image_logo, so either case leaves the screen unchanged.
	 */
	public static void setLogoImage(Activity activity) {
		int id = getResourceID(activity, "logo_" +  getCutomizedName(activity));
		ImageView imageView = (ImageView) activity.findViewById(R.id.image_logo);
		if(id != 0 && imageView != null){
			imageView.setBackgroundResource(id);
		}
	}

	/**
	 * Has an empty body, so calling it changes nothing on screen.
	 */
	public static void setSubTitleImage(Activity activity) {
	}

	public static void setMainTitleImage(Activity activity) {
		int id = getResourceID(activity, "main_title_" +  getCutomizedName(activity));
		ImageView imageView = (ImageView) activity.findViewById(R.id.image_main_title);
		if(id != 0 && imageView != null){
			imageView.setBackgroundResource(id);
		}
	}

	/**
	 * Returns null when no drawable of that name exists in this package, so callers must check the
	 * result.
	 */
	private static Drawable getDrawable(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if(id == 0){
			return null;
		}
		return context.getResources().getDrawable(id,context.getTheme());
	}

	private static int getResourceID(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}	

	public static String getCutomizedName(Context context) {
		return context.getResources().getString(R.string.customizeResouceName);
	}

	/**
	 * These variant checks return constants: this and the next three always answer false, and
	 * isKiccVer and isLinkMeMineVer always answer true.
	 */
	public static boolean IsLinkEightVer() {
		return false;
	}
	
	public static boolean IsSamsungLifeVer() {
		return false;
	}
	
	public static boolean isMedialogVer() {
		return false;
	}
	
	public static boolean isBluebirdVer() {
		return false;
	}
	
	public static boolean isKiccVer(){
		return true;
	}
	
	public static boolean isLinkMeMineVer(){
		return true;
	}

	/**
	 * saveServerUrl
	 * @param context
	 * @return
	 */
	public static boolean isSaveServerurlUse(Context context) {
		// Compared without regard to case, so "USE" or "Use" also enable it; any other value,
		// including an empty one, gives false.
		return context.getResources().getString(R.string.saveserverurl).equalsIgnoreCase("use");
	}
	
	public static boolean isChunjaeVer(Context context) {
		// Both this check and isKorailVer read the same customizeName resource, so at most one of
		// them can be true for a given build.
		return context.getResources().getString(R.string.customizeName).equalsIgnoreCase("chunjae");
	}

	public static boolean isKorailVer(Context context) {
		return context.getResources().getString(R.string.customizeName).equalsIgnoreCase("korail");
	}
	public static boolean isUseFileTransferComplete() {
		return false;
	}
	
	/**
	 * The presence of the properties file is what marks the monitor as on. Returns true only when
	 * this call created the file; false if it already existed, or if the directory step or file
	 * creation failed.
	 */
	public static boolean setRemoteStatusMonitorPropertiesOn(Context context) {
		boolean _isMake = false;
		String dir = context.getExternalFilesDir(null).getAbsolutePath() + "/monitor";
		File monitordir = new File(dir);
		// File.mkdir reports failure by returning false rather than throwing, so the catch handles
		// only thrown exceptions; a failed mkdir lets createNewFile throw IOException below, which
		// leaves the result false.
		if( !monitordir.exists() ){
			try {
				monitordir.mkdir();
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		dir = context.getExternalFilesDir(null).getAbsolutePath() + "/monitor/remote_status_monitor.properties";
		File statusfile = new File(dir);
		if( !statusfile.exists() ){
			try {
				statusfile.createNewFile();
				_isMake = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return _isMake;
	}
	
	/**
	 * Deleting the file turns the monitor off. Returns true when the file existed before the
	 * delete and false when it was already absent; the boolean returned by delete is not checked.
	 */
	public static boolean setRemoteStatusMonitorPropertiesOff(Context context) {
		
		boolean _isMake = false;
		String dir = context.getExternalFilesDir(null).getAbsolutePath() + "/monitor";
		File monitordir = new File(dir);
		// The monitor directory is created here too, so it exists after either the on or the off
		// call.
		if( !monitordir.exists() ){
			try {
				monitordir.mkdir();
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		dir = context.getExternalFilesDir(null).getAbsolutePath() + "/monitor/remote_status_monitor.properties";
		File statusfile = new File(dir);
		if( statusfile.exists() ){
			try {
				statusfile.delete();
				_isMake = true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return _isMake;
		
	}
}
