package net.jallanor.anysupport.sdk;

/**
 * Callbacks of the remote-support SDK to the screen that hosts it. sID is the session the event
 * belongs to.
 */
public interface KNORemoteSDKEvent {
    void OnInitSuccess(int sID);

    void OnInitFail(int sID);

    void OnConnectSuccess(int sID);

    void OnConnectFail(int sID);

    void onDisconnect(int sID);

    void onDisconnectByAgent(int sID);

    void onCTOSReady();
}
