package com.torvelin.fitjournal_ru.models;

/**
 * A meal's nutrients. Calories are worked out from protein, carbs and fat when the object is
 * built (4, 4 and 9 kcal a gram); the setters of the nutrients leave them as they are.
 */
public class Food {

    private long id;
    private String title;
    private float protein;
    private float carbs;
    private float fat;
    private float calories;
    private String comment;

    public Food(long id, String title, float protein, float carbs, float fat, String comment) {
        this.id = id;
        this.title = title;
        this.protein = protein;
        this.carbs = carbs;
        this.fat = fat;
        this.comment = comment;
        this.calories = caloriesOf(protein, carbs, fat);
    }

    /** For example, 10 g protein, 20 g carbs and 5 g fat give 40 + 80 + 45 = 165 kcal. */
    public static float caloriesOf(float protein, float carbs, float fat) {
        return protein * 4 + carbs * 4 + fat * 9;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getProtein() {
        return protein;
    }

    public void setProtein(float protein) {
        this.protein = protein;
    }

    public float getCarbs() {
        return carbs;
    }

    public void setCarbs(float carbs) {
        this.carbs = carbs;
    }

    public float getFat() {
        return fat;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
