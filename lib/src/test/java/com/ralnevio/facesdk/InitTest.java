/*
 * Runs initialisation three ways on the singleton and checks the outcome reported to the callback:
 * two licences are refused with different codes and leave the SDK uninitialised, while no licence
 * succeeds and reports an unlicensed session. tryClose closes it and returns false when nothing is
 * open.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import configuration.License;
import enums.LicenseErrorCode;
import exception.LicenseError;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first job: the SDK starts on the bundled core resource, and a licence is never let through. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FaceSdk sdk = FaceSdk.getInstance();
    private Boolean success;
    private LicenseError error;

    private void await() throws InterruptedException {
        // Up to 500 polls of 20 ms, about 10 seconds, while the main looper delivers the callback;
        // success stays null on timeout.
        for (int i = 0; i < 500 && success == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void init(License license) throws InterruptedException {
        // Both fields are reset so a result left from the previous call can't satisfy await.
        success = null;
        error = null;
        if (license == null) sdk.initialize(app, (ok, e) -> { error = e; success = ok; });
        else sdk.initializeWithLicense(app, license, (ok, e) -> { error = e; success = ok; });
        await();
    }

    @Test
    public void initializesOnTheBundledResourceRefusesLicencesAndCloses() throws Exception {
        // Closing first makes the test independent of an SDK left open by another test.
        sdk.tryClose();
        // a device always has one; the licence request carries an id made from it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

        init(new License("a licence".getBytes(StandardCharsets.UTF_8)));
        assertFalse(success);
        assertEquals(LicenseErrorCode.BAD_LICENSE, error.getErrorCode());
        assertFalse(sdk.isInitialized());

        // A licence with null data is told apart from bad data by LICENSE_IS_NULL.
        init(new License(null));
        assertFalse(success);
        assertEquals(LicenseErrorCode.LICENSE_IS_NULL, error.getErrorCode());

        init(null);
        assertTrue(success);
        assertNull(error);
        assertTrue(sdk.isInitialized());
        assertTrue(sdk.getSessionResult().toString().contains("\"licensed\":false"));

        assertTrue(sdk.tryClose());
        assertFalse(sdk.isInitialized());
        // A second tryClose finds nothing open and returns false.
        assertFalse(sdk.tryClose());
    }
}
