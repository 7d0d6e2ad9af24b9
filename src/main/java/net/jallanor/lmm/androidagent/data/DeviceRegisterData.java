/*
 * Groups what is sent when registering a device: its guid, the manager pk, an alias, numeric
 * device type and OS ids, and a version string. The no-argument form sets strings to "" and ids to
 * 0 so they can be filled through the setters, while the full constructor stores its six arguments
 * as given, nulls included.
 */
package net.jallanor.lmm.androidagent.data;

public class DeviceRegisterData {
	private String Guid;
	private int Manager_pk;
	private String Alias;
	private int Dev_type_id;
	private int Dev_os_id;
	private String Dev_ver;
	
	public DeviceRegisterData()	{
		Guid = "";
		Manager_pk = 0;
		Alias = "";
		Dev_type_id = 0;
		Dev_os_id = 0;
		Dev_ver = "";
	}
	
	/**
	 * Arguments follow the field order, so positional calls must put the type id before the OS id.
	 */
	public DeviceRegisterData(String guid, int manager_pk, String alias, int dev_type_id, int dev_os_id, String dev_ver)	{
		this.Guid = guid;
		this.Manager_pk = manager_pk;
		this.Alias = alias;
		this.Dev_type_id = dev_type_id;
		this.Dev_os_id = dev_os_id;
		this.Dev_ver = dev_ver;
	}
	
	public String getGuid()	{
		return this.Guid;
	}
	
	public int getManager_pk()	{
		return this.Manager_pk;
	}
	
	public String getAlias()	{
		return this.Alias;
	}
	
	public int getDev_type_id()	{
		return this.Dev_type_id;
	}
	
	public int getDev_os_id()	{
		return this.Dev_os_id;
	}
	
	public String getDev_ver()	{
		return this.Dev_ver;
	}
	
	public void setGuid(String str)	{
		this.Guid = str;
	}
	
	public void setManager_pk(int num)	{
		this.Manager_pk = num;
	}
	
	public void setAlias(String str)	{
		this.Alias = str;
	}
	
	public void setDev_os_id(int num)	{
		this.Dev_os_id = num;
	}
	
	public void setDev_type_id(int num)	{
		this.Dev_type_id = num;
	}
	
	public void setDev_ver(String str)	{
		this.Dev_ver = str;
	}
}
