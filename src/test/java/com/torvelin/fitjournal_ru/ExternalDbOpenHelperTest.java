/*
 * Runs ExternalDbOpenHelper against the database it opens inside a Robolectric application. The
 * tests cover the behaviour the screens depend on: the sets of a day and how new set ids are
 * assigned, meal ids, routines held in programs, stepping through the active routine, a repeated
 * upgrade, and the bundled exercise catalogue. Each test opens the database in setUp through the
 * helper's singleton and passes that same SQLiteDatabase to every helper call. The tests expect
 * user tables to start empty, as the first meal id of 1 and the empty personal_results table show,
 * while the catalogue tables come already filled.
 */
package com.torvelin.fitjournal_ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.fitjournal_ru.models.ActiveWorkout;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.models.Routine;
import com.torvelin.fitjournal_ru.models.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExternalDbOpenHelperTest {

    private Context context;
    private ExternalDbOpenHelper helper;
    private SQLiteDatabase database;

    /**
     * Built before each test from the application context; the upgrade test later checks that
     * getWritableDatabase returns this very handle.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        helper = ExternalDbOpenHelper.getInstance(context);
        database = helper.openDataBase();
    }

    @Test
    public void setsOfADayComeInOrderWithEmptyCommentsAndTheIdsTheScreenExpects() {
        // Three of these four sets belong to exercise 3 on 2024-05-01; the 04-30 set and the set
        // for exercise 290 must not appear in that day's list.
        helper.addSetForDay(database, 3, "60.0", "10", "2024-05-01", "", "0");
        helper.addSetForDay(database, 3, "62.5", "8", "2024-05-01", "heavy", "2.5");
        helper.addSetForDay(database, 3, "50.0", "12", "2024-04-30", "", "0");
        helper.addSetForDay(database, 290, "100.0", "5", "2024-05-01", "", "0");
        // A row written straight into the table leaves comment and difference unset, and the
        // helper must still return an empty comment and a difference of "0" for it.
        database.execSQL("INSERT INTO personal_results (exercise_id, result_weight, result_reps, "
                + "result_date) VALUES (3, '65.0', '6', '2024-05-01')");

        List<Set> sets = helper.getSetsForDay(database, "2024-05-01", 3);
        // Rows come back in the order they were stored: 60.0, then the heavy 62.5, then the raw
        // 65.0.
        assertEquals(3, sets.size());
        assertEquals("60.0", sets.get(0).getWeight());
        assertEquals("heavy", sets.get(1).getComment());
        assertEquals("", sets.get(2).getComment());
        assertEquals("0", sets.get(2).getDifference());
        // getLastSets returns arrays whose first element is the weight; index 1 is the day's
        // second set, 62.5.
        assertEquals("62.5", helper.getLastSets(database, 3, "2024-05-01").get(1)[0]);

        // The workout screen gives a new set the highest _id plus one before it is stored, and
        // removes it later by that id.
        helper.removeSetForDay(database, sets.get(2).getId());
        // The removed row was the last one stored, so MAX(_id) + 1 is the id it just freed; the
        // assertion requires the new set to receive exactly that id.
        long predicted = DatabaseUtils.longForQuery(database,
                "SELECT MAX(_id) + 1 FROM personal_results", null);
        helper.addSetForDay(database, 3, "70.0", "3", "2024-05-01", "", "0");
        sets = helper.getSetsForDay(database, "2024-05-01", 3);
        assertEquals(predicted, sets.get(2).getId());
    }

    @Test
    public void nextMealIdIsTheIdThatTheNextMealGets() {
        // Meals behave unlike sets: after meal 1 is removed the next id is 2, not 1 again, and the
        // following createMeal receives that 2.
        assertEquals(1, helper.getNextMealId(database));
        helper.createMeal(database, "Meal 1", "2024-05-01", 10, 20, 5, 165, "");
        helper.removeMeal(database, 1);
        long next = helper.getNextMealId(database);
        assertEquals(2, next);
        helper.createMeal(database, "Meal 1", "2024-05-01", 10, 20, 5, 165, "");
        assertEquals(next, DatabaseUtils.longForQuery(database, "SELECT _id FROM meals", null));
    }

    @Test
    public void routinesKeepTheirExercisesInOrder() {
        // getProgramList returns programs in the order they were added, so index 0 is Strength and
        // index 1 is Other.
        helper.addProgram(database, "Strength", "", "bg_routines1");
        helper.addProgram(database, "Other", "", "bg_routines2");
        long programId = helper.getProgramList(database).get(0).getId();
        // addRoutine runs inside a transaction the test owns; without setTransactionSuccessful
        // before endTransaction, the routine and its exercises would roll back.
        database.beginTransaction();
        helper.addRoutine(database, "Day A", "", Arrays.asList(helper.getExerciseShort(290),
                helper.getExerciseShort(3), helper.getExerciseShort(277)), programId);
        database.setTransactionSuccessful();
        database.endTransaction();
        long routineId = helper.getRoutinesList(database, programId).get(0).getId();

        // Exercise 50 is appended after 290, 3, 277, and 277 is then removed, leaving 290, 3, 50;
        // only exercise 3 gets a comment, and the others keep null rather than an empty string.
        helper.addExerciseToRoutine(database, routineId, 50);
        helper.removeExerciseFromRoutine(database, 277, routineId);
        helper.addCommentToExercise(database, 3, routineId, "slow");

        Routine routine = helper.getRoutineById(database, routineId);
        assertEquals(Arrays.asList(290, 3, 50), ids(routine.getExercises()));
        assertNull(routine.getExercises().get(0).getComment());
        assertEquals("slow", routine.getExercises().get(1).getComment());

        long otherId = helper.getProgramList(database).get(1).getId();
        // After the move the routine belongs only to Other, so removing that program must take the
        // routine and every p_exercises row with it.
        helper.moveRoutine(database, routineId, otherId);
        assertEquals(0, helper.getRoutinesList(database, programId).size());
        helper.removeProgram(database, otherId);
        assertNull(helper.getRoutineById(database, routineId));
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "p_exercises"));
    }

    @Test
    public void activeWorkoutStepsWithinTheActiveRoutine() {
        helper.addProgram(database, "Strength", "", "bg_routines1");
        long programId = helper.getProgramList(database).get(0).getId();
        helper.addRoutine(database, "Day A", "", Arrays.asList(helper.getExerciseShort(3),
                helper.getExerciseShort(277)), programId);
        // ActiveWorkout reads the active routine id and the start time from these preferences;
        // commit writes them synchronously before getInstance runs.
        context.getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(Constants.ACTIVE_ROUTINE_ID, helper.getRoutinesList(database, programId)
                        .get(0).getId())
                .putLong(Constants.WORKOUT_START_TIME, System.nanoTime()).commit();

        ActiveWorkout workout = ActiveWorkout.getInstance(context);
        // The routine holds 3 then 277: stepping back from the first exercise stays on 3, and two
        // steps forward stop at the last exercise, 277, instead of running past it.
        workout.decrementCurrent();
        assertEquals(3, workout.getCurrentExercise().getId());
        workout.incrementCurrent();
        workout.incrementCurrent();
        assertEquals(277, workout.getCurrentExercise().getId());
    }

    @Test
    public void upgradeRunsTwiceOnACurrentSchema() {
        // Upgrading from 1 to 7 twice over a schema that is already current must keep the stored
        // meal and add no programs.
        assertSame(database, helper.getWritableDatabase());
        helper.createMeal(database, "Meal 1", "2024-05-01", 10, 20, 5, 165, "");
        helper.onUpgrade(database, 1, 7);
        helper.onUpgrade(database, 1, 7);
        assertEquals(1, DatabaseUtils.queryNumEntries(database, "meals"));
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "p_programs"));
    }

    @Test
    public void catalogueListsEveryGroupInBothLanguages() {
        // Seven groups sorted by the SQL ORDER BY, once in English and once in Russian; every
        // English exercise needs a description row and a Russian row with the same _id.
        assertEquals(Arrays.asList("Abs", "Arms", "Back", "Cardio", "Chest", "Legs", "Shoulders"),
                muscles("exercise_en"));
        assertEquals(Arrays.asList("Грудь", "Кардио", "Ноги", "Плечи", "Пресс", "Руки",
                "Спина"), muscles("exercise_ru"));
        assertEquals(0, DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM exercise_en "
                + "WHERE _id NOT IN (SELECT exercise_id FROM description) "
                + "OR _id NOT IN (SELECT _id FROM exercise_ru)", null));
        assertEquals("Chest", helper.getExercise(3).getMuscle());
        assertEquals("Back", helper.getExerciseShortest(290).getMuscle());
        assertEquals("Legs", helper.getExerciseShort(277).getMuscle());
        // An unknown id yields null rather than an exception, and the catalogue ships with no
        // recorded results.
        assertNull(helper.getExerciseShort(9999));
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "personal_results"));
    }

    /**
     * Collects the distinct muscle values of the given table in ORDER BY order and closes the
     * cursor before returning.
     */
    private List<String> muscles(String table) {
        List<String> muscles = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT DISTINCT muscle FROM " + table
                + " ORDER BY muscle", null);
        while (cursor.moveToNext()) {
            muscles.add(cursor.getString(0));
        }
        cursor.close();
        return muscles;
    }

    private List<Integer> ids(List<Exercise> exercises) {
        List<Integer> ids = new ArrayList<>();
        for (Exercise exercise : exercises) {
            ids.add(exercise.getId());
        }
        return ids;
    }
}
