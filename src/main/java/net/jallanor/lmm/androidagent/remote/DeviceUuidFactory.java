/*
 * Produces one device identifier per process and keeps it in the static uuid field, so later
 * instances reuse it without reading preferences. On first construction it reuses the PREF_GUID
 * preference if that value is non-empty and at most 30 characters long. Otherwise it builds a new
 * ID from the MAC address plus either the hardware serial or the current time, and stores it back
 * under PREF_GUID.
 */
package net.jallanor.lmm.androidagent.remote;

import android.content.Context;
import android.os.Build;

import java.util.Random;

import net.jallanor.lmm.androidagent.util.LmmPreference;

public class DeviceUuidFactory {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    /**
     * The field is volatile and used with the double-checked lock below, so the ID is built only
     * once even when constructors run concurrently.
     */
    protected static volatile String uuid;

	private LmmPreference lmmPref;
    
    public DeviceUuidFactory(Context context) {
        if( uuid == null ) {
            synchronized (DeviceUuidFactory.class) {
                if( uuid == null) {
                	lmmPref = new LmmPreference(context);
                	String deviceId = lmmPref.getValue("PREF_GUID", "");
                	if (!deviceId.equals("") && deviceId.length() <= 30) {
                		uuid = deviceId;
                	} else {
	                    final String macAddrId = RemoteAgentUtil.getMACAddress();
	                    deviceId = macAddrId;
	
	                    String serial = "";
	                    	try {
	                    		// Build.getSerial throws SecurityException when the app lacks the
	                    		// needed permission; the serial then stays empty.
	                    		serial = Build.getSerial();
							} catch (Exception e) {
								// Unknown
							}
	                    
	                    if (!macAddrId.isEmpty() && !macAddrId.equals("00:00:00:00:00:00")) {
	                    	// For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
	                    	deviceId = macAddrId.replace(":", "").replace(",", "");
	                    }

	                    if (serial.isEmpty()) {
	                    	// Reached when the MAC lookup gave its all-zero fallback; the ID is
	                    	// replaced by 12 random characters, each a lowercase letter a–z or a
	                    	// digit 0–9.
	                    	if ( deviceId.equals("") || deviceId.equals("00:00:00:00:00:00")) {
	                    		Random random = new Random();
	                            StringBuffer deviceIdSb = new StringBuffer();
	                            for (int i = 0; i < 12; i++) {
	                                if (random.nextBoolean()) {
	                                	deviceIdSb.append((char)(random.nextInt(26) + 97));
	                                } else {
	                                	deviceIdSb.append(random.nextInt(10));
	                                }
	                            }
	                            deviceId = deviceIdSb.toString();
	                    	}

	                    	// MAC address (12) + current time in ms
	                    	deviceId = deviceId + System.currentTimeMillis();
	                    } else {
	                    	// MAC address + Serial Number
	                    	deviceId = deviceId + serial.toUpperCase();

	                    	// For example, 12 MAC characters plus a 40-character serial give 52
	                    	// characters, which are cut to the first 48.
	                    	if (deviceId.length() > 48) {
	                    		deviceId = deviceId.substring(0, 48);
	                    	}
	                    }

	                    uuid = deviceId;
	                    lmmPref.put("PREF_GUID", uuid);
                    }
                }
            }
        }
    }

    public String getDeviceUuid() {
        return uuid;
    }
}
