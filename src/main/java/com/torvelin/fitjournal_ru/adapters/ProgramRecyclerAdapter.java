/*
 * Shows the user's training programs as cards that can be opened, edited, deleted and reordered by
 * dragging. Opening a card replaces the main content with a RoutineFragment for that program. The
 * edit and remove dialogs write through the shared database helper, then update the in-memory list
 * and notify the changed row. Dragging moves items in the list step by step through onItemMove.
 * When the drag ends, the holder's onItemClear writes every program's new 1-based position to the
 * p_programs table. The context must be the MainActivity that hosts the fragment transaction.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.fragments.RoutineFragment;
import com.torvelin.fitjournal_ru.models.Program;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperAdapter;
import com.torvelin.fitjournal_ru.utilities.ItemTouchHelperViewHolder;
import com.rey.material.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgramRecyclerAdapter extends RecyclerView.Adapter<ProgramRecyclerAdapter.ViewHolder> implements ItemTouchHelperAdapter{

    private List<Program> items;
    private Context mContext;
    private InputMethodManager imm;
    /**
     * The helper's removeProgram and updateProgram calls receive this database handle, which is
     * also used for the position updates.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    private Resources resources;
    private MainActivity activity;

    public ProgramRecyclerAdapter(Context context, List<Program> items) {
        this.mContext = context;
        this.items = items;
        // The cast throws ClassCastException unless the adapter is built from a MainActivity,
        // whose fragment manager is needed to open a program.
        this.activity = (MainActivity) context;
        dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.openDataBase();
        resources = mContext.getResources();
        // Used to hide the keyboard when the edit dialog closes.
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public ProgramRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_list_item, parent, false);
        ProgramRecyclerAdapter.ViewHolder holder = new ProgramRecyclerAdapter.ViewHolder(v);
        holder.itemView.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(ProgramRecyclerAdapter.ViewHolder holder, int position) {
        // Reads the program at the holder's layout position, then fills in the name, comment and
        // background bitmap.
        Program rowItem = items.get(holder.getLayoutPosition());

        holder.name.setText(rowItem.getName());
        holder.comment.setText(rowItem.getComment());
        holder.image.setImageBitmap(rowItem.getImage());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps in a new list object and redraws every row; later moves, edits and deletions act on
     * this new list.
     */
    public void updateItems(ArrayList<Program> programs) {
        this.items = programs;
        this.notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps carry the dragged item one slot at a time and keep the others in order.
        // Moving 1 to 3 swaps (1,2) and then (2,3), so the item lands at 3 and the former items 2
        // and 3 shift to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // Only the list and the display change here; the new order reaches the database when the
        // drag ends in onItemClear. Returning true accepts the move.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder{

        ImageView image;
        TextView name;
        TextView comment;
        ImageView remove;
        ImageView edit;
        Button open;
        CardView cardLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.routine_bg);
            name = (TextView) itemView.findViewById(R.id.program_name);
            comment = (TextView) itemView.findViewById(R.id.program_comment);
            remove = (ImageView) itemView.findViewById(R.id.program_remove);
            edit = (ImageView) itemView.findViewById(R.id.program_edit);
            open = (Button) itemView.findViewById(R.id.program_open);
            cardLayout = (CardView) itemView.findViewById(R.id.program_layout);

            // The open button and the background image share one action; remove and edit each open
            // their own dialog.
            open.setOnClickListener(this);
            image.setOnClickListener(this);
            remove.setOnClickListener(this);
            edit.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v == open || v == image) {

                // Passes the tapped program's id to the routine screen.
                Fragment fragment = RoutineFragment.newInstance(items.get(getLayoutPosition()).getId());
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                // Replacing content_frame under the tag "workouts" and adding the transaction to
                // the back stack lets Back return to this list, with the reverse animations.
                ft.replace(R.id.content_frame, fragment, "workouts");
                ft.addToBackStack(null);
                ft.commit();
            }

            if(v == remove) {
                LayoutInflater li = LayoutInflater.from(mContext);
                View promptsView = li.inflate(R.layout.dialog_remove, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                alertDialogBuilder.setView(promptsView);
                // These null listeners are replaced in onShow, once getButton can return the
                // buttons. The replacements skip the default auto-dismiss, so each one cancels the
                // dialog itself.
                alertDialogBuilder
                        .setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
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
                            public void onClick(View v) {

                                Program item = items.get(getLayoutPosition());
                                // Deletes from the database before the list, while the item can
                                // still be read at this position.
                                dbOpenHelper.removeProgram(database, item.getId());
                                items.remove(getLayoutPosition());
                                notifyItemRemoved(getLayoutPosition());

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

            if(v == edit) {
                LayoutInflater li = LayoutInflater.from(mContext);
                View promptsView = li.inflate(R.layout.dialog_add_program, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                alertDialogBuilder.setView(promptsView);

                final EditText wName = (EditText) promptsView.findViewById(R.id.routine_name);
                final EditText wComment = (EditText) promptsView.findViewById(R.id.routine_comment);
                // Fills the form with the program's current name and comment.
                wName.setText(items.get(getLayoutPosition()).getName());
                wComment.setText(items.get(getLayoutPosition()).getComment());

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

                                // Hides the keyboard for both fields first, whether or not the
                                // name check below passes.
                                imm.hideSoftInputFromWindow(wName.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(wComment.getWindowToken(), 0);

                                // An empty name leaves the dialog open and saves nothing, because
                                // this listener replaced the default dismiss. The comment may be
                                // empty.
                                if(!wName.getText().toString().equals("")) {

                                    // The database is updated first, then the in-memory program,
                                    // and then the row is redrawn so the card shows the new text.
                                    dbOpenHelper.updateProgram(database, items.get(getLayoutPosition()).getId(), wName.getText().toString(), wComment.getText().toString());
                                    items.get(getLayoutPosition()).setName(wName.getText().toString());
                                    items.get(getLayoutPosition()).setComment(wComment.getText().toString());

                                    notifyItemChanged(getLayoutPosition());

                                    alertDialog.cancel();
                                }
                            }
                        });

                        negative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imm.hideSoftInputFromWindow(wName.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(wComment.getWindowToken(), 0);
                                alertDialog.cancel();
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        }

        @Override
        public void onItemSelected() {
            // Grey marks the card being dragged until onItemClear sets it back to white.
            cardLayout.setCardBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Opaque white restores the card after dragging.
            cardLayout.setCardBackgroundColor(Color.WHITE);

            // store the new order of the programs
            for(int i = 0; i < getItemCount(); i++) {
                // Every program is rewritten, not only the moved one, with 1-based positions: a
                // list of three gets 1, 2 and 3 in its current order.
                long programId = items.get(i).getId();

                ContentValues values = new ContentValues();
                values.put("position", String.valueOf(i + 1));
                // The position is stored as text, and the row is matched by _id.
                database.update("p_programs", values, "_id = ?", new String[] {String.valueOf(programId)});
            }

        }
    }

}
