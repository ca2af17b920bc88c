/*
 * Exercises the exercise-group browser reached through drawer position 2: the group list, the
 * exercise list of a chosen group, the first-visit tutorial, type filtering and search, and adding
 * a custom exercise. The helpers lay out a RecyclerView and read its row texts, open a group by
 * finding its title's row index, and fetch the exercise list fragment by its "types" tag. The
 * custom-exercise test pauses MainActivity, runs AddExerciseActivity from the recorded intent and
 * then restarts MainActivity, which mirrors the lifecycle of one activity covering another.
 */
package com.torvelin.fitjournal_ru.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.AddExerciseActivity;
import com.torvelin.fitjournal_ru.activities.DescriptionActivity;
import com.torvelin.fitjournal_ru.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExerciseGroupsFragmentTest {

    /**
     * The controller is kept so a test can pause, stop and later restart MainActivity around
     * another activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drawer position 2 opens the group list; idling commits the fragment.
        activity.getNavDrawerList().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
    }

    /** The rows' texts (view id) of a laid-out RecyclerView. */
    private List<String> rows(int listId, int textId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Measuring and laying out at 5000 pixels creates views for every row, since getChildCount
        // only counts views that have been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    private void openGroup(String title) {
        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.list);
        // If the title is missing, indexOf gives -1, getChildAt returns null and performClick
        // throws, so a wrong group name fails the test.
        groups.getChildAt(rows(R.id.list, R.id.group_title).indexOf(title)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ExerciseTypesFragment types() {
        // The exercise list fragment is added under the "types" tag, which lets tests call its
        // menu handler directly.
        return (ExerciseTypesFragment) activity.getSupportFragmentManager().findFragmentByTag("types");
    }

    @Test
    public void groupOpensItsExercisesAndARowOpensTheDescription() {
        assertEquals(activity.getResources().getStringArray(R.array.screen_array)[1], activity.getTitle());
        // The group list has 10 rows, including the All, Favorites and Custom groups used below.
        assertEquals(10, rows(R.id.list, R.id.group_title).size());
        // The first visit's tutorial: its circle around the add action opens the new exercise screen.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // On the first visit the tutorial overlay is the last child of the decor view, and its
        // last child is the circle around the add action.
        ViewGroup tutorial = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        tutorial.getChildAt(tutorial.getChildCount() - 1).performClick();
        assertEquals(AddExerciseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clicking the circle both starts AddExerciseActivity and removes the overlay from the
        // window.
        assertFalse(tutorial.isAttachedToWindow());
        openGroup("Chest");

        assertEquals("Chest", activity.getTitle());
        // Opening the Chest group retitles the screen and lists its three exercises.
        assertEquals(List.of("Bench press", "Push-ups", "Incline dumbbell press"),
                rows(R.id.exercise_list, R.id.exercise_name));
        ((RecyclerView) activity.findViewById(R.id.exercise_list)).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), intent.getComponent().getClassName());
        // The first row passes exercise id 3 (Bench press) to the description screen, along with a
        // flag to show the remove action.
        assertEquals(3, intent.getIntExtra("TYPES_EXERCISE_ID", 0));
        assertTrue(intent.getBooleanExtra("TYPES_SHOW_REMOVE", false));
    }

    @Test
    public void allFavoritesAndCustomGroupsListTheirOwnRows() {
        // Exercises 277 and 290 are marked favorite directly in the exercise_en table, so the
        // Favorites group should list exactly those two.
        ExternalDbOpenHelper.getInstance(activity).openDataBase()
                .execSQL("UPDATE exercise_en SET favorite = 1 WHERE _id IN (277, 290)");
        openGroup("All");
        // The All group lists 20 exercises; back returns to the group list before the next group
        // is opened.
        assertEquals(20, rows(R.id.exercise_list, R.id.exercise_name).size());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        openGroup("Favorites");
        assertEquals(List.of("Deadlift", "Squat"), rows(R.id.exercise_list, R.id.exercise_name));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        openGroup("Custom");
        // The Custom group starts empty, and its add button is visible.
        assertEquals(0, rows(R.id.exercise_list, R.id.exercise_name).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_exercise).getVisibility());
    }

    @Test
    public void typeFilterAndSearchNarrowTheGroup() {
        openGroup("Back");
        // The sort action shows a popup of exercise types for the group; item 2 is Trapezius.
        types().onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        ListView popup = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView();
        assertEquals("Trapezius", popup.getAdapter().getItem(2).toString());
        popup.performItemClick(null, 2, 2);
        // Choosing Trapezius narrows Back to one exercise.
        assertEquals(List.of("Barbell shrug"), rows(R.id.exercise_list, R.id.exercise_name));

        // The search action reveals the search field; "ull" then matches only Pull-ups within the
        // group.
        types().onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        EditText search = (EditText) activity.findViewById(R.id.search_exercise);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("ull");
        assertEquals(List.of("Pull-ups"), rows(R.id.exercise_list, R.id.exercise_name));
    }

    @Test
    public void customExerciseAddedFromTheCustomGroupShowsThereAndUnderItsMuscle() {
        openGroup("Custom");
        activity.findViewById(R.id.add_exercise).performClick();
        // MainActivity is paused and stopped as it would be behind the new activity; it is resumed
        // below once the add screen finishes.
        controller.pause().stop();
        // The add screen is built from the intent MainActivity recorded, so it receives the same
        // extras the app would pass.
        AddExerciseActivity add = Robolectric.buildActivity(AddExerciseActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.fab).performClick();
        // Saving with no name shows enter_name and keeps the screen open.
        assertEquals(add.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.enter_ex_name)).setText("Cable fly ");
        ((Spinner) add.findViewById(R.id.major_muscle)).setSelection(1);
        // Selecting entry 1 of the main muscle spinner files the exercise under Back, as the final
        // assertion expects; idling lets the spinner's selection listener run.
        ShadowLooper.idleMainLooper();
        Spinner type = (Spinner) add.findViewById(R.id.secondary_muscle);

        // The name was typed with a trailing space, and the list shows "Cable fly" without it, so
        // the name is trimmed before it is saved.
        add.findViewById(R.id.fab).performClick();
        assertTrue(add.isFinishing());
        // Restarting MainActivity refreshes the Custom list, which now holds the new exercise.
        controller.restart().resume();
        assertEquals(List.of("Cable fly"), rows(R.id.exercise_list, R.id.exercise_name));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        openGroup("Back");
        // The same exercise also appears in the Back group, the muscle chosen above.
        assertTrue(rows(R.id.exercise_list, R.id.exercise_name).contains("Cable fly"));
    }
}
