package com.torvelin.fitjournal_ru;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.models.Program;
import com.torvelin.fitjournal_ru.models.Routine;
import com.torvelin.fitjournal_ru.models.Set;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The app's database, FitnessDB.db, one helper for the application. A new file gets the tables
 * and the exercise catalogue that the app ships (res/raw/fitness_db.sql), then the tables of
 * Constants. Every caller shares the one writable handle that openDataBase() returns.
 */
public class ExternalDbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "FitnessDB.db";
    private static final int DB_VERSION = 7;

    /**
     * Columns read by readExercise, from the exercise table "e" and description "d".
     */
    private static final String EXERCISE_COLUMNS = "e._id, e.name, e.muscle, e.custom, e.favorite, "
            + "d.descr_anim1, d.descr_anim2, d.descr_img, d.descr_txt";

    private static ExternalDbOpenHelper instance;

    private final Context context;

    private ExternalDbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * One helper for the application, so a process has one.
     */
    public static synchronized ExternalDbOpenHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new ExternalDbOpenHelper(context.getApplicationContext());
        return instance;
    }

    public SQLiteDatabase openDataBase() {
        return getWritableDatabase();
    }

    /**
     * Runs the shipped script, one statement a line, then creates the tables of Constants.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.fitness_db), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.startsWith("--"))
                    db.execSQL(line);
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        onUpgrade(db, 1, DB_VERSION);
    }

    /**
     * Settings also calls this by hand after a restore, whatever version the file has, so it only
     * creates the tables that are missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(Constants.CREATE_MEAL);
        db.execSQL(Constants.CREATE_SAVED_MEAL);
        db.execSQL(Constants.CREATE_WATER);
        db.execSQL(Constants.CREATE_DURATION);
        db.execSQL(Constants.CREATE_PROGRAM);
        db.execSQL(Constants.CREATE_PROGRAMS);
        db.execSQL(Constants.CREATE_ROUTINES);
        db.execSQL(Constants.CREATE_EXERCISES);
    }

    private String getExerciseTable() {
        // Only "ru" selects the Russian table, as in BaseActivity and BaseFragment.
        return Locale.getDefault().getLanguage().equals("ru") ? "exercise_ru" : "exercise_en";
    }

    /**
     * Builds an exercise from EXERCISE_COLUMNS and, in column 9, its comment.
     */
    private Exercise readExercise(Cursor cursor) {
        return new Exercise(context, cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                cursor.getString(7), cursor.getString(8), cursor.getString(9));
    }

    /**
     * The exercise with its description, or null for an unknown id.
     */
    public Exercise getExercise(int id) {
        Cursor cursor = openDataBase().rawQuery("SELECT " + EXERCISE_COLUMNS + ", NULL FROM "
                + getExerciseTable() + " e LEFT JOIN description d ON d.exercise_id = e._id "
                + "WHERE e._id = ?", new String[]{String.valueOf(id)});
        Exercise exercise = cursor.moveToFirst() ? readExercise(cursor) : null;
        cursor.close();
        return exercise;
    }

    /**
     * The exercise for lists and statistics (name, muscle, image); null for an unknown id.
     */
    public Exercise getExerciseShort(int id) {
        return getExercise(id);
    }

    /**
     * The exercise for the workout screen (name, muscle); null for an unknown id.
     */
    public Exercise getExerciseShortest(int id) {
        return getExercise(id);
    }

    /**
     * The sets of one exercise on one day, in the order they were added. A missing comment reads
     * as "" and a missing difference as "0".
     */
    public ArrayList<Set> getSetsForDay(SQLiteDatabase database, String date, int exerciseId) {
        ArrayList<Set> sets = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT _id, result_weight, result_reps, "
                + "IFNULL(result_comment, ''), IFNULL(result_differ, '0') FROM personal_results "
                + "WHERE result_date = ? AND exercise_id = ? ORDER BY _id",
                new String[]{date, String.valueOf(exerciseId)});
        while (cursor.moveToNext()) {
            sets.add(new Set(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return sets;
    }

    /**
     * The sets of one exercise on the given day as {weight, reps}, keyed 0, 1, 2... in order.
     */
    public LinkedHashMap<Integer, String[]> getLastSets(SQLiteDatabase database, int exerciseId,
                                                        String date) {
        LinkedHashMap<Integer, String[]> sets = new LinkedHashMap<>();
        Cursor cursor = database.rawQuery("SELECT result_weight, result_reps FROM personal_results "
                + "WHERE exercise_id = ? AND result_date = ? ORDER BY _id",
                new String[]{String.valueOf(exerciseId), date});
        while (cursor.moveToNext()) {
            sets.put(sets.size(), new String[]{cursor.getString(0), cursor.getString(1)});
        }
        cursor.close();
        return sets;
    }

    /**
     * Stores a set with the time of day it was added. personal_results gives the new row the
     * highest _id plus one, the id that the callers work out beforehand.
     */
    public void addSetForDay(SQLiteDatabase database, int exerciseId, String weight, String reps,
                             String date, String comment, String difference) {
        ContentValues values = new ContentValues();
        values.put("exercise_id", exerciseId);
        values.put("result_weight", weight);
        values.put("result_reps", reps);
        values.put("result_date", date);
        values.put("result_time", new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
        values.put("result_comment", comment);
        values.put("result_differ", difference);
        database.insert("personal_results", null, values);
    }

    public void updateSetForDay(SQLiteDatabase database, int id, String weight, String reps,
                                String comment) {
        ContentValues values = new ContentValues();
        values.put("result_weight", weight);
        values.put("result_reps", reps);
        values.put("result_comment", comment);
        database.update("personal_results", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void removeSetForDay(SQLiteDatabase database, int id) {
        database.delete("personal_results", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Stores a finished workout's length in milliseconds under its date.
     */
    public void addDuration(SQLiteDatabase database, String date, long duration) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("duration", duration);
        database.insert("workout_duration", null, values);
    }

    public void addWater(SQLiteDatabase database, String date, float amount) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("amount", amount);
        database.insert("water", null, values);
    }

    /**
     * The _id that the next insert into meals gets. meals is AUTOINCREMENT, so ids of removed
     * meals are not given again.
     */
    public long getNextMealId(SQLiteDatabase database) {
        return DatabaseUtils.longForQuery(database, "SELECT MAX(IFNULL((SELECT seq FROM "
                + "sqlite_sequence WHERE name = 'meals'), 0), "
                + "IFNULL((SELECT MAX(_id) FROM meals), 0)) + 1", null);
    }

    private ContentValues getFoodValues(String title, float protein, float carbs, float fat,
                                        float calories, String comment) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("protein", protein);
        values.put("carbs", carbs);
        values.put("fat", fat);
        values.put("calories", calories);
        values.put("comment", comment);
        return values;
    }

    public void createMeal(SQLiteDatabase database, String title, String date, float protein,
                           float carbs, float fat, float calories, String comment) {
        ContentValues values = getFoodValues(title, protein, carbs, fat, calories, comment);
        values.put("date", date);
        database.insert("meals", null, values);
    }

    public void updateMeal(SQLiteDatabase database, long id, String title, float protein,
                           float carbs, float fat, float calories, String comment) {
        database.update("meals", getFoodValues(title, protein, carbs, fat, calories, comment),
                "_id = ?", new String[]{String.valueOf(id)});
    }

    public void removeMeal(SQLiteDatabase database, long id) {
        database.delete("meals", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Saved meals have no date, so the meal's date is not kept.
     */
    public void createSavedMeal(SQLiteDatabase database, String title, String date, float protein,
                                float carbs, float fat, float calories, String comment) {
        database.insert("saved_meals", null,
                getFoodValues(title, protein, carbs, fat, calories, comment));
    }

    public void updateSavedMeal(SQLiteDatabase database, long id, String title, float protein,
                                float carbs, float fat, float calories, String comment) {
        database.update("saved_meals", getFoodValues(title, protein, carbs, fat, calories, comment),
                "_id = ?", new String[]{String.valueOf(id)});
    }

    public void removeSavedMeal(SQLiteDatabase database, long id) {
        database.delete("saved_meals", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The programs in their stored order.
     */
    public ArrayList<Program> getProgramList(SQLiteDatabase database) {
        ArrayList<Program> programs = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT _id, name, comment, image FROM p_programs "
                + "ORDER BY position, _id", null);
        while (cursor.moveToNext()) {
            programs.add(new Program(context, cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return programs;
    }

    /**
     * The program, or null for an unknown id.
     */
    public Program getProgramById(SQLiteDatabase database, long id) {
        Cursor cursor = database.rawQuery("SELECT _id, name, comment, image FROM p_programs "
                + "WHERE _id = ?", new String[]{String.valueOf(id)});
        Program program = cursor.moveToFirst() ? new Program(context, cursor.getLong(0),
                cursor.getString(1), cursor.getString(2), cursor.getString(3)) : null;
        cursor.close();
        return program;
    }

    /**
     * Adds the program after the others.
     */
    public void addProgram(SQLiteDatabase database, String name, String comment, String image) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("comment", comment);
        values.put("image", image);
        values.put("position", DatabaseUtils.longForQuery(database,
                "SELECT IFNULL(MAX(position), 0) + 1 FROM p_programs", null));
        database.insert("p_programs", null, values);
    }

    public void updateProgram(SQLiteDatabase database, long id, String name, String comment) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("comment", comment);
        database.update("p_programs", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the program with its routines and their exercises.
     */
    public void removeProgram(SQLiteDatabase database, long id) {
        String[] args = {String.valueOf(id)};
        database.delete("p_exercises", "routine_id IN (SELECT _id FROM p_routines "
                + "WHERE program_id = ?)", args);
        database.delete("p_routines", "program_id = ?", args);
        database.delete("p_programs", "_id = ?", args);
    }

    /**
     * The exercises of a routine in position order, each with the routine's comment for it.
     * Exercises that are gone from the catalogue are left out.
     */
    private ArrayList<Exercise> getRoutineExercises(SQLiteDatabase database, long routineId) {
        ArrayList<Exercise> exercises = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT " + EXERCISE_COLUMNS + ", p.exercise_comment "
                + "FROM p_exercises p JOIN " + getExerciseTable() + " e ON e._id = p.exercise_id "
                + "LEFT JOIN description d ON d.exercise_id = e._id WHERE p.routine_id = ? "
                + "ORDER BY p.position, p._id", new String[]{String.valueOf(routineId)});
        while (cursor.moveToNext()) {
            exercises.add(readExercise(cursor));
        }
        cursor.close();
        return exercises;
    }

    /**
     * The routines of a program in their stored order, each with its exercises.
     */
    public ArrayList<Routine> getRoutinesList(SQLiteDatabase database, long programId) {
        ArrayList<Routine> routines = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT _id, name, comment, program_id FROM p_routines "
                + "WHERE program_id = ? ORDER BY position, _id",
                new String[]{String.valueOf(programId)});
        while (cursor.moveToNext()) {
            routines.add(new Routine(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getLong(3), getRoutineExercises(database, cursor.getLong(0))));
        }
        cursor.close();
        return routines;
    }

    /**
     * The routine with its exercises, or null for an unknown id.
     */
    public Routine getRoutineById(SQLiteDatabase database, long routineId) {
        Cursor cursor = database.rawQuery("SELECT _id, name, comment, program_id FROM p_routines "
                + "WHERE _id = ?", new String[]{String.valueOf(routineId)});
        Routine routine = cursor.moveToFirst() ? new Routine(cursor.getLong(0),
                cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                getRoutineExercises(database, routineId)) : null;
        cursor.close();
        return routine;
    }

    /**
     * One more than the highest position among the rows of table whose column holds id.
     */
    private long getNextPosition(SQLiteDatabase database, String table, String column, long id) {
        return DatabaseUtils.longForQuery(database, "SELECT IFNULL(MAX(position), 0) + 1 FROM "
                + table + " WHERE " + column + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Adds the routine after the program's others, with the exercises in list order and their
     * comments. It runs in the caller's transaction.
     */
    public void addRoutine(SQLiteDatabase database, String name, String comment,
                           List<Exercise> exercises, long programId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("comment", comment);
        values.put("program_id", programId);
        values.put("position", getNextPosition(database, "p_routines", "program_id", programId));
        long routineId = database.insert("p_routines", null, values);
        for (int i = 0; i < exercises.size(); i++) {
            values = new ContentValues();
            values.put("exercise_id", exercises.get(i).getId());
            values.put("exercise_comment", exercises.get(i).getComment());
            values.put("position", i + 1);
            values.put("routine_id", routineId);
            database.insert("p_exercises", null, values);
        }
    }

    public void updateRoutine(SQLiteDatabase database, long id, String name, String comment) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("comment", comment);
        database.update("p_routines", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the routine with its exercises.
     */
    public void removeRoutine(SQLiteDatabase database, long id) {
        String[] args = {String.valueOf(id)};
        database.delete("p_exercises", "routine_id = ?", args);
        database.delete("p_routines", "_id = ?", args);
    }

    /**
     * Moves the routine to the end of another program.
     */
    public void moveRoutine(SQLiteDatabase database, long routineId, long programId) {
        ContentValues values = new ContentValues();
        values.put("program_id", programId);
        values.put("position", getNextPosition(database, "p_routines", "program_id", programId));
        database.update("p_routines", values, "_id = ?", new String[]{String.valueOf(routineId)});
    }

    /**
     * Appends the exercise at the end of the routine.
     */
    public void addExerciseToRoutine(SQLiteDatabase database, long routineId, int exerciseId) {
        ContentValues values = new ContentValues();
        values.put("exercise_id", exerciseId);
        values.put("position", getNextPosition(database, "p_exercises", "routine_id", routineId));
        values.put("routine_id", routineId);
        database.insert("p_exercises", null, values);
    }

    public void removeExerciseFromRoutine(SQLiteDatabase database, int exerciseId, long routineId) {
        database.delete("p_exercises", "exercise_id = ? AND routine_id = ?",
                new String[]{String.valueOf(exerciseId), String.valueOf(routineId)});
    }

    public void addCommentToExercise(SQLiteDatabase database, int exerciseId, long routineId,
                                     String comment) {
        ContentValues values = new ContentValues();
        values.put("exercise_comment", comment);
        database.update("p_exercises", values, "exercise_id = ? AND routine_id = ?",
                new String[]{String.valueOf(exerciseId), String.valueOf(routineId)});
    }
}
