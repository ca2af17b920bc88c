/*
 * Robolectric tests of the day log screen. setUp writes sets, a workout duration and a meal for
 * one day through the database helper, then opens LogActivity on that day. page moves the pager to
 * a tab and lays out that tab's fragment so its views can be read, and text and slices read labels
 * and pie entries from it. The first test checks the figures derived from the stored rows, and the
 * second removes an exercise and checks which rows remain in personal_results.
 */
package com.torvelin.fitjournal_ru.activities;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    /**
     * Day under test. The set logged on the following day must stay out of all of its figures.
     */
    private static final String DAY = "2024-05-01";
    private LogActivity activity;
    private SQLiteDatabase database;

    @Before
    public void setUp() {
        ExternalDbOpenHelper helper = ExternalDbOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        database = helper.openDataBase();
        // Exercise 3 gets two sets on DAY (60 x 10 and 50 x 8) and one set on the next day.
        // Exercise 60 gets one set whose 5 and 30 show as 5 km and 30 min.
        helper.addSetForDay(database, 3, "60", "10", DAY, "", "0");
        helper.addSetForDay(database, 3, "50", "8", DAY, "slow", "0");
        helper.addSetForDay(database, 60, "5", "30", DAY, "", "0");
        helper.addSetForDay(database, 3, "70", "5", "2024-05-02", "", "0");
        // 1530000 ms is 1530 s, which the summary shows as 00:25:30.
        helper.addDuration(database, DAY, 1530000);
        helper.createMeal(database, "Lunch", DAY, 30, 40, 10, 370, "");
        activity = Robolectric.buildActivity(LogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LogActivity.class)
                        .putExtra("LOG_DATE", DAY)).setup().get();
        // Runs work posted during setup before any view is read.
        ShadowLooper.idleMainLooper();
    }

    /** The view of the page at position, after it was shown. */
    private View page(int position) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(position);
        // Lets the pager attach the fragment for the new position before the fragment list is
        // searched.
        ShadowLooper.idleMainLooper();
        // Index order has to match the tabs: 0 summary, 1 history, 2 nutrition.
        Class<?>[] pages = {LogActivity.LogSummaryFragment.class,
                LogActivity.LogHistoryFragment.class, LogActivity.LogNutritionFragment.class};
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (pages[position].isInstance(fragment)) {
                View view = fragment.getView();
                // Without a measure and layout pass, lists inside the page have no bound rows, and
                // findViewHolderForAdapterPosition returns null.
                view.measure(0, 0);
                view.layout(0, 0, 480, 2000);
                return view;
            }
        }
        // Reached when no fragment of that class is attached; the caller then fails on the null
        // view.
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Joins every entry of data set 0 as label, value and "; ". Values are floats, so a count of 1
     * prints as 1.0.
     */
    private static String slices(View page) {
        IDataSet<?> set = ((PieChart) page.findViewById(R.id.pie_chart)).getData().getDataSetByIndex(0);
        StringBuilder slices = new StringBuilder();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = (PieEntry) set.getEntryForIndex(i);
            slices.append(entry.getLabel()).append(' ').append(entry.getY()).append("; ");
        }
        return slices.toString();
    }

    @Test
    public void summaryAndNutritionShowTheDaysFigures() {
        assertEquals("May 01, 2024", activity.getSupportActionBar().getTitle().toString());
        View summary = page(0);
        assertEquals("00:25:30", text(summary, R.id.duration_text));
        // Only the two exercise-3 sets count: 60 x 10 + 50 x 8 = 1000 kg and 10 + 8 = 18 reps.
        assertEquals("2 sets", text(summary, R.id.sets_text));
        assertEquals("1000 kg", text(summary, R.id.weight_text));
        assertEquals("18 reps", text(summary, R.id.reps_text));
        assertEquals("30 min", text(summary, R.id.cardio_text));
        assertEquals("5 km", text(summary, R.id.distance_text));
        assertEquals("~150 kcal", text(summary, R.id.calorie_text));
        // One slice per exercise group, sized by its number of sets: two for exercise 3 and one
        // for exercise 60.
        assertEquals("Middle chest 2.0; Running 1.0; ", slices(summary));

        View nutrition = page(2);
        assertEquals("30", text(nutrition, R.id.protein_num));
        assertEquals("370", text(nutrition, R.id.calorie_num));
        // The meal's 30, 40 and 10 appear as protein 30, carbs 40 and fat 10, with the slices
        // ordered protein, fat, carbs.
        assertEquals("Protein 30.0; Fat 10.0; Carbs 40.0; ", slices(nutrition));
        assertEquals(View.GONE, nutrition.findViewById(R.id.today_no_data).getVisibility());
        assertEquals(1, ((RecyclerView) nutrition.findViewById(R.id.meals_list)).getAdapter().getItemCount());
    }

    @Test
    public void exercisesOfTheDayListTheirSetsAndAreRemoved() {
        RecyclerView list = (RecyclerView) page(1).findViewById(R.id.history_list);
        // One item per exercise on DAY (3 and 60). The next day's set adds no item.
        assertEquals(2, list.getAdapter().getItemCount());
        View bench = list.findViewHolderForAdapterPosition(0).itemView;
        // In this list the history_date view holds the exercise name.
        assertEquals("Bench press", text(bench, R.id.history_date));
        ViewGroup sets = (ViewGroup) bench.findViewById(R.id.sets_layout);
        assertEquals(2, sets.getChildCount());
        assertEquals("50 kg x 8 reps", text(sets.getChildAt(1), R.id.set_info));
        assertEquals("'slow'", text(sets.getChildAt(1), R.id.set_comment));

        bench.findViewById(R.id.remove_data).performClick();
        ShadowLooper.idleMainLooper();
        // Removal waits for this confirm dialog, and its positive button deletes the exercise's
        // rows for DAY.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // Both bench rows of DAY are gone, while the cardio set and the 2024-05-02 set remain.
        assertEquals("60 2024-05-01, 3 2024-05-02", DatabaseUtils.stringForQuery(database,
                "SELECT GROUP_CONCAT(exercise_id || ' ' || result_date, ', ') FROM personal_results", null));
    }
}
