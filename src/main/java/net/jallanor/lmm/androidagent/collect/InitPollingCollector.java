package net.jallanor.lmm.androidagent.collect;

import net.jallanor.lmm.androidagent.components.ComponentRAM;

/**
 * Device figures that the initial poll reports once and that stay fixed while the agent runs.
 */
public class InitPollingCollector {

	private InitPollingCollector() {
	}

	/**
	 * Total RAM in MB, read from MemTotal in /proc/meminfo (reported in kB); 0 when unreadable.
	 */
	public static int getTotalPhysicalMemorySize() {
		String[] ram = new ComponentRAM().getArrColumnValue();
		return (int) (Long.parseLong(ram[1]) / 1024);
	}
}
