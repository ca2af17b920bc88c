/*
 * Lists the sets of a previous workout for one exercise, each row showing two values with their
 * units. Every set is a string pair from the map: index 0 goes in the first column and index 1 in
 * the second. For cardio exercises the columns are distance and minutes, and otherwise weight and
 * reps. The distance and weight units come from the "mysettings" preferences.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.models.Exercise;

import java.util.LinkedHashMap;

public class PreviousWorkoutAdapter extends RecyclerView.Adapter<PreviousWorkoutAdapter.ViewHolder> {

    /**
     * Keyed by row index. onBindViewHolder calls data.get(position), so the keys must run from 0
     * to size-1 for every row to find its set.
     */
    private LinkedHashMap<Integer, String[]> data;
    private Resources resources;
    private Context context;
    private SharedPreferences mSettings;
    private Exercise exercise;
    private LayoutInflater inflater;
    private SQLiteDatabase database;

    public PreviousWorkoutAdapter(Context context, LinkedHashMap<Integer, String[]> data, Exercise exercise) {
        this.data = data;
        this.context = context;
        this.exercise = exercise;
        resources = context.getResources();
        // The same preference file the other adapters read for unit choices.
        mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(context);

        ExternalDbOpenHelper dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.openDataBase();
    }

    @Override
    public PreviousWorkoutAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.previous_workout_list_item, parent, false);
        PreviousWorkoutAdapter.ViewHolder holder = new PreviousWorkoutAdapter.ViewHolder(v);
        holder.itemView.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(PreviousWorkoutAdapter.ViewHolder holder, int position) {
        // Needs at least two strings: [0] is the weight or distance, and [1] is the reps or
        // minutes.
        String[] set = data.get(position);
        String weight = set[0];
        String reps = set[1];
        String fMeasure = null;
        String sMeasure = null;

        // The muscle name is checked against both the Russian and the English cardio label, so
        // data in either language counts as cardio.
        if(exercise.getMuscle().equals("Кардио") || exercise.getMuscle().equals("Cardio")) {
            // With no distance setting the unit is kilometres, and any stored value other than
            // "km" shows miles. Weight below uses the same rule with kg and lb.
            if (mSettings.contains("distance")) {
                if (mSettings.getString("distance", "").equals("km")) {
                    fMeasure = resources.getString(R.string.unit_km);
                } else {
                    fMeasure = resources.getString(R.string.unit_mi);
                }
            } else {
                fMeasure = resources.getString(R.string.unit_km);
            }
            sMeasure = resources.getString(R.string.minutes);
        } else {
            if (mSettings.contains("weight")) {
                if (mSettings.getString("weight", "").equals("kg")) {
                    fMeasure = resources.getString(R.string.unit_kg);
                } else {
                    fMeasure = resources.getString(R.string.unit_lb);
                }
            } else {
                fMeasure = resources.getString(R.string.unit_kg);
            }
            sMeasure = resources.getString(R.string.rep);
        }

        // populating
        holder.sWeight.setText(weight);
        holder.fMeasure.setText(fMeasure);
        holder.sReps.setText(reps);
        holder.sMeasure.setText(sMeasure);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView sWeight;
        TextView fMeasure;
        TextView sReps;
        TextView sMeasure;

        public ViewHolder(View itemView) {
            super(itemView);
            sWeight = (TextView) itemView.findViewById(R.id.set_weight);
            fMeasure = (TextView) itemView.findViewById(R.id.first_measure);
            sReps = (TextView) itemView.findViewById(R.id.set_reps);
            sMeasure = (TextView) itemView.findViewById(R.id.second_measure);
        }
    }
}
