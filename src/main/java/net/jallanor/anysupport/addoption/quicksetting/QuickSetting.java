/*
 * Reads and changes device settings for a quick-settings screen, through the Settings provider
 * tables, Android system services, and reflective calls to framework methods that are not in the
 * public SDK. Many getters return the stored int value, such as 0 or 1, and fall back to 2 (in a
 * few cases -1 or 0) when the value can't be read. Setters return the boolean from putInt,
 * putFloat or putString, or from a reflective call. The constructor gathers the managers once and
 * builds a BluetoothPan proxy by reflection; the Bluetooth tether methods use that proxy, and
 * release closes it. getLanguageList must run before setDeviceLanguage, because it fills the
 * locale array that setDeviceLanguage searches.
 */
package net.jallanor.anysupport.addoption.quicksetting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import net.jallanor.anysupport.util.AnySupportLog;

/**
 * One instance holds the managers, the resolver and the reflective Bluetooth PAN handles made in
 * its constructor, and every method works through them. Many getters branch on osVersion 17, the
 * API level that added Settings.Global.
 */
public class QuickSetting {
	private final String TAG 			= "QuickMenu";

	private BluetoothAdapter bluetoothAdapter 			= null;
	/**
	 * Reflective handles for android.bluetooth.BluetoothPan. The constructor fills them in a fixed
	 * order, so a failure at one step leaves that handle and every later one null. Later users
	 * catch the exceptions this causes.
	 */
	private Class<?> classBluetoothPan 					= null;
	private Constructor<?> BTPanCtor 					= null;
	private Object bluetoothService 					= null;
	/**
	 * The empty Class array serves twice: as the parameter-type list for getDeclaredMethod, and,
	 * cast to Object[], as the empty argument list for invoke.
	 */
	private Class<?>[] noparams 						= new Class<?>[]{};
	private Method isBluetoothTetheringOn 				= null;
	/**
	 * Unlike the other handles, this one is looked up again on each setBluetoothTethering call
	 * rather than in the constructor.
	 */
	private Method setBluetoothTethering  				= null;
	private Method closeBluetoothService 				= null;
	private BluetoothPanServiceListener bluetoothListener = null;

	private final String GOOGLE_SETTINGS_AUTHORITY 		= "com.google.settings";
	/**
	 * getUseLocationForServices queries the partner table behind this URI for the row whose name
	 * column equals USE_LOCATION_FOR_SERVICES, and reads that row's value column.
	 */
	private final Uri GOOGLE_SETTINGS_CONTENT_URI 		= Uri.parse("content://com.google.settings/partner");
	private final String NAME 							= "name";
	private final String VALUE 							= "value";
	private final String USE_LOCATION_FOR_SERVICES 		= "use_location_for_services";

	/**
	 * getUseLocationForServices returns the literal 2 for a missing or unreadable value, which is
	 * the same number as USE_LOCATION_FOR_SERVICES_NOT_SET.
	 */
	public final int USE_LOCATION_FOR_SERVICES_OFF 		= 0;
	public final int USE_LOCATION_FOR_SERVICES_ON 		= 1;
	public final int USE_LOCATION_FOR_SERVICES_NOT_SET 	= 2;

	/**
	 * These are the selectors accepted by setDateDisplayType(int); each maps to one date pattern
	 * string there.
	 */
	private final int DATE_TYPE_MM_DD_YYYY 				= 0;
	private final int DATE_TYPE_DD_MM_YYYY 				= 1;
	private final int DATE_TYPE_YYYY_MM_DD 				= 2;

	private Context parentContext;
	private ConnectivityManager connectivityManager;
	private RingtoneManager ringtoneManager;
	/**
	 * Despite its name, this is a second RingtoneManager. getAlarmSoundList replaces it on every
	 * call and sets it to the notification type.
	 */
	private RingtoneManager alarmManager;
	private LocationManager locationManager;
	/**
	 * Stays null until getLanguageList runs. If setDeviceLanguage runs first, reading its length
	 * throws, and the catch block ends the call without changing the configuration.
	 */
	private Locale[] localeList;
	private Locale localeDefault;
	private ContentResolver contentResolver;
	private NfcManager nfcManager;
	private NfcAdapter nfcAdapter;
	/**
	 * Captured once from SDK_INT. Branches compare it with 17, where many keys moved to
	 * Settings.Global, and with 19, from which LOCATION_MODE is read.
	 */
	private int osVersion;

	/**
	 * Every manager is fetched here once, so each later call reuses the same service objects. The
	 * Bluetooth PAN setup at the end may fail without failing construction.
	 */
	public QuickSetting(Context context) {
		parentContext = context;
		connectivityManager =(ConnectivityManager)parentContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		ringtoneManager = new RingtoneManager(parentContext);
		alarmManager = new RingtoneManager(parentContext);
		locationManager = (LocationManager) parentContext.getSystemService(Context.LOCATION_SERVICE);
		contentResolver = parentContext.getContentResolver();
		osVersion = Build.VERSION.SDK_INT;
		nfcManager = (NfcManager)parentContext.getSystemService(Context.NFC_SERVICE);
		// The default NFC adapter is null on a device without NFC, and getNfc reports that case as
		// 2.
		nfcAdapter = nfcManager.getDefaultAdapter();

		// The order matters: the class must load before its methods and constructor can be looked
		// up, and the proxy is built before close is looked up. isBluetoothTetheringOn can
		// therefore be set while bluetoothService is still null.
		try {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			classBluetoothPan  = Class.forName("android.bluetooth.BluetoothPan");
			isBluetoothTetheringOn = classBluetoothPan.getDeclaredMethod("isTetheringOn",noparams);
			bluetoothListener  = new BluetoothPanServiceListener(parentContext.getApplicationContext());
			// The constructor is looked up with getDeclaredConstructor and made accessible,
			// because it is not reachable through the public API.
			BTPanCtor = classBluetoothPan.getDeclaredConstructor(Context.class,BluetoothProfile.ServiceListener.class);
			BTPanCtor.setAccessible(true);
			// Building the proxy binds it to the PAN profile service; the listener's
			// onServiceConnected is then told when the proxy connects.
			bluetoothService = BTPanCtor.newInstance(parentContext,bluetoothListener);
			closeBluetoothService = classBluetoothPan.getDeclaredMethod("close",noparams);
		} catch (ClassNotFoundException e) {
			AnySupportLog.e(TAG,"getBluetoothTether ClassNotFoundException " + e.toString());
		}catch(Exception e){
			AnySupportLog.e(TAG,"getBluetoothTether Exception " + e.toString());
		}
	}

	/**
	 * Invokes close on the PAN proxy only when both the proxy and its close method were obtained.
	 * It logs any exception and keeps both references in place.
	 */
	public void release(){
		AnySupportLog.v(TAG, "closeBluetoothService release");
		try{
			if(bluetoothService != null && closeBluetoothService != null){
				closeBluetoothService.invoke(bluetoothService,(Object[])noparams);
			}
		}catch(Exception e){
			AnySupportLog.e(TAG,"closeBluetoothService Exception " + e.toString());
		}
	}

	/**
	 * 연결 밝생 알림.
	 *
	 */
	public int getNetworkNoti(){
		// Stays 2 when the key is missing. The key is read from Settings.Global without an
		// osVersion check.
		int result = 2;

		try {
			result = Settings.Global.getInt(contentResolver,Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON);
		} catch (SettingNotFoundException e) {
			AnySupportLog.e(TAG,"getNetworkNoti SettingNotFoundException" + e.toString() + " result " + result);
		}

		AnySupportLog.i(TAG,"getNetworkNoti result " + result);

		return result;
	}

	public int getSearchTime(){
		// Unlike most getters here, this one reports -1 when the timeout can't be read. Any other
		// exception is also caught and logged.
		int result = -1;

		try {
			result = Settings.System.getInt(contentResolver,Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT);

		} catch (SettingNotFoundException e) {
			AnySupportLog.e(TAG,"getSearchTime SettingNotFoundException" + e.toString() + " result " + result);
		}catch(Exception e){
			AnySupportLog.e(TAG,"getSearchTime SettingNotFoundException" + e.toString() + " result " + result);
		}

		return result;
	}

	public int getBluetoothState(){
		int result = 2;

		try {
			// Before API 17 the Settings.System key name is used. From 17 the name comes from
			// Settings.Global, but the value is still read through Settings.System.getInt, and any
			// exception leaves 2.
			if(osVersion < 17){
				result = Settings.System.getInt(contentResolver,Settings.System.BLUETOOTH_ON);
			}else{
				result = Settings.System.getInt(contentResolver,Settings.Global.BLUETOOTH_ON);					
			}
			
			AnySupportLog.i(TAG,"getBluetoothState  result " + result);
		} catch (Exception e) {
			AnySupportLog.e(TAG,"getBluetoothState SettingNotFoundException" + e.toString() + " result " + result);
		}

		return result;
	}

	/**
	 * 블루투스를 활성화 비활성화 한.
	 * 
	 */
	public boolean setBluetoothState(boolean select){		
		// Returns the adapter's immediate answer to enable() or disable(). The radio finishes
		// turning on or off afterwards, so getBluetoothState may still show the old value right
		// after this call.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		boolean result;
		
		if(select == true){
			result = adapter.enable();
		}else{
			result = adapter.disable();
		}
		
		AnySupportLog.i(TAG,"setBluetoothState set " + select + " result " + result);
		
		return result;
	}

	public int getNfc(){
		int result;

		// Three-way result: 1 when the adapter is enabled, 0 when it is present but disabled, and
		// 2 when the device has no NFC adapter.
		if(nfcAdapter != null){
			if(nfcAdapter.isEnabled()){
				result = 1;
			}else{
				result = 0;
			}
		}else{
			result = 2;
		}

		AnySupportLog.i(TAG,"getNFC " + result);

		return result;
	}

	public int getAndroidBeam(){
		// Always reports 0 without reading any setting.
		int result = 0;
		AnySupportLog.i(TAG,"getAndroidBeam " + result);

		return result;
	}

	public int getDataRoaming(){
		int result = 2;

		try {
			// Same key split as getBluetoothState. A missing key leaves 2.
			if(osVersion < 17){
				result = Settings.System.getInt(contentResolver,Settings.System.DATA_ROAMING);
			}else{
				result = Settings.System.getInt(contentResolver,Settings.Global.DATA_ROAMING);
			}

		} catch (SettingNotFoundException e) {
			AnySupportLog.e(TAG,"getDataRoaming SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getDataRoaming " + result);
		return result;
	}

	/**
	 * Despite its name, this method calls tether rather than only reading state. It finds
	 * ConnectivityManager methods by name through getDeclaredMethods, asks getTetherableIfaces for
	 * candidate interfaces, and returns the int that tether gives back.
	 */
	public int getUsbTether(){
		int result;
		Method[] methodGetIfaces = null;
		String[] availableIfaces = null;
		Method methodTeher;

		try {
			methodGetIfaces = connectivityManager.getClass().getDeclaredMethods();

			for(int idx=0;idx<methodGetIfaces.length;idx++){
				AnySupportLog.i(TAG,"getUsbTether methodList " + methodGetIfaces[idx].getName().toString());

				// Methods are matched by name only. If several share the name, the last one
				// invoked overwrites availableIfaces.
				if(methodGetIfaces[idx].getName().equals("getTetherableIfaces")){
					availableIfaces = (String[]) methodGetIfaces[idx].invoke(connectivityManager);
				}
			}

		} catch (Exception e) {
			AnySupportLog.e(TAG,"getUsbTether Exception " + e.toString());
		}

		// result stays 2 when no method named tether is declared, or when its call throws one of
		// the three exceptions caught below.
		result = 2;

		try {			
			for(int idx=0;idx<methodGetIfaces.length;idx++){
				AnySupportLog.i(TAG,"getUsbTether methodList " + methodGetIfaces[idx].getName().toString());

				if(methodGetIfaces[idx].getName().equals("tether")){
					methodTeher = methodGetIfaces[idx];
					// Falls back to the literal interface name usb0 when no tetherable interface
					// was reported or the lookup failed. Otherwise the first reported interface is
					// tethered: for example, with {"rndis0","wlan0"} it tethers rndis0.
					if(availableIfaces == null || availableIfaces.length == 0){
						result =  (Integer)methodTeher.invoke(connectivityManager,"usb0");
						AnySupportLog.i(TAG,"getUsbTether result " + result + " set usb0");
					}else{
						result =  (Integer)methodTeher.invoke(connectivityManager,availableIfaces[0]);
						AnySupportLog.i(TAG,"getUsbTether result " + result + " available " + availableIfaces[0]);
					}
				}
			}
		} catch (IllegalAccessException e) {
			AnySupportLog.e(TAG,"getUsbTether IllegalAccessException " + e.toString());
		}catch(IllegalArgumentException e){
			AnySupportLog.e(TAG,"getUsbTether IllegalArgumentException " + e.toString());
		} catch (InvocationTargetException e) {
			AnySupportLog.e(TAG,"getUsbTether InvocationTargetException " + e.toString());
		}

		AnySupportLog.i(TAG,"getUsbTether result " + result);

		return result;
	}

	/**
	 * Returns false when ConnectivityManager declares no setMobileDataEnabled(boolean). Otherwise
	 * it returns the isAccessible flag of the Method object just looked up, not the mobile data
	 * state.
	 */
	public boolean isEnableMobileData(){
		boolean result = false;
		Method hasMobileData = null;
		
		try {
			hasMobileData = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			if(hasMobileData != null){
				AnySupportLog.w(TAG,"isEnableMobileData  Mthod Name " + hasMobileData.getName() + " access " + hasMobileData.isAccessible());
				result = true;
				result = hasMobileData.isAccessible();
			}
		} catch (NoSuchMethodException e) {
			AnySupportLog.w(TAG,"isEnableMobileData Exception " + e.toString());
		}
		
		return result;
	}

	/**
	 * Calls getMobileDataEnabled by reflection and maps true to 1 and false to 0. Status stays 2
	 * if the lookup, the invoke or the unboxing throws.
	 */
	public int getMobileData(){
		int status = 2;
		boolean result = false;
		Method getMobileData = null;

		try{

			getMobileData = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");

			result = (Boolean)getMobileData.invoke(connectivityManager);
			if(result == true){
				status = 1;
			}else{
				status = 0;
			}

		} catch (Exception e) {
			AnySupportLog.e(TAG,"getMobileData Exception " + e.toString());
		}

		AnySupportLog.w(TAG,"getMobileData  " + status + " mobile " + result);

		return status;
	}

	/**
	 * Returns false when the setter can't be found or its invocation throws; the exception is only
	 * logged.
	 */
	public boolean setMobileData(boolean enable){
		boolean result = false;
		Method mobileDataMethod = null;

		try{
			mobileDataMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			// The hidden setter returns nothing, so getting here means the change was made.
			mobileDataMethod.invoke(connectivityManager,enable);
			result = true;

			AnySupportLog.i(TAG,"setMobileData  " + result);

		}catch(Exception e){
			AnySupportLog.w(TAG,"setMobileData Exception " + e.toString());
		}

		return result;
	}

	/**
	 * 비행기 모드 뷸러운 값을 가져온다.
	 */
	public int getAirPlaneMode(){
		// Same table split as the other API 17 settings. A missing key leaves 2.
		int result = 2;

		try{
			if(osVersion < 17){
				result = Settings.System.getInt(contentResolver,Settings.System.AIRPLANE_MODE_ON);
			}else{
				result = Settings.System.getInt(contentResolver,Settings.Global.AIRPLANE_MODE_ON);
			}

		}catch(SettingNotFoundException e){
			AnySupportLog.e(TAG,"getAirPlaneMode SettingNotFoundException" + e.toString() + " result " + result);
		}

		return result;
	}

	/**
	 * 비행기 모드값을 변경한다.
	 */
	public boolean setAirPlaneMode(int select){
		boolean result;

		// Before API 17 the value is written to Settings.System, from 17 to Settings.Global. The
		// broadcast below is sent whatever putInt returned.
		if(osVersion < 17){
			result = Settings.System.putInt(contentResolver,Settings.System.AIRPLANE_MODE_ON,select);
		}else{
			result = Settings.Global.putInt(contentResolver,Settings.Global.AIRPLANE_MODE_ON,select);
		}
		AnySupportLog.i(TAG,"setAirPlaneMode set " + select + " result " + result);

		// The broadcast carries the new mode as the boolean extra "state", which listeners read,
		// so any nonzero value that was written counts as on.
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", select != 0); 
		parentContext.sendBroadcast(intent);

		return result;
	}

	/**
	 * Asks LocationManager whether the GPS provider is enabled, without reading any settings
	 * table.
	 */
	public boolean getGPSServiceStatus(){
		boolean result;

		result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		AnySupportLog.i(TAG,"getGPSServiceStatus result " + result);

		return result;
	}

	public int getLocationSearch(){
		int result  = 2;
		String value = null;

		// 1 when the stored string is non-empty, 0 when it is null or empty. 2 is kept only if the
		// read itself throws.
		try{
			value = Settings.System.getString(contentResolver,"allowed_geolocation_origins");

			if(value != null && value.length() > 0){
				result = 1;
			}else {
				result = 0;
			}

		}catch(Exception e){
			AnySupportLog.e(TAG,"getLocationSearch Exception " + e.toString());
		}

		AnySupportLog.i(TAG,"getLocationSearch result " + result + " text " + value);

		return result;
	}

	/**
	 * 구글 위치 정보를 사용
	 */
	public int getGoogleLocation(){
		int result = 2;
		String text = null;
		boolean gps = false;
		boolean network = false;
		int value = 0;

		try{
			// From API 19 it is 1 when LOCATION_MODE is any mode other than off; before that it is
			// 1 when either the GPS or the network provider is enabled.
			if(osVersion >= 19){
				value = Settings.Secure.getInt(contentResolver,Settings.Secure.LOCATION_MODE);
				result = (value != Settings.Secure.LOCATION_MODE_OFF) ? 1 : 0;
			}else{
				// The provider list string is read only so it can be logged; the decision uses the
				// two provider checks below.
				text = Settings.System.getString(contentResolver,Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				gps = Settings.Secure.isLocationProviderEnabled(contentResolver,LocationManager.GPS_PROVIDER);
				network = Settings.Secure.isLocationProviderEnabled(contentResolver,LocationManager.NETWORK_PROVIDER);

				if(gps == true || network == true){
					result = 1;
				}else {
					result = 0;
				}
			}
		} catch (Exception e) {
			AnySupportLog.w(TAG,"getGoogleLocation SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getGoogleLocation os " + osVersion + " Gps " + gps + " Network " + network + " providers " + text);

		return result;
	}

	/**
	 * 현재 위치정보에 액세슬 수 있는 어플리케샨
	 */
	public int getUseLocationForServices() {
		// Returns 2 when the provider can't be queried, when no row matches, or when the value
		// isn't a number. Otherwise it returns the parsed value: a value of "1" gives 1, and "on"
		// gives 2.
		String stringValue = null;

		Cursor settingsCursor = null;

		try {
			settingsCursor = contentResolver
					.query(GOOGLE_SETTINGS_CONTENT_URI, new String[] {
							VALUE
					}, NAME + "=?",
					new String[] { USE_LOCATION_FOR_SERVICES },
					null);

			// moveToNext on a fresh cursor moves to the first row, so only the first matching row
			// is read. A null cursor counts as no value.
			stringValue = (settingsCursor != null && settingsCursor
					.moveToNext()) ? settingsCursor.getString(0) : null;
		}
		catch (RuntimeException e) {
			AnySupportLog.w(TAG,"Failed to get 'Use My Location' setting" + e.toString());
		}
		finally {
			// The finally block closes the cursor even when the query or the read throws.
			if (settingsCursor != null) {
				settingsCursor.close();
			}
		}

		if(stringValue == null) return 2;
		int value = 2;

		try {
			value = Integer.parseInt(stringValue);
		}catch(NumberFormatException e) {
			//ignore
		}
		AnySupportLog.i(TAG,"getUseLocationForServices value " + value + " stringValue " + stringValue);

		return value;
	}

	public ArrayList<RingtoneData> getRingtoneList(){
		// Each call replaces the ringtoneManager field with a fresh manager, so the cursor always
		// comes from the latest one.
		ringtoneManager = new RingtoneManager(parentContext);
		ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor ringtoneCursor = ringtoneManager.getCursor();
		ArrayList<RingtoneData> arrayRingtone = new ArrayList<RingtoneData>();
		RingtoneData dataRingtone;

		// A fresh cursor stands before its first row, so an empty list reads no row.
		while (ringtoneCursor.moveToNext()) {
			Uri ringtoneUri = Uri.parse(ringtoneCursor.getString(RingtoneManager.URI_COLUMN_INDEX));
			// The id is narrowed to int, so an id beyond the int range would wrap. RingtoneData
			// receives the URI column value and this id as separate fields.
			long ringtoneId = ringtoneCursor.getLong(RingtoneManager.ID_COLUMN_INDEX);
			String ringtoneTitle = ringtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);

			dataRingtone = new RingtoneData((int)ringtoneId, ringtoneTitle, ringtoneUri);
			arrayRingtone.add(dataRingtone);
		}

		return arrayRingtone;
	}

	public Uri getRingtoneUri(){
		Uri uri =  null;

		// Can be null when no default ringtone is set.
		uri = RingtoneManager.getActualDefaultRingtoneUri(parentContext,RingtoneManager.TYPE_RINGTONE);

		return uri;
	}

	/**
	 * 벨소리를 변경한다.
	 * 
	 */
	public boolean setRingtone(String ring){
		Uri uri;
		
		uri = Uri.parse(ring);
		
		RingtoneManager.setActualDefaultRingtoneUri(parentContext, RingtoneManager.TYPE_RINGTONE, uri);

		return true;
	}
	/**
	 * 알람 소리 리스트 뷸러오기.
	 * 
	 */
	public ArrayList<RingtoneData> getAlarmSoundList(){
		// The type is TYPE_NOTIFICATION, and getAlarmSoundUri and setAlarmSound use the same type,
		// so the three methods list, read and write the same default sound.
		alarmManager = new RingtoneManager(parentContext);		
		alarmManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor alarmCursor = alarmManager.getCursor();
		ArrayList<RingtoneData> arrayAlarm = new ArrayList<RingtoneData>();
		RingtoneData dataAlarm;
		while(alarmCursor.moveToNext()){
			Uri ringtoneUri = Uri.parse(alarmCursor.getString(RingtoneManager.URI_COLUMN_INDEX));
			long ringtoneId = alarmCursor.getLong(RingtoneManager.ID_COLUMN_INDEX);
			String ringtoneTitle = alarmCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);

			dataAlarm = new RingtoneData((int)ringtoneId, ringtoneTitle, ringtoneUri);
			arrayAlarm.add(dataAlarm);
			AnySupportLog.i(TAG,"alarm column title " + ringtoneTitle + " id " + ringtoneId + " uri " + ringtoneUri);			
		}

		AnySupportLog.i(TAG,"ringtone column array size " + arrayAlarm.size());

		return arrayAlarm;
	}

	public Uri getAlarmSoundUri(){
		Uri uri =  null;

		// Reads the notification default, matching the type used by getAlarmSoundList.
		uri = RingtoneManager.getActualDefaultRingtoneUri(parentContext,RingtoneManager.TYPE_NOTIFICATION);
		
		AnySupportLog.i(TAG, "getAlarmSoundUri column Default Alarm " + (uri != null ? uri.getPath() : null));

		return uri;
	}
	/**
	 * 알람 소리를 변경한다.
	 * 
	 */
	public boolean setAlarmSound(String alarm){
		Uri uri;
		
		uri = Uri.parse(alarm);
		
		RingtoneManager.setActualDefaultRingtoneUri(parentContext, RingtoneManager.TYPE_NOTIFICATION, uri);

		return true;
	}
	/**
	 * DTMF 누를 때
	 *
	 */
	public int getDTMFSoundStatus(){
		// Stays 2 when the key is missing. Otherwise it is the stored value, such as 0 or 1.
		int  result			= 2;

		try {
			result = Settings.System.getInt(contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING);
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getDialTouchSoundStatus SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getDialTouchSoundStatus  result " + result);

		return result;
	}

	/**
	 * DTMF 누를 때 소리를 켜거나 끈다.
	 *
	 */
	public boolean setDTMFSoundStatus(int result){
		// The initial true is always overwritten by the putInt result.
		boolean success	= true;

		success =Settings.System.putInt(contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING, result);
		AnySupportLog.i(TAG,"setDialTouchSoundStatus set " + result + " result " + success);

		return success;
	}
	/**
	 * 화면 터치할 때 소리를 보여준다.
	 *
	 */
	public int getDisplaySoundStatus(){
		int  result			= 2;

		try {
			result = Settings.System.getInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED);
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getDisplaySoundStatus SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getDisplaySoundStatus  result " + result);

		return result;
	}

	/**
	 * 화면 터치할 때 소리를 보여준다.
	 *
	 */
	public boolean setDisplaySoundStatus(int result){
		boolean success	= true;

		success =Settings.System.putInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, result);
		AnySupportLog.i(TAG,"setDisplaySoundStatus set " + result + " result " + success);

		return success;
	}

	/**
	 * 화면 터치할 때 화면잠금 소리를 보여준다.
	 *
	 */
	public int getKeyguardSoundStatus(){
		int result = 2;

		try {
			// Read by its raw key string rather than a Settings constant. A missing key leaves 2.
			result = Settings.System.getInt(contentResolver, "lock_pattern_tactile_feedback_enabled");
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getKeyguardSoundStatus SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getKeyguardSoundStatus  result " + result);

		return result;
	}
	/**
	 * 화면 터치할 때 화면잠금 소리를 보여준다.
	 *
	 */
	public boolean setKeyguardSoundStatus(int type){
		boolean success	= true;

		// Writes the caller's value as given, with no range check.
		success =Settings.System.putInt(contentResolver, "lock_pattern_tactile_feedback_enabled", type);
		AnySupportLog.i(TAG,"setKeyguardSoundStatus set "  +type + " result " + success);

		return success;
	}

	/**
	 * 전화걸기 화면 터치시 진동
	 *
	 */
	public int getDialTouchVibrateStatus(){
		int  result			= 2;

		try {
			// Stays 2 when the key is missing.
			result = Settings.System.getInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED);
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getDialTouchVibrateStatus SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getDialTouchVibrateStatus  vibrate " + result);

		return result;
	}

	/**
	 * 전화걸기 화면 터치 진동 설정
	 *
	 */
	public boolean setDialTouchVibrateStatus(int result){
		boolean success	= true;

		success =Settings.System.putInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, result);
		AnySupportLog.i(TAG,"setDialTouchVibrateStatus set " + result + " result " + success);

		return success;
	}

	public  int getDisplayBrightnessAuto() {
		int  result = 2;

		try {
			// In the stored value 0 means manual brightness and 1 means automatic; 2 means the key
			// could not be read.
			result = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getDisplayBrightnessAuto SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getDisplayBrightnessAuto  auto " + result);

		return result;
	}

	public  boolean setDisplayBrightnessAuto(int result) {
		boolean success	= true;

		success = Settings.System.putInt(contentResolver,Settings.System.SCREEN_BRIGHTNESS_MODE, result);
		AnySupportLog.i(TAG,"setDisplayBrightnessAuto set " + result + " result " + success);

		return success;
	}
	/**
	 * 화면 자동 회전 설정
	 *
	 */
	public int getDisplayRotationAuto(){
		int  result		= 2;

		try {
			result = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION);
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getDisplayRotationAuto SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getDisplayRotationAuto  rotate " + result);

		return result;
	}

	/**
	 * 화면 자동 회전 설정
	 *
	 */
	public boolean setDisplayRotationAuto(int result){
		boolean success	= true;

		success = Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, result);
		AnySupportLog.i(TAG,"setDisplayRotationAuto set " + result + " result " + success);

		return success;
	}
	/**
	 * 화면 끄기 시간
	 *
	 */
	public int getDisplayOffTimeout(){
		// Defaults to 0, not 2, so an unreadable value looks like a zero timeout. The stored value
		// is in milliseconds: 30000 is 30 seconds.
		int  result = 0;

		try {
			result = Settings.System.getInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getDisplayOffTimeout SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getDisplayOffTimeout  timeout " + result);

		return result;
	}

	public boolean setDisplayOffTimeout(int result){
		boolean success	= false;

		try{
			// Any exception from the write is caught, and success stays false.
			success = Settings.System.putInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, result);
		}catch(Exception e){
			AnySupportLog.w(TAG,"getDisplayOffTimeout SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"setDisplayOffTimeout set " + result + " result " + success);

		return success;
	}

	/**
	 * 글자 크기 작게, 보통, 크게
	 * 
	 */
	public float getFontSize(){
		float scale = 0;

		// Reads the scale from this app's current Configuration instead of the settings table. At
		// the default size it is 1.0.
		Configuration config = parentContext.getResources().getConfiguration();

		scale = config.fontScale;

		AnySupportLog.i(TAG,"getFontSizeList  size 0.0 scale " + scale);

		return scale;
	}

	/**
	 * 글자 크기 설정 작게 보통 크게
	 *
	 */
	public boolean setFontSize(int result){
		boolean success	= false;

		// Maps a selector to a font scale: 0 gives 0.85, 1 gives 0.93, 2 gives 1.0, and both 3 and
		// 4 give 1.3. Any other selector writes nothing and returns false.
		switch(result){
		case 0:  //아주작게
			success = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, 0.85f);
			break;
		case 1:  //작게
			success = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, (float) 0.93);
			break;
		case 2:
			success = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, (float) 1.0);			
			break; //보통
		case 3:  //크게
			success = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, 1.3f);
			break; 
		case 4:  //아주크게
			success = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, 1.3f);			
			break;
		}

		AnySupportLog.i(TAG,"setFontSize value " + result + " result " + success);

		return success;
	}

	/**
	 * Unknown Source
	 * 
	 */
	public int getUnknownSource(){
		int result			= 2;

		try {
			// Before API 17 the Settings.Secure key name is used, from 17 the Settings.Global
			// name, and both are read through Settings.System.getInt.
			if(osVersion < 17){
				result= Settings.System.getInt(contentResolver, Settings.Secure.INSTALL_NON_MARKET_APPS);
			}else{
				result= Settings.System.getInt(contentResolver, Settings.Global.INSTALL_NON_MARKET_APPS);
			}

		} catch (SettingNotFoundException e) {
			AnySupportLog.e(TAG,"getUnknownSource SettingNotFoundException " + e.toString());
		}

		return result;
	}

	public int getDeviceOsVersion(){
		// Returns the SDK level captured in the constructor.
		return osVersion;
	}

	/**
	 * 비밀번호 표시
	 *
	 */
	public int getPasswordDisplay(){
		int result			= 2;

		try {
			// Stays 2 when the key is missing.
			result = Settings.System.getInt(contentResolver, Settings.System.TEXT_SHOW_PASSWORD);
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getPasswordDisplay SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getPasswordDisplay  result " + result);

		return result;
	}

	public boolean setPasswordDisplay(int result){
		boolean success	= false;

		try{
			success = Settings.System.putInt(contentResolver, Settings.System.TEXT_SHOW_PASSWORD, result);
		}catch(Exception e){
			AnySupportLog.w(TAG,"setPasswordDisplay Exception " + e.toString());
		}
		AnySupportLog.i(TAG,"setPasswordDisplay set " + result + " result " + success);

		return success;
	}

	public ArrayList<LanguageData> getLanguageList(){
		// The array is kept in localeList for setDeviceLanguage, so this must run before any
		// language change.
		localeList = Locale.getAvailableLocales();
		ArrayList<LanguageData> arrayLang = new ArrayList<LanguageData>();
		String preLangCode = "";
		LanguageData langData;
		String langCode = "";

		// Only consecutive locales with the same language code are merged, and the first title in
		// each run is kept. For en, en_US, fr, en the result is entries for en, fr and en again.
		// Titles take the form Language(Country) when a country name exists. Every entry gets id
		// 1.
		for(Locale locale : localeList){
			langCode = locale.getLanguage();
			langCode = langCode.trim();
			String name= locale.getDisplayCountry();
			name = name.trim();
			String langTitle = locale.getDisplayLanguage();
			langTitle = langTitle.trim();

			if(name.isEmpty() != true){
				langTitle = langTitle+ "("+name+")";
			}

			if(preLangCode.equals(langCode) != true){
				langData = new LanguageData();
				langData.setTitle(langTitle);
				langData.setId(1);
				langData.setCode(langCode);
				arrayLang.add(langData);
				preLangCode = langCode;
			}
		}

		return arrayLang;
	}

	/**
	 * 기본 언어를 가져온다.
	 *
	 */
	public int getDefaultLanguage(ArrayList<LanguageData> langList){
		int index = 0;

		Configuration config = parentContext.getResources().getConfiguration();

		Locale locale = config.locale;
		// The match uses the JVM default locale's language code. The config.locale read just above
		// plays no part in the result.
		String value    = Locale.getDefault().getLanguage();

		// The last matching index wins, and 0 is returned when nothing matches. For example, with
		// the default code ko and the list [en, ko], it returns 1.
		for(int idx = 0;idx<langList.size();idx++){
			if(value.equals(langList.get(idx).getCode())){
				index = idx;
			}
		}

		AnySupportLog.i(TAG, "getDefaultLanguage " + value + " index " + index);

		return index;
	}

	/**
	 * 기기 언어를 변경한다.
	 * 
	 */
	public void setDeviceLanguage(String lang){
		try {
			Locale myLocale = null;    
			
			// Takes the last locale in localeList whose language equals lang. If none matches,
			// myLocale stays null and null is written into config.locale.
			for(int idx =0;idx<localeList.length;idx++){
				if(lang.equals(localeList[idx].getLanguage())){
					myLocale = localeList[idx];
				}
			}

			Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
			Method getDefault = activityManagerNative.getMethod("getDefault");
			getDefault.setAccessible(true);
			// getDefault is static, so the class object passed as the receiver is ignored. The
			// returned object is the one whose configuration is read and updated.
			Object amn = getDefault.invoke(activityManagerNative);

			Method getConfiguration = activityManagerNative.getMethod("getConfiguration");
			getConfiguration.setAccessible(true);
			// The system-wide configuration is fetched first, so the update below changes only the
			// locale and the userSetLocale flag.
			Configuration config = (Configuration)getConfiguration.invoke(amn);

			// userSetLocale is found with getField, which searches public fields. Setting it to
			// true marks the locale as chosen by the user.
			final Field userSetLocale = config.getClass().getField("userSetLocale");
			userSetLocale.setBoolean(config, true);

			config.locale = myLocale;
			final Method updateConfiguration = activityManagerNative.getMethod("updateConfiguration", Configuration.class);
			updateConfiguration.setAccessible(true);
			updateConfiguration.invoke(amn, config);
		} catch (Exception e) {
			// Any failure in the steps above ends here, and only an empty log message is written.
			AnySupportLog.e(TAG,"");
		}
	}

	public int getAutoDateTime(){
		int result = 2;

		try {
			// Same table split as the other settings here. A missing key leaves 2.
			if(osVersion < 17){
				result = Settings.System.getInt(contentResolver, Settings.System.AUTO_TIME);
			}else{
				result = Settings.System.getInt(contentResolver, Settings.Global.AUTO_TIME);
			}
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getAutoDateTime SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getAutoDateTime  dateTime " + result);

		return result;
	}

	/**
	 * 자동으로 날자와 시간을 설정한다.
	 *
	 */
	public boolean setAutoDateTime(int result){
		boolean success			= true;

		// Before API 17 the value is written to Settings.System, from 17 to Settings.Global.
		if(osVersion < 17){
			success = Settings.System.putInt(contentResolver, Settings.System.AUTO_TIME, result);
		}else{
			success = Settings.Global.putInt(contentResolver, Settings.Global.AUTO_TIME, result);
		}

		AnySupportLog.i(TAG,"setAutoDateTime  selectValue " + result + " result " + success);

		return success;
	}
	/**
	 * 시간표시 설정
	 *
	 */
	public int getTimeDisplayType(){
		int result = 2;
		int hour = 0;

		try {
			// The setting holds an hour count such as 12 or 24. A value above 12 maps to 1, and
			// any other readable value maps to 0. For example, 24 gives 1 and 12 gives 0. A
			// missing or non-numeric value leaves 2.
			hour = Settings.System.getInt(contentResolver, Settings.System.TIME_12_24);
			if(hour > 12) result = 1;
			else result = 0;
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getTimeDisplayType SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getTimeDisplayType  timehour " + hour + " result " + result);

		return result;
	}
	/**
	 * 시간표시 변경
	 *
	 */
	public boolean setTimeDisplayType(int selectType){
		boolean success = true;
		int scale = 12;

		// Any positive selector stores 24 and 0 or below stores 12. So setTimeDisplayType(1)
		// writes 24, and getTimeDisplayType then returns 1.
		if(selectType > 0){
			scale = 24;
		}

		success = Settings.System.putInt(contentResolver, Settings.System.TIME_12_24, scale);

		AnySupportLog.i(TAG,"setTimeDisplayType  selectType " + selectType + " result " + success);

		return success;
	}
	/**
	 * 날자 표시 타입
	 *
	 */
	public String getDateDisplayType(){
		String format = null;

		// Returns the raw pattern string, or null when the setting is unset.
		format = Settings.System.getString(contentResolver, Settings.System.DATE_FORMAT);

		AnySupportLog.i(TAG,"getTimeDisplayType  dateFormat " + format);

		return format;
	}
	/**
	 * 날자 표시 변경
	 *
	 */
	public boolean setDateDisplayType(String dateFormat){
		boolean success = true;

		// Writes the caller's pattern unchecked. The log line reports the pattern but not the
		// write result.
		success = Settings.System.putString(contentResolver, Settings.System.DATE_FORMAT, dateFormat);

		AnySupportLog.i(TAG,"setDateDisplayType  dateFormat " + dateFormat);

		return success;
	}

	public boolean setDateDisplayType(int select){
		boolean success = true;
		String dateString = null;

		// For any other value dateString stays null and null is written.
		switch(select){
		// For example, select 2 writes yyyy-MM-dd.
		case DATE_TYPE_MM_DD_YYYY:
			dateString = "MM-dd-yyyy";
			break;
		case DATE_TYPE_DD_MM_YYYY:
			dateString = "dd-MM-yyyy";
			break;
		case DATE_TYPE_YYYY_MM_DD:
			dateString = "yyyy-MM-dd";
			break;
		}

		success = Settings.System.putString(contentResolver, Settings.System.DATE_FORMAT, dateString);

		AnySupportLog.i(TAG,"setDateDisplayType  dateFormat " + dateString);

		return success;
	}

	/**
	 * 음성출력
	 *
	 */
	public boolean getAccessibilityStatus(){
		AccessibilityManager accessibilityManager;
		boolean isEnable;

		accessibilityManager = (AccessibilityManager)parentContext.getSystemService(Context.ACCESSIBILITY_SERVICE); 

		// Reports whether accessibility is enabled in general, with no check for a particular
		// service.
		isEnable = accessibilityManager.isEnabled();

		AnySupportLog.i(TAG,"getAccessibilityStatus  accessibility isEnable " + isEnable);

		return isEnable;
	}

	/**
	 * 화면안꺼짐
	 *
	 */
	public int getStayWhilePlugged(){
		int result = 2;
		
		try {
			if(osVersion < 17){
				// The stored value is a bit mask of the plug types (AC, USB, wireless) that keep
				// the screen on.
				result = Settings.System.getInt(contentResolver,Settings.System.STAY_ON_WHILE_PLUGGED_IN);				
			}else{
				result = Settings.System.getInt(contentResolver,Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
			}
			
			// Only 3, the AC and USB bits together, is folded to 1. Any other value is returned
			// unchanged: for example 2 stays 2, and 7 stays 7.
			if(result == 3){
				result = 1;
			}

		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getStayWhilePlugged SettingNotFoundException " + e.toString());
		}
		

		AnySupportLog.i(TAG,"getStayWhilePlugged  stay " + result);

		return result;
	}
	/**
	 * 화면안꺼짐
	 *
	 */
	public boolean setStayWhilePlugged(int boolValue){
		boolean success = false;

		try{
			if(osVersion < 17){
				// Writes the value unchanged, so if 3 is written, getStayWhilePlugged reads it
				// back as 1.
				success = Settings.System.putInt(contentResolver, Settings.System.STAY_ON_WHILE_PLUGGED_IN, boolValue);
			}else{
				success = Settings.Global.putInt(contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, boolValue);
			}
		}catch(Exception e){
			AnySupportLog.w(TAG,"setStayWhilePlugged SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"setStayWhilePlugged result " + success);

		return success;
	}

	public int getStrictMode(){
		int result  = 2;

		try {
			result = Settings.System.getInt(contentResolver, "");

		} catch (SettingNotFoundException e) {
			AnySupportLog.e(TAG,"getStrictMode SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getStrictMode  mode " + result);

		return result;
	}

	public int getShowPointer(){
		int result = 2;

		try {
			// Read by the raw key string show_touches. A missing key leaves 2.
			result = Settings.System.getInt(contentResolver,"show_touches");
		} catch (SettingNotFoundException e) {
			AnySupportLog.e(TAG,"getShowPointer SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getShowPointer  touch " + result);

		return result;
	}

	public boolean setShowPointer(int value){
		// Always returns false and writes nothing.
		return false;
	}

	public int getTouchExplpration(){
		int result		= 2;

		try {
			// A Settings.Secure key name is read through Settings.System.getInt. A missing key
			// leaves 2.
			result = Settings.System.getInt(contentResolver, Settings.Secure.TOUCH_EXPLORATION_ENABLED);			
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getTouchExplpration SettingNotFoundException " + e.toString());		
		}

		AnySupportLog.i(TAG,"getTouchExplpration  touch " + result);

		return result;
	}
	/**
	 * 화면에 있는 항목을 터치하면 큰소리로 읽기
	 *
	 */
	public boolean setTouchExploration(int result){
		boolean success		= false;

		try{
			// As in the getter, the Secure key name is written through Settings.System. Any
			// exception leaves success false.
			success	= Settings.System.putInt(contentResolver, Settings.Secure.TOUCH_EXPLORATION_ENABLED, result);
		}catch(Exception e){
			AnySupportLog.e(TAG,"setTouchExploration SettingNotFoundException " + e.toString());			
		}

		AnySupportLog.i(TAG,"setTouchExploration  result " + success);
		
		return success;
	}

	public boolean getSpellingCheck(){
		// Always false; no setting is read.
		boolean result = false;

		return result;
	}

	/**
	 * CPU 사용량 표시
	 *
	 */
	public int getUsageCpu(){
		int result  = 2;

		try {
			// Both branches read the same raw key, so osVersion does not change the result. Any
			// exception leaves 2.
			if(osVersion < 17){
				result = Settings.System.getInt(contentResolver, "show_processes");
			}else{
				result = Settings.System.getInt(contentResolver, "show_processes");
			}

		} catch (Exception e) {
			AnySupportLog.w(TAG,"getUsageCpu SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getUsageCpu result " + result);

		return result;
	}

	/**
	 * CPU 사용량 변경
	 * 
	 */
	public boolean setUsageCpu(int show){
		boolean result				= false;

		try{
			// Both branches write the same raw key through Settings.System.
			if(osVersion < 17){
				result = Settings.System.putInt(contentResolver, "show_processes", show);
			}else{
				result = Settings.System.putInt(contentResolver, "show_processes", show);
			}
		}catch(Exception e){
			AnySupportLog.w(TAG,"setUsageCpu SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"setUsageCpu set " + show + " result " + result);

		return result;
	}

	public int getHdcpList(){
		// Always -1; no setting is read.
		int result  = -1;

		return result;
	}

	/**
	 * 개발자 설정
	 *
	 */
	public int getDevelopmentSetting(){
		int result  = 2;

		try {
			// Both branches read the Settings.Global key name through Settings.System.getInt. A
			// missing key leaves 2.
			if(osVersion < 17){
				result = Settings.System.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
			}else{
				result = Settings.System.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
			}


		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getDevelopmentSetting SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getDevelopmentSetting  result " + result);

		return result;
	}

	/**
	 * USB 디버깅 가능
	 *
	 */
	public int getUsbDebug(){
		// Defaults to 0 rather than 2, so an unreadable value reads the same as off.
		int result  = 0;

		try {
			if(osVersion < 17){
				result = Settings.System.getInt(contentResolver, Settings.Global.ADB_ENABLED);				
			}else{
				result = Settings.System.getInt(contentResolver, Settings.Global.ADB_ENABLED);

			}

		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getUsbDebug SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getUsbDebug  result " + result);

		return result;
	}

	/**
	 * 위치 조작 가능 항목
	 *
	 */
	public int getAllowMockLocation(){
		int result  = 2;

		try {
			// Read by the raw key string mock_location. A missing key leaves 2.
			result = Settings.System.getInt(contentResolver, "mock_location");			
		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getAllowMockLocation SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getAllowMockLocation  result " + result);

		return result;
	}
	/**
	 * 활동 유지 안함
	 *
	 */
	public int getNotKeepActivity(){
		int result  = 2;

		try {
			// Both branches are the same read of the Global key through Settings.System.
			if(osVersion < 17){
				result = Settings.System.getInt(contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES);
			}else{
				result = Settings.System.getInt(contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES);
			}

		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getNotKeepActivity SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getNotKeepActivity   result " + result);

		return result;
	}

	public float getWindowAnimationScale(){

		// -1.0 marks an unreadable value; a stored scale such as 1.0 or 0.5 is returned as is.
		float result  = -1.0f;

		try {
			if(osVersion < 17){
				result = Settings.System.getFloat(contentResolver, Settings.Global.WINDOW_ANIMATION_SCALE);			
			}else{
				result = Settings.System.getFloat(contentResolver, Settings.Global.WINDOW_ANIMATION_SCALE);
			}

		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getWindowAnimationScale SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getWindowAnimationScale  scale " + result);

		return result;		
	}

	public float getTransitionScale(){
		// Same pattern as getWindowAnimationScale: -1.0 means the key could not be read.
		float result  = -1.0f;

		try {
			if(osVersion < 17){
				result = Settings.System.getFloat(contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE);
			}else{
				result = Settings.System.getFloat(contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE);
			}

		} catch (SettingNotFoundException e) {
			AnySupportLog.w(TAG,"getTransitionScale SettingNotFoundException " + e.toString());
		}

		AnySupportLog.i(TAG,"getTransitionScale  scale " + result);

		return result;
	}

	/**
	 * getShowLayout, getUpdateGpu, getProfileGpu and getForceGpu each return the fixed value 2,
	 * and getShowProcess returns -1; none of them reads a setting.
	 */
	public int getShowLayout(){
		int result  = 2;

		return result;
	}

	public int getUpdateGpu(){
		int result  = 2;

		return result;
	}

	public int getShowProcess(){
		int result  = -1;

		return result;
	}

	/**
	 * GPU 프로파일
	 *
	 */
	public int getProfileGpu(){
		int result  = 2;

		return result;
	}

	public int getForceGpu(){
		int result  = 2;

		return result;	  
	}

	public int getBluetoothTether(Context mcontext){
		int result  = 2;
		Boolean value;

		try {
			// Invokes the cached isTetheringOn on the PAN proxy and maps true to 1 and false to 0.
			// Any failure leaves 2: a missing handle or proxy, a null Boolean, or a throw from the
			// call itself. A proxy cleared by destroyQuickSetting also gives 2.
			value = (Boolean)isBluetoothTetheringOn.invoke(bluetoothService,(Object[])noparams);

			if(value == true){
				result = 1;
			}else{
				result = 0;
			}

		} catch (Exception e) {
			AnySupportLog.e(TAG,"getBluetoothTether Exception " + e.toString());
		}

		AnySupportLog.i(TAG,"getBluetoothTether status " + result + " bluetoothService " + (bluetoothService != null ? bluetoothService.getClass().toString() : null));

		return result;
	}

	public boolean setBluetoothTethering(boolean state,Context mcontext){
		boolean value = false;

		try {
			// Looks the setter up on each call, which also requires classBluetoothPan to have
			// loaded in the constructor. Any exception, including a null proxy or a non-Boolean
			// return, yields false.
			setBluetoothTethering = classBluetoothPan.getDeclaredMethod("setBluetoothTethering",boolean.class);

			if(setBluetoothTethering != null){
				value = (Boolean)setBluetoothTethering.invoke(bluetoothService, state); 
				AnySupportLog.w(TAG,"setBluetoothTethering value " + value);
			}
		} catch (Exception e) {
			AnySupportLog.e(TAG,"setBluetoothTethering Exception " + e.toString()  );
		}

		return value;
	}

	public int getWifiHotspot(){
		int result = 0;
		int value = 0;

		WifiManager wifiManager = (WifiManager)parentContext.getSystemService(Context.WIFI_SERVICE);

		try {
			// getWifiApState is called by reflection, and its int result is returned.
			Method methodHotspot = wifiManager.getClass().getMethod("getWifiApState");
			if(methodHotspot !=null){
				value = (Integer)methodHotspot.invoke(wifiManager);
			}

			result = value;

			AnySupportLog.i(TAG,"methodHotspot result " + result);

			// A value above 10 is lowered by 10, so 13 becomes 3. Values of 10 or less pass
			// through unchanged. A failure before the assignment leaves 0.
			if(result > 10){
				result = result - 10;
			}

		} catch (Exception e) {
			AnySupportLog.e(TAG,"getWifiHotspot Exception " + e.toString());
		}

		return result;
	}

	public boolean setWifiApEnabled(boolean enabled){
		WifiManager wifimanager = (WifiManager)parentContext.getSystemService(Context.WIFI_SERVICE);

		try {
			// The current access point configuration is fetched first and passed back unchanged to
			// setWifiApEnabled.
			WifiConfiguration config = (WifiConfiguration) wifimanager.getClass().getMethod("getWifiApConfiguration").invoke(wifimanager);

			// When enabling, the station Wi-Fi is switched off before the access point is
			// requested. When disabling, station Wi-Fi is left as it is.
			if(enabled){
				wifimanager.setWifiEnabled(false);
			}

			Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,Boolean.TYPE);

			// Returns the Boolean from setWifiApEnabled. Any exception is printed and the method
			// returns false.
			return  (Boolean)method.invoke(wifimanager,config,enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Wifi On/Off
	 */
	public int getWifiState(){
		int result = 2;

		try {
			// Both branches read the raw key wifi_on through Settings.System. A missing key leaves
			// 2.
			if (osVersion > 16) {
				result = Settings.System.getInt(contentResolver, "wifi_on");				
			}else{
				result = Settings.System.getInt(contentResolver, "wifi_on");

			}
			
			AnySupportLog.i(TAG,"getWifiState result " + result);

		} catch (SettingNotFoundException e) {
			AnySupportLog.e(TAG,"getWifiState SettingNotFoundException" + e.toString() + " result " + result );
		}

		return result;
	}

	public boolean setWifiState(boolean select){
		WifiManager wifiManager = (WifiManager)parentContext.getSystemService(Context.WIFI_SERVICE);

		boolean result;

		// Returns WifiManager's answer to the request; the radio's actual state may change later.
		result = wifiManager.setWifiEnabled(select);

		AnySupportLog.i(TAG,"setWifiState set " + select + " result " + result);

		return result;
	}

	/**
	 * An inner class, so it can use the outer TAG. It only logs when the proxy connects; neither
	 * callback changes bluetoothService or any other field.
	 */
	public class BluetoothPanServiceListener implements BluetoothProfile.ServiceListener {
		private final Context context;    
		public BluetoothPanServiceListener(Context ctx) {
			this.context = ctx;
		}

		@Override
		public void onServiceConnected(int profile,BluetoothProfile proxy) {
			AnySupportLog.i(TAG,"BluetoothPan proxy connected");
		}

		@Override
		public void onServiceDisconnected(int profile) {
		}    
	}
	/**
	 * Drops the PAN references without closing the proxy. Call release first: once
	 * bluetoothService is null, release skips the close call, and getBluetoothTether returns 2.
	 */
	public void destroyQuickSetting(){
		bluetoothListener = null;
		bluetoothService   = null;
	}
}
// end class
