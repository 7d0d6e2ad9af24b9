/*
 * Relays quick-setting reads and changes between a remote agent and the device's settings, with
 * every device access going through one QuickSetting object. get(menuType) reads one menu's
 * current states and turns each item into a small JSON object with "value" and "enable" fields, or
 * "list", "value" and "enable" for choice lists. It encodes the menu JSON as UTF-16LE and queues
 * it as a NativePartPacket addressed to FIRST_AGENT_ID. set(type, value, agentId) first reads the
 * setting's current value, then applies the change. It queues a success system message when the
 * change worked, queues a result packet that carries the earlier value, and then opens and reports
 * a favourite program. The ringtone, alarm and language lists are cached in fields, and list
 * indexes sent with set are resolved against whatever the latest get or the constructor loaded.
 */
package net.jallanor.anysupport.addoption.quicksetting;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.addoption.FavoritesManager;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSettingManager {
	
	private static final String TAG = "AnySupport";
	/**
	 * Menu value packets from get() are addressed to this id, because get() receives no agent id;
	 * only the set path replies to the requesting agent.
	 */
	private static final short FIRST_AGENT_ID = 1;
	
	private Context mContext;
	private NativePacketSender mNativePacketSender;
	private TextChatManager mTextChatManager;
	
	private QuickSetting mQuickSetting;
	/**
	 * Ringtone choices whose positions are the indexes the agent sends with type 501. The
	 * constructor fills this list and getMenuSound refreshes it, so an index is only meaningful
	 * against the list the agent last received.
	 */
	ArrayList<RingtoneData> mArrayRingtone;
	/**
	 * Stays null until getMenuSound has run, because the constructor does not load it;
	 * setMenuAlarmList returns early while it is null.
	 */
	ArrayList<RingtoneData> mArrayAlarm;
	/**
	 * Language choices; the index sent with type 901 and the titles built by getLanguageList both
	 * refer to this list, and getMenuLanguage reloads it.
	 */
	ArrayList<LanguageData> mArrayLanguage;

	/**
	 * Screen-off timeouts in milliseconds, indexed by position. Type 603 sends an index into this
	 * table, and getDisplayTurnoffIndex maps the current timeout back to an index. That index
	 * selects an entry of the quick_setting_turnoff_time resource list, so the two must stay in
	 * the same order.
	 */
	private static final int[] turnOffTime = new int[]{
			15000,		//15 second
			30000,		//30 second
			60000,		//1 minute
			120000,		//2 minute
			300000,		//5 minute
			600000		//10 minute
	};

	/**
	 * Keeps the sender and chat manager for replies and builds the QuickSetting. It preloads the
	 * ringtone and language lists so that set calls for types 501 and 901 have a list to check
	 * indexes against even before any get.
	 */
	public QuickSettingManager(Context context, NativePacketSender nativePacketSender, TextChatManager textChatManager){
		
		mContext = context;
		mNativePacketSender = nativePacketSender;
		mTextChatManager = textChatManager;
		mQuickSetting = new QuickSetting(context);

		// Any failure while loading a list leaves an empty list rather than null, so a later index
		// check rejects every index instead of failing.
		try{
			mArrayRingtone = mQuickSetting.getRingtoneList();
		}catch(Exception e){
			mArrayRingtone = new ArrayList<>();
		}

		try{
			mArrayLanguage = mQuickSetting.getLanguageList();
		}catch(Exception e){
			mArrayLanguage = new ArrayList<>();
		}

	}

	/**
	 * Hands cleanup to the QuickSetting created in the constructor; the null check keeps a second
	 * call or a partly built instance from throwing here.
	 */
	public void release(){
		if(mQuickSetting != null)
			mQuickSetting.release();
	}

	/**
	 * Dispatches a menu number from 1 to 12 to the builder that sends that menu's JSON; any other
	 * number is ignored without a log or a reply. Each builder passes the same number as the menu
	 * id of its value packet.
	 */
	public void get(int menuType){
		
		switch(menuType){
			case 1 :	// wifi
				getMenuWifi();
				break;
			case 2 :	// bluetooth
				getMenuBluetooth();
				break;
			case 3 :	// data
				getMenuData();
				break;
			case 4 :	// network
				getMenuNetwork();
				break;
			case 5 :	// sound
				getMenuSound();
				break;
			case 6 :	// display
				getMenuDisplay();
				break;
			case 7 :	// location
				getMenuLocation();
				break;	
			case 8 :	// security
				getMenuSecurity();
				break;
			case 9 :	// language
				getMenuLanguage();
				break;
			case 10 :	// date
				getMenuDate();
				break;
			case 11 :	// accessibility
				getMenuAccessibility();
				break;
			case 12 :	// development
				getMenuDevelopement();
				break;
		}
		
	}	
	
	/**
	 * Maps a setting code to its setter. The hundreds digit follows the menu number used by get,
	 * for example 5xx for sound and 12xx for development. Unknown codes are only logged, and no
	 * reply packet is sent for them.
	 */
	public void set(int type, int value, short agentId){
		
		switch(type){
			case 101 :	// wifi
				// On/off settings treat any positive value as on, so 1 and 5 both turn Wi-Fi on,
				// while 0 or a negative value turns it off.
				setMenuWifiStatus(agentId, value > 0 ? true : false);
				break;				
			case 201 :	// bluetooth status
				setMenuBlutoothStatus(agentId, value > 0 ? true : false);
				break;		
			case 301 :	// mobile data
				setMenuMobileData(agentId, value > 0 ? true : false);
				break;		
			case 403 :	// wifi hotspot
				// The raw value is passed here, and setMenuWifiHotSpot enables the hotspot only
				// for exactly 1, so a value of 5 turns it off.
				setMenuWifiHotSpot(agentId, value);
				break;				
			case 401 :	// airplane mode
				setMenuAirplaneMode(agentId, value);
				break;		
			case 404 :	// bluetooth tether
				setMenuBluetoothTether(agentId, value > 0 ? true : false);
				break;				
			case 501 :	// ringtone list
				setMenuRingtoneList(agentId, value);
				break;				
			case 502 :	// alarm list
				setMenuAlarmList(agentId, value);				
				break;
			case 503 :	// dtmf sound
				setMenuDTMFSound(agentId, value);								
				break;
			case 504 :	// touch sound
				setMenuTouchSound(agentId, value);
				break;
			case 506 :	// vibrate touch feedback
				setMenuTouchVibrate(agentId, value);
				break;
			case 601 :	// display brightness
				setMenuDisplayBrigtness(agentId, value);
				break;
			case 602 :	// display rotate
				setMenuDisplayRotate(agentId, value);
				break;
			case 603 :	// display turn off
				setMenuDisplayTurnOff(agentId, value);
				break;
			case 604 :	// typeface size
				setMenuTypeFace(agentId, value);
				break;
			case 801 :	// show password
				setMenuShowPassword(agentId, value);
				break;
			case 901 :	// language list
				setMenuLanguageList(agentId, value);
				break;
			case 1001 :	// datetime auto
				setMenuDateTimeAuto(agentId, value);
				break;
			case 1002 :	// hour type
				setMenuHourType(agentId, value);
				break;
			case 1003 :	// date type
				setMenuDateType(agentId, value);
				break;
			case 1201 :	// stay display
				setMenuStayDisplay(agentId, value);
				break;
			case 1202 :	// strict mode
				setMenuStrictMode(agentId, value);
				break;
			case 1203 :	// show pointer
				setMenuShowPointer(agentId, value);
				break;
			case 1204 :	// touch exploration
				setMenuTouchExploration(agentId, value);
				break;
			case 1205 :	// usage cpu
				setMenuUsageCpu(agentId, value);
				break;

			default:
				AnySupportLog.v(TAG, String.format("[Main] Quick Setting - set unknown Type <type : %d>", type));
		}
		
	}	
	
	/**
	 * Builds menu 1 from two items: the Wi-Fi radio state and the network notification state.
	 */
	private void getMenuWifi(){


		boolean wifiStatus;
		boolean netWorkNotification;
		int state;
		int wifiEnable;
		int notiEnable;
		// With this flag true, each item's enable field becomes 1 unless its state is 2, in which
		// case it stays 2.
		boolean useNotiEnable = true;


		// The raw state is reused twice: getDeviceState turns it into the on/off value and
		// getDeviceEnable turns it into the enable flag. For example, state 1 gives value true and
		// enable 1.
		state = mQuickSetting.getWifiState();
		wifiStatus = getDeviceState(state);
		wifiEnable = getDeviceEnable(state, useNotiEnable);



		state = mQuickSetting.getNetworkNoti();
		netWorkNotification = getDeviceState(state);
		notiEnable = getDeviceEnable(state, useNotiEnable);
		
		// Both JSON objects are built before the menu object, so a put failure below still leaves
		// them intact but may drop keys from the message that is sent.
		JSONObject wifiStatusJson = getJsonData(wifiStatus, wifiEnable);		
		JSONObject networkNotiJson = getJsonData(netWorkNotification, notiEnable);		
		
		JSONObject wifiJson = new JSONObject();		
		
		try{			
			wifiJson.put("wifi_status", wifiStatusJson); 
			wifiJson.put("network_noti", networkNotiJson);
		}catch(JSONException e){		
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu wifi <error : %s>", e.toString()));	
		}	


		// The menu is sent even when a put failed, so the agent can receive a menu with fewer
		// keys. UTF-16LE is one of the charsets every Java runtime supports, so the catch is only
		// there because getBytes declares the exception.
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(1, wifiJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);			
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu wifi <error : %s>", e.toString()));	
		}


	}
	

	
	/**
	 * Builds menu 2 from the Bluetooth on/off state and the discoverable search-time choice list.
	 */
	private void getMenuBluetooth(){		
		
		int storageTime = 0;

		int btState = mQuickSetting.getBluetoothState();
		// The state passed is the constant 0, which never equals 2, so the search-time enable is
		// always 0 whatever the Bluetooth state is.
		int btEnable = getDeviceEnable(0, false);
		storageTime = mQuickSetting.getSearchTime();
		// Converts the stored search time in milliseconds into a position in the
		// quick_setting_search_time list. For example, 300000 becomes 1.
		int searchTime = getBluetoothSearchTimeValue(storageTime);
		
		// The resource titles supply the list, and searchTime selects the entry the agent shows as
		// current.
		JSONObject searchTimeJson = getJsonData(mContext.getResources().getStringArray(R.array.quick_setting_search_time), btEnable, searchTime);		
		JSONObject btStatusJson = getJsonData(getDeviceState(btState), getDeviceEnable(btState, true));	
		
		JSONObject bluetoothJson = new JSONObject();		
		
		try{			
			bluetoothJson.put("bluetooth_status", btStatusJson); 
			bluetoothJson.put("search_time", searchTimeJson); 
			
		}catch(JSONException e){			
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Blutooth <error : %s>", e.toString()));
		}
		
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(2, bluetoothJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Blutooth <error : %s>", e.toString()));
		}	
		

	}
	
	/**
	 * Builds menu 3 with the mobile data item only.
	 */
	private void getMenuData(){
		
		JSONObject dataJson = new JSONObject();
		int state = mQuickSetting.getMobileData();
		// The enable flag is 1 on OS versions below Lollipop and 0 from Lollipop on, unless the
		// state is 2, which forces 2.
		int mobileEnable = getDeviceEnable(state, mQuickSetting.getDeviceOsVersion() < android.os.Build.VERSION_CODES.LOLLIPOP);
		boolean mobileData = getDeviceState(state);
		JSONObject mobileDataJson = getJsonData(mobileData, mobileEnable);		 
		
		try{			
			dataJson.put("mobile_data", mobileDataJson);
		}catch(JSONException e){
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(3, dataJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
		
		
	}
	
	/**
	 * Builds menu 4 with eight items: airplane mode, USB tether, Wi-Fi hotspot, Bluetooth tether,
	 * NFC, Beam, roaming and mobile data.
	 */
	private void getMenuNetwork(){		

		boolean airPlaneMode = false;
		boolean mobileData = false;

		JSONObject networkJson = new JSONObject();
		int state;

		// getAirPlaneMode is called three times here; the first result is discarded and the next
		// two feed the value and the enable flag separately.
		mQuickSetting.getAirPlaneMode();
		airPlaneMode = getDeviceState(mQuickSetting.getAirPlaneMode());
		// Passing false makes the airplane enable 0 unless the state is 2.
		int airplaneModeEnable = getDeviceEnable(mQuickSetting.getAirPlaneMode(), false);
		JSONObject airplaneModeJson = getJsonData(airPlaneMode, airplaneModeEnable);

		// usb tether is always reported as off and disabled
		mQuickSetting.getUsbTether();
		// USB tether is reported with fixed values, value false and enable 2, while the
		// getUsbTether call above has its result ignored.
		boolean usbTetherStatus = false;
		int tetherEnable = 2;
		JSONObject usbTetherJson = getJsonData(usbTetherStatus, tetherEnable);

	
		state = mQuickSetting.getWifiHotspot();
		// The hotspot uses its own mapping: only state 3 counts as on, and only states 1 and 3
		// avoid enable 2. For example, state 3 gives value true and enable 0, and state 0 gives
		// value false and enable 2.
		boolean wifiHotSpot = getDeviceStateForWifiHotspot(state);
		int hotspotEnable = getDeviceEnableForWifiHotspot(state, false);
		JSONObject wifiHotspotJson = getJsonData(wifiHotSpot, hotspotEnable);	
		
		state = mQuickSetting.getBluetoothTether(mContext.getApplicationContext());
		boolean bluetoothTether = getDeviceState(state);
		// The Bluetooth tether enable flag comes from the Bluetooth radio state, not from the
		// tether state. A radio state of 2 therefore reports 2, and any other radio state reports
		// 1.
		int bluetoothEnable = getDeviceEnable(mQuickSetting.getBluetoothState(), true);
		JSONObject bluetoothTetherJson = getJsonData(bluetoothTether, bluetoothEnable);				
		
		state = mQuickSetting.getNfc();
		boolean nfcStatus = getDeviceState(state);
		int nfcEnable = getDeviceEnable(state, false);
		JSONObject nfcJson = getJsonData(nfcStatus, nfcEnable);	
		
		state = mQuickSetting.getAndroidBeam();
		int beamEnable = getDeviceEnable(state, false);
		JSONObject beamJson = getJsonData(getDeviceState(state), beamEnable);
		
		state = mQuickSetting.getDataRoaming();
		boolean dataRoamingStatus = getDeviceState(state);
		int dataRoamingEnable = getDeviceEnable(state, false);
		JSONObject dataRoamingJson = getJsonData(dataRoamingStatus, dataRoamingEnable);
		
		state = mQuickSetting.getMobileData();
		mobileData = getDeviceState(state);
		// Uses the same Lollipop rule as menu 3, so the two menus report the same enable flag for
		// the same state.
		int mobileEnable = getDeviceEnable(state, mQuickSetting.getDeviceOsVersion() < android.os.Build.VERSION_CODES.LOLLIPOP);
		JSONObject mobileDataJson = getJsonData(mobileData, mobileEnable);		 
		
		
		try{			
			// The agent receives these exact key strings, including "airplean_mode", so changing
			// any spelling changes the JSON it gets.
			networkJson.put("airplean_mode", airplaneModeJson); 
			networkJson.put("usb_tether", usbTetherJson); 
			networkJson.put("wifi_hotspot", wifiHotspotJson); 
			networkJson.put("bluetooth_tether", bluetoothTetherJson); 
			networkJson.put("nfc", nfcJson); 
			networkJson.put("beam", beamJson); 
			networkJson.put("roaming", dataRoamingJson); 
			networkJson.put("mobile_use", mobileDataJson);
		}catch(JSONException e){
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(4, networkJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));	
		}
	}
	
	/**
	 * Builds menu 5 from two choice lists (ringtone and alarm) and four on/off items.
	 */
	private void getMenuSound(){
		

		JSONObject soundJson = new JSONObject();
		
		// Refreshes the cached ringtone list. Later type 501 indexes are then resolved against
		// this exact list, in the same order the agent received it.
		mArrayRingtone = mQuickSetting.getRingtoneList();
		// Finds the current ringtone's position in the list, or 0 when nothing matches, so 0 also
		// stands for an unknown ringtone.
		int ringtoneValue = getSoundRingToneValue(mArrayRingtone);

		// Both sound lists are always reported with enable 1, whatever the device state.
		int ringtoneEnable = 1;
		JSONObject soundRingtoneListJson = getJsonData(mArrayRingtone, ringtoneEnable, ringtoneValue);
		
		// Fills the alarm cache for the first time, which is what makes type 502 able to succeed;
		// before a sound menu has been sent, setMenuAlarmList returns without replying.
		mArrayAlarm = mQuickSetting.getAlarmSoundList();
		int alarmValue = getSoundAlarmValue(mArrayAlarm);

		int alarmEnable = 1;
		JSONObject soundAlarmListJson = getJsonData(mArrayAlarm, alarmEnable, alarmValue);
		
		int state = 0;
		state = mQuickSetting.getDTMFSoundStatus();
		// The four on/off sound items all pass true, so each reports enable 1 unless its state is
		// 2.
		int dtmfEnable = getDeviceEnable(state, true);
		JSONObject soundDTMFJson = getJsonData(getDeviceState(state), dtmfEnable);
		
		state = mQuickSetting.getDisplaySoundStatus();
		int soundEnable = getDeviceEnable(state, true);
		JSONObject soundDisplayStatusJson = getJsonData(getDeviceState(state), soundEnable);
		
		state = mQuickSetting.getKeyguardSoundStatus();
		int keyGuardEnable = getDeviceEnable(state, true);
		JSONObject soundKeyguardJson = getJsonData(getDeviceState(state), keyGuardEnable);
		
		state = mQuickSetting.getDialTouchVibrateStatus();
		int vibrateEnable = getDeviceEnable(state, true);
		JSONObject soundVibrateJson = getJsonData(getDeviceState(state), vibrateEnable);

		
		try{			
			soundJson.put("ringtone_list", soundRingtoneListJson); 
			soundJson.put("alarm_list", soundAlarmListJson); 
			soundJson.put("dtmf_sound", soundDTMFJson);
			soundJson.put("touch_sound", soundDisplayStatusJson);
			soundJson.put("keyguard_sound", soundKeyguardJson);
			soundJson.put("touch_vibrate", soundVibrateJson);
		}catch(JSONException e){
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(5, soundJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));	
		}
		
		
	}
	
	/**
	 * Builds menu 6 from auto brightness, auto rotation, the screen-off timeout list and the font
	 * size list.
	 */
	private void getMenuDisplay(){
		JSONObject displayJson = new JSONObject();
		
		int state = 0;
		state = mQuickSetting.getDisplayBrightnessAuto();
		int brightnessEnable = getDeviceEnable(state, true);
		JSONObject displayBrightnessJson = getJsonData(getDeviceState(state), brightnessEnable);
		
		state = mQuickSetting.getDisplayRotationAuto();
		int rotateEnable = getDeviceEnable(state, true);
		JSONObject displayRotateJson = getJsonData(getDeviceState(state), rotateEnable);
		
		int useTurnOffEnable = 1;
		// The turn-off list is always enabled (1), and its current entry comes from matching the
		// timeout against turnOffTime.
		JSONObject displayTurnOffJson = getJsonData(mContext.getResources().getStringArray(R.array.quick_setting_turnoff_time), useTurnOffEnable, getDisplayTurnoffIndex());

		int fontSizeEnable = 0;
		// The font size list always carries enable 0, with its current position taken from
		// getDisplayFontSizeIndex.
		JSONObject displayFontSizeJson = getJsonData(mContext.getResources().getStringArray(R.array.quick_setting_font_size), fontSizeEnable, getDisplayFontSizeIndex());
		
		try{			
			displayJson.put("display_brigtness", displayBrightnessJson); 
			displayJson.put("display_rotate", displayRotateJson); 
			displayJson.put("display_turnoff", displayTurnOffJson);
			displayJson.put("typeface_size", displayFontSizeJson);
		}catch(JSONException e){
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(6, displayJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}	
	
	/**
	 * Builds menu 7 from Google location, the GPS sensor and location search.
	 */
	private void getMenuLocation(){
		JSONObject locationJson = new JSONObject();

		int state = mQuickSetting.getGoogleLocation();
		int googleEnable = getDeviceEnable(state, false);
		JSONObject googleLocationJson = getJsonData(getDeviceState(state), googleEnable);
		
		// the gps sensor follows the google location enable state
		boolean gpsStatus = mQuickSetting.getGPSServiceStatus();
		// Reuses the Google location state here, so the GPS item reports 2 whenever Google
		// location reports 2, and 0 otherwise.
		int gpsEnable = getDeviceEnable(state, false);
		JSONObject gpsLocationJson = getJsonData(gpsStatus, gpsEnable);
		
		state = mQuickSetting.getUseLocationForServices();
		int locationEnable = getDeviceEnable(state, false);
		JSONObject locationSearchJson = getJsonData(getDeviceState(state), locationEnable);

		try{			
			locationJson.put("google_location", googleLocationJson); 
			locationJson.put("gps_sensor", gpsLocationJson);
			locationJson.put("location_search", locationSearchJson);
		}catch(JSONException e){
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
			
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(7, locationJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds menu 8: show password, whose enable is 1 unless its state is 2, and unknown sources,
	 * whose enable is 0 unless its state is 2.
	 */
	private void getMenuSecurity(){
		JSONObject securityJson = new JSONObject();
		int state;
		int passwordEnable;
		int storageEnable;
		
		state = mQuickSetting.getPasswordDisplay();
		passwordEnable = getDeviceEnable(state, true);
		JSONObject showPasswordJson = getJsonData(getDeviceState(state), passwordEnable);
		
		state = mQuickSetting.getUnknownSource();
		storageEnable = getDeviceEnable(state, false);
		JSONObject storageUnknownJson = getJsonData(getDeviceState(state), storageEnable);
		
		try{			
			securityJson.put("show_password", showPasswordJson); 
			securityJson.put("unknown_source", storageUnknownJson);
		}catch(JSONException e){
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(8, securityJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
		
		
	}
		
	/**
	 * Builds menu 9 from the system language list and the spelling check item.
	 */
	private void getMenuLanguage(){
		JSONObject languageJson = new JSONObject();

		// Reloads the cache before both the default index and the title list are derived. This
		// keeps the index sent as "value" aligned with the titles built by getLanguageList.
		mArrayLanguage = mQuickSetting.getLanguageList();
		int defaultLanguage = mQuickSetting.getDefaultLanguage(mArrayLanguage);
		
		int systemEnable = -1;
		// The language list's enable is 0 above Jelly Bean and 1 at or below it.
		if(mQuickSetting.getDeviceOsVersion() > android.os.Build.VERSION_CODES.JELLY_BEAN){
			systemEnable = 0;
		}else{
			systemEnable = 1;
		}
		JSONObject systemLanguageJson = getJsonData(getLanguageList(), systemEnable, defaultLanguage);
		
		// Spelling check is always reported with enable 2, whatever the device returns.
		int checkEnable = 2;
		boolean spelling = mQuickSetting.getSpellingCheck();
		JSONObject spellingCheckJson = getJsonData(spelling, checkEnable);

			
		try{			
			languageJson.put("language_list", systemLanguageJson); 
			languageJson.put("spelling_check", spellingCheckJson);
		}catch(JSONException e){
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(9, languageJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
		
		
	}
	
	/**
	 * Builds menu 10 from automatic date/time, the hour format and the date format list.
	 */
	private void getMenuDate(){
		JSONObject dateJson = new JSONObject();
		int state;
		int timeEnable;
		int hourTypeEnable = 1;

		state = mQuickSetting.getAutoDateTime();
		// Automatic date/time gets enable 1 on Jelly Bean or older and 0 on newer versions, unless
		// its state is 2.
		timeEnable = getDeviceEnable(state, mQuickSetting.getDeviceOsVersion() <= android.os.Build.VERSION_CODES.JELLY_BEAN);
		JSONObject autoDateJson = getJsonData(getDeviceState(state), timeEnable);
		
		state = mQuickSetting.getTimeDisplayType();
		hourTypeEnable = getDeviceEnable(state, true);
		JSONObject hourTypeJson = getJsonData(getDeviceState(state), hourTypeEnable);
		
		String type = mQuickSetting.getDateDisplayType();
		// A null date format gives enable 2, and getDateTypeIndex also returns 2 for null. The
		// agent then receives value 2 together with enable 2.
		int dateTypeEnable = (type != null) ? 1 : 2;
		JSONObject dateTypeJson = getJsonData(mContext.getResources().getStringArray(R.array.quick_setting_date_type), dateTypeEnable, getDateTypeIndex(type));
		
		try{			
			dateJson.put("datetime_auto", autoDateJson); 
			dateJson.put("hour_type", hourTypeJson);
			dateJson.put("date_type", dateTypeJson);
		}catch(JSONException e){
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(10, dateJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
		
		
	}
	
	private void getMenuAccessibility(){
		JSONObject accessibilityJson = new JSONObject();
		
		int useEnable = 0;
		boolean accessibility = mQuickSetting.getAccessibilityStatus();
		JSONObject talkBackJson = getJsonData(accessibility, useEnable);
	
		try{			
			accessibilityJson.put("talk_back", talkBackJson);
		}catch(JSONException e){
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(11, accessibilityJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
		
		
	}
	
	/**
	 * Builds menu 12 with thirteen on/off items and four choice lists: window animation,
	 * transition animation, background process limit and HDCP.
	 */
	private void getMenuDevelopement(){
		JSONObject developmentJson = new JSONObject();
		int state;
		int displayEnable;
		// Reused for every item after the first; each item's JSON is built right after assignment,
		// so reusing the variable does not carry one item's flag into another.
		int displayStapleEnable;

		state = mQuickSetting.getStayWhilePlugged();
		// Stay-awake-while-plugged gets enable 1 only on Jelly Bean or older, unless its state is
		// 2.
		displayEnable = getDeviceEnable(state, mQuickSetting.getDeviceOsVersion() <= android.os.Build.VERSION_CODES.JELLY_BEAN);
		JSONObject stayDisplayJson = getJsonData(getDeviceState(state), displayEnable);
		
		state = mQuickSetting.getStrictMode();
		displayStapleEnable = getDeviceEnable(state, false);
		JSONObject strickModeJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		state = mQuickSetting.getShowPointer();
		displayStapleEnable = getDeviceEnable(state, false);
		JSONObject showPointerJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		state = mQuickSetting.getTouchExplpration();
		int touchEnable = getDeviceEnable(state, true);
		JSONObject touchExplorationJson = getJsonData(getDeviceState(state), touchEnable);
		
		state = mQuickSetting.getUsageCpu();
		displayStapleEnable = getDeviceEnable(state, true);
		JSONObject usageCpuJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		state = mQuickSetting.getDevelopmentSetting();
		displayStapleEnable = getDeviceEnable(state, false);
		JSONObject developOptionJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		state = mQuickSetting.getUsbDebug();
		displayStapleEnable = getDeviceEnable(state, false);
		JSONObject usbDebugJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		state = mQuickSetting.getAllowMockLocation();
		displayStapleEnable = getDeviceEnable(state, false);
		JSONObject mockLocationJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		state = mQuickSetting.getForceGpu();
		displayStapleEnable = getDeviceEnable(state, false);
		JSONObject froceGpuJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		state = mQuickSetting.getNotKeepActivity();
		displayStapleEnable = getDeviceEnable(state, false);
		JSONObject finishActivitiesJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		state = mQuickSetting.getShowLayout();
		displayStapleEnable = getDeviceEnable(state, false);
		JSONObject showLayoutBoundsJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		state = mQuickSetting.getUpdateGpu();
		displayStapleEnable = getDeviceEnable(state, false);
		JSONObject updateGpuJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		state = mQuickSetting.getProfileGpu();
		displayStapleEnable = getDeviceEnable(state, false);
		JSONObject profileGpuJson = getJsonData(getDeviceState(state), displayStapleEnable);
		
		float windowAnimationScale = mQuickSetting.getWindowAnimationScale();
		int animationScaleEnable = 0;
		// Window animation always reports enable 0, and an unmatched scale reports index 0.
		JSONObject windowAnimationJson = getJsonData(mContext.getResources().getStringArray(R.array.quick_setting_animation_scale), animationScaleEnable, getAnimationScaleIndex(windowAnimationScale));
		
		float transitionScale = mQuickSetting.getTransitionScale();
		// A transition scale of -1 sets enable 2, and getAnimationScaleIndex(-1) returns 0, so the
		// agent gets index 0 with enable 2.
		animationScaleEnable = (transitionScale == -1) ? 2 : 0;
		JSONObject transferAnimationJson = getJsonData(mContext.getResources().getStringArray(R.array.quick_setting_animation_scale), animationScaleEnable, getAnimationScaleIndex(transitionScale));
		
		int processCount = mQuickSetting.getShowProcess();
		// A count of -1 sets enable 2, and the -1 itself is sent as "value", because the count is
		// used directly as the list index.
		int processEnable = (processCount == -1) ? 2 : 0;
		JSONObject backgroundProcessJson = getJsonData(mContext.getResources().getStringArray(R.array.quick_setting_background_process), processEnable, processCount);
		
		int hdcpCount = mQuickSetting.getHdcpList();
		// HDCP follows the same rule: -1 gives enable 2, and the raw count is passed as the
		// selected position.
		int hdcpEnable = (hdcpCount == -1) ? 2 : 0;
		JSONObject hdcpListJson = getJsonData(mContext.getResources().getStringArray(R.array.quick_setting_hdcp_list), hdcpEnable, hdcpCount);
		
		try{			
			developmentJson.put("stay_display", stayDisplayJson); 
			developmentJson.put("strick_mode", strickModeJson);
			developmentJson.put("show_pointer", showPointerJson);
			developmentJson.put("touch_exploration", touchExplorationJson);
			developmentJson.put("usage_cpu", usageCpuJson);
			developmentJson.put("develop_option", developOptionJson);
			developmentJson.put("usb_debug", usbDebugJson);
			developmentJson.put("mock_location", mockLocationJson);
			developmentJson.put("force_gpu", froceGpuJson);
			developmentJson.put("finish_activity", finishActivitiesJson);
			developmentJson.put("show_layout", showLayoutBoundsJson);
			developmentJson.put("update_gpu", updateGpuJson);
			developmentJson.put("profile_gpu", profileGpuJson);
			developmentJson.put("window_animation", windowAnimationJson);
			developmentJson.put("transfer_animation", transferAnimationJson);
			developmentJson.put("background_process", backgroundProcessJson);
			developmentJson.put("hdcp_list", hdcpListJson);
		}catch(JSONException e){
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			NativePartPacket nativePacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePacket.setQuickSettingValuePacket(12, developmentJson.toString().getBytes("UTF-16LE"), 1);
			mNativePacketSender.putNativePartPacket(nativePacket);
		} catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
		
	}	
	
	/************************************************************************************************************************/
	/******************************  			 					WIFI											*****************************/
	/************************************************************************************************************************/
	private void setMenuWifiStatus(short agentId, boolean status){

		// Each setter below keeps the same order: read the current value, apply the change, send
		// the success message only when the change worked, send the result packet, then report the
		// favourite.
		boolean result;
		// Read before the change, so the result packet carries the state the device had before
		// this request.
		int value = mQuickSetting.getWifiState();

		// A false result skips the success message, but the result packet and the favourite report
		// are still sent.
		result = mQuickSetting.setWifiState(status);

		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);

		NativePartPacket nativePacket = new NativePartPacket(agentId);
		// The packet pairs the setting code with the success flag and the earlier value, so the
		// agent can tell what the state was when the change failed.
		nativePacket.setQuickSettingResultPacket(101, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 10);
	}
	
	
	/************************************************************************************************************************/
	/******************************  			 					BLUTOOTH									*****************************/
	/************************************************************************************************************************/
	private void setMenuBlutoothStatus(short agentId, boolean status){

		boolean result;
		int value = mQuickSetting.getBluetoothState();
		result = mQuickSetting.setBluetoothState(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(201, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);
		
		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 1);
	}
	
	/************************************************************************************************************************/
	/******************************  			 				MOBILE DATA										*****************************/
	/************************************************************************************************************************/
	private void setMenuMobileData(short agentId, boolean status){

		boolean result;
		int value = mQuickSetting.getMobileData();
		
		result = mQuickSetting.setMobileData(status);

		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(301, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 11);
	}
	
	
	/************************************************************************************************************************/
	/******************************  			 				WIFI HOTSPOT									*****************************/
	/************************************************************************************************************************/
	private void setMenuWifiHotSpot(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getWifiHotspot();
		// Only status 1 enables the hotspot; every other value, including 2 or -1, asks to disable
		// it.
		result = mQuickSetting.setWifiApEnabled((status == 1) ? true : false);


		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(403, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 2);
	}
	
	/************************************************************************************************************************/
	/******************************  			 				AIRPLANE_MODE									*****************************/
	/************************************************************************************************************************/
	private void setMenuAirplaneMode(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getAirPlaneMode();
		result =  mQuickSetting.setAirPlaneMode(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(401, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 2);
	}
	
	/************************************************************************************************************************/
	/******************************  			 				BLUETOOTH TETHER								*****************************/
	/************************************************************************************************************************/
	private void setMenuBluetoothTether(short agentId, boolean status){
		
		boolean result = false;
		// The earlier value is read with the activity context while the change uses the
		// application context; both go to QuickSetting.
		int value = mQuickSetting.getBluetoothTether(mContext);		
		
		result = mQuickSetting.setBluetoothTethering(status, mContext.getApplicationContext());
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(404, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 2);
	}
	
	
	/************************************************************************************************************************/
	/******************************  			 				RINGTONE_LIST									*****************************/
	/************************************************************************************************************************/
	private void setMenuRingtoneList(short agentId, int index){

		boolean result;
		// The current ringtone index is computed before the bounds check, so an out-of-range
		// request still performs that lookup and then returns without sending any packet.
		int value = getSoundRingToneValue(mArrayRingtone);
		
		// An index outside the cached list, including any index on an empty list, ends the call
		// with no reply to the agent.
		if(index < 0 || index >= mArrayRingtone.size()){
			return;
		}

		RingtoneData data = mArrayRingtone.get(index);

		if(data == null){
			return;
		}

		// The ringtone is chosen by concatenating the entry's Uri and its id with a slash. The
		// same Uri-plus-id form is what getSoundRingToneValue compares against, using only the
		// path part.
		result =  mQuickSetting.setRingtone(data.getUri() + "/" + data.getId());
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(501, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 12);
	}
	

	/************************************************************************************************************************/
	/******************************  			 				ALARM_LIST										*****************************/
	/************************************************************************************************************************/
	private void setMenuAlarmList(short agentId, int index){

		boolean result;
		// Covers the case where no sound menu has been sent yet (null cache), as well as
		// out-of-range indexes; each returns with no reply.
		if(mArrayAlarm == null || index < 0 || index >= mArrayAlarm.size()){
			return;
		}

		// Computed only after the checks, unlike the ringtone case, so a rejected request never
		// queries the alarm Uri.
		int value = getSoundAlarmValue(mArrayAlarm);
		
		RingtoneData data = mArrayAlarm.get(index);

		if(data == null){
			return;
		}

		result =  mQuickSetting.setAlarmSound(data.getUri() + "/" + data.getId());
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(502, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 12);
	}
	
	/************************************************************************************************************************/
	/******************************  			 				DTMF SOUND										*****************************/
	/************************************************************************************************************************/
	private void setMenuDTMFSound(short agentId, int status){

		boolean result;

		int value = mQuickSetting.getDTMFSoundStatus();

		result =  mQuickSetting.setDTMFSoundStatus(status);

		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(503, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 12);

	}
	
	/************************************************************************************************************************/
	/******************************  			 				TOUCH SOUND										*****************************/
	/************************************************************************************************************************/
	private void setMenuTouchSound(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getDisplaySoundStatus();
		
		result =  mQuickSetting.setDisplaySoundStatus(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(504, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 12);
	}
	
	/************************************************************************************************************************/
	/******************************  			 			VIBRATE_TOUCH_FEEDBACK								*****************************/
	/************************************************************************************************************************/
	private void setMenuTouchVibrate(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getDialTouchVibrateStatus();
		
		result =  mQuickSetting.setDialTouchVibrateStatus(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(506, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 12);
	}
	
	/************************************************************************************************************************/
	/******************************  			 				DISPLAY_BRIGHTNESS								*****************************/
	/************************************************************************************************************************/
	private void setMenuDisplayBrigtness(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getDisplayBrightnessAuto();
		
		result =  mQuickSetting.setDisplayBrightnessAuto(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(601, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 3);
	}
	
	/************************************************************************************************************************/
	/******************************  			 				DISPLAY_ROTATE									*****************************/
	/************************************************************************************************************************/
	private void setMenuDisplayRotate(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getDisplayRotationAuto();
		
		result =  mQuickSetting.setDisplayRotationAuto(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(602, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 3);
	}
	
	/************************************************************************************************************************/
	/******************************  			 				DISPLAY_TURN_OFF								*****************************/
	/************************************************************************************************************************/
	private void setMenuDisplayTurnOff(short agentId, int status){

		boolean result;
		// The earlier value is the index into turnOffTime, not milliseconds, so the agent receives
		// a list position.
		int value = getDisplayTurnoffIndex();
	
		// Indexes outside 0..5 return without changing anything and without replying.
		if(status < 0 || status >= turnOffTime.length){
			return;
		}

		// The index is turned into milliseconds through the table. For example, status 2 sets
		// 60000 ms and status 5 sets 600000 ms.
		result =  mQuickSetting.setDisplayOffTimeout(turnOffTime[status]);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(603, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 3);
	}
	
	/************************************************************************************************************************/
	/******************************  			 					TYPEFACE_SIZE								*****************************/
	/************************************************************************************************************************/
	private void setMenuTypeFace(short agentId, int status){

		boolean result;
		// The earlier value is the index from getDisplayFontSizeIndex, while status is passed to
		// setFontSize unchanged.
		int value = getDisplayFontSizeIndex();
		
		result =  mQuickSetting.setFontSize(status);

		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(604, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 3);
	}
	
	/************************************************************************************************************************/
	/******************************  			 					SHOW_PASSWORD								*****************************/
	/************************************************************************************************************************/
	private void setMenuShowPassword(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getPasswordDisplay();
		
		result =  mQuickSetting.setPasswordDisplay(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(801, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 6);
	}
	
	/************************************************************************************************************************/
	/******************************  			 					LANGUAGE_LIST								*****************************/
	/************************************************************************************************************************/
	private void setMenuLanguageList(short agentId, int index){

		// result is never reassigned, so every in-range index produces a success message and a
		// true result, whatever setDeviceLanguage does.
		boolean result = true;
		
		if(index < 0 || index >= mArrayLanguage.size()){
			return;
		}

		int value = mQuickSetting.getDefaultLanguage(mArrayLanguage);
		// The index refers to mArrayLanguage as last loaded by the constructor or getMenuLanguage.
		mQuickSetting.setDeviceLanguage(mArrayLanguage.get(index).getCode());
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(901, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 16);
	}
	
	/************************************************************************************************************************/
	/******************************  			 					DATETIME_AUTO								*****************************/
	/************************************************************************************************************************/
	private void setMenuDateTimeAuto(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getAutoDateTime();

		result =  mQuickSetting.setAutoDateTime(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(1001, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 17);
	}
	
	/************************************************************************************************************************/
	/******************************  			 					HOUR_TYPE									*****************************/
	/************************************************************************************************************************/
	private void setMenuHourType(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getTimeDisplayType();
		
		result =  mQuickSetting.setTimeDisplayType(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(1002, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 17);
	}
	
	/************************************************************************************************************************/
	/******************************  			 					DATE_TYPE									*****************************/
	/************************************************************************************************************************/
	private void setMenuDateType(short agentId, int status){

		boolean result;
		// The earlier value is the date format position, where a null format gives 2 and an
		// unmatched format gives 0.
		int value = getDateTypeIndex(mQuickSetting.getDateDisplayType());

		result =  mQuickSetting.setDateDisplayType(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(1003, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 17);
	}
	
	/************************************************************************************************************************/
	/******************************  			 					STAY_DISPLAY									*****************************/
	/************************************************************************************************************************/
	private void setMenuStayDisplay(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getStayWhilePlugged();
		
		result =  mQuickSetting.setStayWhilePlugged(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(1201, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);
		// Reports favourite 18, the number shared by the other development setters shown here.
		sendToolFavoriteResult(agentId, 18);
	}
	
	/************************************************************************************************************************/
	/******************************  			 					STRICK_MODE									*****************************/
	/************************************************************************************************************************/
	private void setMenuStrictMode(short agentId, int status){
	}
	
	/************************************************************************************************************************/
	/******************************  			 					SHOW_POINTER								*****************************/
	/************************************************************************************************************************/
	private void setMenuShowPointer(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getShowPointer();
		
		result =  mQuickSetting.setShowPointer(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(1203, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 18);
	}
	
	/************************************************************************************************************************/
	/******************************  			 				TOUCH_EXPLORATION								*****************************/
	/************************************************************************************************************************/
	private void setMenuTouchExploration(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getTouchExplpration();
		
		result =  mQuickSetting.setTouchExploration(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(1204, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 18);
	}
	
	/************************************************************************************************************************/
	/******************************  			 					USAGE_CPU									*****************************/
	/************************************************************************************************************************/
	private void setMenuUsageCpu(short agentId, int status){

		boolean result;
		int value = mQuickSetting.getUsageCpu();
		
		result =  mQuickSetting.setUsageCpu(status);
		
		// 설정 결과 메시지
		if(result) showSettingSuccessfullyChanged(agentId);
		
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setQuickSettingResultPacket(1205, result, value);
		mNativePacketSender.putNativePartPacket(nativePacket);

		//빠른설정에서 자주 사용으로 추가
		sendToolFavoriteResult(agentId, 18);
	}
	
	/************************************************************************************************************************/
	/******************************  			 				 	Utility										*****************************/
	/************************************************************************************************************************/
	/**
	 * Opens the settings screen of this favourite number and reports it to the agent in a packet
	 * of its own (result first, then the number).
	 */
	private void sendToolFavoriteResult(short agentId, int number){
		// Runs after the result packet is queued, so the favourite report is queued after the
		// setting result for the same agent.
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setToolFavoriteResultPacket(FavoritesManager.openFavoriteProgram(mContext, number), number);
		mNativePacketSender.putNativePartPacket(nativePacket);
	}

	/**
	 * Announces a successful change twice: once to the agent as system message 15, and once
	 * locally in the chat view using the quick-setting string resource.
	 */
	private void showSettingSuccessfullyChanged(short agentId){
		NativePartPacket nativePacket = new NativePartPacket(agentId);
		nativePacket.setSystemMessagePacket(15);
		mNativePacketSender.putNativePartPacket(nativePacket);
		
		//채팅 화면에 표시
		mTextChatManager.showSystemMessage(mContext.getResources().getString(R.string.system_message_quicksetting));
	}
	
	/**
	 * State 2 always passes through as 2; any other state gives 1 when status is true and 0 when
	 * it is false. For example, (2, true) gives 2, (0, true) gives 1 and (1, false) gives 0.
	 */
	private int getDeviceEnable(int state, boolean status){
		int disableValue = 2;
		if(state == disableValue){
			return disableValue;
		}else{
			return (status == true) ? 1 : 0;
		}		
	}
	
	/**
	 * Only 1 maps to true; 0, 2, -1 and every other value map to false.
	 */
	private boolean getDeviceState(int value){
		boolean status = false;
		
		if(value == 1){
			status = true;
		}
		
		return status;
	}
	
	/**
	 * Only state 3 counts as on for the hotspot, so state 1 reports false even though it keeps the
	 * switch enabled.
	 */
	private boolean getDeviceStateForWifiHotspot(int value){
		boolean status = false;
		
		if(value == 3){
			status = true;
		}
		
		return status;
	}
	
	private int getDeviceEnableForWifiHotspot(int state, boolean status){
		
		int disableValue = 2;
		
		// only states 1 and 3 keep the hotspot switch usable
		if(state != 3 && state != 1){
			// Any state other than 1 or 3 is folded into 2, which makes the next branch return 2.
			// States 1 and 3 fall through to the status flag.
			state = disableValue;
		}
		
		if(state == disableValue){
			return disableValue;
		}else{
			return (status == true) ? 1 : 0;
		}
		
	}
	
	/**
	 * Turns a stored search time into a list position. An exact table match gives its position, no
	 * match gives 0, and any negative time gives 2.
	 */
	private int getBluetoothSearchTimeValue(int time){
		int searchTime = 0;
		// The order must match the quick_setting_search_time resource list: 120000 gives 0, 300000
		// gives 1, 3600000 gives 2 and 0 gives 3.
		final int[] searchTimeArray = new int[]{120000, 300000, 3600000, 0};
		int size = searchTimeArray.length;
		for(int i = 0; i < size; i++){
			if(time == searchTimeArray[i]){
				searchTime = i;
				break;
			}
		}
		
		// Applied after the search, so a negative time always ends at 2, for example -1 gives 2.
		if(time < 0){
			// a negative time maps to index 2
			searchTime = 2;
		}
		
		AnySupportLog.v(TAG, String.format("[Main] Quick Setting - getBluetoothSearchTimeIndex <time : %d><value : %d>", time , searchTime));
		return searchTime;
		
	}
	
	/**
	 * Returns the position of the current ringtone by comparing path plus "/" plus id for each
	 * entry with the current ringtone's path. The scan does not stop early, so the last matching
	 * entry wins; no match or an empty list gives 0.
	 */
	private int getSoundRingToneValue(ArrayList<RingtoneData> array){
		int value = 0;
		
		Uri ringUri = mQuickSetting.getRingtoneUri();
		
		// The current ringtone's path is read again on every pass; getRingtoneUri is called only
		// once, before the loop.
		for(int i = 0; i < array.size(); i++){
			String uri = array.get(i).getUri().getPath() + "/" + array.get(i).getId();
			String ringtoneUri = ringUri.getPath();
			if(ringtoneUri.equals(uri))
				value = i;
		}		
		
		return value;
	}
	
	/**
	 * Same matching as getSoundRingToneValue, but against the current alarm sound Uri: the last
	 * match wins, and 0 covers both no match and an empty list.
	 */
	private int getSoundAlarmValue(ArrayList<RingtoneData> array){
		int value = 0;
		Uri alarmUri = mQuickSetting.getAlarmSoundUri();
		
		for(int i = 0; i < array.size(); i++){
			String uri = array.get(i).getUri().getPath() + "/" + array.get(i).getId();
			String alarmSoundUri = alarmUri.getPath();
			if(alarmSoundUri.equals(uri))
				value = i;
		}		
		
		return value;
	}
	
	/**
	 * Returns the turnOffTime position that equals the current timeout, for example 300000 gives
	 * 4, and gives 0 for any other value such as 45000.
	 */
	private int getDisplayTurnoffIndex(){
		int settingTurnoffTime = mQuickSetting.getDisplayOffTimeout();
		int value = 0;

		String[] stringArray = mContext.getResources().getStringArray(R.array.quick_setting_turnoff_time);
		ArrayList<RingtoneData> tempList = new ArrayList<RingtoneData>();
		
		// The loop reads six entries from both turnOffTime and the resource array, so the resource
		// list needs at least six titles or the loop throws.
		for (int i = 0; i < 6; i++) {
			
			int arrayValue = turnOffTime[i];
			
			if(settingTurnoffTime == arrayValue){
				value = i;
			}
			
			// Each pair of timeout and title is collected here, but the method returns only the
			// index.
			tempList.add(new RingtoneData(arrayValue, stringArray[i], null));

        }
		
		return value;
	}
	
	/**
	 * Matches the current font scale exactly against five float entries; an unmatched scale such
	 * as 1.15f gives 0.
	 */
	private int getDisplayFontSizeIndex(){
		// 1.3f appears at both positions 3 and 4, and because the scan keeps the last match, a
		// scale of 1.3f resolves to 4.
		float float_value[] = {0.85f, 0.93f, 1.0f, 1.3f, 1.3f};	
		float settingFontSize = mQuickSetting.getFontSize();
		int value = 0;
		
		for (int i = 0; i < 5; i++) {			
			if(settingFontSize == float_value[i])
				value = i;

        }
		
		return value;
	}	
	
	/**
	 * Builds the titles in the same order as mArrayLanguage, so list position i matches language
	 * index i; an empty cache gives an empty array.
	 */
	private String[] getLanguageList(){
		String[] languageList = new String[mArrayLanguage.size()];
		for(int i = 0;  i < mArrayLanguage.size(); i++){
			languageList[i] = mArrayLanguage.get(i).getTitle();
		}
		return languageList;
	}
	
	/**
	 * Returns the position of the date format in the quick_setting_date_type resource. Null gives
	 * 2, a format with no match gives 0, and when entries repeat the last one wins.
	 */
	private int getDateTypeIndex(String dateDisplayType){

		
		if(dateDisplayType == null) return 2;
		
		String[] dateTypeArray = mContext.getResources().getStringArray(R.array.quick_setting_date_type);
		int dateIndex = 0;
		
		// Compares the stored format string with each resource title exactly, including case.
		for(int i = 0; i < dateTypeArray.length; i++){
			if(dateDisplayType.equals(dateTypeArray[i])){
				dateIndex = i;
			}
		}
		
		return dateIndex;
		
	}
	
	/**
	 * Maps an animation scale to its position among seven values; for example 1.0f gives 2 and
	 * 5.0f gives 5. Any other value, including -1, gives 0.
	 */
	public int getAnimationScaleIndex(float value){
		float animationScale_value[] = {0.0f, 0.5f, 1.0f, 1.5f, 2.0f, 5.0f, 10.0f};

		int settingAnimationScale = 0;

		
		// Exact float equality is used, so a scale such as 0.75f never matches and is reported as
		// 0.
		for(int i = 0; i < 7; i++){
			if(value == animationScale_value[i])
				settingAnimationScale = i;
		}
		
		return settingAnimationScale;
	}

	/**
	 * Produces the on/off item shape {"value": boolean, "enable": int}; a put failure is logged
	 * and a partial object is still returned.
	 */
	private JSONObject getJsonData(boolean status, int enable){
		JSONObject object = new JSONObject();
		try {
			object.put("value", status);
			object.put("enable", enable);
		} catch (JSONException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
		} 
		return object;
	}
	
	/**
	 * Produces the list item shape: "list" holds the entry titles in list order, "value" is the
	 * selected position and "enable" is the flag. Any failure is logged and the object built so
	 * far is returned.
	 */
	private JSONObject getJsonData(ArrayList<RingtoneData> ringtoneList, int enable, int value){
		JSONObject object = new JSONObject();
		try {

			JSONArray jSonlist = new JSONArray();
			// Titles are added in list order, so positions in the JSON array match positions in
			// the cached list used by the setters.
			for(RingtoneData item : ringtoneList){
				jSonlist.put(item.getTitle());
			}
			object.put("list", jSonlist);
			object.put("value", value);
			object.put("enable", enable);

		} catch (Exception e) {			
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
		} 
		return object;
	}
	
	/**
	 * Same list shape as the overload above, built from resource strings. Here defaultValue is
	 * passed as given, including -1 when a count was unavailable.
	 */
	private JSONObject getJsonData(String[] value, int enable, int defaultValue){
		JSONObject object = new JSONObject();
		try {

			JSONArray jSonlist = new JSONArray();
			for(String item : value){
				jSonlist.put(item);
			}
			object.put("list", jSonlist);
			object.put("value", defaultValue);
			object.put("enable", enable);

		} catch (Exception e) {			
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
		} 
		return object;
	}
	
}
