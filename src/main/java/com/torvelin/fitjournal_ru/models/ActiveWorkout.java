package com.torvelin.fitjournal_ru.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvelin.fitjournal_ru.Constants;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;

import java.util.ArrayList;

/**
 * The workout in progress, one for the process: the exercises of the active routine (the long
 * preference "active_routine") in position order, and the position of the current one. A workout
 * started anew (another "active_routine" or "start_timer") begins again at the first exercise.
 */
public class ActiveWorkout {

    private static ActiveWorkout instance;

    private long routineId;
    private long startTime;
    private ArrayList<Exercise> exercises;
    private int current;

    private ActiveWorkout(long routineId, long startTime) {
        this.routineId = routineId;
        this.startTime = startTime;
    }

    public static synchronized ActiveWorkout getInstance(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Constants.APP_PREFERENCES,
                Context.MODE_PRIVATE);
        long routineId = settings.getLong(Constants.ACTIVE_ROUTINE_ID, 0);
        long startTime = settings.getLong(Constants.WORKOUT_START_TIME, 0);
        if (instance == null || instance.routineId != routineId
                || instance.startTime != startTime) {
            instance = new ActiveWorkout(routineId, startTime);
            instance.updateExercises(context);
        }
        return instance;
    }

    /**
     * Reloads the routine's exercises, which may have been added, removed or reordered since. The
     * current position stays, within the new list.
     */
    public void updateExercises(Context context) {
        ExternalDbOpenHelper dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        Routine routine = dbOpenHelper.getRoutineById(dbOpenHelper.openDataBase(), routineId);
        exercises = routine != null ? routine.getExercises() : new ArrayList<Exercise>();
        current = Math.max(0, Math.min(current, exercises.size() - 1));
    }

    public ArrayList<Exercise> getExercises() {
        return exercises;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public Exercise getCurrentExercise() {
        return exercises.get(current);
    }

    /**
     * Moves to the next exercise; at the last one it stays.
     */
    public void incrementCurrent() {
        if (current < exercises.size() - 1)
            current++;
    }

    /**
     * Moves to the previous exercise; at the first one it stays.
     */
    public void decrementCurrent() {
        if (current > 0)
            current--;
    }
}
