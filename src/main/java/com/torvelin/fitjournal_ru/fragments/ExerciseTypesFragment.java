/*
 * Shows the exercises of one group in a grid and lets the user narrow the list by name or by type.
 * The group name comes from the fragment arguments and is stored in muscle. fillWorkouts picks one
 * of four queries from it (all, custom, favorites, or a muscle value), then bindAdapter builds the
 * adapter and grid and attaches a search watcher with the same filter. Later, the watcher, the
 * sort popup and onResume all swap new cursors into that adapter, so fillWorkouts must run first.
 * The button, made visible only in the custom group, opens the screen that adds an exercise.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.AddExerciseActivity;
import com.torvelin.fitjournal_ru.adapters.AllExerciseRecyclerAdapter;

public class ExerciseTypesFragment extends BaseFragment implements View.OnClickListener {

	private RecyclerView exerciseList;
	private EditText search;
	/**
	 * Group name from the arguments. Every query, the sort popup and the search watcher branch on
	 * it.
	 */
	private String muscle;
	private FloatingActionButton addExercise;
	/**
	 * Created once in bindAdapter. Later filters replace its cursor, not the adapter itself.
	 */
	private AllExerciseRecyclerAdapter adapter;

	public ExerciseTypesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_exercise_types, container, false);
		setHasOptionsMenu(true);

		exerciseList = (RecyclerView) rootView.findViewById(R.id.exercise_list);
		addExercise = (FloatingActionButton) rootView.findViewById(R.id.add_exercise);
		search = (EditText) rootView.findViewById(R.id.search_exercise);
		addExercise.setOnClickListener(this);// add exercise to custom group

		Bundle args = getArguments(); // get group name
		// if the key is missing return empty string
		muscle = args.getString("GROUP_NAME", "");
		getActivity().setTitle(muscle);

		// Must run after the views above are found, since it reads addExercise, exerciseList and
		// search.
		fillWorkouts(muscle); // fill in exercise list
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screens opened from this list add, rename and delete exercises. Setting the text
		// again makes the search watcher query the group anew, with the text typed so far.
		search.setText(search.getText());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_types, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;

		case R.id.action_sort:
			// The popup is anchored to the toolbar view of the sort item and lists each distinct
			// type in the current group.
			View v = getActivity().findViewById(R.id.action_sort);
			PopupMenu popup = new PopupMenu(context, v);
			int menuItemOrder = 0;
			// Item ids start at 20 and rise with the order, so types A and B get ids 20 and 21 at
			// positions 0 and 1. The click handler reads only the title.
			int menuid = 20;
			Cursor types = getCursorFromMuscle(muscle);
			if (types.moveToFirst() && !types.isAfterLast()) {
				do {
					popup.getMenu().add(0, menuid, menuItemOrder, types.getString(0));
					menuid++;
					menuItemOrder++;
				} while (types.moveToNext());
			}
			// The titles are already copied into the menu, so the cursor can be closed here.
			types.close();
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Shows only the exercises of the picked type within the group. A later
					// keystroke or onResume reruns the search query, which drops this type filter.
					Cursor sort = getCursorFromType(item.getTitle().toString());
					adapter.swapCursor(sort);
					adapter.notifyDataSetChanged();
					return true;
				}
			});
			popup.show();
			break;

		case R.id.action_search:
			searchExercise();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void fillWorkouts(String muscle) {
		Cursor exerciseCursor;
		// Both the English and the Russian name of each special group are accepted. Any other name
		// is matched against the muscle column.
		if (muscle.equals("All") || muscle.equals("Все")) {
			// Unlike the other three listings, this one has no ORDER BY; the others sort by type,
			// then name.
			exerciseCursor = database.rawQuery("SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM "
					+ getExerciseTable() + ", description WHERE " + getExerciseTable() + "._id = description.exercise_id", null);
			exerciseCursor.moveToFirst();
			bindAdapter(exerciseCursor, muscle);
		} else if (muscle.equals("Custom") || muscle.equals("Свои")) {
			// Only the custom group shows the add button, since new exercises go into that group.
			addExercise.setVisibility(View.VISIBLE);
			exerciseCursor = database.rawQuery(
					"SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE "
							+ getExerciseTable() + "._id = description.exercise_id AND " + getExerciseTable() + ".custom = ? ORDER BY " + getExerciseTable()
							+ ".type ASC, " + getExerciseTable() + ".name ASC", new String[] { "1" });
			exerciseCursor.moveToFirst();
			bindAdapter(exerciseCursor, muscle);
		} else if (muscle.equals("Favorites") || muscle.equals("Избранные")) {
			exerciseCursor = database.rawQuery(
					"SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE "
							+ getExerciseTable() + "._id = description.exercise_id AND " + getExerciseTable() + ".favorite = ? ORDER BY " + getExerciseTable()
							+ ".type ASC, " + getExerciseTable() + ".name ASC", new String[] { "1" });
			exerciseCursor.moveToFirst();
			bindAdapter(exerciseCursor, muscle);
		} else {
			exerciseCursor = database.rawQuery(
					"SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE muscle = ? AND "
							+ getExerciseTable() + "._id = description.exercise_id ORDER BY type ASC, name ASC", new String[] { muscle });
			exerciseCursor.moveToFirst();
			bindAdapter(exerciseCursor, muscle);
		}
	}

	private void bindAdapter(Cursor exerciseCursor, String muscle) {

		getActivity().setTitle(muscle);
		// Columns the adapter reads from each row. Every query in this fragment selects all four,
		// so any swapped cursor still has them.
		String[] from = new String[] { "name", "type", "descr_anim1", "custom" };
		adapter = new AllExerciseRecyclerAdapter(getActivity(), R.layout.exercise_list_item, exerciseCursor, from);
		
		// Two columns in portrait, three in any other orientation.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
			mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        	exerciseList.setLayoutManager(mGridLayoutManager);
        }else {
        	GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 3);
			mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        	exerciseList.setLayoutManager(mGridLayoutManager);
        }
		
		exerciseList.setAdapter(adapter);
		// One watcher is added per call, using the same filter as the listing for this group, so
		// typed text narrows the group rather than the whole table.
		if (muscle.equals("All") || muscle.equals("Все")) {
			search.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						// The text is wrapped in % so it matches anywhere in the name. Empty text
						// gives "%%", which matches every row and restores the full listing;
						// onResume relies on this. This search sorts by name only.
						Cursor search = database.rawQuery("SELECT " + getExerciseTable()
								+ "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE "
								+ getExerciseTable() + "._id = description.exercise_id AND name like ? ORDER BY name",
								new String[] { "%" + s.toString() + "%" });
						if (search != null) {
							search.moveToFirst();
						}
						adapter.swapCursor(search);
					} catch (Exception e) {
						// A failed query never reaches swapCursor, so the previous list stays and
						// a short error toast appears.
						e.printStackTrace();
						toastShort(resources.getString(R.string.error));
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (muscle.equals("Custom") || muscle.equals("Свои")) {
			search.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						// Same as the search for all exercises, plus custom = 1, and sorted by
						// type, then name.
						Cursor search = database.rawQuery(
								"SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE "
										+ getExerciseTable() + "._id = description.exercise_id AND custom = ? AND name like ?"
										+ " ORDER BY type ASC, name ASC", new String[] { "1", "%" + s.toString() + "%" });
						if (search != null) {
							search.moveToFirst();
						}
						adapter.swapCursor(search);
					} catch (Exception e) {
						e.printStackTrace();
						toastShort(resources.getString(R.string.error));
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (muscle.equals("Favorites") || muscle.equals("Избранные")) {
			search.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						// Favorites version of the same search: favorite = 1, sorted by type, then
						// name.
						Cursor search = database.rawQuery(
								"SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE "
										+ getExerciseTable() + "._id = description.exercise_id AND favorite = ? AND name like ?"
										+ " ORDER BY type ASC, name ASC", new String[] { "1", "%" + s.toString() + "%" });
						if (search != null) {
							search.moveToFirst();
						}
						adapter.swapCursor(search);
					} catch (Exception e) {
						e.printStackTrace();
						toastShort(resources.getString(R.string.error));
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else {
			search.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					try {
						// Uses the muscle parameter captured from bindAdapter to keep the search
						// inside that muscle group.
						Cursor search = database.rawQuery(
								"SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE "
										+ getExerciseTable() + "._id = description.exercise_id AND muscle = ? AND name like ?"
										+ " ORDER BY type ASC, name ASC", new String[] { muscle, "%" + s.toString() + "%" });
						if (search != null) {
							search.moveToFirst();
						}
						adapter.swapCursor(search);
					} catch (Exception e) {
						e.printStackTrace();
						toastShort(resources.getString(R.string.error));
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	// show or hide search field
	public void searchExercise() {

		// Toggles on the current visibility. Showing also focuses the field and opens the
		// keyboard; hiding clears focus and closes it. The typed text is kept, so the list stays
		// filtered.
		if (search.getVisibility() == View.GONE) {
			Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			search.startAnimation(fadeIn);
			search.setVisibility(View.VISIBLE);
			search.requestFocus();
			imm.showSoftInput(search, 0);
		} else {
			Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			search.startAnimation(fadeOut);
			search.setVisibility(View.GONE);
			search.clearFocus();
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		}

	}

	// get Category cursor
	private Cursor getCursorFromMuscle(String muscle) {
		Cursor types;
		if (muscle.equals("Свои") || muscle.equals("Custom")) {
			// DISTINCT keeps one row per type, so each type appears once in the popup.
			types = database.rawQuery("SELECT DISTINCT(type) FROM " + getExerciseTable() + " WHERE custom = ?", new String[] { "1" });
		} else if (muscle.equals("Избранные") || muscle.equals("Favorites")) {
			types = database.rawQuery("SELECT DISTINCT(type) FROM " + getExerciseTable() + " WHERE favorite = ?", new String[] { "1" });
		} else if (muscle.equals("Все") || muscle.equals("All")) {
			types = database.rawQuery("SELECT DISTINCT(type) FROM " + getExerciseTable(), null);
		} else {
			types = database.rawQuery("SELECT DISTINCT(type) FROM " + getExerciseTable() + " WHERE muscle = ?", new String[] { muscle });
		}
		return types;
	}

	// get cursor for sorted by Category exercises
	private Cursor getCursorFromType(String type) {
		Cursor sort;
		// Branches on the field muscle, not a parameter, so the type filter always applies within
		// the group on screen.
		if (muscle.equals("Свои") || muscle.equals("Custom")) {
			sort = database.rawQuery(
					"SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE "
							+ getExerciseTable() + "._id = description.exercise_id AND " + getExerciseTable() + ".custom = ? AND " + getExerciseTable()
							+ ".type = ? ORDER BY " + getExerciseTable() + ".type ASC, " + getExerciseTable() + ".name ASC", new String[] { "1", type });
		} else if (muscle.equals("Избранные") || muscle.equals("Favorites")) {
			sort = database.rawQuery(
					"SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE "
							+ getExerciseTable() + "._id = description.exercise_id AND " + getExerciseTable() + ".favorite = ? AND " + getExerciseTable()
							+ ".type = ? ORDER BY " + getExerciseTable() + ".type ASC, " + getExerciseTable() + ".name ASC", new String[] { "1", type });
		} else if (muscle.equals("Все") || muscle.equals("All")) {
			// Not ordered, like the listing of all exercises.
			sort = database.rawQuery("SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable()
					+ ", description WHERE " + getExerciseTable() + "._id = description.exercise_id AND " + getExerciseTable() + ".type = ?", new String[] { type });
		} else {
			sort = database.rawQuery(
					"SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE muscle = ? AND "
							+ getExerciseTable() + "._id = description.exercise_id AND " + getExerciseTable() + ".type = ? ORDER BY type ASC, name ASC",
					new String[] { muscle, type });
		}
		return sort;
	}

	@Override
	public void onClick(View v) {
		// Only the add button is registered with this listener.
		if (v == addExercise) { // add to custom

			Intent intent = new Intent(context, AddExerciseActivity.class);
			startActivity(intent);
		}
	}

}
