package com.torvelin.fitjournal_ru.models;

/**
 * One set of personal_results. Weight and reps are kept as the text that is stored (distance and
 * minutes for cardio); difference is the gain over the best earlier weight, "0" for none.
 */
public class Set {

    private int id;
    private String weight;
    private String reps;
    private String comment;
    private String difference;

    public Set(int id, String weight, String reps, String comment, String difference) {
        this.id = id;
        this.weight = weight;
        this.reps = reps;
        this.comment = comment;
        this.difference = difference;
    }

    public int getId() {
        return id;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getReps() {
        return reps;
    }

    public void setReps(String reps) {
        this.reps = reps;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDifference() {
        return difference;
    }
}
