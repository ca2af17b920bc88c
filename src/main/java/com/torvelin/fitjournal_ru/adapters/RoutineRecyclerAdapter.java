/*
 * RecyclerView adapter that shows workout routines as cards, each with a round first-letter
 * avatar, name, comment and exercise count. Tapping a card opens a WorkoutFragment for that
 * routine's id. The three-dot icon opens a popup whose edit, transfer and remove actions each show
 * a dialog; on confirm, the dialog writes through ExternalDbOpenHelper and then changes the
 * in-memory list and notifies the adapter. Drag moves reorder only the list, and when a drag ends
 * the view holder writes the new order to the p_routines table. All of these paths share the items
 * list and the one database handle opened in the constructor.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.fragments.WorkoutFragment;
import com.torvelin.fitjournal_ru.models.Program;
import com.torvelin.fitjournal_ru.models.Routine;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperAdapter;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperViewHolder;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutineRecyclerAdapter extends RecyclerView.Adapter<RoutineRecyclerAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Held by reference, not copied, so the swaps, removals and renames below also change the
     * caller's list.
     */
    private List<Routine> items;
    private Context mContext;
    private MainActivity activity;
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    private InputMethodManager imm;
    private ColorGenerator generator;
    /**
     * The context must be a MainActivity or the cast throws ClassCastException. The database is
     * opened once here and reused by every dialog and by the reorder writes.
     */
    public RoutineRecyclerAdapter(Context context, List<Routine> items) {
        this.items = items;
        this.mContext = context;
        activity = (MainActivity)context;
        dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.openDataBase();
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Maps a key to a colour from a fixed palette, so the same letter always gets the same
        // avatar colour.
        generator = ColorGenerator.MATERIAL;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.workouts_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // Lets code that holds only the item view get its holder back through getTag().
        viewHolder.itemView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Routine rowItem = items.get(holder.getLayoutPosition());
        holder.workoutName.setText(rowItem.getName());
        holder.workoutComments.setText(rowItem.getComment());
        // Must run after the name is set, because the avatar letter is read back from the name
        // TextView rather than from rowItem.
        holder.letter.setImageDrawable(getLetterDrawable(holder));
        holder.exerciseCount.setText(String.valueOf(rowItem.getCount()));
    }
    /**
     * Takes the first character of the displayed name, uppercased, and uses it both as the colour
     * key and as the drawn letter. For example, "bench day" gives "B". The name must not be empty,
     * because substring(0, 1) throws on an empty string.
     */
    private Drawable getLetterDrawable(RoutineRecyclerAdapter.ViewHolder holder) {
        int color = generator.getColor(holder.workoutName.getText().toString().substring(0, 1).toUpperCase());
        return TextDrawable.builder().buildRound(holder.workoutName.getText().toString().substring(0, 1).toUpperCase(), color);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shifts the item by adjacent swaps so the rows between keep their relative order. For
     * example, moving 1 to 3 swaps (1,2) and then (2,3), so the item lands at 3 and the old rows 2
     * and 3 become 1 and 2. Only the list changes here; the database is updated in onItemClear
     * when the drag ends.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // Reports a single move rather than a full refresh, so RecyclerView animates just this
        // row.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * A swipe-dismiss leaves both the list and the database unchanged.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    /**
     * Inner, non-static class, so it reads the adapter's items, activity and database and calls
     * the adapter's dialog methods. It handles card and menu-icon clicks and the drag-highlight
     * callbacks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
        TextView workoutName;
        TextView workoutComments;
        CardView cardLayout;
        ImageView letter;
        TextView exerciseCount;
        ImageView dot3;

        public ViewHolder(View itemView) {
            super(itemView);
            workoutName = (TextView) itemView.findViewById(R.id.workout_name);
            workoutComments = (TextView) itemView.findViewById(R.id.workout_comments);
            cardLayout = (CardView) itemView.findViewById(R.id.workouts_layout);
            letter = (ImageView) itemView.findViewById(R.id.letter);
            exerciseCount = (TextView) itemView.findViewById(R.id.exercise_count);
            dot3 = (ImageView) itemView.findViewById(R.id.dot_3);
            cardLayout.setOnClickListener(this);
            dot3.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == cardLayout) {
                // The position is read at click time, so it reflects any drag moves made since the
                // row was bound.
                Routine routine = items.get(getLayoutPosition());
                Fragment fragment = WorkoutFragment.newInstance(routine.getId());
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // The first pair of animations plays when the fragment opens; the second pair
                // plays when the back stack is popped.
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                ft.replace(R.id.content_frame, fragment, "open_workout");
                // Adding the transaction to the back stack means Back returns to the routine list
                // instead of leaving the screen.
                ft.addToBackStack(null);
                ft.commit();
            }else if (v == dot3) {
                PopupMenu popup = new PopupMenu(mContext, dot3);
                popup.getMenuInflater().inflate(R.menu.popup_menu_routines, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_edit:
                                // Each action reads the layout position when the menu item is
                                // chosen, not when the popup was opened.
                                editRoutineName(getLayoutPosition());
                                break;
                            case R.id.action_transfer:
                                transferRoutine(getLayoutPosition());
                                break;
                            case R.id.action_remove:
                                removeAt(getLayoutPosition());
                                break;
                        }
                        // Returns true for every item id, so the click counts as handled even for
                        // ids not matched above.
                        return true;
                    }
                });
                popup.show();
            }
        }
        @Override
        public void onItemSelected() {
            // Grey marks the card being dragged; onItemClear sets it back to white.
            cardLayout.setCardBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            cardLayout.setCardBackgroundColor(Color.WHITE);
            // Rewrites the position column for every routine in current list order, counting from
            // 1. For example, list [A, B, C] stores A=1, B=2, C=3. This runs one UPDATE per row,
            // matched by _id, so the number of writes grows with the list.
            for (int i = 0; i < getItemCount(); i++) {
                long routineId = items.get(i).getId();
                ContentValues values = new ContentValues();
                values.put("position", String.valueOf(i + 1));
                database.update("p_routines", values, "_id = ?", new String[]{String.valueOf(routineId)});
            }
        }
    }

    /**
     * Shows a dialog prefilled with the routine's name and comment. Its buttons are wired in
     * onShow, so a click on OK with an empty name keeps the dialog open instead of closing it.
     */
    public void editRoutineName(final int position) {
        LayoutInflater li = LayoutInflater.from(mContext);
        final View promptsView = li.inflate(R.layout.dialog_edit_workout, null);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);

        final EditText mEditName = (EditText) promptsView.findViewById(R.id.edit_workout_name);
        final EditText mEditComment = (EditText) promptsView.findViewById(R.id.edit_workout_comment);
        mEditName.setText(items.get(position).getName());
        mEditComment.setText(items.get(position).getComment());
        // The listeners are null here because getButton() returns null until the dialog is shown.
        // The real handlers are set in onShow, replacing the button's own listener, which would
        // otherwise dismiss the dialog automatically.
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.dialog_ok), null);
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dialog_cancel), null);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positive.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                negative.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes the keyboard for both fields before the dialog goes away.
                        imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
                        // Only an exactly empty name is refused; a name made only of spaces
                        // passes.
                        if(!mEditName.getText().toString().equals("")) {
                            // The database is updated first, then the in-memory Routine.
                            // notifyDataSetChanged then rebinds every row, which also redraws the
                            // avatar letter from the new name.
                            dbOpenHelper.updateRoutine(database, items.get(position).getId(), mEditName.getText().toString(), mEditComment.getText().toString());
                            items.get(position).setName(mEditName.getText().toString());
                            items.get(position).setComment(mEditComment.getText().toString());
                            notifyDataSetChanged();
                            alertDialog.cancel();
                        }
                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
                        alertDialog.cancel();
                    }
                });
            }
        });
        alertDialog.show();
    }
    /**
     * Asks for confirmation, then deletes the routine with the given index. That index was fixed
     * when the menu item was chosen, and the dialog uses it unchanged.
     */
    private void removeAt(final int position) {
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.dialog_remove, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dialog_cancel), null);
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.dialog_ok), null);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positive.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                negative.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Routine rowItem = items.get(position);
                        // The row is removed from the database by id before the list entry, so
                        // both stores drop the same routine.
                        dbOpenHelper.removeRoutine(database, rowItem.getId());
                        items.remove(position);
                        // The stored position values of the remaining rows are not renumbered
                        // here; they are rewritten on the next drag end.
                        notifyItemRemoved(position);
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
    /**
     * Moves a routine to another program chosen from a spinner. With 0 or 1 rows in p_programs
     * there is nowhere to move it, so only a toast is shown.
     */
    private void transferRoutine(final int position) {
        if (DatabaseUtils.queryNumEntries(database, "p_programs") <= 1) {
            Toast.makeText(mContext, mContext.getString(R.string.transfer_no_program), Toast.LENGTH_SHORT).show();
        } else {
            LayoutInflater li = LayoutInflater.from(mContext);
            View promptsView = li.inflate(R.layout.dialog_move_routine, null);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setView(promptsView);

            final Spinner programSpinner = (Spinner) promptsView.findViewById(R.id.program_spinner);
            ArrayList<String> programNames = new ArrayList<>();
            final ArrayList<Program> programList = dbOpenHelper.getProgramList(database);
            // programNames is built in the same order as programList, so a spinner index is also
            // an index into programList.
            for (int i = 0; i < programList.size(); i++) {
                programNames.add(programList.get(i).getName());
            }
            final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, programNames);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
            programSpinner.setAdapter(spinnerAdapter);
            alertDialogBuilder.setPositiveButton(mContext.getString(R.string.dialog_ok), null);
            alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dialog_cancel), null);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    positive.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                    negative.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                    positive.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Program currentProgram = dbOpenHelper.getProgramById(database, items.get(position).getProgramId());
                            // getSelectedItemPosition() is used directly as an index into
                            // programList, which relies on the matching order built above.
                            Program selectedProgram = programList.get(programSpinner.getSelectedItemPosition());
                            // Choosing the program the routine already belongs to just closes the
                            // dialog, with no database write.
                            if (currentProgram.getId() == selectedProgram.getId()) {
                                alertDialog.cancel();
                            } else {
                                // After the database move, the routine is dropped from this list
                                // and a success toast confirms the transfer.
                                dbOpenHelper.moveRoutine(database, items.get(position).getId(), selectedProgram.getId());
                                items.remove(position);
                                notifyItemRemoved(position);
                                Toast.makeText(mContext, mContext.getString(R.string.transfer_success), Toast.LENGTH_SHORT).show();
                                alertDialog.cancel();
                            }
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
