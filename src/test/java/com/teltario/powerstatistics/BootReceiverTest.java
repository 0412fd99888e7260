/*
 * Checks that BOOT_COMPLETED starts InspectService unless ro.build.type is "user". bootOn()
 * overrides that property, sends the broadcast through the manifest's receivers, runs the main
 * looper so that they handle it, and then reads the first service that was started.
 */
package com.teltario.powerstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /** Sends BOOT_COMPLETED through the manifest's receivers and returns the service started, if any. */
    private Intent bootOn(String buildType) {
        ShadowSystemProperties.override("ro.build.type", buildType);
        // The manifest's application class, which PowerUsage casts the application context to.
        PowerHistoryApplication app = (PowerHistoryApplication) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper. Without this idle the receiver would not
        // have run yet, and getNextStartedService would return null even on a userdebug build.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsInspectServiceOnNonUserBuild() {
        Intent started = bootOn("userdebug");
        assertEquals(new ComponentName("com.teltario.powerstatistics", InspectService.class.getName()),
                started.getComponent());
    }

    @Test
    public void bootStartsNothingOnUserBuild() {
        // A null result means that no service was started on a "user" build.
        assertNull(bootOn("user"));
    }
}
