/*
 * Holds the device inventory sent in the initial poll: guid, processor, BIOS, physical memory and
 * disk, gateway, MAC, netmask, DNS, IP address and time zone, all as strings. The no-argument
 * constructor sets every field to "" so an instance can be filled piece by piece through the
 * setters, as with the shared instance GlobalStorage creates. The eleven-argument constructor
 * stores its values as given.
 */
package net.jallanor.lmm.androidagent.data;

public class InitPollingData {
	private String Guid;
	private String Processor;
	private String Bios;
	private String PhyMem;
	private String PhyHdd;
	private String Gateway;
	private String MacAddr;
	private String NetMask;
	private String Dns;
	private String IpAddr;
	private String Timezone;
	
	public InitPollingData()	{
		Guid = "";
		Processor = "";
		Bios = "";
		PhyMem = "";
		PhyHdd = "";
		Gateway = "";
		MacAddr = "";
		NetMask = "";
		Dns = "";
		IpAddr = "";
		Timezone = "";
	}
	
	/**
	 * All eleven parameters are strings in field order, so swapping two positions still compiles;
	 * for example, passing the MAC before the gateway stores each value in the other's field.
	 */
	public InitPollingData(String guid, String processor, String bios, String phymem, String phyhdd, String gateway, String macaddr, String netmask, String dns, String ipaddr, String timezone)	{
		this.Guid = guid;
		this.Processor = processor;
		this.Bios = bios;
		this.PhyMem = phymem;
		this.PhyHdd = phyhdd;
		this.Gateway = gateway;
		this.MacAddr = macaddr;
		this.NetMask = netmask;
		this.Dns = dns;
		this.IpAddr = ipaddr;
		this.Timezone = timezone;
	}
	
	public String getGuid()	{
		return this.Guid;
	}
	
	public String getProcessor()	{
		return this.Processor;
	}
	
	public String getBios()	{
		return this.Bios;
	}
	
	public String getPhyMem()	{
		return this.PhyMem;
	}
	
	public String getPhyHdd()	{
		return this.PhyHdd;
	}
	
	public String getGateway()	{
		return this.Gateway;
	}
	
	public String getMacAddr()	{
		return this.MacAddr;
	}
	
	public String getNetMask()	{
		return this.NetMask;
	}
	
	public String getDns()	{
		return this.Dns;
	}
	
	public String getIpAddr()	{
		return this.IpAddr;
	}
	
	public String getTimezone() {
		return this.Timezone;
	}
	
	/**
	 * Setters store the argument unchanged, with no format checks on sizes or addresses and no
	 * null-to-empty conversion.
	 */
	public void setProcessor(String arg)	{
		this.Processor = arg;
	}
	
	public void setBios(String arg)	{
		this.Bios = arg;
	}
	
	public void setPhyMem(String arg)	{
		this.PhyMem = arg;
	}
	
	public void setPhyHdd(String arg)	{
		this.PhyHdd = arg;
	}
	
	public void setGateway(String arg)	{
		this.Gateway = arg;
	}
	
	public void setMacAddr(String arg)	{
		this.MacAddr = arg;
	}
	
	public void setNetMask(String arg)	{
		this.NetMask = arg;
	}
	
	public void setDns(String arg)	{
		this.Dns = arg;
	}
	
	public void setIpAddr(String arg)	{
		this.IpAddr = arg;
	}
	
	public void setTimezone(String arg) {
		this.Timezone = arg;
	}
	
	public void setGuid(String arg)	{
		this.Guid = arg;
	}
}
