package net.jallanor.anysupport.addoption;

/**
 * Chat screen callback of TextChatManager: one call for each chat line. msgType is the line's flag
 * (1 system, 2 received, 3 sent, 4 agent).
 */
public interface TextChatEventListener {
	public void onTextChatShow(int msgType, String msg);
}
