/*
 * Carries one snapshot of device status for the short polling report: three usage values and three
 * hardware readings as ints, three times and four process values as text, plus screen data and a
 * battery status. It is filled through the long constructor or the setters, and
 * ServiceBuilder.buildShortPollingMessage reads it back through the getters to fill a protobuf
 * ShortPollingStatus message. Every field is mutable and nothing is synchronized, so one instance
 * should not be filled on one thread while another thread builds a message from it.
 */
package net.jallanor.lmm.androidagent.data;

public class ShortPollingData {
	// 구조체 작성.
	private String Guid;

	/**
	 * Usage values are held as whole ints, so a fractional reading has to be rounded or truncated
	 * by whoever sets it.
	 */
	private int CpuUsage;
	private int HddUsage;
	private int MemUsage;

	private int CpuTemp;
	private int HddTemp;
	private int FanSpeed;

	/**
	 * The three times are kept as preformatted text and passed to the protobuf message as is,
	 * without parsing.
	 */
	private String RunningTime;
	private String SystemTime;
	private String UtcTime;

	/**
	 * Process usage is kept as text, unlike the int device-wide usage fields above, and is
	 * forwarded to the message unchanged.
	 */
	private String ProcName;
	private String ProcCpuUsage;
	private String ProcMemUsage;
	private String ProcForm;

	private String ScreenData;
	
	/**
	 * BatteryStatus is set only through setBatteryStatus; neither constructor takes it, so it
	 * starts at 0 either way.
	 */
	private int    BatteryStatus;

	/**
	 * Strings start empty, so every getter read by buildShortPollingMessage returns a non-null
	 * value, which the generated protobuf setters require.
	 */
	public ShortPollingData()
	{
		this.Guid = "";
		this.CpuUsage = 0;
		this.HddUsage = 0;
		this.MemUsage = 0;
		this.CpuTemp = 0;
		this.HddTemp = 0;
		this.FanSpeed = 0;
		this.RunningTime = "";
		this.SystemTime = "";
		this.UtcTime = "";
		this.ProcName = "";
		this.ProcCpuUsage = "";
		this.ProcMemUsage = "";
		this.ScreenData = "";
		this.BatteryStatus = 0;
	}

	/**
	 * Arguments are assigned by position; a null string passes straight through and would make the
	 * matching protobuf setter in buildShortPollingMessage throw NullPointerException.
	 */
	public ShortPollingData(String guid, int cpuUsge, int hddUsage, int memUsage, int cpuTemp,int hddTemp, int fanSpeed, String runningTime, String systemTime, String utcTime, String procName, String procCpuUsage, String procMemUsage, String procForm, String screenData)
	{
		this.Guid = guid;									// 에이전트 고유 아이디.

		this.CpuUsage = cpuUsge;							// CPU 사용률
		this.HddUsage = hddUsage;							// HDD 사용률
		this.MemUsage = memUsage;							// Memory 사용률

		this.CpuTemp = cpuTemp;								// CPU 온도
		this.HddTemp = hddTemp;								// HDD 온도
		this.FanSpeed = fanSpeed;							// Fan 속도

		this.RunningTime = runningTime;						// 구동시간
		this.SystemTime = systemTime;						// 시스템시간
		this.UtcTime = utcTime;								// 국제시간

		this.ProcName = procName;							// 프로세스 이름.
		this.ProcCpuUsage = procCpuUsage;							// 프로세스 CPU 사용율
		this.ProcMemUsage = procMemUsage;							// 프로세스 MEM 사용율
		this.ProcForm = procForm;							// 프로세스 상태
		this.ScreenData = screenData;
	}
	
	// Getter
	public String getGuid(){
		return Guid;
	}
	public int getCpuUsage(){
		return CpuUsage;
	}
	public int getHddUsage(){
		return HddUsage;
	}
	public int getMemUsage(){
		return MemUsage;
	}
	public int getCpuTemp(){
		return CpuTemp;
	}
	public int getHddTemp(){
		return HddTemp;
	}
	public int getFanSpeed(){
		return FanSpeed;
	}
	public String getRunningTime(){
		return RunningTime;
	}
	public String getSystemTime(){
		return SystemTime;
	}
	public String getUtcTime(){
		return UtcTime;
	}
	public String getProcName(){
		return ProcName;
	}
	public String getProcCpuUsage(){
		return ProcCpuUsage;
	}
	public String getProcMemUsage(){
		return ProcMemUsage;
	}
	public String getProcForm(){
		return ProcForm;
	}
	public String getScreenData(){
		return ScreenData;
	}
	public int getBatteryStatus(){
		return BatteryStatus;
	}
	
	// Setter
	public void setGuid(String guid){
		Guid = guid;
	}
	public void setCpuUsage(int cpuUsage){
		CpuUsage = cpuUsage;
	}
	public void setMemUsage(int memUsage){
		MemUsage = memUsage;
	}
	public void setHddUsage(int HddUsage){
		this.HddUsage = HddUsage;
	}
	public void setCpuTemp(int CpuTemp){
		this.CpuTemp = CpuTemp;
	}
	public void setHddTemp(int HddTemp){
		this.HddTemp = HddTemp;
	}
	public void setFanSpeed(int FanSpeed){
		this.FanSpeed = FanSpeed;
	}
	public void setRunningTime(String RunningTime){
		this.RunningTime = RunningTime;
	}
	public void setSystemTime(String SystemTime){
		this.SystemTime = SystemTime;
	}
	public void setUtcTime(String UtcTime){
		this.UtcTime = UtcTime;
	}
	public void setProcName(String ProcName){
		this.ProcName = ProcName;
	}
	public void setProcCpuUsage(String ProcCpuUsage){
		this.ProcCpuUsage = ProcCpuUsage;
	}
	public void setProcMemUsage(String ProcMemUsage){
		this.ProcMemUsage = ProcMemUsage;
	}
	public void setProcForm(String ProcForm){
		this.ProcForm = ProcForm;
	}
	public void setScreenData(String ScreenData){
		this.ScreenData = ScreenData;
	}
	public void setBatteryStatus(int batteryStatus){
		BatteryStatus = batteryStatus;
	}
}
