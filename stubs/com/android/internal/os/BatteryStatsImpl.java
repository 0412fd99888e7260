/*
 * Compile-only stand-in for the phone's own framework (Android 5 with its maker's additions),
 * which supplies the real class at run time. It declares only the members that the app calls;
 * bodies are as in a platform SDK's stubs. Not shipped: see README.md.
 */
package com.android.internal.os;

import android.os.BatteryStats;
import android.os.Parcelable;
import android.util.SparseArray;

public final class BatteryStatsImpl extends BatteryStats {
    /**
     * This is null here, unlike the framework's CREATOR, which rebuilds BatteryStatsImpl from a
     * Parcel.
     */
    public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = null;

    public BatteryStatsImpl() { throw new RuntimeException("Stub!"); }
    public void distributeWorkLocked(int which) { throw new RuntimeException("Stub!"); }
    public int getDischargeAmount(int which) { throw new RuntimeException("Stub!"); }
    public long computeBatteryRealtime(long curTime, int which) { throw new RuntimeException("Stub!"); }
    public SparseArray<? extends Uid> getUidStats() { throw new RuntimeException("Stub!"); }
}
