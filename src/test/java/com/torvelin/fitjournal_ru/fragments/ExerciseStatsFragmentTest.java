/*
 * Checks the per-exercise progress chart opened from the home screen's bench slot against three
 * sets of exercise 3 written into the database. It verifies the default per-day values, the x-axis
 * date label, and how the measure and period spinners change the plotted points. It then opens the
 * deadlift slot, which has no sets, and expects an empty chart showing the no-data text.
 */
package com.torvelin.fitjournal_ru.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.rey.material.widget.Spinner;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExerciseStatsFragmentTest {

    private static String daysAgo(int days) {
        // The multiplication is done in long: 100 days is 8,640,000,000 ms, which does not fit in
        // an int.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** The chart's y values in order. */
    private static List<Float> values(LineChart chart) {
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++)
            values.add(set.getEntryForIndex(i).getY());
        return values;
    }

    @Test
    public void periodAndMeasureGiveTheChartsDataAndNoResultsShowTheNoDataText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SQLiteDatabase database = ExternalDbOpenHelper.getInstance(activity).openDataBase();
        ExternalDbOpenHelper helper = ExternalDbOpenHelper.getInstance(activity);
        // One set 100 days ago (70 x 8) and two sets two days ago (60 x 12 and 80 x 5), all for
        // Bench press.
        helper.addSetForDay(database, 3, "70.0", "8", daysAgo(100), "", "0");
        helper.addSetForDay(database, 3, "60.0", "12", daysAgo(2), "", "0");
        helper.addSetForDay(database, 3, "80.0", "5", daysAgo(2), "", "0");
        // The bench slot on the home screen opens the stats for exercise 3.
        activity.findViewById(R.id.bench_layout).performClick();
        ShadowLooper.idleMainLooper();

        LineChart chart = (LineChart) activity.findViewById(R.id.chart);
        assertEquals("Bench press", activity.getTitle());
        // The default view plots one point per day, the day's heaviest weight: 70 for the old day,
        // then 80 (not 60) for two days ago.
        assertEquals(List.of(70f, 80f), values(chart));
        // For a yyyy-MM-dd date, substring(8) is the day and substring(5, 7) the month number, so
        // month 05 selects month_name[4]; the label of point 1 is the day followed by that month
        // name.
        assertEquals(daysAgo(2).substring(8) + " " + activity.getResources().getStringArray(R.array.month_name)
                [Integer.parseInt(daysAgo(2).substring(5, 7)) - 1],
                chart.getXAxis().getValueFormatter().getFormattedValue(1, chart.getXAxis()));
        ((Spinner) activity.findViewById(R.id.measure_spinner)).setSelection(1);
        // Measure index 1 switches to the day's highest reps: 8, then 12 from the 60 x 12 set.
        assertEquals(List.of(8f, 12f), values(chart));
        ((Spinner) activity.findViewById(R.id.period_spinner)).setSelection(0);
        // Period index 0 is a shorter window that drops the set from 100 days ago, leaving only
        // 12.
        assertEquals(List.of(12f), values(chart));

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The deadlift slot's exercise has no sets, so the chart has no data and shows
        // workout_no_data instead.
        activity.findViewById(R.id.dead_layout).performClick();
        ShadowLooper.idleMainLooper();
        chart = (LineChart) activity.findViewById(R.id.chart);
        assertNull(chart.getData());
        assertEquals(activity.getString(R.string.workout_no_data), chart.getNoDataText());
    }
}
