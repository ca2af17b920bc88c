/*
 * Displays a rep-max table in which each row shows a RepMax item's rep count, weight and
 * percentage, with a separator line between rows.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.models.RepMax;

import java.text.DecimalFormat;
import java.util.List;

public class RepMaxRecyclerAdapter extends RecyclerView.Adapter<RepMaxRecyclerAdapter.ViewHolder> {

    private List<RepMax> items;

    public RepMaxRecyclerAdapter(Context context, List<RepMax> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rep_max_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // Lets code that holds only the item view get its holder back.
        holder.itemView.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RepMax repMax = items.get(position);

        // populating
        holder.rep.setText(String.valueOf(repMax.getRep()));
        // The pattern "####.#" keeps at most one decimal digit, drops a trailing zero and uses no
        // grouping, so 100.0 shows "100" and 72.5 shows "72.5". The decimal sign follows the
        // default locale.
        holder.weight.setText(new DecimalFormat("####.#").format(repMax.getWeight()));
        holder.percentage.setText(String.valueOf(repMax.getPercent()));

        // hide the separator in the last item
        if(position == items.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView rep;
        TextView weight;
        TextView percentage;
        View separator;

        public ViewHolder(View itemView) {
            super(itemView);
            rep = (TextView) itemView.findViewById(R.id.rep_max_reps);
            weight = (TextView) itemView.findViewById(R.id.rep_max_weight);
            percentage = (TextView) itemView.findViewById(R.id.rep_max_percent);
            separator = itemView.findViewById(R.id.separator);
        }
    }
}
