/*
 * Drives AddMealActivity through its meal lists and dialogs and checks each action against the
 * meals and saved_meals tables. setUp stores one meal for today, one for 2024-05-01 and one saved
 * meal, then starts the activity, so the day list opens with today's single meal. The helpers lay
 * out a list so its holders exist, tap a row and pick a dialog option, fill the protein, carbs and
 * fat fields and press OK, and read a day's meals back as title, protein and calories.
 */
package com.torvelin.fitjournal_ru.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AddMealActivityTest {

    /**
     * The toast text expected for every rejected form, including a missing meal name.
     */
    private static final String ERROR = "Enter the values as numbers";
    /**
     * Formatted once per test instance; this is the date the activity opens on, which is why only
     * Meal 1 appears at first.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private AddMealActivity activity;
    private SQLiteDatabase database;

    @Before
    public void setUp() {
        ExternalDbOpenHelper helper = ExternalDbOpenHelper.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication());
        database = helper.openDataBase();
        helper.createMeal(database, "Meal 1", today, 10, 20, 5, 165, "");
        helper.createMeal(database, "Lunch", "2024-05-01", 30, 40, 10, 370, "");
        helper.createSavedMeal(database, "Oats", null, 12, 60, 6, 342, "");
        activity = Robolectric.buildActivity(AddMealActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView list(int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // A RecyclerView binds holders only after measure and layout; without this,
        // findViewHolderForAdapterPosition would return null for every row, and a height of 2000
        // leaves room for all the rows used here.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Taps a row of a meal list and picks an option (0 edit, 1 save / add to the day, 2 remove). */
    private void pick(int listId, int row, int option) {
        list(listId).findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog form(String protein, String carbs, String fat) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.add_protein)).setText(protein);
        ((EditText) dialog.findViewById(R.id.add_carbs)).setText(carbs);
        ((EditText) dialog.findViewById(R.id.add_fat)).setText(fat);
        // The form is submitted with the dialog's positive button; the returned dialog lets
        // callers check whether it stayed open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private String mealsOf(String date) {
        // GROUP_CONCAT over no rows gives NULL, so IFNULL makes an empty day read as an empty
        // string.
        return DatabaseUtils.stringForQuery(database, "SELECT IFNULL(GROUP_CONCAT(title || ' '"
                + " || protein || ' ' || calories, ', '), '') FROM meals WHERE date = ?",
                new String[]{date});
    }

    @Test
    public void addingAMealNeedsProteinCarbsAndFatAsNumbers() {
        assertEquals(1, list(R.id.meal_list).getAdapter().getItemCount());
        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();

        // An empty carbs field and the comma decimal "1,5" are both refused: the dialog stays open
        // and the error toast shows. The toast is reset between the two checks so the second one
        // sees a fresh toast.
        assertTrue(form("20", "", "10").isShowing());
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertTrue(form("20", "30", "1,5").isShowing());
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());

        assertTrue(!form("20", "30", "10").isShowing());
        // The new meal is titled Meal 2, and its stored calories match 4 per gram of protein and
        // carbs plus 9 per gram of fat: 20*4 + 30*4 + 10*9 = 290.
        assertEquals("Meal 1 10.0 165.0, Meal 2 20.0 290.0", mealsOf(today));
        RecyclerView list = list(R.id.meal_list);
        assertEquals("Meal 2", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.meal_title)).getText().toString());
    }

    @Test
    public void aMealIsEditedSavedAndRemoved() {
        pick(R.id.meal_list, 0, 0);
        form("20", "20", "5");
        // Editing to 20, 20, 5 recomputes the calories to 20*4 + 20*4 + 5*9 = 205, both in the
        // table and on the row.
        assertEquals("Meal 1 20.0 205.0", mealsOf(today));
        assertEquals("205.0", ((TextView) list(R.id.meal_list).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.meal_calories)).getText().toString());

        // Option 1 on a day's meal copies it into the saved meals, after Oats.
        pick(R.id.meal_list, 0, 1);
        assertEquals("Oats, Meal 1", DatabaseUtils.stringForQuery(database,
                "SELECT GROUP_CONCAT(title, ', ') FROM saved_meals", null));
        assertEquals(2, list(R.id.saved_meal_list).getAdapter().getItemCount());

        // The copy on my meals is the saved one: removing it leaves the other one.
        pick(R.id.saved_meal_list, 1, 2);
        assertEquals("Oats", DatabaseUtils.stringForQuery(database,
                "SELECT GROUP_CONCAT(title, ', ') FROM saved_meals", null));

        pick(R.id.meal_list, 0, 2);
        assertEquals("", mealsOf(today));
        assertEquals(0, list(R.id.meal_list).getAdapter().getItemCount());
    }

    @Test
    public void aSavedMealIsEditedAddedToTheDayAndRemoved() {
        pick(R.id.saved_meal_list, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.meal_name)).setText("");
        // Clearing the name makes the save fail with the same error toast that a bad number gives.
        form("12", "60", "6");
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.meal_name)).setText("Porridge");
        form("12", "60", "6");
        assertEquals("Porridge", DatabaseUtils.stringForQuery(database,
                "SELECT title FROM saved_meals", null));

        // Adding the saved meal to the day stores it under today's date with 12.0 protein and 342
        // calories (12*4 + 60*4 + 6*9), after Meal 1.
        pick(R.id.saved_meal_list, 0, 1);
        assertEquals("Meal 1 10.0 165.0, Porridge 12.0 342.0", mealsOf(today));
        assertEquals(2, list(R.id.meal_list).getAdapter().getItemCount());
        // The copy on the day's list is that day's meal: removing it leaves the other one.
        pick(R.id.meal_list, 1, 2);
        assertEquals("Meal 1 10.0 165.0", mealsOf(today));

        // Removing the last saved meal empties both the table and its list.
        pick(R.id.saved_meal_list, 0, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "saved_meals"));
        assertEquals(0, list(R.id.saved_meal_list).getAdapter().getItemCount());
    }

    @Test
    public void changingTheDateShowsThatDaysMeals() {
        // The date picker is found among the support fragments, and the last DialogFragment found
        // is used.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.change_date));
        ShadowLooper.idleMainLooper();
        DialogFragment picker = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                picker = (DialogFragment) fragment;
            }
        }
        ((DatePickerDialog) picker.getDialog()).date(1, 4, 2024);
        // date(1, 4, 2024) takes a zero-based month, so 4 is May, as the title May 01, 2024
        // confirms; the positive action applies the date.
        picker.getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("May 01, 2024", activity.getTitle().toString());
        // Only Lunch was stored for that day.
        assertEquals(1, list(R.id.meal_list).getAdapter().getItemCount());
        assertEquals("Lunch", ((TextView) list(R.id.meal_list).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.meal_title)).getText().toString());

        pick(R.id.saved_meal_list, 0, 1);
        // A saved meal added now goes to the picked date, not to today, and follows Lunch.
        assertEquals("Lunch 30.0 370.0, Oats 12.0 342.0", mealsOf("2024-05-01"));
        assertEquals(2, list(R.id.meal_list).getAdapter().getItemCount());
    }
}
