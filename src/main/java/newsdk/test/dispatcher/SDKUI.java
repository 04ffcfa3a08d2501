/*
 * Static helpers that show plain AlertDialogs in place of a real platform's login, pay, user
 * center and information screens. Results go back through LoginCallBack and PayCallBack. Login
 * keeps the generated account in the static user field, which userCenter reads, so the user center
 * shows a uid only after a login in this process. The floating tool bar is one static Dialog:
 * showing it replaces any earlier one, and hideToolBarUI or onPause dismiss it.
 */
package newsdk.test.dispatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The test dispatcher's local UI: plain dialogs built in code that stand in for the platform's
 * screens.
 */
public class SDKUI {

    public interface LoginCallBack {
        void loginSuccess(int code, UserInfo user);
    }

    public interface PayCallBack {
        void paySuccess(int code, String status);

        void payFailed(int code, String status);
    }

    public static class UserInfo {
        private final String uid;
        private final String token;

        UserInfo(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }

    private static UserInfo user;
    private static Dialog toolBar;

    /**
     * "Login" makes a new test account (uid and token generated) and hands it to the callback.
     */
    public static void loginUI(Activity activity, final LoginCallBack callBack) {
        // Not cancelable, so the dialog closes only through the Login button. The code passed to
        // the callback is always 0.
        new AlertDialog.Builder(activity)
                .setTitle("Test login")
                .setMessage("Log in with a generated test account")
                .setCancelable(false)
                .setPositiveButton("Login", (dialog, which) -> {
                    // A UUID without dashes has 32 hex characters. The uid is "test_" followed by
                    // the first 10 of them, and the token is all 32.
                    String id = UUID.randomUUID().toString().replace("-", "");
                    user = new UserInfo("test_" + id.substring(0, 10), id);
                    // Stored before the callback runs, so a user center opened from inside the
                    // callback already shows the new account.
                    callBack.loginSuccess(0, user);
                })
                .show();
    }

    public static void payUI(Activity activity, final PayCallBack callBack) {
        // Not cancelable, so the dialog ends only through one of its two buttons. Success reports
        // code 0 with "paid" and failure reports code 1 with "failed".
        new AlertDialog.Builder(activity)
                .setTitle("Test pay")
                .setMessage("Pick the result of this payment")
                .setCancelable(false)
                .setPositiveButton("Pay success", (dialog, which) -> callBack.paySuccess(0, "paid"))
                .setNegativeButton("Pay failure", (dialog, which) -> callBack.payFailed(1, "failed"))
                .show();
    }

    public static void userCenter(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("User center")
                .setMessage(user == null ? "Not logged in" : "uid: " + user.getUid())
                .setPositiveButton("Close", null)
                .show();
    }

    /**
     * A small floating button at the top left that opens the user center; the game stays usable
     * around it.
     */
    public static void showToolBarUI(final Activity activity) {
        // Dismissing any earlier bar first keeps at most one floating bar on screen.
        hideToolBarUI();
        TextView button = new TextView(activity);
        button.setText("SDK");
        button.setPadding(24, 12, 24, 12);
        button.setOnClickListener(v -> userCenter(activity));
        toolBar = new Dialog(activity);
        toolBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        toolBar.setContentView(button);
        // A touch outside the small window does not close the bar.
        toolBar.setCanceledOnTouchOutside(false);
        Window window = toolBar.getWindow();
        window.setGravity(Gravity.TOP | Gravity.START);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the bar reach the game behind it. Clearing
        // DIM_BEHIND keeps the game from being darkened.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        toolBar.show();
    }

    public static void hideToolBarUI() {
        if (toolBar != null) {
            toolBar.dismiss();
            // Set to null after dismissing, so a second hide does nothing.
            toolBar = null;
        }
    }

    /**
     * The game is going to the background: the tool bar goes away with it.
     */
    public static void onPause() {
        hideToolBarUI();
    }

    public static void sendInformationUI(Activity activity, JSONObject info) {
        String text;
        try {
            // Indented by two spaces for reading; if pretty-printing throws, the compact text is
            // used instead.
            text = info.toString(2);
        } catch (JSONException e) {
            text = info.toString();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Information sent to the platform")
                .setMessage(text)
                .setPositiveButton("Close", null)
                .show();
    }
}
