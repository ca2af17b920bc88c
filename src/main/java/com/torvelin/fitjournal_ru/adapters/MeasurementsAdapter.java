/*
 * Fills a ListView with measurement rows: a fixed icon, the date with a month name, the value, an
 * optional time, and a unit picked from the adapter's type and the units saved in the "mysettings"
 * preferences. getView reuses row views through a ViewHolder kept in each view's tag. The row
 * count is a cached size taken at construction and refreshed only by removeAt, so removals must go
 * through removeAt for the count to follow the list.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.models.Measurement;
import com.torvelin.fitjournal_ru.R;

import java.util.List;
import java.util.Locale;

public class MeasurementsAdapter extends ArrayAdapter<Measurement> {

    private List<Measurement> items;
    private LayoutInflater inflater;
    /**
     * Returned by getCount; set in the constructor and after each removeAt, not read live from the
     * list.
     */
    private int size;

    /**
     * "weight" and "length" select a unit preference; any other value shows a percent sign.
     */
    private String type;
    /**
     * Month names indexed from zero, so month "01" maps to best_months[0].
     */
    private String[] best_months;

    Context context;

    private SharedPreferences mSettings;

    public MeasurementsAdapter(Context context, int resourceId, List<Measurement> items, String type) {
        super(context, resourceId, items);

        inflater = LayoutInflater.from(context);
        size = items.size();
        this.items = items;
        this.context = context;
        this.type = type;

        best_months = context.getResources().getStringArray(R.array.best_month);

        mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Measurement rowItem = getItem(position);
        ViewHolder holder = null;
        // A row is inflated only when no view is offered for reuse; otherwise the holder in its
        // tag saves the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.measurement_list_item, parent, false);
            holder = new ViewHolder();
            holder.measurementImg = (ImageView) convertView.findViewById(R.id.measure_img);
            holder.measurementDate = (TextView) convertView.findViewById(R.id.measure_date);
            holder.measurementValue = (TextView) convertView.findViewById(R.id.measure_value);
            holder.measurementUnit = (TextView) convertView.findViewById(R.id.measure_unit);
            holder.measurementTime = (TextView) convertView.findViewById(R.id.measure_time);
            holder.timeIcon = (ImageView) convertView.findViewById(R.id.time_icon);
            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call because a reused view still shows the previous row's
        // data.
        holder.measurementImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_event_bodystat));

        holder.measurementDate.setText(convertDate(rowItem.getDate()));

        // Для корректного отображения дробных чисел
        Float value = Float.parseFloat(rowItem.getMeasure());
        // Passing through Float normalises the text, e.g. "70.50" shows as "70.5" and "70" as
        // "70.0".
        holder.measurementValue.setText("" + value);

        // A null time hides the whole time layout; the VISIBLE branch restores it on reused rows.
        if (rowItem.getTime() != null) {
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_time));
            holder.measurementTime.setText(rowItem.getTime());
        } else {
            holder.timeLayout.setVisibility(View.GONE);
        }

        if (type.equals("weight")) {
            // With no saved preference kilograms are shown; a saved "kg" shows kilograms and any
            // other saved value shows pounds.
            if (mSettings.contains("weight")) {
                if (mSettings.getString("weight", "").equals("kg")) {
                    holder.measurementUnit.setText(context.getResources().getString(R.string.unit_kg));
                } else {
                    holder.measurementUnit.setText(context.getResources().getString(R.string.unit_lb));
                }
            } else {
                holder.measurementUnit.setText(context.getResources().getString(R.string.unit_kg));
            }
        } else if (type.equals("length")) {
            // Length follows the same rule: no preference or "cm" gives centimetres, any other
            // saved value gives inches.
            if (mSettings.contains("length")) {
                if (mSettings.getString("length", "").equals("cm")) {
                    holder.measurementUnit.setText(context.getResources().getString(R.string.unit_cm));
                } else {
                    holder.measurementUnit.setText(context.getResources().getString(R.string.unit_inch));
                }
            } else {
                holder.measurementUnit.setText(context.getResources().getString(R.string.unit_cm));
            }
        } else {
            holder.measurementUnit.setText("%");
        }
        return convertView;
    }

    /**
     * Expects year-month-day text with the year at 0–4, month at 5–7 and day at 8–10. For Russian
     * the day is parsed, so "05" becomes 5 and comes first ("5 month year"); otherwise the month
     * comes first and the day keeps its zero ("month 05 year").
     */
    public String convertDate(String date) {

        String preDate = "";
        String isoLanguage = Locale.getDefault().getLanguage();
        if (isoLanguage.equals("ru")) {
            preDate += Integer.parseInt(date.substring(8, 10)) + " " + best_months[(Integer.parseInt(date.substring(5, 7))) - 1] + " " + date.substring(0, 4);
        } else {
            preDate += best_months[(Integer.parseInt(date.substring(5, 7))) - 1] + " " + date.substring(8, 10) + " " + date.substring(0, 4);
        }
        return preDate;
    }

    /**
     * Also refreshes size so getCount matches the list; it does not notify the adapter, so
     * redrawing is left to the caller.
     */
    public void removeAt(int position) {
        items.remove(position);
        size = items.size();
    }

    private class ViewHolder {
        ImageView measurementImg;
        TextView measurementDate;
        TextView measurementValue;
        TextView measurementUnit;
        TextView measurementTime;
        ImageView timeIcon;
        LinearLayout timeLayout;
    }
}
