/*
 * Sends device resource reports to a server as JSON over HTTP PUT and passes each outcome to one
 * registered observer as a message ID. A single process-wide instance is made by
 * getInstance(String) with the server address. Before a request, one of the boolean create methods
 * must store a client in apiClient, and an observer must be registered. Each Put method builds the
 * URL from serverAddress, fills a JSONObject from the data objects, sets the token header and
 * sends the request. The response callbacks map success and failure to PUT_* and PUT_*_FAIL IDs
 * through the notify methods.
 */
package net.jallanor.lmm.androidagent.restful;

import android.content.Context;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import net.jallanor.lmm.androidagent.data.InitPollingData;
import net.jallanor.lmm.androidagent.data.LongPollingData;
import net.jallanor.lmm.androidagent.data.ShortPollingData;
import net.jallanor.lmm.androidagent.observer.RestCommandObserver;
import net.jallanor.lmm.androidagent.observer.RestSubject;
import net.jallanor.lmm.androidagent.protocol.ProtocolRest;
import net.jallanor.lmm.androidagent.util.LMMLog;

import org.json.JSONObject;

public class PollingApi implements RestSubject{

	/**
	 * Records the flag passed to the most recent boolean create call; the request methods do not
	 * read it.
	 */
	private boolean isSSL = false;
	/**
	 * Only one observer is held, and registering another replaces it; the notify methods call it
	 * directly, so it must be set before any request completes.
	 */
	private RestCommandObserver m_observer;
	private String serverAddress;
	/**
	 * Shared by both Put methods; it stays null until a boolean create method succeeds, and it
	 * keeps headers added by earlier requests.
	 */
	private AsyncHttpClient apiClient;

	/**
	 * volatile so that the double-checked locking in getInstance(String) never hands out a partly
	 * constructed instance.
	 */
	private static volatile PollingApi uniqueInstance;
	private PollingApi(String sAddress) {
		serverAddress = sAddress;
	}
	/**
	 * Returns the existing instance, or null when none exists; it never creates one, so
	 * getInstance(String) must run first.
	 */
	public static PollingApi getInstance(){
		if(uniqueInstance == null){
			synchronized(PollingApi.class){
				if(uniqueInstance == null){
					return null;
				}
			}
		}
		
		return uniqueInstance;
	}
	/**
	 * The first call creates the instance; later calls ignore sAddress and return the same object,
	 * so use setServerAddress to change the address.
	 */
	public static PollingApi getInstance(String sAddress){
		if(uniqueInstance == null){
			synchronized(PollingApi.class){
				if(uniqueInstance == null){
					uniqueInstance = new PollingApi(sAddress);
				}
			}
		}
		
		return uniqueInstance;
	}
	
	/**
	 * Clears only the static reference; the next getInstance(String) builds a fresh instance with
	 * no client and no observer.
	 */
	public void Destroy(){
		uniqueInstance = null;
	}
	
	/**
	 * Only requests started after this call use the new address.
	 */
	public void setServerAddress(String sAddress){
		serverAddress = sAddress;
	}
	
	/**
	 * Builds an async client with a 7000 ms timeout; with ssl, server certificates are checked
	 * against the device's installed CA store. On any exception it only logs, and apiClient keeps
	 * its previous value (null on the first call).
	 */
	public void createAsyncHttpClint(boolean ssl){
		try {
			isSSL = ssl;
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(7000);
			if(isSSL){
				KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
				// Loading AndroidCAStore with null stream and password fills it from the system
				// certificate store; an unloaded KeyStore cannot be used.
				trustStore.load(null, null);
				
				SSLSocketFactory sf = new SSLSocketFactory(trustStore);
				client.setSSLSocketFactory(sf);
				
				apiClient = client;
			}else{
				apiClient = client;
			}
			
		} catch (KeyStoreException ke) {
			LMMLog.d("LinkMeMine","KeyStoreException exception : " + ke.toString());
		} catch (IOException ie) {
			LMMLog.d("LinkMeMine","IOException exception : " + ie.toString());
		} catch (NoSuchAlgorithmException ne) {
			LMMLog.d("LinkMeMine","NoSuchAlgorithmException exception : " + ne.toString());
		} catch (CertificateException ce) {
			LMMLog.d("LinkMeMine","CertificateException exception : " + ce.toString());
		} catch (KeyManagementException kme){
			LMMLog.d("LinkMeMine","KeyManagementException exception : " + kme.toString());
		} catch (UnrecoverableKeyException uke){
			LMMLog.d("LinkMeMine","UnrecoverableKeyException exception : " + uke.toString());
		} catch (Exception e){
			LMMLog.d("LinkMeMine","exception : " + e.toString());
		}
	}
	
	/**
	 * Same SSL setup as above, but the client is returned instead of stored, and isSSL and
	 * apiClient stay unchanged; it returns null after logging if any step throws.
	 */
	public AsyncHttpClient createAsyncHttpClint(){
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(7000);
			KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
			trustStore.load(null, null);
			
			SSLSocketFactory sf = new SSLSocketFactory(trustStore);
			client.setSSLSocketFactory(sf);			
			return client;
			
		} catch (KeyStoreException ke) {
			LMMLog.d("LinkMeMine","KeyStoreException exception : " + ke.toString());
		} catch (IOException ie) {
			LMMLog.d("LinkMeMine","IOException exception : " + ie.toString());
		} catch (NoSuchAlgorithmException ne) {
			LMMLog.d("LinkMeMine","NoSuchAlgorithmException exception : " + ne.toString());
		} catch (CertificateException ce) {
			LMMLog.d("LinkMeMine","CertificateException exception : " + ce.toString());
		} catch (KeyManagementException kme){
			LMMLog.d("LinkMeMine","KeyManagementException exception : " + kme.toString());
		} catch (UnrecoverableKeyException uke){
			LMMLog.d("LinkMeMine","UnrecoverableKeyException exception : " + uke.toString());
		} catch (Exception e){
			LMMLog.d("LinkMeMine","exception : " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * SyncHttpClient extends AsyncHttpClient, so it fits apiClient; with it, each put blocks the
	 * calling thread until the response handler has run.
	 */
	public void createSyncHttpClint(boolean ssl){
		try {
			isSSL = ssl;
			SyncHttpClient client = new SyncHttpClient();
			client.setTimeout(7000);
			if(isSSL){
				KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
				trustStore.load(null, null);
				
				SSLSocketFactory sf = new SSLSocketFactory(trustStore);
				client.setSSLSocketFactory(sf);
				
				apiClient = client;
			}else{
				apiClient = client;
			}
			
		} catch (KeyStoreException ke) {
			LMMLog.d("LinkMeMine","KeyStoreException exception : " + ke.toString());
		} catch (IOException ie) {
			LMMLog.d("LinkMeMine","IOException exception : " + ie.toString());
		} catch (NoSuchAlgorithmException ne) {
			LMMLog.d("LinkMeMine","NoSuchAlgorithmException exception : " + ne.toString());
		} catch (CertificateException ce) {
			LMMLog.d("LinkMeMine","CertificateException exception : " + ce.toString());
		} catch (KeyManagementException kme){
			LMMLog.d("LinkMeMine","KeyManagementException exception : " + kme.toString());
		} catch (UnrecoverableKeyException uke){
			LMMLog.d("LinkMeMine","UnrecoverableKeyException exception : " + uke.toString());
		} catch (Exception e){
			LMMLog.d("LinkMeMine","exception : " + e.toString());
		}
	}

	/**
	 * Returns a new SSL-configured SyncHttpClient, or null after logging a failure; the shared
	 * fields are left untouched.
	 */
	public SyncHttpClient createSyncHttpClint(){
		try {
			SyncHttpClient client = new SyncHttpClient();
			client.setTimeout(7000);
			KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
			trustStore.load(null, null);
			
			SSLSocketFactory sf = new SSLSocketFactory(trustStore);
			client.setSSLSocketFactory(sf);			
			return client;
			
		} catch (KeyStoreException ke) {
			LMMLog.d("LinkMeMine","KeyStoreException exception : " + ke.toString());
		} catch (IOException ie) {
			LMMLog.d("LinkMeMine","IOException exception : " + ie.toString());
		} catch (NoSuchAlgorithmException ne) {
			LMMLog.d("LinkMeMine","NoSuchAlgorithmException exception : " + ne.toString());
		} catch (CertificateException ce) {
			LMMLog.d("LinkMeMine","CertificateException exception : " + ce.toString());
		} catch (KeyManagementException kme){
			LMMLog.d("LinkMeMine","KeyManagementException exception : " + kme.toString());
		} catch (UnrecoverableKeyException uke){
			LMMLog.d("LinkMeMine","UnrecoverableKeyException exception : " + uke.toString());
		} catch (Exception e){
			LMMLog.d("LinkMeMine","exception : " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Merges fields from the three data objects into one JSON body. It sends PUT_INIT_POLLING with
	 * a null Message on success. It sends PUT_INIT_POLLING_FAIL on a failure callback, on an
	 * exception in the success handler, or on any exception before sending, such as a null
	 * apiClient or data object.
	 */
	public void PutInitPollingAPI(Context context, String token, InitPollingData initData, ShortPollingData shortData, LongPollingData longData)
	{
		try{
			String api_url = serverAddress + "/api/v1.0/linkmemine/PutLmmAndroidInitResourceInput";
			
			if(!api_url.contains("://")){
				api_url = "https://" + api_url;
			}
			
			JSONObject jsonObj = new JSONObject();
			
			jsonObj.put("bios", initData.getBios());
			jsonObj.put("processor", initData.getProcessor());
			jsonObj.put("process", shortData.getProcForm());
			
			jsonObj.put("software_name", longData.getSoftwareName());
			jsonObj.put("software_list", longData.getSoftwareText());
			jsonObj.put("hardware_name", longData.getHardwareName());
			jsonObj.put("hardware_txt", longData.getHardwareText());
			
			jsonObj.put("netmask", initData.getNetMask());
			jsonObj.put("dns", initData.getDns());
			jsonObj.put("gateway", initData.getGateway());
			jsonObj.put("device_id", initData.getGuid());
			
			// The agent version sent is fixed in code here.
			jsonObj.put("version", "1.1.5");
			
			jsonObj.put("memory_capacity", initData.getPhyMem());
			jsonObj.put("hdd_capacity", initData.getPhyHdd());
			jsonObj.put("timezone", initData.getTimezone());
			
			// Encoded as UTF-8 so that non-ASCII text in the software and hardware lists reaches
			// the server intact.
			StringEntity se = new StringEntity(jsonObj.toString(),"utf-8");
			
			// The header is set on the shared client, so it also goes with later requests from
			// that client until set again.
			apiClient.addHeader("LMM_Token", token);
			apiClient.put(context, api_url, se, "application/json", new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try
					{
						// The response body is only logged; nothing from it is parsed or passed to
						// the observer.
						LMMLog.e("LinkMeMine","PutInitPollingAPI onSuccess. : " + new String(responseBody));
						notifyRestObserversMessage(ProtocolRest.PUT_INIT_POLLING, null);
						
					}catch (Exception e) {
						// For example, a success with a null body makes new String throw here, and
						// it is reported as a failure.
						LMMLog.e("LinkMeMine","PutInitPollingAPI onSuccess Exception : " + e);
						notifyRestObservers(ProtocolRest.PUT_INIT_POLLING_FAIL);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Covers non-2xx statuses and network errors, including the 7000 ms timeout;
					// the status and body are not forwarded.
					LMMLog.e("LinkMeMine","PutInitPollingAPI onFailure.");
					notifyRestObservers(ProtocolRest.PUT_INIT_POLLING_FAIL);
				}
			});
		}
		catch (Exception e){
			LMMLog.e("LinkMeMine","PutInitPollingAPI Exception : " + e);
			notifyRestObservers(ProtocolRest.PUT_INIT_POLLING_FAIL);
		}
	}
	
	/**
	 * Reports one snapshot of usage, temperature and time values to the resource endpoint, using
	 * the same URL, header and notify pattern as PutInitPollingAPI with the PUT_SHORT_POLLING IDs.
	 */
	public void PutShortPollingAPI(Context context, String token, ShortPollingData shortData, int polling_cycle)
	{
		try{
			String api_url = serverAddress + "/api/v1.0/linkmemine/PutLmmAndroidResourceInput";
		
			if(!api_url.contains("://")){
				api_url = "https://" + api_url;
			}
			
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("device_id", shortData.getGuid());
			jsonObj.put("cpu_usage", shortData.getCpuUsage());
			jsonObj.put("mem_usage", shortData.getMemUsage());
			jsonObj.put("disk_usage", shortData.getHddUsage());
			// These three keys are always sent as empty strings, so the body has the same key set
			// on every call.
			jsonObj.put("disk_d", "");
			jsonObj.put("handle_cnt", "");
			jsonObj.put("client_cnt", "");
			jsonObj.put("cpu_temp", shortData.getCpuTemp());
			
			jsonObj.put("disk_temp", shortData.getHddTemp());
			jsonObj.put("fan_speed", shortData.getFanSpeed());
			jsonObj.put("running_time", shortData.getRunningTime());
			jsonObj.put("system_time", shortData.getSystemTime());

			StringEntity se = new StringEntity(jsonObj.toString(),"utf-8");

			// Same shared-client header as in PutInitPollingAPI; the latest token is sent from now
			// on.
			apiClient.addHeader("LMM_Token", token);
			apiClient.put(context, api_url, se, "application/json", new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try
					{
						// Only logged; a null body throws here and falls through to the failure ID
						// below.
						LMMLog.e("LinkMeMine","PutShortPollingAPI onSuccess. : " + new String(responseBody));
						notifyRestObserversMessage(ProtocolRest.PUT_SHORT_POLLING, null);
						
					}catch (Exception e) {
						LMMLog.e("LinkMeMine","PutShortPollingAPI onSuccess Exception : " + e);
						notifyRestObservers(ProtocolRest.PUT_SHORT_POLLING_FAIL);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Any non-2xx status or transport error ends up as PUT_SHORT_POLLING_FAIL.
					LMMLog.e("LinkMeMine","PutShortPollingAPI onFailure.");
					notifyRestObservers(ProtocolRest.PUT_SHORT_POLLING_FAIL);
				}
			});
		}
		catch (Exception e){
			LMMLog.e("LinkMeMine","PutShortPollingAPI Exception : " + e);
			notifyRestObservers(ProtocolRest.PUT_SHORT_POLLING_FAIL);
		}
	}
	
	/**
	 * Stores o as the only observer, replacing any earlier one.
	 */
	@Override
	public void registerRestObserver(RestCommandObserver o) {
		m_observer = o;
	}

	/**
	 * Clears the single stored observer whatever o is passed; register again before the next
	 * request completes.
	 */
	@Override
	public void removeRestObserver(RestCommandObserver o) {
		m_observer = null;
	}

	/**
	 * Status-only notice: an empty string and a null Message go with the ID.
	 */
	@Override
	public void notifyRestObservers(short msgID) {
		m_observer.restUpdate(msgID, "", null);
	}

	/**
	 * Passes text with a null Message.
	 */
	@Override
	public void notifyRestObserversString(short msgID, String message) {
		m_observer.restUpdate(msgID, message, null);
	}

	/**
	 * Passes a Message with an empty string; both Put success paths pass null here.
	 */
	@Override
	public void notifyRestObserversMessage(short msgID, Message message) {
		m_observer.restUpdate(msgID, "", message);
	}
}
