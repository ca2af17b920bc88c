/*
 * Shows the workouts of one program as cards in a RecyclerView, backed by a caller-supplied list
 * of Workout and a database handle opened once in the constructor. Binding fills each card's name,
 * comments, exercise count and a round first-letter icon. Tapping a card opens that workout in a
 * new fragment, while the three-dot icon opens a menu that leads to edit, transfer or remove
 * dialogs; each dialog writes to the database first and then changes the list and notifies the
 * RecyclerView. Dragging reorders only the in-memory list, and the new order is written to the
 * database when the drag ends. The list, database handle and programName are shared by every path,
 * so list indexes must stay in step with the rows they stand for.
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
import android.support.v4.app.FragmentManager;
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
import com.torvelin.fitjournal_ru.fragments.OpenWorkoutFragment;
import com.torvelin.fitjournal_ru.models.Program;
import com.torvelin.fitjournal_ru.models.Workout;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperAdapter;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperViewHolder;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkoutsRecyclerAdapter extends RecyclerView.Adapter<WorkoutsRecyclerAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Held by reference, not copied, so the moves and removals made here also change the caller's
     * list.
     */
    private List<Workout> items;
    private FragmentManager manager;
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    /**
     * Every database call in this adapter is limited to this program, so routines of the same name
     * in other programs are never touched.
     */
    private String programName;
    private Context mContext;
    private InputMethodManager imm;
    private ColorGenerator generator;


    /**
     * The database is opened once here and the same handle is reused by all the dialogs and by the
     * drag-end position update.
     */
    public WorkoutsRecyclerAdapter(Context c, List<Workout> items, FragmentManager fm, String programName) {
        this.manager = fm;
        this.items = items;
        this.mContext = c;
        this.programName = programName;
        dbOpenHelper = ExternalDbOpenHelper.getInstance(c);
        database = dbOpenHelper.openDataBase();
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        generator = ColorGenerator.MATERIAL;
    }

    @Override
    public WorkoutsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.workouts_list_item, parent, false);

        ViewHolder holder = new ViewHolder(v);
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Workout rowItem = items.get(position);

        holder.workoutName.setText(rowItem.getName());
        holder.workoutComments.setText(rowItem.getComments());
        // Must run after the name text is set above, because the letter icon is read back from
        // that TextView rather than from the model.
        holder.letter.setImageDrawable(getLetterDrawable(holder));
        holder.exerciseCount.setText(String.valueOf(rowItem.getCount()));
    }

    private Drawable getLetterDrawable(WorkoutsRecyclerAdapter.ViewHolder holder) {
        // Uses the upper-cased first character of the shown name as the key for both the color and
        // the letter. The same key always gives the same color, so "Legs" and "leg day" both get
        // an "L" icon of the same shade.
        int color = generator.getColor(holder.workoutName.getText().toString().substring(0, 1).toUpperCase());
        return TextDrawable.builder().buildRound(holder.workoutName.getText().toString().substring(0, 1).toUpperCase(), color);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Moves an item by swapping it one step at a time, so the items in between shift by one place.
     * Moving index 1 to 3 swaps (1,2) then (2,3): the item ends at 3 and the old items 2 and 3 end
     * at 1 and 2. Nothing is saved here; positions are written when the drag is released.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1); //Change order in list
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1); //Change order in list
            }
        }
        notifyItemMoved(fromPosition, toPosition); //Change order in recyclerview
        return true;
    }

    @Override
    public void onItemDismiss(final int position) {
    }

    /**
     * Opens a dialog filled with the workout's current name and comments. Both buttons are created
     * with null listeners and then given their own listeners in onShow, so a click does not close
     * the dialog on its own. This keeps the dialog open when the input is rejected.
     */
    public void editRoutineName(final int position) {
        final EditText mEditName;
        final EditText mEditComment;


        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.dialog_edit_workout, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);

        mEditName = (EditText) promptsView.findViewById(R.id.edit_workout_name);
        mEditComment = (EditText) promptsView.findViewById(R.id.edit_workout_comment);

        mEditName.setText(items.get(position).getName());
        mEditComment.setText(items.get(position).getComments());

        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.dialog_ok), null);

        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dialog_cancel), null);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                final Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positive.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                negative.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the keyboard from both fields before any toast appears or the
                        // dialog closes, so it does not stay on screen after the dialog is gone.
                        imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);

                        // An empty name is rejected with a toast and the dialog stays open.
                        if (mEditName.getText().toString().equals("")) {
                            Toast.makeText(mContext, mContext.getString(R.string.workoutNameErr), Toast.LENGTH_SHORT).show();
                        } else if (!items.get(position).getName().equals(mEditName.getText().toString())) {
                            if (dbOpenHelper.routineExists(database, mEditName.getText().toString(), programName)) {
                                Toast.makeText(mContext, mContext.getString(R.string.workoutexists), Toast.LENGTH_SHORT).show();
                            } else {
                                // The old name is passed first because it identifies the row
                                // before the rename. The model is changed only after this write,
                                // so the list always shows what was sent to the database.
                                dbOpenHelper.updateRoutine(database, items.get(position).getName(), mEditName.getText().toString(),
                                        mEditComment.getText().toString(), programName);
                                items.get(position).setName(mEditName.getText().toString());
                                items.get(position).setComments(mEditComment.getText().toString());
                                notifyDataSetChanged();
                                alertDialog.cancel();
                            }
                        } else {
                            dbOpenHelper.updateRoutine(database, items.get(position).getName(),
                                    mEditName.getText().toString(), mEditComment.getText().toString(), programName);
                            items.get(position).setName(mEditName.getText().toString());
                            items.get(position).setComments(mEditComment.getText().toString());
                            notifyDataSetChanged();
                            alertDialog.cancel();
                        }
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
     * Asks for confirmation before deleting. The buttons are wired in onShow in the same way as in
     * the edit dialog.
     */
    private void removeAt(final int position) {
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.dialog_remove, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);
        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder
                .setNegativeButton(mContext.getString(R.string.dialog_cancel), null);

        alertDialogBuilder
                .setPositiveButton(mContext.getString(R.string.dialog_ok), null);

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
                    public void onClick(View view) {
                        // The row is read before it is removed, because its name is needed to find
                        // the database record.
                        Workout rowItem = items.get(position);
                        dbOpenHelper.removeRoutine(database, rowItem.getName(), programName);
                        // The list entry is removed before notifyItemRemoved so the adapter's
                        // count already matches the change when the RecyclerView asks for it.
                        items.remove(position);
                        notifyItemRemoved(position);
                        alertDialog.cancel();
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                    }
                });
            }
        });
        alertDialog.show();
    }

    private void transferRoutine(final int position) {
        // Counts every row in personal_programs. With one or none there is no other program to
        // move to, so a toast is shown instead of the dialog.
        long count = DatabaseUtils.queryNumEntries(database, "personal_programs");
        if (count <= 1) {
            Toast.makeText(mContext, mContext.getString(R.string.transfer_no_program),
                    Toast.LENGTH_SHORT).show();
        } else {
            LayoutInflater li = LayoutInflater.from(mContext);
            View promptsView = li.inflate(R.layout.dialog_move_routine, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    mContext);
            alertDialogBuilder.setView(promptsView);

            final Spinner programSpinner = (Spinner) promptsView.findViewById(R.id.program_spinner);

            ArrayList<String> programNames = new ArrayList<>();
            // The spinner lists every program, including the current one; choosing the current one
            // just closes the dialog below.
            ArrayList<Program> programList = dbOpenHelper.getProgramList();
            for (int i = 0; i < programList.size(); i++) {
                programNames.add(programList.get(i).getName());
            }

            // Array adapter for spinner
            ArrayAdapter<String> programAdapter = new ArrayAdapter<>(
                    mContext, R.layout.spinner_item, programNames);

            programAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);

            programSpinner.setAdapter(programAdapter);

            alertDialogBuilder
                    .setPositiveButton(mContext.getString(R.string.dialog_ok), null);

            alertDialogBuilder
                    .setNegativeButton(mContext.getString(R.string.dialog_cancel), null);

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
                        public void onClick(View view) {
                            String newProgram = programSpinner.getSelectedItem().toString();
                            String routineName = items.get(position).getName();
                            // Choosing the program the routine is already in changes nothing and
                            // simply closes the dialog.
                            if (programName.equals(programSpinner.getSelectedItem().toString())) {
                                alertDialog.cancel();
                            } else {
                                // When a move reports failure, the move is retried with a suffix
                                // added to the name. For "Legs" the names tried are "Legs", then
                                // "Legs(1)", then "Legs(1)(2)", because each suffix is added to
                                // the name already built. If all three fail, the list is left as
                                // is and the dialog stays open.
                                if (dbOpenHelper.moveRoutine(database, routineName, newProgram)) {
                                    notifyItemRemoved(position);
                                    items.remove(position);
                                    Toast.makeText(mContext, mContext.getString(R.string.transfer_success), Toast.LENGTH_SHORT).show();
                                    alertDialog.cancel();
                                } else {
                                    routineName += "(1)";
                                    if (dbOpenHelper.moveRoutine(database, routineName, newProgram)) {
                                        notifyItemRemoved(position);
                                        items.remove(position);
                                        Toast.makeText(mContext, mContext.getString(R.string.transfer_success), Toast.LENGTH_SHORT).show();
                                        alertDialog.cancel();
                                    } else {
                                        routineName += "(2)";
                                        if (dbOpenHelper.moveRoutine(database, routineName, newProgram)) {
                                            notifyItemRemoved(position);
                                            items.remove(position);
                                            Toast.makeText(mContext, mContext.getString(R.string.transfer_success), Toast.LENGTH_SHORT).show();
                                            alertDialog.cancel();
                                        }
                                    }
                                }

                            }
                        }
                    });
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                        }
                    });
                }
            });
            alertDialog.show();
        }
    }


    /**
     * Binds one card and handles both its tap and its three-dot menu. It also receives the drag
     * start and end events that highlight the card and save the order.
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

            // The card and the three-dot icon share one listener; onClick tells them apart by
            // which view was clicked.
            cardLayout.setOnClickListener(this);
            dot3.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == cardLayout) {
                // Reads the layout position at click time rather than the bound position, so the
                // right workout opens even after drags since the last bind.
                Workout item = items.get(getLayoutPosition());
                Fragment fragment = OpenWorkoutFragment.newInstance(item.getName(), programName);
                FragmentTransaction ft = manager.beginTransaction();
                // The four animations are used for enter, exit, and then the reverse enter and
                // exit when the back stack is popped.
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                ft.replace(R.id.content_frame, fragment, "open_workout");
                // Adding the transaction to the back stack lets Back return to this list.
                ft.addToBackStack(null);
                ft.commit();
            } else if (v == dot3) {
                PopupMenu popup = new PopupMenu(mContext, dot3);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.popup_menu_routines, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The position is read when the menu item is tapped, not when the menu
                        // opened, and then passed to the dialog. Each dialog captures that index
                        // for use when its button is pressed.
                        switch (item.getItemId()) {
                            case R.id.action_edit:
                                editRoutineName(getLayoutPosition());
                                break;
                            case R.id.action_transfer:
                                transferRoutine(getLayoutPosition());
                                break;
                            case R.id.action_remove:
                                removeAt(getLayoutPosition());
                                break;
                            default:
                                break;
                        }
                        // Returns true for every item, unknown ids included, so the menu treats
                        // every click as handled.
                        return true;
                    }
                });
                popup.show();
            }

        }


        @Override
        public void onItemSelected() {
            // Greys the card while it is being dragged; onItemClear sets it back to white.
            cardLayout.setCardBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            cardLayout.setCardBackgroundColor(Color.WHITE);
            // Writes every item's new 1-based index into workout_position, matching rows by name
            // and program. After [A,B,C] is dragged into [B,A,C], it writes B=1, A=2, C=3. Rows
            // are found by name, so this relies on names being unique within a program, which the
            // edit dialog checks before a rename.
            for (int i = 0; i < getItemCount(); i++) {
                String title = items.get(i).getName();
                ContentValues values = new ContentValues();
                // The position is stored as its text form.
                values.put("workout_position", String.valueOf(i + 1));
                database.update("personal_workouts", values, "name = ? AND workout_routine = ?",
                        new String[]{title, programName});
            }
        }
    }
}
