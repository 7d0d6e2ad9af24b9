/*
 * Dumps the device log with logcat and reduces it to report fields. getLogList returns raw lines,
 * and setLogList parses them by fixed column positions into the shared mLogListInfoList.
 * getLmmLogListData calls setLogList, then joins at most ten entries into four parallel
 * ';'-separated strings of type codes, dates, times and messages.
 */
package net.jallanor.lmm.androidagent.components;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.jallanor.lmm.androidagent.data.LogListInfo;
import net.jallanor.lmm.androidagent.util.LMMLog;

public class ComponentLog {
	private ArrayList<LogListInfo> mLogListInfoList;
	private LogListInfo mLogListInfo;
	/**
	 * Character buffer size for the logcat reader; it only sets how much is read at a time, and
	 * readLine still returns whole lines.
	 */
	private final int BUFFER_SIZE = 10;
	
	public ComponentLog() {
		
	}

	public ArrayList<String> getLogList(int amount) {
	    String[] CMD_LOGCAT = { "logcat", "-d", "-v", "time", "*:V" };
	    ArrayList<String> logs = new ArrayList<String>();
	    String someline = null;
	    Process logcat;
	    int loop = 0;

	    try {
	        logcat = Runtime.getRuntime().exec(CMD_LOGCAT);
	    } catch (IOException e) {
	        return null;
	    }

	    try {
	        BufferedReader br = new BufferedReader(new InputStreamReader(logcat.getInputStream()), BUFFER_SIZE);
            // the first line is skipped
            while ((someline = br.readLine()) != null && loop <= amount) {
                if (loop != 0) {
                    logs.add(someline);
                }
                loop++;
            }
	        br.close();
	    } catch (IOException e) {
	    }
	    return logs;
	}

	public void setLogList(int amount) {
	    mLogListInfoList = new ArrayList<LogListInfo>();
	    ArrayList<String> logLines = getLogList(amount);
	    String type;
	    String date;
	    String time;
	    String msg;

    	for (int loop = 0; loop < logLines.size(); loop++) {
            mLogListInfo = new LogListInfo();

            // Offsets follow the time format "MM-DD HH:MM:SS.mmm P/tag(pid): message": date at
            // 0-4, time at 6-17, priority letter at 19, and the message from 21 on, which keeps
            // the tag and pid.
            date = logLines.get(loop).substring(0, 5);
            time = logLines.get(loop).substring(6, 18);
            type = logLines.get(loop).substring(19, 20);

            // Priority letters map to powers of two, from 1 for V to 32 for F, with 64 for
            // anything else.
            if (type.equals("V")) {
                type = "1"; //LOG.V
            } else if (type.equals("D")) {
                type = "2"; //LOG.D
            } else if (type.equals("I")) {
                type = "4"; //LOG.I
            } else if (type.equals("W")) {
                type = "8"; //LOG.W
            } else if (type.equals("E")) {
                type = "16"; //LOG.E
            } else if (type.equals("F")) {
                type = "32"; //LOG.F
            } else {
                type = "64"; //UNKNOWN
            }

            msg = logLines.get(loop).substring(21, logLines.get(loop).length());
            mLogListInfo.setLogType(Integer.valueOf(type));
            mLogListInfo.setDate(date);
            mLogListInfo.setTime(time);
            mLogListInfo.setMessage(msg);
            mLogListInfoList.add(mLogListInfo);
        }

	}

	public String[] getLmmLogListData(int amount) {
        String[] result = new String[] {"", "", "", ""};

        setLogList(amount);

        if (mLogListInfoList.size() > 0) {
            int cntLoop = 1;
            for (LogListInfo a : mLogListInfoList) {
                try {
                    result[0] += String.valueOf(a.getLogType());
                    result[1] += a.getDate();
                    result[2] += a.getTime();
                    result[3] += a.getMessage();

                    // The tenth entry ends the loop before its separator, so ten or more entries
                    // leave no trailing ';' but fewer do; two entries of types 2 and 4 give
                    // "2;4;".
                    if (cntLoop == 10) {
                        break;
                    } else {
                        result[0] += ";";
                        result[1] += ";";
                        result[2] += ";";
                        result[3] += ";";
                    }

                    cntLoop++;
                } catch (Exception e) {
                    LMMLog.e("LinkMeMine", "getLmmLogListData EXCEPTION! : " + e);
                }
            }
		}

		return result;
	}
}
