/*
 * onActivityCreated reads the "TYPES_FROM" and "GROUP_NAME" arguments, and fillWorkouts queries
 * the exercise table joined with description. bindAdapter then builds the adapter and grid and
 * wires both the tap gesture detector and the search box. The sort popup lists the distinct type
 * values and swaps in a cursor for the chosen type. Typing in the search box swaps in a cursor
 * filtered by name. Selections live in the adapter, and actionMode tracks the contextual bar.
 * Ending that bar clears the selections and nulls actionMode, so the next tap starts a fresh bar.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.adapters.AllExerciseAddingRecyclerAdapter;
import com.torvelin.fitjournal_ru.utilities.AppMediator;

import java.util.List;

/**
 * Exercise picker. A tap toggles a row and starts a contextual action mode. Save passes the
 * selected exercise ids to the activity, or through AppMediator to the routine screen when it was
 * opened from there ("routine").
 */
public class AddingTypesFragment extends BaseFragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback {
    /**
     * Null while no contextual bar is shown. It is set on the first tap and reset to null in
     * onDestroyActionMode.
     */
    ActionMode actionMode;
    private RecyclerView exerciseList;
    private AllExerciseAddingRecyclerAdapter adapter;
    private EditText search;
    private MainActivity activity;
    /**
     * Created in bindAdapter. onInterceptTouchEvent feeds it every touch on the list, and its
     * listener turns single taps into selections.
     */
    GestureDetectorCompat gestureDetector;
    /**
     * Only "routine" sends picks to AppMediator. Any other value, including the "" default, sends
     * them to activity.addExercise.
     */
    private String addingFrom;
    private String group;

    public static AddingTypesFragment newInstance(String from) {
        AddingTypesFragment fragment = new AddingTypesFragment();

        Bundle args = new Bundle();
        args.putString("TYPES_FROM", from);
        fragment.setArguments(args);

        return fragment;
    }

    public AddingTypesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_exercise_types, container, false);

        exerciseList = (RecyclerView) v.findViewById(R.id.exercise_list);
        search = (EditText) v.findViewById(R.id.search_exercise);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (MainActivity) getActivity();
        activity.setTitle("");

        // With no argument this becomes "", which takes the activity route on save.
        addingFrom = getArguments().getString("TYPES_FROM", "");
        // AddingGroupsFragment names the group to list; the other openers name none.
        group = getArguments().getString("GROUP_NAME", "");


        fillWorkouts();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_types, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                getActivity().onBackPressed();
                return true;
            case R.id.action_sort:
                // The popup is anchored to the toolbar's sort item view, looked up in the
                // activity.
                View v = getActivity().findViewById(R.id.action_sort);
                PopupMenu popup = new PopupMenu(context, v);
                Cursor cursor;

                // i is the menu order and j the item id, starting at 20. With three types the
                // entries get ids 20, 21 and 22 and orders 0, 1 and 2. The click listener reads
                // only the title.
                int i = 0;
                int j = 20;
                cursor = getCursorFromMuscle();
                // moveToFirst returns false on an empty result, so the popup is then shown with no
                // entries.
                if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                    while (true) {
                        popup.getMenu().add(0, j, i, cursor.getString(0));
                        i++;
                        j++;
                        if (!cursor.moveToNext()){
                            break;
                        }
                    }
                }
                // The cursor can be closed here because each title has already been copied into
                // the menu.
                cursor.close();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Cursor type;
                        String text = item.getTitle().toString();
                        // The tapped title is used as the type value to query. The result replaces
                        // the current list, whether it came from the group or from a search.
                        type = getCursorFromType(text);
                        adapter.swapCursor(type);
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                });

                popup.show();
                return true;
            case R.id.action_search:
                searchExercise();
                return true;
            default:
                return super.onOptionsItemSelected(item);
       }
    }


    public void fillWorkouts() {
        // Inner join with description, so an exercise without a description row is never listed.
        // The table name comes from getExerciseTable. A group keeps its muscle's rows, or the
        // favourite or custom ones; no group, or All, keeps every row.
        Cursor cursor = database.rawQuery("SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE " + getExerciseTable() + "._id = description.exercise_id"
                + " AND (? IN ('', 'All', 'Все') OR muscle = ? OR (favorite = 1 AND ? IN ('Favorites', 'Избранные')) OR (custom = 1 AND ? IN ('Custom', 'Свои')))", new String[]{group, group, group, group});
        // The result of moveToFirst is not checked, so an empty cursor is still bound and the list
        // simply shows nothing.
        cursor.moveToFirst();
        bindAdapter(cursor);
    }

    public void bindAdapter(Cursor cursor) {
        // These column names are handed to the adapter. Every query in this class selects all
        // four, so any cursor swapped in later still carries them.
        String[] from = {"name", "type", "descr_anim1", "custom"};

        adapter = new AllExerciseAddingRecyclerAdapter(activity, R.layout.exercise_list_item_adding, cursor, from);

        // The grid uses two columns in portrait and three in any other orientation.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
            glm.setOrientation(LinearLayoutManager.VERTICAL);
            exerciseList.setLayoutManager(glm);
        } else {
            GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
            glm.setOrientation(LinearLayoutManager.VERTICAL);
            exerciseList.setLayoutManager(glm);
        }
        exerciseList.setAdapter(adapter);

        exerciseList.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(this.activity, new SelectionGestureListener());

        search.addTextChangedListener(new TextWatcher() {
                                          @Override
                                          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                          }

                                          @Override
                                          public void onTextChanged(CharSequence s, int start, int before, int count) {
                                              // filter the exercise list by the typed name
                                              try {
                                                  // The name filter searches every row of the table
                                                  // joined with description, not just the group, and
                                                  // sorts by name. Typing "pre" becomes the pattern
                                                  // "%pre%", which matches the text anywhere in the
                                                  // name.
                                                  Cursor cursor = database.rawQuery("SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE " + getExerciseTable() + "._id = description.exercise_id AND name like ? ORDER BY name", new String[]{"%" + s.toString() + "%"});
                                                  if (cursor != null)
                                                      cursor.moveToFirst();
                                                  adapter.swapCursor(cursor);
                                              } catch (Exception e) {
                                                  e.printStackTrace();
                                                  toastShort(resources.getString(R.string.error));
                                              }
                                          }

                                          @Override
                                          public void afterTextChanged(Editable s) {
                                          }
                                      }
        );
    }

    /**
     * Toggles the search box between GONE and VISIBLE with a fade. When it is shown, it takes
     * focus and opens the keyboard; when it is hidden, it drops focus and closes the keyboard.
     */
    public void searchExercise() {
        if (search.getVisibility() == View.GONE) {
            Animation animation1 = AnimationUtils.loadAnimation(this.context,
                    R.anim.fade_in);
            search.startAnimation(animation1);
            search.setVisibility(View.VISIBLE);
            search.requestFocus();
            imm.showSoftInput(search, 0);
        } else {
            Animation animation1 = AnimationUtils.loadAnimation(this.context,
                    R.anim.fade_out);
            search.startAnimation(animation1);
            search .setVisibility(View.GONE);
            search.clearFocus();
            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        }
    }

    private Cursor getCursorFromMuscle() {
        // Types come straight from the exercise table without the description join. A listed type
        // can therefore return an empty list if none of its exercises has a description row.
        String selection = "SELECT DISTINCT(type) FROM " + getExerciseTable();
        return database.rawQuery(selection, null);
    }

    private Cursor getCursorFromType(String type) {
        // Uses the same join and columns as fillWorkouts, narrowed to a single type.
        String selection = "SELECT " + getExerciseTable() + "._id, name, descr_anim1, type, custom, favorite FROM " + getExerciseTable() + ", description WHERE " + getExerciseTable() + "._id = description.exercise_id AND " + getExerciseTable() + ".type = ?";
        return database.rawQuery(selection, new String[]{type});
    }

    /**
     * Flips one position in the adapter and shows the new count in the bar title. When the count
     * falls to zero, finishing the mode triggers onDestroyActionMode, which clears the selections
     * and nulls actionMode.
     */
    private void toggleSelection(int idx) {
        adapter.toggleSelection(idx);
        String title = getString(R.string.cab_rows, adapter.getSelectedItemCount());
        actionMode.setTitle(title);

        if (adapter.getSelectedItemCount() == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.contextual_menu_types, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu inflated in onCreateActionMode was not
        // changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_adding:
                // These are adapter positions. getItemId turns each one into the exercise row's
                // id.
                List<Integer> selectedItemPositions = adapter.getSelectedItems();
                int currPos;
                // Selected positions are walked from last to first, so exercises arrive in
                // reverse order of getSelectedItems. The long item id is narrowed to int.
                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                    currPos = selectedItemPositions.get(i);
                    if (addingFrom.equals("routine"))
                        AppMediator.notifyObservers(this, (int) adapter.getItemId(currPos), addingFrom);
                    else
                        activity.addExercise((int)adapter.getItemId(currPos));

                }
                // Finishing the bar triggers onDestroyActionMode, which clears the selections
                // after the save.
                if (actionMode != null) {
                    actionMode.finish();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Resetting to null lets the next tap start a new bar instead of reusing a finished one.
        actionMode = null;
        adapter.clearSelections();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
        // The detector only watches touches. Returning false leaves scrolling and other touch
        // handling to the RecyclerView.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class SelectionGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View view = AddingTypesFragment.this.exerciseList.findChildViewUnder(e.getX(), e.getY());
            // Only the first tap starts the bar, with this fragment as its callback. Later taps
            // reuse the bar that is already open.
            if (actionMode == null){
                actionMode = activity.startActionMode(AddingTypesFragment.this);
            }
            // The layout position of the tapped child is used as the adapter index for the
            // selection.
            int idx = AddingTypesFragment.this.exerciseList.getChildLayoutPosition(view);
            toggleSelection(idx);
            return super.onSingleTapUp(e);
        }
    }

}
