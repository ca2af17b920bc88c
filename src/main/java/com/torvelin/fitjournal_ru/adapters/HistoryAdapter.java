/*
 * Lists one exercise's logged results grouped by date, one row per date string, each showing the
 * formatted date and the sets recorded that day. getView recycles rows through a ViewHolder,
 * clears the row's set container and rebuilds it with getSetForDate, which queries
 * personal_results through the database handle opened in the constructor. Each row's remove button
 * opens a confirmation dialog that deletes all of that exercise's results for the date. It then
 * drops the date from the list and refreshes the adapter.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends ArrayAdapter<String> {

    /**
     * Table and column names concatenated into the SELECT and DELETE statements below.
     */
    private final String RESULTS_TABLE = "personal_results";
    private final String RESULTS_ID = "_id";
    private final String RESULTS_EXERCISE_ID = "exercise_id";
    private final String RESULTS_WEIGHT = "result_weight";
    private final String RESULTS_REPS = "result_reps";
    private final String RESULT_DATE = "result_date";
    private final String RESULT_COMMENT = "result_comment";

    private Context context;
    private Exercise exercise;
    /**
     * getView reads dates from this list, and the delete handler removes entries from it before
     * calling notifyDataSetChanged.
     */
    private List<String> dates = new ArrayList<>();
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Month names indexed from zero, used by convertDate for both language orders.
     */
    private String[] best_months;
    private SharedPreferences mSettings;
    /**
     * Handle obtained from the shared ExternalDbOpenHelper instance and used both for reading sets
     * and for deleting a date's results.
     */
    private SQLiteDatabase database;

    public HistoryAdapter(Context context, int resource, List<String> objects, Exercise exercise) {
        super(context, resource, objects);
        this.dates = objects;
        this.context = context;
        this.exercise = exercise;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        best_months = resources.getStringArray(R.array.best_month);

        mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        ExternalDbOpenHelper dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.openDataBase();
    }

    /**
     * setN, setI and setC are reassigned for each set view inflated in getSetForDate, so after a
     * bind they point at the last set's views.
     */
    private class ViewHolder {
        TextView date;
        LinearLayout sets;
        TextView setN;
        TextView setI;
        TextView setC;
        ImageButton remove;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String date = dates.get(position);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_list_item, parent, false);

            holder = new ViewHolder();

            holder.date = convertView.findViewById(R.id.history_date);
            holder.sets = convertView.findViewById(R.id.sets_layout);
            holder.remove = convertView.findViewById(R.id.remove_data);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.date.setText(convertDate(date));

        // A recycled row still holds the previous date's set views; without clearing them, sets
        // would pile up across rebinds.
        if (holder.sets.getChildCount() > 0) {
            holder.sets.removeAllViews();
        }

        getSetForDate(holder, date);

        // A new listener is set on every bind so that it captures this row's current position.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater li = LayoutInflater.from(context);
                final View promptsView = li.inflate(R.layout.dialog_remove_history, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final AlertDialog alertDialog = alertDialogBuilder.create();

                Button mNegative = promptsView.findViewById(R.id.negative_btn);
                Button mPositive = promptsView.findViewById(R.id.positive_btn);

                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);

                mNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });

                mPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes every set of this exercise on the row's date inside one
                        // transaction; the date is bound as an argument while the exercise id is
                        // concatenated into the SQL.
                        database.beginTransaction();
                        String removeData = "DELETE FROM " + RESULTS_TABLE + " WHERE " + RESULTS_EXERCISE_ID + " = " + exercise.getId() + " AND " + RESULT_DATE + " = ?";
                        database.execSQL(removeData, new Object[]{dates.get(position)});
                        database.setTransactionSuccessful();
                        database.endTransaction();

                        // Removing the entry by index and notifying the adapter redraws the list
                        // without the deleted date.
                        dates.remove(position);
                        notifyDataSetChanged();

                        alertDialog.cancel();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Takes the year from characters 0–3, the month from 5–6 and the day from 8–9. A Russian
     * locale puts the day first, any other locale puts the month name first, and month 6 reads
     * best_months[5] in both.
     */
    public String convertDate(String date) {
        //2017-06-10 convert to Jun 10 2017
        //10 Июня 2017
        if (Locale.getDefault().getLanguage().equals("ru")) {
            return date.substring(8, 10) + " " + best_months[Integer.parseInt(date.substring(5, 7)) - 1] + " " + date.substring(0, 4);
        } else {
            return best_months[Integer.parseInt(date.substring(5, 7)) - 1] + " " + date.substring(8, 10) + " " + date.substring(0, 4);
        }
    }

    /**
     * Adds one child view per stored set of this exercise on the given date, in row-id order and
     * numbered from 1. Cardio, matched by the muscle name in Russian or English, is labelled as
     * distance and minutes; everything else as weight and reps.
     */
    public void getSetForDate(ViewHolder holder, String date) {
        String unit;
        String repDistance;

        // Cardio results are stored as distance x minutes, everything else as weight x reps
        if (exercise.getMuscle().equals("Кардио") || exercise.getMuscle().equals("Cardio")) {
            // A missing preference defaults to km here and to kg below, and any stored value other
            // than "km" or "kg" selects miles or pounds.
            if (mSettings.contains("distance")) {
                if (mSettings.getString("distance", "").equals("km")) {
                    unit = resources.getString(R.string.unit_km);
                } else {
                    unit = resources.getString(R.string.unit_mi);
                }
            } else {
                unit = resources.getString(R.string.unit_km);
            }
            repDistance = resources.getString(R.string.minutes);
        } else {
            if (mSettings.contains("weight")) {
                if (mSettings.getString("weight", "").equals("kg")) {
                    unit = resources.getString(R.string.unit_kg);
                } else {
                    unit = resources.getString(R.string.unit_lb);
                }
            } else {
                unit = resources.getString(R.string.unit_kg);
            }
            repDistance = resources.getString(R.string.rep);
        }

        // Only weight, reps and comment are selected, and the loop reads them by column index 0, 1
        // and 2.
        String getSQL = "SELECT " + RESULTS_WEIGHT + ", " + RESULTS_REPS + ", " + RESULT_COMMENT + " FROM " + RESULTS_TABLE + " WHERE " + RESULTS_EXERCISE_ID + " = " + exercise.getId() + " AND " + RESULT_DATE + " = ? ORDER BY " + RESULTS_ID;
        Cursor getSets = database.rawQuery(getSQL, new String[]{date});

        int counter = 0;
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and the container stays empty.
        getSets.moveToFirst();
        while (!getSets.isAfterLast()) {
            counter++;

            View v = inflater.inflate(R.layout.history_set_item, null);
            holder.setN = v.findViewById(R.id.set_number);
            holder.setI = v.findViewById(R.id.set_info);
            holder.setC = v.findViewById(R.id.set_comment);

            holder.setN.setText(counter + ".");
            // A stored weight of 80 and reps of 10 with kg selected reads as "80 <kg label> x 10
            // <rep label>".
            holder.setI.setText(getSets.getString(0) + " " + unit + " x " + getSets.getString(1) + " " + repDistance);
            holder.setC.setText(getSets.getString(2));

            holder.sets.addView(v);

            getSets.moveToNext();
        }
        // Closes the cursor once every row is added; each bind runs a fresh query.
        getSets.close();
    }

}
