/*
 * Lists the exercises logged on one fixed date, one row per exercise id, each showing the exercise
 * name and that day's sets. getView loads the exercise with getExerciseShort, clears the recycled
 * row's set container and refills it via getSetForDate, which queries personal_results for that id
 * and date. Each row's remove button asks for confirmation, then deletes the exercise's results
 * for the date, removes the id from the list and refreshes the adapter.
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

public class LogHistoryAdapter extends ArrayAdapter<Integer> {

    private final String RESULTS_TABLE = "personal_results";
    private final String RESULTS_ID = "_id";
    private final String RESULTS_EXERCISE_ID = "exercise_id";
    private final String RESULTS_WEIGHT = "result_weight";
    private final String RESULTS_REPS = "result_reps";
    private final String RESULT_DATE = "result_date";
    private final String RESULT_COMMENT = "result_comment";

    private Context context;
    private ArrayList<Integer> ids;
    /**
     * The single date shared by every row; both the set query and the delete filter on it.
     */
    private String date;
    private LayoutInflater inflater;
    /**
     * Kept for getExerciseShort lookups during each bind, in addition to supplying the database
     * handle below.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    private Resources resources;
    private SharedPreferences mSettings;
    private SQLiteDatabase database;

    public LogHistoryAdapter(Context context, int resource, ArrayList<Integer> ids, String date) {
        super(context, resource, ids);
        this.ids = ids;
        this.date = date;
        this.context = context;
        inflater = LayoutInflater.from(context);
        mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.openDataBase();

        resources = context.getResources();
    }

    /**
     * setN, setI and setC are overwritten for every set view that getSetForDate inflates, so they
     * end up pointing at the last set.
     */
    private class ViewHolder {
        TextView exercise_name;
        LinearLayout sets;
        TextView setN;
        TextView setI;
        TextView setC;
        ImageButton remove;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int id = ids.get(position);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_list_item, parent, false);

            holder = new ViewHolder();

            // The exercise name goes into the view with id history_date because this adapter
            // reuses the history_list_item layout of the per-date list.
            holder.exercise_name = convertView.findViewById(R.id.history_date);
            holder.sets = convertView.findViewById(R.id.sets_layout);
            holder.remove = convertView.findViewById(R.id.remove_data);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // One database lookup per bind, so the exercise is read again each time its row is shown.
        Exercise exercise = dbOpenHelper.getExerciseShort(id);

        holder.exercise_name.setText(exercise.getName());

        // Clearing keeps the sets of whichever exercise last used this recycled row from staying
        // in the container.
        if (holder.sets.getChildCount() > 0) {
            holder.sets.removeAllViews();
        }

        getSetForDate(holder, date, exercise);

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
                        database.beginTransaction();
                        // The id is read from the list at click time using the position captured
                        // at bind, and the delete covers every set of that exercise on this
                        // adapter's date.
                        String removeData = "DELETE FROM " + RESULTS_TABLE + " WHERE " + RESULTS_EXERCISE_ID + " = " + ids.get(position) + " AND " + RESULT_DATE + " = ?";
                        database.execSQL(removeData, new Object[]{date});
                        database.setTransactionSuccessful();
                        database.endTransaction();

                        // Because position is an int, this call resolves to remove(int) and
                        // removes by index, not by matching the Integer value.
                        ids.remove(position);
                        notifyDataSetChanged();

                        alertDialog.cancel();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Adds one child view per stored set of the exercise on the date, in row-id order. Cardio,
     * matched by the muscle name in Russian or English, shows distance units and minutes; all
     * others show weight units and reps.
     */
    public void getSetForDate(ViewHolder holder, String date, Exercise exercise) {
        String unit;
        String repDistance;

        // Cardio results are stored as distance x minutes, everything else as weight x reps
        if (exercise.getMuscle().equals("Кардио") || exercise.getMuscle().equals("Cardio")) {
            // A missing preference defaults to km here and to kg below, and any other stored value
            // selects miles or pounds.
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

        // Selects weight, reps and comment, which the loop reads by index 0, 1 and 2.
        String getSQL = "SELECT " + RESULTS_WEIGHT + ", " + RESULTS_REPS + ", " + RESULT_COMMENT + " FROM " + RESULTS_TABLE + " WHERE " + RESULTS_EXERCISE_ID + " = " + exercise.getId() + " AND " + RESULT_DATE + " = ? ORDER BY " + RESULTS_ID;
        Cursor getSets = database.rawQuery(getSQL, new String[]{date});

        int counter = 0;
        // An empty result leaves the cursor after the last row, so no set views are added.
        getSets.moveToFirst();
        while (!getSets.isAfterLast()) {
            counter++;

            View v = inflater.inflate(R.layout.history_set_item, null);
            holder.setN = v.findViewById(R.id.set_number);
            holder.setI = v.findViewById(R.id.set_info);
            holder.setC = v.findViewById(R.id.set_comment);

            // The counter numbers the sets 1, 2, 3 in the order the query returns them.
            holder.setN.setText(String.valueOf(counter));
            holder.setI.setText(getSets.getString(0) + " " + unit + " x " + getSets.getString(1) + " " + repDistance);
            holder.setC.setText(getSets.getString(2));

            holder.sets.addView(v);

            getSets.moveToNext();
        }
        // Closes the cursor once every row is added; each bind runs a fresh query.
        getSets.close();
    }
}
