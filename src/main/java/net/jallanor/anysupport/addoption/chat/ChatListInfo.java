package net.jallanor.anysupport.addoption.chat;

/**
 * One saved chat session: a row of the chatTitle table of ChatDBAdapter. time is the connection
 * time ("HH:mm:ss" duration).
 */
public class ChatListInfo {
	private int id;
	private String date;
	private String startTime;
	private String stopTime;
	private String time;
	private String agentName;
	private String agentPhone;

	public ChatListInfo(int id, String date, String startTime, String stopTime, String connectTime, String agentName, String agentPhone) {
		this.id = id;
		this.date = date;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.time = connectTime;
		this.agentName = agentName;
		this.agentPhone = agentPhone;
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public String getTime() {
		return time;
	}

	public String getAgentName() {
		return agentName;
	}

	public String getAgentPhone() {
		return agentPhone;
	}
}
