package com.platform.main.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import newsdk.base.BTLog;

/**
 * Keeps one UUID per install, cached in memory and in the "device_id" prefs file, so every later
 * call returns the same value.
 */
public class DeviceUuidFactory {

    protected static final String PREFS_FILE = "device_id";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static UUID uuid;

    public static UUID getUUID(Context context) {
        if (uuid == null) {
            // The second null check under the lock stops two threads that both passed the first
            // check from computing and storing different ids.
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(
                            PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);

                    // A stored id always wins, so the value stays stable even if the sources below
                    // would now give something else.
                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        uuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken, in which case
                        // fallback on deviceId,
                        // unless it's not available, then fallback on a random
                        // number which we store
                        // to a prefs file
                        try {
                            // When the Android ID is missing or equals this one fixed value it is
                            // not used, and the telephony device ID is tried instead.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                // Name-based UUIDs are deterministic: the same input string always
                                // yields the same UUID.
                                uuid = UUID.nameUUIDFromBytes(androidId
                                        .getBytes("utf8"));
                            } else {
                                final String deviceId = ((TelephonyManager) context
                                        .getSystemService(Context.TELEPHONY_SERVICE))
                                        .getDeviceId();
                                uuid = deviceId != null ? UUID
                                        .nameUUIDFromBytes(deviceId
                                                .getBytes("utf8")) : UUID
                                        .randomUUID();
                            }
                        } catch (UnsupportedEncodingException | RuntimeException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even when encoding or the device ID call throws, so a non-null
                            // uuid is always written to prefs.
                            if (uuid == null) {
                                uuid = UUID.randomUUID(); // 如果都获取不到，就使用随机
                            }
                        }

                        // Write the value out to the prefs file
                        prefs.edit()
                                .putString(PREFS_DEVICE_ID, uuid.toString())
                                .commit();
                    }
                }
            }
        }

        return uuid;
    }

    /**
     * Returns "" when the call throws, otherwise whatever getDeviceId returns, which may be null.
     */
    public static String getIMEI(Context context) {
        String deviceIMEI = "";
        try {
            deviceIMEI = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // 调用时权限不足会抛出异常
            BTLog.d("sdklib", "没有获取到权限");
        }
        return deviceIMEI;
    }
}
