/*
 * Holds the process-wide connection settings: the host and port for the web, API, WinApi, KMS and
 * AP2P servers, plus login credentials, server number, device ID, connection type and app version.
 * Callers get the single instance through getInstance and read or overwrite each value through
 * plain getters and setters. Nothing here is persisted, so every value returns to its default when
 * the process restarts.
 */
package net.jallanor.lmm.androidagent.remote;

public class RemoteAgentPreference {

	private volatile static RemoteAgentPreference uniqueInstance;
	
	/**
	 * Double-checked locking on the volatile field creates the instance once, even when it is
	 * first requested from several threads.
	 */
	public static RemoteAgentPreference getInstance() {
		if (uniqueInstance == null) {
			synchronized (RemoteAgentPreference.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new RemoteAgentPreference();
				}
			}
		}
		return uniqueInstance;
	}
	
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private RemoteAgentPreference() {}

	//----- server information -----// 
	private String	mWebServerIp	= "server.example";
	private int 	mWebServerPort	= 443;
	private String	mApiServerIp	= "server.example";
	private int 	mApiServerPort	= 443;
	
	private String	mWinApiIp	= "server.example";
	private int 	mWinApiPort	= 8443;
	
	// KMS internalport default : 7001
	private String	mKmsIp	= "server.example";
	private int 	mKmsPort	= 7001;
	
	// defaultport : 7002
	private String mAp2pIp	= "server.example";
	private int mAp2pPort	= 7002;
	
	//----- login information -----//
	private String	mLoginId	= "";
	/**
	 * The login ID and password both start as empty strings until the setters are called.
	 */
	private String	mLoginPassword	= "";
	/**
	 * Stays 0 until setServerNum is called.
	 */
	private int mServerNum;
	/**
	 * Null until setDeviceId is called, since nothing in this class derives it.
	 */
	private String mDeviceId;
	
	/**
	 * Set through setConnectionType and defaults to 443, the same as the web port.
	 */
	private int mConnectionType = 443;
	private String mAppVer = "1.0"; //default

	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	/**
	 * Not cached: every call enumerates the network interfaces again and may return the all-zero
	 * fallback address.
	 */
	public String getDeiceMACAddr() {
		return RemoteAgentUtil.getMACAddress();
	}

	public String getKmsIp() {
		return mKmsIp;
	}

	public void setKmsIp(String mKmsIp) {
		this.mKmsIp = mKmsIp;
	}

	public int getKmsPort() {
		return mKmsPort;
	}

	/**
	 * Like every setter here, this stores the value as given, with no range check on the port.
	 */
	public void setKmsPort(int mKmsPort) {
		this.mKmsPort = mKmsPort;
	}

	public String getLoginId() {
		return mLoginId;
	}
	
	public void setLoginId(String loginId) {
		this.mLoginId = loginId;
	}
	
	public String getLoginPassword() {
		return mLoginPassword;
	}
	
	public void setLoginPassword(String loginPassword) {
		this.mLoginPassword = loginPassword;
	}

	public void setAp2pIp(String ap2pIp) { mAp2pIp = ap2pIp; }

	public String getAp2pIp() { return mAp2pIp; }

	public void setAp2pPort(int ap2pPort) { mAp2pPort = ap2pPort; }

	public int getAp2pPort() { return mAp2pPort; }

	public void setServerNum(int num){
		mServerNum = num;
	}

	public int getServerNum(){
		return mServerNum;
	}

	public void setConnectionType(int connectionType){
		mConnectionType = connectionType;
	}

	public int getConnectionType(){
		return mConnectionType;
	}

	public void setAppVersionName(String appVer){
		mAppVer = appVer;
	}

	public String getAppVersionName(){
		return mAppVer;
	}

	public void setWebServerIp(String webServerIp) {
		this.mWebServerIp = webServerIp;
	}

	public String getWebServerIp() {
		return mWebServerIp;
	}

	public void setWebServerPort(int webServerPort) {
		this.mWebServerPort = webServerPort;
	}

	public void setApiServerIp(String apiServerIp) { mApiServerIp = apiServerIp; }

	public String getApiServerIp() {
		return mApiServerIp;
	}

	public int getWebServerPort() {
		return mWebServerPort;
	}

	public void setWinApiIp(String winApiIp) { mWinApiIp = winApiIp; }

	public String getWinApiIp() {
		return mWinApiIp;
	}

	public void setWinApiPort(int winApiPort) { mWinApiPort = winApiPort; }

	public int getWinApiPort() {
		return mWinApiPort;
	}

	public void setApiServerPort(int apiServerPort) {
		mApiServerPort = apiServerPort;
	}

	public int getApiServerPort() {
		return mApiServerPort;
	}
}
