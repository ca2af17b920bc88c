/*
 * Shows, for one date, each logged exercise together with its sets read from the personal_results
 * table, and lets the user delete all of an exercise's sets for that date. The adapter gets a list
 * of exercise ids and a date. Binding a row looks up the exercise and calls getSetForDate, which
 * queries that exercise's sets for the date and inflates one child row per set into the holder's
 * sets container. The ids list, the date and the database handle opened in the constructor are
 * shared by binding and by the delete dialog. A confirmed delete removes the rows from the table
 * and the id from the list, then rebinds every row.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.models.Exercise;

import java.util.ArrayList;

public class LogHistoryRecyclerAdapter extends RecyclerView.Adapter<LogHistoryRecyclerAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, so the ids removed here also disappear from the
     * caller's list.
     */
    private ArrayList<Integer> ids;
    /**
     * Matched exactly against result_date, both in the set query and in the delete.
     */
    private String date;
    private Context context;

    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    private SharedPreferences mSettings;
    private Resources resources;
    private LayoutInflater inflater;

    /**
     * These table and column names are shared by the set query in getSetForDate and the delete in
     * the remove dialog, so a schema change must update both.
     */
    private final String RESULTS_TABLE = "personal_results";
    private final String RESULTS_ID = "_id";
    private final String RESULTS_EXERCISE_ID = "exercise_id";
    private final String RESULTS_WEIGHT = "result_weight";
    private final String RESULTS_REPS = "result_reps";
    private final String RESULT_DATE = "result_date";
    private final String RESULT_COMMENT = "result_comment";

    public LogHistoryRecyclerAdapter(Context context, ArrayList<Integer> ids, String date) {
        this.ids = ids;
        this.date = date;
        this.context = context;

        inflater = LayoutInflater.from(context);

        mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.openDataBase();
        resources = context.getResources();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // Stores the holder on the row view so that code holding only the view can get the holder
        // back through getTag.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int id = ids.get(position);
        Exercise exercise = dbOpenHelper.getExerciseShort(id);
        holder.exercise_name.setText(exercise.getName());

        // Holders are recycled, so set rows left from a previously bound exercise must be cleared
        // first, or the new sets would be appended after them.
        if (holder.sets.getChildCount() > 0) {
            holder.sets.removeAllViews();
        }
        getSetForDate(holder, date, exercise);
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    public void getSetForDate(ViewHolder holder, String date, Exercise exercise) {
        String unit;
        String repDistance;

        // Cardio exercises, matched by either the Russian or the English muscle name, show a
        // distance unit with a minutes label; every other exercise shows a weight unit with a reps
        // label.
        if (exercise.getMuscle().equals("Кардио") || exercise.getMuscle().equals("Cardio")) {
            // With no stored preference the unit defaults to km; any stored value other than "km"
            // gives miles. The weight branch below follows the same rule with kg and lb.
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


        // Numbers the sets from 1 in _id order, so three matching rows are shown as 1, 2 and 3.
        int counter = 0;
        // The exercise id is written into the SQL text, while the date is passed as a bound
        // argument.
        Cursor getSets = database.rawQuery("SELECT " + RESULTS_WEIGHT + ", " + RESULTS_REPS + ", " + RESULT_COMMENT + " FROM " +
                RESULTS_TABLE + " WHERE " + RESULTS_EXERCISE_ID + " = " + exercise.getId() + " AND " + RESULT_DATE +
                " = ? ORDER BY " + RESULTS_ID, new String[]{String.valueOf(date)});

        // With no matching rows, moveToFirst fails and isAfterLast is already true, so the loop
        // never runs and the container stays empty.
        for (getSets.moveToFirst(); !getSets.isAfterLast(); getSets.moveToNext()) {
            counter++;
            View setInfo = inflater.inflate(R.layout.history_set_item, null);

            // These holder fields are overwritten for every set, so after the loop they point at
            // the views of the last set row.
            holder.setN = (TextView) setInfo.findViewById(R.id.set_number);
            holder.setI = (TextView) setInfo.findViewById(R.id.set_info);
            holder.setC = (TextView) setInfo.findViewById(R.id.set_comment);
            holder.commentLayout = (LinearLayout) setInfo.findViewById(R.id.set_comment_layout);

            holder.setN.setText(String.valueOf(counter));
            // Both columns are read as strings, so a weight of 80 with 10 reps is shown as 80, the
            // unit, x, 10 and then the reps label.
            holder.setI.setText(getSets.getString(0) + " " + unit + " x " + getSets.getString(1) + " " + repDistance);

            String comment = getSets.getString(2);
            // A null or empty comment hides the comment area. Any other comment is shown wrapped
            // in single quotes.
            if (comment != null) {
                if (comment.equals("")) {
                    holder.commentLayout.setVisibility(View.GONE);
                } else {
                    holder.commentLayout.setVisibility(View.VISIBLE);
                    holder.setC.setText("'" + getSets.getString(2) + "'");
                }
            } else {
                holder.commentLayout.setVisibility(View.GONE);
            }

            holder.sets.addView(setInfo);
        }
        // The cursor is closed once every row has been turned into a view.
        getSets.close();
    }


    /**
     * An inner class, so its click handling uses the adapter's context, database, ids and date
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView exercise_name;
        LinearLayout sets;
        ImageButton remove;
        TextView setI;
        TextView setN;
        TextView setC;
        LinearLayout commentLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            exercise_name = (TextView) itemView.findViewById(R.id.history_date);
            sets = (LinearLayout) itemView.findViewById(R.id.sets_layout);
            remove = (ImageButton) itemView.findViewById(R.id.remove_data);

            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the remove button opens the confirmation dialog.
            if (v == remove) {
                View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_remove, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                // The buttons are added with null listeners and wired in onShow, because getButton
                // returns the buttons only after the dialog is shown.
                alertDialogBuilder
                        .setNegativeButton(context.getString(R.string.dialog_cancel), null);
                alertDialogBuilder
                        .setPositiveButton(context.getString(R.string.dialog_ok), null);

                final AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                        positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                        negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletes every set of this exercise on this date, not a single
                                // set. The exercise id comes from the row's current layout
                                // position.
                                database.delete(RESULTS_TABLE, RESULTS_EXERCISE_ID + " = ? AND " + RESULT_DATE + " = ?",
                                        new String[]{String.valueOf(ids.get(getLayoutPosition())), date});

                                // The same position is read again before anything is removed from
                                // the list, so the id deleted from the table and the id removed
                                // from the list match. notifyDataSetChanged then rebinds every
                                // row.
                                ids.remove(getLayoutPosition());
                                notifyDataSetChanged();
                                alertDialog.cancel();
                            }
                        });
                        negative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        }
    }
}
