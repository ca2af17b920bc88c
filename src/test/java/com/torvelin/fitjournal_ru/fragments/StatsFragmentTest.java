/*
 * Robolectric tests for the statistics screen, opened from drawer entry 7 over a database seeded
 * with dates counted back from today. setUp writes workout sets for two exercises, meals, water
 * and personal measurements at dates from one day to two months back, so which rows fall in a
 * period does not depend on the run date. show sets the four spinners, presses show_stats and
 * turns the chart's first data set into "x:y" pairs, or returns null when the chart holds no data.
 * Spinner picks persist between show calls, so each expected string depends on the picks made
 * earlier in the same test.
 */
package com.torvelin.fitjournal_ru.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.rey.material.widget.Spinner;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatsFragmentTest {

    private MainActivity activity;
    private LineChart chart;

    /**
     * Returns the date the given number of days before now, in the yyyy-MM-dd form used for the
     * seeded rows.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExternalDbOpenHelper helper = ExternalDbOpenHelper.getInstance(activity);
        SQLiteDatabase database = helper.openDataBase();
        // Exercise 290 gets one set of 140 by 3; exercise 3 gets four sets over three dates, two
        // of them on the same date, so the best per date is picked.
        helper.addSetForDay(database, 290, "140", "3", daysAgo(3), "", "0");
        helper.addSetForDay(database, 3, "50", "10", daysAgo(60), "", "0");
        helper.addSetForDay(database, 3, "60", "10", daysAgo(20), "", "0");
        helper.addSetForDay(database, 3, "70", "5", daysAgo(20), "", "0");
        helper.addSetForDay(database, 3, "72.5", "6", daysAgo(5), "", "0");
        // Two meals on one date are summed per date: 165 + 290 = 455.
        helper.createMeal(database, "Meal 1", daysAgo(2), 10, 20, 5, 165, "");
        helper.createMeal(database, "Meal 2", daysAgo(2), 20, 30, 10, 290, "");
        helper.createMeal(database, "Meal 1", daysAgo(1), 30, 40, 10, 370, "");
        helper.addWater(database, daysAgo(1), 1.5f);
        // The bind arguments fill the three dates in row order.
        database.execSQL("INSERT INTO personal_measurements (value, type, measurement_date) VALUES "
                + "('80.5', 'weight', ?), ('79', 'weight', ?), ('40', 'arms', ?)",
                new String[]{daysAgo(10), daysAgo(1), daysAgo(1)});
        // Position 7 opens the screen whose title the first test checks as "Statistics".
        activity.getNavDrawerList().performItemClick(null, 7, 0);
        ShadowLooper.idleMainLooper();
        chart = (LineChart) activity.findViewById(R.id.chart);
    }

    /** Picks an entry of each spinner (-1 keeps it), shows the chart and reads its points. */
    private String show(int category, int item, int measure, int period) {
        int[] ids = {R.id.stat_type, R.id.type_list, R.id.weight_reps_spinner, R.id.period_spinner};
        int[] picks = {category, item, measure, period};
        for (int i = 0; i < ids.length; i++) {
            // -1 leaves that spinner on its current pick.
            if (picks[i] >= 0) {
                ((Spinner) activity.findViewById(ids[i])).setSelection(picks[i]);
            }
        }
        activity.findViewById(R.id.show_stats).performClick();
        // A cleared chart holds no data.
        if (chart.getData() == null) {
            return null;
        }
        IDataSet<?> set = chart.getData().getDataSetByIndex(0);
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            // x is the entry's index on the axis; y keeps its fraction, e.g. 72.5.
            points.append((int) entry.getX()).append(':').append(entry.getY()).append(' ');
        }
        return points.toString().trim();
    }

    @Test
    public void workoutsGiveTheBestWeightOrRepsOfEachDateInThePeriod() {
        assertEquals("Statistics", activity.getTitle().toString());
        // Six months (the period it starts on) of bench press, the first exercise with results.
        assertEquals("0:50.0 1:70.0 2:72.5", show(-1, -1, -1, -1));
        // Label for index 2, the set five days back: the day of month, a space, then the name from
        // month_name at month minus 1.
        String label = daysAgo(5).substring(8) + " "
                + activity.getResources().getStringArray(R.array.month_name)[
                Integer.parseInt(daysAgo(5).substring(5, 7)) - 1];
        assertEquals(label, chart.getXAxis().getValueFormatter().getFormattedValue(2, null));

        // Period 0 drops the set from 60 days back, leaving 70 (best of 60 and 70 on one date) and
        // 72.5.
        assertEquals("0:70.0 1:72.5", show(-1, -1, -1, 0));
        // Reps with period 0 still picked: best 10 (of 10 and 5), then 6.
        assertEquals("0:10.0 1:6.0", show(-1, -1, 1, -1));
        // Item 1, with reps still picked, gives the single set's 3 reps.
        assertEquals("0:3.0", show(-1, 1, -1, -1));

        // No cardio has results: the chart is cleared.
        assertNull(show(1, -1, -1, -1));
    }

    @Test
    public void nutritionAndMeasurementsGiveTheirValueOfEachDate() {
        // Category 2 with period 0: item 0 sums to 455 and 370 per date, item 2 sums 5 + 10 = 15
        // and 10, and item 4 is the one water entry of 1.5.
        assertEquals("0:455.0 1:370.0", show(2, 0, -1, 0));
        assertEquals("0:15.0 1:10.0", show(2, 2, -1, 0));
        assertEquals("0:1.5", show(2, 4, -1, 0));
        // Category 3: item 0 gives the two weight rows, item 6 the single arms row, and item 2
        // matches no rows, which clears the chart.
        assertEquals("0:80.5 1:79.0", show(3, 0, -1, 0));
        assertEquals("0:40.0", show(3, 6, -1, 0));
        assertNull(show(3, 2, -1, 0));
    }

    @Test
    public void measurementsKeepTheirFractionsAfterRepsWerePicked() {
        // Reps is picked first; the measurement values after it still keep their .5.
        assertEquals("0:10.0 1:6.0", show(-1, -1, 1, 0));
        assertEquals("0:80.5 1:79.0", show(3, 0, -1, 0));
    }
}
