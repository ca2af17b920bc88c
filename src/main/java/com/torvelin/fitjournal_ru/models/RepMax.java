package com.torvelin.fitjournal_ru.models;

/**
 * One row of the one-rep-maximum table: the reps, the weight for them and its percentage.
 */
public class RepMax {

    private int rep;
    private double weight;
    private int percent;

    public RepMax(int rep, double weight, int percent) {
        this.rep = rep;
        this.weight = weight;
        this.percent = percent;
    }

    public int getRep() {
        return rep;
    }

    public double getWeight() {
        return weight;
    }

    public int getPercent() {
        return percent;
    }
}
