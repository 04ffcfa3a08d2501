/*
 * Starts the platform SDK and the engine's dispatcher from onCreate. The DevInfo app id and key
 * are the pair ExampleLauncher registers with its server. Login waits for the init callback. The
 * dispatcher is set up as soon as initSDK returns, without waiting for either callback.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.branefen.bean.DevInfo;
import com.branefen.bean.UserInfo;
import com.branefen.callback.InitCallBack;
import com.branefen.callback.LoginCallBack;
import com.branefen.lib.GamePlatform;

import newsdk.base.InterfaceActivity;
import newsdk.base.SDKFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's part, and no more: it starts the platform SDK (initSDK, then login) and the game
 * engine's dispatcher (SDKFactory), and prints what they call back.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DevInfo devInfo = new DevInfo();
        devInfo.setAppId("1001");
        devInfo.setAppKey("demo_app_key");
        devInfo.setMediaId("google");
        devInfo.setChannel("google");
        GamePlatform.getInstance().initSDK(this, devInfo, new InitCallBack() {
            @Override
            public void callback(int status, String msg) {
                System.out.println("game: InitCallBack(" + status + ", \"" + msg + "\")");
                // Login is requested from inside the init callback, whatever status it reports, so
                // it never starts before initialization has answered.
                GamePlatform.getInstance().login(ExampleGameActivity.this, GamePlatform.LOGIN_GUEST, new LoginCallBack() {
                    @Override
                    public void callback(int state, String message, String loginWay, UserInfo user) {
                        System.out.println("game: LoginCallBack(" + state + ", \"" + message + "\", " + loginWay
                                + ", user " + (user == null ? null : user.getUserName()) + ")");
                    }
                });
            }
        });

        InterfaceActivity sdk = SDKFactory.getSDK(this);
        sdk.setActivity(this);
        try {
            sdk.initialize(new JSONObject().put("showLevel", 1));
        } catch (JSONException e) {
            // put declares JSONException; it is rethrown unchecked so onCreate need not declare
            // it.
            throw new IllegalStateException(e);
        }
    }
}
