/*
 * Binds Muscle items to rows of a list view. A row is inflated only when the list passes no
 * recycled view; otherwise the one passed back is reused. The image and title views are looked up
 * once per inflated row and kept in a holder stored as the view's tag, so each later bind only
 * sets the picture and the text.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.models.Muscle;
import com.torvelin.fitjournal_ru.R;

import java.util.List;

/**
 * Muscle-group list rows: the group's picture and title, inflated from the given row layout.
 */
public class GroupsAdapter extends ArrayAdapter<Muscle> {

    private LayoutInflater inflater;
    private int resource;

    public GroupsAdapter(Context context, int resource, List<Muscle> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Muscle muscle = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself; parent is passed only so
            // the row gets the right layout params.
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.group_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both fields are set on every bind, so a reused row never keeps the previous group's
        // picture or title.
        viewHolder.image.setImageResource(muscle.getImageId());
        viewHolder.title.setText(muscle.getTitle());
        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView title;
    }
}
