package newsdk.base;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * What the game calls on a dispatcher. Results go back to the game engine as "receiveCallBack"
 * messages.
 */
public interface InterfaceActivity {

    /**
     * Hands the dispatcher the game's Activity, before any other call.
     */
    void setActivity(Activity activity);

    void initialize(JSONObject prms);

    void initCallBack(JSONObject prms);

    void login(JSONObject prms);

    void loginCallBack(JSONObject prms);

    String isLogined(JSONObject prms);

    void logout(JSONObject prms);

    void logoutCallBack(JSONObject prms);

    void pay(JSONObject prms);

    void payCallBack(JSONObject prms);

    void exit(JSONObject prms);

    String getPlatform();

    void enterUserCenter(JSONObject prms);

    void showToolBar(JSONObject prms);

    void hideToolBar(JSONObject prms);

    void sendInformationToPlatform(JSONObject prms);

    void getUserInformation(JSONObject prms);

    void onPause();

    void onNewIntent(Intent intent);
}
