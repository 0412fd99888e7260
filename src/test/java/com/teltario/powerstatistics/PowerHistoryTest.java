/*
 * Tests two parts of PowerHistory without starting it as an activity. Its comparators, SortSipper
 * and SortAlarmByWakeUp, are inner classes, so they are created through a plain PowerHistory
 * instance with activity.new. MyArrayAdapter is reached by reflection, with that same instance
 * passed as its enclosing object.
 */
package com.teltario.powerstatistics;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import android.content.Context;
import android.os.BatteryStats;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PowerHistory itself can't be created here (see README), so these reach its ranking order and
 * its action-bar list through a bare instance.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerHistoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is created with a plain constructor and no activity lifecycle. It serves only as the
     * enclosing instance for the inner classes.
     */
    private final PowerHistory activity = new PowerHistory();

    private BatterySipper sipper(double value) {
        // The single value in the array is the amount that SortSipper ranks by. The unstubbed Uid
        // mock returns 0 from getUid.
        return new BatterySipper(context, "app", BatterySipper.DrainType.APP,
                mock(BatteryStats.Uid.class), new double[] {value});
    }

    @Test
    public void rankingPutsTheLargestFirstAndKeepsTiesInPlace() {
        BatterySipper first = sipper(0), second = sipper(0), largest = sipper(3);
        List<BatterySipper> sippers = new ArrayList<BatterySipper>(Arrays.asList(first, second, largest));
        // Collections.sort is stable, so the expected order (largest, first, second) shows two
        // things. The ranking is descending, and the comparator returns 0 for equal values instead
        // of breaking ties.
        Collections.sort(sippers, activity.new SortSipper());
        assertEquals(Arrays.asList(largest, first, second), sippers);

        WakeupAlarm alarms = new WakeupAlarm(context);
        WakeupAlarm.AlarmInfo once = alarms.new AlarmInfo(), alsoOnce = alarms.new AlarmInfo();
        // Both alarms have one wakeup, so an unchanged order shows that SortAlarmByWakeUp treats
        // them as equal.
        once.wakeupNum = alsoOnce.wakeupNum = 1;
        List<WakeupAlarm.AlarmInfo> infos = new ArrayList<WakeupAlarm.AlarmInfo>(Arrays.asList(once, alsoOnce));
        Collections.sort(infos, activity.new SortAlarmByWakeUp());
        assertEquals(Arrays.asList(once, alsoOnce), infos);
    }

    @Test
    public void actionBarListShowsTheLabelOfTheRowItDraws() throws Exception {
        // The constructor's first parameter is PowerHistory, which shows that MyArrayAdapter is an
        // inner class. setAccessible is needed to call a constructor this class may not reach.
        Constructor<?> constructor = Class.forName(PowerHistory.class.getName() + "$MyArrayAdapter")
                .getDeclaredConstructor(PowerHistory.class, Context.class, int.class, int.class);
        constructor.setAccessible(true);
        ArrayAdapter<?> labels = (ArrayAdapter<?>) constructor.newInstance(activity, context,
                R.array.action_list, android.R.layout.simple_spinner_dropdown_item);
        FrameLayout parent = new FrameLayout(context);

        View view = labels.getView(0, null, parent);
        assertEquals(labels.getItem(0).toString(), ((TextView) view).getText().toString());
        // Passing the first row back as convertView checks that a recycled view is given the label
        // of its new position.
        View recycled = labels.getView(1, view, parent);
        assertEquals(labels.getItem(1).toString(), ((TextView) recycled).getText().toString());
    }
}
