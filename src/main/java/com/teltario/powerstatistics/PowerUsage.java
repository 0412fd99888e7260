/*
 * Builds per-app and per-system-process battery drain lists from the platform battery statistics
 * service and scores them for ranking. setType drives one pass. It clears both lists, then load
 * takes a fresh BatteryStatsImpl snapshot and creates the BatteryStatsHelper. Next,
 * processAppUsage walks the helper's per-UID sippers to compute CPU, wakelock and Wi-Fi power and
 * fills the lists. Finally, calculatePercentage turns the collected values into shares of the
 * discharge and into scores scaled against the largest entry. mStats, mStatsType and both lists
 * are shared between these steps, so they must run in that order, and the last good snapshot is
 * kept on the application object for when the service call fails.
 */
package com.teltario.powerstatistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.BatteryStats;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsHelper;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.PowerProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PowerUsage 
{
	public static final String TAG = "PowerUsage";	
	
	/**
	 * Binder proxy to the "batterystats" service; load reads the serialized statistics through it.
	 */
	IBatteryStats mBatteryInfo;
	/**
	 * Snapshot rebuilt by load; processAppUsage reads battery realtime and UID stats from it.
	 */
	BatteryStatsImpl		mStats;	
	PowerProfile mPowerProfile;
	
	private Context mContext = null;
	/**
	 * Statistics window passed as the which argument to the BatteryStats queries; setType sets it
	 * before each pass.
	 */
	public int mStatsType = 0;
	/**
	 * Sum of Wi-Fi running milliseconds over all processed UIDs; setType does not reset it, so
	 * sums from earlier passes carry over.
	 */
	long mAppWifiRunning;
	/**
	 * Battery realtime in microseconds for the current window, stored by processAppUsage.
	 */
	long mStatsPeriod = 0;
	
	/**
	 * Apps kept by processAppUsage: nonzero power, not UID 0 or the system UID, and mapped to at
	 * least one package.
	 */
	final List<BatterySipper> mUsageList = new ArrayList<BatterySipper>();    
	/**
	 * One entry per process of the system UID, filled by processAppUsage.
	 */
	final List<BatterySipper> mUsageListSystem = new ArrayList<BatterySipper>();
		
	private BatteryStatsHelper mStatsHelper;
	private UserManager mUm;
		
	/**
	 * Filled by dump1000UID, index-aligned with UID1000packageLabels.
	 */
	String[] UID1000packages = null;
	String[] UID1000packageLabels = null;
	
	/**
	 * Application object that holds the last BatteryStatsImpl snapshot used as a fallback by load.
	 */
	PowerHistoryApplication mApp;
	
	/**
	 * The application context must be a PowerHistoryApplication, or the cast below throws
	 * ClassCastException.
	 */
	public PowerUsage(Context context) 
	{			
		mContext = context;
		mBatteryInfo = IBatteryStats.Stub.asInterface(ServiceManager.getService("batterystats"));
		mPowerProfile = new PowerProfile(mContext);			
		
		mUm = (UserManager) context.getSystemService(Context.USER_SERVICE);
		mStatsHelper = new BatteryStatsHelper(mContext, true);	
		
		mApp = (PowerHistoryApplication)context.getApplicationContext();
	}
	
	
	public List<BatterySipper> getList() 
	{
		return mUsageList;
	}	
	
	public List<BatterySipper> getListSystem() 
	{
		return mUsageListSystem;
	}
	
	/**
	 * Both lists must be cleared first because processAppUsage only appends to them; callers read
	 * the results through getList and getListSystem afterwards.
	 */
	public void setType (int type) 
	{		 		 
		mUsageList.clear();
		mUsageListSystem.clear();
		mStatsType = type;
    	
		load();
    	processAppUsage();
    	calculatePercentage();
    }	
	
	
	/**
	 * Slot 0 is the sipper's share of the helper's total power scaled to the discharge amount,
	 * e.g. value 50 of total 200 with discharge 40 gives 10. Slots 1 to 4 are percentages of the
	 * summed CPU, background CPU, wakelock and background wakelock times, and slot 5 is used only
	 * for system entries. percentageNormal rescales each slot so its largest entry reads 100.
	 */
	private void calculatePercentage () 
	{
		int dischargeAmount = 0;
		final BatteryStats stats = mStatsHelper.getStats();
		if (stats != null) {
			// Stays 0 when the helper has no stats, which makes every slot 0 and slot 5 share 0.
			dischargeAmount = stats.getDischargeAmount(mStatsType);
		}
		
		Log.d(TAG, "dischargeAmount: " + dischargeAmount);
		
		// Slot 0 is measured against the helper's total power, not against these sums.
		double total[] = new double[BatterySipper.POWER_TOTAL];
		double maxpercent[] = new double[BatterySipper.POWER_TOTAL];
		
		
		for (BatterySipper sipper : mUsageList) 
		{	
			total[0] += sipper.value;
			total[1] += sipper.cpuTime;
			total[2] += sipper.cpuBgTime;
			total[3] += sipper.wakeLockTime;	
			total[4] += sipper.wakeLockBgTime;
		}
		
		
		for (BatterySipper sipper : mUsageList) 
		{				    	  

			sipper.percentage[0] = (sipper.value / mStatsHelper.getTotalPower()) * dischargeAmount;
			Log.d(TAG, "mStatsHelper.getTotalPower(): " + mStatsHelper.getTotalPower());
			// A zero total yields 0 instead of dividing by zero; e.g. cpuTime 300 of a 1200 total
			// gives 25.
			sipper.percentage[1] = total[1] == 0 ? 0 : (sipper.cpuTime / total[1]) * 100;
			sipper.percentage[2] = total[2] == 0 ? 0 : (sipper.cpuBgTime / total[2]) * 100;
			sipper.percentage[3] = total[3] == 0 ? 0 : (sipper.wakeLockTime / total[3]) * 100;
			sipper.percentage[4] = total[4] == 0 ? 0 : (sipper.wakeLockBgTime / total[4]) * 100;			
												
			// Tracks the largest value per slot; starting at 0 keeps the maximum non-negative.
			for (int i = 0; i < BatterySipper.POWER_TOTAL; i++)
			{
				if (sipper.percentage[i] > maxpercent[i])
					maxpercent[i] = sipper.percentage[i];
			}						
			
		}		
		
		for (BatterySipper sipper : mUsageList)
		{					
			for (int i = 0; i < BatterySipper.POWER_TOTAL; i++)
				sipper.percentageNormal[i] = maxpercent[i] == 0 ? 0 : sipper.percentage[i] / maxpercent[i] * 100;			
		}				
		
		
		
		// system
		
		double cputotal = 0.0;
		double maxSystemPercent = 0.0;
		
		for (BatterySipper systemSipper : mUsageListSystem) 
		{				    	  
			cputotal += systemSipper.value;
		}
		
		for (BatterySipper systemSipper : mUsageListSystem) 
		{				    	  
			// System entries use the same discharge scaling as slot 0 but store it in slot 5.
			systemSipper.percentage[5] = (systemSipper.value / mStatsHelper.getTotalPower()) * dischargeAmount;
			if (systemSipper.percentage[5] > maxSystemPercent)
				maxSystemPercent = systemSipper.percentage[5];		
			
		}		
		
		for (BatterySipper systemSipper : mUsageListSystem) 
		{		
			systemSipper.percentageNormal[5] = systemSipper.percentage[5] / maxSystemPercent * 100;
		}	
	}
					
		
	/**
	 * Fetches the serialized statistics, rebuilds a BatteryStatsImpl from the parcel and creates
	 * the helper with an empty bundle; processAppUsage refreshes that helper later. On
	 * RemoteException it falls back to the cached snapshot, or to an empty BatteryStatsImpl when
	 * none exists.
	 */
	private void load() 
	{
		try 
		{		
			byte[] data = mBatteryInfo.getStatistics();
			Log.e(TAG, "getAwakeTimeBattery=" + mBatteryInfo.getAwakeTimeBattery() + ", getAwakeTimePlugged=" + mBatteryInfo.getAwakeTimePlugged());
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(data, 0, data.length);
			// unmarshall leaves the read position at the end, so it is reset to 0 before
			// createFromParcel reads.
			parcel.setDataPosition(0);
						
			mStats = BatteryStatsImpl.CREATOR.createFromParcel(parcel);		
			// The parcel goes back to the pool here and must not be read after this call.
			parcel.recycle();
		
			Log.d(TAG, " initialize mStatsHelper... ");
			Bundle bundle = new Bundle();
			mStatsHelper.create(bundle);
			
			
							
			Log.d(TAG, " done... ");
			
			mStats.distributeWorkLocked(mStatsType);
			// Cached so a later failed service call can still reuse this snapshot.
			mApp.mBatteryStatsImpl = mStats;
						
		} 
		catch (RemoteException e) 
		{
			Log.e(TAG, "RemoteException:", e);			
			if (mApp.mBatteryStatsImpl != null) 
			{
				mStats = mApp.mBatteryStatsImpl;
			} 
			else 
			{
				mStats = new BatteryStatsImpl();
			}
		}	
	}
	
	
	/**
	 * Logs every package sharing the system UID with its display label. Labels start as a copy of
	 * the package names, so a package that cannot be found, or has no label, keeps its package
	 * name.
	 */
	private void dump1000UID(){
    	PackageManager pm = mContext.getPackageManager();
    	UID1000packages = pm.getPackagesForUid(Process.SYSTEM_UID);
    	UID1000packageLabels = new String[UID1000packages.length];
    	ApplicationInfo ai;
		System.arraycopy(UID1000packages, 0, UID1000packageLabels, 0, UID1000packages.length);    	
    	for (int i=0; i<UID1000packageLabels.length; i++){
    		try{
    			ai = pm.getApplicationInfo(UID1000packageLabels[i], 0);
    		
				final CharSequence label = ai.loadLabel(pm);
	            if (label != null) UID1000packageLabels[i] = label.toString();
    		}catch (final PackageManager.NameNotFoundException e) {	            
	        }
    	}   
    	Log.i(TAG, "UID=1000 dump:");
    	for (int i=0; i<UID1000packageLabels.length; i++){
    		Log.i(TAG, UID1000packages[i]+" :: "+UID1000packageLabels[i]);
    	}    	
    }
	
	
	/**
	 * Name and power of one process of the system UID; value is milliamp-hours.
	 */
	class UIDSystem {
		public String name;
		public double value;
	}
																
	/**
	 * For each helper sipper that has a UID, sums per-process CPU power weighted by time at each
	 * CPU speed step, then adds wakelock and Wi-Fi running power. The process with the highest
	 * drain names the app. Each process of the system UID becomes a system entry, and other
	 * qualifying UIDs become app entries.
	 */
	private void processAppUsage()
	{		
		final SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);		
		final int which = mStatsType;
		final int speedSteps = mPowerProfile.getNumSpeedSteps();
		final double[] powerCpuNormal = new double[speedSteps];
		final long[] cpuSpeedStepTimes = new long[speedSteps];
		
		Log.d(TAG, "PowerUsage #74 mStatsType= " + mStatsType);
		Log.d(TAG, "PowerUsage #76 speedSteps= " + speedSteps);
		
		
		for (int p = 0; p < speedSteps; p++) {
		    // Active CPU current per speed step from the power profile, used to weight process CPU
		    // time.
		    powerCpuNormal[p] = mPowerProfile.getAveragePower(PowerProfile.POWER_CPU_ACTIVE, p);
		}
		
					
		final double mobilePowerPerByte = getMobilePowerPerByte();
		final double wifiPowerPerByte = getWifiPowerPerByte();
		
		// Takes elapsed realtime in microseconds and returns battery realtime in microseconds,
		// which the timer queries below expect.
		long uSecTime = mStats.computeBatteryRealtime(SystemClock.elapsedRealtime() * 1000, which);		
		
		long appWakelockTime = 0;

		mStatsPeriod = uSecTime;
				
				
		SparseArray<? extends BatteryStats.Uid> uidStats = mStats.getUidStats();
		
		
				
		final int NU = uidStats.size();
		
		// Lives outside the sipper loop and collects processes only while the system UID is
		// processed.
		final List<UIDSystem> uidSystemList = new ArrayList<UIDSystem>();
        List<UserHandle> profiles = mUm.getUserProfiles();
        
        
					
		// The helper is refreshed with stats type 0 regardless of mStatsType, so the sipper values
		// and total power it supplies come from that window, while the per-process times below use
		// which.
		mStatsHelper.refreshStats(0, profiles);
		
		
		int i;
        
        
        List<com.android.internal.os.BatterySipper> usageList = mStatsHelper.getUsageList();

        final int numSippers = usageList.size();
        
        Log.d(TAG, " numSippers: " + numSippers);
        
        for (i = 0; i < numSippers; i++) {
            final com.android.internal.os.BatterySipper sipper = usageList.get(i);
                        
            // Sippers with no UID object are skipped, so they reach neither list.
            if (sipper.uidObj != null) 
            {
            	
            	Log.d(TAG, " sipper.uidObj.getUid(): " + sipper.uidObj.getUid());
            	
            	// Process CPU time and find the process with the highest drain
            	double power = 0;
        		BatteryStats.Uid u = sipper.uidObj;
        		double highestDrain = 0;
        		String packageWithHighestDrain = null;
        		Map<String, ? extends BatteryStats.Uid.Proc> processStats = u.getProcessStats();
        		long cpuTime = 0;
        		long cpuFgTime = 0;
        		long wakelockTime = 0;
        		long wakelockBgTime = 0;
        		long gpsTime = 0;
        		if (processStats.size() > 0) 
        		{
        			for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent : processStats.entrySet()) 
        			{
        				BatteryStats.Uid.Proc ps = ent.getValue();
        				final long userTime = ps.getUserTime(which);
        				final long systemTime = ps.getSystemTime(which);
        				
        				final long foregroundTime = ps.getForegroundTime(which);
        				cpuFgTime += foregroundTime * 10; // convert to millis
        				
        				final long tmpCpuTime = (userTime + systemTime) * 10; // convert to millis
        				int totalTimeAtSpeeds = 0;

        				// Each step's power is weighted by the process's share of time at that
        				// step; e.g. times 30 and 10 at 100 and 200 mA with 1000 ms of CPU give
        				// 0.75*1000*100 + 0.25*1000*200 = 125000.
        				int step = speedSteps - 1;
        				for (; step >= 0; step--) {
        				    cpuSpeedStepTimes[step] = ps.getTimeAtCpuSpeedStep(step, which);
        				}
        				for (step = 0; step < speedSteps; step++) {
        				    totalTimeAtSpeeds += cpuSpeedStepTimes[step];
        				}
        				// With no recorded step time the divisor becomes 1; every step time is
        				// then 0, so processPower stays 0.
        				if (totalTimeAtSpeeds == 0) totalTimeAtSpeeds = 1;
        				double processPower = 0;
        				for (step = 0; step < speedSteps; step++) {
        				    final double ratio = (double) cpuSpeedStepTimes[step] / totalTimeAtSpeeds;
        				    processPower += ratio * tmpCpuTime * powerCpuNormal[step];
        				}
        				
            			cpuTime += tmpCpuTime;
            			
            			
            			power += processPower;
            			
            			Log.i(TAG, "Process name = " + ent.getKey() + ":: "+ processPower);
            			            			            			
            			if (u.getUid() == Process.SYSTEM_UID){    				
                			UIDSystem systemProcess = new UIDSystem();
                			
                			systemProcess.name = ent.getKey();
                			// processPower is in milliamp-milliseconds; dividing by the
                			// milliseconds in an hour gives milliamp-hours.
                			systemProcess.value = processPower/3600000.0;
                			uidSystemList.add(systemProcess);  // collect every process of UID 1000 (system)
                		}    
                		
                		// A name starting with "*" is replaced by the next process seen; otherwise
                		// a later process wins only if it drains more and its name does not start
                		// with "*". The name stays null when the UID has no process stats.
                		if(packageWithHighestDrain == null || packageWithHighestDrain.startsWith("*")){
                			highestDrain = processPower;
                			packageWithHighestDrain = ent.getKey();
                		}else if(highestDrain < processPower && !ent.getKey().startsWith("*")){
                			highestDrain = processPower;
                			packageWithHighestDrain = ent.getKey();
                		}
            		}
            		Log.i(TAG, "Max drain of "+highestDrain+" by "+packageWithHighestDrain);
        		}
         		if(cpuFgTime > cpuTime){
         			if(cpuFgTime > cpuTime + 10 * 1000) // 10 seconds
         				Log.i(TAG, "WARNING! Cputime is more than 10 seconds behind Foreground time");
         			// Raising cpuTime to the foreground time keeps cpuBgTime from going below
         			// zero.
         			cpuTime = cpuFgTime;
         		}            			            			            			
				
        		// Turns the CPU sum into milliamp-seconds, the same unit as the wakelock and Wi-Fi
        		// terms added below.
        		power /= 1000;
        		
        		long cpuBgTime = cpuTime - cpuFgTime;
         		        		          		          		        		
        		Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = u.getWakelockStats();
        		for (Iterator iterator = wakelockStats.entrySet().iterator(); iterator.hasNext();)
        		{
        			Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakelockEntry = (Map.Entry) iterator.next();             			
        			BatteryStats.Uid.Wakelock wakelock = wakelockEntry.getValue();
        			// Only the wake timer of type 0 is read for each wakelock.
        			BatteryStats.Timer timer = wakelock.getWakeTime(0);
        			
        			if(timer != null){
        				wakelockTime +=  timer.getTotalTimeLocked(uSecTime, which);						        			
        				wakelockBgTime +=  timer.getBackgroundTimeLocked();
        			}
        			Log.i(TAG, "Wakelock = "+wakelockEntry.getKey()+" : " + (timer != null ? timer.getTotalTimeLocked(uSecTime,which)+" : "+timer.getCountLocked(which):"null : null"));        			
        		}
        		wakelockTime /= 1000; // convert to millis
        		wakelockBgTime /= 1000;
        		appWakelockTime += wakelockTime;
        		
        		power += (wakelockTime * mPowerProfile.getAveragePower(PowerProfile.POWER_CPU_AWAKE))/1000;
        		
        		
        		
        		Map<String, ? extends BatteryStats.Uid.Pkg> packageStats = u.getPackageStats();
        		BatteryStats.Uid.Pkg pkg;
        		if(packageStats.size() > 0){
        			for (Map.Entry<String, ? extends BatteryStats.Uid.Pkg> ent : packageStats.entrySet()){
        				pkg = ent.getValue();
        				long wakeups = pkg.getWakeups(which);
        				Log.i(TAG, "Wakeup = "+ent.getKey()+" : " + wakeups);
        				
        			}
        		}
        		
        		// Microseconds to milliseconds.
        		long wifiRunningTimeMs = u.getWifiRunningTime(uSecTime, which) / 1000;        		        		
        		
        		mAppWifiRunning += wifiRunningTimeMs;					
        		
        		power += (wifiRunningTimeMs * mPowerProfile.getAveragePower(PowerProfile.POWER_WIFI_ON)) / 1000;      		
        		
        		long wifiScanTimeMs = 0;
            	power += (wifiScanTimeMs * mPowerProfile.getAveragePower(PowerProfile.POWER_WIFI_SCAN)) / 1000;
        		
        		Log.i(TAG, "UID "+u.getUid() + ": power="+power);
        		
        		
        		          		
        		if (u.getUid() == Process.SYSTEM_UID) 
        		{        		
        			// Every system process collected so far becomes its own system entry carrying
        			// that process's milliamp-hours.
        			for(UIDSystem entry : uidSystemList)
            		{
        				final BatterySipper bs = new BatterySipper(mContext, entry.name, BatterySipper.DrainType.APP, u, new double[] {entry.value});
        				bs.cpuTime = (long)entry.value;
        				bs.gpsTime = 0;
        				bs.wifiRunningTime = 0;
        				bs.cpuFgTime =  0;
        				bs.wakeLockTime = 0;
        				bs.wakeLockBgTime = 0;
        				bs.tcpBytesReceived = 0;
        				bs.tcpBytesSent = 0;
        					            				
        				mUsageListSystem.add(bs);
            		}
        		}
        		
        		
        		
        		
        		// The locally computed power only decides whether the UID is kept.
        		if (power != 0 && u.getUid() != 0 && u.getUid() != Process.SYSTEM_UID) 
        		{     		
        			// The entry's value comes from the helper's sipper, not from the power
        			// computed above.
        			final BatterySipper app = new BatterySipper(mContext, packageWithHighestDrain, BatterySipper.DrainType.APP, u, new double[] {sipper.value});
    				app.cpuTime = cpuTime;
    				app.gpsTime = gpsTime;
    				app.wifiRunningTime = wifiRunningTimeMs;
    				app.cpuFgTime = cpuFgTime;
    				app.cpuBgTime = cpuBgTime;
    				app.wakeLockTime = wakelockTime;
    				app.wakeLockBgTime = wakelockBgTime;
    				app.tcpBytesReceived = 0;
    				app.tcpBytesSent = 0;
    				        				    	 
    				final boolean RETRIEVE_ONLY_HUMAN_APPS = true;
             
    				if(RETRIEVE_ONLY_HUMAN_APPS)
    				{
    					// A UID that the package manager maps to no package is dropped.
    					boolean need_add = isFromPackages(u.getUid());
             		
    					if(need_add)
    					{
    						mUsageList.add(app);
    					}
    				}		             
             
    				if (u.getUid() == 0)
    				{              				   
    				}		             		   		
    			}
    			
            }
		}
	}
	
	/**
	 * True only when the package manager returns at least one package for the UID; null or empty
	 * gives false.
	 */
	private boolean isFromPackages(int uid)
	{
		final PackageManager pm = mContext.getPackageManager();
		
		String[] packages = pm.getPackagesForUid(uid);
					
		return (packages != null && packages.length != 0);
	}
	
	
	private double getMobilePowerPerByte() {
    	// Radio active current divided by 3600, then spread over 200000 / 8 = 25000 bytes per
    	// second.
    	final double MOBILE_POWER = mPowerProfile.getAveragePower(PowerProfile.POWER_RADIO_ACTIVE) / 3600;
    	final long mobileBps = 200000;
    	return MOBILE_POWER / (mobileBps / 8);
    }

    private double getWifiPowerPerByte() {
    	final double WIFI_POWER = mPowerProfile.getAveragePower(PowerProfile.POWER_WIFI_ACTIVE) /3600;
    	// Per-second Wi-Fi active current divided by a fixed rate of 125000 bytes per second.
    	return WIFI_POWER / 125000.0;
    }		
			
}
