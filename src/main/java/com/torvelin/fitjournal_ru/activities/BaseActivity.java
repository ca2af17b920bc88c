/*
 * Base activity that opens the shared database through ExternalDbOpenHelper on creation and again
 * on each resume, and caches resources, the "mysettings" preferences, the input manager and two
 * month-name arrays in public fields for subclasses. It also offers yyyy-MM-dd date helpers and
 * picks a locale-specific exercise table name.
 */
package com.torvelin.fitjournal_ru.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    public ExternalDbOpenHelper dbOpenHelper;
    public SQLiteDatabase database;
    public Resources resources;
    public SharedPreferences mSettings;
    public SharedPreferences.Editor editor;
    public InputMethodManager imm;
    public String[] monthsShort;
    public String[] monthsFull;

    /**
     * Locale.US keeps the digits in the yyyy-MM-dd strings independent of the device locale, so
     * stored dates compare and slice the same way everywhere.
     */
    public final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the cached fields are filled and again in onResume, so database always
        // refers to whatever openDataBase returned last.
        connectToDb();

        // Each cached field is filled only if still null.
        if (resources == null) {
            resources = getResources();
        }
        if (mSettings == null) {
            mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        }
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (monthsShort == null) {
            monthsShort = getResources().getStringArray(R.array.month_name);
        }
        if (monthsFull == null) {
            monthsFull = getResources().getStringArray(R.array.best_month);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectToDb();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reassigns both fields on every call: the helper comes from getInstance and the database from
     * its openDataBase.
     */
    private void connectToDb() {
        dbOpenHelper = ExternalDbOpenHelper.getInstance(this);
        database = dbOpenHelper.openDataBase();
    }

    /**
     * Converts a yyyy-MM-dd string date to a text date with the full month name
     */
    public String convertDate(String date) {
        // The input must have at least 10 characters in yyyy-MM-dd form; month 03 selects
        // monthsFull[2]. Russian output puts the day first, as "dd Month, yyyy", and any other
        // language puts the month first, as "Month dd, yyyy".
        return Locale.getDefault().getLanguage().equals("ru") ?
                date.substring(8, 10) + " " +
                        monthsFull[Integer.parseInt(date.substring(5, 7)) - 1] + ", " +
                        date.substring(0, 4) :
                monthsFull[Integer.parseInt(date.substring(5, 7)) - 1] + " " +
                        date.substring(8, 10) + ", " +
                        date.substring(0, 4);
    }

    public String getSysdate() {
        Date date = new Date();
        return FORMATTER.format(date);
    }

    protected String getExerciseTable() {
        // Russian locales read the exercise_ru table and every other language reads exercise_en.
        return Locale.getDefault().getLanguage().equals("ru") ? "exercise_ru" : "exercise_en";
    }
}
