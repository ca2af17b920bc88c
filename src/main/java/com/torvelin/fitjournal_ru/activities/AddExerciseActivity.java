/*
 * Screen for creating a custom exercise. The major-muscle spinner lists the distinct muscle values
 * in the current exercise table, and each selection refills the secondary spinner with that
 * muscle's distinct types. Pressing the floating button checks the name and takes the next id as
 * the highest id plus one. It inserts the same row into both the exercise_en and exercise_ru
 * tables, adds a linked description row and writes a placeholder JPEG to private storage before
 * closing. The database handle, keyboard manager and table name used here are inherited from
 * BaseActivity.
 */
package com.torvelin.fitjournal_ru.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AddExerciseActivity extends BaseActivity implements View.OnClickListener {

    private FloatingActionButton fab;
    private EditText exerciseName, description;
    private Spinner majorMuscle, secondaryMuscle;
    /**
     * majorM is filled once, while secondaryM is cleared and refilled on every major selection.
     */
    private ArrayList<String> majorM, secondaryM;
    private ArrayAdapter<String> secondaryAdapter;
    /**
     * Column names shared by the spinner queries and the insert, so both stay in step.
     */
    private final String EXERCISE_MUSCLE = "muscle";
    private final String EXERCISE_TYPE = "type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exercise);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_exercise));

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        exerciseName = findViewById(R.id.enter_ex_name);
        description = findViewById(R.id.enter_description);
        majorMuscle = findViewById(R.id.major_muscle);
        secondaryMuscle = findViewById(R.id.secondary_muscle);

        majorM = new ArrayList<>();
        secondaryM = new ArrayList<>();

        // The list is filled before the adapter wraps it, so the spinner opens with every muscle
        // group already present.
        populateArrays();

        ArrayAdapter<String> majorAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, majorM);
        majorAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        majorMuscle.setAdapter(majorAdapter);

        majorMuscle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Clearing first keeps the previous group's types from piling up in the list.
                secondaryM.clear();
                // The selected muscle is passed as a bound argument, while the column and table
                // names are concatenated into the SQL text.
                Cursor secondary = database.rawQuery("SELECT DISTINCT(" + EXERCISE_TYPE + ") FROM " + getExerciseTable() + " WHERE " + EXERCISE_MUSCLE + " = ?",
                        new String[]{majorM.get(position)});
                // An empty result makes moveToFirst false and leaves the list empty. Otherwise the
                // loop reads one value per row, getCount times in all.
                if (secondary.moveToFirst())
                    for (int i = 0; i < secondary.getCount(); i++) {
                        secondaryM.add(secondary.getString(0));
                        secondary.moveToNext();
                    }
                secondary.close();
                // A new adapter is set on each selection, so the secondary spinner always shows
                // the fresh list.
                secondaryAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, secondaryM);
                secondaryAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
                secondaryMuscle.setAdapter(secondaryAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen and reports the event as handled. Every other item goes
        // to the superclass.
        boolean status = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                status = true;
                break;
            default:
                status = (super.onOptionsItemSelected(item));
                break;
        }

        return (status);
    }

    private void populateArrays() {
        // DISTINCT yields each muscle value once, in the order SQLite returns them.
        Cursor major = database.rawQuery("SELECT DISTINCT(" + EXERCISE_MUSCLE + ") FROM " + getExerciseTable(), null);
        if (major.moveToFirst())
            for (int i = 0; i < major.getCount(); i++) {
                majorM.add(major.getString(0));
                major.moveToNext();
            }
        major.close();
    }

    @Override
    public void onClick(View v) {
        if (v == fab) {

            // A name that is empty once trimmed is rejected. The stored name is trimmed too.
            if (exerciseName.getText().toString().trim().equals("")) {

                Toast.makeText(this, getResources().getString(R.string.enter_name), Toast.LENGTH_SHORT).show();
            } else {

                // Clicks are turned off before the inserts, so a second tap cannot add a duplicate
                // row while the screen is closing.
                fab.setClickable(false);
                final String idColumn = "_id";
                final String name = "name";
                final String image = "image";
                final String custom = "custom";
                final String favorite = "favorite";
                final String exerciseId = "exercise_id";
                final String exDescr = "descr_txt";
                final String exMedia1 = "descr_anim1";
                final String exMedia2 = "descr_anim2";
                final String descrImg = "descr_img";

                String exerciseNameString = exerciseName.getText().toString().trim();
                String majorMuscleString = majorMuscle.getSelectedItem().toString();
                String secondaryMuscleString = secondaryMuscle.getSelectedItem().toString();
                String descriptionMuscleString = getDescriptionMuscle(majorMuscleString, secondaryMuscleString);
                String descriptionString = description.getText().toString();

                // The id stays 0 when the query returns no row.
                int id = 0;

                // The new id is the current maximum plus one. For example, if the highest _id is
                // 57, the new exercise gets 58.
                String getMaxId = "SELECT MAX(" + idColumn + ") FROM " + getExerciseTable();
                Cursor cursor = database.rawQuery(getMaxId, null);
                if (cursor.moveToFirst()) {
                    String maxId = cursor.getString(0);
                    id = Integer.parseInt(maxId);
                    id = id + 1;
                }
                cursor.close();

                ContentValues cv = new ContentValues();
                // The same id is written to both exercise tables and, below, to the description
                // row's exercise_id, which links the three rows.
                cv.put(idColumn, String.valueOf(id));
                cv.put(name, exerciseNameString);
                // The image name matches the file that putImageToFile writes just below.
                cv.put(image, "image_no_photo");
                cv.put(EXERCISE_MUSCLE, majorMuscleString);
                cv.put(EXERCISE_TYPE, secondaryMuscleString);
                cv.put(custom, 1);
                cv.put(favorite, 0);

                // The same ContentValues go into both tables, so each table holds an identical row
                // under the same id.
                database.insert("exercise_en", null, cv);
                database.insert("exercise_ru", null, cv);

                // The file name is fixed, so each save overwrites the same placeholder file.
                putImageToFile("image_no_photo");

                ContentValues cv_descr = new ContentValues();
                cv_descr.put(exerciseId, id);
                cv_descr.put(exMedia1, "image_no_photo");
                cv_descr.put(exMedia2, "image_no_photo");
                // The image name picked from the muscle pair is stored as descr_img, next to the
                // free-text description.
                cv_descr.put(descrImg, descriptionMuscleString);
                cv_descr.put(exDescr, descriptionString);

                database.insert("description", null, cv_descr);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.exercise_add_success), Toast.LENGTH_SHORT).show();
                // The keyboard is hidden before finish so it does not stay on screen over the
                // previous activity.
                imm.hideSoftInputFromWindow(exerciseName.getWindowToken(), 0);
                finish();
            }
        }
    }

    private void putImageToFile(String picture) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // These options have not been filled by an earlier decode, so outWidth and outHeight
            // are 0. The sample size therefore comes out as 1 and the drawable is decoded at full
            // size.
            options.inSampleSize = calculateInSampleSize(options, 640, 640);

            final Bitmap background = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_no_photo, options);
            // The bitmap is stretched to exactly 640x640 with filtering off, and its aspect ratio
            // is not kept.
            final Bitmap backgroundScaled = Bitmap.createScaledBitmap(background, 640, 640, false);

            // MODE_PRIVATE writes to the app's own files directory and replaces any existing file
            // of that name.
            FileOutputStream fOut = openFileOutput(picture + ".jpg", MODE_PRIVATE);

            backgroundScaled.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();

            File myFile = getFileStreamPath(picture + ".jpg");

            File mediaDir = myFile.getAbsoluteFile();
            mediaDir.getAbsolutePath();

        } catch (Exception e) {
            // A failure only shows a message, and the exercise rows are still inserted.
            Toast.makeText(this, "Could not write to file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the largest power of two that still leaves half of each dimension above the
     * requested size. For a 2000x1500 image with a 640x640 target, the halves are 1000 and 750. At
     * a sample size of 1, both are over 640, so it doubles to 2. At 2, the halves give 500, which
     * fails the test, so it returns 2 and the image decodes to 1000x750.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // Maps the chosen muscle group pair to the name of its description image
    private String getDescriptionMuscle(String major, String secondary){

        // The literal string "null" is returned when no pair matches, for example Arms with a type
        // not listed below.
        String descrMuscle = "null";

        // Each group and type is compared in both its English and Russian spelling, so the mapping
        // works whichever language the spinners show.
        if(major.equals("Chest") || major.equals("Грудь")){

            descrMuscle = "entire_chest";
        }else if (major.equals("Shoulders") || major.equals("Плечи")) {

            descrMuscle = "shoulder";
        }else if (major.equals("Arms") || major.equals("Руки")) {

            // Arms is split by secondary type. Any other type under Arms keeps the "null" default.
            if(secondary.equals("Biceps") || secondary.equals("Бицепс")){

                descrMuscle = "only_biceps";
            }else if(secondary.equals("Triceps") || secondary.equals("Трицепс")){

                descrMuscle = "only_triceps";
            }else if(secondary.equals("Forearms") || secondary.equals("Предплечье")){

                descrMuscle = "only_forearms";
            }
        }else if (major.equals("Back") || major.equals("Спина")){

            // Middle back and lower back share a single image.
            if(secondary.equals("Lats") || secondary.equals("Широчайшая мышца")){

                descrMuscle = "wide_back_biceps";
            }else if(secondary.equals("Middle back") || secondary.equals("Средняя часть спины") || secondary.equals("Lower back") || secondary.equals("Нижняя часть спины")){

                descrMuscle = "lower_back_biceps";
            }else if(secondary.equals("Trapezius") || secondary.equals("Трапеция")){

                descrMuscle = "trapezius_forearms";
            }
        }else if (major.equals("Legs") || major.equals("Ноги")) {

            if(secondary.equals("Shins") || secondary.equals("Икры")){

                descrMuscle = "shins";
            }else if(secondary.equals("Biceps") || secondary.equals("Бицепс")){

                // Biceps under Legs maps to a different image than Biceps under Arms, because the
                // major group is checked first.
                descrMuscle = "leg_biceps";
            }else if(secondary.equals("Quadriceps") || secondary.equals("Квадрицепс")){

                descrMuscle = "quadriceps";
            }else if(secondary.equals("Glutes") || secondary.equals("Ягодицы")){

                // Glutes share the image name that Cardio also uses below.
                descrMuscle = "quadriceps_glutes";
            }
        }else if (major.equals("Abs") || major.equals("Пресс")) {

            if(secondary.equals("Abdominals") || secondary.equals("Прямые мышцы")){

                descrMuscle = "abs";
            }else if(secondary.equals("Obliques") || secondary.equals("Косые мышцы")){

                descrMuscle = "obliques";
            }
        }else if (major.equals("Cardio") || major.equals("Кардио")) {

            // Cardio ignores the secondary type and always maps to the same image.
            descrMuscle = "quadriceps_glutes";
        }

        return descrMuscle;
    }
}
