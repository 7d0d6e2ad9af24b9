/*
 * Collects recent logcat output, keeps the lines whose level matches a caller's bitmask, and
 * returns them as JSON strings. getLogListData calls setLogList, which calls getLogList to run
 * logcat and read its lines. setLogList then cuts each line at fixed columns into date, time,
 * level and message and stores the matches in mLogListInfoList. getLogListData serializes that
 * shared list and splits very large output over several strings.
 */
package net.jallanor.anysupport.addoption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.TestTimeCheck;
import net.jallanor.lmm.androidagent.data.LogListInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {
    private static final String TAG = "AnySupport";
    /**
     * Each level is a single bit, so a caller's logType can combine several; e.g. 24 selects
     * warnings and errors.
     */
    private final int LOG_LEVEL_VERBOSE = 1;	// 0001	V
    private final int LOG_LEVEL_DEBUG	= 2;	// 0010	D
    private final int LOG_LEVEL_INFO	= 4;	// 0100	I
    private final int LOG_LEVEL_WARNING	= 8;	// 1000	W
    private final int LOG_LEVEL_ERROR	= 16;	// 0001 0000	E
    private final int LOG_LEVEL_FATAL	= 32;	// 0010 0000	F
    private final int LOG_LEVEL_ETC		= 64;	// 0100 0000	A,?

    /**
     * Filled by setLogList and read by getLogListData; getLogList also resets it to an empty list.
     */
    private ArrayList<LogListInfo> mLogListInfoList;

    public ArrayList<String> getLogList(int lineCount) {
        TestTimeCheck testTimeCheck = new TestTimeCheck();
        testTimeCheck.start();
        mLogListInfoList = new ArrayList<LogListInfo>();
        ArrayList<String> logLines = new ArrayList<String>();

        // "-v time" prints each line as date, time, level/tag and message. "-t N" prints the last
        // N lines and exits, which lets the read loop reach end of stream.
        String command[] = new String[]{"logcat", "-v", "time", "-t", String.format("%d", lineCount)};
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(command);
        }
        catch (IOException e) {
            AnySupportLog.v(TAG, String.format("[Main] LogManager <error : %s>", e.toString()));
            // Null, not an empty list, signals that logcat could not be started; setLogList turns
            // it into an empty list.
            return null;
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String log;
            int cnt = 0;

            while ((log = reader.readLine()) != null) {
                // With lineCount 100, the loop reads at most 101 lines (cnt 0 to 100) and drops
                // the first, keeping at most 100.
                if(cnt > lineCount) break;
                if(cnt != 0) { // first line : "---------- beginning of main"
                    logLines.add(log);
                }
                cnt++;
            }
            reader.close();
        }
        catch (IOException e) {
            // On a read error the lines gathered so far are still returned.
            AnySupportLog.v(TAG, String.format("[Main] LogManager <error : %s>", e.toString()));
        }
        testTimeCheck.end();
        AnySupportLog.v(TAG, "[Main] getLogList - check time : " + testTimeCheck.result());

        return logLines;
    }

    public void setLogList(int logType, int lineCount) {
        ArrayList<String> logs = getLogList(lineCount);
        // When logcat cannot be started there are no lines to filter.
        if (logs == null) logs = new ArrayList<String>();
        mLogListInfoList = new ArrayList<LogListInfo>();

        for(int i= 0; i<logs.size(); i++){
            LogListInfo logListInfo = new LogListInfo();

            // Columns assume the -v time layout "MM-DD HH:MM:SS.mmm L/tag(pid): message": date in
            // 0-5, time in 6-18, the level letter at 19, and tag plus message from 21 on.
            String date = logs.get(i).substring(0, 5);
            String time = logs.get(i).substring(6, 18);
            String type = logs.get(i).substring(19, 20);

            int logLevel;

            // Any letter other than V, D, I, W, E or F maps to LOG_LEVEL_ETC.
            if(type.equals("V"))		logLevel = LOG_LEVEL_VERBOSE;
            else if(type.equals("D"))	logLevel = LOG_LEVEL_DEBUG;
            else if(type.equals("I"))	logLevel = LOG_LEVEL_INFO;
            else if(type.equals("W"))	logLevel = LOG_LEVEL_WARNING;
            else if(type.equals("E"))	logLevel = LOG_LEVEL_ERROR;
            else if(type.equals("F"))	logLevel = LOG_LEVEL_FATAL;
            else logLevel = LOG_LEVEL_ETC;

            String logLine = logs.get(i).substring(21, logs.get(i).length());

            // A line is kept only when its level bit is set in logType, and LOG_LEVEL_ETC has no
            // branch, so such lines are never kept. E.g. with logType 16, an E line is stored and
            // a W line is dropped.
            if(logLevel == LOG_LEVEL_FATAL && (logType&LOG_LEVEL_FATAL) != 0x0000){
                logListInfo.setLogType(logLevel);
                logListInfo.setDate(date);
                logListInfo.setTime(time);
                logListInfo.setMessage(logLine);
                mLogListInfoList.add(logListInfo);
            }
            else if(logLevel == LOG_LEVEL_ERROR && (logType&LOG_LEVEL_ERROR) != 0x0000){
                logListInfo.setLogType(logLevel);
                logListInfo.setDate(date);
                logListInfo.setTime(time);
                logListInfo.setMessage(logLine);
                mLogListInfoList.add(logListInfo);
            }
            else if(logLevel == LOG_LEVEL_WARNING && (logType&LOG_LEVEL_WARNING) != 0x0000){
                logListInfo.setLogType(logLevel);
                logListInfo.setDate(date);
                logListInfo.setTime(time);
                logListInfo.setMessage(logLine);
                mLogListInfoList.add(logListInfo);
            }
            else if(logLevel == LOG_LEVEL_INFO && (logType&LOG_LEVEL_INFO) != 0x0000){
                logListInfo.setLogType(logLevel);
                logListInfo.setDate(date);
                logListInfo.setTime(time);
                logListInfo.setMessage(logLine);
                mLogListInfoList.add(logListInfo);
            }
            else if(logLevel == LOG_LEVEL_DEBUG && (logType&LOG_LEVEL_DEBUG) != 0x0000){
                logListInfo.setLogType(logLevel);
                logListInfo.setDate(date);
                logListInfo.setTime(time);
                logListInfo.setMessage(logLine);
                mLogListInfoList.add(logListInfo);
            }
            else if(logLevel == LOG_LEVEL_VERBOSE && (logType&LOG_LEVEL_VERBOSE) != 0x0000){
                logListInfo.setLogType(logLevel);
                logListInfo.setDate(date);
                logListInfo.setTime(time);
                logListInfo.setMessage(logLine);
                mLogListInfoList.add(logListInfo);
            }
        }
    }

    // Log.v, Log.d, Log.i, Log.w, Log.e, Log.wtf
    public ArrayList<String> getLogListData (int logType, int lineCount){
        ArrayList<String> step = new ArrayList<String>();

        // setLogList must run first, because it rebuilds mLogListInfoList, which the code below
        // serializes.
        setLogList (logType, lineCount);

        JSONArray objFileArray = new JSONArray();
        if(mLogListInfoList.size() > 0) {
            for (LogListInfo lli : mLogListInfoList) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("LogType", lli.getLogType());
                    obj.put("Date", lli.getDate());
                    obj.put("Time", lli.getTime());
                    obj.put("Message", lli.getMessage());
                    objFileArray.put(obj);
                } catch (JSONException e) {
                    AnySupportLog.v(TAG, String.format("[Main] LogManager <error : %s>", e.toString()));
                }

                // Once the serialized array reaches 30,000,000 characters, it is flushed as one
                // element and a new array is started. Large logs therefore come back as several
                // JSON strings, each holding whole entries.
                if (objFileArray.toString().length() >= 30000000) {
                    step.add(objFileArray.toString());
                    objFileArray = new JSONArray();
                }
            }
            // Adds the last array; if the final entry triggered a flush, this element is "[]".
            step.add(objFileArray.toString());
        }
        else{
            // With no matching lines, the result is a single-entry array whose LogType echoes the
            // requested mask and whose Message is "Not Found".
            try {
                JSONObject obj = new JSONObject();
                obj.put("LogType", logType);
                obj.put("Date", "");
                obj.put("Time", "");
                obj.put("Message", "Not Found");
                objFileArray.put(obj);
                step.add(objFileArray.toString());
            } catch (JSONException e) {
                AnySupportLog.v(TAG, String.format("[Main] LogManager <error : %s>", e.toString()));
            }
        }

        return step;
    }

    /**
     * Takes no parameters and returns an empty list without reading logcat.
     */
    public ArrayList<String> getLogListData (){
        ArrayList<String> steps = new ArrayList<String>();
        return steps;
    }
}
