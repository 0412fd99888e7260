/*
 * Draws ranked rows of title, icon, value text and progress bar from a list of RankItem. The value
 * text depends on showtype: a plain int for wakeup counts, a two-decimal percentage, or a duration
 * turned into a plural string by formatElapsedTime. showtype is static, so every instance shares
 * it, and the activity sets it before each rebind. setData does not notify, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.teltario.powerstatistics;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * Renders RankItem rows. setData swaps the list that getCount, getItem and getView read from.
 */
public class PowerHistoryAdapter extends ArrayAdapter<RankItem> {

	private static String TAG = "PowerHistoryAdapter";
	
	private List<RankItem> items;
	private LayoutInflater inflater;
	/**
	 * Static, so the show type is shared by all instances and outlives a single activity. It
	 * starts as 0, which is TYPE_ALL.
	 */
	private static int showtype = 0;

	public PowerHistoryAdapter(Context context, List<RankItem> items) {
		// The layout id -1 is never used because getView inflates its own layout, and getCount and
		// getItem read items rather than the superclass list.
		super(context, -1, items);
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(List<RankItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public RankItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG,"getView enter!!!");
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.powerhistorylist_adapter_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.value = (TextView) convertView.findViewById(R.id.value);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		RankItem rankitem = items.get(position);
		viewHolder.title.setText(rankitem.name);
		viewHolder.icon.setImageDrawable(rankitem.icon);
		// The default text is the value truncated to an int. Wakeup rows (TYPE_WAKEUP) keep this count,
		// and other types overwrite it below.
		viewHolder.value.setText(Integer.valueOf((int)rankitem.value).toString());
		// The bar gets percentageNormal truncated to int on every row type.
		viewHolder.progress.setProgress((int)rankitem.percentageNormal);
		// TYPE_ALL and TYPE_SYSTEM are percentages with two decimals, e.g. 12.345 shows as "12.35%".
		if (showtype==PowerHistory.TYPE_ALL || showtype==PowerHistory.TYPE_SYSTEM) {
			viewHolder.value.setText(String.format("%.2f%%", (float)rankitem.value));
		} else if (showtype==PowerHistory.TYPE_CPUTIME || showtype==PowerHistory.TYPE_BGCPUTIME
				|| showtype==PowerHistory.TYPE_WAKELOCKTIME || showtype==PowerHistory.TYPE_BGWAKELOCKTIME){
			viewHolder.value.setText(formatElapsedTime((int)rankitem.value));
		}
		return convertView;
	}

    // millis is a duration in milliseconds
    private String formatElapsedTime(int millis) {
        String value = "";
        int sec   = 0;
        int min   = 0;
        float hour  = 0;
        float day   = 0;

        // Anything under one second, zero included, is shown in milliseconds.
        if (millis/1000 == 0) {
            value = getContext().getResources().getQuantityString(R.plurals.time_millisecond,millis,millis);
        } else {
            sec = millis/1000;
            if (sec/60 == 0) {
                value = getContext().getResources().getQuantityString(R.plurals.time_second,sec,sec);
            } else if (sec/60/60 == 0) {
                min = sec/60;
                value = getContext().getResources().getQuantityString(R.plurals.time_minute,min,min);
            } else if (sec/60/60/24 == 0) {
                hour = sec/60.0f/60.0f;
                value = getContext().getResources().getQuantityString(R.plurals.time_hour,hour<1.1?1:2,hour);
            } else {
                day = sec/60.0f/60.0f/24.0f;
                value = getContext().getResources().getQuantityString(R.plurals.time_day,day<1.1?1:2,day);
            }
        }
        return value;
    }

	public void setShowType(int type) {
		showtype = type;
	}

	public int getShowType() {
		return showtype;
	}
	
	/**
	 * Caches the row's child views in the view tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView title;
		TextView value;
		ImageView icon;
		ProgressBar progress;
	}
}
