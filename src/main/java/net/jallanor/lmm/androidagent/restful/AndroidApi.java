/*
 * Keeps one lazily created instance that holds a server address, a single HTTP client and a list
 * of observers, and turns HTTP responses into observer callbacks. A caller first obtains the
 * instance with getInstance(String), then installs a client with createAsyncHttpClint(boolean) or
 * createSyncHttpClint(boolean), and only then issues GetAndroidVersionURL. That request's outcome
 * reaches every registered RestCommandObserver through the notify methods: the caller's command
 * code on success, GET_ANDROID_INFO_FAIL otherwise. The no-argument create methods build and
 * return an SSL client without installing it.
 */
package net.jallanor.lmm.androidagent.restful;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import net.jallanor.lmm.androidagent.observer.RestCommandObserver;
import net.jallanor.lmm.androidagent.observer.RestSubject;
import net.jallanor.lmm.androidagent.protocol.ProtocolRest;
import net.jallanor.lmm.androidagent.util.Constants;
import net.jallanor.lmm.androidagent.util.LMMLog;

public class AndroidApi implements RestSubject {

    /**
     * Used as a plain prefix: request URLs are this value concatenated with a path, with no
     * separator added.
     */
    private String serverAddress;
    private boolean isSSL = false;
    /**
     * Kept in registration order; a list rather than a set, so an observer registered twice is
     * notified twice.
     */
    private List<RestCommandObserver> observerList;
    /**
     * volatile so the double-checked locking in getInstance(String) never hands another thread a
     * partly constructed instance.
     */
    private static volatile AndroidApi uniqueInstance;
    /**
     * Null until a create call succeeds; a failed create leaves the previous client in place. A
     * SyncHttpClient can be stored here because it extends AsyncHttpClient.
     */
    private AsyncHttpClient apiClient;

    private AndroidApi(String serverAddress) {
        observerList = new ArrayList<RestCommandObserver>();
        this.serverAddress = serverAddress;
    }

    // Returns the existing instance only; null until getInstance(String) has created it.
    public static AndroidApi getInstance() {
        if (uniqueInstance == null) {
            synchronized (AndroidApi.class) {
                if (uniqueInstance == null) {
                    return null;
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * The address is used only when the instance is first created; later calls ignore the argument
     * and return the existing instance, so setServerAddress is the way to change it.
     */
    public static AndroidApi getInstance(String serverAddress) {
        if (uniqueInstance == null) {
            synchronized (AndroidApi.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AndroidApi(serverAddress);
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Clears only the static reference: the next getInstance(String) builds a new instance with no
     * observers and no client, while holders of the old reference keep using the old one.
     */
    public void Destroy() {
        uniqueInstance = null;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Installs a non-blocking client as apiClient. isSSL is stored before anything can throw, so
     * it keeps the new value even when building the client fails and apiClient stays unchanged.
     */
    public void createAsyncHttpClint(boolean isSSL) {
        try
        {    this.isSSL = isSSL;
            AsyncHttpClient client = new AsyncHttpClient();
            // The library takes this timeout in milliseconds, so requests give up after 7 seconds.
            client.setTimeout(7000);
            if(isSSL) {
                KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
                // Loading the Android CA store with null parameters fills it with the device's
                // trusted CA certificates; no password is involved.
                trustStore.load(null, null);
                // Server certificates are checked against the device CA store rather than a
                // bundled one.
                SSLSocketFactory sf = new SSLSocketFactory(trustStore);
                client.setSSLSocketFactory(sf);
                apiClient=client;
            } else {
                apiClient=client;
            }
        } catch (KeyStoreException e) {
            LMMLog.d("LinkMeMine", "KeyStoreException exception : " + e.toString());
        } catch (IOException e) {
            LMMLog.d("LinkMeMine", "IOException exception : " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            LMMLog.d("LinkMeMine", "NoSuchAlgorithmException exception : " + e.toString());
        } catch (CertificateException e) {
            LMMLog.d("LinkMeMine", "CertificateException exception : " + e.toString());
        } catch (KeyManagementException e) {
            LMMLog.d("LinkMeMine", "KeyManagementException exception : " + e.toString());
        } catch (UnrecoverableKeyException e) {
            LMMLog.d("LinkMeMine", "UnrecoverableKeyException exception : " + e.toString());
        } catch(Exception e) {
            LMMLog.d("LinkMeMine", "exception : " + e.toString());
        }

    }
    /**
     * Builds a non-blocking client that always uses SSL and returns it without touching apiClient
     * or isSSL. It returns null after logging any failure, so callers must check the result.
     */
    public AsyncHttpClient createAsyncHttpClint() {

        try
        {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(7000);
            KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
            trustStore.load(null, null);
            SSLSocketFactory sf = new SSLSocketFactory(trustStore);
            client.setSSLSocketFactory(sf);
            return client;
        } catch (KeyStoreException e) {
            LMMLog.d("LinkMeMine", "KeyStoreException exception : " + e.toString());
        } catch (IOException e) {
            LMMLog.d("LinkMeMine", "IOException exception : " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            LMMLog.d("LinkMeMine", "NoSuchAlgorithmException exception : " + e.toString());
        } catch (CertificateException e) {
            LMMLog.d("LinkMeMine", "CertificateException exception : " + e.toString());
        } catch (KeyManagementException e) {
            LMMLog.d("LinkMeMine", "KeyManagementException exception : " + e.toString());
        } catch (UnrecoverableKeyException e) {
            LMMLog.d("LinkMeMine", "UnrecoverableKeyException exception : " + e.toString());
        } catch(Exception e) {
            LMMLog.d("LinkMeMine", "exception : " + e.toString());
        }
        return null;
    }
    /**
     * Same as the async variant, but installs a SyncHttpClient, whose requests block the calling
     * thread until the response handler has run. With it, observers are notified before
     * GetAndroidVersionURL returns.
     */
    public void createSyncHttpClint(boolean isSSL) {

        try
        {   this.isSSL = isSSL;
            SyncHttpClient client = new SyncHttpClient();
            client.setTimeout(7000);
            if(isSSL) {
                KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
                trustStore.load(null, null);
                SSLSocketFactory sf = new SSLSocketFactory(trustStore);
                client.setSSLSocketFactory(sf);
                apiClient=client;
            } else {
                apiClient=client;
            }
        } catch (KeyStoreException e) {
            LMMLog.d("LinkMeMine", "KeyStoreException exception : " + e.toString());
        } catch (IOException e) {
            LMMLog.d("LinkMeMine", "IOException exception : " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            LMMLog.d("LinkMeMine", "NoSuchAlgorithmException exception : " + e.toString());
        } catch (CertificateException e) {
            LMMLog.d("LinkMeMine", "CertificateException exception : " + e.toString());
        } catch (KeyManagementException e) {
            LMMLog.d("LinkMeMine", "KeyManagementException exception : " + e.toString());
        } catch (UnrecoverableKeyException e) {
            LMMLog.d("LinkMeMine", "UnrecoverableKeyException exception : " + e.toString());
        } catch(Exception e) {
            LMMLog.d("LinkMeMine", "exception : " + e.toString());
        }

    }
    /**
     * Blocking counterpart of the no-argument async factory: always SSL, not installed, and null
     * on failure.
     */
    public SyncHttpClient createSyncHttpClint() {

        try
        {
            SyncHttpClient client = new SyncHttpClient();
            client.setTimeout(7000);
            KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
            trustStore.load(null, null);
            SSLSocketFactory sf = new SSLSocketFactory(trustStore);
            client.setSSLSocketFactory(sf);
            return client;
        } catch (KeyStoreException e) {
            LMMLog.d("LinkMeMine", "KeyStoreException exception : " + e.toString());
        } catch (IOException e) {
            LMMLog.d("LinkMeMine", "IOException exception : " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            LMMLog.d("LinkMeMine", "NoSuchAlgorithmException exception : " + e.toString());
        } catch (CertificateException e) {
            LMMLog.d("LinkMeMine", "CertificateException exception : " + e.toString());
        } catch (KeyManagementException e) {
            LMMLog.d("LinkMeMine", "KeyManagementException exception : " + e.toString());
        } catch (UnrecoverableKeyException e) {
            LMMLog.d("LinkMeMine", "UnrecoverableKeyException exception : " + e.toString());
        } catch(Exception e) {
            LMMLog.d("LinkMeMine", "exception : " + e.toString());
        }
        return null;
    }

    public void GetAndroidVersionURL(Context context, final short Command) {
        String api_url = serverAddress + Constants.DEFAULT_VALUE.ANDROID_VERSION_PATH;

        try {
            LMMLog.e("LinkMeMine", "GetAndroidVersionURL [" + api_url + "]");
            apiClient.get(context, api_url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Decodes with the platform default charset; a null body throws here and
                        // falls through to the failure notification below.
                        String response = new String(responseBody);

                        LMMLog.d("LinkMeMine", "GetAndroidVersionURL onSuccess status : " + response);
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("response", response);
                        msg.setData(data);
                        // Success carries the caller's command code, while every failure path
                        // reports GET_ANDROID_INFO_FAIL, so observers tell the two apart by
                        // command alone.
                        notifyRestObserversMessage(Command, msg);
                    } catch (Exception ex) {
                        LMMLog.e("LinkMeMine", "GetAndroidVersionURL onSuccess Exception : " + ex.toString());
                        notifyRestObservers(ProtocolRest.GET_ANDROID_INFO_FAIL);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LMMLog.e("LinkMeMine", "GetAndroidVersionURL onFailure.");
                    notifyRestObservers(ProtocolRest.GET_ANDROID_INFO_FAIL);
                }
            });
        } catch (Exception ex) {
            LMMLog.e("LinkMeMine", "GetAndroidVersionURL Exception : " + ex.toString());
            notifyRestObservers(ProtocolRest.GET_ANDROID_INFO_FAIL);
        }
    }


    @Override
    public void registerRestObserver(RestCommandObserver o) {

        // No duplicate check; an observer that is already present is added again.
        observerList.add(o);
    }
    @Override
    public void removeRestObserver(RestCommandObserver o) {

        // ArrayList.remove drops only the first equal entry, so an observer added twice stays
        // registered once.
        observerList.remove(o);
    }
    @Override
    public void notifyRestObservers(short Command) {

        // Observers must not register or remove observers from inside restUpdate, because changing
        // the ArrayList during this for-each loop throws ConcurrentModificationException. This
        // variant passes an empty string and a null message.
        for(RestCommandObserver observer : observerList) {
            observer.restUpdate(Command,"",null);
        }
    }
    @Override
    public void notifyRestObserversString(short Command, String RespString)
    {
        // Forwards the text with a null message, so observers should read the string for this kind
        // of notification.
        for(RestCommandObserver observer : observerList) {
            observer.restUpdate(Command,RespString,null);
        }
    }
    @Override
    public void notifyRestObserversMessage(short Command, Message RespMsg) {

        // Forwards the message with an empty string, so observers read the result from the
        // Message's Bundle.
        for(RestCommandObserver observer : observerList) {
            observer.restUpdate(Command,"",RespMsg);
        }
    }
}
