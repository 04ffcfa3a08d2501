package com.branefen.bean;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;

/**
 * A logged-in account. type is the login way (1 guest, 2 Facebook, 3 Google, 6 Twitter); the
 * bound platforms are kept as a JSON array string, e.g. ["GOOGLE","FB"].
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userName;
    private String passWord;
    private String token;
    private String cookie;
    private int type;
    private int isBind;
    private String bindSSonType;
    private String applyDel;
    private String lastTime;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassWord() { return passWord; }
    public void setPassWord(String passWord) { this.passWord = passWord; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getCookie() { return cookie; }
    public void setCookie(String cookie) { this.cookie = cookie; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getIsBind() { return isBind; }
    public void setIsBind(int isBind) { this.isBind = isBind; }
    public String getApplyDel() { return applyDel; }
    public void setApplyDel(String applyDel) { this.applyDel = applyDel; }
    public String getLastTime() { return lastTime; }
    public void setLastTime(String lastTime) { this.lastTime = lastTime; }

    public void setBindSSonType(String bindSSonType) { this.bindSSonType = bindSSonType; }

    /**
     * A new array each call (callers change it); empty when nothing or no valid array is stored.
     */
    public JSONArray getBindSSonType() {
        try {
            return new JSONArray(bindSSonType == null || bindSSonType.isEmpty() ? "[]" : bindSSonType);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
