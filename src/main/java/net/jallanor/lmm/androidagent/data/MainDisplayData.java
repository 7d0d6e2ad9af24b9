/*
 * Holds figures for the main screen: CPU, disk and memory usage as ints, a running-time string,
 * and physical memory, disk, MAC and netmask strings. Unlike the other data classes, the string
 * details default to null, so callers must check them before use. Only getMacAddr substitutes a
 * value.
 */
package net.jallanor.lmm.androidagent.data;

public class MainDisplayData {
	private int CpuUsage;
	private int HddUsage;
	private int MemUsage;
	private String RunningTime;
	private String PhyMem;
	private String PhyHdd;
	private String MacAddr;
	private String NetMask;
	
	public MainDisplayData()	{
		CpuUsage = 0;
		HddUsage = 0;
		MemUsage = 0;
		// The default running time reads as zero days and zero minutes until a real value is set.
		RunningTime = "0 day 0:00";
		PhyMem = null;
		PhyHdd = null;
		MacAddr = null;
		NetMask = null;
	}
	
	/**
	 * Usage-only form: the four detail strings stay null.
	 */
	public MainDisplayData(int cup, int hdd, int mem, String run)	{
		CpuUsage = cup;
		HddUsage = hdd;
		MemUsage = mem;
		RunningTime = run;
		PhyMem = null;
		PhyHdd = null;
		MacAddr = null;
		NetMask = null;
	}
	
	public MainDisplayData(int cup, int hdd, int mem, String run, String phymem, String phyhdd, String macaddr, String netmask)	{
		CpuUsage = cup;
		HddUsage = hdd;
		MemUsage = mem;
		RunningTime = run;
		PhyMem = phymem;
		PhyHdd = phyhdd;
		MacAddr = macaddr;
		NetMask = netmask;
	}
	
	public int getCpuUsage()	{
		// Both branches return the stored value, so 0 and any other number come back unchanged.
		if (CpuUsage == 0)
			return 0;
		else
			return CpuUsage;
	}
	
	public int getHddUsage()	{
		return HddUsage;
	}
	
	public int getMemUsage() {
		return MemUsage;
	}
	
	public String getMacAddr()	{
		// A null or empty MAC comes back as the all-zero address, for example after the default or
		// four-argument constructor.
		if (MacAddr == null || MacAddr.isEmpty())
			return "00:00:00:00:00:00";
		else
			return MacAddr;
	}
	
	public String getNetMask()	{
		return NetMask;
	}
	
	public String getPhyHdd()	{
		return PhyHdd;
	}
	
	public String getPhyMem()	{
		return PhyMem;
	}
	
	public String getRunningTime()	{
		return RunningTime;
	}
	
	public void setCpuUsage(int cup)	{
		this.CpuUsage = cup;
	}
	
	public void setHddUsage(int hdd)	{
		this.HddUsage = hdd;
	}
	
	public void setMacAddr(String str)	{
		this.MacAddr = str;
	}
	
	public void setMemUsage(int mem)	{
		this.MemUsage = mem;
	}
	
	public void setNetMask(String str)	{
		this.NetMask = str;
	}
	
	public void setPhyHdd(String str)	{
		this.PhyHdd = str;
	}
	
	public void setPhyMem(String str)	{
		this.PhyMem = str;
	}
	
	public void setRunningTime(String str)	{
		this.RunningTime = str;
	}
}
