/*
 * Robolectric tests of the workout screen and the two services it talks to. setUp stores a program
 * whose routine holds exercises 3, 290 and 277, points the preferences at that routine, the test
 * day and a start time one hour back, and starts StartWorkoutService, whose ongoing notification
 * has id 102. Clicks on the screen only record service intents, and command hands each one to the
 * same service controller, so screen and service stay in step. Sets are checked in
 * personal_results through count, and list rows exist only after list has laid a RecyclerView out.
 * The timer test builds TimerService by hand, which posts notification 101.
 */
package com.torvelin.fitjournal_ru.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.torvelin.fitjournal_ru.Constants;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.StartWorkoutService;
import com.torvelin.fitjournal_ru.TimerService;
import com.torvelin.fitjournal_ru.fragments.ExerciseStatsFragment;
import com.torvelin.fitjournal_ru.models.Exercise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

/**
 * A running workout of the routine bench press, deadlift, squat (3, 290, 277), on 2024-05-01.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWorkoutActivityTest {

    /**
     * Stored as SYSDATE in setUp, so sets logged on the screen land on this date.
     */
    private static final String DAY = "2024-05-01";

    private Context context;
    private ExternalDbOpenHelper helper;
    private SQLiteDatabase database;
    private SharedPreferences settings;
    /**
     * The one running workout service. command reuses it so every intent acts on the same state.
     */
    private ServiceController<StartWorkoutService> workout;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        helper = ExternalDbOpenHelper.getInstance(context);
        database = helper.openDataBase();
        ArrayList<Exercise> exercises = new ArrayList<>();
        // This order is the one next and previous walk: bench press, deadlift, squat.
        for (int id : new int[]{3, 290, 277})
            exercises.add(helper.getExercise(id));
        // Both inserts share one transaction. Without setTransactionSuccessful, endTransaction
        // would roll them back.
        database.beginTransaction();
        helper.addProgram(database, "Program", "", "bg_routines1");
        helper.addRoutine(database, "Strength", "", exercises, 1);
        database.setTransactionSuccessful();
        database.endTransaction();
        settings = context.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        // The start time one hour (3600000 ms) back is what the finish test expects as the stored
        // duration.
        settings.edit().putLong(Constants.ACTIVE_ROUTINE_ID, 1).putString(Constants.SYSDATE, DAY)
                .putLong(Constants.WORKOUT_START_TIME, System.currentTimeMillis() - 3600000)
                .commit();
        // Start id 1 delivers STARTFOREGROUND_ACTION, which posts notification 102 that the tests
        // read.
        workout = Robolectric.buildService(StartWorkoutService.class,
                new Intent(Constants.STARTFOREGROUND_ACTION)).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // isRunning is static and outlives the test instance, so it is cleared before the next
        // test.
        StartWorkoutService.isRunning = false;
    }

    private ActivityController<StartWorkoutActivity> screen(Intent intent) {
        ActivityController<StartWorkoutActivity> controller =
                Robolectric.buildActivity(StartWorkoutActivity.class, intent).setup();
        // Runs work the screen posted while starting.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private StartWorkoutActivity open(int exerciseId) {
        return screen(new Intent(context, StartWorkoutActivity.class)
                .putExtra("OPEN_EXERCISE_ID", exerciseId)).get();
    }

    private void command(Intent intent) {
        // Swaps the controller's intent and delivers it to the existing service instead of
        // building a new one, then idles so the screen sees the result.
        workout.withIntent(intent).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
    }

    private Notification notification(int id) {
        // Returns null when no notification with that id is posted, as after the workout ends.
        return shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Only the newest dialog is reachable. A test that needs an older dialog must keep its own
        // reference to it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText field(int id) {
        return (EditText) dialog().findViewById(id);
    }

    /**
     * Idles before the click so work posted when the dialog opened has run, and after it so list
     * refreshes and service starts have happened.
     */
    private static void click(int button) {
        ShadowLooper.idleMainLooper();
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(StartWorkoutActivity screen, int id) {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        // Before a layout pass getChildCount is 0, so each check of rows first lays the list out
        // at 1000 by 5000 px.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private long count(String where, String... args) {
        // Counts personal_results rows matching where, with args bound to its ? marks in order.
        return DatabaseUtils.queryNumEntries(database, "personal_results", where, args);
    }

    @Test
    public void ongoingNotificationOpensTheCurrentExerciseAndItsFinishStoresTheDuration() {
        // The ongoing notification names the current exercise, which is the routine's first one.
        Notification ongoing = notification(102);
        assertEquals("Bench press", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow keeps the intent behind the notification's PendingIntent, so the screen can
        // be opened exactly as a tap would open it.
        StartWorkoutActivity screen = screen(shadowOf(ongoing.contentIntent).getSavedIntent()).get();
        assertEquals("Bench press", screen.getSupportActionBar().getTitle());

        // Action 0 finishes the workout. Its intent opens LogActivity, which starts the service
        // intent that stops the workout.
        Intent finish = shadowOf(ongoing.actions[0].actionIntent).getSavedIntent();
        LogActivity log = Robolectric.buildActivity(LogActivity.class, finish).setup().get();
        command(shadowOf(log).getNextStartedService());
        assertFalse(StartWorkoutService.isRunning);
        assertNull(notification(102));
        long duration = DatabaseUtils.longForQuery(database,
                "SELECT duration FROM workout_duration WHERE date = ?", new String[]{DAY});
        // The start was stored 3600000 ms back, and the upper bound of 3700000 allows 100 s for
        // the test itself.
        assertTrue(duration >= 3600000 && duration < 3700000);
    }

    @Test
    public void nextAndPreviousMoveThroughTheRoutineAndStayInIt() {
        ActivityController<StartWorkoutActivity> first = screen(new Intent(context,
                StartWorkoutActivity.class).putExtra("OPEN_EXERCISE_ID", 3));
        // Bench press is first in the routine, so there is no previous button.
        assertEquals(View.GONE, first.get().findViewById(R.id.previous_exercise).getVisibility());
        first.get().findViewById(R.id.next_exercise).performClick();
        // The click only records a service intent; passing it to the workout service moves to the
        // next exercise and finishes this screen.
        command(shadowOf(first.get()).getNextStartedService());
        assertTrue(first.get().isFinishing());
        // The screen for the next exercise is read from the started activities once this one is
        // torn down.
        first.pause().stop().destroy();
        Intent reopened = shadowOf(first.get()).getNextStartedActivity();
        // After 3 comes 290, deadlift, and the notification and its tap intent follow it.
        assertEquals(290, reopened.getIntExtra("OPEN_EXERCISE_ID", 0));
        assertEquals("Deadlift", notification(102).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(290, shadowOf(notification(102).contentIntent).getSavedIntent()
                .getIntExtra("OPEN_EXERCISE_ID", 0));

        // Opening an exercise of the routine screen makes it the current one.
        command(new Intent(Constants.UPDATEFOREGROUND_ACTION).putExtra("EXERCISE", 277));
        // Squat is last, so NEXT_EXERCISE leaves it current.
        command(new Intent(Constants.NEXT_EXERCISE));
        assertEquals("Squat", notification(102).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        StartWorkoutActivity last = open(277);
        // On the last exercise next is hidden, and previous leads back to 290.
        assertEquals(View.GONE, last.findViewById(R.id.next_exercise).getVisibility());
        last.findViewById(R.id.previous_exercise).performClick();
        command(shadowOf(last).getNextStartedService());
        assertEquals(290, shadowOf(last).getNextStartedActivity().getIntExtra("OPEN_EXERCISE_ID", 0));
    }

    @Test
    public void tabsShowLoggingStatsAndHistoryWhereADayIsDeleted() {
        // Two earlier days of exercise 3, April 20 and April 10, fill the history tab.
        helper.addSetForDay(database, 3, "60.0", "10", "2024-04-20", "", "0");
        helper.addSetForDay(database, 3, "55.0", "12", "2024-04-10", "warm-up", "0");
        StartWorkoutActivity screen = open(3);
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Stats", tabs.getTabAt(1).getText());
        ((ViewPager) screen.findViewById(R.id.container)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // Moving to the last tab also keeps its neighbour, the Stats tab, attached, so an
        // ExerciseStatsFragment is among the fragments.
        boolean stats = false;
        for (Fragment page : screen.getSupportFragmentManager().getFragments())
            stats |= page instanceof ExerciseStatsFragment;
        assertTrue(stats);

        RecyclerView history = list(screen, R.id.history_list);
        assertEquals(2, history.getChildCount());
        // Newest day first: April 20 is child 0, and April 10 is child 1 with its set and quoted
        // comment.
        assertEquals("April 20, 2024", text(history.getChildAt(0), R.id.history_date));
        assertEquals("55.0 kg x 12 reps", text(history.getChildAt(1), R.id.set_info));
        assertEquals("'warm-up'", text(history.getChildAt(1), R.id.set_comment));
        // Only the confirm dialog's positive button deletes the day. Afterwards its rows are gone
        // and one day stays listed.
        history.getChildAt(0).findViewById(R.id.remove_data).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("result_date = ?", "2024-04-20"));
        assertEquals(1, history.getAdapter().getItemCount());
    }

    @Test
    public void addSetStoresTheGainOverTheBestWeightRefusesALoneDotAndStoresEmptyFieldsAsZero() {
        // The only earlier set, 60.0 kg, is what the new weight is compared with.
        helper.addSetForDay(database, 3, "60.0", "10", "2024-04-20", "", "0");
        StartWorkoutActivity screen = open(3);
        screen.findViewById(R.id.add_set).performClick();
        // No set logged on DAY yet, so the title reads Set 1.
        assertEquals("Set 1", text(dialog().getWindow().getDecorView(), R.id.dialot_set_title));
        field(R.id.dialog_set_weight).setText("60");
        // With the default step of 2.5, plus turns 60 into 62.5, and plus on the empty reps field
        // gives 1.
        dialog().findViewById(R.id.plus_weight).performClick();
        dialog().findViewById(R.id.plus_reps).performClick();
        assertEquals("62.5", field(R.id.dialog_set_weight).getText().toString());
        assertEquals("1", field(R.id.dialog_set_rep).getText().toString());
        field(R.id.dialog_set_rep).setText("8");
        click(DialogInterface.BUTTON_POSITIVE);
        // 62.5 - 60.0 = 2.5 is stored as result_differ and shown on the row as +2.5.
        assertEquals(1, count("result_date = ? AND result_weight = '62.5' AND result_reps = '8' "
                + "AND result_differ = '2.5'", DAY));
        View row = list(screen, R.id.set_list).getChildAt(0);
        assertEquals("+2.5", text(row, R.id.difference));
        assertEquals(View.GONE, screen.findViewById(R.id.today_no_data).getVisibility());

        screen.findViewById(R.id.add_set).performClick();
        // The dialog opens on the last weight logged.
        assertEquals("62.5", field(R.id.dialog_set_weight).getText().toString());
        // A lone dot is refused: the dialog stays open and no second row is written.
        field(R.id.dialog_set_weight).setText(".");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog().isShowing());
        assertEquals(1, count("result_date = ?", DAY));
        // Empty fields, unlike the dot, are accepted and stored as weight 0.0 and reps 0.
        field(R.id.dialog_set_weight).setText("");
        field(R.id.dialog_set_rep).setText("");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("result_date = ? AND result_weight = '0.0' AND result_reps = '0'", DAY));
        assertEquals(2, list(screen, R.id.set_list).getChildCount());

        // Cardio is logged as distance and minutes.
        StartWorkoutActivity cardio = open(60);
        // Exercise 60 is logged as cardio, so its fields ask for kilometres and minutes and its
        // row shows km and min.
        cardio.findViewById(R.id.add_set).performClick();
        assertEquals("KM", field(R.id.dialog_set_weight).getHint().toString());
        assertEquals("MIN", field(R.id.dialog_set_rep).getHint().toString());
        field(R.id.dialog_set_weight).setText("5");
        field(R.id.dialog_set_rep).setText("30");
        click(DialogInterface.BUTTON_POSITIVE);
        row = list(cardio, R.id.set_list).getChildAt(0);
        assertEquals("km", text(row, R.id.kg_pound));
        assertEquals("min", text(row, R.id.reps_text));
    }

    @Test
    public void previousWorkoutAndTheDaysSetsAreShownCopiedEditedRemovedAndTheDayChanged() {
        // April 20, with two sets, is the previous workout, and DAY already has one 50.0 set.
        helper.addSetForDay(database, 3, "60.0", "10", "2024-04-20", "", "0");
        helper.addSetForDay(database, 3, "62.5", "8", "2024-04-20", "", "0");
        helper.addSetForDay(database, 3, "50.0", "5", DAY, "", "0");
        StartWorkoutActivity screen = open(3);
        RecyclerView previous = list(screen, R.id.previous_list);
        assertEquals(2, previous.getChildCount());
        // Previous sets keep their order, so the second one, 62.5, is child 1.
        assertEquals("62.5", text(previous.getChildAt(1), R.id.set_weight));
        RecyclerView sets = list(screen, R.id.set_list);
        assertEquals("50.0", text(sets.getChildAt(0), R.id.weight_item));

        // A click on a set row opens the add dialog filled with that set, so confirming stores a
        // copy: two 50.0 rows on DAY.
        sets.getChildAt(0).findViewById(R.id.set_layout).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, count("result_date = ? AND result_weight = '50.0'", DAY));

        // Laid out again because the copy added a row.
        sets = list(screen, R.id.set_list);
        // Menu item 0 edits row 0. Saving 52.5 changes that row instead of adding one.
        popup(sets.getChildAt(0), 0);
        field(R.id.dialog_set_weight).setText("52.5");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("result_date = ? AND result_weight = '52.5'", DAY));
        assertEquals("52.5", text(list(screen, R.id.set_list).getChildAt(0), R.id.weight_item));
        // Menu item 1 removes row 1, the other 50.0 set, leaving one set on DAY.
        popup(list(screen, R.id.set_list).getChildAt(1), 1);
        assertEquals(1, count("result_date = ?", DAY));
        assertEquals(1, list(screen, R.id.set_list).getChildCount());

        screen.findViewById(R.id.edit_date).performClick();
        ShadowLooper.idleMainLooper();
        // The picker is the dialog of the DialogFragment that the edit_date click added.
        DatePickerDialog picker = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogFragment)
                picker = (DatePickerDialog) ((DialogFragment) fragment).getDialog();
        // date takes day, zero-based month and year, so 20, 3, 2024 is April 20, 2024.
        picker.date(20, 3, 2024);
        picker.findViewById(Dialog.ACTION_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The picked day becomes SYSDATE, and the title and the set list switch to it, showing
        // April 20's two sets.
        assertEquals("2024-04-20", settings.getString(Constants.SYSDATE, ""));
        assertEquals("April 20, 2024", text(screen.findViewById(android.R.id.content), R.id.text_current));
        assertEquals(2, list(screen, R.id.set_list).getChildCount());
    }

    /**
     * Opens the row's three-dot menu and clicks entry item of the latest popup window's list. It
     * idles after each step so the menu exists and its action has run.
     */
    private static void popup(View row, int item) {
        row.findViewById(R.id.dot_3).performClick();
        ShadowLooper.idleMainLooper();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void weightStepAndTimerLengthDialogsStoreTheirValues() {
        StartWorkoutActivity screen = open(3);
        screen.findViewById(R.id.add_set).performClick();
        // The add-set dialog stays open under the step dialog, so this reference is kept while
        // dialog() moves on to the step dialog.
        AlertDialog addSet = dialog();
        addSet.findViewById(R.id.edit_weight_step).performClick();
        // The default step is 2.5.
        assertEquals("2.5", field(R.id.value_step).getText().toString());
        field(R.id.value_step).setText("5");
        click(DialogInterface.BUTTON_POSITIVE);
        // The new step is stored as a float and applies to the open add-set dialog at once.
        assertEquals(5f, settings.getFloat(Constants.WEIGHT_STEP, 0), 0);
        addSet.findViewById(R.id.plus_weight).performClick();
        // Plus on an empty weight with step 5 gives 5.0.
        assertEquals("5.0", ((EditText) addSet.findViewById(R.id.dialog_set_weight)).getText().toString());
        addSet.findViewById(R.id.minus_weight).performClick();
        addSet.findViewById(R.id.minus_weight).performClick();
        // Two minus clicks give 5.0 - 5 = 0.0 and then stay at 0.0 rather than going to -5.0.
        assertEquals("0.0", ((EditText) addSet.findViewById(R.id.dialog_set_weight)).getText().toString());

        screen.findViewById(R.id.edit_timer).performClick();
        field(R.id.timer_time).setText("90");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("90", text(screen.findViewById(android.R.id.content), R.id.timer));
        // 90 seconds is shown as 90 and stored in milliseconds as the string 90000.
        assertEquals("90000", settings.getString(Constants.TIMER_TIME, ""));
    }

    @Test
    public void restTimerCountsDownStopsAndWhenTimeIsUpNotifiesWithVibrationAndSound() {
        // The comment extra travels into the timer notification checked below.
        StartWorkoutActivity screen = screen(new Intent(context, StartWorkoutActivity.class)
                .putExtra("OPEN_EXERCISE_ID", 3).putExtra("OPEN_EXERCISE_COMMENT", "slow")).get();
        TextView timerView = (TextView) screen.findViewById(R.id.timer);
        screen.findViewById(R.id.add_set).performClick();
        // Saving a set starts the rest timer by a START_TIMER service intent.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent start = shadowOf(screen).getNextStartedService();
        assertEquals(Constants.START_TIMER, start.getAction());
        ServiceController<TimerService> timer =
                Robolectric.buildService(TimerService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // 10 s on a 60 s countdown leaves 50.
        assertEquals("50", timerView.getText().toString());

        screen.findViewById(R.id.stop_timer).performClick();
        // stop_timer's intent goes to the same timer service. A further 60 s then passes without
        // notification 101, and the display reads 60 again.
        timer.withIntent(shadowOf(screen).getNextStartedService()).startCommand(0, 2);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("60", timerView.getText().toString());
        assertNull(notification(101));

        timer.withIntent(start).startCommand(0, 3);
        // Restarted, 61 s runs past the full 60, so notification 101 is posted and the display
        // resets.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Notification timeIsUp = notification(101);
        assertEquals("60", timerView.getText().toString());
        // Element 1 of the vibration pattern is 2000 ms, and the sound is the default alarm while
        // no ringtone is stored.
        assertEquals(2000, timeIsUp.vibrate[1]);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), timeIsUp.sound);
        Intent reopen = shadowOf(timeIsUp.contentIntent).getSavedIntent();
        // Tapping the notification reopens exercise 3 with its comment.
        assertEquals(3, reopen.getIntExtra("OPEN_EXERCISE_ID", 0));
        assertEquals("slow", reopen.getStringExtra("OPEN_EXERCISE_COMMENT"));

        settings.edit().putString(Constants.VIBRATION, "off")
                .putString(Constants.RINGTONE, "content://media/internal/audio/media/7").commit();
        timer.withIntent(start).startCommand(0, 4);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // With VIBRATION off the pattern has one element, and the stored RINGTONE URI becomes the
        // sound.
        assertEquals(1, notification(101).vibrate.length);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), notification(101).sound);

        // With the timer switch off a set starts no countdown.
        settings.edit().putString(Constants.TIMER_SWITCH, "off").commit();
        screen.findViewById(R.id.add_set).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // No service intent is recorded, so no countdown runs.
        assertNull(shadowOf(screen).getNextStartedService());
    }
}
