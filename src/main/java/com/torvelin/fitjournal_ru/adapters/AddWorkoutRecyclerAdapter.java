package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.models.Exercise;

import java.util.List;

/**
 * Grid of the exercises picked for a new routine, each tile showing the name and the first image.
 * The list is the caller's own, so it shows what the caller holds at each bind.
 */
public class AddWorkoutRecyclerAdapter extends RecyclerView.Adapter<AddWorkoutRecyclerAdapter.ViewHolder> {

    private List<Exercise> items;
    private Context mContext;

    public AddWorkoutRecyclerAdapter(Context context, List<Exercise> items) {
        this.items = items;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.add_workout_grid_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Exercise rowItem = items.get(position);
        holder.workoutText.setText(rowItem.getName());
        holder.workoutImage.setImageBitmap(rowItem.getImage1());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView workoutImage;
        TextView workoutText;

        public ViewHolder(View itemView) {
            super(itemView);
            workoutImage = (ImageView) itemView.findViewById(R.id.workout_image);
            workoutText = (TextView) itemView.findViewById(R.id.workout_text);
        }
    }
}
