/*
 * Compile-only stand-in for the phone's own framework (Android 5 with its maker's additions),
 * which supplies the real class at run time. It declares only the members that the app calls;
 * bodies are as in a platform SDK's stubs. Not shipped: see README.md.
 */
package com.android.internal.app;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBatteryStats extends IInterface {
    byte[] getStatistics() throws RemoteException;
    long getAwakeTimeBattery() throws RemoteException;
    long getAwakeTimePlugged() throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements IBatteryStats {
        /**
         * This throws, unlike the framework's AIDL-generated asInterface, which returns null for a
         * null binder and otherwise a local object or a proxy.
         */
        public static IBatteryStats asInterface(IBinder obj) { throw new RuntimeException("Stub!"); }
    }
}
