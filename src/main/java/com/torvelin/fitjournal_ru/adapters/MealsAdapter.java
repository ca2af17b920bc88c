/*
 * Shows today's meals in a RecyclerView, one row per TodaysMeal with title, optional comment,
 * grams of protein, fat and carbs, and calories. Tapping a row opens an option list that edits the
 * meal, copies it to saved meals, or removes it. Each action changes the caller's list object,
 * which the adapter holds rather than copies, and writes through ExternalDbOpenHelper to the
 * database opened in the constructor. It then tells the RecyclerView which row changed.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.models.Food;
import com.torvelin.fitjournal_ru.models.TodaysMeal;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.utilities.AppMediator;

import java.util.List;

public class MealsAdapter extends RecyclerView.Adapter<MealsAdapter.ViewHolder> {

    /**
     * Used for resources, dialogs, toasts and the input service; both the row menu and editAt
     * build AlertDialogs from it, so it has to be able to host a dialog.
     */
    private Context context;
    /**
     * Positions given by the RecyclerView index this list directly in editAt, removeAt and
     * addToSaved.
     */
    private List<TodaysMeal> items;

    private InputMethodManager imm;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Opened writable once in the constructor and passed to every helper call that updates,
     * deletes or inserts rows.
     */
    private SQLiteDatabase database;

    public MealsAdapter(Context context, List<TodaysMeal> items) {
        this.context = context;
        this.items = items;

        dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        database = dbOpenHelper.getWritableDatabase();

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while the row still takes
        // its layout params from parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.meal_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // The tag lets code that only has the row View get back to its holder.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TodaysMeal todaysMeal = items.get(position);

        holder.title.setText(todaysMeal.getTitle());

        // An empty comment collapses the view with GONE so it takes no space; the VISIBLE branch
        // is needed because holders are reused and may still be hidden from an earlier row.
        if (todaysMeal.getComment().equals("")) {
            holder.comment.setVisibility(View.GONE);
        } else {
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.setText(todaysMeal.getComment());
        }

        // Each macro is followed by a space and the localized grams string, e.g. protein 12.5
        // shows as "12.5 " plus home_g; calories get no unit.
        holder.protein.setText((todaysMeal.getProtein() + " " + context.getResources().getString(R.string.home_g)));
        holder.fat.setText((todaysMeal.getFat() + " " + context.getResources().getString(R.string.home_g)));
        holder.carbs.setText((todaysMeal.getCarbs() + " " + context.getResources().getString(R.string.home_g)));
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
            // Only the layout gets this listener, which is why onClick checks the view against
            // layout before opening the menu.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == layout) {

                // The order of meal_options is what the handler relies on: index 0 edits, 1 saves,
                // 2 removes and 3 closes the dialog.
                final CharSequence items[] = context.getResources().getStringArray(R.array.meal_options);

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The chosen label is compared with the label at each fixed index, so the
                        // first index whose text equals the choice decides the action.
                        if (items[item].equals(items[0])) {

                            // getAdapterPosition is read when the option is picked, not when the
                            // row was tapped, so it accounts for rows removed in between.
                            editAt(getAdapterPosition());

                        } else if (items[item].equals(items[1])) {

                            addToSaved(getAdapterPosition());

                        } else if (items[item].equals(items[2])) {

                            removeAt(getAdapterPosition());

                        } else if (items[item].equals(items[3])) {
                            dialog.dismiss();
                        }
                    }

                });

                builder.show();

            }
        }
    }

    /**
     * Opens the add-meal dialog prefilled from the meal at position; on confirm it writes the
     * edited values into that same TodaysMeal object, into the database row with its id, and into
     * the visible row.
     */
    private void editAt(final int position) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_add_meal, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        final Button mNegative = (Button) promptsView.findViewById(R.id.negative_btn);
        final Button mPositive = (Button) promptsView.findViewById(R.id.positive_btn);
        final EditText mName = (EditText) promptsView.findViewById(R.id.meal_name);
        final EditText mProtein = (EditText) promptsView.findViewById(R.id.add_protein);
        final EditText mFat = (EditText) promptsView.findViewById(R.id.add_fat);
        final EditText mCarb = (EditText) promptsView.findViewById(R.id.add_carbs);
        final EditText mComment = (EditText) promptsView.findViewById(R.id.add_comment);

        // Fields start from the stored values, so any field the user leaves alone is saved back
        // unchanged.
        mName.setText(items.get(position).getTitle());
        mProtein.setText(String.valueOf(items.get(position).getProtein()));
        mFat.setText(String.valueOf(items.get(position).getFat()));
        mCarb.setText(String.valueOf(items.get(position).getCarbs()));
        mComment.setText(String.valueOf(items.get(position).getComment()));

        alertDialog.show();

        // Touching outside the dialog cancels it without saving, the same as the negative button.
        alertDialog.setCanceledOnTouchOutside(true);

        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden for each field's window before the dialog closes, so it
                // does not stay open over the list.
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

                // Name, protein, carbs and fat must all be non-empty, while the comment may be
                // empty. If any required field is empty, the dialog stays open and only a toast is
                // shown.
                if ((!mName.getText().toString().equals("")) && (!mProtein.getText().toString().equals("")) && (!mCarb.getText().toString().equals("")) && (!mFat.getText().toString().equals(""))) {

                    // The numbers are parsed before the meal is changed, so if one fails the list
                    // and the database keep the old values; the dialog still closes.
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

                        TodaysMeal meal = items.get(position);

                        // The row is updated by the meal's id with the values just set, so the
                        // list and the database agree before the row is redrawn.
                        dbOpenHelper.updateMeal(database, meal.getId(), meal.getTitle(), meal.getProtein(), meal.getCarbs(), meal.getFat(), meal.getCalories(), meal.getComment());

                        // Only this row rebinds, picking up the new title, comment visibility,
                        // macros and calories.
                        notifyItemChanged(position);
                    } catch (Exception ex) {
                        Toast.makeText(context, context.getString(R.string.add_meal_error), Toast.LENGTH_SHORT).show();
                    }
                    // Reached both after a successful save and after a parse error.
                    alertDialog.cancel();
                } else {
                    Toast.makeText(context, context.getString(R.string.add_meal_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The database row is deleted by id before the list entry goes, since the id is read from that
     * entry. notifyItemRemoved then shifts every later row up, lowering its adapter position by
     * one.
     */
    private void removeAt(int position) {
        dbOpenHelper.removeMeal(database, items.get(position).getId());

        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inserts a new saved-meal row that copies title, date, macros, calories and comment; the meal
     * also stays in today's list.
     */
    private void addToSaved(int position) {
        TodaysMeal meal = items.get(position);

        dbOpenHelper.createSavedMeal(database, meal.getTitle(), meal.getDate(), meal.getProtein(), meal.getCarbs(), meal.getFat(), meal.getCalories(), meal.getComment());

        // Observers registered with AppMediator receive this adapter as sender, the meal, and the
        // tag "meal".
        AppMediator.notifyObservers(this, meal, "meal");
    }
}
