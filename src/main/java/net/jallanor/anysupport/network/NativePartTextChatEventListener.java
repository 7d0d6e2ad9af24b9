package net.jallanor.anysupport.network;

/**
 * The viewer's chat events (event class 4 of NativePartTranceiver).
 */
public interface NativePartTextChatEventListener {
	public void onTextChat(int chatType, String msg);

	public void onAgentMessage(String msg);

	public void onSystemMessage(int messageId);
}
