package net.jallanor.anysupport.network;

/**
 * The viewer's input events (event class 2 of NativePartTranceiver).
 */
public interface NativePartControlEventListener {
	public void onKeyEvent(int keyCode, boolean down);

	/**
	 * buttonMask bit 0 set means the pointer is pressed. x and y are capture coordinates.
	 */
	public void onPointerEvent(int buttonMask, short x, short y);

	public void onSystemKeyEvent(int systemKey);
}
