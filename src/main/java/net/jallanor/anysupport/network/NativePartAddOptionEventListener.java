package net.jallanor.anysupport.network;

/**
 * The viewer's add-option (mobile extension) requests, event class 5 of NativePartTranceiver.
 */
public interface NativePartAddOptionEventListener {
	/**
	 * type is the event code (byte 1 of the event) and payload the bytes after the 8-byte header.
	 */
	public void onAddOptionEvent(int agentID, int type, byte[] payload);
}
