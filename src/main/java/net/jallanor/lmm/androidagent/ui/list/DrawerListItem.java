/*
 * Plain data holder for one drawer row, where Type chooses the row's layout and binding in
 * DrawerListAdapter and only the fields read for that type matter.
 */
package net.jallanor.lmm.androidagent.ui.list;

public class DrawerListItem  {

    /**
     * Public and set directly by whoever builds the list; the adapter maps 0, 1, 2, 3, 5, 9 and 11
     * to layouts.
     */
    public int Type;

    private String userEmail;
    private String deviceAlias;
    private String defaultContent;
    private String remoteCloseTime;
    private String versionInfo;

    /**
     * Both flags start false, so a new auto-login row shows the off image and a session row the
     * disconnected icon until set.
     */
    private boolean isAutoLogin;
    private boolean sessionState;

    public String getUserEmail() {
        return userEmail;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public String getDefaultContent() {
        return defaultContent;
    }

    public String getRemoteCloseTime() {
        return remoteCloseTime;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public boolean getIsAutoLogin() { return isAutoLogin; }

    public boolean getSessionState() { return sessionState; }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public void setDefaultContent(String content) {
        this.defaultContent = content;
    }

    public void setRemoteCloseTime(String remoteCloseTime) {
        this.remoteCloseTime = remoteCloseTime;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public void setSessionState(boolean sessionState) {
        this.sessionState = sessionState;
    }
}
