package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.platform.main.sdk.base.DeviceUuidFactory;

/**
 * Shared by the tests: waiting for network answers, and the device's ANDROID_ID.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until condition holds; network answers reach the main thread only
     * while it is idled. Fails after about timeoutMs (counted in sleeps: Robolectric's clock stands
     * still).
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (waited > timeoutMs) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Gives Robolectric's device an ANDROID_ID, as every real device has, and forgets the id that
     * DeviceUuidFactory cached for an earlier test's device.
     */
    public static void setAndroidId(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        try {
            Field uuid = DeviceUuidFactory.class.getDeclaredField("uuid");
            uuid.setAccessible(true);
            uuid.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
