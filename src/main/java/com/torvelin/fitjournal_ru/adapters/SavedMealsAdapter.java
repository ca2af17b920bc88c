/*
 * Shows saved meals in a RecyclerView, one row per SavedMeal with title, comment, grams of
 * protein, fat and carbs, and calories. Tapping a row opens an options dialog, and the choice is
 * matched against the saved_meal_options string array by position. The first entry edits the meal
 * in a form dialog, the second logs it as a meal for the date stored under "sysdate", the third
 * deletes it, and the fourth closes the dialog. Edits and deletions write to the database through
 * the ExternalDbOpenHelper first, then change the in-memory list and notify the adapter so only
 * the affected row redraws.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.models.Food;
import com.torvelin.fitjournal_ru.models.SavedMeal;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.utilities.AppMediator;

import java.util.List;

public class SavedMealsAdapter extends  RecyclerView.Adapter<SavedMealsAdapter.ViewHolder>{

    /**
     * Held by reference, so editAt and removeAt change the caller's list in place, and every
     * position index refers to this list.
     */
    private List<SavedMeal> items;
    private Context context;

    /**
     * Fetched once in the constructor; the writable database opened from it is reused by every
     * update, insert and delete below.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    /**
     * Read only by addToToday, for the date that a logged meal is stored under.
     */
    private SharedPreferences mSettings;
    /**
     * Used to close the soft keyboard before the edit dialog goes away.
     */
    private InputMethodManager imm;

    public SavedMealsAdapter(Context context, List<SavedMeal> items){
        this.context = context;
        this.items = items;

        dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.getWritableDatabase();

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    /**
     * Each holder listens for taps on its own row layout, so the options dialog knows which row it
     * belongs to through getAdapterPosition.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView title;
        TextView comment;
        TextView protein;
        TextView fat;
        TextView carbs;
        TextView calories;
        RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView)itemView.findViewById(R.id.meal_title);
            comment = (TextView)itemView.findViewById(R.id.meal_comment);
            protein = (TextView)itemView.findViewById(R.id.meal_protein);
            fat = (TextView)itemView.findViewById(R.id.meal_fat);
            carbs = (TextView)itemView.findViewById(R.id.meal_carbs);
            calories = (TextView)itemView.findViewById(R.id.meal_calories);
            layout = (RelativeLayout)itemView.findViewById(R.id.meal_layout);
            layout.setOnClickListener(this);
        }



        @Override
        public void onClick(View v) {
            if (v == layout){
                // Choices are compared by text with the array's first four entries, so their
                // meaning depends on the array's order; if two entries had the same text, the
                // earlier branch would always win.
                final CharSequence items[] = context.getResources().getStringArray(R.array.saved_meal_options);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals(items[0])){
                            // The position is read when an option is picked rather than when the
                            // row was tapped, so it matches the row's place in the list at that
                            // moment.
                            editAt(getAdapterPosition());
                        } else if (items[item].equals(items[1])){
                            addToToday(getAdapterPosition());
                        } else if (items[item].equals(items[2])){
                            removeAt(getAdapterPosition());
                        } else if (items[item].equals(items[3])){
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public SavedMealsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meal_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // The tag lets code that holds only the row view get back to its holder.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(SavedMealsAdapter.ViewHolder holder, int position) {
        SavedMeal meal = items.get(position);
        holder.title.setText(meal.getTitle());
        holder.comment.setText(meal.getComment());
        // Protein, fat and carbs get the home_g unit appended; calories are shown as a bare
        // number.
        holder.protein.setText(String.valueOf(meal.getProtein()) + " " + context.getResources().getString(R.string.home_g));
        holder.fat.setText(String.valueOf(meal.getFat()) + " " + context.getResources().getString(R.string.home_g));
        holder.carbs.setText(String.valueOf(meal.getCarbs()) + " " + context.getResources().getString(R.string.home_g));
        holder.calories.setText(String.valueOf(meal.getCalories()));
    }



    @Override
    public long getItemId(int position) {
        // The database id of the saved meal serves as the RecyclerView item id.
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void editAt(final int position){
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_add_meal, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        Button mNegative = (Button)promptsView.findViewById(R.id.negative_btn);
        Button mPositive = (Button)promptsView.findViewById(R.id.positive_btn);
        final EditText mName = (EditText) promptsView.findViewById(R.id.meal_name);
        final EditText mProtein = (EditText) promptsView.findViewById(R.id.add_protein);
        final EditText mFat = (EditText) promptsView.findViewById(R.id.add_fat);
        final EditText mCarb = (EditText) promptsView.findViewById(R.id.add_carbs);
        final EditText mComment = (EditText) promptsView.findViewById(R.id.add_comment);

        // The form starts with the meal's current values, so saving without changes writes the
        // same values back.
        mName.setText(items.get(position).getTitle());
        mProtein.setText(String.valueOf(items.get(position).getProtein()));
        mFat.setText(String.valueOf(items.get(position).getFat()));
        mCarb.setText(String.valueOf(items.get(position).getCarbs()));
        mComment.setText(String.valueOf(items.get(position).getComment()));

        alertDialog.show();
        // Besides the two buttons, tapping outside also closes the dialog, and then nothing is
        // saved.
        alertDialog.setCanceledOnTouchOutside(true);

        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any of the five fields may hold focus, so the keyboard is hidden through each
                // field's window token.
                imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mProtein.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mFat.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mCarb.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
                alertDialog.cancel();
            }
        });

        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(mName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mProtein.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mFat.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mCarb.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);

                // The comment may be empty, but name, protein, carbs and fat may not. For example,
                // an empty fat field shows the error toast and leaves the dialog open so the value
                // can be typed.
                if(!mName.getText().toString().equals("") && !mProtein.getText().toString().equals("") &&
                        !mCarb.getText().toString().equals("") && !mFat.getText().toString().equals("")){
                    // A number that fails to parse lands in the catch before any field, the title
                    // included, is changed, and the database is not written. The dialog closes
                    // either way.
                    try{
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

                        // The list item is updated before the database, and notifyItemChanged then
                        // rebinds just this row from the list.
                        SavedMeal meal = items.get(position);
                        dbOpenHelper.updateSavedMeal(database, meal.getId(), meal.getTitle(), meal.getProtein(),
                                meal.getCarbs(), meal.getFat(), meal.getCalories(), meal.getComment());
                        notifyItemChanged(position);
                    } catch (Exception e){
                        Toast.makeText(context, context.getString(R.string.add_meal_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Reached after a successful save and after a parse error alike, so a bad
                    // number still closes the form.
                    alertDialog.cancel();
                } else {
                    Toast.makeText(context, context.getString(R.string.add_meal_error),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The row is deleted from the database by id first, then from the list. The list must shrink
     * before notifyItemRemoved, because the adapter counts rows with items.size().
     */
    private void removeAt(int position) {
        dbOpenHelper.removeSavedMeal(database, items.get(position).getId());
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Copies the saved meal's values into a new meal record dated with the "sysdate" setting. The
     * saved meal and this list stay unchanged, so no row needs notifying.
     */
    private void addToToday(int position){
        SavedMeal meal = items.get(position);
        dbOpenHelper.createMeal(database, meal.getTitle(), mSettings.getString("sysdate", ""),
                meal.getProtein(), meal.getCarbs(), meal.getFat(), meal.getCalories(), meal.getComment());

        // Observers are told about the logged meal through AppMediator, with this adapter as the
        // sender and an empty string as the third argument.
        AppMediator.notifyObservers(this, meal, "");
    }

}
