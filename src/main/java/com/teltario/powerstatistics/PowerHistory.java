/*
 * Shows a list of apps ranked by one battery metric and lets the user switch the metric and a
 * saved "base" setting. onCreate reads the base from shared preferences into PowerUsage, loads and
 * sorts the sipper list, and binds a PowerHistoryAdapter to the rows built by filterList. The
 * action-bar spinner and changeBase run the same chain: reload the list for the show type, sort it
 * descending, filter it into RankItems, hand them to the adapter and notify it. A row click looks
 * up the matching BatterySipper by package name and opens a detail screen in the Settings app with
 * its figures as extras.
 */
package com.teltario.powerstatistics;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PowerHistory extends ListActivity {

	public static final String TAG = "PowerHistory";

	private PowerHistoryAdapter mHistoryAdapter;
	private ListView mPowerhistoryListView;
	private PowerUsage mPowerUsage = null;
	private List<BatterySipper> mBatterySipperList = null;
	private List<WakeupAlarm.AlarmInfo> mAlarmInfoList = null;
	/**
	 * One list reused by both filterList overloads: each call clears and refills this same object,
	 * so after the first bind the adapter's list changes in place and only needs
	 * notifyDataSetChanged.
	 */
	private List<RankItem> mRankItemList = null;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_BASE = 0;
	/**
	 * Holds 0 or 2, the values the base dialog writes; it is persisted under the key "base" and
	 * passed to PowerUsage.setType.
	 */
	public int currentBase = 0;
	private AlertDialog mBaseDialog = null;
	private WakeupAlarm mWakeupAlarm = null;

    // Action bar menu
    public static final int TYPE_ALL         = 0;
    /**
     * These values are positions in R.array.action_list and also the show types
     * PowerHistoryAdapter tests, so the array order must stay in step with them.
     */
    public static final int TYPE_CPUTIME     = 1;
    public static final int TYPE_BGCPUTIME   = 2;
    public static final int TYPE_WAKEUP      = 3;
    public static final int TYPE_WAKELOCKTIME  = 4;
    public static final int TYPE_BGWAKELOCKTIME      = 5;
    public static final int TYPE_SYSTEM      = 6;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPowerhistoryListView = this.getListView();
        mPowerUsage = new PowerUsage(this);
        // The saved base is applied before getList so the first list already reflects it; with
        // nothing saved, getBase yields 0.
        currentBase = getBase();
        mPowerUsage.setType(currentBase);
        mBatterySipperList = mPowerUsage.getList();
        // SortSipper orders by value, largest first, before filtering, because filterList keeps
        // the input order.
        Collections.sort(mBatterySipperList, new SortSipper());
        // TYPE_ALL keeps only sippers whose percentage at POWER_ALL is above zero.
        mHistoryAdapter = new PowerHistoryAdapter(this, filterList(TYPE_ALL,mBatterySipperList));
        mPowerhistoryListView.setAdapter(mHistoryAdapter);
        for (BatterySipper sipper : mBatterySipperList) {
            Log.e(TAG,sipper.name+" ["+sipper.defaultPackageName+"] :: "+sipper.value+" | "+sipper.cpuTime+" | "
                    +sipper.wakeLockTime+" | "+sipper.wifiRunningTime+" | "+sipper.tcpBytesSent
                    +" | "+sipper.tcpBytesReceived+" | "+sipper.gpsTime);
            }
    // here set up Actionbar
		SpinnerAdapter mSpinnerAdapter = new MyArrayAdapter(PowerHistory.this, R.array.action_list, android.R.layout.simple_spinner_dropdown_item);
		ActionBar actionBar = getActionBar();
		// List navigation turns the action bar into a spinner; the title is hidden so the spinner
		// takes its place.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setDisplayShowTitleEnabled(false);
		ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long itemId) {
			    // TYPE_SYSTEM loads the system list and TYPE_WAKEUP loads wakeup alarms; any other
			    // position reloads the general sipper list. On TYPE_WAKEUP, mBatterySipperList
			    // keeps whatever was loaded last.
			    if (position == TYPE_SYSTEM) {
			        mBatterySipperList = mPowerUsage.getListSystem();
			    } else if (position == TYPE_WAKEUP) {
			        mAlarmInfoList = mWakeupAlarm.getWakeupList();
			    } else {
			        mBatterySipperList = mPowerUsage.getList();
			    }
			    // Sorting must come before filterList, since the rows keep the order of the source
			    // list.
			    sortByType(position);
				  // The show type is set before setData so getView formats the new rows for this
				  // type.
				  mHistoryAdapter.setShowType(position);
				  if (position == TYPE_WAKEUP) {
				      mHistoryAdapter.setData(filterList(mAlarmInfoList));
				  } else {
	            mHistoryAdapter.setData(filterList(position,mBatterySipperList));
				  }
		      mHistoryAdapter.notifyDataSetChanged();
				  return false;
			}
		};

		actionBar.setListNavigationCallbacks(mSpinnerAdapter,mOnNavigationListener);

		// Wakeup statistics are gathered once here; getWakeupList is read later whenever
		// TYPE_WAKEUP is chosen.
		mWakeupAlarm = new WakeupAlarm(PowerHistory.this);
    mWakeupAlarm.getAlarmStats();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            break;

            case Configuration.ORIENTATION_PORTRAIT:
            break;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Only the package name of the clicked RankItem is passed on; the detail data come from
        // the sipper list.
        startPowerConsumptionDetail(((RankItem)mHistoryAdapter.getItem(position)).pkgName);
    }
    /**
     * Finds the first sipper whose package name matches, ignoring case, and logs and returns
     * without starting anything when none matches. The search always runs over mBatterySipperList,
     * even when the rows came from wakeup alarms.
     */
    private void startPowerConsumptionDetail(String pkgName) {
        BatterySipper sipper = null;
        for (BatterySipper item : mBatterySipperList) {
          if(item.getPackageName().equalsIgnoreCase(pkgName)) {
            sipper = item;
            break;
          }
        }
        if (sipper == null) {
           Log.e(TAG, "startPowerConsumptionDetail fail: pkgName="+pkgName);
           return;
        }

        Bundle args = new Bundle();
        args.putString("title", sipper.name);
        // percent and gauge both receive percentage[0] truncated to int, while noCoverage keeps
        // the double.
        args.putInt("percent", (int)sipper.percentage[0]);
        args.putInt("gauge", (int)sipper.percentage[0]);
        args.putLong("duration", 0);
        args.putString("iconPackage", sipper.defaultPackageName);
        args.putDouble("noCoverage", sipper.percentage[0]);
        // The uid extra is added only when the sipper has a uid object.
        if (sipper.uidObj != null) {
           args.putInt("uid", sipper.uidObj.getUid());
        }
        // Nine values by position: cpuTime, cpuFgTime, wakeLockTime, gpsTime, wifiRunningTime,
        // tcpBytesSent, tcpBytesReceived, then two zeros. The receiving activity reads them by
        // index, so the order matters.
        double[] values = {sipper.cpuTime, sipper.cpuFgTime, sipper.wakeLockTime, sipper.gpsTime,
                        sipper.wifiRunningTime, sipper.tcpBytesSent, sipper.tcpBytesReceived,
                        0, 0};	

        args.putDoubleArray("values",values);

        // The intent names an explicit component in com.android.settings. If no such activity
        // exists, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent("android.app.action.Power_Usage_Detail");
        ComponentName cn = new ComponentName("com.android.settings","com.android.settings.fuelgauge.PowerUsageDetailTop");
        intent.setComponent(cn);
        intent.putExtras(args);
        startActivity(intent);
    }
    private int getBase() {
        // The preference file and the key are both named "base"; 0 is returned when nothing was
        // saved.
        return getSharedPreferences("base", MODE_PRIVATE).getInt("base", 0);
    }

    private void setBase(int tmpBase) {
        // commit writes synchronously, so the value is stored before changeBase reloads.
        getSharedPreferences("base", MODE_PRIVATE).edit().putInt("base", tmpBase).commit();
    }

    @Override
	protected void onResume() {
    	super.onResume();
      // Only redraws the current rows; no statistics are reloaded on resume.
      mHistoryAdapter.notifyDataSetChanged();
	}
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null; 
        switch (id) {
            case DIALOG_BASE:
                // The dialog is built once and cached, so its initially checked row comes from
                // getBase at first creation: 0 checks the first row, anything else the second.
                if (mBaseDialog == null) {
                	mBaseDialog = new AlertDialog.Builder(this).setTitle(R.string.menu_base).setSingleChoiceItems(R.array.setting_list, getBase() == 0 ? 0 : 1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dialog rows map to bases: row 0 gives 0 and row 1 gives 2. For
							// example, picking the second row stores 2.
							int selectBase = which == 0 ? 0 : 2;
							// Picking the base already in use only closes the dialog, with no
							// reload.
							if (selectBase == currentBase) {
								mBaseDialog.dismiss();
							} else {
								currentBase = selectBase;
								// The base is persisted first, then the list is rebuilt with it.
								setBase(currentBase);
				                changeBase(currentBase);
                				mBaseDialog.dismiss();
				            }
						}
					}).create();
				}
                d = mBaseDialog;
                break;
		}
		return d;
	}

    /**
     * Every comparator sorts descending. TYPE_WAKEUP sorts mAlarmInfoList rather than the sipper
     * list, and TYPE_SYSTEM takes the default sort by value.
     */
    private void sortByType(int type) {
        switch(type) {
        case TYPE_ALL:
            Collections.sort(mBatterySipperList, new SortSipper());
            break;
        case TYPE_BGCPUTIME:
            Collections.sort(mBatterySipperList, new SortSipperByCpuBgTime());
            break;
        case TYPE_CPUTIME:
            Collections.sort(mBatterySipperList, new SortSipperByCpuTime());
            break;
        case TYPE_WAKEUP:
            Collections.sort(mAlarmInfoList, new SortAlarmByWakeUp());
            break;
        case TYPE_WAKELOCKTIME:
            Collections.sort(mBatterySipperList, new SortSipperByWakelockTime());
            break;
        case TYPE_BGWAKELOCKTIME:
            Collections.sort(mBatterySipperList, new SortSipperByBgWakelockTime());
            break;
        default:
            Collections.sort(mBatterySipperList, new SortSipper());
            break;
        }
    }

    /**
     * For each type, picks the metric shown as the row value and the index into percentage and
     * percentageNormal. Percentage types keep a sipper when its percentage is above zero; time
     * types test the time field cast to int.
     */
    private List<RankItem> filterList(int type,List<BatterySipper> inlist) {
        if(mRankItemList==null) {
            mRankItemList = new ArrayList<RankItem>();
        } else {
            mRankItemList.clear();
        }
        int powertype = 0;
        double itemvalue = 0;
        boolean pass = false;

        for (BatterySipper sipper : inlist){
            switch(type) {
            case TYPE_ALL:
                powertype = BatterySipper.POWER_ALL;
                pass = (sipper.percentage[powertype]>0);
                itemvalue = sipper.percentage[powertype];
                break;
            case TYPE_BGCPUTIME:
                powertype = BatterySipper.POWER_BGCPU;
                pass = ((int)sipper.cpuBgTime>0);
                itemvalue = sipper.cpuBgTime;
                break;
            case TYPE_CPUTIME:
                powertype = BatterySipper.POWER_CPU;
                pass = ((int)sipper.cpuTime>0);
                itemvalue = sipper.cpuTime;
                break;
            case TYPE_WAKELOCKTIME:
                powertype = BatterySipper.POWER_WAKELOCKTIME;
                pass = ((int)sipper.wakeLockTime>0);
                itemvalue = sipper.wakeLockTime;
                break;
            case TYPE_BGWAKELOCKTIME:
                powertype = BatterySipper.POWER_BGWAKELOCKTIME;
                pass = ((int)sipper.wakeLockBgTime>0);
                itemvalue = sipper.wakeLockBgTime;
                break;
            case TYPE_SYSTEM:
                powertype = BatterySipper.POWER_SYSTEM;
                pass = (sipper.percentage[powertype]>0);
                itemvalue = sipper.percentage[powertype];
                break;
            }

            if (pass) {
                // The value field holds the metric for text, and percentageNormal at the same
                // index drives the progress bar.
                mRankItemList.add(new RankItem(sipper.getPackageName(),sipper.name,sipper.icon,itemvalue,sipper.percentage[powertype],sipper.percentageNormal[powertype]));
            }
        }
        // Returns the shared mRankItemList, the same object on every call.
        return mRankItemList;
    }

    /**
     * Alarm rows use wakeupNum as their value and keep only alarms with at least one wakeup.
     */
    private List<RankItem> filterList(List<WakeupAlarm.AlarmInfo> inlist) {
        if(mRankItemList==null) {
            mRankItemList = new ArrayList<RankItem>();
        } else {
            mRankItemList.clear();
        }
        double itemvalue = 0;
        boolean pass = false;

        for (WakeupAlarm.AlarmInfo alarm : inlist){
            itemvalue = alarm.wakeupNum;
            pass = alarm.wakeupNum>0;

            if (pass) {
                mRankItemList.add(new RankItem(alarm.pkgName,alarm.name,alarm.icon,itemvalue,alarm.percentage,alarm.percentageNormal));
            }
        }
        return mRankItemList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return false;
    }
  /**
   * Applies a new base to PowerUsage and rebuilds the rows for the show type the adapter currently
   * holds, following the spinner listener's steps.
   */
  public void changeBase(int type) {
    mPowerUsage.setType(type);
    if (mHistoryAdapter.getShowType() == TYPE_SYSTEM) {
        mBatterySipperList = mPowerUsage.getListSystem();
    } else if (mHistoryAdapter.getShowType() == TYPE_WAKEUP){
        mAlarmInfoList = mWakeupAlarm.getWakeupList();
    } else {
        mBatterySipperList = mPowerUsage.getList();
    }
    sortByType(mHistoryAdapter.getShowType());
    if (mHistoryAdapter.getShowType() == TYPE_WAKEUP) {
        mHistoryAdapter.setData(filterList(mAlarmInfoList));
    } else {
	      mHistoryAdapter.setData(filterList(mHistoryAdapter.getShowType(),mBatterySipperList));
    }
    mHistoryAdapter.notifyDataSetChanged();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_base does anything; every item is reported as handled.
        switch (item.getItemId()) {
        case R.id.menu_base:
            showDialog(DIALOG_BASE);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Supplies the spinner entries from a string array. getView styles the collapsed action-bar
     * view with black, wrap-content text from action_bar_text. Dropdown rows still use the layout
     * given to the constructor.
     */
    private class MyArrayAdapter extends ArrayAdapter<CharSequence> implements SpinnerAdapter {
        public MyArrayAdapter(Context context, int resIdString, int resIdLayout) {
            super(context, resIdLayout, context.getResources().getTextArray(resIdString));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_text, null);
            }
            ((TextView)convertView).setText(getItem(position));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(params);
            ((TextView)convertView).setTextColor(Color.BLACK);
            return convertView;
        }
    }

    // Comparators ordering items from the largest value to the smallest

    public class SortSipper implements Comparator<BatterySipper> {
        @Override
        public int compare(BatterySipper s1, BatterySipper s2) {
            // Passing s2 before s1 reverses natural order: for values 3 and 5, the sipper with 5
            // sorts first.
            return Double.compare(s2.value, s1.value);
        }
    }

    public class SortSipperByCpuTime implements Comparator<BatterySipper> {
        @Override
        public int compare(BatterySipper s1, BatterySipper s2) {
            return Long.compare(s2.cpuTime, s1.cpuTime);
        }
    }
    public class SortSipperByCpuFgTime implements Comparator<BatterySipper> {
        @Override
        public int compare(BatterySipper s1, BatterySipper s2) {
            return Long.compare(s2.cpuFgTime, s1.cpuFgTime);
        }
    }
    public class SortSipperByCpuBgTime implements Comparator<BatterySipper> {
        @Override
        public int compare(BatterySipper s1, BatterySipper s2) {
            return Long.compare(s2.cpuBgTime, s1.cpuBgTime);
        }
    }
    public class SortSipperByWifiRunningTime implements Comparator<BatterySipper> {
        @Override
        public int compare(BatterySipper s1, BatterySipper s2) {
            return Long.compare(s2.wifiRunningTime, s1.wifiRunningTime);
        }
    }
    public class SortSipperByWakelockTime implements Comparator<BatterySipper> {
        @Override
        public int compare(BatterySipper s1, BatterySipper s2) {
            return Long.compare(s2.wakeLockTime, s1.wakeLockTime);
        }
    }
    public class SortSipperByBgWakelockTime implements Comparator<BatterySipper> {
        @Override
        public int compare(BatterySipper s1, BatterySipper s2) {
            return Long.compare(s2.wakeLockBgTime, s1.wakeLockBgTime);
        }
    }
    public class SortSipperByUsageTime implements Comparator<BatterySipper> {
        @Override
        public int compare(BatterySipper s1, BatterySipper s2) {
            return Long.compare(s2.usageTime, s1.usageTime);
        }
    }

    public class SortSipperByTcpByteReceived implements Comparator<BatterySipper> {
        @Override
        public int compare(BatterySipper s1, BatterySipper s2) {
            return Long.compare(s2.tcpBytesReceived, s1.tcpBytesReceived);
        }
    }

    public class SortSipperByTcpByteSent implements Comparator<BatterySipper> {
        @Override
        public int compare(BatterySipper s1, BatterySipper s2) {
            return Long.compare(s2.tcpBytesSent, s1.tcpBytesSent);
        }
    }
    public class SortAlarmByWakeUp implements Comparator<WakeupAlarm.AlarmInfo> {
        @Override
        public int compare(WakeupAlarm.AlarmInfo s1, WakeupAlarm.AlarmInfo s2) {
            return Integer.compare(s2.wakeupNum, s1.wakeupNum);
        }
    }


}
