/*
 * Checks the nutrition screen against meals, a calorie target and water entries written straight
 * into the app database before the screen opens. setUp seeds two meals dated today and one older
 * meal, then opens the screen through the drawer; the tests read today's totals, the macro pie
 * chart and the stored target and water. Dialogs are driven through their positive button, and a
 * drawer round trip shows that the values are re-read from storage. A Persian-locale run checks
 * that dates are still written with ASCII digits.
 */
package com.torvelin.fitjournal_ru.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.AddMealActivity;
import com.torvelin.fitjournal_ru.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DietHomeFragmentTest {

    /**
     * Formatting with Locale.US keeps ASCII digits, so this string matches dates in the database
     * even when the test runs under another locale.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    private MainActivity activity;
    private SQLiteDatabase database;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The helper is a shared instance, so rows written here are the ones the fragment reads
        // when it loads.
        ExternalDbOpenHelper helper = ExternalDbOpenHelper.getInstance(activity);
        database = helper.openDataBase();
        // The expected totals below (30, 50, 15, 455) are the column sums of these two rows; the
        // "Old" row, dated 2020-01-01, must be left out of today's figures.
        helper.createMeal(database, "Meal 1", today, 10, 20, 5, 165, "");
        helper.createMeal(database, "Meal 2", today, 20, 30, 10, 290, "");
        helper.createMeal(database, "Old", "2020-01-01", 99, 99, 99, 0, "");
        // Drawer position 4 opens the nutrition screen; idling commits the fragment so its views
        // exist.
        activity.getNavDrawerList().performItemClick(null, 4, 0);
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysTotalsMealsAndMacroPieAndOpensAddMeal() {
        assertEquals("Nutrition", activity.getTitle().toString());
        assertEquals("30", text(R.id.protein_num));
        assertEquals("50", text(R.id.carb_num));
        assertEquals("15", text(R.id.fat_num));
        // The calorie total is 165 + 290 = 455, with no water logged yet.
        assertEquals("455", text(R.id.calorie_num));
        assertEquals("2 meals", text(R.id.meal_count));
        assertEquals("Drink some water", text(R.id.water_count));

        PieChart chart = (PieChart) activity.findViewById(R.id.pie_chart);
        // Entry index 1 of the pie is fat, valued at the 15 grams summed above.
        PieEntry fat = (PieEntry) chart.getData().getDataSetByIndex(0).getEntryForIndex(1);
        assertEquals("Fat", fat.getLabel());
        assertEquals(15f, fat.getY(), 0);

        // The add-food button starts AddMealActivity, which Robolectric records instead of
        // launching.
        activity.findViewById(R.id.add_food).performClick();
        assertEquals(AddMealActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void calorieTargetAndWaterAreStoredAndANonNumberIsRefused() {
        // The target dialog is built on click and shown after the looper idles, so it is fetched
        // afterwards as the latest dialog.
        activity.findViewById(R.id.add_target).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.target_calories)).setText("2000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stored target is shown on two lines with the unit text.
        assertEquals("2000\nkcal a day", text(R.id.calorie_count));

        // "a lot" cannot be parsed as a number, so a toast appears and no row reaches the water
        // table.
        addWater("a lot");
        assertEquals("Enter the values as numbers", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "water"));
        addWater("1.5");
        addWater("1");
        // Water amounts add up: 1.5 + 1 shows as 2.5 liters.
        assertEquals("2.5 liters", text(R.id.water_count));

        // Both survive a new visit to the screen.
        activity.getNavDrawerList().performItemClick(null, 1, 0);
        // Leaving for drawer position 1 and coming back rebuilds the screen, so both values must
        // be read back from storage.
        ShadowLooper.idleMainLooper();
        activity.getNavDrawerList().performItemClick(null, 4, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("2000\nkcal a day", text(R.id.calorie_count));
        assertEquals("2.5 liters", text(R.id.water_count));
    }

    @Test
    @Config(qualifiers = "fa")
    public void todayKeepsAsciiDigitsInALanguageWithOtherDigits() {
        assertEquals("30", text(R.id.protein_num));
        addWater("1");
        // The stored water date must equal the US-formatted today, which shows that ASCII digits
        // are kept.
        assertEquals(today, DatabaseUtils.stringForQuery(database, "SELECT date FROM water", null));
    }

    /**
     * Opens the water dialog, types the amount and confirms it; invalid amounts end in a toast
     * instead of a stored row.
     */
    private void addWater(String amount) {
        activity.findViewById(R.id.add_water).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.water_amount)).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
