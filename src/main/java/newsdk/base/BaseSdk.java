package newsdk.base;

import android.app.Activity;
import android.content.Intent;

/**
 * What every dispatcher shares: the game's Activity and the lifecycle calls.
 */
public abstract class BaseSdk implements InterfaceActivity {

    protected Activity gameactivity;

    @Override
    public void setActivity(Activity activity) {
        gameactivity = activity;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Ends the game's Activity.
     */
    protected void doExit() {
        if (gameactivity != null) {
            gameactivity.finish();
        }
    }
}
