/*
 * Compile-only stand-in for the phone's own framework (Android 5 with its maker's additions),
 * which supplies the real class at run time. It declares only the members that the app calls;
 * bodies are as in a platform SDK's stubs. Not shipped: see README.md.
 */
package android.os;

import android.util.SparseArray;

import java.util.Map;

public abstract class BatteryStats {
    public abstract int getDischargeAmount(int which);
    public abstract long computeBatteryRealtime(long curTime, int which);
    public abstract SparseArray<? extends Uid> getUidStats();

    public static abstract class Uid {
        public abstract int getUid();
        public abstract Map<String, ? extends Wakelock> getWakelockStats();
        public abstract Map<String, ? extends Proc> getProcessStats();
        public abstract Map<String, ? extends Pkg> getPackageStats();
        public abstract long getWifiRunningTime(long batteryRealtime, int which);

        public static abstract class Wakelock {
            public abstract Timer getWakeTime(int type);
        }

        public static abstract class Proc {
            public abstract long getUserTime(int which);
            public abstract long getSystemTime(int which);
            public abstract long getForegroundTime(int which);
            public abstract long getTimeAtCpuSpeedStep(int speedStep, int which);
        }

        public static abstract class Pkg {
            public abstract int getWakeups(int which);
        }
    }

    public static abstract class Timer {
        public abstract int getCountLocked(int which);
        public abstract long getTotalTimeLocked(long batteryRealtime, int which);
        public abstract long getBackgroundTimeLocked();
    }
}
