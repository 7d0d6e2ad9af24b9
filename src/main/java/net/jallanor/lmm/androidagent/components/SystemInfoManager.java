/*
 * Gathers device facts such as telephony identifiers, network state, OS version, CPU, memory,
 * storage, screen size, language and battery level, and serialises them as a JSON string. A caller
 * first runs updateSystemInfo with a Context, which fills the instance fields from Android
 * services, /proc and /sys files and the nested helper classes, and then calls
 * getSystemInfoJsonData to read those fields back. Before any update the JSON holds "Not
 * Available" fallbacks, zero for the resolution and the battery level, and no network values. The
 * static methods give single answers without touching the instance state.
 */
package net.jallanor.lmm.androidagent.components;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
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
import java.util.Collections;
import java.util.List;

import net.jallanor.anysupport.util.AnySupportUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoManager {
    /**
     * Option codes for getMemoryInfo; GET_CPU selects no branch that fills data, so it yields
     * null.
     */
    private final int GET_MEMORY = 0;
    private final int GET_CPU = 1;
    private final int GET_DISK = 2;

    /**
     * Fields written by updateSystemInfo and read by getSystemInfoJsonData; they stay null until
     * the first update succeeds in setting them.
     */
    private String PhoneNumber,NetworkOperator,IMEI;
    private String language;
    private String SerialNumber,ModelNumber;
    private String AndroidVersion,OSVersion;
    private String Processor;
    private String MemoryUsage,InternalStorage,ExternalStorage;
    private String NetworkType,NetworkSubType;
    private String NetworkIP;
    boolean NetworkRoaming;
    int deviceWidth,deviceHeight;
    /**
     * Percentage reported in the JSON; SetBattLevel can set it, but each updateSystemInfo replaces
     * it with a fresh reading.
     */
    private int mBattLevel = 0;

    public SystemInfoManager(){

    }

    public void SetBattLevel(int battLevel){
        this.mBattLevel = battLevel;
    }

    /**
     * Each call overwrites the fields, except that the network fields are only set while a network
     * is connected, so they keep the values of the last connected call.
     */
    public void updateSystemInfo(Context context) {
        WindowManager windowManager;
        DisplayMetrics displayMetrics;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivityManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // May be null when no network is active; the connected check below handles that.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // The lookup can throw, for example when the phone-state permission is missing, so any
        // exception becomes "Not Available".
        try {
            PhoneNumber = telephonyManager.getLine1Number();
        }catch (Exception e){
            PhoneNumber = "Not Available";
        }

        NetworkOperator = telephonyManager.getNetworkOperatorName();
        ModelNumber = Build.MODEL;
        SerialNumber = AnySupportUtil.getSerial();

        //获取网络状态相关
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // Skipped when disconnected, so NetworkType, NetworkSubType, NetworkRoaming and
            // NetworkIP are left as they were.
            NetworkType = activeNetworkInfo.getTypeName();
            NetworkSubType = activeNetworkInfo.getSubtypeName();
            NetworkRoaming = activeNetworkInfo.isRoaming();
            NetworkIP = LocalAddress.getIPAddress(true);
        }

        //获取Android版本信息
        AndroidVersion = Build.VERSION.RELEASE + "(" + Build.DISPLAY + ")";
        // Kernel version string from the JVM properties, separate from the Android release above.
        OSVersion = System.getProperty("os.version");

        //获取CPU信息
        Processor = CPUInfo.getCpuInfo();

        //获取内存使用情况信息
        String[] data = MemInfo.getMemInfo(context);
        // "Free" comes from data[2], the ActivityManager availMem value, not from data[1], the
        // MemFree line of /proc/meminfo.
        MemoryUsage = data == null ? "Information not available" : String.format("Total: %1$s, Free: %2$s",data[0],data[2]);

        //获取内部存储信息
        data = StorageInfo.getInternalStorageInfo(context);
        InternalStorage = data == null ? "Information not available" : String.format("Total: %1$s, Free: %2$s",data[0],data[1]);

        //获取外部存储信息
        data = StorageInfo.getExternalStorageInfo(context);
        ExternalStorage = data == null ? "Information not available" : String.format("Total: %1$s, Free: %2$s",data[0],data[1]);
        // When both volumes give identical total and free text they are taken to be the same
        // volume, so the external entry is dropped.
        if(ExternalStorage.equals(InternalStorage)){
            ExternalStorage = "Information not available";
        }

        //获取分辨率相关信息
        deviceWidth = displayMetrics.widthPixels;
        // Pixel sizes from the default display as the WindowManager reports them for its current
        // orientation.
        deviceHeight = displayMetrics.heightPixels;

        //获取语言信息
        language = System.getProperty("user.language");

        //获取IMEI
        try {
            // Android O and later use getImei; older releases use getDeviceId, and a thrown
            // exception on either path becomes "Not Available".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                IMEI = telephonyManager.getImei();
            } else {
                IMEI = telephonyManager.getDeviceId();
            }
        }catch (Exception e){
            IMEI = "Not Available";
        }

        //获取电池电量信息
        mBattLevel = SystemInfoManager.getyBatteryLevel(context);
    }

    /**
     * Every string field except NetworkType and IP has a "Not Available" fallback; if put throws a
     * JSONException, the keys added so far are still returned.
     */
    public String getSystemInfoJsonData(){
        JSONObject systemInfoJson = new JSONObject();
        try {
            systemInfoJson.put("PhoneNumber",PhoneNumber!=null ? PhoneNumber : "Not Available");
            systemInfoJson.put("NetworkOperator",NetworkOperator!=null ? NetworkOperator : "Not Available");
            systemInfoJson.put("ModelNumber",ModelNumber!=null ? ModelNumber : "Not Available");
            systemInfoJson.put("SerialNumber", SerialNumber!=null ? SerialNumber : "Not Available");
            // With a subtype the value reads like "MOBILE(LTE)"; with an empty or null subtype
            // only the type name is used.
            if (TextUtils.isEmpty(NetworkSubType)) {
                systemInfoJson.put("NetworkType", NetworkType);
            } else {
                systemInfoJson.put("NetworkType", NetworkType + "(" +
                        NetworkSubType + ")");
            }

            systemInfoJson.put("IP",NetworkIP);
            systemInfoJson.put("Roaming",NetworkRoaming);
            systemInfoJson.put("AndVer",AndroidVersion!=null ? AndroidVersion : "Not Available");
            systemInfoJson.put("OsVer",OSVersion!=null ? OSVersion : "Not Available");
            systemInfoJson.put("Processor",Processor!=null ? Processor : "Not Available");
            systemInfoJson.put("MemUsage",MemoryUsage!=null ? MemoryUsage : "Not Available");
            systemInfoJson.put("InStorage",InternalStorage!=null ? InternalStorage : "Not Available");
            systemInfoJson.put("ExStorage",ExternalStorage!=null ? ExternalStorage : "Not Available");
            // Formatted as "Width : 1080, Height : 2340" for a 1080 by 2340 display.
            systemInfoJson.put("Resolution",String.format("Width : %s, Height : %s",deviceWidth,deviceHeight));
            systemInfoJson.put("Lang",language!=null ? language : "Not Available");
            systemInfoJson.put("IMEI",IMEI!=null ? IMEI : "Not Available");
            // The stored level gets a percent sign, so a level of 57 gives "57%" and the -1
            // default gives "-1%".
            systemInfoJson.put("BattLevel", mBattLevel+"%");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return systemInfoJson.toString();
    }

    /**
     * Returns the active network's type name, or "unknown" when none is active or it is not
     * connected.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getTypeName();
        }
        return "unknown";
    }

    public static String getProcessor() {
        return CPUInfo.getCpuInfo();
    }

    /**
     * For GET_MEMORY it returns {MemTotal, MemFree, availMem} in bytes; for GET_DISK it returns
     * {total, available} bytes of the data partition; other options return null.
     */
    public long[] getMemoryInfo(Context context,int option) {
        long data[] = null;
        switch (option) {
            case GET_MEMORY:
                data = MemInfo.getMemState(context);
                break;

            case GET_CPU:
                break;

            case GET_DISK:
                StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                long availableBlocks = stat.getAvailableBlocks();
                // Block size times block count, for example 4096 bytes times 1,000,000 blocks
                // gives 4,096,000,000 bytes total.
                data = new long[] { blockSize * totalBlocks, blockSize * availableBlocks };
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * True when either the mobile or the Wi-Fi network is connected; a null NetworkInfo counts as
     * not connected.
     */
    public static boolean connectedNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileNetworkInfo != null) && (mobileNetworkInfo.isConnected())) {
            return true;
        }
        return (wifiNetworkInfo != null) && (wifiNetworkInfo.isConnected());
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile and 3 for neither; Wi-Fi is tested first, so a device with
     * both connected gets 1.
     */
    public static int checkNetworkConnection(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((wifiNetworkInfo != null) && (wifiNetworkInfo.isConnected())) {
            return 1;
        }
        if ((mobileNetworkInfo != null) && (mobileNetworkInfo.isConnected())) {
            return 2;
        }
        return 3;
    }

    /**
     * Reports whether the SIM card state is SIM_STATE_READY.
     */
    public static boolean insertedUsim(Context context) {
        boolean result = false;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Every other SIM state returns false.
        if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            result = true;
        }
        return result;
    }

    //获取当前电量
    public static int getyBatteryLevel(Context context) {
        // Registering with a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent batteryBroadcast ;

        int currentLevel;
        // Android 13 and later take the overload with an export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            batteryBroadcast = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED),Context.RECEIVER_EXPORTED);
        } else {
            batteryBroadcast = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // EXTRA_LEVEL is returned as reported; -1 is the fallback when the extra is absent.
        currentLevel = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
        return currentLevel;
    }

    /**
     * Reads memory totals from /proc/meminfo and ActivityManager, and formats them for display.
     */
    private static class MemInfo {
        private static final String F_MEM_INFO = "/proc/meminfo";

        /**
         * Formats each byte count with Formatter.formatFileSize, turning a -1 from a failed parse
         * into an empty string, and returns null when reading fails.
         */
        public static String[] getMemInfo(Context context) {
            long[] data = getMemState(context);
            if (data == null) {
                return null;
            }
            int count = data.length;
            String[] result = new String[count];
            for (int i = 0; i < count; i++) {
                if (data[i] != -1L) {
                    result[i] = Formatter.formatFileSize(context, data[i]);
                } else {
                    result[i] = "";
                }
            }
            return result;
        }

        /**
         * The loop stops at end of file or as soon as both MemTotal and MemFree lines have been
         * seen; a missing line leaves its value null, which extractMemCount turns into -1.
         */
        static long[] getMemState(Context context) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(F_MEM_INFO))), 1024);

                String line = null;
                String memTotal = null;
                String memFree = null;
                do {
                    line = br.readLine();
                    if (line != null) {
                        if (line.startsWith("MemTotal")) {
                            memTotal = line;
                        }
                        else if (line.startsWith("MemFree"))
                        {
                            memFree = line;
                        }
                    }
                }
                while (((memTotal == null) || (memFree == null)) && (line != null));

                // Slots 0 and 1 hold MemTotal and MemFree from the file, and slot 2 holds availMem
                // from ActivityManager, all in bytes.
                long[] result = new long[3];
                result[0] = extractMemCount(memTotal);

                result[1] = extractMemCount(memFree);

                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

                ActivityManager.MemoryInfo ami = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(ami);
                result[2] = ami.availMem;
                return result;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after an exception, so callers get null instead of a partial array.
            return null;
        }

        /**
         * Parses a line such as "MemTotal:        3867772 kB": the text after the colon is trimmed
         * to "3867772 kB", split at the last space into number and unit, and "kB" multiplies it by
         * 1024, giving 3,960,598,528.
         */
        static long extractMemCount(String text) {
            if (text != null) {
                int pos = text.indexOf(':');
                if (pos != -1) {
                    // A line without a colon, a value without a space before a unit, or a number
                    // that fails to parse all end in -1.
                    text = text.substring(pos + 1).trim();
                    pos = text.lastIndexOf(' ');
                    if (pos != -1) {
                        String unit = text.substring(pos + 1);
                        try {
                            text = text.substring(0, pos).trim();
                            long count = Long.parseLong(text);
                            // Unit names are matched without regard to case; any other unit leaves
                            // the count unchanged.
                            if ("kB".equalsIgnoreCase(unit))
                                count *= 1024L;
                            else if ("mB".equalsIgnoreCase(unit))
                                count *= 1048576L;
                            else if ("gB".equalsIgnoreCase(unit)) {
                                count *= 1073741824L;
                            }
                            return count;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return -1L;
        }
    }

    /**
     * Helpers for hex text, UTF-8 bytes, whole-file reading and the first local IPv4 address.
     */
    public static class LocalAddress
    {
        /**
         * Each byte is masked to 0 to 255 and padded to two uppercase hex digits, so {10, -1}
         * becomes "0AFF".
         */
        public static String bytesToHex(byte[] bytes)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // The mask stops a negative byte, such as -1, from sign-extending into "FFFFFFFF";
                // it becomes 255.
                int n = bytes[i] & 0xFF;
                if (n < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(n).toUpperCase());
            }
            return sb.toString();
        }

        /**
         * Returns null if encoding throws.
         */
        public static byte[] getUTF8Bytes(String str)
        {
            try {
                return str.getBytes("UTF-8");
            } catch (Exception ex) {
            }
            return null;
        }

        /**
         * Reads the whole file into memory and always closes the stream, ignoring any error while
         * closing.
         */
        public static String loadFileAsString(String filename) throws IOException
        {
            int BUFLEN = 1024;
            BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename), BUFLEN);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFLEN);
                byte[] bytes = new byte[BUFLEN];

                int len = 0;
                int count = 0;
                boolean isUTF8 = false;
                while ((len = is.read(bytes)) != -1) {
                    // Only the first read is checked; when it begins with these three bytes they
                    // are dropped and the result is decoded as UTF-8.
                    if ((count == 0) && (bytes[0] == -17) && (bytes[1] == -69) && (bytes[2] == -65)) {
                        baos.write(bytes, 3, len - 3);
                        isUTF8 = true;
                    } else {
                        baos.write(bytes, 0, len);
                    }
                    count += len;
                }
                if (isUTF8) {
                    return new String(baos.toByteArray(), "UTF-8");
                }
                // Without that leading byte sequence the platform default charset is used.
                return new String(baos.toByteArray());
            } finally
            {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Walks the interfaces in enumeration order and returns the first address that is IPv4 and
         * not loopback.
         */
        public static String getIPAddress(boolean useIPv4) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

                for (NetworkInterface itf : interfaces) {
                    List<InetAddress> addrs = Collections.list(itf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        if ((!addr.isLoopbackAddress()) && ((addr instanceof Inet4Address))) {
                            return sAddr;
                        }
                    }
                }
            } catch (Exception ex) {}
            // Used when no such address exists or the enumeration throws.
            return "127.0.0.1";
        }
    }

    /**
     * Builds a one-line CPU description from /proc/cpuinfo and the current scaling frequency of
     * cpu0.
     */
    private static class CPUInfo {
        private static final String F_SCALE_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
        private static final String F_CPU_INFO = "/proc/cpuinfo";

        /**
         * Joins the two parts with two spaces, as in "ARMv7 Processor rev 1  1804MHz", shows only
         * the model name when the second part is null, and returns "N/A" when the state is
         * unavailable.
         */
        public static String getCpuInfo() {
            String[] data = getCpuState();
            if ((data == null) || (data.length != 2)) {
                return "N/A";
            }

            return data[1] == null ? data[0] : data[0] + "  " + data[1];
        }

        /**
         * Returns {model name, null} when a "model name" line exists, {Processor value, frequency
         * plus "MHz"} when Processor and a frequency are both found, and null otherwise.
         */
        static String[] getCpuState() {
            String freq = null;
            BufferedReader br = null;
            File f = null;
            try {
                f = new File(F_SCALE_FREQ);
                // The frequency file is optional; a failure here is printed and the method goes on
                // to /proc/cpuinfo.
                if (f.exists()) {
                    try {
                        br = new BufferedReader(new InputStreamReader(new FileInputStream(f)), 32);

                        String line = br.readLine();
                        if (line != null) {
                            // The value is divided by 1000 to match the MHz suffix added later, so
                            // "1804800" becomes "1804".
                            freq = String.valueOf(Long.parseLong(line.trim()) / 1000L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Any exception from here on, such as an unreadable file, ends with a null result.
                br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(F_CPU_INFO))), 1024);

                String line = null;
                String processor = null;
                String bogoMips = null;
                String hardware = null;
                do {
                    line = br.readLine();
                    if (line != null) {
                        // startsWith is case-sensitive, so only a line starting with capital
                        // "Processor" matches; the else branch means the same line cannot also set
                        // freq.
                        if ((processor == null) && (line.startsWith("Processor"))) {
                            processor = line;
                        }
                        else if ((freq == null) && (line.startsWith("BogoMIPS")))
                        {
                            freq = line;
                        }
                        // Reading stops at end of file, once a model name is found, or once both
                        // Processor and a frequency are found.
                        if ((hardware == null) && (line.startsWith("model name"))) {
                            hardware = line;
                        }
                    }
                } while ((line != null) && (hardware == null) && ((processor == null) || (freq == null)));

                // A model name line without a colon falls through to a null result, even if
                // Processor data exists.
                if (hardware != null) {
                    int pos = hardware.indexOf(':');
                    if (pos != -1) {
                        hardware = hardware.substring(pos + 1).trim();
                        return new String[] { hardware, null };
                    }
                }
                else if ((processor != null) && (freq != null)) {
                    // A frequency from the scaling file has no colon and is kept as is; a BogoMIPS
                    // line is cut to the text after its colon.
                    int pos = processor.indexOf(':');
                    if (pos != -1) {
                        processor = processor.substring(pos + 1).trim();
                        pos = freq.indexOf(':');
                        if (pos != -1) {
                            freq = freq.substring(pos + 1).trim();
                        }
                        return new String[] { processor, freq + "MHz" };
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Also reached when the matched lines lack the colon these branches require.
            return null;
        }
    }

    /**
     * Formats total and free space of the internal data directory and the external storage
     * directory.
     */
    private static class StorageInfo {
        /**
         * Reports external storage only when it is mounted, read-write or read-only.
         */
        public static String[] getExternalStorageInfo(Context context) {
            String state = Environment.getExternalStorageState();
            // Any other state returns null.
            if ((Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) || (Environment.MEDIA_MOUNTED.equals(state)))
            {
                return getStorageInfo(context, Environment.getExternalStorageDirectory());
            }
            return null;
        }

        public static String[] getInternalStorageInfo(Context context) {
            return getStorageInfo(context, Environment.getDataDirectory());
        }

        /**
         * Returns {total, free} as formatted sizes, or null for a null path or when StatFs throws.
         */
        private static String[] getStorageInfo(Context context, File path) {
            if (path != null) {
                try {
                    StatFs stat = new StatFs(path.getAbsolutePath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    long availableBlocks = stat.getAvailableBlocks();
                    // Both sizes are block counts times the block size, so 2,000,000 free blocks
                    // of 4096 bytes give 8,192,000,000 bytes before formatting.
                    return new String[] { Formatter.formatFileSize(context, totalBlocks * blockSize), Formatter.formatFileSize(context, availableBlocks * blockSize) };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
