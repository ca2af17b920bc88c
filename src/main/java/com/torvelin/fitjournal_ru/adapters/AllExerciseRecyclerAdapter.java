package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.DescriptionActivity;
import com.torvelin.fitjournal_ru.models.Exercise;

/**
 * Exercise rows of a cursor (_id and the given columns: name, type, picture name, custom). The
 * picture is the drawable of that name for built-in exercises and the private file "name.jpg"
 * for custom ones. A tap opens the exercise's description.
 */
public class AllExerciseRecyclerAdapter extends RecyclerView.Adapter<AllExerciseRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private int layout;
    private Cursor cursor;
    private String[] columns;

    /**
     * columns names the cursor's name, type, picture and custom columns, in that order.
     */
    public AllExerciseRecyclerAdapter(Context context, int layout, Cursor cursor, String[] columns) {
        this.mContext = context;
        this.layout = layout;
        this.cursor = cursor;
        this.columns = columns;
    }

    /**
     * Shows the rows of the new cursor and closes the old one.
     */
    public void swapCursor(Cursor newCursor) {
        cursor.close();
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public AllExerciseRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        AllExerciseRecyclerAdapter.ViewHolder holder = new AllExerciseRecyclerAdapter.ViewHolder(v);
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(AllExerciseRecyclerAdapter.ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        holder.name.setText(cursor.getString(cursor.getColumnIndex(columns[0])));
        holder.type.setText(cursor.getString(cursor.getColumnIndex(columns[1])));
        holder.image.setImageBitmap(Exercise.getBitmap(mContext,
                cursor.getString(cursor.getColumnIndex(columns[2])),
                "1".equals(cursor.getString(cursor.getColumnIndex(columns[3])))));
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView name;
        TextView type;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.exercise_image);
            name = (TextView) itemView.findViewById(R.id.exercise_name);
            type = (TextView) itemView.findViewById(R.id.exercise_type);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opened from the exercise lists, so a custom exercise may be deleted there.
            cursor.moveToPosition(getLayoutPosition());
            Intent intent = new Intent(mContext, DescriptionActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("TYPES_EXERCISE_ID", cursor.getInt(cursor.getColumnIndex("_id")));
            extras.putBoolean("TYPES_SHOW_REMOVE", true);
            intent.putExtras(extras);
            mContext.startActivity(intent);
        }
    }
}
