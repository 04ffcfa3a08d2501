/*
 * Runs the SDK login screen: it first starts a protocol page, and on forward codes 12 or 13 either
 * logs in at once with the stored default user (cookie login, or device login for guest type 1) or
 * shows the Google, Twitter, Facebook and inherit-code buttons. Each path sends an HTTP GET to the
 * login server, and when errornu is 0 it builds or updates a UserInfo and passes it to
 * onLoginSuccess. That method stores the user in the database, sets it on GamePlatform and opens
 * LoginSuccessPage, whose forward code 5 is handled here by reporting the user to LoginCallBack
 * and finishing the activity. Most failures go through onLoginFail, which closes the page and
 * reports -1.
 */
package com.branefen.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.WebCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.google.Subscription;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainPage extends ToolBarPage {
	private View mLoginGoogle;
	private View mLoginTwitter;
	private View mLoginInhercode;
    private View mLoginFacebook;

	private int mLoginType;

	/**
	 * Loaded from the database once in onCreate. The routing in onForward reads it, guestLogin
	 * replaces it before opening BindPage, and loginWithCookie updates its token and cookie in
	 * place.
	 */
	private UserInfo mDefaultUser;
	private GamePlatform mPlatform;
	private LoginCallBack mLoginCallBack;
	/**
	 * Set once the user center, opened for an account with applyDel "1", calls back. After that, a
	 * further login of such an account calls onLoginFail instead of opening the user center again.
	 */
	private boolean webClose=false;

    @Override
    protected void initView(String resName) {
        super.initView(resName);
    }

    /**
     * Maps UserInfo type codes to the login-way names handed to LoginCallBack. The types set in
     * this class are 1 (guest), 2 (Facebook), 3 (Google) and 6 (Twitter), so type 6 is reported as
     * "loginWayTwitter".
     */
    static Map<Integer, String> userType = new HashMap<Integer, String>();

	static {
		userType.put(1, "loginWayGuest");
		userType.put(2, "loginWayFacebook");
		userType.put(3, "loginWayGoogle");
		userType.put(4, "loginWayUserName");
		userType.put(5, "loginWayLine");
		userType.put(6, "loginWayTwitter");
	}

    public LoginMainPage(Activity activity, Page prevPage, Bundle parameter) {
        super(activity,prevPage,parameter);
	}

	public LoginMainPage(Activity activity, Page prevPage) {
        super(activity,prevPage);
	}

	public LoginMainPage(Activity activity) {
		super(activity);
	}
	
	@Override
	protected void onCreate() {
		super.onCreate();

		mPlatform = GamePlatform.getInstance();

		// Bundle.getInt gives 0 when the key is absent. Only LOGIN_GUEST changes behaviour: with no
		// stored user, it starts a guest login instead of showing this page.
		mLoginType = getParameter().getInt("logintype");
		initView("gamesdk_loginmain");

		mTxtTitle.setText(findStringID("gamesdk_string_login_type"));
		
		// Queried only here; the inserts in onLoginSuccess do not refresh this field.
		mDefaultUser = DBOpenHelper.getInstace(activity).selectDefaultUser();
		mLoginCallBack = mPlatform.getLoginCallBack();
	}

	@Override
	public void start() {
		// The login buttons are not shown at start. The protocol page runs first, and this page is
		// shown later by show() calls reached from onForward.
		Page page = new ProtocolPage(activity, this, new Bundle());
		page.start();
	}

	@Override
	protected void initView(int resid) {
		super.initView(resid);

		mLoginGoogle = findViewById("gamesdk_id_login_google");
		mLoginTwitter = findViewById("gamesdk_id_login_twitter");
		mLoginInhercode = findViewById("gamesdk_id_login_inhercode");
        mLoginFacebook=findViewById("gamesdk_id_login_facebook");

		// The inherit-code button is hidden when Utils.getGn returns "ds", though its click
		// listener is still registered below.
		if (Utils.getGn(activity).equals("ds")) {
			mLoginInhercode.setVisibility(View.GONE);
		}
		mLoginGoogle.setOnClickListener(this);
		mLoginTwitter.setOnClickListener(this);
		mLoginInhercode.setOnClickListener(this);
        mLoginFacebook.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// 谷歌
		if (v == mLoginGoogle) {

           // The Google token is sent with type 3. Result code -3 gets its own toast; any other
           // failure gets the generic Google toast.
           GamePlatform.getInstance().getGoogleSDK().login(new GoogleLoginListener() {
                @Override
                public void onSuccess(GoogleLoginResult result) {
                	loginWithThirdToken(result.getToken(),null, 3);
                }

                @Override
                public void onFailed(GoogleLoginResult result) {
                	if (result.getCode() == -3) {
                		Utils.showToast(LoginMainPage.this.activity, LoginMainPage.this.getString("gamesdk_string_no_google_installed"));
                	} else {
                		Utils.showToast(LoginMainPage.this.activity, LoginMainPage.this.getString("gamesdk_string_Google_fail"));
                	}
                }
            });
		} else if (v == mLoginTwitter) { // Twitter
            // Twitter supplies both a token and a secret, which loginWithThirdToken sends as token
            // and token_secret with type 6.
            BTTwitterSDK.getInstance().login(new BTTwitterLoginListener() {
                @Override
                public void onSuccess(String token, String tokenSecret) {
                    loginWithThirdToken(token, tokenSecret, 6);
                }

                @Override
                public void onFailed() {
                    System.out.println();
                }
            });
		}else if(v ==mLoginInhercode){
			inherLogin();
        }else if(v==mLoginFacebook){
		    // Facebook supplies only a token, which is sent as fbtoken with type 2. Failure and
		    // cancel each show their own toast.
		    BTFacebookLogin.getInstance().login(new BTFacebookLoginListener() {
                @Override
                public void onSuccess(String fbToken) {
                    Log.e("ceshi", "onSuccess" );

                    loginWithThirdToken(fbToken,null, 2);
                }

                @Override
                public void onFailed() {
                    Log.e("ceshi", "onFailed: 失败" );
                    Utils.showToast(LoginMainPage.this.activity,LoginMainPage.this.getString("gamesdk_string_facebook_fail"));
                }

                @Override
                public void onCancel() {
                    Log.e("ceshi", "onCancel: 取消" );
                    Utils.showToast(LoginMainPage.this.activity,LoginMainPage.this.getString("gamesdk_string_facebook_cancel"));

                }
            });
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onForward(int code, Bundle parameter) {
		super.onForward(code, parameter);
		// Code 5 is what LoginSuccessPage forwards with its bundle once its welcome animation
		// ends. The user in that bundle is the one onLoginSuccess put there, and success (state 0)
		// is reported before the activity finishes.
		if (code == 5) {
			UserInfo user = (UserInfo) parameter.getSerializable("user");
			onLoginCallBack(0, "登录成功", user);
			activity.finish();
		} else if (code == 10) {
			onLoginSuccess(mDefaultUser);
		} else if (code == 12 || code == 13) {
			Log.w("login", "mDefaultUser = " + (mDefaultUser== null));
			if (mDefaultUser != null) {
				Log.w("login", "type: " + mDefaultUser.getType());
				if (mDefaultUser.getType() != 1) {
					loginWithCookie();
				} else {
					guestLogin();
				}
			} else {
				if (mLoginType == GamePlatform.LOGIN_GUEST) {
					guestLogin();
				} else {
					show();
				}
			}
		}
	}

    /**
     * Sends the entered inherit code. On success this response yields no user; the login itself is
     * done by a following device login. A network error (statusCode != 0) only closes the loading
     * view.
     */
    private void inherLogin(String code){
	    HttpParams params=new HttpParams();
	    params.put("action","inherit");
	    params.put("isnew","1");
	    params.put("inheritcode",code);
	    showLoading();
        // The inherit request goes to Urls.acinherit rather than Urls.sdkLogin, which the other
        // logins use.
        HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.acinherit, Utils.generateParams(params, activity), new HttpCallback(){
            @Override
            public void onResponse(int statusCode, String content) {
                closeLoading();
                if (statusCode == 0) {
                    Ret ret = Ret.getRet(content);
                    if (ret.getErrornu() == 0) {
                        guestLogin();
                    } else {
                        Utils.showToast(LoginMainPage.this.getContext(),ret.getErrordesc());
                        onLoginFail();
                    }
                }
            }
        });

    }

    /**
     * This is the second step of the inherit flow: it asks for confirmation before the code is
     * sent. The code is read from the field when this method runs. The positive button is labelled
     * cancel and closes the page through onClose; the negative button is labelled confirm and
     * sends the code.
     */
    private void inherLogin(EditText edtInherCode){

        final String code=edtInherCode.getText().toString();
	    Alert alert=new Alert(activity);
        alert.setFirstText(getString("gamesdk_string_inher_hint2"));
        alert.addPositive(getString("gamesdk_string_cancel"), new Alert.OnClickListener() {
            @Override
            public void onClick(Alert alert, View v) {
            	alert.dismiss();
                onClose();
            }
        });

        alert.addNegative(getString("gamesdk_string_confirm"), new Alert.OnClickListener() {
            @Override
            public void onClick(Alert alert, View v) {
                inherLogin(code);
                alert.dismiss();
            }
        });

        alert.setClose(true, new Alert.OnClickListener() {
            @Override
            public void onClick(Alert alert, View v) {
            	alert.dismiss();
                onClose();
            }
        });

        alert.setCancelable(false);
        alert.showDialog();

    }

    /**
     * This is the first step of the inherit flow. Confirming with an empty field only shows a
     * toast and keeps the dialog open; otherwise the dialog is dismissed and the confirmation
     * dialog follows. Cancel and the close button both call onClose.
     */
    private void inherLogin(){

	    final View dialogView= inflater.inflate(findLayoutID("gamesdk_dialog_inher_login"),null);

        final EditText edtInherCode= dialogView.findViewById(findID("gamesdk_id_login_inhercode"));

        Alert alert=new Alert(activity);
        alert.setContentView(dialogView);
        alert.addPositive(getString("gamesdk_string_cancel"), new Alert.OnClickListener() {
            @Override
            public void onClick(Alert alert, View v) {
                alert.dismiss();
                onClose();
            }
        });

        alert.addNegative(getString("gamesdk_string_confirm"), new Alert.OnClickListener() {
            @Override
            public void onClick(Alert alert, View v) {
                if(edtInherCode.getText().length()==0){
                    Utils.showToast(LoginMainPage.this.activity,getString("gamesdk_string_inhercode_empty"));
                }else{
                    alert.dismiss();
                    inherLogin(edtInherCode);
                }

            }
        });

        alert.setClose(true, new Alert.OnClickListener() {
                @Override
                public void onClick(Alert alert, View v) {
                    alert.dismiss();
                    onClose();
                }
        });

        alert.setCancelable(false);
        alert.showDialog();
    }

	/**
	 * Only action and version are set here; any further parameters come from Utils.generateParams.
	 * On success the response supplies the guest account's username, token and cookie.
	 */
	private void guestLogin() {
		HttpParams params = new HttpParams();
		params.put("action", "devicelogin");
		params.put("version","2");
		showLoading(getString("gamesdk_string_login_now"));
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, Utils.generateParams(params, activity), new HttpCallback() {
			@Override
			public void onResponse(int statusCode, String content) {
				closeLoading();

				if (statusCode == 0) {
					Ret ret = Ret.getRet(content);

					if (ret.getErrornu() == 0) {
						String username = ret.getUsername();
						UserInfo user = new UserInfo();
						user.setUserName(username);
						user.setToken(ret.getToken());
						user.setCookie(ret.getCookie());
						// Type 1 marks a guest, which onForward uses on a later run to choose
						// device login over cookie login.
						user.setType(1);
                        user.setIsBind(ret.getBindSsos());
                        user.setBindSSonType(ret.getBindSSosType().toString());
                        user.setApplyDel(ret.getApplyDel());

						// This per-username flag defaults to true, so the first device login of an
						// account sees true and stores false. Example: on the first login isFirst
						// is true and the bind prompt is skipped. On the second login it is false,
						// and with no stored bind_date_ value and getBindSsos() 0, BindPage opens.
						boolean isFirst = Utils.getSp(activity, "guest_" + username, true);
						if (isFirst) {
							Utils.saveSp(activity, "guest_" + username, false);
						}
						String bind = Utils.getSp(activity, "bind_date_" + username, "");
						if (ret.getBindSsos() == 0) {
							if (!isFirst && Utils.isEmptyOrNull(bind)) {
								// Returning here skips onLoginSuccess for now. The stored user is
								// what a later code 10 forward logs in with.
								mDefaultUser = user;
								Bundle bundle = new Bundle();
								bundle.putSerializable("user", user);
								Page page = new BindPage(activity, LoginMainPage.this, bundle);
								page.start();
								return;
							}
						}
						onLoginSuccess(user);
					} else if (ret.getErrornu() == 1052) {
						try {
							JSONArray array = ret.getBindSSosType();
							String platform=array.getString(0);
							Log.e("ceshi", "onResponse: "+platform );
							if (platform.equals("TWITTER")){
								platform="Twitter";
							}else if (platform.equals("GOOGLE")){
								platform="Google";
							}else if (platform.equals("FB")){
                                platform="Facebook";
                            }

							String text1 = getString("gamesdk_string_third_bind1");
							String text2 = getString("gamesdk_string_third_bind2");

							Alert alert = new Alert(activity);
							alert.setCancelable(false);
							// text1 and text2 are format strings that take the platform name, and
							// the results are rendered as HTML.
							alert.setFirstText(Html.fromHtml(String.format(text1, platform)));
							alert.setSecondText(Html.fromHtml(String.format(text2, platform)));
							alert.addPositive(getString("gamesdk_string_third_login"), new Alert.OnClickListener() {
								@Override
								public void onClick(Alert alert, View v) {
									alert.dismiss();
									show();
								}
							});
							alert.showDialog();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
					    Utils.showToast(LoginMainPage.this.getContext(),ret.getErrordesc());
						onLoginFail();
					}
				} else {
					onLoginFail();
				}
			}
		});
	}

    /**
     * Type 6 sends token, token_secret and version 3; type 3 sends token and version 3; type 2
     * sends fbtoken and version 2. Any other type adds no action. type is final because the
     * callback stores it on the user, where userType turns it into the reported login way.
     */
    private void loginWithThirdToken(String token,String secret, final int type) {
		showLoading(getString("gamesdk_string_login_now"));
		HttpParams params = new HttpParams();
		if (type == 6) {
			params.put("action", "twitter");
            params.put("token",token);
            params.put("token_secret",secret);
            params.put("version", "3");
		} else if (type == 3) {
			params.put("action", "google");
            params.put("token",token);
            params.put("version", "3");
        } else if(type==2){
		    params.put("action","fb");
		    params.put("fbtoken",token);
		    params.put("version","2");
        }
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, Utils.generateParams(params, activity), new HttpCallback() {
			@Override
			public void onResponse(int statusCode, String content) {
				closeLoading();
				if (statusCode == 0) {
					Ret ret = Ret.getRet(content);
					Log.e("Ceshi", "onResponse: ------"+ret.getErrornu());
					if (ret.getErrornu() == 0) {
						UserInfo user = new UserInfo();
						user.setUserName(ret.getUsername());
						user.setToken(ret.getToken());
						user.setCookie(ret.getCookie());
                        user.setIsBind(ret.getBindSsos());
                        user.setBindSSonType(ret.getBindSSosType().toString());
                        user.setApplyDel(ret.getApplyDel());
						user.setType(type);
						onLoginSuccess(user);
					} else {
                        Utils.showToast(LoginMainPage.this.getContext(),ret.getErrordesc());
						onLoginFail();
					}
				} else {
					onLoginFail();
				}
			}
		});
	}

	/**
	 * Needs mDefaultUser to be non-null, and onForward calls this only in that case. The main view
	 * stays hidden while the request runs.
	 */
	private void loginWithCookie() {
		hideMainView();
		showLoading(getString("gamesdk_string_login_now"));
		HttpParams params = new HttpParams();
		params.put("action", "cookielogin");
		params.put("username", mDefaultUser.getUserName());
		params.put("cookie", mDefaultUser.getCookie());
		params.put("type", "u");
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, Utils.generateParams(params, activity), new HttpCallback() {
			@Override
			public void onResponse(int statusCode, String content) {
				closeLoading();
				if (statusCode == 0) {
					Ret ret = Ret.getRet(content);

					// The stored user keeps its username and type, gets the new token and cookie,
					// and is saved again by onLoginSuccess.
					if (ret.getErrornu() == 0) {
						mDefaultUser.setToken(ret.getToken());
						mDefaultUser.setCookie(ret.getCookie());
						mDefaultUser.setIsBind(ret.getBindSsos());
                        mDefaultUser.setBindSSonType(ret.getBindSSosType().toString());
                        mDefaultUser.setApplyDel(ret.getApplyDel());
						onLoginSuccess(mDefaultUser);
					} else {
						show();
						showMainView();
                        Utils.showToast(LoginMainPage.this.getContext(), ret.getErrordesc());
					}
				} else {
					showMainView();
				}
			}
		});
	}

	protected void onLoginCallBack(int state, String message, UserInfo user) {
		if (mLoginCallBack != null) {
			// The type code becomes a login-way name, and a type missing from userType gives null.
			// The Subscription call below runs only when a callback is set.
			mLoginCallBack.callback(state, message, user == null ? null : userType.get(user.getType()), user);
			/** 注册谷歌通知 */
			Subscription.getInstance().get(activity);
		}
	}

    /**
     * Saves the user with a fresh last-login time and makes it the platform user. Then it either
     * opens the user center for an account with applyDel "1" or, after 500 ms, opens
     * LoginSuccessPage with the user.
     */
    protected void onLoginSuccess(final UserInfo user) {
		try {
			hideMainView();
			user.setLastTime(Utils.getNowTimeForStr());
			DBOpenHelper.getInstace(activity).insertUser(user);
			mPlatform.setUser(user);
			Log.e("ceshi", "onLoginSuccess: "+user.getApplyDel() );
			// An applyDel of "1" hands a JSON object with action accdel to the user center, and
			// the success callback is not reached from this path.
			if (user.getApplyDel()!=null&&user.getApplyDel().equals("1")){
			    JSONObject prms=new JSONObject();
			    prms.put("action","accdel");

                if (webClose){
                onLoginFail();
                }else {
					GamePlatform.getInstance().enterUserCenter(new WebCallBack() {
						@Override
						public void callback(int state) {
							webClose = true;
						}
					}, prms);
				}
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        Page page = new LoginSuccessPage(activity, LoginMainPage.this, bundle);
                        page.start();
                    }
                }, 500);
            }
		} catch (JSONException e) {
		}
	}

	/**
	 * Closes the page through the base onClose, then reports -1 with an empty login way and a null
	 * user. It reads the callback from GamePlatform again instead of using mLoginCallBack.
	 */
	protected void onLoginFail() {
		super.onClose();
		LoginCallBack loginCallBack = GamePlatform.getInstance().getLoginCallBack();
		if (loginCallBack != null) {
			loginCallBack.callback(-1, "登录失败", "", null);
		}
	}

	@Override
    protected float getScaleHeight() {
        return -2.0F;
    }

}
