/*
 * Singleton front end for a game SDK. initSDK stores app settings from DevInfo, picks base URLs
 * from an asset, syncs a server clock offset and sets up Google billing once the version check
 * reports back. login, bind, user center and agreement all open PlatformActivity with an "action"
 * extra, and the callbacks are kept in fields exposed through getters. Payment is a chain of
 * asynchronous calls: querySkuDetails, createOrder, googlePay, postOrderInfo, consume, and finally
 * postPurchaseconfirm. Every outgoing request is signed with the app key as its last step. initSDK
 * must run first, because login returns at once while mAppId is empty.
 */
package com.branefen.lib;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.branefen.activity.PlatformActivity;
import com.branefen.bean.DevInfo;
import com.branefen.bean.PayInfo;
import com.branefen.bean.UserInfo;
import com.branefen.callback.BindCallBack;
import com.branefen.callback.InitCallBack;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.LogoutCallBack;
import com.branefen.callback.PayCallBack;
import com.branefen.callback.WebCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.platform.main.sdk.base.DeviceUuidFactory;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.branefen.view.Alert;
import com.google.android.gms.billing.bean.GoogleBillingResult;
import com.google.android.gms.billing.bean.GoogleConsumeResult;
import com.google.android.gms.billing.bean.GoogleIssusResult;
import com.google.android.gms.billing.listener.GoogleBillingListener;
import com.google.android.gms.billing.listener.GoogleConsumeListener;
import com.google.android.gms.billing.listener.GoogleIssusListener;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;
import com.platform.sdk.facebook.BTFacebookLogin;
import com.platform.sdk.google.BTGoogleSDK;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlatform {

	/**
	 * Login type codes; login forwards whatever int it is given, unchanged, as the "logintype"
	 * intent extra.
	 */
	public static final int LOGIN_PLATFORM = 1;
	public static final int LOGIN_GUEST = 2;

	public static final int LOGIN_INHER_CODE = 3;

	/**
	 * Created lazily by getInstance; the protected constructor keeps other callers going through
	 * it.
	 */
	private static GamePlatform m_instance;

	private String mAppId = "";
	private String mAppKey = "";
	private String mMediaId = "";
	private String mWxAppid = "";
	private String mChannel = "";

	/**
	 * Null until setUser is called and again after logout; getUserName and getToken then return
	 * null, so requests built meanwhile carry a null token.
	 */
	private UserInfo mUser;

	private LoginCallBack loginCallBack;
	private PayCallBack payCallBack;
	private WebCallBack webCallBack;
	private BindCallBack mBindCallback;

	private boolean debug = false;

	private Context mContext;

	private BTGoogleSDK mGoogleSDK;

	private long diffTime = 0; //本地时间和服务器时间之差 秒为单位
	/**
	 * Becomes true only after a non-empty server time response is parsed; until then getServerTime
	 * keeps requesting and returns uncorrected local time.
	 */
	private boolean isGetTime = false;

	protected String tag = this.getClass().getSimpleName();

	protected GamePlatform() {
	}

	public static GamePlatform getInstance() {
		if (m_instance == null) {
			m_instance = new GamePlatform();
		}
		return m_instance;
	}

	public LoginCallBack getLoginCallBack() {
		return loginCallBack;
	}

	public BindCallBack getBindCallback() {
		return mBindCallback;
	}

	public WebCallBack getWebCallBack() {
		return webCallBack;
	}

	public Context getContext() {
		return mContext;
	}

	public String getMediaId() {
		return mMediaId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public void setUser(UserInfo user) {
		mUser = user;
	}

	public UserInfo getUser() {
		return mUser;
	}

	public String getUserName() {
		return mUser != null ? mUser.getUserName() : null;
	}

	public String getToken() {
		return mUser != null ? mUser.getToken() : null;
	}

	public String getWxAppid() {
		return mWxAppid;
	}

	public String getChannel() {
		return mChannel;
	}

	public PayCallBack getPayCallBack() {
		return payCallBack;
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * Created on first use, so billing, login and logout all share one BTGoogleSDK instance.
	 */
	public BTGoogleSDK getGoogleSDK() {
		if (mGoogleSDK == null) {
			mGoogleSDK = new BTGoogleSDK();
		}
		return mGoogleSDK;
	}

	/**
	 * Settings are copied before anything else because the steps that follow read mContext, debug
	 * and the app key. Completion is reported through callBack inside the version-check callback,
	 * with 0 when the pay config parsed and -1 on any exception there.
	 */
	public void initSDK(Context context, DevInfo devInfo, final InitCallBack callBack) {
		mAppId = devInfo.getAppId();
		mAppKey = devInfo.getAppKey();
		debug = devInfo.isDebug();
		this.mContext = context;
		this.mWxAppid = devInfo.getWxAppId();
		this.mMediaId = devInfo.getMediaId();
		this.mChannel = devInfo.getChannel();

		try {

			// Reads the whole asset by sizing the buffer from available() and doing one read; if
			// the file or a key is missing, the exception is only printed and the Urls fields keep
			// their previous values.
			BufferedInputStream bis = new BufferedInputStream(context.getAssets().open("urls.json"));

			byte buff[] = new byte[bis.available()];

			bis.read(buff);

			bis.close();

			String jsonStr = new String(buff);

			JSONObject json = new JSONObject(jsonStr);
			// The debug flag picks the DEBUG_ or ONLINE_ pair; "/sdk/" is appended to the API base
			// and "/user/" to the web base.
			if (debug) {
				Urls.BASE_LOGIN_URL = json.getString("DEBUG_LOGIN_URL") + "/sdk/";
				Urls.WEB_BASE_LOGIN_URL = json.getString("DEBUG_WEB_URL") + "/user/";
			} else {
				Urls.BASE_LOGIN_URL = json.getString("ONLINE_LOGIN_URL") + "/sdk/";
				Urls.WEB_BASE_LOGIN_URL = json.getString("ONLINE_WEB_URL") + "/user/";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the URL block because getServerTime builds its request from
		// Urls.BASE_LOGIN_URL.
		getServerTime();

		VersionManger.getInstance().updateVersion(context, new InitCallBack() {

			@Override
			public void callback(final int status, final String msg) {
				try {

					String payConfigPath = VersionManger.getInstance().getPayConfig(mContext);

					InputStream is;

					// Status -1 forces the bundled asset config; otherwise a downloaded config
					// path is preferred, falling back to the asset when VersionManger returns
					// null.
					if (status == -1) {
						is = mContext.getAssets().open("channel_sdkconfig.json");
					} else {
						if (payConfigPath != null) {

							is = new FileInputStream(payConfigPath);

						} else {
							//read from asset
							is = mContext.getAssets().open("channel_sdkconfig.json");
						}
					}

					byte buff[] = new byte[is.available()];
					is.read(buff);
					is.close();

					String payConfigJson = new String(buff);

					// The config must contain pay.google.INAPP and pay.google.SUBS objects; a
					// missing level throws and ends in callback -1.
					JSONObject googlePayObject = new JSONObject(payConfigJson).getJSONObject("pay").getJSONObject("google");

					JSONObject inAppObject = googlePayObject.getJSONObject("INAPP");
					JSONObject subsObject = googlePayObject.getJSONObject("SUBS");

					Map<String, String> inappSkus = new HashMap<>();
					Map<String, String> subsSkus = new HashMap<>();


					// Only the values of each object become product ids; the keys are used just to
					// iterate.
					for (Iterator<String> keysIterator = inAppObject.keys(); keysIterator.hasNext(); ) {
						String key = keysIterator.next();
						inappSkus.put(key, inAppObject.getString(key));
					}
					for (Iterator<String> keysIterator = subsObject.keys(); keysIterator.hasNext(); ) {
						String key = keysIterator.next();
						subsSkus.put(key, subsObject.getString(key));
					}

					//最终解锁的商品列表
					if (mContext instanceof Activity) {
						getGoogleSDK().initBillingSDK((Activity) mContext, new ArrayList<>(inappSkus.values()), new ArrayList<>(subsSkus.values()), new GoogleIssusListener() {

							@Override
							public void onSuccess(GoogleIssusResult googleIssusResult) {
								//解锁下未下发成功的商品
								postPurchaseconfirm(googleIssusResult.getPurchase(), null, null);
							}
						});
					}

					callBack.callback(0, msg);

				} catch (Exception e) {
					e.printStackTrace();

					callBack.callback(-1, msg);
				}
			}

		});
	}

	/**
	 * 获取当前时间
	 *
	 * @return 当前时间的秒级时间戳
	 */
	public String getServerTime() {
		// Returns a string of epoch seconds. Worked example: local 1000 and server 990 give
		// diffTime 10, so a later local 1200 returns 1190. The first call returns raw local time
		// because the request is asynchronous.
		long time = System.currentTimeMillis() / 1000;
		if (!isGetTime) {
			HttpClient.defaultClient().httpGet(Urls.BASE_LOGIN_URL + Urls.getTime, new Callback() {
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						String ret = response.body().string();
						if (!Utils.isEmptyOrNull(ret)) {
							JSONObject json = new JSONObject(ret);
							// diffTime is local minus server, taken when the response arrives;
							// optInt yields 0 if "time" is absent.
							diffTime = System.currentTimeMillis() / 1000 - json.optInt("time");
							isGetTime = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Call call, IOException e) {
					e.printStackTrace();
				}
			});

		} else {
			time = time - diffTime;
		}
		return String.valueOf(time);
	}

	public void login(Context context, int logintype, LoginCallBack callBack) {
		// Without an app id (initSDK not yet run), this returns silently and callBack is never
		// called or stored.
		if (Utils.isEmptyOrNull(mAppId))
			return;

		// Stored before the activity starts so it can be fetched through getLoginCallBack once
		// login finishes.
		loginCallBack = callBack;

		Intent intent = new Intent(context, PlatformActivity.class);
		intent.putExtra("action", "login");
		intent.putExtra("logintype", logintype);
		// NEW_TASK lets this start from a non-Activity context; the zero transition is applied
		// only when the context is an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(0, 0);
		}
	}

	public void logout(Context context, LogoutCallBack callBack) {
		//注销
		DBOpenHelper.getInstace(mContext).cancelDefaultUser();

		BTFacebookLogin.getInstance().logout();

		getGoogleSDK().logout();

		mUser = null;

		if (callBack != null) {
			callBack.callback();
		}
	}

	/**
	 * Requests a code using the current token and shows it in a dialog. Only HTTP code 0 is
	 * handled, and any other code is ignored silently. A non-zero errornu shows the server's
	 * errordesc, and a parse or UI failure shows a localized error toast.
	 */
	public void generateInherCode(final Context context) {
		HttpParams params = new HttpParams();
		params.put("action", "getcode");
		params.put("token", getToken());

		HttpClient.defaultClient().httpGet(context, Urls.BASE_LOGIN_URL + Urls.acinherit, Utils.generateParams(params, context), new HttpCallback() {
			@Override
			public void onResponse(int code, final String response) {
				if (code == 0) {
					try {
						JSONObject json = new JSONObject(response);
						int errornu = json.getInt("errornu");
						String errordesc = json.getString("errordesc");
						if (errornu == 0) {
							final String inheritcode = json.getJSONObject("data").getString("inheritcode");

							LayoutInflater inflater = LayoutInflater.from(context);
							// Layout, view and string ids are looked up by resource name through
							// Utils, so those names must exist in the host app's resources.
							View view = inflater.inflate(Utils.findLayoutID(context, "gamesdk_dialog_inher_create"), null);
							EditText editText = view.findViewById(Utils.findID(context, "gamesdk_id_inhercode_create"));
							editText.setText(inheritcode);

							Alert alert = new Alert(context);
							alert.setContentView(view);
							alert.addPositive(Utils.getString(Utils.findStringID(context, "gamesdk_string_close")), new Alert.OnClickListener() {

								@Override
								public void onClick(Alert alert, View widget) {
									alert.dismiss();
								}
							});

							alert.addNegative(Utils.getString(Utils.findStringID(context, "gamesdk_string_copy")), new Alert.OnClickListener() {

								@Override
								public void onClick(Alert alert, View widget) {
									Toast.makeText(context, Utils.findStringID(context, "gamesdk_string_copy_success"), Toast.LENGTH_SHORT).show();
									ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									// The code is trimmed before it goes to the clipboard, while
									// the EditText shows the raw value.
									clip.setText(inheritcode.trim());
								}
							});

							alert.setClose(true);
							alert.setCancelable(false);
							alert.showDialog();

						} else {
							Toast.makeText(context, errordesc, Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, Utils.findStringID(context, "gamesdk_string_inhercode_create_exception"), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * The callback is stored even when there is no token, in which case nothing opens and it is
	 * never called.
	 */
	public void enterUserCenter(final WebCallBack webCallBack) {
		this.webCallBack = webCallBack;

		if (!Utils.isEmptyOrNull(getToken())) {

			HttpParams params = new HttpParams();
			params.put("appid", getAppId());
			params.put("username", getUserName());
			params.put("token", getToken());
			params.put("os", "android");
			params.put("mediaid", getMediaId());
			params.put("time", getServerTime());
			params.put("ext", "1");
			params.put("ext2", "1");
			String language = Utils.getLanguage(mContext);
			params.put("language", language);

			// The signature is computed after every other parameter is set, so it covers all of
			// them, and only then is the URL joined.
			params.put("sign", Utils.getSign(params, getAppKey()));

			String url = Utils.jointUrl(Urls.WEB_BASE_LOGIN_URL + Urls.userCenter, params);

			Intent intent = new Intent(mContext, PlatformActivity.class);
			intent.putExtra("action", "usercenter");
			intent.putExtra("url", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(intent);
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(0, 0);
			}

		}
	}

	/**
	 * Same as the other overload, but each key of prms is added as a string through optString
	 * before signing, so the signature covers the extras too.
	 */
	public void enterUserCenter(final WebCallBack webCallBack, JSONObject prms) {
		this.webCallBack = webCallBack;

		if (!Utils.isEmptyOrNull(getToken())) {

			HttpParams params = new HttpParams();
			params.put("appid", getAppId());
			params.put("username", getUserName());
			params.put("token", getToken());
			params.put("os", "android");
			params.put("mediaid", getMediaId());
			params.put("time", getServerTime());
			params.put("ext", "1");
			params.put("ext2", "1");
			String language = Utils.getLanguage(mContext);
			params.put("language", language);


			if (prms != null) {

				for (Iterator<String> iterator = prms.keys(); iterator.hasNext(); ) {
					String key = iterator.next();
					String value = prms.optString(key);
					params.put(key, value);
				}
			}

			params.put("sign", Utils.getSign(params, getAppKey()));

			String url = Utils.jointUrl(Urls.WEB_BASE_LOGIN_URL + Urls.userCenter, params);

			Intent intent = new Intent(mContext, PlatformActivity.class);
			intent.putExtra("action", "usercenter");
			intent.putExtra("url", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(intent);
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(0, 0);
			}
		}
	}

	/**
	 * No transition override here, unlike the other launchers, so the default animation plays.
	 */
	public void openAgreement(Context context) {
		Intent intent = new Intent(context, PlatformActivity.class);
		intent.putExtra("action", "agree");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	public void openBind(Context context, BindCallBack callBack) {
		openBind(context, 0, callBack);
	}

	/**
	 * The screen opens when the user has no bound type and getType() is 1, or when type is 0. The
	 * one-argument overload passes 0, so it opens for any logged-in user. Otherwise status 0 means
	 * no bind is needed, and -1 means there is no user.
	 */
	public void openBind(Context context, int type, BindCallBack callBack) {
		if (callBack == null)
			return;

		if (this.mUser != null) {

			if ((this.mUser.getBindSSonType().length() == 0 && this.mUser.getType() == 1) || type == 0) {

				this.mBindCallback = callBack;

				Intent intent = new Intent(context, PlatformActivity.class);
				intent.putExtra("action", "bind");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
				if (context instanceof Activity) {
					((Activity) context).overridePendingTransition(0, 0);
				}
				return;
			}

			callBack.callback(0, "No need to open bind");
		} else {
			callBack.callback(-1, "user is null");
		}
	}


	/**
	 * Returns "" when the package cannot be found; the result is sent as packageVersion when an
	 * order is created.
	 */
	private String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getApplicationContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", e.getMessage());
		}
		return versionName;
	}

	public void pay(final Context context, final PayInfo payInfo, final PayCallBack payCallBack) {
		// Assigned before the null check, so a null callback clears the previous one and nothing
		// is started.
		this.payCallBack = payCallBack;

		if (payCallBack == null) {
			return;
		}

		querySkuDetails(context, payInfo);


	}

	private void querySkuDetails(final Context context, final PayInfo payInfo) {
		getGoogleSDK().querySkuDetails(payInfo.getProductId(), payInfo.getSkuType(), new GoogleQuerySkuDetailsListener() {
			@Override
			public void onSuccess(List<SkuDetails> skuDetailsList) {
				// Only the first SKU's currency is used; an empty list, a null currency or a query
				// failure each report status 2 with a null PayInfo.
				if (skuDetailsList != null && skuDetailsList.size() > 0) {
					SkuDetails skuDetails = skuDetailsList.get(0);
					String currencyCode = skuDetails.getPriceCurrencyCode();
					if (currencyCode == null) {
						payCallBack.callBack(2, null);
						return;
					}
					String packageVersion = getAppVersionName(context);
					createOrder(payInfo, currencyCode, packageVersion);
				} else {
					payCallBack.callBack(2, null);
				}
			}

			@Override
			public void onFail() {
				payCallBack.callBack(2, null);
			}
		});
	}


	/**
	 * Builds a signed order request; mediaid is fixed to "google" here, unlike enterUserCenter,
	 * which sends getMediaId().
	 */
	private void createOrder(final PayInfo payInfo, final String currencyCode, final String packageVersion ) {
		HttpParams params = new HttpParams();
		params.put("pl", "google");
		params.put("os", "android");
		params.put("appid", getAppId());
		params.put("token", getToken());
		params.put("group_id", payInfo.getServerId());
		params.put("product_id", payInfo.getProductId());
		params.put("product_type", payInfo.getProductType());
		params.put("amount", String.valueOf(payInfo.getAmount()));
		params.put("uuid", DeviceUuidFactory.getUUID(getContext()).toString());
		params.put("time", getServerTime());
		params.put("ext", payInfo.getExt());
		String language = Utils.getLanguage(mContext);
		params.put("language", language);
		params.put("mediaid", "google");
		params.put("currency", currencyCode);
		params.put("packageVersion", packageVersion);
		params.put("sign", Utils.getSign(params, getAppKey()));

		String url = Urls.BASE_LOGIN_URL + Urls.createorder;
		HttpClient.defaultClient().httpPost(url, params, new HttpCallback() {

			@Override
			public void onResponse(int code, String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String ret = jsonObject.getString("ret");
					// On "ok", the server's order id and skuType, not the PayInfo's SKU type,
					// drive the Google purchase; any other ret shows the server msg and reports
					// status 2 with payInfo.
					if ("ok".equals(ret)) {
						String orderid = jsonObject.getString("id");
						String skuType = jsonObject.getString("skuType");
						googlePay(orderid, skuType, payInfo);
					} else {
						String msg = jsonObject.getString("msg");
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
						if (payCallBack != null) {
							payCallBack.callBack(2, payInfo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (payCallBack != null) {
						payCallBack.callBack(2, payInfo);
					}
				}
			}
		});
	}

	/**
	 * Guards against a second purchase starting while one is in flight; it is cleared in both
	 * billing callbacks.
	 */
	private boolean paying = false;

	private void googlePay(final String orderid, final String skuType, final PayInfo payInfo) {

		if (paying) {
			return;
		}

		paying = true;
		// The payload joins order id, token and server id with underscores, for example order
		// "A1", token "t" and server "7" give "A1_t_7"; postOrderInfo and postPurchaseconfirm
		// rebuild the same string.
		String developerPayload = orderid + "_" + getToken() + "_" + payInfo.getServerId();
		getGoogleSDK().pay(payInfo.getProductId(), skuType, developerPayload, new GoogleBillingListener() {
			@Override
			public void onSuccess(GoogleBillingResult billingResult) {
				paying = false;
				if (billingResult != null && billingResult.getPurchases() != null) {
					// Each returned purchase is posted separately, so one payment flow can trigger
					// several server notifications.
					for (Purchase p : billingResult.getPurchases()) {
						//服务端通知充值
						postOrderInfo(p, orderid, payInfo);
					}
				}
			}

			@Override
			public void onFailed(GoogleBillingResult fail) {
				paying = false;
				if (payCallBack != null) {
					payCallBack.callBack(2, null);
				}
			}
		});
	}

	/**
	 * Step one of delivery: reports the purchase with action "purchasepost". Only a zero errorno
	 * moves on to consuming the purchase and then confirming; every failure here reports status 2.
	 */
	private void postOrderInfo(final Purchase purchase, final String orderid, final PayInfo payInfo) {
		String developerPayload = orderid + "_" + getToken() + "_" + payInfo.getServerId();
		HttpParams params = new HttpParams();
		params.put("action", "purchasepost");
		params.put("version", "3");
		params.put("inapp_purchase_data", purchase.getOriginalJson());
		params.put("inapp_data_signature", purchase.getSignature());
		params.put("developer_payload", developerPayload);
		params.put("sdk_order_id", orderid);
		String language = Utils.getLanguage(mContext);
		params.put("language", language);
		params.put("uuid", DeviceUuidFactory.getUUID(getContext()).toString());
		params.put("serverid", payInfo.getServerId());
		params.put("token", getToken());
		params.put("time", getServerTime());
		params.put("sign", Utils.getSign(params, getAppKey()));

		// Urls.googlePay is used as a format string that receives the app id.
		String url = String.format(Urls.BASE_LOGIN_URL + Urls.googlePay, getAppId());

		HttpClient.defaultClient().httpPost(url, params, new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int errorno = jsonObject.getInt("errorno");
					if (errorno == 0) {
						//消费google商品
						getGoogleSDK().consumePurchase(purchase, new GoogleConsumeListener() {
							@Override
							public void onSuccess(GoogleConsumeResult googleConsumeResult) {
								postPurchaseconfirm(googleConsumeResult.getPurchase(), orderid, payInfo);
							}

							@Override
							public void onFailed(GoogleConsumeResult googleConsumeResult) {
								// A failed consume reports status 2 but still passes payInfo,
								// while server or parse failures above pass null.
								if (payCallBack != null) {
									payCallBack.callBack(2, payInfo);
								}
							}
						});
					} else {
						if (payCallBack != null) {
							payCallBack.callBack(2, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (payCallBack != null) {
						payCallBack.callBack(2, null);
					}
				}
			}
		});
	}

	/**
	 * Called with an order and PayInfo after a consume, or with both null for purchases returned
	 * at billing setup. In the second case the payload is read back from the SDK cache by SKU.
	 */
	private void postPurchaseconfirm(final Purchase purchase, final String orderid, final PayInfo payInfo) {
		Log.d("***TAG", "postPurchaseconfirm: " + purchase.getSku() + "_orderid:" + orderid + "_payInfo:" + payInfo);

		String developerPayload;
		if (payInfo != null && orderid != null) {
			developerPayload = orderid + "_" + getToken() + "_" + payInfo.getServerId();
		} else {
			developerPayload = getGoogleSDK().readDeveloperPayload(purchase.getSku());
		}
		HttpParams params = new HttpParams();
		params.put("action", "purchaseconfirm");
		params.put("version", "3");
		params.put("inapp_purchase_data", purchase.getOriginalJson());
		params.put("inapp_data_signature", purchase.getSignature());
		params.put("developer_payload", developerPayload);
		// Without an order id, the order id, token and server id are cut from the cached payload
		// at fixed character offsets instead of being taken from current state.
		params.put("sdk_order_id", orderid == null ? developerPayload.substring(0, 23) : orderid);

		String language = Utils.getLanguage(mContext);
		params.put("language", language);

		params.put("uuid", DeviceUuidFactory.getUUID(getContext()).toString());
		params.put("serverid", payInfo == null ? developerPayload.substring(41, 48) : payInfo.getServerId());
		params.put("token", orderid == null ? developerPayload.substring(24, 40) : getToken());
		params.put("time", getServerTime());
		params.put("sign", Utils.getSign(params, getAppKey()));

		String url = String.format(Urls.BASE_LOGIN_URL + Urls.googlePay, getAppId());
		HttpClient.defaultClient().httpPost(url, params, new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				Log.d("TAG", "onResponse-purchase: " + "code:" + code + ",response:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int errorno = jsonObject.getInt("errorno");
					if (errorno == 0) {
						// The cached payload is dropped only on errorno 0, so a failed confirm
						// leaves it available for the next billing setup to retry.
						getGoogleSDK().removeCacheDeveloperPayload(purchase.getSku());
						// Success is reported only for purchases made in this session; restored
						// purchases and non-zero errorno report nothing, and only exceptions
						// report status 2.
						if (payCallBack == null || payInfo == null) return;
						payCallBack.callBack(0, payInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (payCallBack != null) {
						payCallBack.callBack(2, null);
					}
				}
			}
		});
	}
}
