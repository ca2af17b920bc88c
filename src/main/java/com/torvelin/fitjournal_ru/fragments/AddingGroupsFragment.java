/*
 * Shows the exercise muscle groups as a list, each row pairing an icon with a title from the
 * workout string array. Tapping a row opens a types screen with that group's name in its
 * arguments. While this screen is visible, the navigation drawer stays locked closed. The menu's
 * finish action always goes back. When the "adding" setting is "add_from_workout", it first sends
 * each exercise collected in MainActivity's list as a "routine" notification through AppMediator
 * and then clears that list.
 */
package com.torvelin.fitjournal_ru.fragments;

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

import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.adapters.GroupsAdapter;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.models.Muscle;
import com.torvelin.fitjournal_ru.utilities.AppMediator;
import com.torvelin.fitjournal_ru.R;

import java.util.ArrayList;

public class AddingGroupsFragment extends BaseFragment {

    /**
     * Icons are matched to titles by index, so this array needs at least as many entries as the
     * workout string array, or setUpList throws ArrayIndexOutOfBoundsException.
     */
    public final Integer[] imgID = {R.drawable.all_update, R.drawable.chest_update, R.drawable.spine_update,
            R.drawable.arms_update, R.drawable.shoulders_update, R.drawable.legs_update, R.drawable.abs_update,
            R.drawable.cardio_update, R.drawable.favorite_update, R.drawable.custom_update};
    /**
     * Empty until setUpList fills it from the same string array as muscleTitle.
     */
    public String[] txtID = {};

    private ListView workout_list;
    /**
     * Set in onCreateView before the list exists, so it is always loaded by the time selectItem
     * indexes it.
     */
    private String[] muscleTitle;

    /**
     * The options menu is requested here and again in onCreateView.
     */
    public AddingGroupsFragment() {
        setHasOptionsMenu(true);
    }
    @Override
    public void onResume() {
        // Runs on every resume, so returning from the types screen locks the drawer again; nothing
        // in this class unlocks it.
        super.onResume();
        ((MainActivity) getActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exercise_groups, container, false);
        setHasOptionsMenu(true);

        muscleTitle = resources.getStringArray(R.array.workout);

        // Blank title while the group list is shown.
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
            // The up arrow behaves like the back key and pops this fragment.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.finish_adding:
                // Only "add_from_workout" hands the picks on here. In "add" mode they stay in
                // MainActivity's list and are shown by AddWorkoutFragment after going back.
                if (mSettings.getString("adding", "").equals("add_from_workout")) {
                    addingFromWorkout();
                }
                getActivity().onBackPressed();
                break;
            default:
                // Ids this menu does not handle go to the default handling, whose result is
                // returned.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void setUpList(){

        txtID = resources.getStringArray(R.array.workout);
        ArrayList<Muscle> rowItems = new ArrayList<>();
        // The loop is bounded by the titles, not the icons, so extra icons are ignored.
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

    /**
     * Each position maps to the title at the same index, but position 0 keeps only the first three
     * characters, so a title "Abcdefg" becomes "Abc" and a title shorter than three characters
     * throws. A position outside 0 to 9 leaves type null, which is still put under GROUP_NAME.
     */
    private void selectItem(int position) {
        String type = null;
        switch(position) {
            case 0:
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
        // The last two animations play when the back stack pops back to this list.
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.content_frame, fragment, "types");
        // Without this, back would leave this screen instead of returning to the group list.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Hands the picked exercises to the open routine as "routine" notifications, as
     * AddingTypesFragment does; the routine screen skips exercises it already contains.
     */
    public void addingFromWorkout(){
        ArrayList<Exercise> picks = ((MainActivity) getActivity()).getAddingExercises();
        // With no picks, only a toast is shown and nothing is sent.
        if (picks.size() == 0) {
            Toast.makeText(getActivity(), resources.getString(R.string.no_exercise_selected), Toast.LENGTH_SHORT).show();
        } else {
            for (Exercise exercise : picks)
                AppMediator.notifyObservers(this, exercise.getId(), "routine");
            // Clearing stops the same picks from being sent again on a later finish.
            picks.clear();
        }
    }

}
