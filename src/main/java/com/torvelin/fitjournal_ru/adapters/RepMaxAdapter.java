/*
 * Shows each RepMax in a list as a row from rep_max_list_item, with its rep count, weight and
 * percent as text. getView reuses recycled rows by keeping their three TextViews in a ViewHolder
 * stored as the row's tag, so the lookups run only when a row is inflated.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.models.RepMax;
import com.torvelin.fitjournal_ru.R;

import java.text.DecimalFormat;
import java.util.List;

public class RepMaxAdapter extends ArrayAdapter<RepMax> {

    private LayoutInflater inflater;
    private List<RepMax> items;

    public RepMaxAdapter(Context context, int resource, List<RepMax> objects) {
        super(context, resource, objects);
        this.items = objects;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepMax repMax = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing false leaves attaching the row to the list, while parent still supplies its
            // layout params.
            convertView = inflater.inflate(R.layout.rep_max_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rep = (TextView) convertView.findViewById(R.id.rep_max_reps);
            viewHolder.weight = (TextView) convertView.findViewById(R.id.rep_max_weight);
            viewHolder.percentage = (TextView) convertView.findViewById(R.id.rep_max_percent);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries the holder set when it was inflated, so the three lookups are
            // skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.rep.setText(String.valueOf(repMax.getRep()));
        // The pattern keeps at most one decimal and drops a trailing zero, so 100.0 shows as 100
        // and 102.25 as 102.2 under half-even rounding.
        viewHolder.weight.setText(new DecimalFormat("####.#").format(repMax.getWeight()));
        viewHolder.percentage.setText(String.valueOf(repMax.getPercent()));
        return convertView;
    }

    private class ViewHolder {
        TextView rep;
        TextView weight;
        TextView percentage;
    }
}
