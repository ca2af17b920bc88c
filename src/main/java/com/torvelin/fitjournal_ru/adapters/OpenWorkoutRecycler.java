/*
 * Shows the exercises of one named personal workout as cards, backed by the personal_workouts and
 * personal_results tables of the database opened at construction. Each card shows the exercise
 * name, image, comment and how many personal_results rows the exercise has for the adapter's
 * creation date. Tapping a card opens StartWorkoutActivity, and the overflow menu opens the
 * description screen, an edit-comment dialog or a removal dialog. Dragging calls onItemMove, which
 * only reorders the in-memory list; onItemClear then writes every row's position back when the
 * drag ends. The workout title and the date string fixed at construction together key all the
 * database reads and writes.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.DescriptionActivity;
import com.torvelin.fitjournal_ru.activities.StartWorkoutActivity;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperAdapter;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperViewHolder;
import com.rey.material.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class OpenWorkoutRecycler extends RecyclerView.Adapter<OpenWorkoutRecycler.ViewHolder>
        implements ItemTouchHelperAdapter {

    private Context mContext;
    private ArrayList<Exercise> exercises;
    private InputMethodManager imm;
    /**
     * sysdate is the construction day formatted as yyyy-MM-dd with Locale.US, so it stays the same
     * for the adapter's lifetime even across midnight; title is the workout name that, with an
     * exercise id, selects rows in personal_workouts.
     */
    private String sysdate, title;
    private SQLiteDatabase database;
    private SharedPreferences mSettings;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {

        TextView txtTitle;
        ImageView imageView;
        CardView main;
        TextView txtComment;
        LinearLayout setLayout;
        TextView txtSetCount;
        ImageView dotMenu;

        public ViewHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.workout_txt);
            imageView = (ImageView) itemView.findViewById(R.id.workout_img);
            txtComment = (TextView) itemView.findViewById(R.id.comments);
            txtSetCount = (TextView) itemView.findViewById(R.id.set_count);
            setLayout = (LinearLayout) itemView.findViewById(R.id.set_layout);
            dotMenu = (ImageView) itemView.findViewById(R.id.dot_3);
            main = (CardView) itemView.findViewById(R.id.main_layout);

            txtComment.setSelected(true);

            dotMenu.setOnClickListener(this);
            main.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Menu actions read getLayoutPosition() when the item is chosen, not when the card was
            // bound, so they follow any drag made since binding.
            if (v == dotMenu) {
                PopupMenu popup = new PopupMenu(mContext, dotMenu);
                popup.getMenuInflater().inflate(R.menu.popup_menu_open_workout, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.detail:
                                Exercise detail = exercises.get(getLayoutPosition());
                                // Passing a null comment is what sends startActivity to the
                                // DescriptionActivity branch instead of starting the workout.
                                startActivity(detail.getId(), detail.getName(), null);
                                break;
                            case R.id.add_comment:
                                commentDialog(getLayoutPosition());
                                break;
                            case R.id.remove_exercise:
                                removeDialog(getLayoutPosition());
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
            }

            // The comment passed here is non-null for any bound row, because onBindViewHolder
            // already calls equals on it, so a card tap always takes the StartWorkoutActivity
            // branch.
            if (v == main) {
                Exercise start = exercises.get(getLayoutPosition());
                startActivity(start.getId(), start.getName(), start.getComment());

            }
        }

        @Override
        public void onItemSelected() {
            // Grey marks the card while it is being dragged; onItemClear restores white.
            main.setCardBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            main.setCardBackgroundColor(Color.WHITE);
            // Persist the current order of exercises after dragging
            for (int i = 0; i < getItemCount(); i++) {
                long id = exercises.get(i).getId();
                ContentValues value = new ContentValues();
                value.put("position", String.valueOf(i + 1));
                database.update("personal_workouts", value, "name = ? AND exercise_id = ?",
                        new String[]{title, String.valueOf(id)});
            }
        }
    }

    /**
     * The list is kept by reference, so removals, moves and comment changes made here also appear
     * in the caller's list.
     */
    public OpenWorkoutRecycler(Context context, ArrayList<Exercise> exercises, String title) {
        this.exercises = exercises;
        mContext = context;
        this.title = title;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        ExternalDbOpenHelper dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.openDataBase();

        Date date = new Date();
        // Locale.US keeps the digits in ASCII so the string matches result_date values in queries
        // on any device locale.
        sysdate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);

        mSettings = mContext.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the exercise ids rather than positions, so an id stays with its exercise
        // after a move.
        return exercises.get(position).getId();
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.open_workout_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // Storing the holder as the view's tag lets code that only has the item view get back to
        // its holder.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Exercise exercise = exercises.get(position);
        holder.txtTitle.setText(exercise.getName());
        holder.imageView.setImageBitmap(exercise.getImage1());
        // An empty comment hides the comment line entirely instead of leaving a blank row.
        if (!exercise.getComment().equals("")) {
            holder.txtComment.setVisibility(View.VISIBLE);
        } else {
            holder.txtComment.setVisibility(View.GONE);
        }
        holder.txtComment.setText(exercise.getComment());
        // Counts the results saved for this exercise on sysdate; a non-zero count is shown as the
        // number of sets done, and a zero count hides the set badge.
        Cursor getSetCount = database.rawQuery("SELECT COUNT(_id) FROM personal_results WHERE exercise_id = ? AND result_date = ?",
                new String[]{String.valueOf(exercise.getId()), sysdate});

        if (getSetCount.moveToFirst()) {
            if (!getSetCount.getString(0).equals("0")) {
                holder.setLayout.setVisibility(View.VISIBLE);
                holder.txtSetCount.setText(getSetCount.getString(0));

            } else {
                holder.setLayout.setVisibility(View.GONE);

            }
        }
        // The cursor is closed on every bind because a new query runs each time a row is bound or
        // rebound.
        getSetCount.close();
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    /**
     * Pre-fills the editor with the current comment. OK saves it through addComment and refreshes
     * the row, and both buttons hide the soft keyboard that the text field opened.
     */
    public void commentDialog(final int position) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
        View promptsView = layoutInflaterAndroid.inflate(R.layout.dialog_add_details, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);

        final EditText mDetails = (EditText) promptsView.findViewById(R.id.add_details);
        mDetails.setText(exercises.get(position).getComment());

        alertDialogBuilder.setPositiveButton(getContext().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String comment = mDetails.getText().toString();
                addComment(position, comment);
                imm.hideSoftInputFromWindow(mDetails.getWindowToken(), 0);
                notifyItemChanged(position);
            }
        });

        alertDialogBuilder.setNegativeButton(getContext().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                imm.hideSoftInputFromWindow(mDetails.getWindowToken(), 0);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The buttons are fetched only after show(), because AlertDialog creates them when the
        // dialog is first shown.
        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        positive.setTextColor(getContext().getResources().getColor(R.color.primary_new));
        negative.setTextColor(getContext().getResources().getColor(R.color.primary_new));
    }

    /**
     * The buttons are given null listeners at build time and get real click listeners in onShow.
     * Because of this the dialog does not close on its own, and each handler calls cancel()
     * itself.
     */
    private void removeDialog(final int position) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
        View promptsView = layoutInflaterAndroid.inflate(R.layout.dialog_remove, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder.setNegativeButton(getContext().getString(R.string.dialog_cancel), null);
        alertDialogBuilder.setPositiveButton(getContext().getString(R.string.dialog_ok), null);

        final AlertDialog myDialog = alertDialogBuilder.create();
        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = myDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = myDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positive.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                negative.setTextColor(mContext.getResources().getColor(R.color.primary_new));

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the layout position captured when the menu item was chosen,
                        // so it must still point at the same exercise when OK is pressed.
                        removeAt(position);
                        myDialog.cancel();
                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.cancel();
                    }
                });
            }
        });

        myDialog.show();
    }

    /**
     * Writes the comment to the personal_workouts row for this workout title and exercise id, then
     * copies it into the in-memory Exercise so the row can rebind without reloading.
     */
    private void addComment(int position, String comment) {
        ContentValues value = new ContentValues();
        value.put("exercise_comment", comment);
        database.update("personal_workouts", value, "name = ? AND exercise_id = ?",
                new String[]{title, String.valueOf(exercises.get(position).getId())});
        exercises.get(position).setComment(comment);
        notifyItemChanged(position);
    }

    /**
     * Deletes only this workout's link to the exercise, matched by workout name and exercise id,
     * then removes the entry from the list so later positions shift down by one.
     */
    public void removeAt(int position) {
        database.delete("personal_workouts", "name = ? AND exercise_id = ?",
                new String[]{title, String.valueOf(exercises.get(position).getId())});
        exercises.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A null comment opens the read-only description screen, with its remove option turned off.
     * Any other value saves sysdate under the "sysdate" preference key and opens
     * StartWorkoutActivity for the exercise id, so that screen can use the same date.
     */
    private void startActivity(int id, String name, String comment) {
        if (comment == null) {
            Intent intent = new Intent(mContext, DescriptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("TYPES_EXERCISE_ID", id);
            bundle.putBoolean("TYPES_SHOW_REMOVE", false);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("sysdate", sysdate);
            editor.apply();
            Intent intent = new Intent(mContext, StartWorkoutActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("OPEN_EXERCISE_ID", id);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves the item by swapping neighbours one step at a time, which keeps the order of the
        // others. For example, moving from 1 to 4 swaps (1,2), (2,3) and (3,4), and the items at 2
        // to 4 shift up one place. Nothing is saved to the database until onItemClear runs.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(exercises, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(exercises, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    /**
     * Joins the non-empty parts in order: set count with its label, rep count with its label, then
     * the free text. For example, set "3", rep "10" and comment "" give "3 <end_set> 10 <end_rep>
     * " with a trailing space, and three empty inputs give "". Passing null for any argument
     * throws, because equals is called on each one.
     */
    public String makeComment(String set, String rep, String comment) {
        String endComment = "";
        if (!set.equals("")) {
            endComment = endComment + set + " " + mContext.getResources().getString(R.string.end_set) + " ";
        }
        if (!rep.equals("")) {
            endComment = endComment + rep + " " + mContext.getResources().getString(R.string.end_rep) + " ";
        }
        if (!comment.equals("")) {
            endComment = endComment + comment;
        }
        return endComment;
    }
}
