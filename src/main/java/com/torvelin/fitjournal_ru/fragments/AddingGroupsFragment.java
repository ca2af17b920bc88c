package com.torvelin.fitjournal_ru.Fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.Activities.MainActivity;
import com.torvelin.fitjournal_ru.Adapters.GroupsAdapter;
import com.torvelin.fitjournal_ru.Models.Muscle;
import com.torvelin.fitjournal_ru.R;

import java.util.ArrayList;

/**
 * Muscle-group list of the exercise picker. Tapping a group opens AddingTypesFragment. The finish
 * menu item either appends the picks to an open workout or just goes back.
 */
public class AddingGroupsFragment extends BaseFragment {

    /**
     * Set to 1 when a picked exercise is already in the workout. It drives the toast after the
     * insert loop.
     */
    private int flag = 0;
    /**
     * The order must match R.array.workout. setUpList indexes this array by row, so the string
     * array can have at most ten entries.
     */
    public final Integer[] imgID = {R.drawable.all_update, R.drawable.chest_update, R.drawable.spine_update,
            R.drawable.arms_update, R.drawable.shoulders_update, R.drawable.legs_update, R.drawable.abs_update,
            R.drawable.cardio_update, R.drawable.favorite_update, R.drawable.custom_update};
    public String[] txtID = {};

    private ListView workout_list;
    private String[] muscleTitle;

    public AddingGroupsFragment() {
        setHasOptionsMenu(true);
    }
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exercise_groups, container, false);
        setHasOptionsMenu(true);

        muscleTitle = resources.getStringArray(R.array.workout);

        // The title is cleared while the group list is shown.
        getActivity().setTitle("");

        workout_list = (ListView) rootView.findViewById(R.id.list);

        setUpList();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.adding_menu_groups, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.finish_adding:
                // Only "add_from_workout" writes here. In "add" mode the picks stay in
                // exercise_ids and are shown by AddWorkoutFragment after going back.
                if (mSettings.getString("adding", "").equals("add_from_workout")) {
                    addingFromWorkout();
                }
                getActivity().onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void setUpList(){

        txtID = resources.getStringArray(R.array.workout);
        ArrayList<Muscle> rowItems = new ArrayList<>();
        for (int i = 0; i < txtID.length; i++) {
            Muscle item = new Muscle(imgID[i], txtID[i]);
            rowItems.add(item);
        }
        GroupsAdapter workout = new GroupsAdapter(getActivity(), R.layout.groups_list_item, rowItems);
        workout_list.setAdapter(workout);

        workout_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
    }

    private void selectItem(int position) {
        String type = null;
        // Each row passes the title at its own index. A position above 9 would pass a null
        // GROUP_NAME.
        switch(position) {
            case 0:
                // Row 0 passes only the first three characters of its title, so that title needs
                // at least three characters or substring throws.
                type = muscleTitle[0].substring(0,3);
                break;
            case 1:
                type = muscleTitle[1];
                break;
            case 2:
                type = muscleTitle[2];
                break;
            case 3:
                type = muscleTitle[3];
                break;
            case 4:
                type = muscleTitle[4];
                break;
            case 5:
                type = muscleTitle[5];
                break;
            case 6:
                type = muscleTitle[6];
                break;
            case 7:
                type = muscleTitle[7];
                break;
            case 8:
                type = muscleTitle[8];
                break;
            case 9:
                type = muscleTitle[9];
                break;
        }
        Bundle bundle = new Bundle();
        Fragment fragment = new AddingTypesFragment();
        bundle.putString("GROUP_NAME", type);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.content_frame, fragment, "types");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Appends the picked exercises to the workout named by OpenWorkoutFragment.WORKOUT_TITLE.
     * Exercises it already contains are skipped, and new rows get positions after the current
     * maximum.
     */
    public void addingFromWorkout(){
        if (AddWorkoutFragment.exercise_ids.size() == 0) {
            Toast.makeText(getActivity(), resources.getString(R.string.no_exercise_selected), Toast.LENGTH_SHORT).show();
        } else {
            try {
                //Выбираем максимальное значение позиций выбранной тренировки
                database.beginTransaction();
                Cursor maxPosition = database.rawQuery("SELECT MAX(position) FROM personal_workouts WHERE name = ?", new String[]{OpenWorkoutFragment.WORKOUT_TITLE});
                maxPosition.moveToFirst();
                int position = maxPosition.getInt(0);

                //считываем коммент выбранной тренировки
                String comment = "";
                // The new rows copy the comments of the first matching row. IFNULL turns a null
                // comment into an empty string.
                Cursor getWorkoutComment = database.rawQuery("SELECT IFNULL(comments, '') FROM personal_workouts WHERE name = ?", new String[]{OpenWorkoutFragment.WORKOUT_TITLE});
                if (getWorkoutComment.moveToFirst()) {
                    comment = getWorkoutComment.getString(0);
                }

                //записываем новые данные
                for (int i = 0; i < AddWorkoutFragment.exercise_ids.size(); i++) {
                    // Checks whether this exercise is already in the workout. Only exercises that
                    // are not yet present get a row.
                    Cursor count = database.rawQuery("SELECT COUNT(*) FROM personal_workouts WHERE name = ? AND exercise_id = ?", new String[]{OpenWorkoutFragment.WORKOUT_TITLE, String.valueOf(AddWorkoutFragment.exercise_ids.get(i))});
                    count.moveToFirst();
                    int cnt = count.getInt(0);
                    if (cnt == 0) {
                        ContentValues values = new ContentValues();
                        values.put("name", OpenWorkoutFragment.WORKOUT_TITLE);
                        values.put("comments", comment);
                        values.put("exercise_id", AddWorkoutFragment.exercise_ids.get(i));
                        // Only inserted rows take a position, so skipped duplicates leave no gaps.
                        // For example, with maximum 4 and picks [a, dup, b], a gets 5 and b gets
                        // 6.
                        values.put("position", position+1);
                        position++;
                        database.insert("personal_workouts", null, values);
                    } else{
                        flag = 1;
                    }
                    if (i==AddWorkoutFragment.exercise_ids.size()-1){
                        count.close();
                    }
                }
                database.setTransactionSuccessful();
                getWorkoutComment.close();
                maxPosition.close();
            } catch (SQLException e) {

            } finally {
                // At most one toast is shown per call, however many exercises were skipped.
                if (flag == 1) {
                    Toast.makeText(getActivity(), resources.getString(R.string.exercise_exists), Toast.LENGTH_SHORT).show();
                }
                database.endTransaction();
            }
            // Clearing here means the next picking session starts empty.
            AddWorkoutFragment.exercise_ids.clear();
        }
    }

}
