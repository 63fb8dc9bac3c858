/*
 * Checks ClientIdUtils.INSTANCE.getClientId across SDK levels. A null context is refused, and a
 * run without @Config gets null and stores nothing. At SDK 28 an id is generated, stored in two
 * places, and survives the loss of one of them.
 */
package com.heytap.clientid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The client id. */
@RunWith(RobolectricTestRunner.class)
public class ClientIdUtilsTest {
    /**
     * Relative to the external storage directory; the same path is read back with
     * FileCipher.decryptTo and later deleted.
     */
    private static final String ID_FILE = ".mcs/e3c9997fed83a974.ini";

    @Test(expected = IllegalArgumentException.class)
    public void aNullContextIsRefused() {
        ClientIdUtils.INSTANCE.getClientId(null);
    }

    @Test
    public void fromAndroid10OnTheHardwareValueIsReturnedAndNothingGenerated() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(ClientIdUtils.INSTANCE.getClientId(context));
        // With no clientId key in the preferences, no id was generated on this path.
        assertFalse(context.getSharedPreferences("e3c9997fed83a974", Context.MODE_PRIVATE).contains("clientId"));
    }

    @Test
    @Config(sdk = 28)
    public void belowAndroid10AnIdIsGeneratedAndKeptInPrefsAndTheEncodedFile() throws Exception {
        // External storage has to report mounted before the id file under it can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        String clientId = ClientIdUtils.INSTANCE.getClientId(context);
        // G0 followed by 15 letters or digits, 17 characters in all; the id is also the assertion
        // message, so a mismatch prints it.
        assertTrue(clientId, clientId.matches("G0[0-9A-Za-z]{15}"));
        assertEquals(clientId, context.getSharedPreferences("e3c9997fed83a974", Context.MODE_PRIVATE).getString("clientId", ""));
        assertEquals(clientId, FileCipher.decryptTo(new File(Environment.getExternalStorageDirectory(), ID_FILE)));
        // A second call returns the stored id rather than a new one.
        assertEquals(clientId, ClientIdUtils.INSTANCE.getClientId(context));

        // a later process start with the id file gone keeps the id from the preferences
        assertTrue(new File(Environment.getExternalStorageDirectory(), ID_FILE).delete());
        // The two static fields hold the cached ids, so nulling them by reflection sends the next
        // call back to storage, where only the preferences entry is left.
        for (String cache : new String[] {"cachedDeviceId", "cachedClientId"}) {
            Field field = ClientIdUtils.class.getDeclaredField(cache);
            field.setAccessible(true);
            field.set(null, null);
        }
        assertEquals(clientId, ClientIdUtils.INSTANCE.getClientId(context));
    }
}
