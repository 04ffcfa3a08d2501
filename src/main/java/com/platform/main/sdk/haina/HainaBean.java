/*
 * Mutable holder with a getter and a setter for each table column; sign has only a setter and is
 * read nowhere but in toString.
 */
package com.platform.main.sdk.haina;

/**
 * One tracking record: a row of the HainaDB table (id is the row id, set when read back).
 */
public class HainaBean {
    private int id;
    private String timestamp;
    private String url;
    private String appid;
    private String content;
    /**
     * Not one of the table's columns, so it is never filled from a stored row.
     */
    private String sign;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Prints every field, content and sign included, with null shown as "null".
        return "HainaBean{id=" + id + ", timestamp=" + timestamp + ", url=" + url + ", appid=" + appid
                + ", content=" + content + ", sign=" + sign + "}";
    }
}
