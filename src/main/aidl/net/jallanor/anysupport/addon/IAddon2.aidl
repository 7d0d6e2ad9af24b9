// The addon app's service (AddonService), bound by Addon2ServiceManager and CoreAddonServiceManager.
package net.jallanor.anysupport.addon;

interface IAddon2 {
	// false keeps the addon service running while this app is bound.
	void setStopSelf(boolean stopSelf);
	// Adds a package to the addon's list of allowed callers.
	boolean addApp(String packageName);
	// Presses and releases one key (a KeyEvent key code).
	void KeyDownUpEvent(int command);
	// Injects one touch: action is a MotionEvent action, x and y screen coordinates.
	void TouchEvent(int action, int x, int y);
}
