package com.torvelin.fitjournal_ru.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DescriptionActivityTest {

    private ExternalDbOpenHelper helper;
    private SQLiteDatabase database;

    @Before
    public void setUp() {
        helper = ExternalDbOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        database = helper.openDataBase();
    }

    private DescriptionActivity open(int exerciseId, boolean showRemove) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DescriptionActivity.class)
                .putExtra("TYPES_EXERCISE_ID", exerciseId).putExtra("TYPES_SHOW_REMOVE", showRemove);
        return Robolectric.buildActivity(DescriptionActivity.class, intent).setup().get();
    }

    private String text(DescriptionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheBestResultTheLastDateAndSearchTheVideo() {
        helper.addSetForDay(database, 3, "60.0", "10", "2024-05-01", "", "0");
        helper.addSetForDay(database, 3, "82.5", "5", "2024-05-03", "", "0");
        helper.addSetForDay(database, 3, "70.0", "8", "2024-05-03", "", "0");
        DescriptionActivity activity = open(3, false);

        assertEquals("Bench press", activity.getSupportActionBar().getTitle());
        assertEquals("82.5", text(activity, R.id.detail_result));
        assertEquals(activity.getString(R.string.unit_kg), text(activity, R.id.detail_measure));
        assertEquals(activity.monthsFull[4] + " 03", text(activity, R.id.detail_date));
        assertEquals("Lower the bar to the chest, press it up.", text(activity, R.id.description_text));

        activity.findViewById(R.id.watch_youtube).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("Bench press", search.getStringExtra("query"));
    }

    @Test
    public void historyListsDaysNewestFirstAndDeletesADayAndTheProTabOpensTheStore() {
        helper.addSetForDay(database, 290, "100.0", "5", "2024-05-01", "", "0");
        helper.addSetForDay(database, 290, "110.0", "3", "2024-05-08", "", "0");
        DescriptionActivity activity = open(290, false);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.upgrade).performClick();
        assertEquals("market://details?id=com.torvelin.fitjournal_pro",
                shadowOf(activity).getNextStartedActivity().getDataString());

        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.history_list);
        history.measure(0, 0);
        history.layout(0, 0, 1000, 3000);
        assertEquals(2, history.getChildCount());
        assertTrue(((TextView) history.getChildAt(0).findViewById(R.id.history_date)).getText()
                .toString().contains(" 08"));
        history.getChildAt(0).findViewById(R.id.remove_data).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "personal_results",
                "result_date = '2024-05-08'"));
    }

    private MenuItem menuItem(DescriptionActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Taps the dialog's own positive button after typing text into the field fieldId. */
    private void confirm(int fieldId, String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.findViewById(R.id.positive_btn).performClick();
    }

    @Test
    public void renameAndFavouriteOnAndOff() {
        DescriptionActivity activity = open(277, false);
        activity.onOptionsItemSelected(menuItem(activity, R.id.edit_ex_name));
        confirm(R.id.edit_ex_name, "Back squat");
        assertEquals("Back squat", activity.getSupportActionBar().getTitle());
        assertEquals("Back squat", helper.getExercise(277).getName());

        MenuItem favourite = menuItem(activity, R.id.add_to_favorites);
        activity.onOptionsItemSelected(favourite);
        assertEquals(activity.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", helper.getExercise(277).getFavorite());
        ShadowLooper.idleMainLooper();
        favourite = menuItem(activity, R.id.add_to_favorites);
        assertEquals(activity.getString(R.string.remove_favorite), favourite.getTitle());
        activity.onOptionsItemSelected(favourite);
        assertEquals(activity.getString(R.string.remove_favorite_success), ShadowToast.getTextOfLatestToast());
        assertEquals("0", helper.getExercise(277).getFavorite());
    }
}
