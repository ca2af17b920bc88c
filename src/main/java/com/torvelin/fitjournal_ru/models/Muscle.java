package com.torvelin.fitjournal_ru.models;

/**
 * A muscle group of the exercise lists: its drawable id and its title (R.array.workout).
 */
public class Muscle {

    private int imageId;
    private String title;

    public Muscle(int imageId, String title) {
        this.imageId = imageId;
        this.title = title;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }
}
