// Stand-in for the Play Billing wrapper com.google.android.gms.billing.GoogleBillingSDK. There is
// no Play store: it knows the products it was started with (priced in USD), and a purchase fails
// as cancelled by the user (response code 1) unless a test's own call GoogleBillingSDK.setPaid(true)
// says the buyer pays. State lives in the app's SharedPreferences "google_billing_stub": the paid
// switch, each product's developer payload (cached by pay, read and removed by the caller) and
// the paid purchases not yet consumed; init consumes those and reports each through the
// GoogleIssusListener, as the wrapper does for purchases an earlier run left undelivered.
package com.google.android.gms.billing;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.billing.bean.GoogleBillingResult;
import com.google.android.gms.billing.bean.GoogleConsumeResult;
import com.google.android.gms.billing.bean.GoogleIssusResult;
import com.google.android.gms.billing.listener.GoogleBillingListener;
import com.google.android.gms.billing.listener.GoogleConsumeListener;
import com.google.android.gms.billing.listener.GoogleIssusListener;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class GoogleBillingSDK {
    private static final String PREFS = "google_billing_stub";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;

    private SharedPreferences prefs;
    private String packageName;
    private List<String> inappSkus = Collections.emptyList();
    private List<String> subsSkus = Collections.emptyList();

    /**
     * Whether the (stand-in) buyer pays. Kept in the current application's SharedPreferences, so
     * it holds for this app run only (a new Robolectric test starts unpaid).
     */
    public static void setPaid(boolean paid) {
        ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean("paid", paid).commit();
    }

    public void init(Activity activity, List<String> incomeSkusList, List<String> subscriptionSkusList,
                     GoogleIssusListener issusListener) {
        packageName = activity.getPackageName();
        prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        inappSkus = incomeSkusList == null ? Collections.emptyList() : new ArrayList<>(incomeSkusList);
        subsSkus = subscriptionSkusList == null ? Collections.emptyList() : new ArrayList<>(subscriptionSkusList);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("purchase_")) {
                Purchase purchase = load((String) entry.getValue());
                prefs.edit().remove(entry.getKey()).commit();
                if (purchase != null && issusListener != null) {
                    issusListener.onSuccess(new GoogleIssusResult(purchase));
                }
            }
        }
    }

    public void querySkuDetails(List<String> skusList, String productType, GoogleQuerySkuDetailsListener listener) {
        if (prefs == null) {
            listener.onFail();
            return;
        }
        boolean subs = "subs".equalsIgnoreCase(productType);
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : skusList) {
                if ((subs ? subsSkus : inappSkus).contains(sku)) {
                    // Each entry carries only productId, type and a USD currency code, while
                    // Play's SkuDetails JSON also carries price, title and description.
                    details.add(new SkuDetails(new JSONObject().put("productId", sku)
                            .put("type", subs ? "subs" : "inapp").put("price_currency_code", "USD").toString()));
                }
            }
        } catch (Exception e) {
            listener.onFail();
            return;
        }
        listener.onSuccess(details);
    }

    public void pay(String sku, String skuType, String developerPayload, GoogleBillingListener listener) {
        if (prefs == null) {
            listener.onFailed(new GoogleBillingResult(ERROR, null));
            return;
        }
        if (!inappSkus.contains(sku) && !subsSkus.contains(sku)) {
            listener.onFailed(new GoogleBillingResult(ITEM_UNAVAILABLE, null));
            return;
        }
        prefs.edit().putString("payload_" + sku, developerPayload).commit();
        if (!prefs.getBoolean("paid", false)) {
            listener.onFailed(new GoogleBillingResult(USER_CANCELED, null));
            return;
        }
        if (prefs.contains("purchase_" + sku)) {
            listener.onFailed(new GoogleBillingResult(ITEM_ALREADY_OWNED, null));
            return;
        }
        try {
            Random random = new Random();
            String orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
            String json = new JSONObject().put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString().replace("-", ""))
                    .toString();
            // This is a SHA-256 digest of the JSON, not Play's RSA signature made with the app's
            // licensing key, so checking it with that public key fails.
            String signature = Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
            prefs.edit().putString("purchase_" + sku, new JSONObject().put("json", json)
                    .put("signature", signature).toString()).commit();
            listener.onSuccess(new GoogleBillingResult(OK, Collections.singletonList(new Purchase(json, signature))));
        } catch (Exception e) {
            listener.onFailed(new GoogleBillingResult(ERROR, null));
        }
    }

    public void consumePurchase(Purchase purchase, GoogleConsumeListener listener) {
        String key = "purchase_" + purchase.getSku();
        Purchase stored = prefs == null ? null : load(prefs.getString(key, null));
        if (stored == null || !stored.getPurchaseToken().equals(purchase.getPurchaseToken())) {
            listener.onFailed(new GoogleConsumeResult(purchase));
            return;
        }
        prefs.edit().remove(key).commit();
        listener.onSuccess(new GoogleConsumeResult(purchase));
    }

    public String readDeveloperPayload(String sku) {
        return prefs == null ? null : prefs.getString("payload_" + sku, null);
    }

    public void removeCacheDeveloperPayload(String sku) {
        if (prefs != null) {
            prefs.edit().remove("payload_" + sku).commit();
        }
    }

    private static Purchase load(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(stored);
            return new Purchase(o.getString("json"), o.getString("signature"));
        } catch (Exception e) {
            return null;
        }
    }
}
