/*
 * Robolectric tests of the profile screen and of the detail list for one measurement. Rows are
 * inserted straight into personal_measurements, and the profile is opened by clicking the profile
 * view. The assertions read TextViews, toasts, the AlertDialogs the screen shows, the "mysettings"
 * shared preferences and the table's row count. The first test covers the latest value shown per
 * type and the name and height dialogs. The second covers the weight list: listing, adding,
 * replacing a value on a day that already has one, and deleting a single row.
 */
package com.torvelin.fitjournal_ru.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalDataFragmentTest {

    private MainActivity activity;
    private SQLiteDatabase database;

    @Before
    public void setUp() {
        // The latest values are read by an AsyncTask: run it in place, its result on the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        database = ExternalDbOpenHelper.getInstance(activity).openDataBase();
    }

    private void openProfile() {
        activity.findViewById(R.id.profile).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dialogs set their buttons' listeners in onShow, which the looper delivers. */
    private static AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void addMeasurement(String type, String value, String date) {
        // Bound arguments carry the value as the exact text given, so "80.5" is stored as written.
        // Every row gets the fixed time 10:00, so only the date tells same-type rows apart.
        database.execSQL("INSERT INTO personal_measurements (value, type, measurement_date, "
                + "measurement_time) VALUES (?, ?, ?, '10:00')", new Object[]{value, type, date});
    }

    @Test
    public void profileShowsLatestMeasurementsAndEditsNameAndHeight() {
        // Of the two weights, the profile must show 80.5, the later one. The thighs row is
        // expected in hips_value, and fat, which has no row, shows "-".
        addMeasurement("weight", "82", "2024-01-01");
        addMeasurement("weight", "80.5", "2024-02-01");
        addMeasurement("thighs", "60", "2024-02-01");
        openProfile();

        assertEquals("80.5", text(R.id.weight_value));
        assertEquals(activity.getString(R.string.unit_kg), text(R.id.weight_unit));
        assertEquals("60", text(R.id.hips_value));
        assertEquals("-", text(R.id.fat_value));

        // The dialogs write to this preferences file under the keys "name" and "height", so the
        // test reads the stored values back from the same place.
        SharedPreferences settings = activity.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        activity.findViewById(R.id.user_name).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.custom_et_name)).setText("Anna");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Anna", text(R.id.name_value));
        assertEquals("Anna", settings.getString("name", null));

        // An empty height is stored as the "not set" label.
        activity.findViewById(R.id.user_height).performClick();
        // The positive button is pressed without typing anything in the height field.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.value_empty), text(R.id.height_value));
        assertEquals(activity.getString(R.string.value_empty), settings.getString("height", null));
    }

    @Test
    public void measureDetailsListAddUpdateAndRemove() {
        // Only the two weight rows belong to the weight list. The hips row has the same value, 82,
        // and the same day as the first weight, which the final delete relies on.
        addMeasurement("weight", "82", "2024-01-01");
        addMeasurement("weight", "80.5", "2024-02-01");
        addMeasurement("chest", "100", "2024-02-01");
        addMeasurement("hips", "82", "2024-01-01");
        openProfile();
        activity.findViewById(R.id.user_weight).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.user_weight), activity.getTitle().toString());
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("80.5", value(0));
        // The difference is the newest value minus the one before it, shown with two decimals:
        // 80.5 − 82 = −1.50. After 79 is added, it is 79 − 80.5, again −1.50.
        assertEquals("-1.50", difference());

        activity.findViewById(R.id.add_measurement).performClick();
        AlertDialog dialog = latestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With an empty field, the positive button only shows the add_value toast and leaves the
        // dialog open.
        assertEquals(activity.getString(R.string.add_value), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.custom_et)).setText("79");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("79.0", value(0));
        assertEquals("-1.50", difference());

        // A value for a day that has one replaces it.
        activity.findViewById(R.id.add_measurement).performClick();
        dialog = latestDialog();
        dialog.findViewById(R.id.date_button).performClick();
        ShadowLooper.idleMainLooper();
        // The date picker is a DialogFragment added last to the fragment manager, so it is taken
        // from the end of the fragment list.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
        ((DatePickerDialog) picker.getDialog()).date(1, 1, 2024);
        picker.getDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(R.id.custom_et)).setText("80");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.record_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(3, list().getAdapter().getItemCount());
        // The new 80 sits second, below 79 and where 80.5 was, and the row count stays at 3. So it
        // replaced that day's value, and the difference becomes 79 − 80 = −1.00.
        assertEquals("80.0", value(1));
        assertEquals("-1.00", difference());

        // Removing the newest row (79) takes the table from 5 rows (4 inserted plus the one added)
        // to 4.
        list().getChildAt(0).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(4, DatabaseUtils.queryNumEntries(database, "personal_measurements"));

        // Only this row goes, not another part's row of the same value and day.
        list().getChildAt(1).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(3, DatabaseUtils.queryNumEntries(database, "personal_measurements"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.measurement_list);
        // Measuring and laying out with fixed bounds makes the RecyclerView create its child
        // views. Without that, getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private String value(int row) {
        return ((TextView) list().getChildAt(row).findViewById(R.id.measure_value)).getText().toString();
    }

    private String difference() {
        return text(R.id.difference_value);
    }
}
