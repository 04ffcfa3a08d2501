/*
 * Exercises BTGoogleSDK's login, SKU queries, the developer payload cache, pay and consume, and
 * the report of unconsumed purchases at init. The listeners append outcomes to results as strings,
 * in call order, and collect successful purchases in purchases. Each test builds its SDK with
 * start. The second test switches GoogleBillingSDK.setPaid on so that purchases complete.
 */
package com.platform.sdk.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.bean.GoogleLoginResult;
import com.google.android.gms.auth.api.listener.GoogleLoginListener;
import com.google.android.gms.billing.GoogleBillingSDK;
import com.google.android.gms.billing.bean.GoogleBillingResult;
import com.google.android.gms.billing.bean.GoogleConsumeResult;
import com.google.android.gms.billing.listener.GoogleBillingListener;
import com.google.android.gms.billing.listener.GoogleConsumeListener;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTGoogleSDKTest {

    private final List<String> results = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity and fresh lists.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds and inits a new BTGoogleSDK with gold_60 as the in-app product and monthly as the
     * subscription; the last argument turns each purchase reported at init into an issue:<sku>
     * entry.
     */
    private BTGoogleSDK start() {
        BTGoogleSDK sdk = new BTGoogleSDK();
        sdk.init(activity, "web_client", List.of("gold_60"), List.of("monthly"),
                r -> results.add("issue:" + r.getPurchase().getSku()));
        return sdk;
    }

    private final GoogleBillingListener payListener = new GoogleBillingListener() {
        @Override public void onSuccess(GoogleBillingResult r) { purchases.addAll(r.getPurchases()); }
        @Override public void onFailed(GoogleBillingResult r) { results.add("pay failed " + r.getResponseCode()); }
    };

    private final GoogleConsumeListener consumeListener = new GoogleConsumeListener() {
        @Override public void onSuccess(GoogleConsumeResult r) { results.add("consumed"); }
        @Override public void onFailed(GoogleConsumeResult r) { results.add("not consumed"); }
    };

    @Test
    public void loginQueryAndUnpaidPayWithItsPayloadCache() {
        BTGoogleSDK sdk = start();
        GoogleLoginListener login = new GoogleLoginListener() {
            @Override public void onSuccess(GoogleLoginResult r) { results.add(r.getToken()); }
            @Override public void onFailed(GoogleLoginResult r) { results.add("login failed"); }
        };
        sdk.login(login);
        sdk.login(login);
        // The second login gives the same token as the first.
        assertEquals(results.get(0), results.get(1));

        List<String> currencies = new ArrayList<>();
        GoogleQuerySkuDetailsListener query = new GoogleQuerySkuDetailsListener() {
            @Override public void onSuccess(List<SkuDetails> list) {
                list.forEach(d -> currencies.add(d.getPriceCurrencyCode()));
            }
            @Override public void onFail() { currencies.add("fail"); }
        };
        sdk.querySkuDetails("gold_60", "inapp", query);
        sdk.querySkuDetails("monthly", "subs", query);
        // An unknown product adds nothing to the list and never reaches onFail.
        sdk.querySkuDetails("unknown", "inapp", query);
        assertEquals(List.of("USD", "USD"), currencies);

        sdk.pay("gold_60", "inapp", "order_token_server", payListener);
        // Without setPaid the purchase does not complete and answers response code 1; index 2
        // follows the two login tokens.
        assertEquals("pay failed 1", results.get(2));
        // The developer payload is cached under the SKU when pay starts and stays after the
        // failure until it is removed.
        assertEquals("order_token_server", sdk.readDeveloperPayload("gold_60"));
        sdk.removeCacheDeveloperPayload("gold_60");
        assertNull(sdk.readDeveloperPayload("gold_60"));
    }

    @Test
    public void paidPurchaseIsConsumedOnceAndAnUnconsumedOneIsReportedAtInit() {
        GoogleBillingSDK.setPaid(true);
        BTGoogleSDK sdk = start();
        sdk.pay("gold_60", "inapp", "payload", payListener);
        sdk.consumePurchase(purchases.get(0), consumeListener);
        // The same purchase consumed a second time fails.
        sdk.consumePurchase(purchases.get(0), consumeListener);
        // This second purchase is left unconsumed.
        sdk.pay("gold_60", "inapp", "payload", payListener);
        // A new init reports the unconsumed purchase through the issue listener, after the two
        // consume entries.
        start();
        assertEquals(List.of("consumed", "not consumed", "issue:gold_60"), results);
        assertEquals(2, purchases.size());
    }
}
