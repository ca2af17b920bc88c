package com.torvelin.fitjournal_ru.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An exercise of the catalogue, with its description and, inside a routine, the routine's
 * comment for it. Images are named, and turned into a Bitmap when first asked for: a drawable of
 * that name for the built-in exercises, the private file "name.jpg" for custom ones (custom "1").
 * The muscle image is always a drawable.
 */
public class Exercise {

    private Context context;
    private int id;
    private String name;
    private String muscle;
    private String custom;
    private String favorite;
    private String image1Name;
    private String image2Name;
    private String detailImgName;
    private String details;
    private String comment;
    private Bitmap image1;
    private Bitmap image2;

    public Exercise(Context context, int id, String name, String muscle, String custom,
                    String favorite, String image1, String image2, String detailImg,
                    String details, String comment) {
        this.context = context;
        this.id = id;
        this.name = name;
        this.muscle = muscle;
        this.custom = custom;
        this.favorite = favorite;
        this.image1Name = image1;
        this.image2Name = image2;
        this.detailImgName = detailImg;
        this.details = details;
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMuscle() {
        return muscle;
    }

    public String getCustom() {
        return custom;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Bitmap getImage1() {
        if (image1 == null)
            image1 = getBitmap(context, image1Name, "1".equals(custom));
        return image1;
    }

    public void setImage1(Bitmap image1) {
        this.image1 = image1;
    }

    public Bitmap getImage2() {
        if (image2 == null)
            image2 = getBitmap(context, image2Name, "1".equals(custom));
        return image2;
    }

    public void setImage2(Bitmap image2) {
        this.image2 = image2;
    }

    public Bitmap getDetailImg() {
        return getBitmap(context, detailImgName, false);
    }

    /**
     * A custom exercise's picture is the private file "imageName.jpg", a built-in one's the
     * drawable of that name. Returns null when there is no such drawable or file.
     */
    public static Bitmap getBitmap(Context context, String imageName, boolean fromFile) {
        if (fromFile)
            return BitmapFactory.decodeFile(
                    context.getFileStreamPath(imageName + ".jpg").getPath());
        return BitmapFactory.decodeResource(context.getResources(), context.getResources()
                .getIdentifier(imageName, "drawable", context.getPackageName()));
    }
}
