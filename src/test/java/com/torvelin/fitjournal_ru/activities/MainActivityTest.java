/*
 * Robolectric tests of the main screen's navigation. start builds and resumes MainActivity, and
 * idle advances the main looper clock so queued and delayed work finishes before anything is
 * checked. The shown screen is read as the fragment in content_frame, along with the checked
 * drawer row and the activity title. The drawer list has one header at position 0, so its nine
 * entries sit at positions 1 to 9. The rate prompt test calls start three times against one
 * application, so its shared preferences carry over from launch to launch.
 */
package com.torvelin.fitjournal_ru.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.fragments.CalculatorFragment;
import com.torvelin.fitjournal_ru.fragments.DietHomeFragment;
import com.torvelin.fitjournal_ru.fragments.ExerciseGroupsFragment;
import com.torvelin.fitjournal_ru.fragments.ExerciseStatsFragment;
import com.torvelin.fitjournal_ru.fragments.GetProFragment;
import com.torvelin.fitjournal_ru.fragments.HomeFragment;
import com.torvelin.fitjournal_ru.fragments.LogFragment;
import com.torvelin.fitjournal_ru.fragments.NotesFragment;
import com.torvelin.fitjournal_ru.fragments.PersonalDataFragment;
import com.torvelin.fitjournal_ru.fragments.ProgramsFragment;
import com.torvelin.fitjournal_ru.fragments.SettingsFragment;
import com.torvelin.fitjournal_ru.fragments.StatsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start. Every helper reads it, so each test must call start first.
     */
    private MainActivity activity;

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the fragment transactions and the drawer's delayed close. */
    private void idle() {
        // Advancing the clock by a second, rather than only running what is due now, also runs
        // messages posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment content() {
        // Its class tells which screen the drawer or a click has put up.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void clickEntry(int position) {
        ListView list = activity.getNavDrawerList();
        // performItemClick needs a row view, so a fresh one is built from the adapter, and the
        // position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void startsThroughMyAppWithHomeAndNineDrawerEntries() {
        start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertTrue(content() instanceof HomeFragment);
        assertEquals("Home", activity.getTitle().toString());

        ListView list = activity.getNavDrawerList();
        assertEquals(1, list.getHeaderViewsCount());
        // 10 = one header + nine entries.
        assertEquals(10, list.getAdapter().getCount());
        String[] titles = {"Home", "Exercises", "Programs", "Nutrition", "Notes", "Log", "Statistics",
                "Calculator", "Settings"};
        // Entry i has title titles[i - 1] because position 0 is the header.
        for (int i = 1; i <= 9; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i - 1], ((TextView) row.findViewById(R.id.drawer_title)).getText().toString());
        }
        // Home, entry 1, is checked after launch.
        assertTrue(list.isItemChecked(1));
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.profileName)).getText().toString());
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsHome() {
        start();
        Class<?>[] screens = {HomeFragment.class, ExerciseGroupsFragment.class, ProgramsFragment.class,
                DietHomeFragment.class, NotesFragment.class, LogFragment.class, StatsFragment.class,
                CalculatorFragment.class, SettingsFragment.class};
        // Walks from Settings down to Home so every click changes the screen, and Home is current
        // when the loop ends.
        for (int i = 9; i >= 1; i--) {
            clickEntry(i);
            assertEquals(screens[i - 1], content().getClass());
            assertTrue(activity.getNavDrawerList().isItemChecked(i));
        }

        // Back from a drawer screen, with nothing on the back stack, opens Home.
        clickEntry(6);
        // At this point entry 6, the Log screen, is shown with an empty back stack.
        activity.onBackPressed();
        idle();
        assertTrue(content() instanceof HomeFragment);
        // The Home fragment put back by Back carries the tag "home".
        assertEquals("home", content().getTag());
        assertTrue(activity.getNavDrawerList().isItemChecked(1));

        // A slot pushes the exercise stats; the Up arrow replaces the drawer icon and goes back.
        activity.findViewById(R.id.bench_layout).performClick();
        idle();
        assertTrue(content() instanceof ExerciseStatsFragment);
        Toolbar toolbar = activity.getToolbar();
        // The Up control is the Toolbar's ImageButton child. If there were several, the last one
        // found would be clicked.
        ImageButton up = null;
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                up = (ImageButton) toolbar.getChildAt(i);
        up.performClick();
        idle();
        assertTrue(content() instanceof HomeFragment);
        // Up popped the stats screen, leaving nothing on the back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void profileHeaderAndBuyProEachOpenTheirScreenAndGetProOpensTheStore() {
        start();
        // The drawer header's profile view opens personal data, and Home is no longer checked.
        activity.findViewById(R.id.profile).performClick();
        idle();
        assertTrue(content() instanceof PersonalDataFragment);
        assertFalse(activity.getNavDrawerList().isItemChecked(1));

        activity.findViewById(R.id.buy_pro_layout).performClick();
        idle();
        assertTrue(content() instanceof GetProFragment);
        assertEquals("Get Pro", activity.getTitle().toString());
        // The store intent is only recorded by the shadow and read back, not resolved.
        activity.findViewById(R.id.buy_pro).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.torvelin.fitjournal_pro"), store.getData());

        // Profile opens from the Get Pro screen as well.
        activity.findViewById(R.id.profile).performClick();
        idle();
        assertTrue(content() instanceof PersonalDataFragment);
    }

    @Test
    public void ratePromptIsSetUpFromTheSecondLaunch() {
        Context app = RuntimeEnvironment.getApplication();
        // Each start builds a new activity in the same application, so preferences written by one
        // launch are read by the next.
        start();
        assertFalse(app.getSharedPreferences("android_rate_pref_file", 0).contains("android_rate_launch_times"));

        start();
        // The second launch stores a launch count of 1 and shows no prompt yet.
        assertEquals(1, app.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Installed two days ago and launched three times: the next launch asks for a rating.
        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
                .putInt("android_rate_launch_times", 3).commit();
        // The install date set 2 x 24 x 3600 x 1000 = 172,800,000 ms back, together with a count
        // of 3, makes this launch build and show the dialog.
        start();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
