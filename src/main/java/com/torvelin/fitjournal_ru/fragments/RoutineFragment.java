/*
 * Shows the routines of one program as a grid list and opens the screen for adding a workout to
 * that program. newInstance stores the program id in the fragment arguments; onActivityCreated
 * reads it back, sets the activity title to the program's name, fills the list and may show a
 * tutorial. The add screen opens from the menu or from a tap on the tutorial's highlight, and both
 * paths go through launchAddWorkout. onCreateView must run first, because displayRoutines uses the
 * RecyclerView it finds.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.tutoshowcase.TutoShowcase;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.adapters.RoutineRecyclerAdapter;
import com.torvelin.fitjournal_ru.models.Program;
import com.torvelin.fitjournal_ru.models.Routine;
import com.torvelin.fitjournal_ru.utilities.SimpleItemTouchHelperCallback;

import java.util.List;

public class RoutineFragment extends BaseFragment {

	private MainActivity activity;
	private RecyclerView routineList;
	private long programId;

	/**
	 * Passes the id through the arguments Bundle rather than a constructor, because Android keeps
	 * arguments when it re-creates the fragment.
	 */
	public static RoutineFragment newInstance(long programId) {
		RoutineFragment rf = new RoutineFragment();
		Bundle args = new Bundle();
		args.putLong("PROGRAM_ID", programId);
		rf.setArguments(args);
		return rf;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_routine, container, false);
		// Without this call the framework never calls onCreateOptionsMenu, so the add_workout item
		// would not appear.
		setHasOptionsMenu(true);

		routineList = (RecyclerView) rootView.findViewById(R.id.workouts);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();

		// Gives -1 when "PROGRAM_ID" is missing from the arguments.
		programId = getArguments().getLong("PROGRAM_ID", -1);

		if (programId == -1) activity.onBackPressed();

		// Also sets the programId field that launchAddWorkout reads later.
		Program program = dbOpenHelper.getProgramById(database, programId);

		activity.setTitle(program.getName());
		displayRoutines(program.getId());
		showTuto();
	}

	private void showTuto() {
		final TutoShowcase showcase = TutoShowcase.from(activity);
		// Tests that the toolbar's child at index 2 exists, since the tutorial circle is drawn
		// around that view.
		if (activity
				.getToolbar()
				.getChildAt(2) != null) {
			showcase.setContentView(R.layout.tutorial_routines)
			        .on(activity
					        .getToolbar()
					        .getChildAt(2))
			        .addCircle(2.0f)
			        .withBorder()
			        .onClick(new View.OnClickListener() {
				        @Override
				        public void onClick(View view) {
					        showcase.dismiss();
					        // Tapping the highlighted view both closes the tutorial and opens the
					        // add screen.
					        launchAddWorkout();
				        }
			        })
			        .onClickContentView(R.id.tuto_ok, new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
					        showcase.dismiss();
				        }
			        })
			        .showOnce("routines");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_workouts, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two items handled here; any other item takes the superclass's result.
		boolean status = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().onBackPressed();
				break;
			case R.id.add_workout:
				launchAddWorkout();
				break;
			default:
				status = super.onOptionsItemSelected(item);
		}
		return status;
	}

	private void displayRoutines(long programId) {
		List<Routine> rowItems = dbOpenHelper.getRoutinesList(database, programId);
		RoutineRecyclerAdapter adapterList = new RoutineRecyclerAdapter(context, rowItems);

		// One column in portrait, two otherwise
		if (getActivity()
				.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
			mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
			routineList.setLayoutManager(mLayoutManager);
		} else {
			GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
			mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
			routineList.setLayoutManager(mLayoutManager);
		}

		routineList.setAdapter(adapterList);

		// The callback is given the adapter, so drag and swipe gestures on the list act on the
		// adapter.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapterList);
		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(routineList);
	}

	/**
	 * Uses the programId field, which stays 0 until onActivityCreated has set it.
	 */
	public void launchAddWorkout() {
		Fragment fragment = AddWorkoutFragment.newInstance(programId);
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// The last two animations play when the back stack is popped, so returning slides in from
		// the left.
		ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
		ft.replace(R.id.content_frame, fragment, "add_workout");
		// Adding to the back stack means Back restores this fragment instead of leaving the
		// activity.
		ft.addToBackStack(null);
		ft.commit();
	}

}
