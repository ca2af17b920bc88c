/*
 * Lists the exercise muscle groups as image-and-title cards and offers a toolbar action that opens
 * AddExerciseActivity. setUpList pairs titles from the workout string array with the images in
 * imgID by position and gives them to GroupsRecyclerAdapter along with the activity's fragment
 * manager. onActivityCreated stores the host MainActivity first, because showTuto uses it. A
 * one-time tutorial circles the third toolbar child, and tapping that circle also opens the
 * add-exercise screen.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.tutoshowcase.TutoShowcase;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.AddExerciseActivity;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.adapters.GroupsRecyclerAdapter;
import com.torvelin.fitjournal_ru.models.Muscle;

import java.util.ArrayList;

public class ExerciseGroupsFragment extends BaseFragment{

    private String[] muscleTitle;
    private RecyclerView groupsList;
    private MainActivity activity;

    public ExerciseGroupsFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Images are matched to workout titles by index, so this order must follow the string array.
     * The array must not have more than these 10 entries, or setUpList goes out of bounds.
     */
    private Integer[] imgID = {
            R.drawable.all_update,
            R.drawable.chest_update,
            R.drawable.spine_update,
            R.drawable.arms_update,
            R.drawable.shoulders_update,
            R.drawable.legs_update,
            R.drawable.abs_update,
            R.drawable.cardio_update,
            R.drawable.favorite_update,
            R.drawable.custom_update
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_exercise_groups, container, false);
        setHasOptionsMenu(true);

        groupsList = (RecyclerView) rootView.findViewById(R.id.list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be MainActivity, whose getToolbar the tutorial uses.
        activity = (MainActivity) getActivity();

        muscleTitle = resources.getStringArray(R.array.workout);

        activity.setTitle(mScreenTitles[1]);
        setUpList();
        showTuto();
    }

    private void showTuto() {
        final TutoShowcase showcase = TutoShowcase.from(activity);
        // The tutorial runs only when the toolbar has a third child to circle, and
        // showOnce("groups") keys it so it is shown once.
        if(activity.getToolbar().getChildAt(2) != null) {
            showcase.setContentView(R.layout.tutorial_exercises)
                    .onClickContentView(R.id.tuto_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showcase.dismiss();
                        }
                    })
                    .on(activity.getToolbar().getChildAt(2))
                    .addCircle(3f)
                    .withBorder()
                    .onClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the highlighted item closes the tutorial and does the same
                            // as the add action.
                            showcase.dismiss();
                            addExercise();
                        }
                    }).showOnce("groups");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_groups, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            // action_add comes from menu_groups and opens the add-exercise screen.
            case R.id.action_add:
                addExercise();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private void setUpList() {

        String[] txtID = resources.getStringArray(R.array.workout);

        //Создаем массив объектов Muscle, в который объединяем массивы значений
        ArrayList<Muscle> rowItems = new ArrayList<>();
        for (int i = 0; i < txtID.length; i++) {
            // Each Muscle pairs the image and the title at index i.
            Muscle item = new Muscle(imgID[i], txtID[i]);
            rowItems.add(item);
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        GroupsRecyclerAdapter groupsAdapter = new GroupsRecyclerAdapter(rowItems, fragmentManager);

        // если находится в portrait режиме то есть друг под другом
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            groupsList.setLayoutManager(gridLayoutManager);
        }
        //иначе располагаем в двух колонках
        else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            groupsList.setLayoutManager(gridLayoutManager);
        }

        groupsList.setAdapter(groupsAdapter);
    }

    private void addExercise() {
        Intent intent = new Intent(context, AddExerciseActivity.class);
        // The isAdded check keeps startActivity from being called while the fragment is not
        // attached, where it would throw IllegalStateException.
        if(isAdded())
            startActivity(intent);
    }
}
