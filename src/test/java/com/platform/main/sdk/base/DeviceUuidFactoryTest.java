/*
 * Checks that DeviceUuidFactory turns ANDROID_ID into a stored install id. Afterwards it keeps
 * returning that stored id, whether ANDROID_ID later changes or was missing and a random id was
 * made instead.
 */
package com.platform.main.sdk.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidFactoryTest {

    @Test
    public void oneStoredIdPerInstall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.setAndroidId("a1b2c3d4e5f60718");
        UUID uuid = DeviceUuidFactory.getUUID(context);
        // The expected id is the name-based (MD5) UUID of the ANDROID_ID's UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes("utf8")), uuid);
        // the stored id wins over a changed ANDROID_ID
        TestSupport.setAndroidId("another");
        assertEquals(uuid, DeviceUuidFactory.getUUID(context));
        // getIMEI is only called; the test requires just that it returns without throwing.
        DeviceUuidFactory.getIMEI(context);
    }

    @Test
    public void missingAndroidIdGivesAStoredRandomId() {
        Context context = RuntimeEnvironment.getApplication();
        // With no ANDROID_ID a random id is made and stored.
        TestSupport.setAndroidId(null);
        UUID uuid = DeviceUuidFactory.getUUID(context);
        TestSupport.setAndroidId(null); // forgets the cached id: the stored one comes back
        assertEquals(uuid, DeviceUuidFactory.getUUID(context));
    }
}
