/*
 * Serves the BaseSdk requests with local SDKUI screens instead of a platform service. Each handler
 * logs its arguments, acts, and turns the request object into a reply through callBack. The
 * matching ...CallBack method then forwards that reply to native code as a receiveCallBack
 * message. initialize stores host, payCallBackUrl and showLevel, which pay, showToolBar and
 * sendInformationToPlatform read later, so it is meant to run first. hasLogined is set by a
 * successful login, cleared by logout, and reported by isLogined.
 */
package newsdk.test.dispatcher;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import newsdk.base.BaseSdk;
import newsdk.base.GameConfigObject;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDispatcherTest extends BaseSdk {
    public static String tag = "BTSDK_JAVA";
    private String payCallBackUrl = "";
    private String host = "";
    private String url = "";
    private boolean hasLogined = false;
    /**
     * Defaults to 1, so the toolbar and information screens show even before initialize, and any
     * other value hides them.
     */
    private int showLevel = 1;

    @Override
    public String isLogined(JSONObject prms) {
        if (hasLogined) {
            return "1";
        } else {
            return "0";
        }
    }

    @Override
    public void initialize(JSONObject prms) {
        Log.d(tag, "initialize prms ＝ " + (prms == null ? "" : prms.toString()));
        if (null != prms && prms.has("host")) {
            host = prms.optString("host");
        }
        if (null != prms && prms.has("payCallBackUrl")) {
            payCallBackUrl = prms.optString("payCallBackUrl");
        }
        if (null != prms && prms.has("showLevel")) {
            // optInt returns 0 for a value that is not a number, which disables the toolbar and
            // information screens.
            showLevel = prms.optInt("showLevel");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hasLogin", "1");
        map.put("supportPayType", "3");
        // The reply always reports success and carries fixed hasLogin and supportPayType values,
        // whatever the parameters held.
        initCallBack(callBack("1", "0", "初始化成功", prms, map));
    }

    @Override
    public void initCallBack(JSONObject prms) {
        prms = prms == null ? new JSONObject() : prms;
        Log.d(tag, "init call back prms = " + prms.toString());
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
    }

    @Override
    public void login(final JSONObject prms) {
        Log.d(tag, "login prms ＝ " + (prms == null ? "" : prms.toString()));
        SDKUI.loginUI(gameactivity, new SDKUI.LoginCallBack() {
            @Override
            public void loginSuccess(int code, SDKUI.UserInfo user) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The same uid is sent as both qid and uid.
                map.put("qid", user.getUid());
                map.put("uid", user.getUid());
                map.put("token", user.getToken());
                // Set before the reply goes out, so a receiver that calls isLogined at once
                // already sees "1".
                hasLogined = true;
                loginCallBack(callBack("2", "0", "登录成功", prms, map));
            }
        });
    }

    @Override
    public void loginCallBack(JSONObject prms) {
        prms = prms == null ? new JSONObject() : prms;
        Log.d(tag, "login call back prms = " + prms.toString());
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
    }


    @Override
    public void logout(JSONObject prms) {
        Log.d(tag, "logout prms ＝ " + (prms == null ? "" : prms.toString()));
        hasLogined = false;
        // Logout is reported at once with code "8" and no extra fields.
        logoutCallBack(callBack("8", "0", "登出成功", prms, null));
    }

    @Override
    public void logoutCallBack(JSONObject prms) {
        prms = prms == null ? new JSONObject() : prms;
        Log.d(tag, "logout call back prms = " + prms.toString());
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
    }

    public void moreGame(JSONObject prms) {
        Log.d(tag, "moreGame prms ＝ " + (prms == null ? "" : prms.toString()));
    }

    @Override
    public void pay(final JSONObject prms) {
        Log.d(tag, "pay prms ＝ " + (prms == null ? "" : prms.toString()));
        SDKUI.payUI(gameactivity, new SDKUI.PayCallBack() {
            @Override
            public void paySuccess(int code, String status) {
                try {
                    String webInfo = prms.getString("WebInfo");
                    String orderId = new JSONObject(webInfo).getString("id");
                    // host takes precedence over payCallBackUrl. With host "h" and gn "g" the URL
                    // becomes h/phone/exchange/testa/g/android? whatever payCallBackUrl holds.
                    // With both empty, url keeps its earlier value, which starts empty.
                    if (!TextUtils.isEmpty(payCallBackUrl)) {
                        url = payCallBackUrl;
                    }
                    String gn = GameConfigObject.getInstance().get("gn");
                    if (!TextUtils.isEmpty(host)) {
                        url = host + "/phone/exchange/testa/" + gn + "/android?";
                    }
                    // The order id comes from the id field of the JSON text held in WebInfo, and
                    // if either is missing the JSONException skips the post.
                    HttpParams datas = new HttpParams();
                    datas.put("babel_orderid", orderId);
                    // The POST runs on its own thread, so the network call stays off the UI
                    // callback, and it reads the url field only when the thread runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpClient client = HttpClient.defaultClient();
                            String result = client.httpPost(url, datas);
                            Log.d(tag, result);
                        }
                    }).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The toast and the success reply still follow when the post was skipped, showing
                // the price, the yuan unit and the status text.
                String productPrice = prms.optString("ProductPrice"); //单位为元
                Toast.makeText(gameactivity, productPrice + "元" + status, Toast.LENGTH_SHORT).show();
                payCallBack(callBack("6", "0", "支付成功", prms, null));
            }

            @Override
            public void payFailed(int code, String status) {
                // Failure keeps action code "6" but sets errornu to "1".
                payCallBack(callBack("6", "1", "充值失败(2-301)", prms, null));
            }
        });


    }

    @Override
    public void payCallBack(JSONObject prms) {
        prms = prms == null ? new JSONObject() : prms;
        Log.d(tag, "pay call back prms = " + prms.toString());
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
    }

    @Override
    public void exit(JSONObject prms) {
        Log.d(tag, "exit prms ＝ " + (prms == null ? "" : prms.toString()));
        // No reply is sent for exit, and the work is left to the inherited doExit.
        doExit();
    }

    @Override
    public String getPlatform() {
        return "newsdk";
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void enterUserCenter(JSONObject prms) {
        Log.d(tag, "enterUserCenter prms ＝ " + (prms == null ? "" : prms.toString()));
        SDKUI.userCenter(gameactivity);
    }

    @Override
    public void showToolBar(JSONObject prms) {
        Log.d(tag, "showToolBar prms ＝ " + (prms == null ? "" : prms.toString()));
        // Only showLevel 1 shows the toolbar, while hideToolBar has no such check.
        if (showLevel == 1) {
            SDKUI.showToolBarUI(gameactivity);
        }
    }

    @Override
    public void hideToolBar(JSONObject prms) {
        Log.d(tag, "hideToolBar prms ＝ " + (prms == null ? "" : prms.toString()));
        SDKUI.hideToolBarUI();
    }

    @Override
    public void onPause() {
        // The base class does its pause work before the SDK UI is paused.
        super.onPause();
        SDKUI.onPause();
    }

    @Override
    public void sendInformationToPlatform(JSONObject prms) {
        Log.d(tag, "sendInformationToPlatform prms ＝ " + (prms == null ? "" : prms.toString()));
        if (showLevel == 1) {
            // A null request becomes an empty object, so the UI always receives one.
            prms = prms == null ? new JSONObject() : prms;
            SDKUI.sendInformationUI(gameactivity, prms);
        }
    }

    public void getUserInformation(JSONObject prms) {
        Log.d(tag, "getUserInformation prms ＝ " + (prms == null ? "" : prms.toString()));
        Map<String, Object> map = new HashMap<String, Object>();
        // The icon and sex are fixed values, not looked up for the logged-in user.
        map.put("icon", "https://static.example/web/img/201811/66s41542349812.png");
        map.put("sex", "female");
        getUserInformationCallBack(callBack("21", "0", "获取用户信息成功", prms, map));
    }

    public void getUserInformationCallBack(JSONObject prms) {
        prms = prms == null ? new JSONObject() : prms;
        Log.d(tag, "getUserInformation call back prms = " + prms.toString());
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
    }

    /**
     * Writes ActionType, errornu, errordesc and the map entries into prms itself and returns it, so
     * the caller's request object becomes the reply. Map keys overwrite existing keys of the same
     * name. Codes used here: "1" init, "2" login, "8" logout, "6" pay, "21" user info. An errornu
     * of "0" means success.
     */
    public static JSONObject callBack(String actionType, String errornu, String errordesc, JSONObject prms, Map<String, Object> map) {
        // A null prms gives a fresh object, so the reply then holds only the fields written below.
        JSONObject obj = prms == null ? new JSONObject() : prms;
        try {
            obj.put("ActionType", actionType);
            obj.put("errornu", errornu);
            obj.put("errordesc", errordesc);
            if (null != map && map.size() > 0) {
                Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
