/*
 * Robolectric tests of the programs section: the program list, one program's routines, the
 * new-routine screen with its exercise picker, and one routine's screen. Each test seeds data
 * through ExternalDbOpenHelper and navigates by clicks from the drawer. It then acts through menu
 * items, popup menus, dialogs, synthetic taps and a drag callback, and checks the visible lists
 * against rows read back with SQL. Several helpers idle the main looper before returning, so
 * fragment transactions, dialogs' onShow and popup windows are handled before views are read.
 * tearDown resets the static StartWorkoutService.isRunning, which the workout test sets and which
 * would otherwise carry into later tests in the same JVM.
 */
package com.torvelin.fitjournal_ru.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.StartWorkoutService;
import com.torvelin.fitjournal_ru.activities.DescriptionActivity;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.activities.StartWorkoutActivity;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperAdapter;
import com.torvelin.fitjournal_ru.utilities.SimpleItemTouchHelperCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Programs (drawer entry 3), a program's routines, a new routine with the picker, and the routine
 * screen, each reached the way the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramsFragmentTest {

    private MainActivity activity;
    private ExternalDbOpenHelper helper;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        helper = ExternalDbOpenHelper.getInstance(activity);
        db = helper.openDataBase();
    }

    @After
    public void tearDown() {
        StartWorkoutService.isRunning = false;
    }

    @Test
    public void addProgramKeepsTheDialogOpenForAnEmptyName() {
        RecyclerView programs = openPrograms();
        assertEquals(activity.getString(R.string.drawer_routines), activity.getTitle().toString());
        // The add action of the "routine" fragment opens the name dialog. Pressing OK with an
        // empty name must leave the dialog open and add no program.
        screen("routine").onOptionsItemSelected(new RoboMenuItem(R.id.add_routine));
        AlertDialog dialog = dialog();
        ok(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(0, programs.getAdapter().getItemCount());

        ((EditText) dialog.findViewById(R.id.routine_name)).setText("Mass");
        ((EditText) dialog.findViewById(R.id.routine_comment)).setText("winter");
        ok(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("Mass", text(programs, 0, R.id.program_name));
        // The SQL joins name and comment with "|", so one string checks both columns.
        assertEquals(asList("Mass|winter"), rows("SELECT name || '|' || comment FROM p_programs"));
    }

    @Test
    public void programIsEditedAndRemoved() {
        seed();
        // seed makes Strength program 1 and Cardio is added after it, so Strength is row 0.
        // Removing Strength must also delete its routines, and p_routines ends empty because
        // Cardio has none.
        helper.addProgram(db, "Cardio", "", "bg_routines2");
        RecyclerView programs = openPrograms();

        row(programs, 0, R.id.program_edit).performClick();
        AlertDialog dialog = dialog();
        assertEquals("Strength", ((EditText) dialog.findViewById(R.id.routine_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.routine_name)).setText("Power");
        ok(dialog);
        assertEquals("Power", text(programs, 0, R.id.program_name));

        row(programs, 0, R.id.program_remove).performClick();
        ok(dialog());
        assertEquals(1, programs.getAdapter().getItemCount());
        assertEquals(asList("Cardio"), rows("SELECT name FROM p_programs"));
        assertEquals(asList(), rows("SELECT name FROM p_routines"));
    }

    @Test
    public void draggedProgramsKeepTheirNewOrder() {
        for (String name : new String[]{"A", "B", "C"})
            helper.addProgram(db, name, "", "bg_routines1");
        // Dragging row 0 onto row 1 moves A below B. The order is read back by the position
        // column, which gives B, A, C.
        drag(openPrograms(), 0, 1);
        assertEquals(asList("B", "A", "C"), rows("SELECT name FROM p_programs ORDER BY position"));
    }

    @Test
    public void openedProgramListsItsRoutinesWithExerciseCounts() {
        seed();
        RecyclerView routines = openProgram();
        assertEquals("Strength", activity.getTitle().toString());
        assertEquals("Push", text(routines, 0, R.id.workout_name));
        // The counts come from seed: Push was given two exercises and Legs one.
        assertEquals("2", text(routines, 0, R.id.exercise_count));
        assertEquals("Legs", text(routines, 1, R.id.workout_name));
        assertEquals("1", text(routines, 1, R.id.exercise_count));
    }

    @Test
    public void routineIsEditedRemovedAndReordered() {
        seed();
        // Pull becomes routine 3 and the third row of program 1. Once Legs (routine 2) is removed,
        // Pull sits at position 1, which the drag then moves to 0.
        helper.addRoutine(db, "Pull", "", exercises(10), 1);
        RecyclerView routines = openProgram();

        pick(row(routines, 0, R.id.dot_3), R.string.menu_edit);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edit_workout_name)).setText("Push A");
        ok(dialog);
        assertEquals("Push A", text(routines, 0, R.id.workout_name));

        pick(row(routines, 1, R.id.dot_3), R.string.menu_remove);
        ok(dialog());
        assertEquals(asList("Push A", "Pull"), rows("SELECT name FROM p_routines ORDER BY position"));
        // Removing a routine must also delete its exercise rows, checked through Legs' routine id
        // 2.
        assertEquals(asList(), rows("SELECT _id FROM p_exercises WHERE routine_id = 2"));

        drag(list(R.id.workouts), 1, 0);
        assertEquals(asList("Pull", "Push A"), rows("SELECT name FROM p_routines ORDER BY position"));
    }

    @Test
    public void routineMovesOnlyWhenThereIsAnotherProgram() {
        seed();
        RecyclerView routines = openProgram();
        // With only one program, Move shows the transfer_no_program toast and opens no dialog.
        pick(row(routines, 0, R.id.dot_3), R.string.menu_move);
        assertEquals(activity.getString(R.string.transfer_no_program), ShadowToast.getTextOfLatestToast());

        helper.addProgram(db, "Cardio", "", "bg_routines2");
        pick(row(routines, 0, R.id.dot_3), R.string.menu_move);
        AlertDialog dialog = dialog();
        ((Spinner) dialog.findViewById(R.id.program_spinner)).setSelection(1);
        ok(dialog);
        assertEquals(asList("Legs"), rows("SELECT name FROM p_routines WHERE program_id = 1"));
        assertEquals(asList("Push"), rows("SELECT name FROM p_routines WHERE program_id = 2"));
        assertEquals(1, routines.getAdapter().getItemCount());
    }

    @Test
    public void newRoutineNeedsANameAndPickedExercises() {
        seed();
        openProgram();
        // The add_workout item on the "workouts" screen opens the "add_workout" screen, and the
        // same item on that screen saves. Saving without a name gives workoutNameErr, and with a
        // name but no exercises it gives noexercises.
        screen("workouts").onOptionsItemSelected(new RoboMenuItem(R.id.add_workout));
        idle();
        BaseFragment add = screen("add_workout");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.add_workout));
        assertEquals(activity.getString(R.string.workoutNameErr), ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.wo_name)).setText("Pull");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.add_workout));
        assertEquals(activity.getString(R.string.noexercises), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_add_from_list).performClick();
        // Rows 0 and 1 of the picker are saved, and Back returns to the add screen with both
        // listed. The saved routine is routine 3. Its exercise order is not checked, so the test
        // compares with size and containsAll.
        List<String> picked = pickInPicker(0, 1);
        activity.onBackPressed();
        assertEquals(2, list(R.id.exercise_list).getAdapter().getItemCount());
        add.onOptionsItemSelected(new RoboMenuItem(R.id.add_workout));
        idle();

        assertEquals(3, list(R.id.workouts).getAdapter().getItemCount());
        List<String> saved = rows("SELECT e.name FROM p_exercises p JOIN exercise_en e "
                + "ON e._id = p.exercise_id WHERE p.routine_id = 3");
        assertTrue(saved.size() == 2 && saved.containsAll(picked));
    }

    @Test
    public void pickerIgnoresEmptySpaceAndPicksOfAListThatChanged() {
        seed();
        openRoutine();
        screen("open_workout").onOptionsItemSelected(new RoboMenuItem(R.id.add_exercise_to_workout));
        RecyclerView all = list(R.id.exercise_list);
        AddingTypesFragment picker = screen("adding_types");
        // A row is picked, the search then narrows the list, and a tap lands beside Squat:
        // Save adds nothing.
        tap(all, all.getChildAt(all.getChildCount() - 1));
        ((TextView) activity.findViewById(R.id.search_exercise)).setText("Squat");
        idle();
        View squat = all.getChildAt(0);
        // x lies half a row width past the Squat row's right edge, and y just inside its top, so
        // the tap lands in the list but on no row. After Save and Back, the routine must still
        // show its two exercises.
        tap(all, squat.getRight() + squat.getWidth() / 2f, squat.getTop() + 1);
        // The picker's own actionMode field is passed, so Save runs as if it came from the
        // picker's action bar.
        picker.onActionItemClicked(picker.actionMode, new RoboMenuItem(R.id.save_adding));
        activity.onBackPressed();
        assertEquals(2, list(R.id.rvExampleGrid).getAdapter().getItemCount());
    }

    @Test
    public void routineScreenShowsItsExercisesForCommentDetailAndRemove() {
        seed();
        RecyclerView exercises = openRoutine();
        assertEquals("Push", activity.getTitle().toString());
        // Rows follow the order of ids given to addRoutine: exercise 3, then 30.
        assertEquals("Bench press", text(exercises, 0, R.id.workout_txt));
        assertEquals("Overhead press", text(exercises, 1, R.id.workout_txt));

        pick(row(exercises, 0, R.id.dot_3), R.string.menu_comment);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.add_details)).setText("3x10");
        ok(dialog);
        assertEquals("3x10", text(exercises, 0, R.id.comments));
        assertEquals(asList("3x10"), rows("SELECT exercise_comment FROM p_exercises WHERE exercise_id = 3"));

        pick(row(exercises, 1, R.id.dot_3), R.string.descr_details);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), detail.getComponent().getClassName());
        // The Details item starts DescriptionActivity with the row's exercise id, which is 30 for
        // the second row.
        assertEquals(30, detail.getIntExtra("TYPES_EXERCISE_ID", 0));

        pick(row(exercises, 1, R.id.dot_3), R.string.menu_remove);
        ok(dialog());
        assertEquals(1, exercises.getAdapter().getItemCount());
        // After the second row is removed, routine 1 keeps only exercise 3.
        assertEquals(asList("3"), rows("SELECT exercise_id FROM p_exercises WHERE routine_id = 1"));
    }

    @Test
    public void routineExercisesAreReorderedByDrag() {
        seed();
        drag(openRoutine(), 0, 1);
        // Dragging row 0 onto row 1 swaps the two, and the new order is stored in position.
        assertEquals(asList("30", "3"),
                rows("SELECT exercise_id FROM p_exercises WHERE routine_id = 1 ORDER BY position"));
    }

    @Test
    public void exercisesPickedOnTheRoutineScreenAreAddedOnce() {
        seed();
        openRoutine();
        screen("open_workout").onOptionsItemSelected(new RoboMenuItem(R.id.add_exercise_to_workout));
        // The same exercise saved twice in one visit of the picker.
        List<String> picked = pickInPicker(1);
        // Saving the same place again gives the same name, yet after Back the list grows only from
        // 2 to 3, with the new exercise at position 2.
        assertEquals(picked, pickInPicker(1));
        activity.onBackPressed();
        RecyclerView exercises = list(R.id.rvExampleGrid);
        assertEquals(3, exercises.getAdapter().getItemCount());
        assertEquals(picked.get(0), text(exercises, 2, R.id.workout_txt));
    }

    @Test
    public void routineIsSharedAsText() {
        seed();
        openRoutine();
        screen("open_workout").onOptionsItemSelected(new RoboMenuItem(R.id.share_routine));
        // Share starts a chooser whose wrapped intent is in EXTRA_INTENT. The text is the routine
        // name, then lines numbered from 0 as "index. name", with " - comment" only when a comment
        // exists.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Push\n0. Bench press - 3x10\n1. Overhead press\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyIsNumberedInTheSameProgramWithExercisesAndComments() {
        seed();
        openRoutine();
        screen("open_workout").onOptionsItemSelected(new RoboMenuItem(R.id.copy_workout));
        idle();
        // The copy takes the name with "(1)" appended, keeps the comment and is placed last in the
        // same program. It becomes routine 3, and its exercises keep their order and comments.
        // IFNULL turns a missing comment into "", so the second row reads "30|".
        assertEquals(asList("Push|chest day", "Legs|", "Push(1)|chest day"), rows("SELECT name "
                + "|| '|' || comment FROM p_routines WHERE program_id = 1 ORDER BY position"));
        assertEquals(asList("3|3x10", "30|"), rows("SELECT exercise_id || '|' || "
                + "IFNULL(exercise_comment, '') FROM p_exercises WHERE routine_id = 3 ORDER BY position"));
        assertEquals(3, list(R.id.workouts).getAdapter().getItemCount());
    }

    @Test
    public void workoutStartsTheServiceAndTheExerciseScreenAndFinishingStoresItsDuration() {
        seed();
        openRoutine();
        // The first press stores active routine 1 and starts StartWorkoutActivity on the first
        // exercise, id 3, together with a service.
        activity.findViewById(R.id.start_routine).performClick();

        SharedPreferences settings = activity.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        assertEquals(1, settings.getLong("active_routine", 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartWorkoutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("OPEN_EXERCISE_ID", 0));
        Intent start = shadowOf(activity).getNextStartedService();
        // Robolectric does not run started services itself, so the service is built from the
        // captured intent and given one start command. Its notification must show the first
        // exercise's name.
        Robolectric.buildService(StartWorkoutService.class, start).create().startCommand(0, 1);
        assertTrue(StartWorkoutService.isRunning);
        List<Notification> posted = shadowOf((NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("Bench press", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        // A second press while the service runs sends the stopforeground action. It also stores
        // one workout_duration row under the "sysdate" setting, and the SQL comparison yields 1
        // because the duration in this test is under 60000.
        activity.findViewById(R.id.start_routine).performClick();
        assertEquals("com.torvelin.fitjournal_ru.stopforeground",
                shadowOf(activity).getNextStartedService().getAction());
        assertEquals(asList(settings.getString("sysdate", "") + "|1"),
                rows("SELECT date || '|' || (CAST(duration AS INTEGER) < 60000) FROM workout_duration"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.workout_finished)));
    }

    /**
     * Programs "Strength" (id 1) with routines Push (id 1: bench press with the comment "3x10",
     * overhead press) and Legs (id 2: squat).
     */
    private void seed() {
        helper.addProgram(db, "Strength", "heavy", "bg_routines1");
        helper.addRoutine(db, "Push", "chest day", exercises(3, 30), 1);
        helper.addRoutine(db, "Legs", "", exercises(277), 1);
        helper.addCommentToExercise(db, 3, 1, "3x10");
    }

    private List<Exercise> exercises(int... ids) {
        // getExercise looks up each id, so the order of the arguments becomes the routine's
        // exercise order.
        List<Exercise> list = new ArrayList<>();
        for (int id : ids)
            list.add(helper.getExercise(id));
        return list;
    }

    private RecyclerView openPrograms() {
        // Drawer position 3 opens Programs.
        activity.getNavDrawerList().performItemClick(null, 3, 3);
        return list(R.id.list_routines);
    }

    private RecyclerView openProgram() {
        row(openPrograms(), 0, R.id.program_open).performClick();
        return list(R.id.workouts);
    }

    private RecyclerView openRoutine() {
        // workouts_layout is the clickable body of a routine row, and clicking it opens that
        // routine's screen.
        row(openProgram(), 0, R.id.workouts_layout).performClick();
        return list(R.id.rvExampleGrid);
    }

    /**
     * Taps the picker's rows at the given places, saves them and gives their names.
     */
    private List<String> pickInPicker(int... places) {
        RecyclerView all = list(R.id.exercise_list);
        AddingTypesFragment picker = screen("adding_types");
        List<String> names = new ArrayList<>();
        for (int place : places) {
            // The name is read from the same child position just tapped, so the places must be
            // rows that are already laid out.
            tap(all, all.getChildAt(place));
            names.add(((TextView) all.getChildAt(place).findViewById(R.id.exercise_name)).getText().toString());
        }
        picker.onActionItemClicked(picker.actionMode, new RoboMenuItem(R.id.save_adding));
        return names;
    }

    private void tap(RecyclerView list, View child) {
        tap(list, (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
    }

    private void tap(RecyclerView list, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // DOWN and UP land on the same point 10 ms apart, so the list sees a short tap, not a move
        // or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * A long-press drag as the touch helper runs it: selected, moved onto the target, released.
     */
    private void drag(RecyclerView list, int from, int to) {
        // A fresh callback wraps the list's adapter, so that adapter must implement
        // ItemTouchHelperAdapter. The calls follow ItemTouchHelper's order (selection, move, then
        // clearView on release), and the tests read the stored order only afterwards.
        SimpleItemTouchHelperCallback callback =
                new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) list.getAdapter());
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(from);
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(to));
        callback.clearView(list, dragged);
    }

    /**
     * Opens the popup menu of the anchor and clicks the item with the given title.
     */
    private void pick(View anchor, int title) {
        anchor.performClick();
        idle();
        // The popup menu opens in its own window. The last view added to the window manager is
        // taken as that window, and findList searches it for the menu's ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        // Every item whose title equals the given string is clicked. If nothing matches, nothing
        // is clicked, and the assertions that follow fail.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getTitle().equals(activity.getString(title)))
                menu.performItemClick(null, i, i);
        }
        idle();
    }

    private ListView findList(View view) {
        // Searches depth-first and returns the first ListView found, or null if the tree has none.
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null)
                return list;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseFragment> T screen(String tag) {
        // The unchecked cast takes the caller's target type. A fragment of another type fails at
        // the caller's assignment, and an unknown tag gives null.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RecyclerView list(int id) {
        // Idles first, so the view found reflects any pending fragment transaction.
        idle();
        return (RecyclerView) activity.findViewById(id);
    }

    private View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, and the call on
        // itemView would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    private AlertDialog dialog() {
        idle();
        // The latest dialog is cast to AlertDialog after idling, so its onShow has already run.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Every row's first column is collected as a string, in query order, and the cursor is
        // closed afterwards.
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext())
            rows.add(cursor.getString(0));
        cursor.close();
        return rows;
    }
}
