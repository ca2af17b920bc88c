package com.torvelin.fitjournal_ru.models;

/**
 * Holds the same fields as Food and passes them on unchanged.
 */
public class SavedMeal extends Food {

    // construct saved meal from supplied data
    public SavedMeal(long _id, String name, float protein, float carbs,
                     float fat, String comment) {
        super(_id, name, protein, carbs, fat, comment);
    }
}
