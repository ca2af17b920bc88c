/*
 * Shows each Exercise's name and first image in a grid cell, inflating a cell only when no
 * recycled view is offered and caching its child views in a holder stored as the view's tag.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.R;

import java.util.List;

public class WorkoutGridAdapter extends ArrayAdapter<Exercise> {

    private LayoutInflater inflater;
    /**
     * Set once at construction, so getCount reports the list's length at that moment.
     */
    private int size;
    private List<Exercise> items;
    Context context;

    public WorkoutGridAdapter(Context context, int resourceId, List<Exercise> items) {
        super(context, resourceId, items);
        inflater = LayoutInflater.from(context);
        size = items.size();
        this.items = items;
        this.context = context;

    }

    @Override
    public int getCount() {
        return size;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Exercise rowItem = items.get(position);
        ViewHolder holder;

        // Null means no recycled cell; attachToRoot false takes the parent's layout params while
        // the grid attaches the view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_workout_grid_item, parent, false);
            holder = new ViewHolder();
            holder.workoutImage = (ImageView) convertView.findViewById(R.id.workout_image);
            holder.workoutText = (TextView)convertView.findViewById(R.id.workout_text);
            convertView.setTag(holder);
        } else {
            // Recycled cells already carry their holder, so no lookups repeat.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.workoutText.setText(rowItem.getName());
        holder.workoutImage.setImageBitmap(rowItem.getImage1());

        return convertView;
    }

    /**
     * Holds the child views so each bind only sets text and bitmap.
     */
    private class ViewHolder {
        ImageView workoutImage;
        TextView workoutText;

    }
}
