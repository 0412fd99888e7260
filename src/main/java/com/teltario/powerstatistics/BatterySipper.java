/*
 * Holds one entry of per-uid power accounting: a total drain value, its breakdown array, usage
 * counters, and a display name and icon resolved through the package manager. The constructor
 * stores its inputs and only then resolves the label, so the context, package name and uid object
 * must be set before that call. Name resolution first prefers the package equal to the given
 * package name. It then applies special rules for the system and phone uids, and finally falls
 * back to the first package sharing the uid.
 */
package com.teltario.powerstatistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BatteryStats;
import android.os.Process;
import android.util.Log;

class BatterySipper {
    final Context mContext;
	String name;
	String defaultPackageName;
	Drawable icon;
	double value;
	BatteryStats.Uid uidObj;
    /**
     * Breakdown indexed by the POWER_ constants; its POWER_ALL entry is copied into value, and
     * when the array is null value stays 0.
     */
    double[] values;
	/**
	 * Sized POWER_TOTAL so each index from POWER_ALL (0) to POWER_SYSTEM (5) has a slot.
	 */
	double[] percentage = new double[POWER_TOTAL];
	double[] percentageNormal = new double[POWER_TOTAL];
	
	long usageTime;
    long cpuTime;
    long gpsTime;
    long wifiRunningTime;
    long cpuFgTime;
    long tcpBytesSent;
    long tcpBytesReceived;
    long cpuBgTime;
	long wakeLockBgTime;
	long wakeLockTime;
	
	static class UidToDetail {
        String name;
        String packageName;
        Drawable icon;
    }
	
	public static final int POWER_ALL = 0;
    public static final int POWER_CPU = 1;
    public static final int POWER_BGCPU = 2;
    public static final int POWER_WAKELOCKTIME = 3;
    public static final int POWER_BGWAKELOCKTIME = 4;
    public static final int POWER_SYSTEM = 5;
    public static final int POWER_TOTAL = 6;
	
    static enum DrainType {
        IDLE,
        CELL,
        PHONE,
        WIFI,
        BLUETOOTH,
        SCREEN,
        APP
    }
    
	DrainType drainType;
	
	/**
	 * uidObj must be non-null, because getNameIcon reads its uid before the constructor returns.
	 */
	BatterySipper(Context context, String packageName, DrainType drainType, 
			BatteryStats.Uid uidObj, double[] values) {
        mContext = context;
        this.values = values;
        this.defaultPackageName = packageName;
        this.drainType = drainType;

        if(values != null) 
        	value = values[POWER_ALL];
        this.uidObj = uidObj;
        
        getNameIcon();
    }
	
	double getSortValue() {
        return value;
    }
	
	double[] getValues(){
		return values;
	}

    Drawable getIcon() {
        return icon;
    }
    
    void getNameIcon(){
    	
    	PackageManager pm = mContext.getPackageManager();
    	
    	Drawable defaultActivityIcon = pm.getDefaultActivityIcon();
	    
		int uid = uidObj.getUid();
		
		String[] packages = pm.getPackagesForUid(uid);

		
		// A uid with no packages is named by its number, so uid 1013 gets the name "1013" and the
		// default icon.
		if(packages == null || packages.length == 0){
			name = Integer.toString(uid);
			icon = defaultActivityIcon;
		}
		else{
			// packageNames starts as a copy of the raw names, and each index is overwritten with
			// the label when lookup succeeds; a package that throws NameNotFoundException keeps
			// its raw name and a null icon.
			String[] packageNames = new String[packages.length];
			Drawable[] packageIcons = new Drawable[packages.length];
			
			System.arraycopy(packages, 0, packageNames, 0, packages.length);
			for(int i = 0; i < packageNames.length; i++){
				try {

					ApplicationInfo ai = pm.getApplicationInfo(packageNames[i], 0);
	                CharSequence label = ai.loadLabel(pm);
	                Drawable icon = ai.loadIcon(pm);
	                if(label != null)
	                	packageNames[i] = label.toString();
	                if(icon != null)
	                	packageIcons[i] = icon;
	                
	                // Compares against packages[i], the raw name, because packageNames[i] may
	                // already hold the label; the icon tested here is the local, not the field.
	                if(defaultPackageName != null && defaultPackageName.equals(packages[i])){
	                	name = packageNames[i];
	                	if(icon != null)
	                		this.icon = packageIcons[i];
	                	else
	                		this.icon = defaultActivityIcon;
	                	break;
	                }

				} catch (PackageManager.NameNotFoundException e) {}
			}

    		// Refers to the field again; it is still null when no package matched the given name.
    		if(icon == null)
    			icon = defaultActivityIcon;
    		
    		// For the system uid the given package name wins over any match above, and its label
    		// and icon replace whatever was chosen.
    		if(uid == Process.SYSTEM_UID){
    			name = defaultPackageName;
    			icon = defaultActivityIcon;
    			
    			try {
					ApplicationInfo ai = pm.getApplicationInfo(defaultPackageName, 0);
	                CharSequence label = ai.loadLabel(pm);
	                Drawable icon = ai.loadIcon(pm);
	                if(label != null)
	                	name = label.toString();
	                if(icon != null)
	                	this.icon = icon;
	                
	                if(ai.packageName.equals("android")){
	                	defaultPackageName = ai.packageName;
	                }
	                
				} catch (PackageManager.NameNotFoundException e) {}
    			
    		}
    		
    		// For the phone uid the "com.android.phone" entry is chosen, using its label from
    		// packageNames by the same index.
    		if(uid == Process.PHONE_UID){
    			for(int i = 0; i < packages.length; i++){
					if(packages[i] != null && packages[i].equals("com.android.phone")){
						name = packageNames[i];
						icon = packageIcons[i] != null ? packageIcons[i] : defaultActivityIcon;
						defaultPackageName = packages[i];
						break;
					}
				}
    		}

			// Still null only when no package matched and no uid rule set a name; then the first
			// package in the uid's list supplies name, icon and package name.
			if(name == null){
				name = packageNames[0];
				icon = packageIcons[0];
				defaultPackageName = packages[0];
			}
			
			Log.e("",name+" ["+defaultPackageName+"]");
		}

    }
    
    public String getPackageName(){
    	return defaultPackageName;
    }
}
