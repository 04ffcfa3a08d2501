/*
 * Lets a signed-in user link or unlink Google, Twitter and Facebook accounts. onCreate takes the
 * UserInfo from the "user" parameter, and start marks each provider already in its bind list.
 * Tapping an unbound provider runs that SDK's login, then bind() sends the tokens to the server
 * and on success rewrites the user's credentials, bind list and type before closeBind either
 * forwards (when a previous page exists) or finishes the activity and notifies the platform bind
 * callback. Each cancel link opens a confirm dialog, and cancelBind then clears that provider's
 * entry and button. Three name sets are kept in step: uppercase bind types for the bind request,
 * short codes in the bind list, lowercase names for cancel.
 */
package com.branefen.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.callback.BindCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.branefen.view.Alert;
import com.google.android.gms.auth.api.bean.GoogleLoginResult;
import com.google.android.gms.auth.api.listener.GoogleLoginListener;
import com.platform.sdk.facebook.BTFacebookLogin;
import com.platform.sdk.facebook.listener.BTFacebookLoginListener;
import com.platform.sdk.twitter.BTTwitterSDK;
import com.platform.sdk.twitter.listener.BTTwitterLoginListener;

import org.json.JSONArray;

public class BindPage extends ToolBarPage{

    /**
     * bind_type values sent to the bind endpoint; the Facebook one differs from the code stored in
     * the bind list.
     */
    private final static String BIND_TYPE_GOOGLE = "GOOGLE";
    private final static String BIND_TYPE_FACEBOOK = "FACEBOOK";
    private final static String  BIND_TYPE_TWITTER = "TWITTER";
    /**
     * Codes stored in the user's bind list and matched by setBtnSelect, addBindType and
     * removeBindType.
     */
    private final static String  BIND_SSOSTYPE_GOOGLE = "GOOGLE";
    private final static String  BIND_SSOSTYPE_FACEBOOK = "FB";
    private final static String  BIND_SSOSTYPE_TWITTER = "TWITTER";

    /**
     * Toggle that stores a date per user name; its row is hidden when the page has no previous
     * page.
     */
    private ImageView imgToggle;
    /**
     * Cancel links are shown only for providers found in the bind list.
     */
    private TextView cancelBindGoogle;
    private TextView cancelBindTwitter;
    private TextView cancelBindFacebook;

    private View mBindGoogle;
    private View mBindFacebook;
    private View mBindTwitter;
    /**
     * Updated in place after each successful bind or cancel, so the caller's object reflects the
     * new state only if it is the same instance.
     */
    private UserInfo mUserinfo;


    public BindPage(Activity activity, Page prevPage, Bundle initialParameter) {
        super(activity, prevPage, initialParameter);
    }

    public BindPage(Activity activity, Page prevPage) {
        super(activity, prevPage);
    }

    public BindPage(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView("gamesdk_bind");
        mTxtTitle.setText(findStringID("gamesdk_string_bind"));
        // setBtnSelect tolerates a missing user, but bind, cancelBind and the toggle read it
        // directly.
        mUserinfo = (UserInfo) getParameter().getSerializable("user");
        mBtnPrev.setVisibility(View.GONE);

        // Opened as the first page, the toggle row is hidden.
        if (prevPage==null){
            ((View)imgToggle.getParent()).setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void start() {
        super.start();
        setBtnSelect();
    }

    /**
     * Appends without checking for duplicates; if reading the list throws, the result holds only
     * the new code. Example: ["GOOGLE"] plus "FB" gives ["GOOGLE","FB"].
     */
    public  String addBindType(String bindType){
        JSONArray jsonArray;
        try {
            jsonArray = mUserinfo.getBindSSonType();
        } catch (Exception e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        jsonArray.put(bindType);

        return jsonArray.toString();
    }

    /**
     * Drops matching entries and returns the list as a string, or "[]" if reading it throws.
     * Example: ["GOOGLE","FB"] without "FB" gives ["GOOGLE"].
     */
    public String removeBindType(String bindType){

        JSONArray jsonArray ;
        try {
            jsonArray = mUserinfo.getBindSSonType();
            for(int i = 0;i< jsonArray.length();i++){
                if(bindType.equals(jsonArray.getString(i))){
                    jsonArray.remove(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }

        return jsonArray.toString();
    }


    /**
     * A bound provider's button is made unclickable so it can't be bound twice, and its cancel
     * link is shown; unknown codes are ignored and exceptions only printed.
     */
    private void setBtnSelect(){

        try {
            if(mUserinfo != null) {
                if(mUserinfo.getBindSSonType()!= null){
                    JSONArray jsonArray = mUserinfo.getBindSSonType();
                    for (int i = 0;i< jsonArray.length();i++) {
                        if(BIND_SSOSTYPE_GOOGLE.equals(jsonArray.getString(i))){
                            mBindGoogle.setSelected(true);
                            mBindGoogle.setClickable(false);
                            cancelBindGoogle.setVisibility(View.VISIBLE);
                        }else if(BIND_SSOSTYPE_TWITTER.equals(jsonArray.getString(i))){
                            mBindTwitter.setSelected(true);
                            mBindTwitter.setClickable(false);
                            cancelBindTwitter.setVisibility(View.VISIBLE);
                        }else if(BIND_SSOSTYPE_FACEBOOK.equals(jsonArray.getString(i))){
                            mBindFacebook.setSelected(true);
                            mBindFacebook.setClickable(false);
                            cancelBindFacebook.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Every interactive view is routed to this page's onClick.
     */
    @Override
    protected void initView(int viewLayout) {
        super.initView(viewLayout);
        mBindGoogle = findViewById("gamesdk_id_bind_google");
        mBindTwitter = findViewById("gamesdk_id_bind_twitter");
        mBindFacebook = findViewById("gamesdk_id_bind_facebook");
        imgToggle = (ImageView) findViewById("gamesdk_bind_toggle");
        imgToggle.setOnClickListener(this);

        mBindGoogle.setOnClickListener(this);
        mBindTwitter.setOnClickListener(this);
        mBindFacebook.setOnClickListener(this);

        cancelBindGoogle = (TextView) findViewById("tv_cancel_bind_google");
        cancelBindTwitter =(TextView)  findViewById("tv_cancel_bind_twitter");
        cancelBindFacebook = (TextView)findViewById("tv_cancel_bind_facebook") ;

        cancelBindGoogle.setOnClickListener(this);
        cancelBindTwitter.setOnClickListener(this);
        cancelBindFacebook.setOnClickListener(this);
    }

    @Override
    protected void onClose() {
        // Closing the page reports status -2 to the bind callback.
        closeBind(-2, "cancel bind");
    }


    private void closeBind(int statusCode,String message){

            // With a previous page the status and message are dropped and forward(10) runs;
            // otherwise the activity closes only when a bind callback is registered.
            if (prevPage!=null){
                forward(10);
            }else {
                BindCallBack bindCallback = GamePlatform.getInstance().getBindCallback();
                if (bindCallback != null) {
                    activity.finish();
                    bindCallback.callback(statusCode, message);

                }
            }

    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mBindGoogle){
            // A successful login passes the Google token to bind with no secret.
            GamePlatform.getInstance().getGoogleSDK().login(new GoogleLoginListener() {
                @Override
                public void onSuccess(GoogleLoginResult result) {
                    bind(result.getToken(),null,BIND_TYPE_GOOGLE);
                }

                @Override
                public void onFailed(GoogleLoginResult result) {
                    Utils.showToast(activity,getString("gamesdk_string_Google_fail"));
                }
            });

        }else if (view == mBindTwitter){
            BTTwitterSDK.getInstance().login(new BTTwitterLoginListener() {
                @Override
                public void onSuccess(String token, String secret) {
                    //bind
                    bind(token,secret,BIND_TYPE_TWITTER);
                }

                @Override
                public void onFailed() {
                    // A failed Twitter login only prints an empty line; no toast is shown.
                    System.out.println();
                }
            });

        }else if (view == mBindFacebook){
            BTFacebookLogin.getInstance().login(new BTFacebookLoginListener() {
                @Override
                public void onSuccess(String accessToken) {
                    //bind
                    bind(accessToken,null,BIND_TYPE_FACEBOOK);
                }

                @Override
                public void onFailed() {
                    Utils.showToast(activity,getString("gamesdk_string_facebook_fail"));
                }

                @Override
                public void onCancel() {
                    Utils.showToast(activity,getString("gamesdk_string_facebook_cancel"));
                }
            });
        }else  if (view == imgToggle){

                //save bind
               String dateStr = Utils.getDateStr();

            String userName = mUserinfo.getUserName();

            // Selecting stores the current date string under "bind_date_" plus the user name;
            // deselecting overwrites it with an empty string.
            if (imgToggle.isSelected()){
                imgToggle.setSelected(false);
                Utils.saveSp(activity,"bind_date_"+userName,"");
            }else {
                imgToggle.setSelected(true);
                Utils.saveSp(activity,"bind_date_"+userName,dateStr);

            }



        }else if(view == cancelBindGoogle){
            // The lowercase names passed here must match the equals checks in cancelBind's
            // response handler.
            cancelBindDialog("google",getString("gamesdk_string_cb_google1"),getString("gamesdk_string_cb_google2"));
        }else if(view == cancelBindTwitter){
            cancelBindDialog("twitter",getString("gamesdk_string_cb_twitter1"),getString("gamesdk_string_cb_twitter2"));
        }else if(view == cancelBindFacebook){
            cancelBindDialog("facebook",getString("gamesdk_string_cb_fb1"),getString("gamesdk_string_cb_fb2"));
        }
    }


    private void cancelBindDialog(final String bindType,String firstText,String secondText){
        Alert alert = new Alert(activity);
        alert.setFirstText(firstText);
        alert.setSecondText(secondText);

        // The positive button only dismisses; the negative button runs the unbind.
        alert.addPositive(getString("gamesdk_string_cb_cancel"), new Alert.OnClickListener() {
            @Override
            public void onClick(Alert alert, View view) {
                alert.dismiss();
            }
        });

        alert.addNegative(getString("gamesdk_string_cb_confirm"), new Alert.OnClickListener() {
            @Override
            public void onClick(Alert alert, View view) {
                cancelBind(bindType);
                alert.dismiss();
            }
        });

        alert.setClose(true, new Alert.OnClickListener() {
            @Override
            public void onClick(Alert alert, View view) {
                alert.dismiss();
            }
        });
        alert.setCancelable(false);
        alert.showDialog();
    }

    private void cancelBind(final String bindType){
        // closeLoading runs first in the response handler, so the spinner closes on every outcome.
        showLoading();

        HttpParams params = new HttpParams();
        params.put("sdk_token", mUserinfo.getToken());
        params.put("bind_type",bindType);

        String url = Urls.BASE_LOGIN_URL + Urls.cancelBind ;
        HttpClient.defaultClient().httpGet(activity, url, Utils.generateParams(params,activity), new HttpCallback() {
            @Override
            public void onResponse(int statusCode, String content) {
                closeLoading();
                if (statusCode ==0){
                    Ret ret = Ret.getRet(content);
                    // errornu 0 means success; the server's description is shown in both cases.
                    if (ret.getErrornu() == 0){
                        Utils.showToast(getContext(),ret.getErrordesc());
                        // Each provider is checked separately and sets its own type code: google
                        // 3, twitter 6, facebook 2.
                        if (bindType.equals("google")){
                            mUserinfo.setType(3);
                            mUserinfo.setBindSSonType(removeBindType(BindPage.BIND_SSOSTYPE_GOOGLE));
                            mBindGoogle.setSelected(false);
                            mBindGoogle.setClickable(true);
                            cancelBindGoogle.setVisibility(View.INVISIBLE);
                        }
                        if (bindType.equals("twitter")){
                            mUserinfo.setType(6);
                            mUserinfo.setBindSSonType(removeBindType(BindPage.BIND_SSOSTYPE_TWITTER));
                            mBindTwitter.setSelected(false);
                            mBindTwitter.setClickable(true);
                            cancelBindTwitter.setVisibility(View.INVISIBLE);
                        }
                        if (bindType.equals("facebook")){
                            mUserinfo.setType(2);
                            mUserinfo.setBindSSonType(removeBindType(BindPage.BIND_SSOSTYPE_FACEBOOK));
                            mBindFacebook.setSelected(false);
                            mBindFacebook.setClickable(true);
                            cancelBindFacebook.setVisibility(View.INVISIBLE);
                        }
                        // isBind becomes 0 once no codes remain in the bind list.
                        mUserinfo.setIsBind(mUserinfo.getBindSSonType().length() > 0 ? 1 : 0);

                    }else {
                        Utils.showToast(getContext(),ret.getErrordesc());
                    }
                }else {
                    Utils.showToast(getContext(),"異常");
                }


            }
        });


    }

    /**
     * twitterSecret is non-null only for Twitter and is then sent as account_token_secret.
     */
    private void bind(final String accountToken, final String twitterSecret, final String bindType){
        showLoading();
        HttpParams params = new HttpParams();
        params.put("username", mUserinfo.getUserName());
        params.put("sdk_token",mUserinfo.getToken());
        params.put("account_token",accountToken);
        params.put("bind_type", bindType);
        if(twitterSecret != null){
            params.put("account_token_secret", twitterSecret);
        }

        String url = Urls.BASE_LOGIN_URL + Urls.binduser;
        HttpClient.defaultClient().httpGet(activity, url, Utils.generateParams(params,activity), new HttpCallback() {
            @Override
            public void onResponse(int statusCode, String content) {
                closeLoading();
                if (statusCode ==0 ){
                    Ret ret = Ret.getRet(content);
                    if (ret.getErrornu() == 0){
                        Utils.showToast(getContext(), ret.getErrordesc());
                        // a bound visitor account is removed from the local database
                        if (mUserinfo.getType() == 1){
                            // Deletion uses the old user name, so it must run before setUserName
                            // below replaces it with the server's.
                            DBOpenHelper.getInstace(activity).deleteUser(mUserinfo.getUserName());
                        }

                        // The server's cookie, name and password replace the local ones, since a
                        // bound account may get new credentials.
                        mUserinfo.setCookie(ret.getCookie());
                        mUserinfo.setUserName(ret.getUsername());
                        mUserinfo.setPassWord(ret.getPassword());
                        mUserinfo.setIsBind(1);
                        // Maps the request bind type to the stored code and type, mirroring
                        // cancelBind's values.
                        if(BIND_TYPE_GOOGLE.equals(bindType)){
                            mUserinfo.setBindSSonType(addBindType(BindPage.BIND_SSOSTYPE_GOOGLE));
                            mUserinfo.setType(3);
                        }else if(BIND_TYPE_TWITTER.equals(bindType)){
                            mUserinfo.setBindSSonType(addBindType(BindPage.BIND_SSOSTYPE_TWITTER));
                            mUserinfo.setType(6);
                        }else if(BIND_TYPE_FACEBOOK.equals(bindType)){
                            mUserinfo.setBindSSonType(addBindType(BindPage.BIND_SSOSTYPE_FACEBOOK));
                            mUserinfo.setType(2);
                        }
                        // Success closes the page only here; failures leave it open with a toast.
                        closeBind(0, "bind success");
                    }else {
                        Utils.showToast(getContext(),ret.getErrordesc());

                    }
                }else {
                    // A non-zero HTTP status shows a fixed message and keeps the page open.
                    Utils.showToast(getContext(),"異常");
                }


            }
        });
    }
}
