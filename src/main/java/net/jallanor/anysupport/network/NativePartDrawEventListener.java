package net.jallanor.anysupport.network;

/**
 * The viewer's drawing events (event class 3 of NativePartTranceiver).
 */
public interface NativePartDrawEventListener {
	public void onWhiteBoard(byte command, short x1, short y1, short x2, short y2, int width, int color);

	public void onLaserPointer(byte command, short x, short y);

	public void onTouchEvent(boolean pressing, short x, short y);
}
