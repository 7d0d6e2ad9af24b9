package net.jallanor.lmm.androidagent.restful;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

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

import net.jallanor.lmm.androidagent.observer.RestCommandObserver;
import net.jallanor.lmm.androidagent.observer.RestSubject;
import net.jallanor.lmm.androidagent.protocol.ProtocolRest;
import net.jallanor.lmm.androidagent.util.LMMLog;

import org.json.JSONObject;

/**
 * Lazily created singleton that also acts as the RestSubject for REST results; all request URLs
 * are built from serverAddressLinux.
 */
public class Api implements RestSubject {
    /**
     * Volatile so the double-checked locking in getInstance(String, String) publishes a fully
     * constructed instance to other threads.
     */
    private static volatile Api uniqueInstance;
    /**
     * Set only by the two createXxxHttpClint(boolean) methods; it stays null until one of them
     * succeeds, and every request method uses it.
     */
    private AsyncHttpClient apiClient;

    /**
     * Holds one observer at a time; registering another replaces it.
     */
    private RestCommandObserver m_observer;

    private String serverAddress;
    /**
     * Host, optionally with a port, placed between the scheme and the path of every request URL in
     * this class.
     */
    private String serverAddressLinux; 

    private boolean isSSL = false;

    private Api(String sLinuxServerAddr, String sServerAddr) {
        serverAddress = sServerAddr; 
        serverAddressLinux = sLinuxServerAddr;
    }

    /**
     * Never creates the instance: it returns null until getInstance(String, String) has run, and
     * again after Destroy().
     */
    public static Api getInstance() {
        if (uniqueInstance == null) {
            synchronized (Api.class) {
                if (uniqueInstance == null) {
                    return null;
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Only the first call's addresses are used; later calls return the existing instance and
     * ignore their arguments, so use the setters to change addresses.
     */
    public static Api getInstance(String sLinuxServerAddr, String sServerAddr) {
        if (uniqueInstance == null) {
            synchronized (Api.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new Api(sLinuxServerAddr, sServerAddr);
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Clears only the static reference; the next getInstance(String, String) builds a new instance
     * with no client and no observer, and any caller still holding this object can keep using it.
     */
    public void Destroy() {
        uniqueInstance = null; 
    }

    public void setServerAddress(String sServerAddr) {
        serverAddress = sServerAddr;
    }

    public void setLinuxServerAddress(String sServerAddr) {
        serverAddressLinux = sServerAddr;
    }

    /**
     * Builds a socket factory that validates server certificates against the Android system CA
     * store; load(null, null) is the standard way to open that store, which needs no file or
     * password.
     */
    private static SSLSocketFactory createSystemSSLSocketFactory() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {
        KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
        trustStore.load(null, null);
        return new SSLSocketFactory(trustStore);
    }

    /**
     * Builds the shared asynchronous client with a 7000 ms timeout and, for HTTPS, the system-CA
     * socket factory. Any exception is only logged, so on failure apiClient keeps its earlier
     * value, which is null on the first call.
     */
    public void createAsyncHttpClint(boolean isHttps) {
        try {
            int nTimeOut = 7000;

            // Set before the client is built, so the URL scheme follows the requested mode even if
            // building the client fails.
            isSSL = isHttps;

            AsyncHttpClient client = new AsyncHttpClient();

            client.setTimeout(nTimeOut);

            if (isHttps) {
                SSLSocketFactory sf = createSystemSSLSocketFactory();

                client.setSSLSocketFactory(sf);
                apiClient = client;
            } else {
                apiClient = client;
            }
        } catch (KeyStoreException e) {
            LMMLog.d("LinkMeMine", "KeyStoreException exception : " + e.toString());
        } catch (IOException e) {
            LMMLog.d("LinkMeMine", "IOException exception : " + e.toString());
        } catch (NoSuchAlgorithmException e1) {
            LMMLog.d("LinkMeMine", "NoSuchAlgorithmException exception : " + e1.toString());
        } catch (CertificateException e2) {
            LMMLog.d("LinkMeMine", "CertificateException exception : " + e2.toString()); 
        } catch (KeyManagementException e3) {
            LMMLog.d("LinkMeMine", "KeyManagementException exception : " + e3.toString());     
        } catch (UnrecoverableKeyException e4) {
            LMMLog.d("LinkMeMine", "UnrecoverableKeyException exception : " + e4.toString());
        } catch (Exception e) {
            LMMLog.d("LinkMeMine", "exception : " + e.toString());     
        }                  
    }

    /**
     * Returns a new HTTPS-ready asynchronous client, or null after logging if the socket factory
     * cannot be built; it does not touch apiClient or isSSL, so requests in this class never use
     * it.
     */
    public AsyncHttpClient createAsyncHttpClint() {
        try {
            int nTimeOut = 7000;

            AsyncHttpClient client = new AsyncHttpClient();

            client.setTimeout(nTimeOut);

            SSLSocketFactory sf = createSystemSSLSocketFactory();

            client.setSSLSocketFactory(sf);
            return client;
        } catch (KeyStoreException e) {
            LMMLog.d("LinkMeMine", "KeyStoreException exception : " + e.toString());
        } catch (IOException e) {
            LMMLog.d("LinkMeMine", "IOException exception : " + e.toString());
        } catch (NoSuchAlgorithmException e1) {
            LMMLog.d("LinkMeMine", "NoSuchAlgorithmException exception : " + e1.toString());
        } catch (CertificateException e2) {
            LMMLog.d("LinkMeMine", "CertificateException exception : " + e2.toString()); 
        } catch (KeyManagementException e3) {
            LMMLog.d("LinkMeMine", "KeyManagementException exception : " + e3.toString());     
        } catch (UnrecoverableKeyException e4) {
            LMMLog.d("LinkMeMine", "UnrecoverableKeyException exception : " + e4.toString());
        } catch (Exception e) {
            LMMLog.d("LinkMeMine", "exception : " + e.toString());     
        }      
        return null;
    }

    /**
     * Same as createAsyncHttpClint(boolean) but stores a SyncHttpClient, which runs each request
     * on the calling thread, so the handler callbacks, and with them the observer notifications,
     * finish before the request method returns.
     */
    public void createSyncHttpClint(boolean isHttps) {
        try {
            int nTimeOut = 7000;

            isSSL = isHttps;

            SyncHttpClient client = new SyncHttpClient();

            client.setTimeout(nTimeOut);

            if (isHttps) {
                SSLSocketFactory sf = createSystemSSLSocketFactory();

                client.setSSLSocketFactory(sf);
                apiClient = client;
            } else {
                apiClient = client;
            }
        } catch (KeyStoreException e) {
            LMMLog.d("LinkMeMine", "KeyStoreException exception : " + e.toString());
        } catch (IOException e) {
            LMMLog.d("LinkMeMine", "IOException exception : " + e.toString());
        } catch (NoSuchAlgorithmException e1) {
            LMMLog.d("LinkMeMine", "NoSuchAlgorithmException exception : " + e1.toString());
        } catch (CertificateException e2) {
            LMMLog.d("LinkMeMine", "CertificateException exception : " + e2.toString()); 
        } catch (KeyManagementException e3) {
            LMMLog.d("LinkMeMine", "KeyManagementException exception : " + e3.toString());     
        } catch (UnrecoverableKeyException e4) {
            LMMLog.d("LinkMeMine", "UnrecoverableKeyException exception : " + e4.toString());
        } catch (Exception e) {
            LMMLog.d("LinkMeMine", "exception : " + e.toString());     
        }             
    }

    /**
     * Returns a new HTTPS-ready synchronous client, or null after logging on any failure; like the
     * other no-argument variant it leaves apiClient and isSSL unchanged.
     */
    public SyncHttpClient createSyncHttpClint() {
        try {
            int nTimeOut = 7000;

            SyncHttpClient client = new SyncHttpClient();

            client.setTimeout(nTimeOut);

            SSLSocketFactory sf = createSystemSSLSocketFactory();

            client.setSSLSocketFactory(sf);
            return client;
        } catch (KeyStoreException e) {
            LMMLog.d("LinkMeMine", "KeyStoreException exception : " + e.toString());
        } catch (IOException e) {
            LMMLog.d("LinkMeMine", "IOException exception : " + e.toString());
        } catch (NoSuchAlgorithmException e1) {
            LMMLog.d("LinkMeMine", "NoSuchAlgorithmException exception : " + e1.toString());
        } catch (CertificateException e2) {
            LMMLog.d("LinkMeMine", "CertificateException exception : " + e2.toString()); 
        } catch (KeyManagementException e3) {
            LMMLog.d("LinkMeMine", "KeyManagementException exception : " + e3.toString());     
        } catch (UnrecoverableKeyException e4) {
            LMMLog.d("LinkMeMine", "UnrecoverableKeyException exception : " + e4.toString());
        } catch (Exception e) {
            LMMLog.d("LinkMeMine", "exception : " + e.toString());     
        }      
        return null;
    }

    /**
     * Asks the server for the addresses and ports of the other services. Failure codes: a
     * transport failure with check_server_change true sends CHECK_CHANGE_FAIL, otherwise isAutoRun
     * picks FAIL or AUTO_FAIL. On success check_server_change is ignored and isAutoRun alone picks
     * the code.
     */
    public void GetApiServerURL(Context context, final boolean isAutoRun, final boolean check_server_change) {
        try {
            String url = null;
            if (isSSL) {
                url = "https://" + serverAddressLinux + "/agent/api/v1.0/server";
            } else {
                url = "http://" + serverAddressLinux + "/agent/api/v1.0/server";
            }
             
            LMMLog.e("LinkMeMine", "GetApiServerURL [" + url + "]" + isAutoRun); 
                
            // Added to the shared client, so this header is also sent on every later request made
            // with apiClient, not only this GET.
            apiClient.addHeader("Content-Type", "application/json");

            // With an async client this returns at once and a handler callback reports the result
            // later; if apiClient is null this throws and the outer catch reports the failure.
            apiClient.get(context, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LMMLog.e("LinkMeMine", "GetApiServerURL onFailure.");

                    // Only the transport-failure path tells a server-change check apart; the
                    // parse-failure and outer-exception paths below report FAIL or AUTO_FAIL
                    // instead.
                    if (!check_server_change) {
                        if (!isAutoRun) {
                            notifyRestObservers(ProtocolRest.GET_API_SERVER_ADDRESS_FAIL);
                        } else {
                            notifyRestObservers(ProtocolRest.GET_API_SERVER_ADDRESS_AUTO_FAIL);
                        }
                    }
                    else {
                        notifyRestObservers(ProtocolRest.GET_API_SERVER_ADDRESS_CHECK_CHANGE_FAIL);
                    }                    
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LMMLog.e("LinkMeMine", "GetApiServerURL onSuccess.");

                    try {
                        // Decoded with the platform default charset; a null body throws here and
                        // is reported as a failure by the catch below.
                        String strData = new String(responseBody);

                        JSONObject json = new JSONObject(strData);
                        int status = json.getInt("status");

                        LMMLog.d("LinkMeMine", "onSuccess status : " + strData);
                        Message message = new Message(); 
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", status);
                        // Every field is read from the first element of "objects"; an empty array
                        // or any one missing key throws JSONException, so the observer gets a
                        // failure code instead of a partial Bundle.
                        bundle.putString("linuxapi_addr", json.getJSONArray("objects").getJSONObject(0).getString("linuxapi_addr"));
                        bundle.putInt("linuxapi_port", json.getJSONArray("objects").getJSONObject(0).getInt("linuxapi_port"));
                        bundle.putString("winapi_addr", json.getJSONArray("objects").getJSONObject(0).getString("winapi_addr"));
                        bundle.putInt("winapi_port", json.getJSONArray("objects").getJSONObject(0).getInt("winapi_port"));
                        bundle.putString("kms_addr", json.getJSONArray("objects").getJSONObject(0).getString("kms_addr"));
                        bundle.putInt("kms_port", json.getJSONArray("objects").getJSONObject(0).getInt("kms_port"));
                        bundle.putString("ap2p_addr", json.getJSONArray("objects").getJSONObject(0).getString("ap2p_addr"));
                        bundle.putInt("ap2p_port", json.getJSONArray("objects").getJSONObject(0).getInt("ap2p_port"));

                        message.setData(bundle);

                        // The Bundle is identical for both codes; isAutoRun only tells the
                        // observer which flow started the request.
                        if (!isAutoRun) {
                            notifyRestObserversMessage(ProtocolRest.GET_API_SERVER_ADDRESS, message);  
                        } else {
                            notifyRestObserversMessage(ProtocolRest.GET_API_SERVER_ADDRESS_AUTO, message);   
                        }
                    } catch (Exception e) {
                        LMMLog.e("LinkMeMine", "GetApiServerURL onSuccess Exception : " + e.toString());  

                        if (!isAutoRun) {
                            notifyRestObservers(ProtocolRest.GET_API_SERVER_ADDRESS_FAIL);
                        } else {
                            notifyRestObservers(ProtocolRest.GET_API_SERVER_ADDRESS_AUTO_FAIL);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached for errors raised before the request is queued, such as a null apiClient,
            // and reported the same way as a parse failure.
            LMMLog.e("LinkMeMine", "GetApiServerURL Exception : " + e.toString());  

            if (!isAutoRun) {
                notifyRestObservers(ProtocolRest.GET_API_SERVER_ADDRESS_FAIL);
            } else {
                notifyRestObservers(ProtocolRest.GET_API_SERVER_ADDRESS_AUTO_FAIL);
            }
        }
    }

    /**
     * Posts {"device_id": guid} and reports to the observer; isLogin picks between the
     * GET_DEVICE_API codes and the GET_DEVICE_LOGIN_API codes on every path.
     */
    public void GetDeviceAPI(Context context, final String guid, final String passwd, final boolean isLogin) {
        try {
            StringEntity entity = null;
            String url = null;
            if (isSSL) {
                url = "https://" + serverAddressLinux + "/agent/api/v1.0/GetLmmDeviceOnOff";
            } else {
                url = "http://" + serverAddressLinux + "/agent/api/v1.0/GetLmmDeviceOnOff";
            }
           
            JSONObject jsonData = new JSONObject();

            // Only guid goes into the request body.
            jsonData.put("device_id", guid);  
            entity = new StringEntity(jsonData.toString(), "utf-8");

            Log.e("LinkMeMine", "[GetDeviceAPI] "+ url);
            Log.e("LinkMeMine", "[guid] "+ guid);    
       
            // Sent as a UTF-8 JSON body with content type application/json through the shared
            // client.
            apiClient.post(context, url, entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LMMLog.e("LinkMeMine", "GetDeviceAPI onFailure.");

                    if (!isLogin) {
                        notifyRestObservers(ProtocolRest.GET_DEVICE_API_FAIL);
                    } else {
                        notifyRestObservers(ProtocolRest.GET_DEVICE_LOGIN_API_FAIL);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LMMLog.e("LinkMeMine", "GetDeviceAPI onSuccess.");

                    try {
                        String strData = new String(responseBody);

                        JSONObject json = new JSONObject(strData);
                        int status = json.getInt("status");

                        LMMLog.d("LinkMeMine", "onSuccess status : " + strData);
                        Message message = new Message(); 
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", status);

                        // Only a status of 200 adds "alias", taken from device_name of objects[0];
                        // any other status still sends a success code whose Bundle holds just
                        // "status", so observers must check it.
                        if (status == 200) {
                            bundle.putString("alias", json.getJSONArray("objects").getJSONObject(0).getString("device_name"));
                        }

                        message.setData(bundle);

                        if (!isLogin) {
                            notifyRestObserversMessage(ProtocolRest.GET_DEVICE_API, message);
                        } else {
                            notifyRestObserversMessage(ProtocolRest.GET_DEVICE_LOGIN_API, message);
                        }
                        
                    } catch (Exception e) {
                        LMMLog.e("LinkMeMine", "GetDeviceAPI onSuccess Exception : " + e.toString()); 

                        if (!isLogin) {
                            notifyRestObservers(ProtocolRest.GET_DEVICE_API_FAIL);
                        } else {
                            notifyRestObservers(ProtocolRest.GET_DEVICE_LOGIN_API_FAIL);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LMMLog.e("LinkMeMine", "GetDeviceAPI Exception : " + e.toString());      

            if (!isLogin) {
                notifyRestObservers(ProtocolRest.GET_DEVICE_API_FAIL);
            } else {
                notifyRestObservers(ProtocolRest.GET_DEVICE_LOGIN_API_FAIL);
            }
        }
    }

    /**
     * Posts {"user_id": guid, "device_pk": "<number>"} to the lmm path rather than the agent path
     * used by the other requests; no observer is notified on any path, the outcome is only logged.
     */
    public void RegisterDeviceAPI(Context context, final String guid, final int device_pk) {
        try {
            StringEntity entity = null;
            String url = null;
            if (isSSL) {
                url = "https://" + serverAddressLinux + "/lmm/api/v1.0/agent_auto_device_and_group_register";
            } else {
                url = "http://" + serverAddressLinux + "/lmm/api/v1.0/agent_auto_device_and_group_register";
            }
           
            JSONObject jsonData = new JSONObject();

            jsonData.put("user_id", guid);  
            // Sent as a JSON string, so device_pk 42 becomes "42", not the number 42.
            jsonData.put("device_pk", Integer.toString(device_pk));
            entity = new StringEntity(jsonData.toString(), "utf-8");

            Log.e("LinkMeMine", "[RegisterDeviceAPI] "+ url);
            Log.e("LinkMeMine", "[user_id] "+ guid);
            Log.e("LinkMeMine", "[device_pk] "+ device_pk);       

            apiClient.post(context, url, entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A transport failure is only logged; callers get no result code from this
                    // request.
                    LMMLog.e("LinkMeMine", "RegisterDeviceAPI onFailure.");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LMMLog.e("LinkMeMine", "RegisterDeviceAPI onSuccess.");

                    try {
                        String strData = new String(responseBody);

                        JSONObject json = new JSONObject(strData);
                        int status = json.getInt("status");

                        LMMLog.d("LinkMeMine", "onSuccess status : " + strData);  
                        Message message = new Message(); 
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", status);
                    } catch (Exception e) {
                        LMMLog.e("LinkMeMine", "RegisterDeviceAPI onSuccess Exception : " + e.toString()); 
                    }
                }
            });
        } catch (Exception e) {
            LMMLog.e("LinkMeMine", "RegisterDeviceAPI Exception : " + e.toString());
        }
    } 

    /**
     * Posts the number of connected clients for a device; like RegisterDeviceAPI it only logs the
     * result and notifies no observer.
     */
    public void UpdateClientCountAPI(Context context, final String guid, final int count) {
        try {
            StringEntity entity = null;
            String url = null;
            if (isSSL) {
                url = "https://" + serverAddressLinux + "/agent/api/v1.0/update_lmm_client_count";
            } else {
                url = "http://" + serverAddressLinux + "/agent/api/v1.0/update_lmm_client_count";
            }
           
            JSONObject jsonData = new JSONObject();

            jsonData.put("device_id", guid);      
            // Sent as a string, so count 3 is posted as "client_cnt": "3".
            jsonData.put("client_cnt", Integer.toString(count));     
            entity = new StringEntity(jsonData.toString(), "utf-8");

            Log.e("LinkMeMine", "[UpdateClientCountAPI] "+ url);
            Log.e("LinkMeMine", "[device_id] " + guid);
            Log.e("LinkMeMine", "[client_cnt] "+ count);    

            apiClient.post(context, url, entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The failure is only logged, so callers cannot tell whether the server took
                    // the count.
                    LMMLog.e("LinkMeMine", "UpdateClientCountAPI onFailure.");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LMMLog.e("LinkMeMine", "UpdateClientCountAPI onSuccess.");

                    try {
                        String strData = new String(responseBody);

                        JSONObject json = new JSONObject(strData);
                        int status = json.getInt("status");

                        LMMLog.d("LinkMeMine", "onSuccess status : " + strData); 
                        Message message = new Message(); 
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", status);
                    } catch (Exception e) {
                        LMMLog.e("LinkMeMine", "UpdateClientCountAPI onSuccess Exception : " + e.toString()); 
                    }
                }
            });
        } catch (Exception e) {
            LMMLog.e("LinkMeMine", "UpdateClientCountAPI Exception : " + e.toString());
        }
    }  
    
    /**
     * Replaces any earlier observer; must be called before a request's callback runs, because
     * every notify method below calls the observer without a null check and would throw
     * NullPointerException.
     */
    @Override
    public void registerRestObserver(RestCommandObserver observer) {
        this.m_observer = observer;
    }

    /**
     * The argument is ignored: whatever observer is registered is cleared.
     */
    @Override
    public void removeRestObserver(RestCommandObserver observer) {
        this.m_observer = null;
    }

    /**
     * Sends a bare result code with an empty string and a null Message; used for all failure paths
     * above.
     */
    @Override
    public void notifyRestObservers(short apiCnd) {
        this.m_observer.restUpdate(apiCnd, "", null);   
    }

    /**
     * Sends a code with a text result and no Message.
     */
    @Override
    public void notifyRestObserversString(short apiCnd, String api_result) {
        this.m_observer.restUpdate(apiCnd, api_result, null);  
    }    

    /**
     * Sends a code with a Message whose Bundle holds the parsed fields; the string argument is
     * always empty here.
     */
    @Override
    public void notifyRestObserversMessage(short apiCnd, Message message) {
        this.m_observer.restUpdate(apiCnd, "", message);   
    } 
}
