package com.torvelin.fitjournal_ru.models;

/**
 * A meal of the meals table: a Food with the yyyy-MM-dd date it was eaten on.
 */
public class TodaysMeal extends Food {

    private String date;

    public TodaysMeal(long id, String title, String date, float protein, float carbs, float fat,
                      String comment) {
        super(id, title, protein, carbs, fat, comment);
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
