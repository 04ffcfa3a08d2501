/*
 * Gathers login, billing and ad components behind one facade, with each component created and
 * initialized by its own init method. init builds all three in order, but callers may initialize
 * only the ones they need. Every forwarding method checks its component for null first. A call
 * made before that component is initialized does nothing and never reaches the listener;
 * readDeveloperPayload returns null in that case. It is a plain class, not a singleton, so each
 * instance holds its own components.
 */
package com.platform.sdk.google;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.GoogleAdmobSDK;
import com.google.android.gms.auth.api.GoogleLoginSDK;
import com.google.android.gms.auth.api.listener.GoogleLoginListener;
import com.google.android.gms.billing.GoogleBillingSDK;
import com.google.android.gms.billing.listener.GoogleBillingListener;
import com.google.android.gms.billing.listener.GoogleConsumeListener;
import com.google.android.gms.billing.listener.GoogleIssusListener;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;

import java.util.ArrayList;
import java.util.List;

public class BTGoogleSDK {

    private GoogleLoginSDK mGoogleLoginSDK = null;
    private GoogleBillingSDK mGoogleBillingSDK = null;
    private GoogleAdmobSDK mGoogleAdmobSDK = null;

    public BTGoogleSDK(){}

    /**
     * Runs login, then billing, then ad initialization with the same activity.
     */
    public void init(Activity activity, String googleAppid,
                     List<String> incomeSkusList,
                     List<String> subscriptionSkusList,
                     GoogleIssusListener issusListener) {
        // 初始化登录
        initLoginSDK(activity, googleAppid);
        // 初始化支付
        initBillingSDK(activity, incomeSkusList, subscriptionSkusList, issusListener);
        // 初始化视频广告
        initAdmobSDK(activity);
    }

    public void initLoginSDK(Activity activity, String googleAppid) {
        // Each call makes a new component and replaces the field, so the component from the last
        // init call is the one used.
        mGoogleLoginSDK = new GoogleLoginSDK();
        mGoogleLoginSDK.init(activity, googleAppid);
    }

    public void initBillingSDK(Activity activity,
                               List<String> incomeSkusList,
                               List<String> subscriptionSkusList,
                               GoogleIssusListener issusListener) {
        mGoogleBillingSDK = new GoogleBillingSDK();
        mGoogleBillingSDK.init(activity, incomeSkusList, subscriptionSkusList, issusListener);
    }

    public void initAdmobSDK(Activity activity) {
        mGoogleAdmobSDK = new GoogleAdmobSDK();
        mGoogleAdmobSDK.init(activity);
    }

    public void login(GoogleLoginListener listener) {
        if(mGoogleLoginSDK != null){
            mGoogleLoginSDK.login(listener);
        }
    }

    public void logout() {
        if(mGoogleLoginSDK != null){
            mGoogleLoginSDK.logout();
        }
    }

    @Deprecated
    public void pay(String sku,
                    String developerPayload,
                    GoogleBillingListener listener) {
        // Delegates to the four-argument overload, passing an empty string as skuType.
        this.pay(sku, "", developerPayload, listener);
    }

    public void pay(String sku,
                    String skuType,
                    String developerPayload,
                    GoogleBillingListener listener) {
        // Without a billing component the request is dropped and the listener is never called.
        if(mGoogleBillingSDK != null){
            mGoogleBillingSDK.pay(sku, skuType, developerPayload, listener);
        }
    }

    /**
     * 消耗已有的订单
     * @param purchase
     * @param listener
     */
    public void consumePurchase(Purchase purchase, GoogleConsumeListener listener) {
        if(mGoogleBillingSDK != null){
            mGoogleBillingSDK.consumePurchase(purchase, listener);
        }
    }

    public void querySkuDetails(String sku,
                                String productType,
                                GoogleQuerySkuDetailsListener listener) {
        // Wraps the single sku in a one-element list so both overloads share one query path.
        List<String> skusList = new ArrayList<>();
        skusList.add(sku);
        querySkuDetails(skusList, productType, listener);
    }

    public void querySkuDetails(List<String> skusList,
                                String productType,
                                GoogleQuerySkuDetailsListener listener) {
        if(mGoogleBillingSDK != null){
            mGoogleBillingSDK.querySkuDetails(skusList, productType, listener);
        }
    }

    /**
     * 删除某个商品的developerPayload
     * @param sku
     */
    public void removeCacheDeveloperPayload(String sku) {
        if(mGoogleBillingSDK != null){
            mGoogleBillingSDK.removeCacheDeveloperPayload(sku);
        }
    }

    /**
     * 读取某个商品的developerPayload
     * @param sku
     * @return
     */
    public String readDeveloperPayload(String sku) {
        // Stays null when billing was never initialized, which callers cannot tell apart from a
        // null returned by the billing component.
        String developerPayload = null;
        if(mGoogleBillingSDK != null){
            developerPayload = mGoogleBillingSDK.readDeveloperPayload(sku);
        }
        return developerPayload;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login component receives activity results; billing and ads get none from here.
        if(mGoogleLoginSDK != null){
            mGoogleLoginSDK.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        // Only the login component is notified of destruction.
        if(mGoogleLoginSDK != null){
            mGoogleLoginSDK.onDestroy();
        }
    }
}
