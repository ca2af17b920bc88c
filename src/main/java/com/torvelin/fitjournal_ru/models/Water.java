package com.torvelin.fitjournal_ru.models;

/**
 * The water drunk on one date, in liters.
 */
public class Water {

    private String date;
    private float amount;

    public Water(String date, float amount) {
        this.date = date;
        this.amount = amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
