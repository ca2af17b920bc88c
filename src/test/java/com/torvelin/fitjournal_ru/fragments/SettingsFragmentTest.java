/*
 * Robolectric tests for the settings screen of MainActivity, opened from drawer entry 9 before
 * each test. Each test drives the screen with touches and clicks on its views, then checks what
 * landed in the "mysettings" preferences, in started intents, toasts and dialogs, or in the
 * database and backup files under external storage. click and openDrawerEntry idle the main looper
 * afterwards, so work the click posts has run before the assertions; touch does not idle. A test's
 * steps share the activity, its preferences and the database that ExternalDbOpenHelper.getInstance
 * returns.
 */
package com.torvelin.fitjournal_ru.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity activity;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so the drawer list exists
        // before the first click.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same preference file the screen writes, so reading it back shows what each control
        // stored.
        settings = activity.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        openDrawerEntry(9);
    }

    /**
     * Clicks the drawer row at the given position with a null view and an id equal to the
     * position, then idles the main looper so the screen the click brings up is in place before
     * callers look up its views.
     */
    private void openDrawerEntry(int position) {
        ((ListView) activity.findViewById(R.id.nav_drawer_list)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends only an ACTION_DOWN at (0, 0) and does not idle the looper; the unit and week buttons
     * store their value on it, as the checks straight after the touches show.
     */
    private void touch(int id) {
        activity.findViewById(id).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /**
     * A full click, then idling, so dialogs, toasts and started intents are in place for the
     * assertions.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unitsWeekTimerAndVibrationAreStored() {
        // kg is pressed on a fresh screen; pressing lb releases it, as checked further down.
        assertTrue(activity.findViewById(R.id.btn_kg).isPressed());
        touch(R.id.btn_lb);
        touch(R.id.btn_mi);
        touch(R.id.btn_inch);
        // btn_sn is stored under "week" as "su".
        touch(R.id.btn_sn);
        assertEquals("lb", settings.getString("weight", ""));
        assertEquals("mi", settings.getString("distance", ""));
        assertEquals("inch", settings.getString("length", ""));
        assertEquals("su", settings.getString("week", ""));
        assertFalse(activity.findViewById(R.id.btn_kg).isPressed());

        // With fresh preferences, each of these clicks stores "off" for its setting; the vibration
        // setting uses the key "viration" as it stands.
        click(R.id.timer_on);
        assertEquals("off", settings.getString("switch", ""));
        click(R.id.vibration_on);
        assertEquals("off", settings.getString("viration", ""));

        // The dialog starts at 60, and the entered 90 is stored as text in milliseconds: 90 × 1000
        // gives "90000".
        click(R.id.timer_default);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("60", ((EditText) dialog.findViewById(R.id.timer_time)).getText().toString());
        ((EditText) dialog.findViewById(R.id.timer_time)).setText("90");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("90000", settings.getString("timer", ""));

        // Reopened (from another screen), the screen shows what was stored.
        openDrawerEntry(8);
        openDrawerEntry(9);
        // lb and sn show as pressed again, and timer_check follows the "off" stored under
        // "switch".
        assertTrue(activity.findViewById(R.id.btn_lb).isPressed());
        assertTrue(activity.findViewById(R.id.btn_sn).isPressed());
        assertFalse(((CheckBox) activity.findViewById(R.id.timer_check)).isChecked());
    }

    @Test
    public void timerSoundIsPickedAndStoredByTheActivity() {
        // The click only starts the ringtone picker for a result; the pick is stored when the
        // activity gets the result back.
        click(R.id.timer_sound);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // receiveResult hands the activity the picked URI as if the picker had returned it with
        // RESULT_OK.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), settings.getString("ringtone", null));
    }

    @Test
    public void backupAndRestoreThroughStorage() {
        // Without the permission granted, save asks for WRITE_EXTERNAL_STORAGE instead of writing.
        click(R.id.storage_save);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted and no backups yet, restore reports storage_empty.
        click(R.id.storage_restore);
        assertEquals(activity.getString(R.string.storage_empty), ShadowToast.getTextOfLatestToast());
        SQLiteDatabase database = ExternalDbOpenHelper.getInstance(activity).openDataBase();
        database.execSQL("INSERT INTO personal_measurements (value, type, measurement_date) "
                + "VALUES ('80', 'weight', '2024-01-01')");
        // A backup from an older version lacks the newer tables.
        database.execSQL("DROP TABLE water");
        // Save copies the database without the dropped table into FitJournal, named FitnessDB.db_
        // plus today's date in yyyy-MM-dd.
        click(R.id.storage_save);
        assertEquals(activity.getString(R.string.storage_save_success), ShadowToast.getTextOfLatestToast());
        String name = "FitnessDB.db_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FitJournal/" + name).exists());

        // Emptying the table means a count of 1 after the restore can only come from the backup.
        database.execSQL("DELETE FROM personal_measurements");
        click(R.id.storage_restore);
        // Restore now lists the backups in a dialog, and only the one just saved is there.
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(name, files.getListView().getAdapter().getItem(0).toString());
        shadowOf(files).clickOnItem(0);
        assertEquals(activity.getString(R.string.storage_restore_success), ShadowToast.getTextOfLatestToast());
        // The database is fetched from the helper again after the restore before counting.
        database = ExternalDbOpenHelper.getInstance(activity).openDataBase();
        assertEquals(1, DatabaseUtils.queryNumEntries(database, "personal_measurements"));
        // Counting water raises no error and gives 0, so the restore recreated the table the
        // backup lacked, with no rows.
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "water"));

        // A backup that can't be read is reported.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FitJournal/unreadable").mkdir());
        click(R.id.storage_restore);
        files = ShadowAlertDialog.getLatestAlertDialog();
        // The order of the directory and the backup in the list is not fixed, so the index of the
        // entry that is not the backup is worked out: backup first gives 1, otherwise 0.
        int unreadable = files.getListView().getAdapter().getItem(0).toString().equals(name) ? 1 : 0;
        shadowOf(files).clickOnItem(unreadable);
        // Picking the directory ends with the generic error toast.
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRateAndPurchaseStartIntentsAndProRowsOnlyPrompt() {
        // The pro package's store page; purchase and every pro-only row lead here.
        String store = "market://details?id=com.torvelin.fitjournal_pro";
        click(R.id.feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("FIT Journal " + activity.getString(R.string.about_version),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(R.id.rate);
        assertEquals("market://details?id=com.torvelin.fitjournal_ru",
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.purchase);
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());

        // Each of these rows shows a prompt instead of acting; its positive button opens the pro
        // page, and dismissing it makes the next row's dialog the latest one.
        for (int id : new int[]{R.id.backup_drive, R.id.restore_drive, R.id.auto_sync_check}) {
            click(id);
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            prompt.findViewById(R.id.positive_btn).performClick();
            assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
            prompt.dismiss();
        }
        // Clicking the sync checkbox only prompted, so it stays unchecked.
        assertFalse(((CheckBox) activity.findViewById(R.id.auto_sync_check)).isChecked());
    }

    @Test
    public void aboutShowsTheVersion() {
        click(R.id.about);
        // The about screen is a fragment tagged "about", and its second child holds the version
        // text.
        ViewGroup about = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("about").getView();
        assertEquals(activity.getString(R.string.about_version),
                ((TextView) about.getChildAt(1)).getText().toString());
    }
}
