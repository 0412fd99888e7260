/*
 * On each broadcast it receives, starts the inspection service by explicit component, but only
 * when ro.build.type is not "user"; a missing property reads as "user", so nothing starts then.
 */
package com.teltario.powerstatistics;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	
	public BootReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(InspectService.TAG, "BootReceiver:: onReceive()");

		String build_type = SystemProperties.get("ro.build.type", "user");

		Log.e(InspectService.TAG, "Type: " + build_type);

		if(!build_type.equals("user")){						
								
			Intent i = new Intent();        
			i.setComponent(new ComponentName("com.teltario.powerstatistics", "com.teltario.powerstatistics.InspectService"));
			context.startService(i);
		}

	}
}
