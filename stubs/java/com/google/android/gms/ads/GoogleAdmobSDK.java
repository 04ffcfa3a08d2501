// Stand-in for the AdMob wrapper com.google.android.gms.ads.GoogleAdmobSDK. There is no ad
// service: init only records that ads were started for the app (SharedPreferences flag).
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAdmobSDK {
    public void init(Activity activity) {
        activity.getSharedPreferences("com.google.android.gms.ads.stub", Context.MODE_PRIVATE)
                .edit().putBoolean("initialized", true).apply();
        Log.d("GoogleAdmobSDK", "init " + activity.getPackageName());
    }
}
