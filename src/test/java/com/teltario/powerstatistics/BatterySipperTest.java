/*
 * Robolectric tests for how the app's BatterySipper chooses a name, an icon and a package name for
 * a uid. install() registers a package with a label and an unbadged icon in the shadow package
 * manager, and setPackagesForUid maps a uid to those packages in order. sipper() then builds a
 * BatterySipper from a mocked Uid whose only stubbed call is getUid, so the constructor's lookup
 * sees just that uid and the given default package. The cases cover a default package that is one
 * of the uid's packages, a process name that matches none of them, a uid with no packages, the
 * phone uid and the system uid.
 */
package com.teltario.powerstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryStats;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BatterySipperTest {

    /**
     * JUnit builds a new instance of this class for each test, so each test gets its own context
     * and shadow package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packageManager = shadowOf(context.getPackageManager());

    /**
     * The label is set through nonLocalizedLabel, so the label lookup returns it without any
     * string resource. The icon is returned so that tests can check with assertSame that the
     * sipper holds this same object, which shows it reads the unbadged icon.
     */
    private Drawable install(String packageName, String label, int color) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = packageName;
        ai.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = ai;
        packageManager.installPackage(info);
        Drawable icon = new ColorDrawable(color);
        packageManager.setUnbadgedApplicationIcon(packageName, icon);
        return icon;
    }

    private BatterySipper sipper(int uid, String defaultPackageName) {
        // Only getUid is stubbed; any other call on the mock returns Mockito's default value, such
        // as 0 or null.
        BatteryStats.Uid uidObj = mock(BatteryStats.Uid.class);
        when(uidObj.getUid()).thenReturn(uid);
        // The single value 1.5 does not matter to these tests; only the uid and the default
        // package name drive the lookup.
        return new BatterySipper(context, defaultPackageName, BatterySipper.DrainType.APP, uidObj,
                new double[] {1.5});
    }

    @Test
    public void matchingPackageGivesItsLabelAndIconElseTheFirstPackage() {
        install("com.example.alpha", "Alpha", Color.RED);
        Drawable beta = install("com.example.beta", "Beta", Color.BLUE);
        // The order matters: "com.example.alpha" is listed first, so it is the fallback when no
        // package matches.
        packageManager.setPackagesForUid(10001, "com.example.alpha", "com.example.beta");

        BatterySipper matched = sipper(10001, "com.example.beta");
        assertEquals("Beta", matched.name);
        assertSame(beta, matched.icon);
        assertEquals("com.example.beta", matched.getPackageName());

        // "com.example.beta:remote" equals none of the uid's packages, so the sipper takes the
        // first listed package, alpha, for both its label and its package name.
        BatterySipper process = sipper(10001, "com.example.beta:remote");
        assertEquals("Alpha", process.name);
        assertEquals("com.example.alpha", process.getPackageName());
    }

    @Test
    public void uidWithoutPackagesIsNamedByItsNumber() {
        // Uid 1013 has no packages registered, so the name is the uid in decimal and the icon is
        // the platform's default app icon.
        BatterySipper sipper = sipper(1013, "mediaserver");
        assertEquals("1013", sipper.name);
        assertEquals(android.R.drawable.sym_def_app_icon, shadowOf(sipper.icon).getCreatedFromResId());
    }

    @Test
    public void phoneUidIsNamedAfterThePhonePackage() {
        install("com.android.stk", "SIM Toolkit", Color.GREEN);
        Drawable phone = install("com.android.phone", "Phone", Color.YELLOW);
        packageManager.setPackagesForUid(Process.PHONE_UID, "com.android.stk", "com.android.phone");

        // "com.android.phone:ims" matches no package, yet the result is "Phone" rather than the
        // first package, "SIM Toolkit". This shows the phone uid is named after com.android.phone
        // whatever order its packages are listed in.
        BatterySipper sipper = sipper(Process.PHONE_UID, "com.android.phone:ims");
        assertEquals("Phone", sipper.name);
        assertSame(phone, sipper.icon);
        assertEquals("com.android.phone", sipper.getPackageName());
    }

    @Test
    public void systemUidIsNamedAfterItsProcess() {
        install("android", "Android System", Color.GRAY);
        install("com.android.settings", "Settings", Color.CYAN);
        packageManager.setPackagesForUid(Process.SYSTEM_UID, "android", "com.android.settings");

        assertEquals("Settings", sipper(Process.SYSTEM_UID, "com.android.settings").name);
        // "system" is not one of the uid's packages, yet the sipper does not fall back to
        // "android". For the system uid, the process name stays both the name and the package
        // name.
        BatterySipper process = sipper(Process.SYSTEM_UID, "system");
        assertEquals("system", process.name);
        assertEquals("system", process.getPackageName());
    }
}
