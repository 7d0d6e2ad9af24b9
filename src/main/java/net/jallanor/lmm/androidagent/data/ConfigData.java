/*
 * Holds an agent's stored configuration: guid, agent token, manager pk, login id, server address,
 * an autorun flag, an alias and a latest-version string. Every constructor starts all strings at
 * "" and the pk at 0, so unset values read as empty rather than null. GlobalStorage keeps one
 * shared instance and reads and writes it through its delegating methods.
 */
package net.jallanor.lmm.androidagent.data;

public class ConfigData {
	private String Agent_token;
	private String Guid;
	private int Manager_pk;
	private boolean Flag_autorun;
	private String Login_id;
	private String svr_address;
	private String Alias;
	private String LatestVersion;
	
	public ConfigData() {
		Agent_token = "";
		Guid = "";
		Manager_pk = 0;
		Flag_autorun = false;
		Login_id = "";
		svr_address = "";
		Alias = "";
		LatestVersion = "";
	}
	
	/**
	 * Only the guid is supplied; every other field gets the same defaults as the no-argument
	 * constructor.
	 */
	public ConfigData(String guid) {
		Agent_token = "";
		Guid = guid;
		Manager_pk = 0;
		Flag_autorun = false;
		Login_id = "";
		svr_address = "";
		Alias = "";
		LatestVersion = "";
	}
	
	/**
	 * Manager_pk, alias and latest version are not taken here and keep their empty defaults. Set
	 * them afterwards through the setters.
	 */
	public ConfigData(String guid, String agent_token, String svr_addr, boolean flag_autorun, String login_id)	{
		Agent_token = agent_token;
		Guid = guid;
		Manager_pk = 0;
		Flag_autorun = flag_autorun;
		Login_id = login_id;
		svr_address = svr_addr;
		Alias = "";
		LatestVersion = "";
	}
	
	public String getGuid() {
		return Guid;
	}
	
	public int getManager_pk()	{
		return Manager_pk;
	}
	
	public String getAgent_token()	{
		return Agent_token;
	}
	
	public String getLogin_id() {
		return Login_id;
	}
	
	public boolean getFlag_autorun()	{
		return Flag_autorun;
	}
	
	public String getSvr_address()	{
		return svr_address;
	}
	
	public String getAlias()		{
		return Alias;
	}
	
	public String getLatestVersion()	{
		return LatestVersion;
	}
	
	/**
	 * Setters store the argument directly, so a null passed here is kept as null and replaces the
	 * empty-string default set by the constructors.
	 */
	public void setFlag_autorun(boolean flag)	{
		this.Flag_autorun = flag;
	}
	
	public void setManager_pk(int pk)	{
		this.Manager_pk = pk;
	}
	
	public void setGuid(String guid) {
		this.Guid = guid;
	}
	
	public void setAgent_token(String str) {
		this.Agent_token = str;
	}
	
	public void setLogin_id(String str) {
		this.Login_id = str;
	}
	
	public void setSvr_address(String str) {
		this.svr_address = str;
	}
	
	public void setAlias(String str)	{
		this.Alias = str;
	}
	
	public void setLatestVersion(String str)	{
		this.LatestVersion = str;
	}
}
