/*
 * Collects device, network, memory, storage, CPU and battery facts from Android system services,
 * Build constants and /proc files, and turns them into one JSON string. updateSystemInfo must run
 * first. It fills the instance fields through the nested helpers MemInfo, StorageInfo, CPUInfo and
 * LocalAddress. getSystemInfoJsonData then reads those fields and puts "Not Available" in place of
 * most null values. The static helpers report connectivity, SIM state, battery level and the
 * preferred ABI without touching the fields, while getMemoryInfo returns raw byte counts picked by
 * the private GET_ selectors.
 */
package net.jallanor.anysupport.addoption;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoManager {
	
	private static final String TAG = "AnySupport";
	
	/**
	 * Selector values for getMemoryInfo's switch; GET_CPU has no case there, so passing it falls
	 * to default and yields null.
	 */
	private final int GET_MEMORY = 0;
	private final int GET_CPU = 1;
	private final int GET_DISK = 2;
	
	/**
	 * The fields below are written only by updateSystemInfo (and SetBattLevel) and read only by
	 * getSystemInfoJsonData, so their values are whatever the last update left.
	 */
	boolean NetworkRoaming;
	 private String ExternalStorage;
	 private String Manufacturer;
	 private String IMEI;
	 private int mBattLevel = 0;
	 private String PhoneNumber; // 전화번호
	 private String NetworkOperator; // 통신사업자
	 private String ModelNumber; // 모델번호
	 private String SerialNumber; // 시리얼번호
	 private String NetworkType; // WIFI/MOBILE
	 private String NetworkSubType;
	 private String NetworkIP;
	 private String appVersionInfo;
	 
	 private String AndroidVersion;
	 private String OSVersion;
	 private String MemoryUsage;
	 private String InternalStorage;
	 int deviceHeight;
	 int deviceWidth;
	 private String language;
	 private String Processor;
	 /**
	  * Stores a caller-supplied level, but the next updateSystemInfo call overwrites mBattLevel
	  * with the sticky battery broadcast value.
	  */
	 public void SetBattLevel(int batt_level){
		 mBattLevel = batt_level;
	 }
	 
	 /**
	  * Refreshes every field in one pass. The network fields are assigned only while a connection
	  * is active, so after a disconnect they keep the values from the last connected call, or stay
	  * null if there never was one.
	  */
	 public void updateSystemInfo(Context context) {
		// Device Capability, Hardware information

		    TelephonyManager telephonyManager = 
		        (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		    ConnectivityManager connectivityManager = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
		    Display display = wm.getDefaultDisplay();
			display.getMetrics(metrics);
		    
		    try {
		    	// phone number
		    	PhoneNumber = telephonyManager.getLine1Number();
		    }catch(Exception e){
		    	// getLine1Number can throw when the phone-state permission is missing; the catch
		    	// turns that into a fixed text instead of aborting the whole update.
		    	PhoneNumber = "Not Available";
		    }

		    // network operator information
		    NetworkOperator = telephonyManager.getNetworkOperatorName();
		        
		    // model number, serial number
		    ModelNumber = Build.MODEL;
		    SerialNumber = AnySupportUtil.getSerial();
		        
		    // NetworkType, NetworkSubType, NetworkRoaming and NetworkIP are all skipped when there
		    // is no active, connected network.
		    if (networkInfo != null && networkInfo.isConnected()) {
		            // network information
		        NetworkType = networkInfo.getTypeName();
		        NetworkSubType = networkInfo.getSubtypeName();
		        
		        NetworkRoaming = networkInfo.isRoaming();
		        
		        String privIp = AnySupportProperties.getInstance().getPrivIP(context);
		    	if(privIp.equalsIgnoreCase("0.0.0.0")) {
		    		NetworkIP = LocalAddress.getIPAddress(true);
		    	} else {
		    		NetworkIP = privIp;
		    	}
		        
		    }

	        // Combines the release string with Build.DISPLAY in parentheses, for example "9(xyz)"
	        // when RELEASE is "9" and DISPLAY is "xyz".
	        AndroidVersion = Build.VERSION.RELEASE + "("
	                + Build.DISPLAY + ")";

			OSVersion = System.getProperty("os.version");
			AnySupportLog.v(TAG, "OSVersion" +OSVersion);
	        // From Android O onward the processor field is the device's first supported ABI; older
	        // releases parse /proc/cpuinfo, which may give an empty string if no matching lines
	        // are found.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        	Processor = getSupportedAbi();
	        } else {
	        	Processor = CPUInfo.getCpuInfo();
	        }
	        
	        // mems holds total, MemFree and ActivityManager's availMem, in that order. Only index
	        // 0 and 2 are shown, so "Free" here means available memory rather than the MemFree
	        // line.
	        String[] mems = MemInfo.getMemInfo(context);
			MemoryUsage = (mems == null) ? "Information not available" : String.format("Total: %1$s, Free: %2$s", 
					mems[0], mems[2]);
			
			String[] internalStorage = StorageInfo.getInternalStorageInfo(context);
			InternalStorage = (internalStorage == null) ? "Information not available"
					: String.format("Total: %1$s, Free: %2$s", 
							internalStorage[0],
							internalStorage[1]);
			
			String[] externalStorage = StorageInfo.getExternalStorageInfo(context);
			// A null result from the external lookup (no mounted removable volume, filtered out,
			// or an error) is shown as "N/A".
			ExternalStorage = (externalStorage == null) ?  "N/A"
					: String.format("Total: %1$s, Free: %2$s", 
							externalStorage[0],
							externalStorage[1]);
			// If both descriptions read the same, the external path is taken to be the same volume
			// as internal storage, so the external entry is replaced with a not-available message.
			if ( ExternalStorage.equals( InternalStorage )) {
				ExternalStorage = "Information not available";
			}

			Point p = AnySupportUtil.getDeviceRealSize(context);
			deviceWidth = p.x;
			deviceHeight = p.y;
			
			language = System.getProperty("user.language");
			AnySupportLog.v(TAG, "language"+language);
			
			// Android O added getImei; older releases use getDeviceId. Either may throw without
			// permission, which is caught and recorded as "Not Available".
			try {
				// IMEI
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					IMEI = telephonyManager.getImei();
				} else {
					IMEI = telephonyManager.getDeviceId();
				}
				
			}catch(Exception e){
				IMEI = "Not Available";
			}
			
			// Reads the level from the sticky broadcast, replacing any value set through
			// SetBattLevel; -1 here would print as "-1%".
			mBattLevel = getyBatteryLevel(context);
			// The suffix from getKnoxAPILevelInfo is empty unless the configured capture method
			// matches one of its three listed values.
			Manufacturer = AnySupportProperties.getManufacturer() + getKnoxAPILevelInfo();
			
			appVersionInfo = getAppVersionInfo(context);
			
	}
	    
    /**
     * Builds the JSON from the current fields without refreshing them, so call updateSystemInfo
     * beforehand. A JSONException is only printed, and whatever entries were added before it are
     * still returned.
     */
    public String getSystemInfoJsonData() {
    	JSONObject object = new JSONObject();

        try {
        	
            object.put("PhoneNumber", PhoneNumber != null ? PhoneNumber : "Not Available");
            object.put("NetworkOperator", NetworkOperator!= null ? NetworkOperator : "Not Available");
            object.put("ModelNumber", ModelNumber != null ? ModelNumber : "Not Available");
            object.put("SerialNumber", SerialNumber != null ? SerialNumber : "Not Available");
            
            // The subtype goes in parentheses only when it is non-empty, for example
            // "MOBILE(LTE)"; otherwise the bare type name is stored, which is null if no
            // connection was ever seen.
            if(TextUtils.isEmpty(NetworkSubType)){
	            object.put("NetworkType", NetworkType);
            }else{
            	object.put("NetworkType", NetworkType + "("+NetworkSubType+")");
            }
            object.put("IP",NetworkIP);
            object.put("Roaming",NetworkRoaming);
            
            object.put("AndVer", AndroidVersion != null ? AndroidVersion : "Not Available");
            object.put("OsVer", OSVersion != null ? OSVersion : "Not Available");

            object.put("Processor", Processor != null ? Processor : "Not Available");
            object.put("MemUsage", MemoryUsage != null ? MemoryUsage : "Not Available");
            object.put("InStorage", InternalStorage != null ? InternalStorage : "Not Available");
            object.put("ExStorage", ExternalStorage != null ? ExternalStorage : "Not Available");
            
            // Dimensions come from AnySupportUtil.getDeviceRealSize and stay 0 until the first
            // update, giving "Width : 0, Height : 0".
            object.put("Resolution", String.format("Width : %s, Height : %s",deviceWidth,deviceHeight));
            
            object.put("Lang", language != null ? language : "Not Available");
            
            object.put("IMEI", IMEI != null ? IMEI : "Not Available");
            // The level is the raw EXTRA_LEVEL value with "%" appended; it is not divided by
            // EXTRA_SCALE.
            object.put("BattLevel", mBattLevel + "%");
            
            object.put("Manufacturer",Manufacturer);
            
            object.put("AppVersionInfo", appVersionInfo);

            AnySupportLog.v(TAG, "getSystemInfoJsonData: " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
       
        return object.toString();
    }



	/**
	 * Returns the active connection's type name, such as "WIFI" or "MOBILE", or "unknown" when
	 * nothing is connected.
	 */
	public static String getNetworkType(Context context) {
	        String strNetworkType = "unknown";

	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	        if (networkInfo != null && networkInfo.isConnected()) {
	            
	            return networkInfo.getTypeName();
	        }

	        
	        return strNetworkType;
	    }

	 /**
	  * Returns raw byte counts rather than formatted text. For GET_MEMORY the array is {MemTotal,
	  * MemFree, availMem}; for GET_DISK it is {total, free}. Any other selector, or a failure,
	  * gives null.
	  */
	 public long[] getMemoryInfo(Context context, int memType) {
	        long[] mem = null;

	        switch (memType) {
	        case GET_MEMORY:
	            mem = MemInfo.getMemState(context);
	            break;

	        case GET_DISK:
	            // On O and later the sizes come from StorageStatsManager for the primary volume.
	            // If no volume is primary the result is {0, 0}, and an exception leaves mem null
	            // so the method returns null after the break.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	                try {
	                    StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
	                    StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
	                    if (storageManager == null || storageStatsManager == null) {
	                        return null;
	                    }


	                    long total = 0, free = 0;
	                    for (StorageVolume volume : storageManager.getStorageVolumes()) {
	                        if (volume.isPrimary()) {
	                            // A primary volume without a UUID string is the built-in storage,
	                            // addressed by StorageManager.UUID_DEFAULT; otherwise its UUID
	                            // string is parsed.
	                            UUID uuid = StorageManager.UUID_DEFAULT;
	                            String uuidStr = volume.getUuid();

	                            if (uuidStr != null) {
	                                uuid = UUID.fromString(uuidStr);
	                            }
	                            total = storageStatsManager.getTotalBytes(uuid);
	                            free = storageStatsManager.getFreeBytes(uuid);
	                        }
	                    }
	                    return new long[]{total, free};
	                } catch (Exception e){

	                }
	            }else {
	                // Before O the data partition is measured with StatFs: total = block count ×
	                // block size and free = available blocks × block size, for example 1,000,000
	                // blocks of 4096 bytes giving 4,096,000,000 bytes.
	                File root = Environment.getDataDirectory();
	                // For Internal Memory
	                StatFs stat_fs = new StatFs(root.getAbsolutePath());

	                long block_size_long = stat_fs.getBlockSizeLong();
	                long total_blocks_long = stat_fs.getBlockCountLong();
	                long available_blocks_long = stat_fs.getAvailableBlocksLong();

	                mem = new long[2];
	                mem[0] = total_blocks_long * block_size_long;
	                mem[1] = available_blocks_long * block_size_long;

	            }
	            break;

	        default:
	            mem = null;
	            break;
	        }


	        return mem;
	    }

	 /**
	  * Checks mobile first, then Wi-Fi, and returns true as soon as either reports connected;
	  * false when both are missing or disconnected.
	  */
	 public static boolean connectedNetwork(Context context) {
		    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		    boolean bConnected = false;
		    NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    if (mobile != null) {
		        bConnected = (mobile.isConnected()) ? true : false;
		        if (bConnected) 
		        {
		            return bConnected;
		        }
		    }   
		    if (wifi != null) {
		        bConnected = (wifi.isConnected()) ? true : false;
		        if (bConnected) 
		        {
		            return bConnected;
		        }
		    }   
		    return bConnected;
		}
	 /**
	     * 1: wifi, 2: mobile, 3 : unknown
	     */
	    
	    public static int checkNetworkConnection(Context context) {
	        // Wi-Fi wins when both networks are connected, so the result is 1 even if mobile data
	        // is also up.
	        int value = 3; 
	        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	        if (wifiNetwork != null && wifiNetwork.isConnected()) {
	            value = 1; // wifi
	        } else {
	            if (mobileNetwork != null && mobileNetwork.isConnected()) {
	                value = 2;  // mobile
	            } else {
	                value = 3;  // unknown
	            }
	        }

	        return value;
	    }
	    
	    /**
	     * True only in SIM_STATE_READY; absent, locked or unknown states all give false.
	     */
	    public static boolean insertedUsim(Context context) {
	    	int simState;
	    	
	    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	simState = telephonyManager.getSimState();

	    	return (simState == TelephonyManager.SIM_STATE_READY);
		}  
	    
	    /**
	     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky broadcast
	     * without subscribing. EXTRA_LEVEL falls back to -1 when missing.
	     */
	    public static int getyBatteryLevel(Context context) {
	        Intent batteryIntent = context.getApplicationContext().registerReceiver(null,
	                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

	        return level;

	    }
	    
	   /**
	    * SUPPORTED_ABIS is ordered by preference, so index 0 is the ABI the device prefers; an
	    * empty array gives "".
	    */
	   public static String getSupportedAbi() {
		   String[] supportedApis = android.os.Build.SUPPORTED_ABIS;
		   if(null == supportedApis || supportedApis.length <= 0)  {
			   return "";
		   }
		   
		   String supportedApi = supportedApis[0];
		   
		   AnySupportLog.d(TAG, "[getSupportedAbi] supported api:" + supportedApi);		   
		   
		   return supportedApi;
	   }
	 
	   /**
	    * Reads memory totals from /proc/meminfo and ActivityManager and formats them for display.
	    */
	   private static class MemInfo {
	    	private static final String F_MEM_INFO = "/proc/meminfo";
	    	/**
	    	 * Formats each entry of getMemState with Formatter.formatFileSize; a -1 entry, meaning
	    	 * its line was absent or unparsable, becomes an empty string.
	    	 */
	    	public static String[] getMemInfo(Context context) {
				long[] mems = getMemState(context);
				if (mems == null) return null;
				String[] mem_contents = new String[mems.length];
				long mem;
				for (int idx = 0, size = mems.length; idx < size; idx++) {
					mem = mems[idx];
					if (mem == -1) {
						mem_contents[idx] = "";
					} else {
						mem_contents[idx] = Formatter.formatFileSize(context, mem);
					}
				}

				return mem_contents;
			}
	    	/**
	    	 * Parses a line such as "MemTotal:  2048000 kB". The text after ':' is trimmed, and
	    	 * its last space separates the number from the unit. The number is scaled by 1024 per
	    	 * kB step, so this example gives 2048000 × 1024 = 2097152000 bytes. Unknown units
	    	 * leave the number unscaled, and null, missing separators or a non-numeric value give
	    	 * -1.
	    	 */
	    	static long extractMemCount(String content) {
				long ret = -1;
				if (content != null) {
					int iIdx = content.indexOf(':');
					if (iIdx != -1) {
						String substr = content.substring(iIdx + 1).trim();
						iIdx = substr.lastIndexOf(' ');
						if (iIdx != -1) {
							String unit = substr.substring(iIdx + 1);
							try {
								long parsed = Long.parseLong(substr.substring(0, iIdx).trim());
								if ("kb".equalsIgnoreCase(unit)) {
									parsed *= 1024;
								} else if ("mb".equalsIgnoreCase(unit)) {
									parsed *= 1024 * 1024;
								} else if ("gb".equalsIgnoreCase(unit)) {
									parsed *= 1024 * 1024 * 1024;
								}
								ret = parsed;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				return ret;
			}
	    	/**
	    	 * Scans /proc/meminfo until both MemTotal and MemFree are seen, then adds availMem
	    	 * from ActivityManager as the third entry. Any exception returns null, and the reader
	    	 * is closed in every case.
	    	 */
	    	static long[] getMemState(Context context) {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(F_MEM_INFO))), 1024);
					String content = null;
					String memTotal = null;
					String memFree = null;
					while ((content = br.readLine()) != null) {
						if (content.startsWith("MemTotal")) {
							memTotal = content;
						} else if (content.startsWith("MemFree")) {
							memFree = content;
						}

						// Stopping once both lines are found avoids reading the rest of the file;
						// if either line is missing the loop runs to the end and
						// extractMemCount(null) gives -1.
						if (memTotal != null && memFree != null) {
							break;
						}
					}

					long[] mems = new long[3];
					mems[0] = extractMemCount(memTotal);
					mems[1] = extractMemCount(memFree);
					
					ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		            activityManager.getMemoryInfo( memoryInfo );
		            mems[2] = memoryInfo.availMem;
					
					return mems;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
							br = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return null;
			}
	    }
	 
	 /**
	  * Measures internal and removable external storage, returning two formatted strings {total,
	  * free} or null.
	  */
	 private static class StorageInfo {
	    	public static boolean externalMemoryAvailable() {
				// True only when the primary external storage state is exactly MEDIA_MOUNTED.
				return android.os.Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED );
			}
	    	/**
	    	 * Any exception while listing removable directories yields null. The list is only
	    	 * logged here, and sizes come from getExternalStorageInfoForJellyBeanMR2, which looks
	    	 * the directories up again.
	    	 */
	    	public static String[] getExternalStorageInfo(Context context) {
				String[] external_memory;
				try {
					external_memory = getExternalStorageDirectories(context);
				} catch (Exception e) {
					return null;
				}
				if ( external_memory == null ) 
					return null;
				int size = external_memory.length;
				for (int i = 0; i < size; i++) {
					AnySupportLog.v(TAG, "getExternalStorageInfo path : " + external_memory[i]);
				}

				if (!externalMemoryAvailable()) return null;

				return getExternalStorageInfoForJellyBeanMR2(context);
	    	}
	    	/**
	    	 * On O and later uses StorageStatsManager for the primary volume (the last primary one
	    	 * wins if several match, {0, 0} formatted if none do); on failure returns null. Older
	    	 * releases measure Environment.getDataDirectory() with StatFs.
	    	 */
	    	public static String[] getInternalStorageInfo(Context context) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					try {
						StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
						StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
						if (storageManager == null || storageStatsManager == null) {
							return null;
						}
			
			
						long total = 0, free = 0;
						for (StorageVolume volume : storageManager.getStorageVolumes()) {
							if (volume.isPrimary()) {
								UUID uuid = StorageManager.UUID_DEFAULT;
								String uuidStr = volume.getUuid();
			
								if (uuidStr != null) {
									uuid = UUID.fromString(uuidStr);
								}
								total = storageStatsManager.getTotalBytes(uuid);
								free = storageStatsManager.getFreeBytes(uuid);
							}
						}
						
						String[] storage_content = {
								Formatter.formatFileSize(context, total), 
								Formatter.formatFileSize(context,  free) };
						return storage_content;
						
					} catch (Exception e){
						return null;
					}
				}else {
					File data_directory = Environment.getDataDirectory();
			
					String[] storage_content = getStorageInfoForJellyBeanMR2(context, data_directory);
			
					return storage_content;
				}
	    	}
	    	/**
	    	 * Measures the first removable directory, falling back to the EXTERNAL_SDCARD_STORAGE
	    	 * environment variable when that entry is empty. A volume whose StatFs block count is
	    	 * 0 returns null, and an exception also returns null.
	    	 */
	    	private static String[] getExternalStorageInfoForJellyBeanMR2(Context context) {
				String external_memory = null;

				String[] directories = getExternalStorageDirectories(context);
				if ( directories.length <= 0 ) {
					return null;
				}
				external_memory = directories[0];
				if (external_memory == null || external_memory.length() == 0) {
					external_memory = System.getenv("EXTERNAL_SDCARD_STORAGE");
				}
				
				if ( external_memory != null && external_memory.length() > 0 ) {
					try {
						StatFs stat_fs = new StatFs(external_memory);
						long block_size_long = stat_fs.getBlockSizeLong();
						long total_blocks_long = stat_fs.getBlockCountLong();
						long available_blocks_long = stat_fs.getAvailableBlocksLong();
						
						String[] storage_content = { 
								Formatter.formatFileSize(context, total_blocks_long * block_size_long), 
								Formatter.formatFileSize(context, available_blocks_long * block_size_long) };
						if ( stat_fs.getBlockCountLong() == 0 ) {
							return null;
						}
						return storage_content;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
	    	/**
	    	 * Lists root paths of removable volumes, returning null when external storage is not
	    	 * mounted, for one hard-coded model name, or when nothing survives filtering.
	    	 */
	    	public static String[] getExternalStorageDirectories(Context context) {

				// With readonly true the read-only mounted state does not count, so only
				// MEDIA_MOUNTED passes.
				if ( !isExternalMemoryAvailable(true) ) 
					return null;

				if (Build.MODEL.equalsIgnoreCase("Redmi Note 3") ) {
					return null;
				}

				
				List<String> results = new ArrayList<String>();

				File[] externalDirs = context.getExternalFilesDirs(null);
				for (File file : externalDirs) {
					// Cuts each app-specific path at "/Android" to get the volume root, for
					// example "/storage/1A2B-3C4D/Android/data/pkg/files" becomes
					// "/storage/1A2B-3C4D".
					String path = file.getPath().split("/Android")[0];

					if (Environment.isExternalStorageRemovable(file)) {
							results.add(path);
					}
				}

				if (results.size() == 0 ) return null;

				// From M onward a removable root is kept only if it ends in two groups of four hex
				// digits joined by a hyphen, like "1a2b-3c4d". Older releases keep paths
				// containing "ext" or "sdcard". The i-- after remove keeps the loop from skipping
				// the element that shifts into the freed index.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					for ( int i=0; i < results.size() ; i++) {
						if ( !results.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
							AnySupportLog.v(TAG, results.get(i)+" might not be extSDcard");
							results.remove(i--);
						}
					}
				} else {
					for (int i = 0; i < results.size(); i++) {
						if (!results.get(i).toLowerCase().contains("ext")
								&& !results.get(i).toLowerCase().contains("sdcard")) {

							AnySupportLog.v(TAG,results.get(i) + " might not be extSDcard");
							results.remove(i--);
						}
					}
				}

				String[] storageDirectories = new String[results.size()];

				for ( int i=0; i< results.size(); i++) 
					storageDirectories[i] = results.get(i);
				return storageDirectories;
			}

	    	/**
	    	 * Reads the path from SECONDARY_STORAGE, then EXTERNAL_SDCARD_STORAGE, and measures it
	    	 * with StatFs. It returns null when neither is set, when the block count is 0, or on
	    	 * an exception.
	    	 */
	    	private static String[] getExternalStorageInfoForJellyBeanMR2Under(Context context) {
				String external_memory = System.getenv("SECONDARY_STORAGE");
				if (external_memory == null || external_memory.length() == 0) {
					external_memory = System.getenv("EXTERNAL_SDCARD_STORAGE");
				}
				if ( external_memory != null && external_memory.length() > 0 ) {
					try {
						StatFs stat_fs = new StatFs(external_memory);
						long block_size;
						long total_blocks;
						long available_blocks;
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
							block_size = stat_fs.getBlockSize();
							total_blocks = stat_fs.getBlockCount();
							available_blocks = stat_fs.getAvailableBlocks();
						} else {
							block_size = stat_fs.getBlockSize();
							total_blocks = stat_fs.getBlockCount();
							available_blocks = stat_fs.getAvailableBlocks();
						}

						
						String[] storage_content = { 
								Formatter.formatFileSize(context,total_blocks * block_size), 
								
								Formatter.formatFileSize(context,available_blocks * block_size) };
						if ( stat_fs.getBlockCountLong() == 0 ) {
							return null;
						}
						return storage_content;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
	    	   	
	    	/**
	    	 * Returns null when the File is null or File.length() reports zero or less, and also
	    	 * on any StatFs error; otherwise returns formatted {total, available}, both computed
	    	 * as blocks × block size.
	    	 */
	    	private static String[] getStorageInfo(Context context, File directory) {
				if ( directory == null || directory.length() <= 0 ) {
					return null;
				}
				try {
					StatFs stat_fs = new StatFs(directory.getAbsolutePath());
					long block_size = stat_fs.getBlockSize();
					

					String[] storage_content = { 
							Formatter.formatFileSize(context, stat_fs.getBlockCount() * block_size), 
							Formatter.formatFileSize(context, stat_fs.getAvailableBlocks() * block_size) };
					
					return storage_content;
				} catch (Exception e) {
					return null;
				}
			}
	    	/**
	    	 * Same guard as getStorageInfo but with the long-valued StatFs getters, so total =
	    	 * getBlockCountLong() × getBlockSizeLong(). An exception is printed and yields null.
	    	 */
	    	private static String[] getStorageInfoForJellyBeanMR2(Context context, File directory) {
				if ( directory == null || directory.length() <= 0 ) {
					return null;
				}
				try {
					StatFs stat_fs = new StatFs(directory.getAbsolutePath());
					long block_size_long;
					
					block_size_long = stat_fs.getBlockSizeLong();
					
					
					String[] storage_content = { 
							Formatter.formatFileSize(context, stat_fs.getBlockCountLong() * block_size_long), 
							Formatter.formatFileSize(context, stat_fs.getAvailableBlocksLong() * block_size_long) };
					
					return storage_content;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

	    	
	    	/**
	    	 * MEDIA_MOUNTED always counts; MEDIA_MOUNTED_READ_ONLY counts only when readonly is
	    	 * false.
	    	 */
	    	private static boolean isExternalMemoryAvailable(boolean readonly) {
				String state = android.os.Environment.getExternalStorageState();
				if( android.os.Environment.MEDIA_MOUNTED.equals(state) ) {
					return true;
				}
				if( !readonly && android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
					return true;
				}
				return false;
			}
	    }
	 
		/**
		 * Builds a processor description from /proc/cpuinfo, using cpu0's current scaling
		 * frequency when that file can be read.
		 */
		private static class CPUInfo {
			private static final String F_CPU_INFO = "/proc/cpuinfo";
			private static final String F_SCALE_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
			
			/**
			 * Joins the two parts of getCpuState with two spaces, or returns just the first part
			 * when the second is null, for example the "model name" case. A null state gives "".
			 */
			public static String getCpuInfo() {
				String[] cpuInfo = getCpuState();
				String ret = "";
				if (cpuInfo != null && cpuInfo.length == 2) {
					if (cpuInfo[1] == null) {
						ret = cpuInfo[0];
					} else {
						ret = cpuInfo[0] + "  " + cpuInfo[1];
					}
				}
				return ret;
			}
			
			/**
			 * Returns {name, null} when a "model name" line is found first, or {Processor value,
			 * frequency + "MHz"} when both a "Processor" line and a frequency are available;
			 * otherwise returns null.
			 */
			static String[] getCpuState() {
				BufferedReader br = null;
				// current frequency in MHz; falls back to the BogoMIPS line
				String frequency = null;
				File file = null;
				try {
					file = new File(F_SCALE_FREQ);
					if (file.exists()) {
						br = new BufferedReader(
								new InputStreamReader(new FileInputStream(file)), 32);
						String line = br.readLine();
						if (line != null) {
							// scaling_cur_freq is in kHz, so dividing by 1000 gives MHz, for
							// example 1800000 becomes "1800".
							long mhz = Long.parseLong(line.trim()) / 1000;
							frequency = String.valueOf(mhz);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
							br = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				try {
					br = new BufferedReader(
							new InputStreamReader(
									new FileInputStream(new File(F_CPU_INFO))), 1024);
					String line = null;
					String processor = null;
					String speed = null;
					while ((line = br.readLine()) != null) {
						if (processor == null && line.startsWith("Processor")) {
							processor = line;
						} else if (frequency == null && line.startsWith("BogoMIPS")) {
							frequency = line;
						}
						if (speed == null && line.startsWith("model name")) {
							speed = line;
						}

						// A "model name" line ends the scan immediately; otherwise it stops once
						// both the Processor line and a frequency are known.
						if (speed != null || (processor != null && frequency != null)) {
							break;
						}
					}
					// A model name line without ':' returns null rather than falling through to
					// the Processor/frequency branch.
					if (speed != null) {
						int iIdx = speed.indexOf(':');
						if (iIdx != -1) {
							processor = speed.substring(iIdx + 1).trim();
							speed = null;
							return new String[] { processor, speed };
						}
						return null;
					}

					if (processor != null && frequency != null) {
						int iIdx = processor.indexOf(':');
						if (iIdx != -1) {
							speed = processor.substring(iIdx + 1).trim();
							iIdx = frequency.indexOf(':');
							if (iIdx != -1) {
								frequency = frequency.substring(iIdx + 1).trim();
							}
							return new String[] { speed, frequency + "MHz" };
						}
					}

					return null;
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
							br = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return null;
			}
		}
		
		/** AnySupport 프로그램별 버전 정보 */
		public String getAppVersionInfo(Context context) {
			AnySupportProperties props = AnySupportProperties.getInstance();
			
			String mainVersion = props.getMainAppVersionNanme(context);
			String addOnversion = props.getAddonAppVersionNanme(context);
			String result = "";
			if (mainVersion != null && !mainVersion.isEmpty()) {
				if (addOnversion != null && !addOnversion.isEmpty()) {
					result = String.format("%s/%s", mainVersion, addOnversion);
				} else {
					result = String.format("%s", mainVersion);
				}
			} 
			return result;
		}
		
		
		/**
		 * Returns a parenthesised API-level suffix only for the three listed screen-capture
		 * methods, and "" for any other method.
		 */
		public String getKnoxAPILevelInfo() {
			String knox = "";
			AnySupportProperties props = AnySupportProperties.getInstance();
		
			if (props.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM
			|| props.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD
			|| props.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG
			) {
				knox = String.format("(Knox API Level : %d)", AnySupportProperties.getKnoxAPILevel());
			}
			
			return knox;
		}


		/**
		 * Small byte, string and address helpers; updateSystemInfo uses getIPAddress as the
		 * fallback for the device address.
		 */
		public static class LocalAddress {
	        /**
	         * Writes each byte as two uppercase hex digits, padding values below 0x10 with "0";
	         * {0x0A, (byte)0xFF} gives "0AFF".
	         */
	        public static String bytesToHex(byte[] bytes) {
	            StringBuilder sb = new StringBuilder();
	            for(int i=0; i<bytes.length; i++) {
	                byte b = bytes[i];
	                int iv = b & 0xff;
	                if(iv < 0x10) {
	                    sb.append("0");
	                }
	                sb.append(Integer.toHexString(iv).toUpperCase());
	            }
	            return sb.toString();
	        }

	        /**
	         * Returns null instead of throwing if encoding fails.
	         */
	        public static byte[] getUTF8Bytes(String str) {
	            try { return str.getBytes("UTF-8"); } catch (Exception ex) { return null; }
	        }

	        /**
	         * Reads the whole file into memory in 1024-byte chunks. The BOM check runs only on the
	         * first chunk (count 0), and those three bytes are dropped. With a BOM the text is
	         * decoded as UTF-8; without one the platform default charset is used.
	         */
	        public static String loadFileAsString(String fileName) throws java.io.IOException {
	            final int BUFLEN=1024;
	            BufferedInputStream is = new BufferedInputStream(new FileInputStream(fileName), BUFLEN);
	            try {
	                ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFLEN);
	                byte[] bytes = new byte[BUFLEN];
	                boolean isUTF8=false;
	                int read,count=0;
	                while((read=is.read(bytes)) != -1) {
	                    if(count==0 && bytes[0]==(byte)0xEF && bytes[1]==(byte)0xBB && bytes[2]==(byte)0xBF ) {
	                        isUTF8=true;
	                        baos.write(bytes, 3, read-3); // drop UTF8 bom marker
	                    } else {
	                        baos.write(bytes, 0, read);
	                    }
	                    count+=read;
	                }
	                return isUTF8 ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
	            } finally {
	                try{ is.close(); } catch(Exception ex){}
	            }
	        }

	        public static String getIPAddress(boolean useIPv4) {
	            try {
	                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	                for (NetworkInterface intf : interfaces) {
	                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	                    for (InetAddress addr : addrs) {
	                        String sAddr = addr.getHostAddress().toUpperCase();
	                        boolean isIPv4 = addr instanceof Inet4Address;
	                        if (!addr.isLoopbackAddress() && isIPv4) {
	                            return sAddr;
	                        }
	                    }
	                }
	            } catch (Exception ex) { } // ignore exceptions
	            return "127.0.0.1";
	        }
	    }
}
