/*
 * Builds a new workout for the program whose id arrives in the arguments, listing in a two-column
 * grid the exercises the activity is collecting. The floating button opens AddingTypesFragment to
 * pick more exercises, and the save menu item writes everything through dbOpenHelper.addRoutine.
 * The activity's list of collected exercises is shared by both screens. Each time this view is
 * created, displayExercises binds to that list again, so exercises picked in the picker appear
 * here on return.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.adapters.AddWorkoutRecyclerAdapter;
import com.torvelin.fitjournal_ru.models.Exercise;

import java.util.List;

public class AddWorkoutFragment extends BaseFragment implements View.OnClickListener {
    private MainActivity activity;
    private FloatingActionButton addBtn;
    private EditText workoutName, workoutComment;
    private RecyclerView list;
    private AddWorkoutRecyclerAdapter adapter;
    /**
     * Read from the "ADD_PROGRAM_ID" argument, with -1 standing for a missing id; it is passed to
     * addRoutine as the owning program.
     */
    private long programId;

    /**
     * The list returned by activity.getAddingExercises; it feeds the adapter and is the list that
     * finishAdding saves.
     */
    private List<Exercise> rowItems;

    public static AddWorkoutFragment newInstance(long programId) {
        AddWorkoutFragment fragment = new AddWorkoutFragment();

        Bundle args = new Bundle();
        args.putLong("ADD_PROGRAM_ID", programId);
        fragment.setArguments(args);

        return fragment;
    }

    public AddWorkoutFragment() {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_workout, container, false);
        // Needed so that onCreateOptionsMenu runs and adds the save item handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        workoutName = (EditText) v.findViewById(R.id.wo_name);
        workoutComment = (EditText) v.findViewById(R.id.wo_comments);
        addBtn = (FloatingActionButton) v.findViewById(R.id.btn_add_from_list);
        list = (RecyclerView) v.findViewById(R.id.exercise_list);

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (MainActivity) getActivity();
        activity.setTitle(resources.getString(R.string.add_workout_title));

        //set listeners
        addBtn.setOnClickListener(this);

        programId = getArguments().getLong("ADD_PROGRAM_ID", -1);
        // Without a program id there is nothing to attach the workout to, so the screen is left at
        // once.
        if (programId == -1){
            activity.onBackPressed();
        }

        displayExercises();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_workout, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // Both fields are cleared from the keyboard because either one may hold focus.
                imm.hideSoftInputFromWindow(workoutName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(workoutComment.getWindowToken(), 0);
                getActivity().onBackPressed();
                return true;
            case R.id.add_workout:
                finishAdding();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addBtn) {
            imm.hideSoftInputFromWindow(workoutName.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(workoutComment.getWindowToken(), 0);

            // "addingFragment" is not "routine", so the picker's save calls activity.addExercise,
            // which grows the list shown here.
            Fragment fragment = AddingTypesFragment.newInstance("addingFragment");
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            ft.replace(R.id.content_frame, fragment, "adding_types");
            // Back from the picker pops this fragment back in, which recreates its view and reruns
            // displayExercises with the new picks.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void finishAdding() {
        // Only an exactly empty name is rejected; the exercise check uses the adapter's count,
        // built from rowItems.
        if (workoutName.getText().toString().equals("")){
            Toast.makeText(context, resources.getString(R.string.workoutNameErr), Toast.LENGTH_SHORT).show();
        } else if (adapter.getItemCount() == 0){
            Toast.makeText(context, resources.getString(R.string.noexercises), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // If addRoutine throws, endTransaction in finally runs without
                // setTransactionSuccessful, so the write is rolled back; the exception then
                // propagates, and the clear and back steps below are skipped.
                database.beginTransaction();
                dbOpenHelper.addRoutine(database, workoutName.getText().toString(), workoutComment.getText().toString(), rowItems, programId);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

            imm.hideSoftInputFromWindow(workoutName.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(workoutComment.getWindowToken(), 0);

            // The shared list is emptied only after a save, so the next new workout starts without
            // leftover exercises.
            activity.clearAddingExercises();
            activity.onBackPressed();
        }

    }

    /**
     * A new adapter and a vertical two-column grid are created on every call, bound to whatever
     * the activity currently holds.
     */
    public void displayExercises() {
        rowItems = activity.getAddingExercises();

        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        glm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(glm);
        adapter = new AddWorkoutRecyclerAdapter(context, rowItems);
        list.setAdapter(adapter);

    }

}
