/*
 * Builds MainActivity through a full setup and lets queued main-looper work run. It then prints
 * the application class, the title, the drawer header and entries, and each home-screen figure
 * with its unit, and makes no assertions.
 */
package com.torvelin.fitjournal_ru;

import android.widget.ListView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric (MainActivity through the manifest's MyApp) and prints what its
 * first screen shows. Run with the command in README.md; the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowFirstScreen {

    private MainActivity activity;

    @Test
    public void show() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during setup, so views that are filled in later show their final
        // text.
        ShadowLooper.idleMainLooper();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getSimpleName());
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Drawer: " + text(R.id.profileName) + " [" + text(R.id.profile) + "]");
        ListView list = activity.getNavDrawerList();
        // Positions start after the header views, because the adapter count and isItemChecked both
        // include the headers; the checked entry is marked as shown.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.drawer_title);
            System.out.println("  " + i + ". " + title.getText() + (list.isItemChecked(i) ? "  (shown)" : ""));
        }
        // buy_pro_layout names a layout, so text() prints its first child.
        System.out.println("  " + text(R.id.buy_pro_layout));
        System.out.println("Home:");
        print(R.id.slot1_text, R.id.bench_press, R.id.bench_measure);
        print(R.id.slot2_text, R.id.dead_lift, R.id.dead_measure);
        print(R.id.slot3_text, R.id.squat, R.id.squat_measure);
        System.out.println("  Sum: " + text(R.id.sum) + " " + text(R.id.sum_measure));
        System.out.println("  Current weight " + text(R.id.weight_measure) + ": " + text(R.id.current_weight)
                + ", to goal: " + text(R.id.goal_weight));
        System.out.println("  Today / week: workouts " + text(R.id.lifted_weight_today) + " / " + text(R.id.lifted_weight_week)
                + ", time " + text(R.id.reps_today) + " / " + text(R.id.reps_week));
        System.out.println("  Cardio " + text(R.id.distance_measure) + ": " + text(R.id.distance_today) + " / " + text(R.id.distance_week)
                + ", " + text(R.id.duration_measure) + ": " + text(R.id.duration_today) + " / " + text(R.id.duration_week));
    }

    private void print(int name, int value, int unit) {
        System.out.println("  " + text(name) + ": " + text(value) + " " + text(unit));
    }

    /**
     * Reads a view's text by id; when the id names a layout, its first child is read instead, and
     * that child must be a TextView or the cast fails.
     */
    private String text(int id) {
        android.view.View view = activity.findViewById(id);
        if (view instanceof android.view.ViewGroup)
            view = ((android.view.ViewGroup) view).getChildAt(0);
        return ((TextView) view).getText().toString();
    }
}
