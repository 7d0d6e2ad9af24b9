package net.jallanor.lmm.androidagent.collect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;
import android.os.Build;
import android.os.SystemClock;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.jallanor.lmm.androidagent.components.ComponentApplication;
import net.jallanor.lmm.androidagent.components.ComponentHDD;
import net.jallanor.lmm.androidagent.components.ComponentLog;
import net.jallanor.lmm.androidagent.components.ComponentProcess;
import net.jallanor.lmm.androidagent.components.ComponentRAM;
import net.jallanor.lmm.androidagent.components.SystemInfoManager;
import net.jallanor.lmm.androidagent.data.InitPollingData;
import net.jallanor.lmm.androidagent.data.LongPollingData;
import net.jallanor.lmm.androidagent.data.ShortPollingData;
import net.jallanor.lmm.androidagent.remote.RemoteAgentPreference;
import net.jallanor.lmm.androidagent.remote.RemoteAgentUtil;
import net.jallanor.lmm.androidagent.util.LMMLog;

/**
 * Fills the polling data classes from the collectors in components/. KMSSession's polling thread
 * calls it: init once, short every cycle, long every tenth cycle. Every string it hands out is
 * non-null, as ServiceBuilder's setters require.
 */
public class DataCollector {
	private static final String TAG = "LinkMeMine";
	/** Log lines reported per long poll (ComponentLog keeps at most 10). */
	private static final int LOG_LINES = 10;

	private final ComponentProcess mComponentProcess = new ComponentProcess();

	public DataCollector() {
	}

	/**
	 * The device id the service stored in RemoteAgentPreference, else the MAC address without
	 * colons.
	 */
	public String collectGUID() {
		String deviceId = RemoteAgentPreference.getInstance().getDeviceId();
		if (deviceId != null && !deviceId.isEmpty()) return deviceId;
		return RemoteAgentUtil.getMACAddress().replace(":", "");
	}

	/**
	 * Hardware and network inventory; memory and disk sizes are in MB.
	 */
	public InitPollingData collectInitPollingData(Context context) {
		String phyHdd = "0";
		try {
			// HDD_TOTAL is in df's 1 kB blocks
			phyHdd = String.valueOf(Long.parseLong(new ComponentHDD().getArrColumnValue()[1]) / 1024);
		} catch (Exception e) {
			LMMLog.e(TAG, "collectInitPollingData disk : " + e);
		}

		String ipAddr = SystemInfoManager.LocalAddress.getIPAddress(true);
		LinkProperties link = getLinkProperties(context);

		return new InitPollingData(
				collectGUID(),
				SystemInfoManager.getProcessor(),
				Build.BOOTLOADER == null ? "" : Build.BOOTLOADER,
				String.valueOf(InitPollingCollector.getTotalPhysicalMemorySize()),
				phyHdd,
				getGateway(link),
				RemoteAgentUtil.getMACAddress(),
				getNetMask(ipAddr),
				getDns(link),
				ipAddr,
				TimeZone.getDefault().getID());
	}

	/**
	 * Usage figures in whole percent, the running time since boot, clock times and the top
	 * processes. pollingCycle is the caller's cycle number and changes nothing collected.
	 */
	public ShortPollingData collectShortPollingData(Context context, int pollingCycle) {
		ShortPollingData data = new ShortPollingData();
		data.setGuid(collectGUID());

		data.setCpuUsage(mComponentProcess.getCPUUsage());
		data.setMemUsage(Integer.parseInt(new ComponentRAM().getArrColumnValue()[0]));
		try {
			data.setHddUsage(Integer.parseInt(new ComponentHDD().getArrColumnValue()[0]));
		} catch (Exception e) {
			LMMLog.e(TAG, "collectShortPollingData disk : " + e);
		}

		data.setRunningTime(formatRunningTime(SystemClock.elapsedRealtime()));
		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		data.setSystemTime(format.format(now));
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		data.setUtcTime(format.format(now));

		// names, cpu %, memory % and the three joined by '\'
		mComponentProcess.updateProcessInfo(context);
		String[] proc = mComponentProcess.getLmmProcessJsonData();
		data.setProcName(proc[0]);
		data.setProcCpuUsage(proc[1]);
		data.setProcMemUsage(proc[2]);
		data.setProcForm(proc[3]);

		try {
			data.setBatteryStatus(SystemInfoManager.getyBatteryLevel(context));
		} catch (Exception e) {
			LMMLog.e(TAG, "collectShortPollingData battery : " + e);
		}
		return data;
	}

	/**
	 * The latest log lines as events, the device's hardware description and the removable apps.
	 */
	public LongPollingData collectLongPollingData(Context context) {
		LongPollingData data = new LongPollingData();
		data.setGuid(collectGUID());
		data.setEventComName(Build.MODEL == null ? "" : Build.MODEL);

		try {
			// types, dates, times, messages, each joined by ';'
			String[] logs = new ComponentLog().getLmmLogListData(LOG_LINES);
			data.setEventType(logs[0]);
			data.setEventTime(joinDateTime(logs[1], logs[2]));
			data.setEventMessage(logs[3]);
		} catch (Exception e) {
			LMMLog.e(TAG, "collectLongPollingData log : " + e);
		}

		try {
			SystemInfoManager info = new SystemInfoManager();
			info.updateSystemInfo(context);
			data.setHardwareName(Build.MANUFACTURER + " " + Build.MODEL);
			data.setHardwareText(info.getSystemInfoJsonData());
		} catch (Exception e) {
			LMMLog.e(TAG, "collectLongPollingData hardware : " + e);
		}

		ComponentApplication apps = new ComponentApplication(context);
		apps.getApplicationList();
		String[] software = apps.getLmmApplicationListData();
		data.setSoftwareName(software[0]);
		data.setSoftwareText(software[1]);
		return data;
	}

	/**
	 * "d day h:mm", e.g. 93784000 ms gives "1 day 2:03".
	 */
	static String formatRunningTime(long millis) {
		long minutes = millis / 60000;
		return String.format(Locale.US, "%d day %d:%02d", minutes / 1440, minutes / 60 % 24, minutes % 60);
	}

	/**
	 * Pairs the ';'-joined dates and times entry by entry: "03-05;03-06" and "10:00;11:00" give
	 * "03-05 10:00;03-06 11:00".
	 */
	private static String joinDateTime(String dates, String times) {
		String[] d = dates.split(";");
		String[] t = times.split(";");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < d.length && i < t.length; i++) {
			if (d[i].isEmpty()) continue;
			if (sb.length() > 0) sb.append(';');
			sb.append(d[i]).append(' ').append(t[i]);
		}
		return sb.toString();
	}

	private static LinkProperties getLinkProperties(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network network = cm.getActiveNetwork();
			return network == null ? null : cm.getLinkProperties(network);
		} catch (Exception e) {
			LMMLog.e(TAG, "getLinkProperties : " + e);
			return null;
		}
	}

	/** The IPv4 default route's gateway of the active network, or "". */
	private static String getGateway(LinkProperties link) {
		if (link == null) return "";
		for (RouteInfo route : link.getRoutes()) {
			if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address) {
				return route.getGateway().getHostAddress();
			}
		}
		return "";
	}

	/** The active network's DNS servers joined by ',', or "". */
	private static String getDns(LinkProperties link) {
		if (link == null) return "";
		StringBuilder sb = new StringBuilder();
		for (InetAddress dns : link.getDnsServers()) {
			if (sb.length() > 0) sb.append(',');
			sb.append(dns.getHostAddress());
		}
		return sb.toString();
	}

	/**
	 * Dotted netmask of the interface holding ipAddr, e.g. prefix 24 gives "255.255.255.0";
	 * "" when no interface holds it.
	 */
	static String getNetMask(String ipAddr) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InterfaceAddress address : intf.getInterfaceAddresses()) {
					if (address.getAddress() instanceof Inet4Address
							&& address.getAddress().getHostAddress().equals(ipAddr)) {
						return prefixToNetMask(address.getNetworkPrefixLength());
					}
				}
			}
		} catch (Exception e) {
			LMMLog.e(TAG, "getNetMask : " + e);
		}
		return "";
	}

	static String prefixToNetMask(int prefix) {
		long mask = prefix <= 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
		return String.format(Locale.US, "%d.%d.%d.%d",
				mask >> 24 & 0xFF, mask >> 16 & 0xFF, mask >> 8 & 0xFF, mask & 0xFF);
	}
}
