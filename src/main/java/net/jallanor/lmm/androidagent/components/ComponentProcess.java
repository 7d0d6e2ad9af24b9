/*
 * Samples system and per-process load from /proc, sysfs and Android system services, and formats
 * it for reporting. updateProcessInfo must run before the process formatters. It reads a
 * /proc/stat baseline and fills mProcessList from each process's /proc/<pid>/stat. After waiting
 * updateInterval it reads both again, so each process's CPU share is its tick delta over the
 * system tick delta kept in mTotalCPUDelta. getProcessJsonData, getLmmProcessJsonData and
 * getLmmProcessData read that list, and getLmmProcessData also reorders it. getMemoryInfo and
 * getCPUUsage sample memory, disk and CPU without the list; the pre-O_MR1 CPU path keeps its
 * previous sample in static fields shared by all instances.
 */
package net.jallanor.lmm.androidagent.components;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import net.jallanor.lmm.androidagent.collect.InitPollingCollector;
import net.jallanor.lmm.androidagent.util.ByteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentProcess {

    private static final String TAG = "AnySupport";

    /**
     * Pause in milliseconds between the two /proc samples in updateProcessInfo. A longer pause
     * gives more ticks per delta, and so finer integer percentages per process.
     */
    private static final long updateInterval = 500L;

    /**
     * Filled by updateProcessInfo and read by the JSON and LMM formatters. getLmmProcessData
     * re-sorts it in place by CPU usage.
     */
    private ArrayList<ProcessItem> mProcessList = new ArrayList<ProcessItem>();
    /**
     * Tick bookkeeping for updateTotalCPUUsage. mTotalCPULoad and mTotalCPUWork hold the last
     * all-ticks and busy-ticks totals from /proc/stat. The two deltas hold the change since the
     * prior call, and mCPUUsage holds the clamped 0..100 system usage.
     */
    private long mTotalCPULoad = 0L ;
    private long mTotalCPUDelta = 0L ;
    private long mTotalCPUWork = 0L ;
    private long mCPUWorkDelta = 0L ;
    private int mCPUUsage = 0 ;


    /* /proc/stat 이전 측정값 */
    private static long prevUser, prevNice, prevSystem, prevIdle;
    // 매개변수 설명 GET_MEMORY  : 시스템 메모리 사용 정보 조회 , GET_CPU : CPU 사용률 조회 , GET_DISK : 디스크 사용률 조회
    private final int GET_MEMORY = 0 , GET_CPU = 1 , GET_DISK = 2;
    private boolean isWIFI =false;
    /**
     * Cached by getCpuCoreCount. 0 means not counted yet or nothing found, so the directory is
     * scanned again on the next call.
     */
    int processorCount = 0;


    /**
     * Kills only processes whose importance is service, background or empty. A pid missing from
     * the running list reads as foreground in getImportanceByPID, so the method returns false
     * without a kill request. The name handed to killBackgroundProcesses is the process name found
     * for the pid.
     */
    public static boolean KillProcess(Context context, int pid ) {
        int importance = getImportanceByPID(context, pid);
        if( (importance==RunningAppProcessInfo.IMPORTANCE_SERVICE)  ||
            (importance==RunningAppProcessInfo.IMPORTANCE_BACKGROUND)  ||
            (importance==RunningAppProcessInfo.IMPORTANCE_EMPTY) ) {

            String appName = getAppNameByPID(context, pid);
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(appName);

            return true;
        }

        return false;
    }
    /**
     * Linear scan of ActivityManager's running processes; returns "" when no entry has the pid.
     */
    public static String getAppNameByPID(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }
    /**
     * Same scan as getAppNameByPID, but returns the importance. An unknown pid falls back to
     * IMPORTANCE_FOREGROUND, so KillProcess treats it as not killable.
     */
    public static int getImportanceByPID(Context context, int pid){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for(RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()){
            if(processInfo.pid == pid){
                return processInfo.importance;
            }
        }
        return RunningAppProcessInfo.IMPORTANCE_FOREGROUND; //100
    }


    /**
     * Builds RunningAppProcessInfo entries straight from /proc: each all-digit directory name is a
     * pid, and its cmdline becomes processName. Only pid and processName are set. A null directory
     * listing gives an empty list.
     */
    public static List<RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        List<RunningAppProcessInfo> lista = new ArrayList<RunningAppProcessInfo>();
        File[] files = new File("/proc").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    String dirName = file.getName();
                    // Non-numeric entries such as self or meminfo are not processes.
                    if (!dirName.matches("\\d+")) {
                        continue;
                    }
                    int pid = Integer.parseInt(dirName);
                    String name = getProcessName(pid);
                    // An unreadable cmdline gives null and the pid is skipped. An empty cmdline
                    // gives "" and is kept, to be dropped later by the label check in
                    // updateProcessInfo.
                    if (name != null) {
                        RunningAppProcessInfo rapi = new RunningAppProcessInfo();
                        rapi.processName = name;
                        rapi.pid = pid;
                        lista.add(rapi);
                    }

                }
            }
        }

        return lista;
    }
    /**
     * cmdline separates arguments with NUL bytes and normally has no newline, so readLine returns
     * it in one piece. trim strips trailing NULs along with spaces. Any read failure returns null.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            StringBuilder processName = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                processName.append(line);
            }

            return processName.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Asks AppOpsManager whether the usage-stats op is MODE_ALLOWED for this app's own uid and
     * package. Any other mode, or a failed package lookup, counts as not granted.
     */
    private static boolean hasUsageStatsPermission(Context context) {
        boolean granted = false;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", app.uid, app.packageName);
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
        }
        return granted;
    }


    /* updateProcessInfo() : 실행중인 프로세스 정보를 가져온다 */

    public void updateProcessInfo(Context ctx) {

        // On the very first call this only stores a baseline. The second total-CPU sample after
        // the sleep sets mTotalCPUDelta, the denominator for every per-process percentage below.
        updateTotalCPUUsage() ;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = ctx.getPackageManager();

        int i, size;

        // 실행중인 프로세스 조회 API를 사용
        List<RunningAppProcessInfo> procList = null;

        // From LOLLIPOP_MR1 up, the process list is built from /proc instead of
        // getRunningAppProcesses.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            procList = getRunningAppProcessInfo(ctx);
        }
        else{
            procList = am.getRunningAppProcesses();
        }

        // Items from the previous update are dropped, so readers see only this round's processes.
        mProcessList.clear();

        size = procList.size();

        // pid를 기반으로 Process 정보를 담기 위해 ProcessItem class를 생성하고
        // Process 정보를 읽어들인다.
        for (i = 0; i < size; i++) {
            ActivityManager.RunningAppProcessInfo info = procList.get(i);
            // pid 0 has no /proc/0/stat to read.
            if (info.pid == 0) {
                continue;
            }

            ProcessItem item = new ProcessItem(info.pid);

            // Records the first cputime into lastcputime and sets rss and mem. A failed read
            // leaves the item's defaults in place.
            readProcessStat(ctx, item);

            item.label = getProcessLabel(info.processName, pm);
            item.name = info.processName;

            // Keeps only processes whose label differs from the process name. getProcessLabel
            // returns the name unchanged when no package matches, so unresolved processes and
            // empty names drop out here.
            if(   item.label != null && item.name != null) {
                if (!item.label.equals(item.name)) {
                    mProcessList.add(item);
                }
            }
        }

        // 프로세스별 CPU 사용률을 측정하기 위해 최초 실행후 500ms 뒤에 Process 정보를 다시 읽어들인다.
        try {
            // If interrupted, the method returns with the list filled but every cpuUsage still 0.
            Thread.sleep(updateInterval);
        } catch (Exception ignored) {
            return;
        }

        updateTotalCPUUsage() ;
        size = mProcessList.size();
        for (i = 0; i < size; i++) {
            ProcessItem item = mProcessList.get(i);
            // A process whose stat file can no longer be read is flagged, not removed.
            if (!updateProcessCPUUsage(item)){
                item.isTerminated = true;
            }
        }
    }

    /**
     * First tries the whole process name as a package name. For a sub-process like
     * com.example.app:remote it falls back to the part before ':' and appends ":remote" to that
     * package's label. If both lookups fail, the process name itself is returned.
     */
    private static String getProcessLabel(String processName, PackageManager pm) {
        String appLabel = processName;

        if (pm != null) {
            try {
                ApplicationInfo apinfo = pm.getApplicationInfo(processName, 0);
                if (apinfo != null) {
                    CharSequence lable = pm.getApplicationLabel(apinfo);
                    if (lable != null) {
                        appLabel = lable.toString();
                    }
                }
            } catch (NameNotFoundException nfe) {
                int process_separator = processName.indexOf(':');
                if (process_separator != -1) {
                    String prefixName = processName.substring(0, process_separator);
                    try {
                        ApplicationInfo apinfo = pm.getApplicationInfo(prefixName, 0);
                        if (apinfo != null) {
                            CharSequence lable = pm.getApplicationLabel(apinfo);
                            if (lable != null) {
                                appLabel = lable.toString() + processName.substring(process_separator);
                            }
                        }
                    } catch (NameNotFoundException nfe2) {
                        // child process whose package cannot be resolved keeps its process name
                    }
                }
            }
        }
        return appLabel;
    }

    /**
     * Data for one process. cputime is utime plus stime in clock ticks, lastcputime is its first
     * sample, rss is the resident size in pages and mem is that size formatted. memUsage is filled
     * only in getLmmProcessJsonData. As an inner class it needs an enclosing ComponentProcess to
     * be created.
     */
    public class ProcessItem {
        int pid = -1;

        public String label = "";
        public String mem = "";
        public String name = "";
        String icon = "";

        public int cpuUsage = 0;
        public int memUsage = 0;
        public long rss = 0;
        public long cputime = 0;
        public long lastcputime = 0;
        public boolean isTerminated = false;
        public ProcessItem() {}
        public ProcessItem(int pid) {
            this.pid = pid;
        }


    }


    /**
     * Counts the cpuN entries under /sys/devices/system/cpu once and caches the count. A null
     * listing or an exception leaves 0, so the scan is retried next time.
     */
    private int getCpuCoreCount() {
        try {
            if(processorCount == 0 ) {
                File[] cpuFiles = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                            return true;
                        }
                        return false;
                    }
                });
                processorCount = cpuFiles != null ? cpuFiles.length : 0;
            }
        } catch(Exception e) {
        }

        return processorCount;
    }

    /**
     * Two methods chosen by API level. Above O_MR1 it averages each core's current-to-maximum
     * frequency ratio as a percentage: cores at 0.5 and 0.25 give (50 + 25) / 2 = 37. Up to O_MR1
     * it compares the aggregate /proc/stat line with the previous call's static values, which
     * start at 0, so the first reading covers the time since boot.
     */
    public int  getCPUUsage() {

        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.O_MR1) {
            int mean = 0;

            for (int i = 0; i < getCoresCount(); i++) {
                // The cast truncates each core's share, so 0.678 adds 67.
                mean +=  (int)(100 * getCpuUsage(i));
            }

            return  mean / getCoresCount();
        }else
        {
            // long: on a multi-core device with a long uptime the summed ticks pass the int range
            long curUser, curNice, curSystem, curIdle;
            long userDiff, niceDiff, systemDiff, idleDiff;
            long totalDiff;
            double usage = 0;

            try (BufferedReader reader = new BufferedReader( new FileReader( "/proc/stat" ) )) {
                String load = reader.readLine();

                if (load != null && load.startsWith("cpu")) {
                    // The aggregate line has two spaces after "cpu". split(" ") therefore leaves
                    // an empty token at index 1, and user, nice, system and idle sit at indexes 2
                    // to 5.
                    String[] toks = load.split(" ");

                    curUser   = Long.parseLong(toks[2]);
                    curNice   = Long.parseLong(toks[3]);
                    curSystem = Long.parseLong(toks[4]);
                    curIdle   = Long.parseLong(toks[5]);

                    userDiff   = curUser   - prevUser;
                    niceDiff   = curNice   - prevNice;
                    systemDiff = curSystem - prevSystem;
                    idleDiff   = curIdle   - prevIdle;

                    totalDiff = userDiff + niceDiff + systemDiff + idleDiff;

                    // Two calls within one tick give a zero total, which leaves usage at 0 instead
                    // of dividing by zero.
                    if(totalDiff > 0) {
                        // Busy share of the ticks since the last call: user 30, nice 0, system 20
                        // and idle 50 give total 100 and 100 * (1 - 50/100) = 50.
                        usage = 100 * (1 - (double) (idleDiff) / (double) (totalDiff));
                    }

                    prevUser = curUser;
                    prevNice = curNice;
                    prevSystem = curSystem;
                    prevIdle = curIdle;

                    try {
                        // wait a moment before the next sample
                        Thread.sleep(1);
                    } catch (Exception ignored) { }
                }
            }
            catch ( IOException ex ) {

            }
            // An unreadable file, or a first line not starting with "cpu", returns 0.
            return (int)Math.round(usage);
        }
    }

    /**
     * Reads the present-CPU range with cat and takes the number after '-' plus one: "0-7" gives 8.
     * A single "0" has no dash, so indexOf gives -1, substring(0) keeps "0", and the count is 1.
     * An I/O, interrupt or number-format error falls back to availableProcessors.
     */
    private int getCoresCount() {
        Process process;
        BufferedReader reader;
        String line = null;
        int count = 0;

        try {
            process = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/present");
            process.waitFor();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            line = reader.readLine();
            if (line != null) {
                String split = line.substring(line.indexOf("-") + 1);
                count = Integer.parseInt(split) + 1;
            }

            process.destroy();
            reader.close();
        } catch (IOException | InterruptedException | NumberFormatException e) {
            count = Runtime.getRuntime().availableProcessors();
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Ratio of the core's current scaling frequency to its maximum, both read with cat and divided
     * by 1000: 1200000 and 2400000 give 1200 / 2400 = 0.5.
     */
    private float getCpuUsage(int cpuID) {
        Process process;
        Process process2;
        BufferedReader reader;
        BufferedReader reader2;
        int current = 0;
        int max = 0;
        String line = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu" + cpuID + "/cpufreq/scaling_cur_freq");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            process2 = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu" + cpuID + "/cpufreq/cpuinfo_max_freq");
            reader2 = new BufferedReader(new InputStreamReader(process2.getInputStream()));
            line = reader.readLine();
            if (line != null) {
                current = Integer.parseInt(line) / 1000;
            }

            line = reader2.readLine();
            if (line != null) {
                max = Integer.parseInt(line) / 1000;
            }


            process.destroy();
            reader.close();

            process2.destroy();
            reader2.close();
        } catch (IOException ex) {
            ex.getMessage();
        }

        // When no maximum was read, max stays 0, and 0.5 is returned instead of dividing by zero.
        if (max == 0) return 0.5f;

        return (float) current / max;
    }



    /* CPU */

    public void updateTotalCPUUsage()
    {

        // Runs only up to O_MR1. On newer levels the tick fields keep their defaults, so
        // mTotalCPUDelta stays 0 and updateProcessCPUUsage reports every process as 0.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.O_MR1) {
            // last sample
            long[] loadOld = readCpuLoad();
            // All ticks, busy plus idle. A null from readCpuLoad counts as 0.
            long cpuTotalOld = (loadOld == null) ? 0 : loadOld[0] + loadOld[1];
            // With no prior total, the first call only stores the baseline, so a delta needs a
            // second call.
            if (mTotalCPULoad != 0L) mTotalCPUDelta = cpuTotalOld - mTotalCPULoad;
            mTotalCPULoad = cpuTotalOld;

            long cpuWorkOld = (loadOld == null) ? 0 : loadOld[0];
            if (mTotalCPUWork != 0L) mCPUWorkDelta = cpuWorkOld - mTotalCPUWork;
            mTotalCPUWork = cpuWorkOld;

            // Busy delta over total delta: 300 busy out of 400 ticks gives 75. A null read stores
            // 0 and makes the next delta negative, which the clamp below turns into 0.
            mCPUUsage = (int) ((mTotalCPUDelta != 0) ? ((mCPUWorkDelta * 100L) / mTotalCPUDelta) : 0);

            if (mCPUUsage < 0) {
                mCPUUsage = 0;
            } else if (mCPUUsage > 100) {
                mCPUUsage = 100;
            }
        }

    }

    /**
     * Returns {busy ticks, idle ticks} from the aggregate line, or null on an error or an
     * unexpected first line. For the sample line below, busy is 4705+356+584+23023+0+0 = 28668 and
     * idle is 3699.
     */
    private long[] readCpuLoad() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 256);

            // cpu  4705 356 584 3699 23023 0 0
            // total = total + current

            String load = reader.readLine();
            // "cpu " with a trailing space matches only the aggregate line, not per-core lines
            // like cpu0.
            if ((load != null) && load.startsWith("cpu ")) {
                long total = 0;

                // Skip over the "cpu " part
                String loadToks = load.substring(3).trim();
                StringTokenizer tokenizer = new StringTokenizer(loadToks);
                long idle = 0;
                // The first seven values are user, nice, system, idle, iowait, irq and softirq;
                // later columns are ignored. Index 3 is idle, and the other six are summed as
                // busy.
                for (int i = 0; tokenizer.hasMoreTokens() && (i < 7); i++) {
                    String tok = tokenizer.nextToken();

                    if (i == 3) idle = Long.parseLong(tok);
                    else total += Long.parseLong(tok);
                }

                return new long[]{total, idle};
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return null;
    }

    /* PROCESS */
    private static void readProcessStat(Context context, ProcessItem item) {
        // Fills cputime, lastcputime, rss and mem from /proc/<pid>/stat for the first of the two
        // samples.
        FileInputStream in = null;

        try {
            in  = new FileInputStream("/proc/" + item.pid + "/stat");
            ByteArrayOutputStream data = new ByteArrayOutputStream();

            int len;
            byte[] buff = new byte[512];
            while((len = in.read(buff)) != -1)
                data.write(buff,0,len);
            data.close();
            String statLine = data .toString();

            if(statLine != null) {
                statLine = statLine.trim();

                // The command name in parentheses can contain spaces or ')', so fields are counted
                // from the last ')'. The first token after it is the state field.
                int lastBracket = statLine.lastIndexOf(')') ;
                if (lastBracket == -1) {
                    return;
                }

                statLine = statLine.substring(lastBracket+1).trim();

                String utime = null ;
                String stime = null ;
                String rss = null ;

                int i = 0 ;
                StringTokenizer tokenizer = new StringTokenizer(statLine);
                while(tokenizer .hasMoreTokens()) {
                    String token = tokenizer.nextToken();

                    // Counting from the state field, index 11 is utime, 12 is stime and 21 is rss,
                    // which are fields 14, 15 and 24 of the stat line.
                    if (i == 11) {
                        utime = token ;
                    } else if (i == 12) {
                        stime = token ;
                    } else if (i == 21) {
                        rss = token ;
                    }

                    // rss is the last field needed, so tokenizing stops there.
                    if (rss != null) {
                        break;
                    }

                    i++ ;
                }

                // cpu time
                if (utime != null) {
                    item.cputime = Long.parseLong(utime);
                }

                if (stime != null) {
                    item.cputime += Long.parseLong(stime);
                }

                // This first sample is the base that updateProcessCPUUsage subtracts from. A value
                // of 0 makes that later delta 0.
                item.lastcputime = item.cputime ;

                // memory info
                if (item.rss != Long.parseLong(rss) || item.mem == null ) {
                    item.rss = Long.parseLong(rss);
                    // rss counts pages, taken here as 4 KB each: 2560 pages become 2560 * 4 * 1024
                    // = 10485760 bytes before formatting.
                    item.mem = Formatter.formatFileSize(context, item.rss * 4 * 1024); // 1024byte*4 = 4Kbyte
                }
            }
        }
        catch (Exception e) {
            // Some processes could disappear between the clock ticks we use
            // for the CPU time and the memory detail collection time.
            e .printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Second sample: rereads utime and stime and turns their growth since lastcputime into a share
     * of mTotalCPUDelta. It returns false only when reading or parsing throws, which
     * updateProcessInfo marks as terminated. lastcputime is not advanced here, so each call
     * measures from the first sample.
     */
    private boolean updateProcessCPUUsage( ProcessItem item) {
        FileInputStream in = null;

        try {
            in  = new FileInputStream("/proc/" + item.pid + "/stat");
            ByteArrayOutputStream data = new ByteArrayOutputStream();

            int len;
            byte[] buff = new byte[512];
            while((len = in.read(buff)) != -1){
               data.write(buff,0,len);
            }
            data.close();
            String statLine = data .toString();
            if(statLine != null) {
                statLine = statLine.trim();

                int lastBracket = statLine.lastIndexOf(')') ;
                if (lastBracket == -1) {
                    // A line without ')' leaves the item unchanged but still counts as alive.
                    return true;
                }

                statLine = statLine.substring(lastBracket+1).trim();

                String utime = null ;
                String stime = null ;

                int i = 0 ;
                StringTokenizer tokenizer = new StringTokenizer(statLine);
                while(tokenizer .hasMoreTokens()) {
                    String token = tokenizer.nextToken();

                    if (i == 11) {
                        utime = token ;
                    } else if (i == 12) {
                        stime = token ;
                    }

                    i++ ;
                }

                // cpu  current time
                if (utime != null) {
                    item.cputime = Long.parseLong(utime);
                }

                if (stime != null) {
                    item.cputime += Long.parseLong(stime);
                }

                // A lastcputime of 0 gives a delta of 0.
                long cpuTimeDelta = (item.lastcputime ==0)?0:item.cputime - item.lastcputime;

                // compute CPU usage delta for this process
                item.cpuUsage = (int) ((mTotalCPUDelta != 0) ? ((cpuTimeDelta * 100L) / mTotalCPUDelta) : 0);

                if (item.cpuUsage < 0) item.cpuUsage = 0;
                if (item.cpuUsage > 100) item.cpuUsage = 100;

            }
            return true;
        }
        catch (Exception e) {
            // Some processes could disappear between the clock ticks we use
            // for the CPU time and the memory detail collection time.
            e .printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Reads total and free memory from /proc/meminfo and available memory from ActivityManager,
     * all in bytes.
     */
    private static class MemInfo {
        private static final String F_MEM_INFO = "/proc/meminfo";

        /**
         * Formats the values of getMemState as readable sizes.
         */
        public static String[] getMemInfo(Context context) {
            long[] states = getMemState(context);
            if (states == null) {
                return null;
            }
            final int N = states.length;
            String[] result = new String[N];
            for (int i = 0; i < N; i++) {
                long size = states[i];
                // -1 marks a value extractMemCount could not parse, and it becomes an empty
                // string.
                if (-1 == size) {
                    result[i] = "";
                } else {
                    result[i] = Formatter.formatFileSize(context, size);
                }
            }
            return result;
        }

        /**
         * @return {MemTotal, MemFree, available memory} in bytes, or null on failure
         */
        static long[] getMemState(Context context) {
            BufferedReader br = null;
            long total, free, available;
            String memTotalLine = null, memFreeLine = null;
            try {
                br = new BufferedReader(new InputStreamReader(
                        new FileInputStream(new File(F_MEM_INFO))), 1024);
                // Stops as soon as both lines are found. A missing line leaves its string null,
                // which extractMemCount turns into -1.
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    if (line.startsWith("MemTotal")) {
                        memTotalLine = line;
                    } else if (line.startsWith("MemFree")) {
                        memFreeLine = line;
                    }
                    if (memTotalLine != null && memFreeLine != null) {
                        break;
                    }
                }

                total = extractMemCount(memTotalLine);
                free = extractMemCount(memFreeLine);

                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                MemoryInfo mi = new MemoryInfo();
                am.getMemoryInfo(mi);
                // The third value comes from ActivityManager.MemoryInfo, not from /proc/meminfo.
                available = mi.availMem;

                return new long[]{total, free, available};
            } catch (Exception e) {
                e.printStackTrace();
                return null;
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

        /**
         * For "MemTotal:  3809036 kB", the text after ':' trims to "3809036 kB". The part after
         * the last space is the unit and the part before it the number, so the result is 3809036 *
         * 1024 bytes. An unknown unit returns the number as is. A null line, or one with no ':',
         * no space or a bad number, returns -1.
         */
        static long extractMemCount(String line) {
            if (line != null) {
                int s = line.indexOf(':');
                if (s != -1) {
                    line = line.substring(s + 1).trim();
                    int b = line.lastIndexOf(' ');
                    if (b != -1) {
                        String tail = line.substring(b + 1);
                        try {
                            long size = Long.parseLong(line.substring(0, b).trim());

                            if ("kb".equalsIgnoreCase(tail)) {
                                return size * 1024;
                            } else if ("mb".equalsIgnoreCase(tail)) {
                                return size * 1024 * 1024;
                            } else if ("gb".equalsIgnoreCase(tail)) {
                                return size * 1024 * 1024 * 1024;
                            } else {
                                return size;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return -1;
        }

    }


    // 메모리 사용량(KB)/사용률, CPU 사용률, 디스크 사용량(KB)/사용률을 JSON 문자열로 반환
    public String getMemoryInfo(Context ctx) {

        // The memory result is read as index 0 total and index 2 available, and the disk result as
        // {total, available}. Used is total minus available in both cases.
        SystemInfoManager sim = new SystemInfoManager();


        long[] remains = sim.getMemoryInfo(ctx , GET_MEMORY);
        long[] disks   = sim.getMemoryInfo(ctx , GET_DISK);

        int memUsage = 0 ;
        int memPercentage = 0 ;
        int cpuUsage = 0;

        int diskUsage =0 ;
        int diskPercentage =0 ;




        memUsage = (int)ByteUtil.byteToKilloByte(remains[0]-remains[2]); // 메모리 사용량

        // 100L keeps the product in long: 3000000 KB used of 4000000 KB gives 75.
        memPercentage = (int)(100L * memUsage / ByteUtil.byteToKilloByte(remains[0]));  //퍼센트

        // -------------------------

        cpuUsage = getCPUUsage();  //퍼센트

        //-----------------

        diskUsage = (int)ByteUtil.byteToKilloByte(disks[0]-disks[1]);  //디스크 사용량

        // Same long arithmetic as the memory percentage, applied to disk kilobytes.
        diskPercentage = (int)(100L * diskUsage / ByteUtil.byteToKilloByte(disks[0])) ;// 퍼센트

        JSONObject resultMsg = new JSONObject();

        String jsonStr = null;

        try {

            resultMsg.put("MemoryUsage", memUsage);
            resultMsg.put("MemoryPercentage", memPercentage);
            resultMsg.put("CPUPercentage", cpuUsage);
            resultMsg.put("DiskUsage", diskUsage);
            resultMsg.put("DiskPercentage", diskPercentage);
            jsonStr = resultMsg.toString();


        } catch (JSONException e) {
            // On a JSON error the method returns null.
            jsonStr = null;
            Log.e("LinkMeMine", String.format("[Main] get Memory Info <error : %s>", e.toString() ));
        }

        return jsonStr;
    }

    /**
     * GET_MEMORY returns getMemState's {total, free, available} in bytes, or null on failure.
     * GET_DISK returns {total, available} bytes of the data partition. GET_CPU and any other type
     * return null.
     */
    public long[] getMemoryInfo (Context ctx, int type) {
        long[] result = null;

        switch (type) {
            case GET_MEMORY:
                result = MemInfo.getMemState(ctx);
                break;
            case GET_CPU:
                break;
            case GET_DISK:
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getAbsolutePath());
                long blockSize = stat.getBlockSize();
                result = new long[2];
                // blockSize is a long, so the product is computed in long: 1000000 blocks of 4096
                // bytes give 4096000000.
                result[0] = stat.getBlockCount() * blockSize;
                result[1] = stat.getAvailableBlocks() * blockSize;

                break;

        }

        return result;
    }

    /* Process Json Data */
    public ArrayList<String> getProcessJsonData() {
        // Each element is a serialized array of {pid, mem, label, cpu, name} objects. An empty
        // process list gives an empty result. Otherwise the last array is always added, even when
        // it is "[]" right after a split.
        ArrayList<String> result = new ArrayList<String>();
        JSONArray jsonList = null;
        if(mProcessList.size() <= 0 ) return result;

        jsonList = new JSONArray();

        /* label, mem, cpu usage, name */
        for (ProcessItem item : mProcessList) {
            try {
                JSONObject dataItem = new JSONObject();
                dataItem.put("pid", item.pid);
                dataItem.put("mem", item.mem);
                dataItem.put("label", item.label);
                dataItem.put("cpu", item.cpuUsage);
                dataItem.put("name", item.name);
                jsonList.put(dataItem);
            } catch (JSONException ex) {

            }
            // Once the serialized array passes 30000000 characters it is closed and a new one
            // started, so each chunk ends just past that limit.
            if (jsonList.toString().length() > 30000000) {
                result.add(jsonList.toString());
                jsonList = new JSONArray();
            }
        }


        result.add(jsonList.toString());
        return result;
    }

    /*LMM연결을 위한 JSON형태로의 포멧 */
    public String[] getLmmProcessJsonData() {
        // Four strings: ';'-joined labels, CPU percentages, memory percentages, and those three
        // joined by backslashes. A failure before the loops leaves all four empty; with no
        // processes, arry stays null and that failure is caught below.
        String[] procData = new String[]{ "", "", "", "" };
        try {
            ArrayList<ProcessItem> procItem = new ArrayList<>();


            int total_mem = InitPollingCollector.getTotalPhysicalMemorySize();
            ArrayList<String> procInfo = getProcessJsonData();
            JSONArray arry = null;
            // Each chunk replaces arry, so the items come from the last chunk.
            for (String content : procInfo) {
                arry = new JSONArray(content);
            }
            for (int i = 0; i < arry.length(); i++) {

                JSONObject jsonItem = arry.getJSONObject(i);

                try {
                    ProcessItem dataItem = new ProcessItem();
                    dataItem.label = jsonItem.getString("label");
                    // getString reads the integer cpu value as text before parsing it.
                    dataItem.cpuUsage = Integer.parseInt(jsonItem.getString("cpu"));

                    String[] mem = jsonItem.getString("mem").split(" ");
                    try{
                        // The formatted size is taken in MB whatever its unit: "12.34 MB" is 12.34,
                        // "980 kB" 0.98 and "1.2 GB" 1200, then a percentage of total_mem.
                        float memMB = Float.parseFloat(mem[0]) * (mem[1].equals("GB") ? 1000f : mem[1].equals("MB") ? 1f
                                : mem[1].equalsIgnoreCase("kB") ? 0.001f : 0.000001f);
                        // With total_mem 4000, "12.34 MB" gives round(100 * 12.34 / 4000) = 0 and
                        // "980 MB" gives round(24.5) = 25.
                        dataItem.memUsage = Math.round(100* memMB /total_mem);
                    }
                    catch (Exception e){
                        Log.e("LinkMeMine", "getLmmProcessJsonData Exception00 : " + e.toString());
                        dataItem.memUsage=0;
                    }

                    procItem.add(dataItem);
                }catch (Exception e){
                    Log.e("LinkMeMine", "getLmmProcessJsonData Exception1 : " + e.toString());
                }
            }

            // Sorted by memory share, highest first.
            Collections.sort(procItem , new NoDescCompareMem());

            int top10 = 1 ;

            for(ProcessItem item : procItem){
                procData[0] += item.label;
                procData[1] += String.valueOf(item.cpuUsage);
                procData[2] += String.valueOf(item.memUsage);
                // The loop breaks after the tenth item, before its separator. Ten or more items
                // therefore end without ';', while fewer leave a trailing one, as in "a;b;c;".
                if (top10 == 10){
                    break;
                }
                procData[0] += ";";
                procData[1] += ";";
                procData[2] += ";";
                top10++;
            }

            // The Java literal is one backslash character, so procData[3] reads labels, backslash,
            // CPU values, backslash, memory values.
            procData[3] += procData[0];
            procData[3] += "\\" + procData[1];
            procData[3] += "\\" + procData[2];

        } catch (Exception e){
            Log.e("LinkMeMine", "getLmmProcessJsonData Exception2 : " + e.toString());
        }

        return procData;

    }

    /**
     * Orders by cpuUsage, highest first. Equal values compare as 0, so the sort keeps their
     * relative order.
     */
    static class NoDescCompare implements Comparator<ProcessItem> {
        public int compare(ProcessItem thiz, ProcessItem other) {
            return thiz.cpuUsage > other.cpuUsage ? -1 : (thiz.cpuUsage < other.cpuUsage ? 1 : 0);
        }
    }

    /**
     * Same ordering as NoDescCompare, but by memUsage.
     */
    static class NoDescCompareMem implements Comparator<ProcessItem> {
        public int compare(ProcessItem thiz, ProcessItem other) {
            return thiz.memUsage > other.memUsage ? -1 : (thiz.memUsage < other.memUsage ? 1 : 0);
        }
    }


    /*LMM연결을 위한 문자열 형태로의 포멧 */

    public String[] getLmmProcessData() {
        // Same four-string layout as getLmmProcessJsonData, but ranked by CPU and built directly
        // from mProcessList. That list is sorted in place, so it keeps this order afterwards.
        String[] procData = new String[]{ "", "", "", "" };

        Collections.sort(mProcessList, new NoDescCompare());

        int top10 = 1 ;

        for (ProcessItem item : mProcessList) {

            // the size in MB from rss (4 KB pages), which is 0 when the stat read failed
            double memDoub = item.rss * 4 / 1024.0;
            // The cast applies to memDoub before multiplying, so megabytes are truncated first.
            // 25600 pages are 100.0 MB, and with a total of 4000 that gives 100 * 100 / 4000 = 2.
            int memPer = (int)memDoub*100/InitPollingCollector.getTotalPhysicalMemorySize();

            procData[0] += item.label;
            procData[1] += String.valueOf(item.cpuUsage);
            procData[2] += String.valueOf(memPer);

            // Same cut-off after ten items, with the same trailing ';' rule, as in
            // getLmmProcessJsonData.
            if (top10 == 10){
                break;
            }

            procData[0] += ";";
            procData[1] += ";";
            procData[2] += ";";
            top10++;
        }

        procData[3] += procData[0];
        procData[3] += "\\" + procData[1];
        procData[3] += "\\" + procData[2];

        return procData;
    }


}
