/*
 * Opens DescriptionActivity for one exercise at a time, with an intent carrying the exercise id
 * and whether removal may be offered, and checks its screens against the database. The tests cover
 * the details page with best result, last date and video search, the history page, renaming,
 * favourites, a custom exercise's details and picture, deleting a custom exercise, and adding the
 * exercise to an existing or a new routine. Menu actions are fired by passing the toolbar's own
 * MenuItem to onOptionsItemSelected, and dialogs are answered through Robolectric's shadows.
 * Custom exercises are made through AddExerciseActivity and programs with routines through the
 * helper, so each test builds only the data it needs.
 */
package com.torvelin.fitjournal_ru.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.rey.material.widget.Spinner;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.models.Routine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DescriptionActivityTest {

    private ExternalDbOpenHelper helper;
    private SQLiteDatabase database;

    @Before
    public void setUp() {
        helper = ExternalDbOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        database = helper.openDataBase();
    }

    /**
     * TYPES_EXERCISE_ID picks the exercise, and TYPES_SHOW_REMOVE says whether the delete item may
     * appear; setup() brings the activity to the resumed state before it is returned.
     */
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
        // Three bench press sets for exercise 3: the detail page must show the highest weight,
        // 82.5, and the latest date, May 3.
        helper.addSetForDay(database, 3, "60.0", "10", "2024-05-01", "", "0");
        helper.addSetForDay(database, 3, "82.5", "5", "2024-05-03", "", "0");
        helper.addSetForDay(database, 3, "70.0", "8", "2024-05-03", "", "0");
        DescriptionActivity activity = open(3, false);

        assertEquals("Bench press", activity.getSupportActionBar().getTitle());
        assertEquals("82.5", text(activity, R.id.detail_result));
        assertEquals(activity.getString(R.string.unit_kg), text(activity, R.id.detail_measure));
        // monthsFull is indexed from zero, so month 05 of 2024-05-03 reads entry 4, followed by
        // the day.
        assertEquals(activity.monthsFull[4] + " 03", text(activity, R.id.detail_date));
        assertEquals("Lower the bar to the chest, press it up.", text(activity, R.id.description_text));

        // The video button starts a search intent whose query is the exercise's name.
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

        // Page 2 is the history, which is measured and laid out so its rows exist as children.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.history_list);
        history.measure(0, 0);
        history.layout(0, 0, 1000, 3000);
        // One row per training day, newest first, so 2024-05-08 is row 0; removing that row and
        // confirming deletes the date's results and leaves one row.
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

    /**
     * findItem returns null when the menu lacks the id, and the delete checks rely on that.
     */
    private MenuItem menuItem(DescriptionActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Taps the dialog's own positive button after typing text into the field fieldId. */
    private void confirm(int fieldId, String text) {
        // These edit dialogs use their own layout, so their positive_btn view is clicked rather
        // than BUTTON_POSITIVE.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.findViewById(R.id.positive_btn).performClick();
    }

    @Test
    public void renameAndFavouriteOnAndOff() {
        DescriptionActivity activity = open(277, false);
        // Renaming exercise 277 changes the action bar title and the stored name together.
        activity.onOptionsItemSelected(menuItem(activity, R.id.edit_ex_name));
        confirm(R.id.edit_ex_name, "Back squat");
        assertEquals("Back squat", activity.getSupportActionBar().getTitle());
        assertEquals("Back squat", helper.getExercise(277).getName());

        MenuItem favourite = menuItem(activity, R.id.add_to_favorites);
        // The favourite item toggles: the first tap stores "1" and shows the success toast, and
        // after the looper runs the item reads remove_favorite, so a second tap stores "0".
        activity.onOptionsItemSelected(favourite);
        assertEquals(activity.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", helper.getExercise(277).getFavorite());
        ShadowLooper.idleMainLooper();
        // Looked up again after the looper runs, so the title checked is the one the menu holds
        // now.
        favourite = menuItem(activity, R.id.add_to_favorites);
        assertEquals(activity.getString(R.string.remove_favorite), favourite.getTitle());
        activity.onOptionsItemSelected(favourite);
        assertEquals(activity.getString(R.string.remove_favorite_success), ShadowToast.getTextOfLatestToast());
        assertEquals("0", helper.getExercise(277).getFavorite());
    }

    /** A custom exercise made as the user makes one; returns its id. */
    private int addCustom(String name) {
        AddExerciseActivity add = Robolectric.buildActivity(AddExerciseActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.enter_ex_name)).setText(name);
        add.findViewById(R.id.fab).performClick();
        // The new exercise is taken to be the one with the highest id in exercise_en.
        return (int) DatabaseUtils.longForQuery(database, "SELECT MAX(_id) FROM exercise_en", null);
    }

    /** A photo as a camera or gallery gives it. */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void customExerciseEditsItsDetailsAndTakesAnImageFromTheCameraOrTheGallery() throws Exception {
        int id = addCustom("Sled push");
        DescriptionActivity activity = open(id, true);
        // Menu item 5 opens the detail editor of a custom exercise; the text typed there shows in
        // the description and is stored.
        activity.onOptionsItemSelected(menuItem(activity, 5));
        confirm(R.id.edit_exercise_detail, "Push the sled");
        ShadowLooper.idleMainLooper();
        assertEquals("Push the sled", text(activity, R.id.description_text));
        assertEquals("Push the sled", helper.getExercise(id).getDetails());

        // Menu item 6 first asks for the camera permission with request code 23; the test grants
        // it and delivers the result by hand, after which a chooser appears with the camera as
        // item 0.
        activity.onOptionsItemSelected(menuItem(activity, 6));
        assertEquals(23, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(23, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera intent names, through EXTRA_OUTPUT, the Uri that the photo must be written
        // to.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes its photo into the file behind that Uri.
        OutputStream out = new FileOutputStream(new File(new File(activity.getCacheDir(), "EasyImage"),
                photo.getLastPathSegment()));
        out.write(jpeg());
        out.close();
        // After RESULT_OK with no data intent, the picture must be stored as the exercise id plus
        // .jpg in the app's files, with the id recorded in descr_anim1.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        File stored = activity.getFileStreamPath(id + ".jpg");
        assertEquals(String.valueOf(id), DatabaseUtils.stringForQuery(database,
                "SELECT descr_anim1 FROM description WHERE exercise_id = " + id, null));
        // The source image is 800 pixels wide, but the stored copy must decode 640 pixels wide.
        assertEquals(640, BitmapFactory.decodeFile(stored.getPath()).getWidth());

        // The stored file is deleted so that the gallery path has to create it again.
        assertTrue(stored.delete());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver will serve the JPEG for this Uri, as a gallery app's result would.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        // With the permission already granted, the test answers the chooser at once; item 1 asks
        // for content with ACTION_GET_CONTENT.
        activity.onOptionsItemSelected(menuItem(activity, 6));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(stored.exists());
    }

    @Test
    public void deletingACustomExerciseRemovesItsRowsInBothLanguagesAndOnlyTheListsOfferIt() {
        // Item 7, which deletes the exercise below, is absent for built-in exercise 3 even with
        // removal allowed, and for a custom exercise opened without TYPES_SHOW_REMOVE.
        assertNull(menuItem(open(3, true), 7));
        int id = addCustom("Sled pull");
        // The custom exercise gets a recorded set and a place in a routine, so the delete can be
        // seen reaching both.
        helper.addSetForDay(database, id, "40.0", "10", "2024-05-01", "", "0");
        assertNull(menuItem(open(id, false), 7));

        long programId = program("Spring block", new int[]{id});

        DescriptionActivity activity = open(id, true);
        // Deleting finishes the activity and removes the exercise from both language tables, its
        // description and its results.
        activity.onOptionsItemSelected(menuItem(activity, 7));
        assertTrue(activity.isFinishing());
        for (String table : new String[]{"exercise_en", "exercise_ru"})
            assertEquals(0, DatabaseUtils.queryNumEntries(database, table, "_id = " + id));
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "description", "exercise_id = " + id));
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "personal_results", "exercise_id = " + id));
        // The next custom exercise takes the freed id and is in no routine.
        assertEquals(id, addCustom("Sled drag"));
        // The routine counts no exercises, so the delete also took the old id out of the routine,
        // where the reused id would otherwise show up.
        assertEquals(0, helper.getRoutinesList(database, programId).get(0).getCount());
    }

    /** A program holding a routine for each list of exercise ids; returns the program's id. */
    private long program(String name, int[]... routines) {
        // The program just added has the highest _id, which is read back as its id.
        helper.addProgram(database, name, "", "bg_routines1");
        long programId = DatabaseUtils.longForQuery(database, "SELECT MAX(_id) FROM p_programs", null);
        for (int i = 0; i < routines.length; i++) {
            List<Exercise> exercises = new ArrayList<>();
            for (int id : routines[i])
                exercises.add(helper.getExerciseShort(id));
            // Routines are named after the program with a 1-based number, such as Spring block 1.
            helper.addRoutine(database, name + " " + (i + 1), "", exercises, programId);
        }
        return programId;
    }

    private List<Integer> exerciseIds(Routine routine) {
        List<Integer> ids = new ArrayList<>();
        for (Exercise exercise : routine.getExercises())
            ids.add(exercise.getId());
        return ids;
    }

    @Test
    public void anExerciseIsAddedOnceAtTheEndOfThePickedRoutine() {
        long programId = program("Spring block", new int[]{3}, new int[]{5});
        DescriptionActivity activity = open(277, false);
        // The dialog lists the routines by name; picking item 1 appends 277 to the second routine,
        // which holds 5, giving 5 then 277.
        activity.onOptionsItemSelected(menuItem(activity, R.id.add_exer_to_wk));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"Spring block 1", "Spring block 2"}, dialog.getItems());
        dialog.clickOnItem(1);
        assertEquals(activity.getString(R.string.descr_sucess), ShadowToast.getTextOfLatestToast());
        long routineId = helper.getRoutinesList(database, programId).get(1).getId();
        assertEquals(asList(5, 277), exerciseIds(helper.getRoutineById(database, routineId)));

        // Adding the same exercise again shows the already-exists toast and leaves the routine
        // unchanged.
        activity.onOptionsItemSelected(menuItem(activity, R.id.add_exer_to_wk));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(activity.getString(R.string.exercise_alreary_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(asList(5, 277), exerciseIds(helper.getRoutineById(database, routineId)));
    }

    @Test
    public void aNewWorkoutNeedsAProgramAndATitleAndHoldsTheExercise() {
        DescriptionActivity activity = open(3, false);
        // With no program, the action only shows a toast and opens no dialog.
        activity.onOptionsItemSelected(menuItem(activity, R.id.add_exer_to_new_wk));
        assertEquals(activity.getString(R.string.add_routine_no_program), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());

        program("Spring block");
        long programId = program("Summer block");
        activity.onOptionsItemSelected(menuItem(activity, R.id.add_exer_to_new_wk));
        // An empty title is refused with workoutNameErr; the spinner of the latest dialog then
        // picks index 1, the second program, Summer block.
        confirm(R.id.add_routine_title, "");
        assertEquals(activity.getString(R.string.workoutNameErr), ShadowToast.getTextOfLatestToast());
        ((Spinner) ShadowAlertDialog.getLatestDialog().findViewById(R.id.program_spinner)).setSelection(1);
        confirm(R.id.add_routine_title, "Leg day");
        assertEquals(activity.getString(R.string.add_routine_success), ShadowToast.getTextOfLatestToast());
        // The new routine lands in Summer block and holds only exercise 3, the one the screen was
        // opened for.
        Routine routine = helper.getRoutinesList(database, programId).get(0);
        assertEquals("Leg day", routine.getName());
        assertEquals(asList(3), exerciseIds(routine));
    }
}
