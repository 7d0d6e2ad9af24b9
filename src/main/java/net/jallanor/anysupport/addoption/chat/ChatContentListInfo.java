package net.jallanor.anysupport.addoption.chat;

/**
 * One chat message: a row of the chatContent table of ChatDBAdapter. flag is 1 system, 2
 * received, 3 sent or 4 agent; groupID is the _id of its chatTitle row.
 */
public class ChatContentListInfo {
	private int id;
	private String content;
	private String time;
	private int flag;
	private int groupID;

	public ChatContentListInfo(int id, String content, String time, int flag, int groupID) {
		this.id = id;
		this.content = content;
		this.time = time;
		this.flag = flag;
		this.groupID = groupID;
	}

	public int getID() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public int getFlag() {
		return flag;
	}

	public int getGroupID() {
		return groupID;
	}
}
