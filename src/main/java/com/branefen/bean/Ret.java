/*
 * Turns a server's JSON answer into errornu, errordesc and a data object, with getters that do not
 * throw: an absent data field reads as "" or 0.
 */
package com.branefen.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A server answer: errornu and errordesc, and the account fields of its "data".
 */
public class Ret {
    private int errornu = -1;
    private String errordesc = "";
    private JSONObject data = new JSONObject();

    /**
     * Never null: an unparsable answer gives errornu -1.
     */
    public static Ret getRet(String json) {
        Ret ret = new Ret();
        try {
            JSONObject obj = new JSONObject(json);
            // getInt throws when errornu is absent or not a number; that case, like a body that is
            // not JSON, ends in the catch with errornu -1.
            ret.errornu = obj.getInt("errornu");
            ret.errordesc = obj.optString("errordesc");
            JSONObject data = obj.optJSONObject("data");
            // A missing or non-object data keeps the empty object, so the getters below read "" or
            // 0.
            if (data != null) {
                ret.data = data;
            }
        } catch (Exception e) {
            ret.errornu = -1;
        }
        return ret;
    }

    public int getErrornu() { return errornu; }
    public String getErrordesc() { return errordesc; }
    public String getUsername() { return data.optString("username"); }
    public String getToken() { return data.optString("token"); }
    public String getCookie() { return data.optString("cookie"); }
    public String getPassword() { return data.optString("password"); }
    public int getBindSsos() { return data.optInt("bindSsos"); }
    public String getApplyDel() { return data.optString("applyDel"); }

    public JSONArray getBindSSosType() {
        JSONArray array = data.optJSONArray("bindSsosType");
        return array != null ? array : new JSONArray();
    }
}
