/*
 * Compile-only stand-in for the phone's own framework (Android 5 with its maker's additions),
 * which supplies the real class at run time. It declares only the members that the app calls;
 * bodies are as in a platform SDK's stubs. Not shipped: see README.md.
 */
package com.android.internal.os;

import android.content.Context;

public class PowerProfile {
    public static final String POWER_CPU_AWAKE = "cpu.awake";
    public static final String POWER_CPU_ACTIVE = "cpu.active";
    public static final String POWER_WIFI_ON = "wifi.on";
    public static final String POWER_WIFI_ACTIVE = "wifi.active";
    public static final String POWER_WIFI_SCAN = "wifi.scan";
    public static final String POWER_RADIO_ACTIVE = "radio.active";

    public PowerProfile(Context context) { throw new RuntimeException("Stub!"); }
    /**
     * This throws here; the framework's method returns the device power profile's value for the
     * key, or 0 for an unknown key.
     */
    public double getAveragePower(String type) { throw new RuntimeException("Stub!"); }
    public double getAveragePower(String type, int level) { throw new RuntimeException("Stub!"); }
    public int getNumSpeedSteps() { throw new RuntimeException("Stub!"); }
}
