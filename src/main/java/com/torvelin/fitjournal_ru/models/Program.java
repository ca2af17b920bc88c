/*
 * Holds a training program's id, name, comment and image name. The name and comment can be
 * changed, and getImage decodes the drawable named by image through the stored Context.
 */
package com.torvelin.fitjournal_ru.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A training program of p_programs. Its image names one of the bg_routines drawables.
 */
public class Program {

    private Context context;
    private long id;
    private String name;
    private String comment;
    private String image;

    public Program(Context context, long id, String name, String comment, String image) {
        this.context = context;
        this.id = id;
        this.name = name;
        this.comment = comment;
        this.image = image;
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

    /**
     * Nothing is cached, so each call decodes again. A name with no matching drawable gives id 0,
     * and then a null result.
     */
    public Bitmap getImage() {
        return BitmapFactory.decodeResource(context.getResources(), context.getResources()
                .getIdentifier(image, "drawable", context.getPackageName()));
    }
}
