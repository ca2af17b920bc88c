/*
 * Supplies the nine drawer rows, each a title and an icon taken from two parallel resource arrays
 * indexed by position. getCount reads the icon array rather than ArrayAdapter's own list, which
 * stays empty, and getView reuses row views through a ViewHolder stored as the view tag.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;

public class DrawerAdapter extends ArrayAdapter<String> {

    private Context context;
    private int resource;

    /**
     * Order matters: MainActivity maps list positions 1 to 9 to screens in this same order,
     * shifted by one for its header, so textId and imgId must keep the same length and order.
     */
    private int[] textId = {R.string.drawer_home, R.string.drawer_exercise, R.string.drawer_routines,
            R.string.drawer_nutrition, R.string.drawer_notes, R.string.drawer_log, R.string.drawer_stats,
            R.string.drawer_calculator, R.string.drawer_settings};

    private int[] imgId = {R.drawable.ic_drawer_main, R.drawable.ic_drawer_exercices, R.drawable.ic_drawer_programs, R.drawable.ic_drawer_nutrition,
            R.drawable.ic_drawer_note, R.drawable.ic_drawer_log, R.drawable.ic_drawer_stat, R.drawable.ic_drawer_calculator,
            R.drawable.ic_drawer_settings};
    private LayoutInflater inflater;

    public DrawerAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imgId.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Title and icon are looked up on every bind, but reused rows keep their child views in
        // the tagged ViewHolder, so findViewById runs only when a row is first inflated; the mark
        // image is set again on each bind.
        String title = context.getString(textId[position]);
        Drawable icon = context.getResources().getDrawable(imgId[position]);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.mark = (ImageView) convertView.findViewById(R.id.drawer_mark);
            holder.icon = (ImageView) convertView.findViewById(R.id.drawer_icon);
            holder.title = (TextView) convertView.findViewById(R.id.drawer_title);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.drawer_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(title);
        holder.icon.setImageDrawable(icon);
        holder.mark.setImageDrawable(context.getResources().getDrawable( R.drawable.drawer_mark));
        return convertView;
    }

    private class ViewHolder {
        ImageView mark;
        ImageView icon;
        TextView title;
        RelativeLayout layout;
    }
}
