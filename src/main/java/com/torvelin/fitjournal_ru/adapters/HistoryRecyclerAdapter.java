/*
 * Lists one card per workout date for a single exercise and fills each card with that date's sets,
 * read from the personal_results table. onBindViewHolder formats the date and calls getSetForDate,
 * which queries the rows for the exercise and date and inflates one numbered line per set, with
 * units chosen from settings. Each card's remove button asks for confirmation, then deletes every
 * result of that exercise on that date and drops the date from the list. The constructor opens the
 * database handle once, and both the reads and the deletes use it.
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
import java.util.List;
import java.util.Locale;

public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.ViewHolder> {

    /**
     * Table and column names of personal_results, shared by the delete in ViewHolder and the query
     * in getSetForDate.
     */
    private final String RESULTS_TABLE = "personal_results";
    private final String RESULTS_ID = "_id";
    private final String RESULTS_EXERCISE_ID = "exercise_id";
    private final String RESULTS_WEIGHT = "result_weight";
    private final String RESULTS_REPS = "result_reps";
    private final String RESULT_DATE = "result_date";
    private final String RESULT_COMMENT = "result_comment";

    /**
     * Dates are expected in YYYY-MM-DD form, which convertDate slices by fixed offsets and the
     * query matches against result_date. The constructor holds the caller's list itself, so
     * deletions remove entries from it.
     */
    private List<String> dates = new ArrayList<>();
    private Exercise exercise;
    private Context context;
    private String[] best_months;
    private LayoutInflater inflater;
    private SQLiteDatabase database;
    private Resources resources;
    private SharedPreferences mSettings;

    /**
     * Only date, sets and remove are bound here; setN, setI, setC and commentLayout are scratch
     * references that getSetForDate reassigns for each set line.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView date, setN, setI, setC;
        LinearLayout sets, commentLayout;
        ImageButton remove;

        public ViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.history_date);
            sets = (LinearLayout) itemView.findViewById(R.id.sets_layout);
            remove = (ImageButton) itemView.findViewById(R.id.remove_data);
            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == remove) {
                View promptsView = LayoutInflater.from(context)
                        .inflate(R.layout.dialog_remove, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setView(promptsView);

                alertDialogBuilder.setNegativeButton(context.getString(R.string.dialog_cancel), null);
                // Both buttons get null listeners so the dialog creates them; their real handlers
                // are attached in onShow, because getButton returns them only once the dialog is
                // shown.
                alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_ok), null);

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
                                // The delete runs before dates.remove because both read the same
                                // index. getLayoutPosition gives this card's position, and the
                                // date there selects every result row of this exercise for that
                                // day. That date then leaves the list and the whole list is
                                // redrawn.
                                database.delete(RESULTS_TABLE, RESULTS_EXERCISE_ID + " = ? AND " + RESULT_DATE + " = ?",
                                        new String[]{String.valueOf(exercise.getId()), dates.get(getLayoutPosition())});
                                dates.remove(getLayoutPosition());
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

    public HistoryRecyclerAdapter(Context context, List<String> dates, Exercise exercise) {
        this.dates = dates;
        this.context = context;
        this.exercise = exercise;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        this.best_months = resources.getStringArray(R.array.best_month);
        this.mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        // The database is opened once through the shared helper instance and used for the
        // adapter's lifetime.
        ExternalDbOpenHelper dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.openDataBase();
    }

    @Override
    public HistoryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(HistoryRecyclerAdapter.ViewHolder holder, int position) {
        String date = dates.get(position);
        holder.date.setText(convertDate(date));
        // A recycled holder still carries the set lines of its previous date, so they are removed
        // before the new date's sets are added.
        if (holder.sets.getChildCount() > 0)
            holder.sets.removeAllViews();
        getSetForDate(holder, date);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public String convertDate(String date) {
        String edited_date;
        // Example: month "03" parses to 3 and selects best_months[2]; with day "07", the Russian
        // locale yields "07 <month>, <year>", and any other locale yields "<month> 07, <year>".
        if (Locale.getDefault().getLanguage().equals("ru"))
            edited_date = date.substring(8, 10) + " " + best_months[Integer.parseInt(date.substring(5, 7)) - 1] + ", " + date.substring(0, 4);
        else
            edited_date = best_months[Integer.parseInt(date.substring(5, 7)) - 1] + " " + date.substring(8, 10) + ", " + date.substring(0, 4);
        return edited_date;
    }

    public void getSetForDate(HistoryRecyclerAdapter.ViewHolder holder, String date) {
        String unit, rep;
        // Cardio, matched by its Russian or English muscle name, shows distance with minutes, and
        // every other exercise shows weight with reps. A missing preference defaults to km or kg,
        // and any stored value other than "km" or "kg" selects miles or pounds.
        if (exercise.getMuscle().equals("Кардио") || exercise.getMuscle().equals("Cardio")) {
            if (mSettings.contains("distance")) {
                if (mSettings.getString("distance", "").equals("km"))
                    unit = resources.getString(R.string.unit_km);
                else
                    unit = resources.getString(R.string.unit_mi);
            } else {
                unit = resources.getString(R.string.unit_km);
            }
            rep = resources.getString(R.string.minutes);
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
            rep = resources.getString(R.string.rep);
        }

        // The exercise id is inlined while the date is bound as an argument. IFNULL turns a
        // missing comment into an empty string, and ORDER BY _id fixes the order in which counter
        // numbers the sets 1, 2, 3.
        Cursor getSets = database.rawQuery("SELECT " + RESULTS_WEIGHT + ", " + RESULTS_REPS + ", IFNULL(" + RESULT_COMMENT + ",'')" +
                " FROM " + RESULTS_TABLE + " WHERE " + RESULTS_EXERCISE_ID + " = " + exercise.getId() +
                " AND " + RESULT_DATE + " = ? ORDER BY " + RESULTS_ID, new String[]{date});
        View setInfo;
        int counter = 0;
        getSets.moveToFirst();
        // On an empty result, moveToFirst leaves the cursor past the end, so the loop adds no
        // lines and the card shows only its date.
        while (!getSets.isAfterLast()) {
            counter++;
            setInfo = inflater.inflate(R.layout.history_set_item, null);
            holder.setN = (TextView) setInfo.findViewById(R.id.set_number);
            holder.setI = (TextView) setInfo.findViewById(R.id.set_info);
            holder.setC = (TextView) setInfo.findViewById(R.id.set_comment);
            holder.commentLayout = (LinearLayout) setInfo.findViewById(R.id.set_comment_layout);

            holder.setN.setText(counter + ".");
            // Each line reads value, unit, "x", count, label, e.g. "60 kg x 10" followed by the
            // rep string for a weight exercise.
            holder.setI.setText(getSets.getString(0) + " " + unit + " x " + getSets.getString(1) + " " + rep);
            String comment = getSets.getString(2);
            // The comment row is shown, quoted, only for a non-empty comment; a null or empty
            // comment hides it, so a reused set layout never keeps a stale row visible.
            if (comment != null){
                if (comment.equals("")) {
                    holder.commentLayout.setVisibility(View.GONE);
                } else {
                    holder.commentLayout.setVisibility(View.VISIBLE);
                    holder.setC.setText("'" + getSets.getString(2) + "'");
                }
            } else{
                holder.commentLayout.setVisibility(View.GONE);
            }
            holder.sets.addView(setInfo);
            getSets.moveToNext();
        }
        getSets.close();
    }
}
