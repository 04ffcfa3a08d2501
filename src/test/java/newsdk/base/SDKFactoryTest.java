package newsdk.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKFactoryTest {

    @Test
    public void decryptRefuses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(-1, SDKFactory.decrypt("in", activity.getCacheDir() + "/out"));
    }
}
