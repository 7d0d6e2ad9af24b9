/*
 * Describes one event reported in a long poll: the agent guid, event type, component name, time
 * and message, plus a name and text each for a hardware and a software item, all held as strings.
 * The no-argument constructor starts every field at "" so GlobalStorage can keep an empty shared
 * instance and fill it through the setters. The nine-argument constructor copies its arguments in
 * field order, nulls included.
 */
package net.jallanor.lmm.androidagent.data;

public class LongPollingData {
	private String Guid;
	private String EventType;
	private String EventComName;
	private String EventTime;
	private String EventMessage;
	private String HardwareName;
	private String HardwareText;
	private String SoftwareName;
	private String SoftwareText;
	
	public LongPollingData()	{
		Guid = "";
		EventType = "";
		EventComName = "";
		EventTime = "";
		EventMessage = "";
		HardwareName = "";
		HardwareText = "";
		SoftwareName = "";
		SoftwareText = "";
	}
	
	/**
	 * Parameter order matches the fields: event fields first, then hardware name and text, then
	 * software name and text; evt_com becomes EventComName.
	 */
	public LongPollingData(String guid, String evt_type, String evt_com, String evt_time, String evt_msg, String hw_name, String hw_text, String sw_name, String sw_text)	{
		this.Guid = guid;
		this.EventType = evt_type;
		this.EventComName = evt_com;
		this.EventTime = evt_time;
		this.EventMessage = evt_msg;
		this.HardwareName = hw_name;
		this.HardwareText = hw_text;
		this.SoftwareName = sw_name;
		this.SoftwareText = sw_text;
	}
	
	public String getGuid()	{
		return this.Guid;
	}
	
	public String getEventType()	{
		return this.EventType;
	}
	
	public String getEventComName()	{
		return this.EventComName;
	}
	
	public String getEventTime()	{
		return this.EventTime;
	}
	
	public String getEventMessage()	{
		return this.EventMessage;
	}
	
	public String getHardwareName()	{
		return this.HardwareName;
	}
	
	public String getHardwareText()	{
		return this.HardwareText;
	}
	
	public String getSoftwareName()	{
		return this.SoftwareName;
	}
	
	public String getSoftwareText()	{
		return this.SoftwareText;
	}
	
	/**
	 * Setters replace the field directly and, unlike the default constructor, do not turn null
	 * into "".
	 */
	public void setGuid(String str)	{
		this.Guid = str;
	}
	
	public void setEventType(String str)	{
		this.EventType = str;
	}
	
	public void setEventComName(String str)	{
		this.EventComName = str;
	}
	
	public void setEventTime(String str)	{
		this.EventTime = str;
	}
	
	public void setEventMessage(String str)	{
		this.EventMessage = str;
	}
	
	public void setHardwareName(String str)	{
		this.HardwareName = str;
	}
	
	public void setHardwareText(String str)	{
		this.HardwareText = str;
	}
	
	public void setSoftwareName(String str)	{
		this.SoftwareName = str;
	}
	
	public void setSoftwareText(String str)	{
		this.SoftwareText = str;
	}
}
