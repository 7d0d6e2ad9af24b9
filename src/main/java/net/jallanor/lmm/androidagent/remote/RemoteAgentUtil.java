/*
 * Reads the device MAC address from the wlan0 interface, falling back to eth0, and formats it as
 * colon-separated uppercase hex.
 */
package net.jallanor.lmm.androidagent.remote;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class RemoteAgentUtil {

	private RemoteAgentUtil() {
		super();
	}

	public static String getMACAddress() {
		String macStr = getMACAddress("wlan0");
		String ethMacStr = getMACAddress("eth0");
		// A value without a colon means the lookup failed or came back empty, so the eth0 result
		// is used instead.
		if (macStr == null || macStr.equals("") || !macStr.contains(":")) {
			if (ethMacStr != null && !ethMacStr.equals("")
					&& ethMacStr.contains(":")) {
				macStr = ethMacStr;
			} else {
				macStr = "";
			}
		}

		if (macStr.isEmpty()) {
			// Callers therefore never get null or an empty string, and compare against this
			// all-zero string to detect failure.
			macStr = "00:00:00:00:00:00";
		}

		return macStr;

	}

	/**
	 * mobile device 의 MAC 주소를 구한다.
	 * 
	 * @return
	 */
	private static String getMACAddress(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null) {
					// The name match ignores case; with a null name, the first interface
					// enumerated is used.
					if (!intf.getName().equalsIgnoreCase(interfaceName))
						continue;
				}
				byte[] mac = intf.getHardwareAddress();
				// A matching interface with no hardware address ends the search with an empty
				// result.
				if (mac == null)
					return "";
				StringBuilder buf = new StringBuilder();
				for (int idx = 0; idx < mac.length; idx++) {
					// Each byte prints as two unsigned hex digits, so bytes 0x0A and 0xFF give
					// "0A:FF:" before the trailing colon is removed.
					buf.append(String.format("%02X:", mac[idx]));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString();
			}
		} catch (Exception ex) {
			// Unknown
		}
		// Reached when no interface matches, or when enumerating the interfaces threw and the
		// exception was swallowed.
		return "";
	}
}
