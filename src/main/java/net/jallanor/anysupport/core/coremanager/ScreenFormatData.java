package net.jallanor.anysupport.core.coremanager;

/**
 * Pixel layout of the captured screen as the native part is told it (see
 * NativeAnySupportParameter.mScreenFormatData). The FDs are the addon's shared memory, -1 if none.
 */
public class ScreenFormatData {
	public int width;
	public int height;
	public int bitsPerPixel;
	public int redMax;
	public int greenMax;
	public int blueMax;
	public int alphaMax;
	public int redShift;
	public int greenShift;
	public int blueShift;
	public int alphaShift;
	/** bytes of one frame */
	public int size;
	/** bytes of one row */
	public int stride;
	public int screenDataFD = -1;
	public int shareFlagFD = -1;
}
