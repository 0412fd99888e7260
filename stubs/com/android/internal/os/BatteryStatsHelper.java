/*
 * Compile-only stand-in for the phone's own framework (Android 5 with its maker's additions),
 * which supplies the real class at run time. It declares only the members that the app calls;
 * bodies are as in a platform SDK's stubs. Not shipped: see README.md.
 */
package com.android.internal.os;

import android.content.Context;
import android.os.BatteryStats;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.List;

/**
 * Every member here throws, whereas the framework class reads the battery statistics and builds
 * the usage list from them.
 */
public class BatteryStatsHelper {
    public BatteryStatsHelper(Context context, boolean collectBatteryBroadcast) { throw new RuntimeException("Stub!"); }
    public void create(Bundle icicle) { throw new RuntimeException("Stub!"); }
    public BatteryStats getStats() { throw new RuntimeException("Stub!"); }
    public void refreshStats(int statsType, List<UserHandle> asUsers) { throw new RuntimeException("Stub!"); }
    public List<BatterySipper> getUsageList() { throw new RuntimeException("Stub!"); }
    public double getTotalPower() { throw new RuntimeException("Stub!"); }
}
