package newsdk.easyndk;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the game engine's side of the bridge: the engine is not part of this project, so a
 * message the SDK sends to the game is only logged, with its name and JSON.
 */
public class AndroidNDKHelper {

    private static final String TAG = "AndroidNDKHelper";

    public static void SendMessageWithParameters(String methodName, JSONObject prms) {
        Log.i(TAG, methodName + " " + (prms == null ? "{}" : prms.toString()));
    }
}
