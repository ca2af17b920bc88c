package com.torvelin.fitjournal_ru.models;

/**
 * One body measurement: its row id, the value as typed, its yyyy-MM-dd date and HH:mm time.
 */
public class Measurement {

    private long id;
    private String measure;
    private String date;
    private String time;

    public Measurement(long id, String measure, String date, String time) {
        this.id = id;
        this.measure = measure;
        this.date = date;
        this.time = time;
    }

    public long getId() {
        return id;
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
