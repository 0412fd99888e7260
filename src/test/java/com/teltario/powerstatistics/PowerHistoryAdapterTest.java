/*
 * Tests how PowerHistoryAdapter writes a row's value for each show type: a percentage with two
 * decimals plus a progress bar, a duration in the largest whole unit, or a plain wakeup count.
 * row() builds a one-item adapter, sets the show type before asking for the view, and inflates a
 * fresh row by passing a null convertView. setData is checked on its own, through getCount and
 * getItem.
 */
package com.teltario.powerstatistics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerHistoryAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The row that the ranking view of showType draws for one item. */
    private View row(int showType, double value, double percentageNormal) {
        List<RankItem> items = new ArrayList<RankItem>();
        // The fourth argument is the value that the row formats, and the last one sets the
        // progress bar.
        items.add(new RankItem("com.example", "Example", null, value, 0, percentageNormal));
        PowerHistoryAdapter adapter = new PowerHistoryAdapter(context, items);
        adapter.setShowType(showType);
        return adapter.getView(0, null, new FrameLayout(context));
    }

    private static String value(View row) {
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void percentageViewsShowTwoDecimalsAndTheNormalisedBar() {
        View row = row(PowerHistory.TYPE_ALL, 12.345, 40.9);
        assertEquals("Example", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // 12.345 shows as "12.35%", while 3.5 below is padded to "3.50%".
        assertEquals("12.35%", value(row));
        // A percentageNormal of 40.9 gives progress 40, so the fraction is dropped rather than
        // rounded.
        assertEquals(40, ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
        assertEquals("3.50%", value(row(PowerHistory.TYPE_SYSTEM, 3.5, 100)));
    }

    @Test
    public void timeViewsUseTheLargestWholeUnit() {
        // 999 ms stays in milliseconds because it is under one second.
        assertEquals("999 milliseconds", value(row(PowerHistory.TYPE_CPUTIME, 999, 0)));
        // Seconds and minutes are whole numbers with the remainder dropped: 1999 ms gives "1
        // second" and 90000 ms (1.5 minutes) gives "1 minute", both singular.
        assertEquals("1 second", value(row(PowerHistory.TYPE_BGCPUTIME, 1999, 0)));
        assertEquals("1 minute", value(row(PowerHistory.TYPE_WAKELOCKTIME, 90000, 0)));
        // Hours and days keep one decimal: 5400000 ms is 1.5 hours, 3600000 ms is "1.0 hour"
        // (still singular), and 216000000 ms is 2.5 days.
        assertEquals("1.5 hours", value(row(PowerHistory.TYPE_BGWAKELOCKTIME, 5400000, 0)));
        assertEquals("1.0 hour", value(row(PowerHistory.TYPE_CPUTIME, 3600000, 0)));
        assertEquals("2.5 days", value(row(PowerHistory.TYPE_CPUTIME, 216000000, 0)));
    }

    @Test
    public void setDataChangesTheRowsShown() {
        List<RankItem> shown = new ArrayList<RankItem>();
        shown.add(new RankItem("com.example", "Example", null, 1, 0, 0));
        PowerHistoryAdapter adapter = new PowerHistoryAdapter(context, shown);
        // The new list is a copy of the shown one plus a second item. The count of 2 therefore
        // shows that setData replaced the rows.
        List<RankItem> next = new ArrayList<RankItem>(shown);
        next.add(new RankItem("com.example.two", "Two", null, 2, 0, 0));

        adapter.setData(next);
        assertEquals(2, adapter.getCount());
        assertEquals("com.example.two", adapter.getItem(1).pkgName);
    }

    @Test
    public void wakeupViewShowsThePlainCount() {
        // 7.9 shows as "7", with the fraction dropped and no unit; the 100 for the bar plays no
        // part in the text.
        assertEquals("7", value(row(PowerHistory.TYPE_WAKEUP, 7.9, 100)));
    }
}
