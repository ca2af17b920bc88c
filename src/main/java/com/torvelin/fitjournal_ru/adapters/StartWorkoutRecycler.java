/*
 * Shows the sets logged for one exercise in a workout session as list rows, and lets the user
 * edit, delete or copy a set from a row. Each row's labels depend on whether the exercise's muscle
 * is cardio (distance and minutes) or not (weight and reps), with units read from the "mysettings"
 * preferences. Edit, copy and delete write to the database through the helper first, then change
 * the in-memory list and notify the RecyclerView, so the shown rows match the stored ones. The
 * context given to the constructor must be a StartWorkoutActivity, because it is cast to one and
 * copying a set reads its action bar subtitle for the rest timer.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.TimerService;
import com.torvelin.fitjournal_ru.activities.StartWorkoutActivity;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.models.Set;

import java.util.List;

public class StartWorkoutRecycler extends RecyclerView.Adapter<StartWorkoutRecycler.ViewHolder> {

    /**
     * Held by reference, not copied, so adding, removing and editing sets here also changes the
     * caller's list.
     */
    private List<Set> items;
    private Context mContext;
    private Exercise exercise;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Opened once in the constructor and reused by every update, insert, delete and max-id query
     * in this adapter.
     */
    private SQLiteDatabase database;
    /**
     * Date string stored with each copied set so the copy belongs to the same workout day.
     */
    private String sysdate;
    private InputMethodManager imm;
    private Resources resources;
    /**
     * Preference keys read here are "distance", "weight", "weight_step", "switch" and "timer".
     */
    private SharedPreferences mSettings;
    private StartWorkoutActivity activity;

    public StartWorkoutRecycler(Context context, List<Set> items, Exercise exercise, String sysdate) {
        this.items = items;
        this.mContext = context;
        this.exercise = exercise;
        mSettings = mContext.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.openDataBase();
        resources = mContext.getResources();
        this.sysdate = sysdate;
        // The cast throws ClassCastException if the adapter is built with any context other than a
        // StartWorkoutActivity.
        activity = (StartWorkoutActivity) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, 		int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.start_workout_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the set's database id, which the RecyclerView uses only when stable ids are turned
     * on.
     */
    @Override
    public long getItemId(int position) {
        return  items.get(position).getId();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Set rowItem = items.get(holder.getLayoutPosition());

        // The muscle name is matched in both spellings, and any other muscle falls through to the
        // weight and reps labels.
        if (exercise.getMuscle().equals("Кардио") ||
                exercise.getMuscle().equals("Cardio")) {
            holder.kgPound.setText(getDistanceUnit());
            holder.repsText.setText(resources.getString(R.string.minutes));
        } else {
            holder.kgPound.setText(getWeightUnit());
            holder.repsText.setText(resources.getString(R.string.rep));
        }

        // The badge number comes from the bind position, so after a removal or insert the numbers
        // stay right only because those paths call notifyDataSetChanged.
        holder.setNumber.setImageDrawable(getSetNumber(position));
        holder.weight.setText(rowItem.getWeight());
        holder.reps.setText(rowItem.getReps());

        // A non-empty comment is shown wrapped in single quotes; an empty one uses GONE so the row
        // collapses and takes no space.
        if (!rowItem.getComment().equals("")) {
            holder.comment.setText("'" + rowItem.getComment() + "'");
            holder.comment.setVisibility(View.VISIBLE);
        } else {
            holder.comment.setText("");
            holder.comment.setVisibility(View.GONE);
        }

        // A difference of "0" uses INVISIBLE, which keeps the layout's space, while any other
        // value is prefixed with a plus, e.g. "2.5" shows as "+2.5".
        if (!rowItem.getDifference().equals("0")) {
            holder.differenceLayout.setVisibility(View.VISIBLE);
            holder.difference.setText("+" + rowItem.getDifference());
        } else {
            holder.differenceLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a round badge with black text, a border of 4 and a transparent fill; position 0 shows
     * "1", position 3 shows "4".
     */
    private Drawable getSetNumber(final int position) {
        return TextDrawable.builder()
                .beginConfig()
                .textColor(Color.BLACK)
                .withBorder(4)
                .endConfig()
                .buildRound(String.valueOf(position + 1), Color.TRANSPARENT);
    }

    /**
     * A missing "distance" key defaults to kilometres, and any stored value other than "km" gives
     * miles.
     */
    private String getDistanceUnit(){
        String unit;
        if (mSettings.contains("distance")) {
            if (mSettings.getString("distance", "").equals("km")) {
                unit = resources.getString(R.string.unit_km);
            } else {
                unit = resources.getString(R.string.unit_mi);
            }
        } else {
            unit = resources.getString(R.string.unit_km);
        }
        return unit;
    }

    /**
     * A missing "weight" key defaults to kilograms, and any stored value other than "kg" gives
     * pounds.
     */
    private String getWeightUnit() {
        String unit;
        if (mSettings.contains("weight")) {
            if (mSettings.getString("weight", "").equals("kg")) {
                unit = resources.getString(R.string.unit_kg);
            } else {
                unit = resources.getString(R.string.unit_lb);
            }
        } else {
            unit = resources.getString(R.string.unit_kg);
        }
        return unit;
    }

    /**
     * Returns null for an empty list instead of throwing, so callers must check for null before
     * using the result.
     */
    public Set getLastSet() {
        if (items.size() == 0) {
            return null;
        } else {
            return items.get(items.size() - 1);
        }
    }

    /**
     * Opens the add-set dialog prefilled with the set at the given position and saves the edited
     * weight, reps and note back to the same row.
     */
    private void editAt(final int position) {
        final Set editItem = items.get(position);
        LayoutInflater li;
        View promptsView;
        li = LayoutInflater.from(mContext);
        promptsView = li.inflate(R.layout.dialog_add_set, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);

        final EditText mWeight = (EditText) promptsView.findViewById(R.id.dialog_set_weight);
        final EditText mReps = (EditText) promptsView.findViewById(R.id.dialog_set_rep);
        final EditText mNote = (EditText) promptsView.findViewById(R.id.dialog_set_note);
        final TextView view = (TextView) promptsView.findViewById(R.id.dialot_set_title);

        ImageButton minusW = (ImageButton) promptsView.findViewById(R.id.minus_weight);
        ImageButton minusR = (ImageButton) promptsView.findViewById(R.id.minus_reps);
        ImageButton plusW = (ImageButton) promptsView.findViewById(R.id.plus_weight);
        ImageButton plusR = (ImageButton) promptsView.findViewById(R.id.plus_reps);
        ImageButton editStep = (ImageButton) promptsView.findViewById(R.id.edit_weight_step);

        // Both buttons get null listeners here; their real handlers are attached in onShow so the
        // positive button can keep the dialog open when a field is empty.
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dialog_cancel), null);
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.add_set), null);

        if (exercise.getMuscle().equals("Кардио") ||
                exercise.getMuscle().equals("Cardio")) {
            // For cardio the weight field holds a distance, so its hint shows the distance unit.
            mWeight.setHint(getDistanceUnit());
            mReps.setHint(resources.getString(R.string.minutes).toUpperCase());
        } else {
            mWeight.setHint(getWeightUnit());
            mReps.setHint(resources.getString(R.string.rep).toUpperCase());
        }

        mWeight.setText(editItem.getWeight());
        mReps.setText(editItem.getReps());
        mNote.setText(editItem.getComment());
        // The weight-step editor is hidden in this dialog, so the plus and minus buttons use
        // whatever step is already saved.
        editStep.setVisibility(View.GONE);

        plusW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float value;
                // The step comes from "weight_step" with 2.5 as default; an empty field counts as
                // 0, so one press gives "2.5" and "10" becomes "12.5".
                float step = mSettings.getFloat("weight_step", 2.5f);

                if (mWeight.getText().toString().equals("")) {
                    value = 0;
                } else {
                    value = Float.parseFloat(mWeight.getText().toString());
                }
                value = value + step;
                mWeight.setText(String.valueOf(value));
            }
        });

        minusW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float value;
                float step = mSettings.getFloat("weight_step", 2.5f);

                if (mWeight.getText().toString().equals("")) {
                    value = 0;
                } else {
                    value = Float.parseFloat(mWeight.getText().toString());
                }
                value = value - step;
                // The result is clamped at zero, e.g. "1.0" minus a 2.5 step gives "0.0" rather
                // than a negative weight.
                if (value < 0) {
                    value = 0;
                }
                mWeight.setText(String.valueOf(value));
            }
        });

        plusR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value;

                // Reps change by whole units; an empty field counts as 0, so one press shows "1".
                if (mReps.getText().toString().equals("")) {
                    value = 0;
                } else {
                    value = Integer.parseInt(mReps.getText().toString());
                }
                value = value + 1;
                mReps.setText(String.valueOf(value));
            }
        });

        minusR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value;

                if (mReps.getText().toString().equals("")) {
                    value = 0;
                } else {
                    value = Integer.parseInt(mReps.getText().toString());
                }
                value = value - 1;
                // Clamped like the weight, so pressing minus on "0" or an empty field leaves "0".
                if (value < 0) {
                    value = 0;
                }
                mReps.setText(String.valueOf(value));
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                // Buttons only exist once the dialog is shown, which is why colouring and
                // listeners are set in onShow rather than on the builder.
                positive.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                negative.setTextColor(mContext.getResources().getColor(R.color.primary_new));

                positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Both weight and reps must be non-empty, the note may be empty; otherwise
                        // the click does nothing and the dialog stays open.
                        if (!mWeight.getText().toString().equals("") &&
                                !mReps.getText().toString().equals("")) {

                            // The keyboard is hidden for each field's window before the dialog
                            // closes so it does not stay up over the list.
                            imm.hideSoftInputFromWindow(mWeight.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(mReps.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(mNote.getWindowToken(), 0);

                            // The database row is updated first, then the same values are copied
                            // into the list item so the rebind shows them without a reload.
                            dbOpenHelper.updateSetForDay(database,
                                    editItem.getId(),
                                    mWeight.getText().toString(),
                                    mReps.getText().toString(),
                                    mNote.getText().toString());

                            items.get(position).setWeight(mWeight.getText().toString());
                            items.get(position).setReps(mReps.getText().toString());
                            items.get(position).setComment(mNote.getText().toString());
                            alertDialog.cancel();
                            // Only this row is rebound because editing never changes the number or
                            // order of sets.
                            notifyItemChanged(position);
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

    /**
     * Asks for confirmation and, on OK, stores a copy of the set at the position as a new set for
     * this exercise and day.
     */
    private void copyAt(final int position) {
        LayoutInflater li;
        View promptsView;
        li = LayoutInflater.from(mContext);
        promptsView = li.inflate(R.layout.dialog_copy_set, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.dialog_ok), null);
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dialog_cancel), null);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positive.setTextColor(mContext.getResources().getColor(R.color.primary_new));
                negative.setTextColor(mContext.getResources().getColor(R.color.primary_new));

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Set copyItem = items.get(position);
                        // The copy keeps weight, reps and comment but gets a difference of "0", so
                        // it shows no plus badge.
                        dbOpenHelper.addSetForDay(database,
                                exercise.getId(),
                                copyItem.getWeight(),
                                copyItem.getReps(),
                                sysdate,
                                copyItem.getComment(),
                                "0");
                        // The new item's id is taken as the largest _id in personal_results right
                        // after the insert, which assumes that insert produced the highest id.
                        Set newItem = new Set(getMaxId(),
                                copyItem.getWeight(),
                                copyItem.getReps(),
                                copyItem.getComment(),
                                "0");
                        items.add(newItem);
                        // A full refresh is used so the new row is added at the end and all badges
                        // are rebound.
                        notifyDataSetChanged();

                        // When "switch" is "on", a rest timer is started with the "timer"
                        // preference parsed as a long (default "0"), the exercise id and the
                        // activity's subtitle, or an empty string when there is none.
                        if (mSettings.getString("switch", "").equals("on")) {
                            long timer = Long.parseLong(mSettings.getString("timer", "0"));
                            Intent intent = new Intent(mContext, TimerService.class);
                            intent.setAction("com.torvelin.fitjournal_ru.start");
                            intent.putExtra("time", timer);
                            intent.putExtra("id", exercise.getId());

                            if (activity.getSupportActionBar().getSubtitle() != null) {
                                intent.putExtra("comment", activity.getSupportActionBar().getSubtitle());
                            } else {
                                intent.putExtra("comment", "");
                            }

                            mContext.startService(intent);
                        }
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

    /**
     * Deletes the set's row from the database, then from the list.
     */
    public void removeAt(int position) {
        Set removeItem = items.get(position);
        dbOpenHelper.removeSetForDay(database, removeItem.getId());
        items.remove(position);
        // A full refresh rebinds every set number, e.g. removing set 2 of 4 makes the old set 3
        // show as "2".
        notifyDataSetChanged();
    }

    /**
     * Reads the largest _id in personal_results; the else branch returns 1 only when the cursor
     * has no first row.
     */
    public int getMaxId() {
        int  maxId;
        Cursor getId = database.rawQuery("SELECT MAX(_id) FROM personal_results", null);
        if (getId.moveToFirst()) {
            maxId = getId.getInt(0);
            getId.close();
        } else  {
            maxId = 1;
        }
        return maxId;
    }

    /**
     * Holds the views of one set row and routes taps: the three-dot icon opens the edit/remove
     * menu, and a tap on the row body opens the copy dialog.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView weight;
        TextView reps;
        TextView repsText;
        TextView kgPound;
        ImageView setNumber;
        TextView comment;
        TextView difference;
        LinearLayout differenceLayout;
        ImageView dotMenu;
        RelativeLayout setLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            weight = (TextView) itemView.findViewById(R.id.weight_item);
            reps = (TextView) itemView.findViewById(R.id.reps_item);
            repsText = (TextView) itemView.findViewById(R.id.reps_text);
            kgPound = (TextView) itemView.findViewById(R.id.kg_pound);
            setNumber = (ImageView) itemView.findViewById(R.id.set_number);
            comment = (TextView) itemView.findViewById(R.id.set_comment);
            differenceLayout = (LinearLayout) itemView.findViewById(R.id.difference_layout);
            difference = (TextView) itemView.findViewById(R.id.difference);
            dotMenu = ( ImageView) itemView.findViewById(R.id.dot_3);
            setLayout = (RelativeLayout) itemView.findViewById(R.id.set_layout);

            // The holder itself is the click listener for both views, and onClick tells them apart
            // by identity.
            dotMenu.setOnClickListener(this);
            setLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The popup's actions read getLayoutPosition when a menu item is picked, not when the
            // popup opens.
            if (view == dotMenu) {
                PopupMenu popup = new PopupMenu(mContext, dotMenu);
                popup.getMenuInflater().inflate(R.menu.popup_menu_start_workout, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_edit:
                                editAt(getLayoutPosition());
                                break;
                            case R.id.action_remove:
                                removeAt(getLayoutPosition());
                                break;
                        }
                        // Returns true for every item, marking the click as handled even for ids
                        // that match no case.
                        return true;
                    }
                });
                popup.show();
            }
            // A tap anywhere on the row body copies that set, using its current layout position.
            if (view == setLayout) {
                copyAt(getLayoutPosition());
            }
        }
    }
}
