/*
 * Shows the exercises of one routine as a reorderable list for the current day's workout, reading
 * and writing a single SQLite database handle opened in the constructor. Each bind counts today's
 * rows in personal_results for the exercise to show a set count. Tapping a card opens the workout
 * screen for that exercise, and the three-dot menu leads to comment editing, removal or the
 * exercise description. Dragging swaps entries in the in-memory list through onItemMove, and when
 * the drag ends onItemClear writes each entry's 1-based position to p_exercises. The comment and
 * remove dialogs write to the database first, then change the list and notify the adapter.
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
import android.view.MenuInflater;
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
import com.torvelin.fitjournal_ru.StartWorkoutService;
import com.torvelin.fitjournal_ru.activities.DescriptionActivity;
import com.torvelin.fitjournal_ru.activities.StartWorkoutActivity;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.models.Routine;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperAdapter;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperViewHolder;
import com.rey.material.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class WorkoutRecycler extends RecyclerView.Adapter<WorkoutRecycler.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * List taken from the routine, whose order is the adapter order; onItemMove reorders it and
     * removeDialog removes from it, so adapter positions always index into this list.
     */
    private ArrayList<Exercise> exercises;
    private Context mContext;
    private InputMethodManager imm;
    private Routine routine;
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    /**
     * Day string fixed once at construction, so an adapter that outlives midnight keeps counting
     * and saving against the day it was built on.
     */
    private String sysdate;
    private SharedPreferences mSettings;

    public WorkoutRecycler(Context mContext, Routine routine) {
        this.exercises = routine.getExercises();
        this.routine = routine;
        this.mContext = mContext;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        dbOpenHelper = ExternalDbOpenHelper.getInstance(mContext);
        database = dbOpenHelper.openDataBase();
        Date date = new Date();
        // Locale.US keeps the digits ASCII whatever the device language, so the text compares as a
        // plain string with result_date in the set-count query.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sysdate = simpleDateFormat.format(date);
        mSettings = mContext.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }


    @Override
    public long getItemId(int position) {
        // Ids come from the exercise rather than the position, so an item keeps its id as it moves
        // during a drag.
        return exercises.get(position).getId();
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public WorkoutRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.open_workout_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // Stores the holder on its row view so code that only has the view can get the holder
        // back.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final WorkoutRecycler.ViewHolder holder, int position) {
        Exercise currentExercise = exercises.get(position);
        holder.txtTitle.setText(currentExercise.getName());
        holder.imageView.setImageBitmap(currentExercise.getImage1());
        // Only a null comment hides the line; an empty string saved from the comment dialog still
        // leaves it visible, showing no text.
        if (currentExercise.getComment() != null) {
            holder.txtComment.setVisibility(View.VISIBLE);
        } else {
            holder.txtComment.setVisibility(View.GONE);
        }
        holder.txtComment.setText(currentExercise.getComment());
        // COUNT always returns one row; for example three saved results for this exercise today
        // give "3", shown in txtSetCount, while "0" hides the whole set layout.
        Cursor getSetCount = database.rawQuery("SELECT COUNT(_id) FROM personal_results WHERE exercise_id = ? AND result_date = ?",
                new String[]{String.valueOf(currentExercise.getId()), sysdate});
        if (getSetCount.moveToFirst()) {
            if (!getSetCount.getString(0).equals("0")) {
                holder.setLayout.setVisibility(View.VISIBLE);
                holder.txtSetCount.setText(getSetCount.getString(0));
            } else {
                holder.setLayout.setVisibility(View.GONE);
            }
        }
        // A new cursor is made on every bind, so it is closed here before the next bind.
        getSetCount.close();
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }


    /**
     * One row; it handles both the card and menu clicks and recolours the card while it is being
     * dragged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {

        TextView txtTitle;
        ImageView imageView;
        TextView txtComment;
        TextView txtSetCount;
        LinearLayout setLayout;
        ImageView dotMenu;
        CardView main;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.workout_txt);
            imageView = (ImageView) itemView.findViewById(R.id.workout_img);
            txtComment = (TextView) itemView.findViewById(R.id.comments);
            txtSetCount = (TextView) itemView.findViewById(R.id.set_count);
            setLayout = (LinearLayout) itemView.findViewById(R.id.set_layout);
            dotMenu = (ImageView) itemView.findViewById(R.id.dot_3);
            main = (CardView) itemView.findViewById(R.id.main_layout);
            // Puts the comment view in the selected state, which a TextView needs before it will
            // scroll a marquee if its layout asks for one.
            txtComment.setSelected(true);
            dotMenu.setOnClickListener(this);
            main.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == dotMenu) {
                // The menu is built anew on each tap and anchored to the three-dot icon.
                final PopupMenu popup = new PopupMenu(mContext, dotMenu);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu_open_workout, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        int id = item.getItemId();
                        switch (id) {
                            case R.id.add_comment: {
                                // Position is read when the menu item is chosen, so it reflects
                                // any reordering since the row was bound.
                                int position = getLayoutPosition();
                                commentDialog(position);
                                break;
                            }
                            case R.id.remove_exercise: {
                                int position = getLayoutPosition();
                                removeDialog(position);
                                break;
                            }
                            case R.id.detail: {
                                int position = getLayoutPosition();
                                Exercise exercise = exercises.get(position);
                                Intent i = new Intent(mContext, DescriptionActivity.class);
                                Bundle extras = new Bundle();
                                extras.putInt("TYPES_EXERCISE_ID", exercise.getId());
                                extras.putBoolean("TYPES_SHOW_REMOVE", false);
                                i.putExtras(extras);
                                mContext.startActivity(i);
                                break;
                            }
                        }
                        return true;
                    }
                });
                popup.show();
            }
            // Checked separately from the menu branch; a click comes from only one of the two
            // views.
            if (v == main) {
                int position = getLayoutPosition();
                Exercise exercise = exercises.get(position);
                // Saves the day this adapter uses so the opened screen can read the same date from
                // preferences; apply() writes in the background.
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("sysdate", sysdate);
                editor.apply();
                Intent i = new Intent(mContext, StartWorkoutActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("OPEN_EXERCISE_ID", exercise.getId());
                extras.putString("OPEN_EXERCISE_COMMENT", exercise.getComment());
                i.putExtras(extras);
                mContext.startActivity(i);
                // The running service is only told about the newly opened exercise; it is not
                // started when it is not already running.
                if (StartWorkoutService.isRunning) {
                    Intent serviceIntent = new Intent(mContext, StartWorkoutService.class);
                    serviceIntent.setAction("com.torvelin.fitjournal_pro.updateforeground");
                    serviceIntent.putExtra("EXERCISE", exercise.getId());
                    mContext.startService(serviceIntent);
                }
            }
        }


        @Override
        public void onItemSelected() {
            main.setCardBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Runs when a drag or swipe gesture releases the row.
            main.setCardBackgroundColor(Color.WHITE);
            // Persist the current order of exercises in the routine
            for (int i = 0; i < getItemCount(); i++) {
                long itemID = exercises.get(i).getId();
                ContentValues cv = new ContentValues();
                // Positions are 1-based and saved as text: list index 0 is stored as "1", index 4
                // as "5".
                cv.put("position", String.valueOf(i +1));
                // Matches on both exercise and routine, so the same exercise in other routines
                // keeps its own position.
                database.update("p_exercises", cv, "exercise_id = ? AND routine_id = ?",
                        new String[]{String.valueOf(itemID), String.valueOf(routine.getId())});
            }
        }
    }


    /**
     * Asks to confirm removal of the exercise at the given position from this routine, then
     * deletes it from the database and the list.
     */
    private void removeDialog(final int position) {
        View promptsView = LayoutInflater.from(mContext).inflate(R.layout.dialog_remove, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setNegativeButton(getContext().getString(R.string.dialog_cancel), null);
        // A null listener here only creates the button; its real click handler is set in onShow,
        // since buttons exist only once the dialog is shown.
        alertDialogBuilder.setPositiveButton(getContext().getString(R.string.dialog_ok), null);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                Button negative = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
                positive.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                negative.setTextColor(mContext.getResources().getColor(R.color.primary_new));

                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Replacing the button's listener removes the dialog's automatic dismissal, so
                // both handlers call cancel() themselves.
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The id is read from the list before the entry is removed; removing first
                        // would shift a different exercise into this position.
                        dbOpenHelper.removeExerciseFromRoutine(database, exercises.get(position).getId(), routine.getId());
                        exercises.remove(position);
                        // Uses the position captured when the dialog opened, so the animation
                        // targets that row.
                        notifyItemRemoved(position);
                        alertDialog.cancel();
                    }
                });

                button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
            }
        });

        alertDialog.show();
    }


    /**
     * Empty body: a swipe changes neither the list nor the database.
     */
    @Override
    public void onItemDismiss(int position) {

    }


    /**
     * Moves one item by swapping adjacent pairs, shifting everything in between by one. From 1 to
     * 3: swap(1,2) then swap(2,3), so the item at 1 ends at 3 and the items at 2 and 3 move up to
     * 1 and 2. Nothing is saved here; onItemClear does that when the drag ends.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(exercises, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(exercises, i, i - 1);
            }
        }
        // Called once per move with the end points, matching the single shift made by the swaps.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    /**
     * Edits the comment of the exercise at the given position, prefilled with its current comment;
     * an empty entry is saved as an empty string rather than null.
     */
    public void commentDialog(final int position) {
        View promptsView = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_details, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);
        final EditText mDetails = (EditText) promptsView.findViewById(R.id.add_details);
        mDetails.setText(exercises.get(position).getComment());
        alertDialogBuilder.setPositiveButton(getContext().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String comment = mDetails.getText().toString();
                // Database first, then the in-memory exercise, then a rebind so onBindViewHolder
                // shows or hides the comment line.
                dbOpenHelper.addCommentToExercise(database, exercises.get(position).getId(), routine.getId(), comment);
                exercises.get(position).setComment(comment);
                notifyItemChanged(position);
                // Each button hides the keyboard opened for the text field, using its window
                // token.
                imm.hideSoftInputFromWindow(mDetails.getWindowToken(), 0);
            }
        }).setNegativeButton(getContext().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        imm.hideSoftInputFromWindow(mDetails.getWindowToken(), 0);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Buttons are fetched after show(), because the dialog creates them only then; before it
        // getButton would give no button to colour.
        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positive.setTextColor(getContext().getResources().getColor(R.color.primary_new));
        negative.setTextColor(getContext().getResources().getColor(R.color.primary_new));
    }
}
