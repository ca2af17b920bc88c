/*
 * Lists the exercises recorded for one workout on one date, given the "WORKOUT_NAME" and
 * "WORKOUT_DATE" arguments. getData collects distinct exercise ids from personal_results and hands
 * them, with the date, to LogHistoryAdapter to fill the list.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.adapters.LogHistoryAdapter;
import com.torvelin.fitjournal_ru.R;

import java.util.ArrayList;

public class LogHistoryFragment extends BaseFragment  {
	
	private ListView history;
	private String workoutName;

	
	public LogHistoryFragment() {
		// Enables the options menu so the home button reaches onOptionsItemSelected.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history, container, false);	
		setHasOptionsMenu(true);
		getActivity().setTitle(resources.getString(R.string.history));
		Bundle extras = getArguments();
		// workoutName must be set before getViews, which writes it into the title view.
		workoutName = extras.getString("WORKOUT_NAME", "");
		String workoutDate = extras.getString("WORKOUT_DATE", "");
		getViews(view);
		getData(workoutName, workoutDate);
		return view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean itemChecked;
		switch (item.getItemId()) {
			// The home button acts as back navigation; other items go to the superclass.
			case android.R.id.home:
				getActivity().onBackPressed();
				itemChecked = true;
				break;
			default:
				itemChecked = super.onOptionsItemSelected(item);
				break;
		}
		return itemChecked;
	}
	
	public void getViews(View v) {
		history = (ListView) v.findViewById(R.id.history_list);
		TextView workout = (TextView) v.findViewById(R.id.work_name);
		workout.setText(workoutName);
	}
	
	public void getData(String workoutName, String workoutDate) {
		ArrayList<Integer> exercise_ids = new ArrayList<Integer>();
		// First looks for results saved under this routine name on the given date.
		Cursor retrieve = database.rawQuery("SELECT DISTINCT(exercise_id)"
				+ " FROM personal_results " + "WHERE result_date = ?"
				+ " AND " + "result_routine = ?",
				new String[] { workoutDate, workoutName });
		retrieve.moveToFirst();
		if (!retrieve.isAfterLast()) {
			do {
				exercise_ids.add(retrieve.getInt(0));
			} while (retrieve.moveToNext());
		}
		retrieve.close();
		// If none were saved under the routine name, it falls back to results on that date for any
		// exercise that personal_workouts lists under the workout name.
		if (exercise_ids.size() == 0) {
			retrieve = database
					.rawQuery(
							"SELECT DISTINCT(personal_results.exercise_id) "
									+ "FROM personal_results, personal_workouts "
									+ "WHERE personal_results.result_date = ?"
									+ " AND personal_results.exercise_id = "
									+ "personal_workouts.exercise_id AND personal_workouts.name "
									+ "= ?", new String[] { workoutDate, workoutName });
			retrieve.moveToFirst();
			if (!retrieve.isAfterLast()) {
				do {
					exercise_ids.add(retrieve.getInt(0));
				} while (retrieve.moveToNext());
			}
			retrieve.close();
		}
		// An empty id list still gets an adapter, which shows an empty list.
		LogHistoryAdapter adapter = new LogHistoryAdapter(getActivity(),
				R.layout.history_list_item, exercise_ids, workoutDate);
		history.setAdapter(adapter);
	}
	
}
