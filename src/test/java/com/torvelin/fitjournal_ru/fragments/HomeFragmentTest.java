/*
 * Drives the home dashboard with preferences and database rows written before MainActivity starts.
 * It covers the unit labels, the three exercise slots and their sum, body weight and goal, today
 * and this week's activity figures, the muscle-group pie, the active-workout card, sharing, and
 * the first-start tutorials. setUp takes the preferences and database from the application
 * context, start builds the activity and idles the looper, and tearDown resets the service's
 * static running flag. Because that flag is static, it would otherwise carry over into later
 * tests.
 */
package com.torvelin.fitjournal_ru.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.rey.material.widget.EditText;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.StartWorkoutService;
import com.torvelin.fitjournal_ru.activities.LogActivity;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.models.Exercise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Milliseconds in a day, computed as a long so that multiples of it do not overflow.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private SharedPreferences settings;
    private ExternalDbOpenHelper helper;
    private SQLiteDatabase database;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Preferences and database come from the application context, so data written here is
        // already present when the activity loads.
        Context app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        helper = ExternalDbOpenHelper.getInstance(app);
        database = helper.openDataBase();
    }

    @After
    public void tearDown() {
        // isRunning is a static field and outlives the test; resetting it keeps later tests from
        // showing an active workout card.
        StartWorkoutService.isRunning = false;
    }

    private static String daysAgo(int days) {
        // Uses the default-locale format, the same form the helper writes set dates in.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * DAY));
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        // Idling for one second also runs work posted with a delay of up to a second, not only
        // tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Fragment content() {
        // The fragment currently in the content frame, used to check what a click navigated to.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void showsUnitsSlotsWeightTodayWeekAndMusclePie() {
        // Pounds and miles are chosen, and slot 1 is pointed at exercise 4.
        settings.edit().putString("weight", "lb").putString("distance", "mi").putInt("slot1", 4).commit();
        helper.addSetForDay(database, 4, "60", "10", daysAgo(0), "", "0");
        helper.addSetForDay(database, 4, "100.5", "5", daysAgo(3), "", "0");
        helper.addSetForDay(database, 4, "80", "8", daysAgo(0), "", "0");
        // The 500 x 1 set belongs to exercise 3, which is no longer in slot 1, so it does not
        // reach the slot values.
        helper.addSetForDay(database, 3, "500", "1", daysAgo(1), "", "0");
        helper.addSetForDay(database, 290, "140.5", "3", daysAgo(20), "", "0");
        // Exercise 60 is a cardio entry: its first value is read as distance and its second as
        // minutes.
        helper.addSetForDay(database, 60, "5.5", "30", daysAgo(0), "", "0");
        helper.addSetForDay(database, 60, "3.25", "20", daysAgo(2), "", "0");
        // Durations in ms: 5,430,000 is 90.5 minutes today, and 600,000 is 10 minutes five days
        // ago.
        helper.addDuration(database, daysAgo(0), 5430000);
        helper.addDuration(database, daysAgo(5), 600000);
        database.execSQL("INSERT INTO personal_measurements (value, type, measurement_date) VALUES "
                + "('82', 'weight', '" + daysAgo(9) + "'), ('80.4', 'weight', '" + daysAgo(5) + "'), "
                + "('90', 'waist', '" + daysAgo(1) + "')");
        // Three weight-type measurements are spread over the past days; start opens the dashboard
        // afterwards so it loads all of the above.
        start();

        assertEquals("lb", text(R.id.bench_measure));
        assertEquals("lb", text(R.id.sum_measure));
        assertEquals("(lb)", text(R.id.weight_measure));
        assertEquals("(mi)", text(R.id.distance_measure));
        assertEquals("(min)", text(R.id.duration_measure));

        // Slot 1 follows its preference; the others keep their defaults (deadlift, squat).
        assertEquals("Incline dumbbell press", text(R.id.slot1_text));
        // Slot 1 shows exercise 4's best weight, 100.5, out of 60, 100.5 and 80.
        assertEquals("100.5", text(R.id.bench_press));
        assertEquals("Deadlift", text(R.id.slot2_text));
        assertEquals("140.5", text(R.id.dead_lift));
        assertEquals("0", text(R.id.squat));
        // The sum adds the three slots: 100.5 + 140.5 + 0 = 241.0.
        assertEquals("241.0", text(R.id.sum));
        // The latest weight, though a waist measurement is newer.
        assertEquals("80.4", text(R.id.current_weight));

        // Sets fall on day 0 today and on days 0, 1, 2 and 3 within the week (day 20 is outside
        // it), giving 1 and 4.
        assertEquals("1", text(R.id.lifted_weight_today));
        assertEquals("4", text(R.id.lifted_weight_week));
        // 90.5 minutes is shown as 1h 30min; adding the 10 minutes from five days ago gives 100.5,
        // shown as 1h 40min.
        assertEquals("1h 30min", text(R.id.reps_today));
        assertEquals("1h 40min", text(R.id.reps_week));
        assertEquals("5.5", text(R.id.distance_today));
        // Cardio distance: 5.5 today, and 5.5 + 3.25 = 8.75 for the week.
        assertEquals("8.75", text(R.id.distance_week));
        assertEquals(30, Float.parseFloat(text(R.id.duration_today)), 0);
        // Cardio minutes: 30 today, and 30 + 20 = 50 for the week.
        assertEquals(50, Float.parseFloat(text(R.id.duration_week)), 0);

        // No workout is running, so the active-workout card stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.active_workout_layout).getVisibility());
        PieChart pie = (PieChart) activity.findViewById(R.id.pie_chart);
        StringBuilder slices = new StringBuilder();
        for (int i = 0; i < pie.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            PieEntry entry = (PieEntry) pie.getData().getDataSetByIndex(0).getEntryForIndex(i);
            slices.append(entry.getLabel()).append('=').append((int) entry.getY()).append(' ');
        }
        // Slices count sets per muscle group, including the set from 20 days ago: Chest 3 + 1 = 4,
        // Cardio 2, and Back 1 from exercise 290.
        assertEquals("Back=1 Cardio=2 Chest=4 ", slices.toString());
    }

    @Test
    public void goalDialogShowsTheDistanceAndRefusesANonNumber() {
        // A current weight of 80.4 is needed for the goal distance to be computed.
        database.execSQL("INSERT INTO personal_measurements (value, type, measurement_date) VALUES ('80.4', 'weight', '2024-05-01')");
        start();
        // The first pass sets a goal of 75; the second types "." which cannot be parsed as a
        // number.
        for (String typed : new String[]{"75", "."}) {
            activity.findViewById(R.id.goal_layout).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.edit_goal_weight)).setText(typed);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The goal text is 75 - 80.4 = -5.4 and is unchanged by the refused entry, which only
        // raised the error_weight toast.
        assertEquals("-5.4", text(R.id.goal_weight));
        assertEquals(activity.getString(R.string.error_weight), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSlotOpensTheStatsOfItsExercise() {
        // A slot whose exercise is gone shows no name.
        settings.edit().putInt("slot3", 99999).commit();
        // Exercise id 99999 does not exist, so slot 3 shows an empty name rather than failing.
        start();
        assertEquals("", text(R.id.slot3_text));
        // The deadlift slot's default exercise is 290; opening it replaces the content fragment
        // and adds one back-stack entry.
        activity.findViewById(R.id.dead_layout).performClick();
        idle();
        assertTrue(content() instanceof ExerciseStatsFragment);
        assertEquals(290, content().getArguments().getInt("EXERCISE_ID"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void activeWorkoutCardFinishesOrContinuesTheWorkout() {
        // Program and routine are written in one transaction; the routine's first exercise is 277,
        // which is the name the card shows.
        database.beginTransaction();
        helper.addProgram(database, "Program", "", "bg_routines1");
        helper.addRoutine(database, "Legs", "", Arrays.asList(helper.getExerciseShort(277),
                helper.getExerciseShort(3)), 1);
        database.setTransactionSuccessful();
        database.endTransaction();
        // The routine id and a start time in preferences, together with the running flag below,
        // make the dashboard show the active-workout card.
        settings.edit().putLong("active_routine", 1).putLong("start_timer", System.currentTimeMillis()).commit();
        StartWorkoutService.isRunning = true;
        start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.active_workout_layout).getVisibility());
        assertEquals("Squat", text(R.id.exercise_name));

        // Finishing opens LogActivity marked with FINISH_WORKOUT and today's date.
        activity.findViewById(R.id.finish_workout).performClick();
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("yes", finish.getStringExtra("FINISH_WORKOUT"));
        assertEquals(daysAgo(0), finish.getStringExtra("LOG_DATE"));

        // Continuing swaps in WorkoutFragment under the "open_workout" tag with the active
        // routine's id.
        activity.findViewById(R.id.continue_workout).performClick();
        idle();
        assertTrue(content() instanceof WorkoutFragment);
        assertEquals("open_workout", content().getTag());
        assertEquals(1L, content().getArguments().getLong("ROUTINE_ID"));
    }

    @Test
    public void shareSendsTheAppText() {
        start();
        // Share wraps an ACTION_SEND intent carrying the share_app text inside a chooser.
        content().onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_app), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void toursShowOnTheFirstStartOnly() {
        start();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The welcome tutorial and its OK button are shown on the first start.
        View ok = decor.findViewById(R.id.tuto_ok);
        assertNotNull(ok);
        ok.performClick();
        idle();
        assertNull(decor.findViewById(R.id.tuto_ok));
        // OK leads on to the drawer's tour.
        View drawerTour = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(activity.getString(R.string.tuto_drawer_text),
                ((TextView) ((ViewGroup) ((ViewGroup) drawerTour).getChildAt(0)).getChildAt(0)).getText().toString());

        // A second activity in the same test starts after the first-run tours were seen, so no
        // tutorial OK button appears.
        start();
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.tuto_ok));
    }
}
