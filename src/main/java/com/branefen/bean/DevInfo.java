package com.branefen.bean;

/**
 * What the game hands to initSDK: its app id and key, media id, channel, WeChat app id, and
 * whether the DEBUG_* server entries of urls.json are used.
 */
public class DevInfo {
    private String appId;
    private String appKey;
    private String mediaId;
    private String channel;
    private String wxAppId;
    private boolean debug;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getMediaId() { return mediaId; }
    public void setMediaId(String mediaId) { this.mediaId = mediaId; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getWxAppId() { return wxAppId; }
    public void setWxAppId(String wxAppId) { this.wxAppId = wxAppId; }
    public boolean isDebug() { return debug; }
    public void setDebug(boolean debug) { this.debug = debug; }
}
