/*
 * Gives its subclasses a database handle, cached resources, the "mysettings" preferences, the
 * keyboard manager, table and column names and shared helpers. onAttach must store the context
 * first, because onCreate uses it to open the database through ExternalDbOpenHelper, load the
 * string arrays and then write defaults for any missing preference keys. The preference getters
 * turn stored strings into flags, unit labels, the first weekday and a timer value. The database
 * is reopened on several later lifecycle callbacks. The date helpers and the backup method work on
 * "yyyy-MM-dd" text and on the open database's file path.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BaseFragment extends Fragment{

    //variables members (to be used in all the parent and child fragments)

    public String[]mScreenTitles;

    /**
     * Stays null until onAttach runs, so every getter that goes through context fails if it is
     * called before attach.
     */
    public Context context;
    public Resources resources;
    public SharedPreferences mSettings;
    /**
     * Assigned only in setSettings, which onCreate calls.
     */
    public SharedPreferences.Editor editor;
    public InputMethodManager imm;
    public ExternalDbOpenHelper dbOpenHelper;
    /**
     * Replaced on each connectToDb call with whatever openDataBase returns at that moment.
     */
    public SQLiteDatabase database;

    public String monthsShort[];
    /**
     * convertDate reads this by month number minus one, so it needs an entry for each of the
     * twelve months.
     */
    public String monthsFull[];

    public final String RESULTS_TABLE = "personal_results";
    public final String RESULTS_ID = "_id";
    public final String RESULTS_EXERCISE_ID = "exercise_id";
    public final String RESULTS_WEIGHT = "result_weight";
    public final String RESULTS_REPS = "result_reps";
    public final String RESULT_DATE = "result_date";
    public final String RESULT_TIME = "result_time";
    public final String RESULT_ROUTINE = "result_routine";
    public final String RESULT_COMMENT = "result_comment";
    public final String RESULT_DIFFERENCE = "result_differ";

    public final String EXERCISE_ID = "_id";
    public final String EXERCISE_NAME = "name";
    public final String EXERCISE_MUSCLE = "muscle";
    public final String EXERCISE_TYPE = "type";
    public final String EXERCISE_CUSTOM = "custom";
    public final String EXERCISE_FAVORITE = "favorite";

    public final String MEASUREMENT_TABLE = "personal_measurements";
    public final String MEASUREMENT_ID = "_id";
    public final String MEASUREMENT_VALUE = "value";
    public final String MEASUREMENT_TYPE = "type";
    public final String MEASUREMENT_DATE = "measurement_date";
    public final String MEASUREMENT_TIME = "measurement_time";

    public final String DESCRIPTION_TABLE ="description";
    public final String DESCR_EX_ID ="exercise_id";
    public final String DESCR_ANIM1 ="descr_anim1";

    /**
     * Locale.US keeps the digits ASCII on any device locale. The output has the same layout
     * convertDate takes apart, and the instance is shared by all calls on this fragment.
     */
    public final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreate, which runs after attach, needs it for the database,
        // preferences and system service.
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get widgets and properties common in all the fragments
        connectToDb();
        // The null checks keep values that are already set, so a field a subclass filled before
        // this point is not overwritten.
        if (resources == null)
            resources = getResources();
        if (mSettings== null)
            mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        if (imm == null)
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mScreenTitles == null)
            mScreenTitles = getResources().getStringArray(R.array.screen_array);

        if (monthsShort == null)
            monthsShort = getResources().getStringArray(R.array.month_name);
        if (monthsFull == null)
            monthsFull = getResources().getStringArray(R.array.best_month);

        // Must come after mSettings is assigned, since setSettings starts with mSettings.edit().
        setSettings();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated, onStart and onResume each fetch the helper again and reopen the
        // database, so database is reassigned every time the fragment comes back to the
        // foreground.
        connectToDb();
    }

    @Override
    public void onStart() {
        super.onStart();
        connectToDb();
    }

    @Override
    public void onResume() {
        super.onResume();
        connectToDb();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    private void connectToDb(){
        dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.openDataBase();
    }

    /**
     * Only a default language of exactly "ru" picks the Russian table; "de", "en" or any other
     * code falls back to "exercise_en".
     */
    public String getExerciseTable(){
        if ( Locale.getDefault().getLanguage().equals("ru"))
            return "exercise_ru";
        else
            return "exercise_en";
    }

    /**
     * The flags are stored as strings. Only "on" reads as true, and a missing key reads as "" and
     * so as false. setSettings writes "on" as the default for all three.
     */
    public boolean syncOn(){
         return (mSettings.getString("sync", "").equals("on"));
    }

    public boolean timerOn(){
        return (mSettings.getString("switch", "").equals("on"));
    }

    public boolean vibrationOn(){
        // The key is spelled the same way as the one setSettings writes; the two must match or the
        // default is never read.
        return (mSettings.getString("viration", "").equals("on"));
    }

    /**
     * "mo" gives Calendar.MONDAY; any other value, including a missing key, gives Calendar.SUNDAY.
     */
    public int firstDayWeek(){
        int day;
        if (mSettings.getString("week", "").equals("mo"))
            day = Calendar.MONDAY;
        else
            day = Calendar.SUNDAY;
        return day;
    }

    public String getUserName(){
        return mSettings.getString("name", "");
    }

    public String getUserHeight(){
        return mSettings.getString("height", "");
    }

    /**
     * Only the exact value "kg" gives the kg label; anything else, including a missing key, gives
     * the lb label. getDisUnit and getLenUnit follow the same pattern with "km" and "cm".
     */
    public String getWeightUnit(){
        String weight;
        if (mSettings.getString("weight", "").equals("kg"))
            weight = context.getResources().getString(R.string.unit_kg);
        else
            weight = context.getResources().getString(R.string.unit_lb);
        return weight;
    }

    public String getDisUnit(){
        String distance;
        if (mSettings.getString("distance", "").equals("km"))
            distance = context.getResources().getString(R.string.unit_km);
        else
            distance = context.getResources().getString(R.string.unit_mi);
        return distance;
    }

    public String getLenUnit(){
        String length;
        if (mSettings.getString("length", "").equals("cm"))
            length = context.getResources().getString(R.string.unit_cm);
        else
            length = context.getResources().getString(R.string.unit_inch);
        return length;
    }

    /**
     * The value is stored as a string and parsed here. Text that is not numeric throws
     * NumberFormatException, and a missing key parses the fallback "60000".
     */
    public int getTimer(){
        return Integer.parseInt(mSettings.getString("timer", "60000"));
    }

    /**
     * Each default is written only when its key is absent, so values the user already chose are
     * kept. Every apply() commits the edit asynchronously.
     */
    private void setSettings(){
        editor = mSettings.edit();


        if (!mSettings.contains("length")){
            editor.putString("length", "cm");
            editor.apply();
        }

        if (!mSettings.contains("distance")){
            editor.putString("distance", "km");
            editor.apply();
        }

        if (!mSettings.contains("weight")){
            editor.putString("weight", "kg");
            editor.apply();
        }

        if (!mSettings.contains("week")){
            editor.putString("week", "mo");
            editor.apply();
        }

        if (!mSettings.contains("switch")){
            editor.putString("switch", "on");
            editor.apply();
        }

        if (!mSettings.contains("sync")){
            editor.putString("sync", "on");
            editor.apply();
        }
        if (!mSettings.contains("viration")){
            editor.putString("viration", "on");
            editor.apply();
        }
        // The slot keys and weight_step are stored as int and float rather than strings, so they
        // have to be read with getInt and getFloat, not getString.
        if (!mSettings.contains("slot1")){
            editor.putInt("slot1", 3);
            editor.apply();
        }

        if (!mSettings.contains("slot2")){
            editor.putInt("slot2", 290);
            editor.apply();
        }

        if (!mSettings.contains("slot3")){
            editor.putInt("slot3", 277);
            editor.apply();
        }

        if (!mSettings.contains("timer")){
            editor.putString("timer", "60000");
            editor.apply();
        }

        if (!mSettings.contains("weight_step")){
            editor.putFloat("weight_step", 2.5f);
            editor.apply();
        }

    }


    /**
     * The input must be "yyyy-MM-dd". With a month part of "03" and a day part of "07", the index
     * is 3-1=2, and Russian gives "07 " + monthsFull[2] + ", " + year, while other languages give
     * monthsFull[2] + " 07, " + year. Shorter input throws StringIndexOutOfBoundsException, and a
     * month outside 01–12 throws ArrayIndexOutOfBoundsException.
     */
    public String convertDate(String date){
        String newDate;
        if ( Locale.getDefault().getLanguage().equals("ru")){
            newDate = date.substring(8, 10)
                    + " " + monthsFull[Integer.parseInt(date.substring(5, 7)) - 1]
                    + ", " + date.substring(0, 4);
        }
        else{
            newDate = monthsFull[Integer.parseInt(date.substring(5, 7)) - 1]
                    + " " +date.substring(8, 10)
                    + ", " + date.substring(0, 4);
        }
        return newDate;
    }

    /**
     * Today's date in FORMATTER's layout, which is the same form convertDate expects.
     */
    public String getSysdate(){
        Date date = new Date();
        return FORMATTER.format(date);
    }

    public void toastShort(String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void toastLong(String text){
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * The parameter shadows the context field and is used only for the toasts; the message strings
     * still come from the resources field.
     */
    public void backupFileToSd(Context context) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            boolean success = true;
            File folder = new File(Environment.getExternalStorageDirectory() + "/FitJournal");
            if (!folder.exists()) {
                // mkdir creates only the last folder. If it fails, success is false and the error
                // toast is shown instead of a copy.
                success = folder.mkdir();
            }
            if (sd.canWrite()&&success) {
                String currentDBPath = database.getPath();
                // The name carries only the day, so a second backup on the same day overwrites the
                // first.
                String backupDBPath = "FitnessDB.db_"+ getSysdate();
                File currentDB = new File(currentDBPath);
                File backupDB = new File(folder, backupDBPath);

                if (currentDB.exists()) {
                    // try-with-resources closes both channels even if the transfer throws.
                    // transferFrom copies src.size() bytes, starting at position 0 of the
                    // destination.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }
                Toast.makeText(context, resources.getString(R.string.storage_save_success), Toast.LENGTH_SHORT).show();
            } else{
                Toast.makeText(context, resources.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, whether from file access, a null database or the copy itself, ends in
            // the same error toast.
            Toast.makeText(context, resources.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }

    }
}
