/*
 * Checks that creating a BillingManager on a Robolectric activity throws
 * UnsupportedOperationException with this exact message, even with a licence key already stored
 * through PreferencesManager. The test fails if the constructor returns.
 */
package com.jalrimex.jalrimex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void refusesToStartWithoutABillingService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PreferencesManager(activity).storeGooglePlayLicenseKey("licence-key");
        try {
            new BillingManager(activity, null);
            fail("billing started on a host with no billing service");
        } catch (UnsupportedOperationException e) {
            assertEquals("In app billing not available on this device", e.getMessage());
        }
    }
}
