/*
 * Plain holder for one application's details: every field is read and written through its own
 * getter and setter with no checks or conversion, so the String fields stay null until set, except
 * Icon, which starts as an empty string.
 */
package net.jallanor.lmm.androidagent.data;

/**
 * One installed application as the application lists report it (agent ComponentApplication and
 * the remote-support ApplicationManager). Status is 1 while the app's process runs, else 0.
 */
public class ApplicationListInfo {
	private String ApplicationName;
	private String Version;
	/**
	 * Left at 0 until setVersionCode is called, as are SDKVersion and UID, so an entry filled only
	 * in part reports zeros rather than failing.
	 */
	private int VersionCode;
	/**
	 * Stays 0 until setStatus is called, so an entry whose process state was never set reads as
	 * not running.
	 */
	private int Status;
	/**
	 * getIsRemoveOk keeps the Is prefix instead of the usual isX form for boolean getters; it
	 * returns false until setIsRemoveOk is called.
	 */
	private boolean IsRemoveOk;
	private String ClassName;
	private String DataDir;
	private String Name;
	private String PackageName;
	private String Permission;
	private String SourceDir;
	private int SDKVersion;
	private int UID;
	/**
	 * The only field with a starting value, so getIcon never returns null unless setIcon is given
	 * null.
	 */
	private String Icon = "";

	public String getApplicationName() {
		return ApplicationName;
	}

	public void setApplicationName(String applicationName) {
		ApplicationName = applicationName;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public int getVersionCode() {
		return VersionCode;
	}

	public void setVersionCode(int versionCode) {
		VersionCode = versionCode;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public boolean getIsRemoveOk() {
		return IsRemoveOk;
	}

	public void setIsRemoveOk(boolean isRemoveOk) {
		IsRemoveOk = isRemoveOk;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getDataDir() {
		return DataDir;
	}

	public void setDataDir(String dataDir) {
		DataDir = dataDir;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPackageName() {
		return PackageName;
	}

	public void setPackageName(String packageName) {
		PackageName = packageName;
	}

	public String getPermission() {
		return Permission;
	}

	public void setPermission(String permission) {
		Permission = permission;
	}

	public String getSourceDir() {
		return SourceDir;
	}

	public void setSourceDir(String sourceDir) {
		SourceDir = sourceDir;
	}

	public int getSDKVersion() {
		return SDKVersion;
	}

	public void setSDKVersion(int sdkVersion) {
		SDKVersion = sdkVersion;
	}

	public int getUID() {
		return UID;
	}

	public void setUID(int uid) {
		UID = uid;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}
}
