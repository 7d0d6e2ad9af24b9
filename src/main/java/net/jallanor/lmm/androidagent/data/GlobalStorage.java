/*
 * Keeps process-wide agent state in one lazily created instance: the config data, the REST and
 * session server addresses and port, connection, TLS, polling and after-login flags, and the three
 * polling records. Config fields are reached through delegating getters and setters that forward
 * to the current ConfigData, so replacing it with setGlobalConfigData redirects every later call.
 * Creation uses double-checked locking on the Api class, the same lock LmmProperties takes for its
 * own instance. Destroy clears the static reference, so the next getInstance builds a fresh object
 * with defaults, while references already held keep pointing at the old one.
 */
package net.jallanor.lmm.androidagent.data;

import net.jallanor.lmm.androidagent.restful.Api;
import net.jallanor.lmm.androidagent.util.Constants;

public class GlobalStorage {
	private ConfigData GlobalConfigData;
	private String serverAddress;
	private String sessionServerAddress;
	private int sessionServerPort;
	private boolean serverConn;
	private boolean restConn;
	private boolean tls;
	private boolean afterLogin = false;
	private boolean polling;
	private InitPollingData GlobalInitPollingData;
	private ShortPollingData GlobalShortPollingData;
	private LongPollingData GlobalLongPollingData;
	private int RECONNECT_DELAY;
	
	/**
	 * Volatile so that a thread passing the unlocked null check sees a fully constructed object.
	 */
	private static volatile GlobalStorage uniqueInstance;
	
	private GlobalStorage() {
		GlobalConfigData = new ConfigData();
		GlobalInitPollingData = new InitPollingData();
		GlobalShortPollingData = new ShortPollingData();
		GlobalLongPollingData = new LongPollingData();
		// REST calls start from the https address, while the session server is kept as a bare host
		// with its port held separately. TLS starts on and all connection and polling flags start
		// off.
		this.serverAddress = "https://ss.agent-server.example";
		this.sessionServerAddress = "ss.agent-server.example";
		this.sessionServerPort = Constants.DEFAULT_VALUE.SESSION_SERVER_PORT;
		this.serverConn = false;
		this.restConn = false;
		this.tls = true;
		this.polling = false;
	}
	
	/**
	 * Same defaults as the no-argument constructor, with the guid placed into the fresh config.
	 */
	private GlobalStorage(String guid)	{
		GlobalConfigData = new ConfigData();
		GlobalConfigData.setGuid(guid);
		
		GlobalInitPollingData = new InitPollingData();
		GlobalShortPollingData = new ShortPollingData();
		GlobalLongPollingData = new LongPollingData();
		this.serverAddress = "https://ss.agent-server.example";
		this.sessionServerAddress = "ss.agent-server.example";
		this.sessionServerPort = Constants.DEFAULT_VALUE.SESSION_SERVER_PORT;
		this.serverConn = false;
		this.restConn = false;
		this.tls = true;
		this.polling = false;
	}
	
	public static GlobalStorage getInstance() {
		if(uniqueInstance == null) {
			// Locks the Api class object rather than GlobalStorage, so this creation contends with
			// any other code that synchronizes on Api.class.
			synchronized (Api.class) {
				if(uniqueInstance == null) {
					uniqueInstance = new GlobalStorage();
				}
			}
		}
		return uniqueInstance;
	}
	
	/**
	 * The guid only takes effect when this call creates the instance. If an instance already
	 * exists it is returned unchanged and the argument is ignored; for example, getInstance()
	 * followed by getInstance("abc") keeps the guid from the first creation.
	 */
	public static GlobalStorage getInstance(String guid) {
		if(uniqueInstance == null) {
			synchronized (Api.class) {
				if(uniqueInstance == null) {
					uniqueInstance = new GlobalStorage(guid);
				}
			}
		}
		return uniqueInstance;
	}
	
	/**
	 * Only the static reference is cleared; this object's fields are untouched, and callers that
	 * kept it can go on using it.
	 */
	public void Destroy()	{
		uniqueInstance = null;
	}
	
	public ConfigData getGlobalConfigData()	{
		return GlobalConfigData;
	}
	
	public String getGlobalConfigDataAlias() {
		return this.GlobalConfigData.getAlias();
	}
	
	public int getGlobalConfigDataManagerPk()	{
		return this.GlobalConfigData.getManager_pk();
	}
	
	public String getGlobalConfigDataAgentToken()	{
		return this.GlobalConfigData.getAgent_token();
	}
	
	public String getGlobalConfigDataGuid()	{
		return this.GlobalConfigData.getGuid();
	}
	
	public String getGlobalConfigDataSvrAddress()	{
		return this.GlobalConfigData.getSvr_address();
	}
	
	public String getGlobalConfigDataLoginId()	{
		return this.GlobalConfigData.getLogin_id();
	}
	
	public boolean getGlobalConfigDataFlagAutorun()	{
		return this.GlobalConfigData.getFlag_autorun();
	}
	
	public String getGlobalConfigDataLatestVersion() {
		return this.GlobalConfigData.getLatestVersion();
	}
	
	public String getServerAddress()	{
		return serverAddress;
	}
	
	public int getSessionServerPort()	{
		return sessionServerPort;
	}
	
	public String getSessionServerAddress()	{
		return sessionServerAddress;
	}
	
	public boolean getServerConn()	{
		return serverConn;
	}
	
	public boolean getTls()	{
		return tls;
	}
	
	public boolean getPolling() {
		return polling;
	}
	
	public boolean getRestConn()	{
		return restConn;
	}
	
	public InitPollingData getGlobalInitPollingData()	{
		return GlobalInitPollingData;
	}
	
	public ShortPollingData getGlobalShortPollingData() {
		return GlobalShortPollingData;
	}
	
	public LongPollingData getGlobalLongPollingData()	{
		return GlobalLongPollingData;
	}
	
	public boolean isAfterLogin() {
		return afterLogin;
	}
	
	/**
	 * Every delegating accessor acts on whatever object is set here, and a null argument would
	 * make them throw NullPointerException.
	 */
	public void setGlobalConfigData(ConfigData configData)	{
		GlobalConfigData = configData;
	}
	
	public void setGlobalConfigDataAlias(String arg)	{
		this.GlobalConfigData.setAlias(arg);
	}
	
	public void setGlobalConfigDataManagerPk(int arg)	{
		this.GlobalConfigData.setManager_pk(arg);
	}
	
	public void setGlobalConfigDataAgentToken(String arg)	{
		this.GlobalConfigData.setAgent_token(arg);
	}
	
	public void setGlobalConfigDataGuid(String arg)	{
		this.GlobalConfigData.setGuid(arg);
	}
	
	public void setGlobalConfigDataSvrAddress(String arg)	{
		this.GlobalConfigData.setSvr_address(arg);
	}
	
	public void setGlobalConfigDataLoginId(String arg)	{
		this.GlobalConfigData.setLogin_id(arg);
	}
	
	public void setGlobalConfigDataFlagAutorun(boolean arg)	{
		this.GlobalConfigData.setFlag_autorun(arg);
	}
	
	public void setGlobalConfigDataLatestVersion(String arg)	{
		this.GlobalConfigData.setLatestVersion(arg);
	}
	
	public void setServerAddress(String arg)	{
		this.serverAddress = arg;
	}
	
	public void setSessionServerAddress(String arg)	{
		this.sessionServerAddress = arg;
	}
	
	public void setSessionServerPort(int arg)	{
		this.sessionServerPort = arg;
	}
	
	public void setServerConn(boolean flag)	{
		this.serverConn = flag;
	}
	
	public void setPolling(boolean arg) {
		this.polling = arg;
	}
	
	public void setTls(boolean arg)	{
		this.tls = arg;
	}
	
	public void setRestConn(boolean arg)	{
		this.restConn = arg;
	}
	
	public void setGlobalInitPollingData(InitPollingData data)	{
		this.GlobalInitPollingData = data;
	}
	
	public void setGlobalShortPollingData(ShortPollingData data)	{
		this.GlobalShortPollingData = data;
	}
	
	public void setGlobalLongPollingData(LongPollingData data)	{
		this.GlobalLongPollingData = data;
	}
	
	public void setAfterLogin(boolean arg) {
		this.afterLogin = arg;
	}
}
