/*
 * Shows a list of daily nutrition totals, one row per TodaysMeal, with a short day-and-month label
 * and the calorie, protein, carb and fat figures. getView reuses recycled rows through a
 * ViewHolder kept in the view tag, and convertDate builds the label from a month-name array loaded
 * once in the constructor.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.models.TodaysMeal;
import com.torvelin.fitjournal_ru.R;

import java.util.List;

public class DietHistoryAdapter extends ArrayAdapter<TodaysMeal> {
    private LayoutInflater inflater;
    private List<TodaysMeal> dailyTodaysMeals;
    /**
     * Short month names indexed from zero, so month number n is read at index n - 1.
     */
    private String[] monthsShort;

    public DietHistoryAdapter(Context context, int resourceId, List<TodaysMeal> dailyTodaysMeals) {
        super(context, resourceId, dailyTodaysMeals);
        inflater = LayoutInflater.from(context);
        this.dailyTodaysMeals = dailyTodaysMeals;
        monthsShort = context.getResources().getStringArray(R.array.month_name);
    }

    @Override
    public int getCount() {
        // Counts the same list object passed to the constructor, so items added to or removed from
        // it show up after notifyDataSetChanged.
        return dailyTodaysMeals.size();
    }

    /**
     * Holds a row's text views so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView date;
        TextView calories;
        TextView protein;
        TextView carbs;
        TextView fat;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TodaysMeal rowItem = getItem(position);

        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its new
        // holder is attached with setTag; otherwise the holder stored earlier is read back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.diet_history_list_item, parent, false);

            holder = new ViewHolder();

            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.calories = (TextView) convertView.findViewById(R.id.calories);
            holder.protein = (TextView) convertView.findViewById(R.id.protein);
            holder.carbs = (TextView) convertView.findViewById(R.id.carbs);
            holder.fat = (TextView) convertView.findViewById(R.id.fat);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.date.setText(convertDate(rowItem.getDate()));
        holder.calories.setText(String.valueOf(rowItem.getCalories()));
        holder.protein.setText(String.valueOf(rowItem.getProtein()));
        holder.carbs.setText(String.valueOf(rowItem.getCarbs()));
        holder.fat.setText(String.valueOf(rowItem.getFat()));

        return convertView;
    }

    /**
     * Reads the day from characters 8–9 and the month from 5–6; a month of "06" parses to 6 and
     * reads monthsShort[5]. A shorter string throws StringIndexOutOfBoundsException, and a month
     * outside the array's range throws ArrayIndexOutOfBoundsException.
     */
    private String convertDate(String date){
        //2017-06-10
        String dayNum = date.substring(8, 10);
        int monthNum = Integer.parseInt(date.substring(5, 7));

        return dayNum + " " + monthsShort[monthNum - 1];
    }
}
