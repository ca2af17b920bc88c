/*
 * Holds a routine's id, name, comment, program id and exercise list. The name and comment can be
 * changed. The list is kept as given and returned itself, so callers that add to it change the
 * routine's exercises.
 */
package com.torvelin.fitjournal_ru.models;

import java.util.ArrayList;

/**
 * A routine of p_routines with its exercises in position order.
 */
public class Routine {

    private long id;
    private String name;
    private String comment;
    private long programId;
    private ArrayList<Exercise> exercises;

    public Routine(long id, String name, String comment, long programId,
                   ArrayList<Exercise> exercises) {
        this.id = id;
        this.name = name;
        this.comment = comment;
        this.programId = programId;
        this.exercises = exercises;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getProgramId() {
        return programId;
    }

    /**
     * The number of exercises in the routine.
     */
    public int getCount() {
        // Reads the same list that getExercises hands out, so exercises added through that list
        // are counted too.
        return exercises.size();
    }

    public ArrayList<Exercise> getExercises() {
        return exercises;
    }
}
