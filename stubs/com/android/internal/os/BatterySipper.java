/*
 * Compile-only stand-in for the phone's own framework (Android 5 with its maker's additions),
 * which supplies the real class at run time. It declares only the members that the app calls;
 * bodies are as in a platform SDK's stubs. Not shipped: see README.md.
 */
package com.android.internal.os;

import android.os.BatteryStats.Uid;

/**
 * This stub has only the implicit no-argument constructor; the framework class takes a drain type,
 * a Uid and values.
 */
public class BatterySipper {
    public Uid uidObj;
    public double value;
}
