package net.jallanor.anysupport.core;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that AnySupportUtil.registerDeviceAdmin asks the user to activate; the Samsung
 * ELM_OLD method needs it active.
 */
public class AnySupportDeviceAdminReceiver extends DeviceAdminReceiver {
}
