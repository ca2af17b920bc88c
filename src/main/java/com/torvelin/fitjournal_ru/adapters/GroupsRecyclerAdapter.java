/*
 * Shows a list of Muscle groups in a RecyclerView and, on a tap, puts an ExerciseTypesFragment for
 * that group in place of the screen's content. The adapter holds the caller's list and a
 * FragmentManager. Each holder reads both through the outer instance when it is tapped, so the
 * group is looked up by the row's current position and not by a position saved at bind time.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.fragments.ExerciseTypesFragment;
import com.torvelin.fitjournal_ru.models.Muscle;

import java.util.ArrayList;

/**
 * Muscle group rows. A tap shows the exercises of that group, with the row's title as
 * "GROUP_NAME".
 */
public class GroupsRecyclerAdapter extends RecyclerView.Adapter<GroupsRecyclerAdapter.ViewHolder> {

    private ArrayList<Muscle> items;
    private FragmentManager fragmentManager;

    public GroupsRecyclerAdapter(ArrayList<Muscle> items, FragmentManager fragmentManager) {
        this.items = items;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public GroupsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.groups_list_item, parent, false);
        GroupsRecyclerAdapter.ViewHolder holder = new GroupsRecyclerAdapter.ViewHolder(v);
        // The view's tag holds its holder, so code that has only the row view can get back to the
        // holder.
        holder.itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(GroupsRecyclerAdapter.ViewHolder holder, int position) {
        Muscle rowItem = items.get(position);
        holder.image.setImageResource(rowItem.getImageId());
        holder.title.setText(rowItem.getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.group_image);
            title = (TextView) itemView.findViewById(R.id.group_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Added to the back stack, so Back returns to the groups.
            Bundle bundle = new Bundle();
            // getLayoutPosition is the row as currently drawn: a tap on the third row sends
            // items.get(2).getTitle() as the argument.
            bundle.putString("GROUP_NAME", items.get(getLayoutPosition()).getTitle());
            Fragment fragment = new ExerciseTypesFragment();
            fragment.setArguments(bundle);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The four animations are, in order, enter and exit for this replace, then enter and
            // exit when it is popped, so Back slides the groups in from the left.
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            // replace removes whatever fragment is in content_frame; the tag "types" lets other
            // code find the new fragment with findFragmentByTag.
            ft.replace(R.id.content_frame, fragment, "types");
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
