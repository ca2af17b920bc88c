package com.torvelin.fitjournal_ru.models;

/**
 * One body measurement: the value as typed, its yyyy-MM-dd date and HH:mm time.
 */
public class Measurement {

    private String measure;
    private String date;
    private String time;

    public Measurement(String measure, String date, String time) {
        this.measure = measure;
        this.date = date;
        this.time = time;
    }

    public String getMeasure() {
        return measure;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
