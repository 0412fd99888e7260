/*
 * Runs a periodic power report on non-user builds. Each start command can update and persist the
 * monitor mode and interval. When the mode is 777, a delayed handler message fetches the usage
 * list, sorts it by drain and logs one comma-separated line per entry. The handler reposts itself
 * after each report while the mode stays 777, so reporting repeats every interval milliseconds.
 * Settings live in the "monitor" shared preferences: they are read in onCreate and written on
 * start.
 */
package com.teltario.powerstatistics;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InspectService extends Service {
	
	public static final String TAG = "InspectService";
	
	private final IBinder mBinder = new LocalBinder();
	
	private PowerUsage mPowerUsage = null;	
	private List<BatterySipper> mBatterySipperList = null;
	public static int DEFAULT_MONITOR = 10;
	private int mMonitor = DEFAULT_MONITOR ;
	
	private int DEFAULT_INTERVAL = 3000;
	private int interval = DEFAULT_INTERVAL;
	
	private int MSG_GETINFO = 0;
	/**
	 * Built with no looper argument, so it runs on the thread that creates the service; onCreate
	 * must set mPowerUsage before the first message is handled.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GETINFO) {
				Log.e(TAG, "MSG_GETINFO");
				mPowerUsage.setType(0);
        		mBatterySipperList = mPowerUsage.getList();
        		
        		Collections.sort(mBatterySipperList, new SortSipper());
        		
        		for (BatterySipper sipper : mBatterySipperList) {
        			Log.e(TAG, sipper.defaultPackageName + "," + sipper.cpuTime + "," + sipper.cpuFgTime + "," + sipper.cpuBgTime + 
        					"," + sipper.wakeLockTime + "," + sipper.wifiRunningTime + "," + sipper.tcpBytesSent + "," + sipper.tcpBytesReceived+
        					"," + sipper.gpsTime);
        		}
        		
        		// Reposting from the handler keeps one pending message at a time, so a mode change
        		// stops the cycle after the current report.
        		if (mMonitor == 777) tryGetInfo(interval); 
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) { return mBinder; }

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate()");
		
		mPowerUsage = new PowerUsage(this);
		mPowerUsage.setType(0);
		
		// Defaults of 10 and 3000 ms apply until a start command persists other values.
		mMonitor = this.getSharedPreferences("monitor", MODE_PRIVATE).getInt("monitor", DEFAULT_MONITOR);
		interval = this.getSharedPreferences("monitor", MODE_PRIVATE).getInt("interval", DEFAULT_INTERVAL);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy()");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand: flags=" + flags);
		int result = Service.START_NOT_STICKY;

		String build_type = SystemProperties.get("ro.build.type", "user");

		Log.e(TAG, "Type: " + build_type);

		if(!build_type.equals("user")){						
			
			Notification noti = new Notification.Builder(this)        
		    .setContentText("Inspect Service is running.")
		    .setSmallIcon(R.drawable.ic_launcher)
		    .setOngoing(true)
		    .getNotification();
		
			startForeground(999, noti);

			// A sticky restart delivers a null intent, so the values restored in onCreate are
			// kept.
			if (intent != null) {
				if (intent.hasExtra("monitor")) {
					mMonitor = intent.getIntExtra("monitor", DEFAULT_MONITOR);
					this.getSharedPreferences("monitor", MODE_PRIVATE).edit().putInt("monitor",mMonitor).commit();
				}
				if (intent.hasExtra("interval")) {
					interval = intent.getIntExtra("interval", DEFAULT_INTERVAL);
					this.getSharedPreferences("monitor", MODE_PRIVATE).edit().putInt("interval",interval).commit();
				}

				Log.e(TAG, "mMonitor=" + mMonitor + ", interval=" + interval);
			}

			// Any other mode drops the foreground state and returns START_NOT_STICKY, so the
			// system will not recreate the service.
			if (mMonitor == 777) {
				tryGetInfo(interval);	
				result = Service.START_STICKY;
			} else {
				stopForeground(true);
			}
		}
		return result;
	}
	
	private void tryGetInfo(int delay) {
		// Keeps repeated start commands from queuing extra reports; a new interval takes effect
		// only after the pending message fires.
		if (!mHandler.hasMessages(MSG_GETINFO)) {
			mHandler.sendEmptyMessageDelayed(MSG_GETINFO, delay);
        }
	}
	
	public class LocalBinder extends Binder {
		InspectService getService() { return InspectService.this; }
    }
	
	// Sorts by descending power value
	private class SortSipper implements Comparator<BatterySipper> {        
        /**
         * Example: values 2.0 and 5.0 give 5.0 - 2.0 > 0, which returns 1, so 2.0 sorts after 5.0.
         */
        public int compare(BatterySipper sip1, BatterySipper sip2) {
            if(sip2.value - sip1.value > 0.0)
            	return 1;
            else if(sip2.value == sip1.value)
            	return 0;
            else
            	return -1;
        }
    }
}
