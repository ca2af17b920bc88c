package com.torvelin.fitjournal_ru.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.models.Exercise;

import java.util.ArrayList;
import java.util.List;

/**
 * The exercises of a cursor (with _id and the given columns: name, type, image, custom) for
 * picking several at once. Taps are handled by the fragment, which toggles the selection here;
 * a selected row is shown activated.
 */
public class AllExerciseAddingRecyclerAdapter extends RecyclerView.Adapter<AllExerciseAddingRecyclerAdapter.ViewHolder> {

    private MainActivity activity;
    private int layout;
    private Cursor cursor;
    private String[] columns;
    /**
     * Selected adapter positions. Swapping the cursor clears them, as they name rows of the old
     * one.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public AllExerciseAddingRecyclerAdapter(MainActivity activity, int layout, Cursor cursor, String[] columns) {
        this.activity = activity;
        this.layout = layout;
        this.cursor = cursor;
        this.columns = columns;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        holder.name.setText(cursor.getString(cursor.getColumnIndex(columns[0])));
        holder.type.setText(cursor.getString(cursor.getColumnIndex(columns[1])));
        holder.image.setImageBitmap(Exercise.getBitmap(activity,
                cursor.getString(cursor.getColumnIndex(columns[2])),
                "1".equals(cursor.getString(cursor.getColumnIndex(columns[3])))));
        holder.itemView.setActivated(selectedItems.get(position, false));
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * The exercise's _id.
     */
    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    /**
     * Shows another cursor's rows, closes the one shown before and forgets the selection.
     */
    public void swapCursor(Cursor newCursor) {
        if (cursor != null && cursor != newCursor)
            cursor.close();
        cursor = newCursor;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * A tap beside the rows (RecyclerView.NO_POSITION) selects nothing.
     */
    public void toggleSelection(int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        if (selectedItems.get(position, false))
            selectedItems.delete(position);
        else
            selectedItems.put(position, true);
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * The selected positions in ascending order.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView type;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.exercise_image);
            name = (TextView) itemView.findViewById(R.id.exercise_name);
            type = (TextView) itemView.findViewById(R.id.exercise_type);
        }
    }
}
