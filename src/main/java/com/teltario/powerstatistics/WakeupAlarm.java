/*
 * Reads alarm statistics from the AlarmManager and turns them into a list of AlarmInfo entries,
 * one per package, with labels, icons and wakeup shares. getAlarmStats fetches six parallel
 * arrays, and isDataValid checks that all are present and equally long. generateAlarmInfoListData
 * then keeps the first row for each package, and calculatePercentage fills the share fields.
 * getWakeupList returns the same list object that each refresh clears and refills.
 */
package com.teltario.powerstatistics;

import android.app.AlarmManager;
import android.app.AlarmStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WakeupAlarm {
	private Context mContext;
	private AlarmManager 		mAlarmManager;
	
	private static final String EXTRA_ALARM_LIST_PKG = "android.asus.extra.alarm_list_pkg";
	private static final String EXTRA_ALARM_LIST_TYPE = "android.asus.extra.alarm_list_type";
	private static final String EXTRA_ALARM_LIST_WHEN = "android.asus.extra.alarm_list_when";
	private static final String EXTRA_ALARM_LIST_INTERVAL = "android.asus.extra.alarm_list_interval";
	private static final String EXTRA_ALARM_LIST_RUNNINGTIME = "android.asus.extra.alarm_list_runningTime";
	private static final String EXTRA_ALARM_LIST_WAKEUPNUM = "android.asus.extra.alarm_list_wakeupNum";
	
	private static final String ACTION_ALARM_LIST_PREPARED = "android.asus.action.alarm_list_prepared";
	
	/**
	 * Shared with callers through getWakeupList, so a refresh changes the list they already hold.
	 */
	private ArrayList<AlarmInfo> mAlarmInfoList = new ArrayList<AlarmInfo>();  
	
	public ArrayList<AlarmInfo> getWakeupList(){
		return mAlarmInfoList;
	}
	
	/**
	 * Package names are compared case-insensitively and later duplicate rows are dropped, not
	 * merged; e.g. "a.b" with 3 wakeups then "A.B" with 5 yields one entry with 3. The arrays must
	 * be equally long, which getAlarmStats checks first.
	 */
	private void generateAlarmInfoListData(String[] pkg, int[] type, long[] when, 
						long[] interval, long[] runningTime, int[] wakeupNum){		
		PackageManager pm=mContext.getPackageManager();	
		mAlarmInfoList.clear();		 
				
		for(int i=0; i<pkg.length; i++){
			boolean isExist = false;
			for (int j=0; j<i; j++){
				if (pkg[i].equalsIgnoreCase(pkg[j])) {
                    isExist = true;
                    break;
                }
			}	
			
			if (!isExist) {
				AlarmInfo alarm = new AlarmInfo();
				alarm.pkgName = pkg[i];			
				alarm.type = type[i];
				alarm.when = when[i];
				alarm.interval = interval[i];
				alarm.runningTime = runningTime[i];
				alarm.wakeupNum = wakeupNum[i];					
				
				alarm.getNameIcon();
				
				mAlarmInfoList.add(alarm);
			}
		}
			
		calculatePercentage(mAlarmInfoList);
	}
	
	/**
	 * percentage is a fraction from 0 to 1, not a percent, and percentageNormal scales it so the
	 * largest reads 100; e.g. wakeups 2 and 6 give 0.25 and 0.75, then about 33.3 and 100. A zero
	 * total or maximum yields zeros.
	 */
	private void calculatePercentage (List<AlarmInfo> inList) {
		
		double total = 0.0;
		double maxpercent = 0.0;	
		for (AlarmInfo alarm : inList) 	{
			total += alarm.wakeupNum;
		}	
		
		for (AlarmInfo alarm : inList) 	{
			alarm.percentage = total == 0 ? 0 : alarm.wakeupNum / total;
			if (alarm.percentage > maxpercent)
				maxpercent = alarm.percentage;
		}
		
		
		for (AlarmInfo alarm : inList) 	{
			alarm.percentageNormal = maxpercent == 0 ? 0 : alarm.percentage / maxpercent  * 100;
		}
	}
    
    public void getAlarmStats() {
		AlarmStats stats = mAlarmManager.getAlarmStats();
		int size = stats.getSize();
		String[] arrayPkg = stats.getTargetArray();		
		int[] arrayType = stats.getTypeArray();
		long[] arrayWhen = stats.getWhenArray();
		long[] arrayInterval = stats.getIntervalArray();
		long[] arrayRunningTime = stats.getRunningTimeArray();
		int[] arrayWakeupNum = stats.getWakeupNumArray();
		
		// When the data is invalid, the list keeps its previous contents.
		if(isDataValid(arrayPkg, arrayType, arrayWhen, arrayInterval, arrayRunningTime, arrayWakeupNum)){
			generateAlarmInfoListData(arrayPkg, arrayType, arrayWhen, 
						arrayInterval, arrayRunningTime, arrayWakeupNum);
		}else{
			System.out.println("onReceive !isDataValid..");
		}
		
	}
	
	private boolean isDataValid(String[] pkg, int[] type, long[] when, long[] interval, 
				long[] runningTime, int[] wakeupNum) {
		return !(pkg==null||type==null||when==null||interval==null||runningTime==null||wakeupNum==null)&&
				(pkg.length==type.length)&&(type.length==when.length)&&(when.length==interval.length)
				&&(interval.length==runningTime.length)&&(runningTime.length==wakeupNum.length);
	}
	
	  WakeupAlarm(Context context){	
		mContext = context;
		mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
	}
    
    /**
     * Inner class, so getNameIcon reads the enclosing WakeupAlarm's context.
     */
    public class AlarmInfo implements Serializable {
    	public String pkgName;
    	public int type;
    	public long when;
    	public long interval;
    	public long runningTime;
    	public int wakeupNum;
    	    	 	
    	double percentage;
    	double percentageNormal;    	
    	
    	public String name;
    	public Drawable icon;
    	
    	/**
    	 * The icon falls back to the default activity icon, and the name stays null when the
    	 * package is not installed or has no label.
    	 */
    	void getNameIcon(){
    		PackageManager pm=mContext.getPackageManager();	
    		
    		final Drawable defaultActivityIcon = pm.getDefaultActivityIcon();
    		icon =  defaultActivityIcon;
    		
    		try{
    			final ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
    			final CharSequence label = ai.loadLabel(pm);
    			final Drawable appIcon = ai.loadIcon(pm);
    			
    			if (label != null) name = label.toString();
    			if (appIcon != null) icon = appIcon;
    			
    		} catch (final PackageManager.NameNotFoundException e) {
	        }
    		
    	}
    	    	
    	@Override
    	public String toString() {
            return String.format("[AlarmList] %s : Type = %s, WakeupNum = %s",
                    pkgName, this.type, this.wakeupNum);
        }

    }

}
