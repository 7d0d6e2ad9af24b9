package net.jallanor.lmm.androidagent.data;

/**
 * One logcat line split into its level bit (1 V, 2 D, 4 I, 8 W, 16 E, 32 F, 64 other), "MM-DD"
 * date, time and message.
 */
public class LogListInfo {
	private int LogType;
	private String Date;
	private String Time;
	private String Message;

	public int getLogType() {
		return LogType;
	}

	public void setLogType(int logType) {
		LogType = logType;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
