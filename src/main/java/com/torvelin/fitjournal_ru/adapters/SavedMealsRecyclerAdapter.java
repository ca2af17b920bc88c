/*
 * Shows saved meals as list rows with title, comment, protein, fat and carbs in grams, and
 * calories. Tapping a row opens an options dialog whose first three entries edit the meal, copy it
 * into the day's meal log, or delete it. Each action works on the shared item list and the
 * writable database opened once in the constructor, then notifies the adapter so the rows match
 * the data. Editing runs in a dialog that stays open until the input parses, and copying dates the
 * new entry from the "sysdate" preference before passing the meal to AppMediator.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.torvelin.fitjournal_ru.models.SavedMeal;
import com.torvelin.fitjournal_ru.utilities.AppMediator;
import com.rey.material.widget.EditText;

import java.util.List;

public class SavedMealsRecyclerAdapter extends RecyclerView.Adapter<SavedMealsRecyclerAdapter.ViewHolder> {
    private Context context;
    private List<SavedMeal> items;

    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    private InputMethodManager imm;
    private SharedPreferences mSettings;

    /**
     * The list is kept by reference, so the edits and removals below also change the caller's
     * list. The database handle is opened once here and reused by every action.
     */
    public SavedMealsRecyclerAdapter(Context context, List<SavedMeal> items) {
        this.context = context;
        this.items = items;
        this.dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        this.database = dbOpenHelper.getWritableDatabase();
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    @Override
    public SavedMealsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meal_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // The holder is stored as the view's tag so code holding only the item view can get back
        // its holder through getTag.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SavedMeal meal = items.get(position);
        holder.title.setText(meal.getTitle());
        holder.comment.setText(meal.getComment());
        // Protein, fat and carbs get a space and the home_g string as a unit suffix; calories are
        // shown as a bare number. For example, protein 12.5 shows as "12.5" plus the suffix.
        holder.protein.setText(String.valueOf(meal.getProtein()) + " " + context.getResources().getString(R.string.home_g));
        holder.fat.setText(String.valueOf(meal.getFat()) + " " + context.getResources().getString(R.string.home_g));
        holder.carbs.setText(String.valueOf(meal.getCarbs()) + " " + context.getResources().getString(R.string.home_g));
        holder.calories.setText(String.valueOf(meal.getCalories()));
    }

    /**
     * Returns the meal's database id instead of the list position.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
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
            // Only the inner layout listens for taps, so onClick compares against it.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == layout) {
                // This local array hides the adapter's items field inside the dialog. The chosen
                // text is compared with the first three entries, so their order in
                // saved_meal_options decides the action. If two entries have equal text, the
                // earlier branch wins, and any entry after the third does nothing.
                final CharSequence[] items = context.getResources().getStringArray(R.array.saved_meal_options);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals(items[0])) {
                            // The position is read when the option is chosen, not when the row was
                            // bound, so it accounts for rows removed since then.
                            editAt(getAdapterPosition());

                        } else if (items[item].equals(items[1])) {
                            addToToday(getAdapterPosition());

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
     * Fills the add-meal dialog from the meal at this position. The position is fixed when the
     * dialog opens and is reused on confirm.
     */
    private void editAt(final int position) {
        LayoutInflater li = LayoutInflater.from(context);
        final View promptsView = li.inflate(R.layout.dialog_add_meal, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        final EditText mName = (EditText) promptsView.findViewById(R.id.meal_name);
        final EditText mProtein = (EditText) promptsView.findViewById(R.id.add_protein);
        final EditText mFat = (EditText) promptsView.findViewById(R.id.add_fat);
        final EditText mCarb = (EditText) promptsView.findViewById(R.id.add_carbs);
        final EditText mComment = (EditText) promptsView.findViewById(R.id.add_comment);

        mName.setText(items.get(position).getTitle());
        mProtein.setText(String.valueOf(items.get(position).getProtein()));
        mFat.setText(String.valueOf(items.get(position).getFat()));
        mCarb.setText(String.valueOf(items.get(position).getCarbs()));
        mComment.setText(String.valueOf(items.get(position).getComment()));

        // Passing null here still creates both buttons; their real handlers are attached in onShow
        // below.
        alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_ok), null);
        alertDialogBuilder.setNegativeButton(context.getString(R.string.dialog_cancel), null);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Button listeners are set after showing so the dialog stays open on invalid input
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The buttons can only be fetched once the dialog is showing, which is why this
                // runs in the show listener.
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden through each field's window token before
                        // validation, so it closes whether or not the input is accepted.
                        imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mProtein.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mFat.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mCarb.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);

                        // Name, protein, carbs and fat are required; the comment may be empty. A
                        // missing field shows the error toast and the dialog stays open.
                        if ((mName.getText().toString().equals(""))
                                || (mProtein.getText().toString().equals(""))
                                || (mCarb.getText().toString().equals(""))
                                || (mFat.getText().toString().equals(""))) {
                            Toast.makeText(context, context.getString(R.string.add_meal_error), Toast.LENGTH_SHORT).show();
                        } else {
                            // All three numbers are parsed before any setter runs. Text such as
                            // "abc" throws, lands in the catch, shows the same toast and leaves
                            // the meal untouched.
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

                                // Every field is written back by id, the row is rebound with
                                // notifyItemChanged, and the dialog is dismissed only after these
                                // succeed.
                                SavedMeal meal = items.get(position);
                                dbOpenHelper.updateSavedMeal(database,
                                        meal.getId(), meal.getTitle(), meal.getProtein(), meal.getCarbs(), meal.getFat(),
                                        meal.getCalories(), meal.getComment());
                                notifyItemChanged(position);
                                dialog.dismiss();
                            } catch (Exception e) {
                                Toast.makeText(context, context.getString(R.string.add_meal_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // Cancel hides the keyboard the same way and closes without changing the meal.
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
     * The database row is deleted by id before the list entry is removed, since the id is read
     * from the list. notifyItemRemoved then lets later rows shift up by one.
     */
    private void removeAt(int position) {
        dbOpenHelper.removeSavedMeal(database, items.get(position).getId());
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Copies the saved meal's title, macros, calories and comment into a new meal entry; the saved
     * meal itself is not changed. The date comes from the "sysdate" preference and is an empty
     * string when that key is unset.
     */
    private void addToToday(int position) {
        SavedMeal meal = items.get(position);
        dbOpenHelper.createMeal(database,
                meal.getTitle(),
                mSettings.getString("sysdate", ""),
                meal.getProtein(),
                meal.getCarbs(),
                meal.getFat(),
                meal.getCalories(),
                meal.getComment());
        // Passes this adapter and the copied meal to AppMediator after the new entry is written.
        AppMediator.notifyObservers(this, meal, "");
    }
}
