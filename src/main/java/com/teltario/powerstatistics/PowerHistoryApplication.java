/*
 * Application subclass that declares one package-private BatteryStatsImpl field.
 */
package com.teltario.powerstatistics;

import android.app.Application;

import com.android.internal.os.BatteryStatsImpl;

public class PowerHistoryApplication extends Application {
	BatteryStatsImpl mBatteryStatsImpl;

}
