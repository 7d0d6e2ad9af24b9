/*
 * Holds process-wide state for a remote support session in one lazily built singleton: manager
 * references, connection and version data from the server, session flags, screen and control
 * scales, and a list of open activities. The key server address comes either from getKmsAddr,
 * which reads a plain-text reply, or from getMobileInfo, which parses a JSON profile. The fields
 * those calls fill drive the version, force-update and addon checks that follow.
 * getScreenCaptureMethod chooses a capture path from the manufacturer, the Knox API level, the SDK
 * level and the addon state, so its result depends on whether getMobileInfo and checkUseOfAddon
 * have already set mAddonPackageName and mAddonServiceSupportedDevice. Small settings persist in
 * one private SharedPreferences file through typed save, get and remove helpers.
 */
package net.jallanor.anysupport.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import net.jallanor.anysupport.addoption.AddOptionManager;
import net.jallanor.anysupport.addoption.appacesscontrol.AppAccessManager;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.control.ControlManager;
import net.jallanor.anysupport.core.coremanager.CoreManager;
import net.jallanor.anysupport.filetransfer.FileTransferManager;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built only through getInstance; the private constructor sets the defaults for each build
 * variant, and every caller shares one object and its public fields.
 */
public class AnySupportProperties {
	
	private static final String TAG = "AnySupport";

	// Service Info
	private String ADDON_SERVICE_CLASS_NAME = "net.jallanor.anysupport.addon.AddonService";
	/**
	 * The fallback addon package that getMobileInfo assigns when no manufacturer-specific addon
	 * applies; isUseUniversalAddon compares mAddonPackageName against it.
	 */
	public static final String UNIVERSAL_ADDON_PACKAGE_NAME = "net.jallanor.lmmse.androidagent";
	public static final String UNIVERSAL_ADDON_CLASS_NAME = "net.jallanor.anysupport.addon.AddOnActivity";

	/**
	 * Compared case-insensitively with getManufacturer() in the addon, Knox and capture checks; a
	 * match excludes the universal addon fallback and the addon and lollipop-control paths.
	 */
	public static final String MANUFACTURER_SAMSUNG_NAME = "samsung1";
	public static final String MANUFACTURER_PANTECH_NAME = "PANTECH";
	public static final String MANUFACTURER_LGE_NAME = "LGE";
	public static final String MANUFACTURER_NEXELL_NAME = "NEXELL";
	public static final String MANUFACTURER_GOOGLE_NAME = "Google";
	public static final String MANUFACTURER_KT_NAME = "KTTech";
	public static final String MANUFACTURER_ROCKCHIP_NAME = "rockchip";
	public static final String MANUFACTURER_POSBANK_NAME = "posbank";
	public static final String MANUFACTURER_QUBER_NAME = "quber";
	public static final String MANUFACTURER_BLUEBIRD_NAME = "bluebird";
	public static final String MANUFACTURER_KRIZER_NAME = "KRIZER";
	public static final String MANUFACTURER_FYD_NAME = "FYD";
	public static final String MANUFACTURER_TJMEDIA_NAME = "TJMEDIA";
	public static final String MANUFACTURER_TECLAST_NAME = "Teclast";
	public static final String MANUFACTURER_ALPS_NAME = "ALPS";
	public static final String MANUFACTURER_INCAR_NAME = "incar";
	public static final String MANUFACTURER_IMUZ_NAME = "imuz";
	public static final String MANUFACTURER_SCSPRO_NAME = "SCSPRO";

	/**
	 * The single SharedPreferences file that every save, get and remove helper below opens in
	 * private mode.
	 */
	private static final String SHAREDPREFERENCES_TAG = "ANYSUPPORT";
	public static final String SHAREDPREFERENCES_AGENT_NAME = "AGENT_NAME";
	public static final String SHAREDPREFERENCES_AGENT_PHONE = "AGENT_PHONE";
	public static final String SHAREDPREFERENCES_PRIV_IP = "PRIV_IP";	
	public static final String SHAREDPREFERENCES_AMS_SYSTEM_ID = "AMS_SYSTEM_ID";
	public static final String SHAREDPREFERENCES_AMS_LAST_LOG_DATE = "LAST_LOG_DATE";
	public static final String SHAREDPREFERENCES_AMS_LAST_LOG_LINE = "AMS_LAST_LOG_LINE";
	public static final String SHAREDPREFERENCES_START_TIME = "START_TIME";
	public static final String SHAREDPREFERENCES_END_TIME = "END_TIME";
	public static final String SHAREDPREFERENCES_AMS_AGENTVER_SENT = "AGENTVER_SENT";
	public static final String SHAREDPREFERENCES_SAVE_CHAT = "SAVE_CHAT";

	/**
	 * Written only after getMobileInfo succeeds, and only when CustomResource.isSaveServerurlUse
	 * allows it; getServerUrl reads it back under the same condition.
	 */
	public static final String SHAREDPREFERENCES_SERVER_URL = "SERVER_URL";

	/*server request url*/
	private static final String MOBIL_INFO_URL = "/_system/mobileinfo.php";
	/**
	 * getKmsAddr appends this path with an accesscode query to the server URL; getMobileInfo
	 * appends MOBIL_INFO_URL with no query.
	 */
	private static final String CHECK_KMS_URL = "/_system/checkkms.php";
	
	//common reference of singleton instance
	private static volatile AnySupportProperties instance;

	public CoreManager mCoreManager2;
	public TextChatManager mTextChatManager;
	public FileTransferManager mFileTransferManager;
	public AppAccessManager mAppAccessManager;
	public AddOptionManager mAddOptionManager;
	
	// server
	public String mAp2pIP;
	public int mAp2pPort;
	/**
	 * Filled from the profile's "versioncode" by getMobileInfo; checkMainAppVersion compares it
	 * with the installed version code.
	 */
	public int mVersionCodeFromServer;
	/**
	 * The value 1 makes checkMainAppForceUpdate return true; any other value, including the
	 * default 0, means the update is optional.
	 */
	public int mMainForceUpdate;
	/**
	 * Set from the matching manufacturer entry or from the universal fallback in getMobileInfo;
	 * checkAddonAppVersion compares it with the installed addon.
	 */
	public int mAddonVersionCodeFromServer;
	public int mAddonForceUpdate;
	/**
	 * Treated as bit flags: bit 3 gates hasAppAcessableCheckFunctionRight and bit 4 gates
	 * hasDrawDisablePermissionFunctionRight. Nothing in this class assigns it.
	 */
	public int mMobileSetting;

	public ScreenCaptureMethod mScreenCaptureMethod; // 주의 : 다른곳에서 세팅하지 말것
	/**
	 * The AtomicBoolean flags can be read and flipped from different threads without locking; each
	 * holds its initial value until code elsewhere changes it.
	 */
	public AtomicBoolean mIsScreenSharingPaused = new AtomicBoolean(false);
	public AtomicBoolean mIsAutoScreenRotateOn = new AtomicBoolean(true);
	public AtomicBoolean mIsConnected = new AtomicBoolean(false); //DTLS 연결 완료 되면 true
	public AtomicBoolean mIsSessionConnected = new AtomicBoolean(false); //소켓서버와 세션이 붙었을때 true
	public AtomicBoolean mIsSessionResotring = new AtomicBoolean(false); //세션 복원중일때 true
	public AtomicBoolean mIsPermitAgentInput = new AtomicBoolean(true); //원격제어 중단이 풀리면(고객범위 밖으로 나가면) true
	public AtomicBoolean mIsEndFragmentWait = new AtomicBoolean(true);
	/**
	 * Replaced by determineCryptUse from a string resource, so the true default holds only until
	 * that method runs.
	 */
	public boolean mUseCrypt = true;
	/**
	 * Set by determineDediacatedApp; checkUseOfSaumsungDediacatedApp tests it first.
	 */
	public boolean mUseSamsungDediacatedApp = false;
	/**
	 * When false, hasDrawDisablePermissionFunctionRight reports true whatever bit 4 of
	 * mMobileSetting holds.
	 */
	public boolean mAppDrawPermission = true;
	public double mScreenCaptureScale = 1.0;
	public double mControlScale = 1.0;
	public double mReverseScale = 1.0;

	public int mServerNum;
	public int mConnectedShortKey;
	public long mConnectionStartTime;
	public long mConnectionEndTime;

	/**
	 * getMobileInfo resets it to false and then sets it on a manufacturer match or the universal
	 * fallback; checkUseOfAddon also sets it for three manufacturer constants, and
	 * isLollipopControl reads it.
	 */
	public boolean mAddonServiceSupportedDevice; // Addon 적용된 제조사 Device 인가	

	public boolean mLandScapeDevice = false;
	public int mDefaultOrientation = 0;
	public int mCurruntRotation = 0;
	public int mRotationByAgent = 0;

	public boolean mLollipopScreenCaptureStarted = false;
	public int mP2PPort = 7002;
	public int mConnectionType = 443;
	public String mPriIP = "0.0.0.0";
	/**
	 * An empty string or a zero port means "not supplied"; non-empty url-scheme values take
	 * priority in getKmsAddr, getMobileInfo and getServerUrl.
	 */
	public String mUrlSchemeAccessCode = "";
	public String mUrlSchemeKmsAddr = "";
	public String mUrlSchemeAp2pAddr = "";
	public int mUrlSchemeKmsPort = 0;
	public int mUrlSchemeAp2pPort = 0;
	public String mUrlSchemeUrlAddr = "";
	public String mAgentName = "관리자";	
	public String mDeviceName = Build.MODEL;
	public String mAgentPhone = "";
	public ControlManager mControlManager = null;
	public CoreManager mCoreManager = null;
	/**
	 * Every accessor below synchronizes on this list object itself, so all of them share one lock.
	 */
	private ArrayList<Activity> mActivityList = new ArrayList<Activity>();
	/**
	 * getKmsAddr stores the raw trimmed reply body here, while getMobileInfo stores an address
	 * resolved through convertDomainToIPAddr.
	 */
	public String mKmsIP;
	public int mKmsPort;
	public boolean mUsePrescaledCoord = false;
	public double mControlScaleX = 1;
	public double mControlScaleY = 1;
	public double mControlScaleX_land = 1;
	public double mControlScaleY_land = 1;
	/**
	 * Stays null until the constructor or getMobileInfo assigns it; isUseUniversalAddon and
	 * isLollipopControl treat null as "no addon".
	 */
	public String mAddonPackageName;


	/**
	 * Sets the variant defaults; getScreenCaptureMethod later overwrites mScreenCaptureMethod, and
	 * getMobileInfo skips its universal fallback when mAddonPackageName is already set here.
	 */
	private AnySupportProperties()
	{
		// Bluebird 버전은 addon service 방식으로 시작한다.
		if (CustomResource.isBluebirdVer()) {
			mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE;
		} else {
			mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED;
		}

		if (CustomResource.isBluebirdVer()) {
			mAddonPackageName = "net.jallanor.anysupport.addon.bluebird";
		}

		// Only this variant swaps the service class name that getAddonServiceClassName returns.
		if (CustomResource.isMedialogVer()) {
			ADDON_SERVICE_CLASS_NAME = "kr.co.uplus.support.addon.AddonService";
		}
	}

	/**
	 * Only logs; it releases nothing.
	 */
	protected void finalize() throws Throwable
	{
		AnySupportLog.v(TAG, "Properties - getInstance() is finalize");
		super.finalize();
	}
	
	/**
	 * Double-checked locking: the volatile field makes a fully constructed instance visible to
	 * other threads, and the second null check stops two threads that both saw null from each
	 * creating one.
	 */
	public static AnySupportProperties getInstance()
	{
		if(instance == null){
			synchronized(AnySupportProperties.class){
				if(instance == null){
					instance = new AnySupportProperties();
				}
			}
		}
		return instance;
	}
	/**
	 * The lock covers only reading the reference; the caller gets the list object itself, so
	 * changes made through it are seen by the other methods that lock this list.
	 */
	public ArrayList<Activity> getActivityList()
	{
		synchronized (mActivityList)
		{
			return mActivityList;
		}
	}

	public void addActivity(Activity activity) {
		synchronized (mActivityList)
		{
			mActivityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (mActivityList)
		{
			mActivityList.remove(activity);
		}
	}

	/**
	 * Calls clear on each DialogActivity but leaves it open and in the list.
	 */
	public void clearDialogActivity()
	{
		synchronized (mActivityList)
		{
			for (Activity activity : mActivityList)
			{
				if (activity instanceof DialogActivity)
				{
					((DialogActivity)activity).clear();
				}
			}			
		}
	}

	public void finishDialogActivity()
	{
		synchronized (mActivityList)
		{
			// Removing through the iterator avoids the ConcurrentModificationException that a
			// list.remove inside a for-each loop would throw.
			Iterator<Activity> iterator = mActivityList.iterator();
			while(iterator.hasNext())
			{
				Activity tempActivity = iterator.next();
				if(tempActivity instanceof DialogActivity)
				{
					iterator.remove();
					tempActivity.finish();
				}
			}
		}
	}
	
	/**
	 * Finishes every tracked activity but removes none of them from the list here.
	 */
	public void finishAllActivity()
	{
		synchronized (mActivityList)
		{
			for(Activity tempActivity : mActivityList)
			{
				tempActivity.finish();
			}
		}
	}

	/**
	 * The capture paths getScreenCaptureMethod can choose between; the constructor starts from
	 * either ADDON_SERVICE or NOT_PERMITTED.
	 */
	public static enum ScreenCaptureMethod {
		SCREEN_CAPTURE_NOT_PERMITTED,
		SCREEN_CAPTURE_ADDON_SERVICE,
		SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP,
		SCREEN_CAPTURE_SAMSUNG_ELM_OLD,
		SCREEN_CAPTURE_SAMSUNG_ELM,
		SCREEN_CAPTURE_LOLLIPOP,
		SCREEN_CAPTURE_LOLLIPOP_SAMSUNG
	}

	/**
	 * Returns nothing: it recomputes mScreenCaptureMethod in place. It tries the detectors in
	 * order and takes the first that passes, then lets later overrides replace that choice.
	 */
	public void getScreenCaptureMethod(Context context){
		// LOLLIPOP_SAMSUNG is final once reached: later calls return at once, so no check below
		// can move the device off it.
		if(mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG)
		{
			return;
		}
		
		// Order matters because checkUseOfAddon also sets mAddonServiceSupportedDevice as a side
		// effect, which isLollipopControl reads a few lines later.
		if (checkUseOfAddon() == true){
			mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE;
			AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_ADDON_SERVICE>"));
		} else if (checkUseOfSaumsungDediacatedApp(context) == true){
			mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP;
			AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_SAMSUNG_EXCLUSIVE>"));
		} else if (checkUseSamsungElmWithDeviceAdmin(context) == true){
			mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD;
			AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_SAMSUNG_ELM_OLD>"));
		} else if (checkUseOfSamsungElmWithoutDeviceAdmin(context) == true){
			mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM;
			AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_SAMSUNG_ELM>"));
		} else if (useLollipopCapture() == true){
			mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP;
			AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP>"));
		} else {
			mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED;
			AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_NOT_PERMITTED>"));
		}

		// Overrides whatever the cascade picked. For example, an addon device that chose
		// ADDON_SERVICE ends on LOLLIPOP when isLollipopControl is true.
		if (isLollipopControl() == true){
			mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP;
			AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP_CONTROL>"));
		}

		// A device that resolved to the Knox path with Knox API level 11 or higher moves to
		// LOLLIPOP_SAMSUNG when AnySupportUtil.hasOneUI reports true.
		if(mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM){
			
			AnySupportLog.v(TAG, String.format("[Main] One UI Version : %s", AnySupportUtil.getOneUiVersion(context)));
			if(AnySupportUtil.hasOneUI(context)){
				mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG;
				AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP_CONTROL> - OneUI > 1.0"));
			}
		}
		
		// SM-T290 특수처리
		if(Build.MODEL.equals("SM-T290")){
			// One device model is forced to LOLLIPOP_SAMSUNG whatever the checks above chose; only
			// the universal addon check below can still replace it.
			mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG;
		}

		// UniversalAddon 체크
		if(isUseUniversalAddon() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			// This is the last word: with the universal addon in use on API level 24 (N) or
			// higher, the result is LOLLIPOP even after the model override above.
			mScreenCaptureMethod =  ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP;
		}
	}

	// https: the server certificate is checked against the platform's trust store
	private static void setHttps(){
		try {
			// Passing null key and trust managers makes the context use the platform defaults.
			// Each call replaces the process-wide default socket factory, which affects every
			// later HttpsURLConnection. On failure the exception is only printed and the previous
			// default stays in place.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// http host 인증
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session)
		{
			return true;
		}
	};

	/**
	 * Returns true once mKmsIP is set, either from the url-scheme address or from the server's
	 * plain-text reply; it returns false on any network or read failure. It never touches
	 * mKmsPort.
	 */
	public boolean getKmsAddr(Context parentContext, int accessCode) {		
	    
		// url scheme으로 받은 주소가 있으면 그대로 사용
		if (!mUrlSchemeKmsAddr.isEmpty())
		{
			// No network request: the url-scheme value is stored unresolved, unlike the
			// convertDomainToIPAddr path in getMobileInfo.
			mKmsIP = mUrlSchemeKmsAddr;
			return true;
		}

		HttpURLConnection httpConn = null;
	    String data = "";
	    BufferedReader br = null;
	    BufferedInputStream htmlReader = null;
	    
	    String serverUrl = this.getServerUrl(parentContext);
	    
	    boolean isHttps = false;
	    // A URL with no scheme defaults to https here, whereas getMobileInfo defaults the same
	    // input to http.
	    if (serverUrl.startsWith("http://") == true) 
	    {
	    	isHttps = false;
	    } 
	    else if (serverUrl.startsWith("https://") == true) 
	    {
	    	isHttps = true;
	    }
	    else
	    {
	    	isHttps = true;
	    	serverUrl = "https://" + serverUrl;
	    }

	    String url = serverUrl + String.format("%s?accesscode=%d", CHECK_KMS_URL, accessCode);
	    
	    try {	    	
	    	URL u = new URL(url);
	    	
	    	if(isHttps == true)
	    	{
	    		setHttps();
	    		HttpsURLConnection httpsConn = (HttpsURLConnection)u.openConnection();
	    		
	    		httpConn   = httpsConn;
	    		
	    		if (serverUrl.contains("support.customer.example") ||
	    			serverUrl.contains("test.vendor.example") ||
	    			serverUrl.contains("192.168.1.10") || 
	    			serverUrl.contains("203.0.113.63"))
	    		{
	    			httpsConn.setHostnameVerifier(DO_NOT_VERIFY);
	    		}
	    		
	    	}
	    	else
	    	{
	    		httpConn = (HttpURLConnection)u.openConnection();
	    	}
	    	
			httpConn.setRequestMethod("GET");
			// The connect timeout is 5000 ms; no read timeout is set, so a stalled reply blocks on
			// the calling thread.
			httpConn.setConnectTimeout(5000);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);  
			
			// getResponseCode sends the request here, inside the log call, before the body is
			// read.
			AnySupportLog.v(TAG, String.format("[Main<->Web] get kmsAddr <url : %s><status : %d>", url, httpConn.getResponseCode()));
						
			// HttpURLConnection.getInputStream throws for an error status, which sends control to
			// the catch block and a false result.
			htmlReader = new BufferedInputStream(httpConn.getInputStream()); 
			br = new BufferedReader(new InputStreamReader(htmlReader,"UTF-8"));
						
			String temp = "";
			
			// readLine drops line breaks, so a reply spread over several lines is joined into one
			// string.
			while( (temp = br.readLine()) != null) {
				data += temp;
			}
			
			// An empty body still reaches the true return below, leaving mKmsIP as an empty
			// string.
			mKmsIP = data.trim();

			AnySupportLog.v(TAG, String.format("[Main<->Web] get kmsAddr <mKmsIP : %s>", data));

		} catch (Exception e) {
			AnySupportLog.v(TAG, String.format("[Main<->Web] get kmsAddr <error : %s>", e.toString()));
			return false;
		}
		finally {
			// This block also runs after the catch returns false, so the connection is closed on
			// both outcomes.
			if( httpConn != null) {
				httpConn.disconnect();
			}
			
			if(br != null) {
				try {
					br.close();
				} catch (Exception e) {
					AnySupportLog.v(TAG, String.format("[Main<->Web] get kmsAddr <error : %s>", e.toString()));
				}
			}
			
			if(htmlReader != null) {
				try {
					htmlReader.close();
				} catch (Exception e) {
					AnySupportLog.v(TAG, String.format("[Main<->Web] get kmsAddr <error : %s>", e.toString()));
				}
			}
		}	    	   
		return true;
	}

	/**
	 * Returns true only if the whole profile parses. Fields assigned before a failing key keep
	 * their new values even when the result is false.
	 */
	public boolean getMobileInfo(Context parentContext){
		// Reset on each call so an earlier match does not carry over, although mAddonPackageName
		// itself is not reset.
		mAddonServiceSupportedDevice = false;

		HttpURLConnection httpConn = null;
	    BufferedInputStream htmlReader = null;
	    BufferedReader br = null;
		String data = "";

		String serverUrl = this.getServerUrl(parentContext);
		// The URL gets the scheme prefix below, but serverUrl stays as getServerUrl returned it
		// for the save at the end.
		String url = getServerUrl(parentContext) + MOBIL_INFO_URL;
				
		boolean isHttps = false;
		if (url.startsWith("http://") == true) 
		{
			isHttps = false;
		} 
		else if (url.startsWith("https://") == true) 
		{
			isHttps = true;
		}
		else
		{
			// Unlike getKmsAddr, input with no scheme is sent over plain http.
			url = "http://" + url;
			isHttps = false;
		}
		
		boolean bResult = false;
		
		try {
			URL u = new URL(url);
			
			if(isHttps)
			{
				setHttps();
				httpConn = (HttpsURLConnection)u.openConnection();
			}
			else
			{
				httpConn = (HttpURLConnection)u.openConnection();
			}
			
			httpConn.setConnectTimeout(5000);  
			httpConn.setDoOutput(true);  
			httpConn.setUseCaches(false);  

	        AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <url : %s><status : %d>", url, httpConn.getResponseCode()));
			
			htmlReader = new BufferedInputStream(httpConn.getInputStream()); 
			br = new BufferedReader(new InputStreamReader(htmlReader,"UTF-8"));  
			String temp;  
			
			while((temp = br.readLine()) != null )  {
				  data += temp;  
			}
			
			data = data.trim();
			
			JSONObject jObj = new JSONObject(data);
			// Expects an object whose "mobile" array holds a profile at index 0, and that profile
			// must hold a "supportedList" array.
			JSONObject mobileInfo = jObj.getJSONArray("mobile").getJSONObject(0);
			
			// universal addon 버전 정보의 기본 값
			int addonVersion = 427;
			// These defaults apply only when the supported list has no entry for
			// UNIVERSAL_ADDON_PACKAGE_NAME.
			int addonForcedUpdate = 1;

			JSONArray supportList = mobileInfo.getJSONArray("supportedList");
			// Later matching entries overwrite earlier ones, and one entry can match both the
			// manufacturer test and the universal package test.
			for(int i = 0 ; i < supportList.length() ; i++){
				JSONObject supportedInfo = supportList.getJSONObject(i);
				
				String supportedManufacturer = supportedInfo.getString("Manufacturer");
				String supportedPackageName = supportedInfo.getString("PackageName");
				int supportedVersion = supportedInfo.getInt("VersionCode");
				int supportedForcedUpdate = supportedInfo.getInt("addonForceUpdate");
				
				// A manufacturer match takes that entry's package, version and force flag, and
				// marks the device as addon-supported.
				if(supportedManufacturer.compareToIgnoreCase(getManufacturer()) == 0){
					mAddonPackageName = supportedPackageName;
					mAddonVersionCodeFromServer = supportedVersion;
					mAddonForceUpdate = supportedForcedUpdate;
					mAddonServiceSupportedDevice = true;
				}
				if(supportedPackageName.compareToIgnoreCase(UNIVERSAL_ADDON_PACKAGE_NAME) == 0){
					addonVersion = supportedVersion;
					addonForcedUpdate = supportedForcedUpdate;
				}
				
				AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <Manufacturer : %s><PackageName : %s><Versioncode : %d><addonForceUpdate : %d>", supportedManufacturer, supportedPackageName, supportedVersion, supportedForcedUpdate));
			}
		
			// 제조사 전용 addon이 없으면 universal addon 사용
			if(mAddonPackageName == null)
			{
				// The fallback runs only while no package is set and the manufacturer is not
				// MANUFACTURER_SAMSUNG_NAME; a package set by the constructor or an earlier call
				// blocks it.
				if (getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) == false) {
					mAddonPackageName = UNIVERSAL_ADDON_PACKAGE_NAME;
					mAddonVersionCodeFromServer = addonVersion;
					mAddonForceUpdate = addonForcedUpdate;
					mAddonServiceSupportedDevice = true;
				}
			}
			
			// Either branch stores an IPv4 text address when one resolves, so mKmsIP here is never
			// the raw domain unless resolution finds no IPv4 address or fails.
			if(mUrlSchemeKmsAddr.isEmpty())
			{
				// 서버에서 받은 도메인을 IP로 변환 후 로그남기고. 저장
				mKmsIP = convertDomainToIPAddr(mobileInfo.getString("ServerIP"));
				AnySupportLog.v(TAG, String.format("[Main<->Web] convert Domain To IPAddr <domain : %s><ip : %s>", mobileInfo.getString("ServerIP"), mKmsIP));
			}
			else
			{
				// url scheme으로 받은 도메인을 IP로 변환 후 로그남기고. 저장	
				mKmsIP = convertDomainToIPAddr(mUrlSchemeKmsAddr);
				AnySupportLog.v(TAG, String.format("[Main<->Web] convert Domain To IPAddr(url scheme) <domain : %s><ip : %s>", mUrlSchemeKmsAddr, mKmsIP));				
			}
			
			// A url-scheme port of 0 means "not supplied", so only then is the profile's
			// "ServerPort" required.
			if(mUrlSchemeKmsPort == 0)
			{
				mKmsPort = mobileInfo.getInt("ServerPort");
			}
			else
			{
				mKmsPort = mUrlSchemeKmsPort;
			}

			// "Ap2pIP" and "Ap2pPort" are optional; when absent, any url-scheme values stay as
			// they were.
			if(mobileInfo.has("Ap2pIP")==true){
				mUrlSchemeAp2pAddr = mobileInfo.getString("Ap2pIP");
				AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <Ap2pIP : %s>", mUrlSchemeAp2pAddr));
			}
			
			if(mobileInfo.has("Ap2pPort")==true){
				mUrlSchemeAp2pPort = mobileInfo.getInt("Ap2pPort");
				AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <Ap2pPort : %d>", mUrlSchemeAp2pPort));
			}
			
			// "versioncode" and "mainForceUpdate" are required; getInt throws if either is
			// missing, and the method returns false.
			mVersionCodeFromServer = mobileInfo.getInt("versioncode");
			
			mMainForceUpdate = mobileInfo.getInt("mainForceUpdate");

			AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <ServerIP : %s><ServerPort : %d><versioncode : %d><mainForceUpdate : %d>", mKmsIP, mKmsPort, mVersionCodeFromServer, mMainForceUpdate));

			bResult = true;
			
		} catch (Exception e) {
			AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <error : %s>", e.toString()));
			bResult = false;
		}
		finally {
			if( httpConn != null) {
				httpConn.disconnect();
			}
			
			if(br != null) {
				try {
					br.close();
				} catch (Exception e) {
					AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <error : %s>", e.toString()));
				}
			}
			
			if(htmlReader != null) {
				try {
					htmlReader.close();
				} catch (Exception e) {
					AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <error : %s>", e.toString()));
				}
			}
		}
		
		// Persisting only on success keeps a working URL from being replaced by one that just
		// failed.
		if(bResult == true) {
			setServerUrl(parentContext, serverUrl);
		}
		return bResult;
	}
	
	public String getMainAppVersionNanme(Context parentContext){
		return AnySupportUtil.getApplicationVersionName(parentContext, parentContext.getPackageName());
	}
	public String getAddonAppVersionNanme(Context parentContext){
		return AnySupportUtil.getApplicationVersionName(parentContext, getAddonPackageName());
	}
	/**
	 * Exempt build variants always pass. Otherwise the check fails only when the server's code is
	 * strictly higher: server 120 against installed 118 gives false, while equal codes give true.
	 */
	public boolean checkMainAppVersion(Context parentContext){

		boolean bResult = true;

		if (CustomResource.isKiccVer() == true || (CustomResource.isChunjaeVer(parentContext)) || CustomResource.IsSamsungLifeVer())
		{
			return bResult;
		}
		else
		{
			AnySupportLog.v(TAG, String.format("[Main] check Main App Version <currentVesion : %d><serverVesion : %d>", AnySupportUtil.getApplicationVersion(parentContext, parentContext.getPackageName()),
					AnySupportProperties.getInstance().mVersionCodeFromServer));

			if(AnySupportProperties.getInstance().mVersionCodeFromServer > AnySupportUtil.getApplicationVersion(parentContext, parentContext.getPackageName()))
			{
				bResult = false;
			}
		}
		
		return bResult;
	}
	/**
	 * Same rule as checkMainAppVersion, applied to the installed version of getAddonPackageName().
	 */
	public boolean checkAddonAppVersion(Context parentContext){

		boolean bResult = true;

		if (CustomResource.isKiccVer() == true || CustomResource.isChunjaeVer(parentContext) || CustomResource.IsSamsungLifeVer() )
		{
			return bResult;
		}
		else
		{
			AnySupportLog.v(TAG, String.format("[Main] check Addon App Version <currentVesion : %d><serverVesion : %d>", AnySupportUtil.getApplicationVersion(parentContext, getAddonPackageName()),
					AnySupportProperties.getInstance().mAddonVersionCodeFromServer));

			if(AnySupportProperties.getInstance().mAddonVersionCodeFromServer > AnySupportUtil.getApplicationVersion(parentContext, getAddonPackageName()))
			{
				bResult = false;
			}
		}

		return bResult;
	}
	/**
	 * Exempt variants always report installed; otherwise it asks
	 * AnySupportUtil.checkApplicationInstall about the current addon package.
	 */
	public boolean checkAddonInstall(Context parentContext){
		
		if (CustomResource.isKiccVer() == true || CustomResource.isChunjaeVer(parentContext) || CustomResource.IsSamsungLifeVer())
		{
			return true;
		}
		else
		{
			return AnySupportUtil.checkApplicationInstall(parentContext, getAddonPackageName());
		}
	}
	/**
	 * Exempt variants never force an update; otherwise only mMainForceUpdate equal to 1 does.
	 */
	public boolean checkMainAppForceUpdate(Context parentContext){
		
		if (CustomResource.isKiccVer() == true || CustomResource.isChunjaeVer(parentContext) || CustomResource.IsSamsungLifeVer())
		{
			return false;
		}
		else
		{
			if(AnySupportProperties.getInstance().mMainForceUpdate == 1)
			{
				return true;
			}
		}

		return false;
	}
	public boolean checkAddonAppForceUpdate(Context parentContext){

		if (CustomResource.isKiccVer() == true || CustomResource.isChunjaeVer(parentContext) || CustomResource.IsSamsungLifeVer())
		{
			return false;
		}
		else
		{
			if(AnySupportProperties.getInstance().mAddonForceUpdate == 1)
			{
				return true;
			}
		}

		return false;
	}
	/**
	 * True if either the addon or the package that getUnAppropriatePackageName names is installed;
	 * through checkAddonInstall, exempt variants always get true.
	 */
	public boolean checkUnsupportedApp(Context parentContext){
		if(checkAddonInstall(parentContext) == true)
		{
			return true;
		}
		if(AnySupportUtil.checkApplicationInstall(parentContext, getUnAppropriatePackageName(parentContext)) == true)
		{
			return true;
		}
		return false;
	}
	/**
	 * Each uninstall runs only if its own install check passes; both can run in one call.
	 */
	public void uninstallUnsupportedAppDialog(Context parentContext){

		if(checkAddonInstall(parentContext) == true)
		{
			AnySupportUtil.uninstallApp(parentContext, getAddonPackageName());
		}
		if(AnySupportUtil.checkApplicationInstall(parentContext, getUnAppropriatePackageName(parentContext)) == true)
		{
			AnySupportUtil.uninstallApp(parentContext, getUnAppropriatePackageName(parentContext));
		}
	}

	/**
	 * Gets the add on package name.
	 *
	 * @return the add on package name
	 */
	public String getAddonPackageName()
	{
		return mAddonPackageName;
	}

	/**
	 * False when there is no addon package or the process runs under UID 0, 1000, 1001 or 1002;
	 * otherwise true only for an exact, case-sensitive match with UNIVERSAL_ADDON_PACKAGE_NAME.
	 */
	public boolean isUseUniversalAddon()
	{
		if(mAddonPackageName == null)
		{
			return false;
		}
		else
		{
			int myUid = android.os.Process.myUid();
			// UID가 0, 1000(rooting 등), 1001, 1002(multiuser)인 경우 addon을 사용하지 않는다.
			if( myUid == 0 || myUid == 1000 || myUid == 1001 || myUid == 1002)
			{
				return false;
			}
		}
		return mAddonPackageName.equals(UNIVERSAL_ADDON_PACKAGE_NAME);
	}
	
	public void uninstallUnsupportedApp(Context parentActivity){
		checkAddonInstall(parentActivity);
	}

	/**
	 * Picks between two string resources by the same test getUnAppropriatePackageName uses, so the
	 * two methods always return opposite names.
	 */
	public String getAppropriatePackageName(Context parentContext) {
		if (checkUseOfSaumsungDediacatedApp(parentContext) == true) {
			return parentContext.getResources().getString(R.string.samsung_package_name);
		} else {
			return parentContext.getResources().getString(R.string.default_package_name);
		}
	}

	public String getUnAppropriatePackageName(Context parentContext) {
		if (checkUseOfSaumsungDediacatedApp(parentContext) == true) {
			return parentContext.getResources().getString(R.string.default_package_name);
		} else {
			return parentContext.getResources().getString(R.string.samsung_package_name);
		}
	}
	
	//== ServiceClass 가져오기
	public String getAddonServiceClassName(){
		return ADDON_SERVICE_CLASS_NAME;
	}

	//== Manufacturer 가져오기
	public static String getManufacturer()
	{
		// On this variant every manufacturer comparison in the class sees
		// MANUFACTURER_BLUEBIRD_NAME instead of the platform's value.
		if (CustomResource.isBluebirdVer())
		{
			return MANUFACTURER_BLUEBIRD_NAME;
		}

		return Build.MANUFACTURER;
	}

	//Addon 에이전트를 통해 원격제어가 가능한지 검사
	public boolean checkUseOfAddon() {
		if (isSupportedOS() == false){
			return false;
		}

		// Agent 로 원격제어가 가능한 모델
		if (getManufacturer().equalsIgnoreCase(MANUFACTURER_NEXELL_NAME) == true) {
			mAddonServiceSupportedDevice = true;
		} else if (getManufacturer().equalsIgnoreCase(MANUFACTURER_LGE_NAME) == true) {
			mAddonServiceSupportedDevice = true;
		} else if (getManufacturer().equalsIgnoreCase(MANUFACTURER_KRIZER_NAME) == true) {
			mAddonServiceSupportedDevice = true;
		}
		
		if (mAddonServiceSupportedDevice == false) {
			return false;
		}

		// Agent 설치가 되었지만 Samsung 이면 원격제어 불가 (후에 Samsung Elm 와 같이 처리한다.)
		if (getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) == true) {
			// Even a supported device whose manufacturer equals MANUFACTURER_SAMSUNG_NAME is
			// refused here; it falls through to the Knox checks in getScreenCaptureMethod.
			return false;
		}

		return true;
	}

	//삼성 전용 앱 사용 여부 검사 (현재는 항상 false)
	public boolean checkUseOfSaumsungDediacatedApp(Context parentContext) {
		if (mUseSamsungDediacatedApp == false) {
			return false;
		}

		if (getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) == true) {
			return false;
		}
		return false;
	}
	
	//Knox API 레벨이 11 이상인지 검사
	private boolean isElmSDKVersion5orHigh(Context parentContext)
	{
		boolean bResult = false;
		
		// The cut-off is Knox API level 11; it selects between the ELM_OLD and ELM capture paths.
		if (EnterpriseDeviceManager.getAPILevel() >= 11)
		{
			bResult = true;
		}
		return bResult;
	}
	/**
	 * The complement of checkUseSamsungElmWithDeviceAdmin on the same manufacturer: true only at
	 * Knox API level 11 or higher.
	 */
	private boolean checkUseOfSamsungElmWithoutDeviceAdmin(Context parentContext) {
		
		// samsung 디바이스가 아닌 경우
		if(getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) == false)
		{
			return false; 
		}
		
		// Samsung Elm 버젼 5 미만
		if(isElmSDKVersion5orHigh(parentContext) == false)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * True only below Knox API level 11, so on a matching device exactly one of the two Knox
	 * checks passes.
	 */
	private boolean checkUseSamsungElmWithDeviceAdmin(Context parentContext) {
		
		// samsung 디바이스가 아닌 경우
		if(getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) == false)
		{
			return false; 
		}

		// Samsung Elm 버젼 5 미만
		if(isElmSDKVersion5orHigh(parentContext) == false)
		{
			return true; 
		}
		else
		{
			return false;
		}
	}
	
	private boolean useLollipopCapture() {
		if(!isSupportedOS())
		{
			return false;
		}
		
		return true;
	}

	/**
	 * @return Knox API 레벨이 24 이상이면 true
	 */
	public static boolean checkUseOfKnoxSDK() {
		// The threshold is Knox API level 24; unlike getKnoxAPILevel, this method does not catch
		// exceptions from the level query.
		if(EnterpriseDeviceManager.getAPILevel() >= 24)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public static int getKnoxAPILevel(){
		int iResult = 0;
		try{
			// Any exception from the Knox query leaves the result at 0.
			iResult = EnterpriseDeviceManager.getAPILevel();
		}catch (Exception e){
		}
		return iResult;
	}
	public static boolean isSupportedOS() {
		
		CustomResource.IsLinkEightVer();
		return true;
	}
	
	/**
	 * With a package set and a manufacturer other than MANUFACTURER_SAMSUNG_NAME, the result is
	 * true when the SDK level is above 23 or the universal addon is in use. For example, SDK 23
	 * with the universal addon gives true, while SDK 23 with a manufacturer addon gives false.
	 */
	public boolean isLollipopControl(){

		if (mAddonPackageName == null){
			return false;
		}

		if(getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) == true){
			return false;
		}
		
		if (getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) == false
			&& mAddonServiceSupportedDevice == true
			&& Build.VERSION.SDK_INT > 23) 
		{
			return true;
		}
		if(isUseUniversalAddon()){
			return true;
		}
		if(Build.VERSION.SDK_INT > 23){
			// TODO - 이부분에서 addon 설치가 되어있는지 확인해야 할지
			return true;
		}
		return false;
	}

	//== 서버 URL 읽기
	public String getServerUrl(Context context) {
		// Priority is the url-scheme address, then the saved preference if the variant enables
		// saving, then the resource default, which also serves as the preference fallback.
		String serverUrl = context.getResources().getString(R.string.default_server_url);

		if( !mUrlSchemeUrlAddr.isEmpty() )
		{
			// The trimmed value is written back so that later reads and checks see it without
			// surrounding spaces.
			mUrlSchemeUrlAddr = mUrlSchemeUrlAddr.trim();

			serverUrl = mUrlSchemeUrlAddr;
		}
		else if (CustomResource.isSaveServerurlUse(context)) {
			serverUrl = getInformation(context, AnySupportProperties.SHAREDPREFERENCES_SERVER_URL, serverUrl);
		}
		return serverUrl;
	}

	//== 서버 URL 쓰기
	public void setServerUrl(Context context, String url) {				
		if (CustomResource.isSaveServerurlUse(context)) {
			saveInformation(context, SHAREDPREFERENCES_SERVER_URL, url);
		}
	}

	//== 채팅 로그 저장 셋팅 읽기
	public Boolean getSaveChat(Context context) {
		// Chat saving defaults to on when the key has never been written.
		Boolean aResult = true;
		aResult = getBooleanInformation(context, SHAREDPREFERENCES_SAVE_CHAT, aResult);
		return aResult;
	}

	//== 채팅 로그 저장 셋팅 쓰기
	public void setSaveChat(Context context, boolean saveChat) {
		saveInformation(context, SHAREDPREFERENCES_SAVE_CHAT, saveChat);
	}
	
	//== 설정화면접근체크 권한 체크
	public boolean hasAppAcessableCheckFunctionRight() {
		
		boolean bHasRight = true;
		
		// The shift binds tighter than &, so this reads bit 3. For example, mMobileSetting 8
		// grants the right, while 16 denies it.
		if((mMobileSetting>>3 & 0x1) == 0){
			bHasRight = false;
		}
		
		return bHasRight;
	}
	
	//== 파일전송알림추가 권한 체크
	public boolean hasFiletransferPermissionCheckFunctionRight() {
		return false;
	}

	//== 앱 그림그리기 비허용 권한 체크
	public boolean hasDrawDisablePermissionFunctionRight() {
		
		boolean bHasRight = true;
		
		// Reads bit 4: mMobileSetting 16 grants the right, and 8 does not unless the
		// draw-permission override below applies.
		if((mMobileSetting>>4 & 0x1) == 0){
			bHasRight = false;
		}

		if(mAppDrawPermission == false) {
			bHasRight = true;
		}
		
		return bHasRight;
	}

	//== 사설 IP 쓰기
	public void setPrivIP(Context context, String privIP) {
		saveInformation(context, SHAREDPREFERENCES_PRIV_IP, privIP);
	}

	//== 사설 IP 읽기
	public String getPrivIP(Context context) {
		// Default returned when no private IP has been saved.
		String privIP = "0.0.0.0";
		return getInformation(context, SHAREDPREFERENCES_PRIV_IP, privIP);
	}

	//== AMS System ID 쓰기
	public void setSavedSystemId(Context context, String sysId) {
		saveInformation(context, SHAREDPREFERENCES_AMS_SYSTEM_ID, sysId);
	}

	//== AMS System ID 읽기
	public String getSavedSystemId(Context context) {
		String savedSysId = "";
		return getInformation(context, SHAREDPREFERENCES_AMS_SYSTEM_ID, savedSysId);
	}

	//== AgentVer 쓰기
	public void setSavedAgentVer(Context context, String agentVer) {
		saveInformation(context, SHAREDPREFERENCES_AMS_AGENTVER_SENT, agentVer);
	}

	//== AgentVer 읽기
	public String getSavedAgentVer(Context context) {
		String savedAgentVer = "";
		return getInformation(context, SHAREDPREFERENCES_AMS_AGENTVER_SENT, savedAgentVer);
	}

	//== AMS 로그라인 쓰기
	public void setAmsLastLogLine(Context context, long lastLineNum) {
		saveInformation(context, SHAREDPREFERENCES_AMS_LAST_LOG_LINE, lastLineNum);
	}

	//== AMS 로그라인 읽기
	public long getAmsLastLogLine(Context context) {		
		// When the stored day differs from today's stamp, the result is 0, so counting restarts
		// from the first line each new day without clearing the stored value.
		if (isAmsLogDateChanged(context) == true) {
			return 0L;
		} else {
			return getLongInformation(context, SHAREDPREFERENCES_AMS_LAST_LOG_LINE);
		}
	}

	//== AMS 로그타임스탬프 쓰기
	public void setAmsLastLogDate(Context context) {
		saveInformation(context, SHAREDPREFERENCES_AMS_LAST_LOG_DATE, getLogTimeStamp());
	}

	//== AMS 로그타임스탬프 읽기
	public String getAmsLastLogDate(Context context) {
		// The fallback is a fixed placeholder that never equals a real stamp, so before the first
		// save isAmsLogDateChanged reports a change.
		return getInformation(context, SHAREDPREFERENCES_AMS_LAST_LOG_DATE, "0000-00-00");
	}

	//== AMS 로그타임스탬프 변경검사
	public boolean isAmsLogDateChanged(Context context) {
		// Both sides are trimmed and compared as yyyy-MM-dd strings, so any change of calendar day
		// counts, while times within the same day do not.
		final boolean isChanged = !getLogTimeStamp().trim().equals(getAmsLastLogDate(context).trim());
		
		return isChanged;
	}

	//== AMS 로그타임스탬프 생성
	public static String getLogTimeStamp() {
		// A new formatter is built on each call, in the default time zone and locale.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		Date t = new Date();
		String logStamp = s.format(t);

		return logStamp;
	}
	
	//== 크립트 사용 여부 결정
	public void determineCryptUse(Context context)
	{		
		// Any case of "use" in the resource enables crypt (for example "USE"); every other value
		// disables it.
		mUseCrypt = context.getResources().getString(R.string.crypt).compareToIgnoreCase("use") == 0 ? true : false;
		AnySupportLog.v(TAG, "[Main] Crypt Use : " + mUseCrypt);
	}
	
	public void determineDediacatedApp(Context context)
	{
		// Same rule as determineCryptUse, applied to the dedicated-app resource.
		mUseSamsungDediacatedApp = context.getResources().getString(R.string.samsungDediacatedApp).compareToIgnoreCase("use") == 0 ? true : false;
		AnySupportLog.v(TAG, "[Main] Samsung Dediacated App Use : " + mUseSamsungDediacatedApp);
	}
	
	//== SharedPrefernces 쓰기 시작 ======================================================
	public void saveInformation (Context context, String target, String value) {
		// commit writes synchronously and blocks the caller until the write finishes; its boolean
		// result is ignored in all three overloads.
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putString(target, value);
		prefEdit.commit();
	}
	public void saveInformation (Context context, String target, long value) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putLong(target, value);
		prefEdit.commit();
	}
	public void saveInformation(Context context,  String target, boolean value) 
	{
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putBoolean(target, value);
		prefEdit.commit();
	}
	//== SharedPrefernces 쓰기 끝 =========================================================

	//== SharedPrefernces 읽기 시작 ======================================================
	public String getInformation(Context context, String target) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		// Returns an empty string when the key is absent. Reading a key stored under another type
		// throws a ClassCastException from SharedPreferences.
		return pref.getString(target, "");
	}
	public String getInformation(Context context, String target, String defaultString) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		return pref.getString(target, defaultString);
	}
	public long getLongInformation(Context context, String target) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		// Returns 0 when the key is absent, which getAmsLastLogLine also uses for a new day.
		return pref.getLong(target, 0);
	}
	public boolean getBooleanInformation(Context context, String target, boolean defaultValue)
	{
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		return pref.getBoolean(target, defaultValue);
	}
	//== SharedPrefernces 읽기 끝 =========================================================
	
	//== SharedPrefernces 지우기 시작 =====================================================
	public void removeInformation(Context context, String target) {
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.remove(target);
		prefEdit.commit();
	}

	public void removeAllInformation(Context context) 
	{
		SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		// Clears every key in the shared file, including the server URL, system id and chat
		// setting.
		prefEdit.clear();
		prefEdit.commit();
	}
	//== SharedPrefernces 지우기 끝 =========================================================
	
	public static String convertDomainToIPAddr(String domain)
	{
		try {
			InetAddress[] address = InetAddress.getAllByName(domain);
			String[] listS = new String[address.length];
			for (int i = 0; i < address.length; i++) {
				listS[i] = address[i].getHostAddress();
				
				// ipv6 제외. ipv4만 사용
				if(address[i] instanceof Inet4Address)
				{
					return address[i].getHostAddress().trim();
				}
			}
		} catch (Exception e) {
			return domain.replace("http://", "").replace("https://", "").trim();
		}
		
		// IPv4 주소가 없으면 입력값 그대로 반환
		return domain;
	}

}
