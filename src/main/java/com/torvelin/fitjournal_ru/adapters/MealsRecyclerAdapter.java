/*
 * Lists the day's meals with their protein, fat, carbs and calories, and a tap on a row offers to
 * edit the meal, save it as a saved meal, or remove it. Edits and removals are first written to
 * the database through ExternalDbOpenHelper and then applied to the in-memory list, after which
 * only the affected row is notified. Saving writes a saved-meal record with the same fields and
 * passes the meal to AppMediator observers under the tag "meal"; the list itself is left
 * unchanged. The context, the list, the writable database and the input manager are shared between
 * binding and the dialogs.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.models.Food;
import com.torvelin.fitjournal_ru.models.TodaysMeal;
import com.torvelin.fitjournal_ru.utilities.AppMediator;
import com.rey.material.widget.EditText;

import java.util.List;

public class MealsRecyclerAdapter extends RecyclerView.Adapter<MealsRecyclerAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so edits and removals here change the caller's list as well.
     */
    private List<TodaysMeal> items;

    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    private InputMethodManager imm;

    public MealsRecyclerAdapter(Context context, List<TodaysMeal> items) {
        this.context = context;
        this.items = items;
        dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        // One writable handle, used by updateMeal, removeMeal and createSavedMeal.
        database = dbOpenHelper.getWritableDatabase();
        // Used by the edit dialog to hide the soft keyboard before it closes.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.meal_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TodaysMeal todaysMeal = items.get(position);
        holder.title.setText(todaysMeal.getTitle());
        // Holders are recycled, so the comment must be set back to VISIBLE whenever it is
        // non-empty. An empty comment hides the view entirely.
        if (todaysMeal.getComment().equals("")) {
            holder.comment.setVisibility(View.GONE);
        } else {
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.setText(todaysMeal.getComment());
        }
        // Protein, fat and carbs get the gram label, so a protein value of 12.5 shows as 12.5
        // followed by that label. Calories are shown as a bare number.
        holder.protein.setText(String.valueOf(todaysMeal.getProtein()) + " " + context.getResources().getString(R.string.home_g));
        holder.fat.setText(String.valueOf(todaysMeal.getFat()) + " " + context.getResources().getString(R.string.home_g));
        holder.carbs.setText(String.valueOf(todaysMeal.getCarbs()) + " " + context.getResources().getString(R.string.home_g));
        holder.calories.setText(String.valueOf(todaysMeal.getCalories()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView comment;
        TextView protein;
        TextView fat;
        TextView carbs;
        TextView calories;
        RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.meal_title);
            comment = (TextView) itemView.findViewById(R.id.meal_comment);
            protein = (TextView) itemView.findViewById(R.id.meal_protein);
            fat = (TextView) itemView.findViewById(R.id.meal_fat);
            carbs = (TextView) itemView.findViewById(R.id.meal_carbs);
            calories = (TextView) itemView.findViewById(R.id.meal_calories);
            layout = (RelativeLayout) itemView.findViewById(R.id.meal_layout);

            // A tap anywhere on the row layout opens the options menu.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == layout) {
                // This local array shadows the adapter's items list, so inside the dialog listener
                // items means the menu options.
                final CharSequence items[] = context.getResources().getStringArray(R.array.meal_options);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // The choice is matched by text against the first three entries of
                        // meal_options, in the order edit, save, remove. An entry past the third
                        // does nothing. The position is read when the choice is made.
                        if (items[item].equals(items[0])) {
                            editAt(getAdapterPosition());
                        } else if (items[item].equals(items[1])) {
                            addToSaved(getAdapterPosition());
                        } else if (items[item].equals(items[2])) {
                            removeAt(getAdapterPosition());
                        }
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Opens the add-meal dialog pre-filled with the meal at position and, on valid input, writes
     * the new macros and comment to both the list item and the database.
     */
    private void editAt(final int position) {
        View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_add_meal, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        final EditText mName = (EditText) promptsView.findViewById(R.id.meal_name);
        final EditText mProtein = (EditText) promptsView.findViewById(R.id.add_protein);
        final EditText mFat = (EditText) promptsView.findViewById(R.id.add_fat);
        final EditText mCarb = (EditText) promptsView.findViewById(R.id.add_carbs);
        final EditText mComment = (EditText) promptsView.findViewById(R.id.add_comment);

        // The name field is hidden while editing, so it carries the current title
        mName.setText(items.get(position).getTitle());
        mName.setVisibility(View.GONE);
        // Numeric fields are filled with the current values as text, so saving unchanged input
        // keeps the same numbers.
        mProtein.setText(String.valueOf(items.get(position).getProtein()));
        mFat.setText(String.valueOf(items.get(position).getFat()));
        mCarb.setText(String.valueOf(items.get(position).getCarbs()));
        mComment.setText(String.valueOf(items.get(position).getComment()));

        // Null listeners here are replaced in onShow. Because the replacement OK listener only
        // calls dismiss itself, invalid input keeps the dialog open.
        alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_ok), null);
        alertDialogBuilder.setNegativeButton(context.getString(R.string.dialog_cancel), null);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard for each field's window before the dialog closes.
                        imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mProtein.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mFat.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mCarb.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);

                        // All three macros are required; an empty comment is accepted.
                        if (!mProtein.getText().toString().equals("") && !mCarb.getText().toString().equals("") &&
                                !mFat.getText().toString().equals("")) {

                            // All three numbers are parsed before any setter runs, so input such
                            // as "1,5" throws, shows the error toast, and leaves the item
                            // unchanged and the dialog open.
                            try {
                                float protein = Float.parseFloat(mProtein.getText().toString());
                                float fat = Float.parseFloat(mFat.getText().toString());
                                float carbs = Float.parseFloat(mCarb.getText().toString());
                                items.get(position).setTitle(mName.getText().toString());
                                items.get(position).setProtein(protein);
                                items.get(position).setFat(fat);
                                items.get(position).setCarbs(carbs);
                                items.get(position).setComment(mComment.getText().toString());
                                // Calories follow the edited protein, carbs and fat.
                                items.get(position).setCalories(Food.caloriesOf(protein, carbs, fat));

                                TodaysMeal todaysMeal = items.get(position);
                                // The whole item, already updated in memory, is written back by
                                // its id.
                                dbOpenHelper.updateMeal(database, todaysMeal.getId(), todaysMeal.getTitle(), todaysMeal.getProtein(), todaysMeal.getCarbs(),
                                        todaysMeal.getFat(), todaysMeal.getCalories(), todaysMeal.getComment());

                                // Only this row rebinds; the other rows are untouched.
                                notifyItemChanged(position);
                                dialog.dismiss();
                            } catch (Exception e) {
                                Toast.makeText(context, context.getString(R.string.add_meal_error), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(context, context.getString(R.string.add_meal_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mProtein.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mFat.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mCarb.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes the database row by the meal's id first, then drops it from the list.
     * notifyItemRemoved shifts the later rows up by one.
     */
    private void removeAt(final int position) {
        dbOpenHelper.removeMeal(database, items.get(position).getId());
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Writes a saved-meal record copying this meal's title, date, macros, calories and comment,
     * then passes the meal to AppMediator observers with the tag "meal". This list and the day's
     * meal row are left as they are.
     */
    private void addToSaved(int position) {
        TodaysMeal todaysMeal = items.get(position);
        dbOpenHelper.createSavedMeal(database, todaysMeal.getTitle(), todaysMeal.getDate(), todaysMeal.getProtein(), todaysMeal.getCarbs(), todaysMeal.getFat(), todaysMeal.getCalories(), todaysMeal.getComment());
        AppMediator.notifyObservers(this, todaysMeal, "meal");
    }
}
