/*
 * Hosts the navigation drawer, swaps top-level screens into R.id.content_frame, and keeps a
 * process-wide list of exercises picked for adding. onCreate wires the toolbar, drawer toggle and
 * drawer list, then shows HomeFragment on a fresh start. Drawer item clicks and the profile and
 * pro buttons clear the back stack and replace the content fragment, using tags to detect the
 * current screen. onBackStackChanged and onBackPressed keep the toolbar icon in step with the back
 * stack, showing an up arrow while entries exist and the drawer icon otherwise. Fragments reach
 * the toolbar, drawer and exercise list through the public getters and addExercise.
 */
package com.torvelin.fitjournal_ru.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.Constants;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.adapters.DrawerAdapter;
import com.torvelin.fitjournal_ru.fragments.CalculatorFragment;
import com.torvelin.fitjournal_ru.fragments.DietHomeFragment;
import com.torvelin.fitjournal_ru.fragments.ExerciseGroupsFragment;
import com.torvelin.fitjournal_ru.fragments.GetProFragment;
import com.torvelin.fitjournal_ru.fragments.HomeFragment;
import com.torvelin.fitjournal_ru.fragments.LogFragment;
import com.torvelin.fitjournal_ru.fragments.NotesFragment;
import com.torvelin.fitjournal_ru.fragments.PersonalDataFragment;
import com.torvelin.fitjournal_ru.fragments.ProgramsFragment;
import com.torvelin.fitjournal_ru.fragments.SettingsFragment;
import com.torvelin.fitjournal_ru.fragments.StatsFragment;
import com.torvelin.fitjournal_ru.models.Exercise;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FragmentManager.OnBackStackChangedListener{

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private ListView navDrawerList;
    private LinearLayout buyPro;
    private Button profileButton;
    private Toolbar toolbar;
    /**
     * Static, so every instance of this activity shares the selection and it outlives activity
     * recreation within the process; addExercise or getAddingExercises create it lazily, and
     * clearAddingExercises empties it without releasing it.
     */
    private static ArrayList<Exercise> addingExercises;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The "init" key marks that the app has run before: the first launch only records it, and
        // every later launch goes through showRate.
        if (!mSettings.contains("init")) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("init", "1");
            editor.apply();
        } else {
            showRate();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        // While the drawer indicator is disabled the toolbar shows an up arrow, and its clicks
        // come here and are handled like the system back button.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Called once by hand so the toolbar icon matches whatever back stack the fragment manager
        // already holds; it needs toggle, so it must stay below its creation.
        onBackStackChanged();

        View headLayout = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.nav_header_main, null, false);

        final TextView profileName = (TextView) headLayout.findViewById(R.id.profileName);
        profileName.setText(mSettings.getString("name", resources.getString(R.string.app_name)));
        profileButton = (Button) headLayout.findViewById(R.id.profile);
        profileButton.setOnClickListener(this);

        navDrawerList = (ListView) findViewById(R.id.nav_drawer_list);
        DrawerAdapter adapter = new DrawerAdapter(getApplicationContext(), R.layout.drawer_list_item);
        // The header takes list position 0, which shifts every DrawerAdapter item by one: adapter
        // item 0 (home) is list position 1, so onItemClick and setItemChecked use 1 to 9 for the
        // nine entries.
        navDrawerList.addHeaderView(headLayout);
        navDrawerList.setOnItemClickListener(this);
        navDrawerList.setAdapter(adapter);
        navDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        buyPro = (LinearLayout) findViewById(R.id.buy_pro_layout);
        buyPro.setOnClickListener(this);

        // Only on a fresh start; after recreation the fragment manager restores the content
        // fragment itself, and adding HomeFragment again would replace it.
        if (savedInstanceState == null){
            Fragment fragment =  getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment == null){
                setFragment(new HomeFragment(), "home");
                navDrawerList.setItemChecked(1,true);
            }
        }
    }

    public Toolbar getToolbar(){
        return toolbar;
    }

    public DrawerLayout getDrawer () { return drawer; }

    public ListView getNavDrawerList () { return navDrawerList; }

    /**
     * Replaces the content frame without adding to the back stack, so top-level screens never
     * stack on each other and back from one of them reaches onBackPressed's home handling.
     */
    private void setFragment(Fragment fragment, String TAG){
        if (fragment != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment, TAG);
            ft.commit();
        } else{
            Log.e(this.getClass().getName(), "Error. Fragment is not created");
        }
    }

    @Override
    public void onBackStackChanged() {
        // Example: one stacked entry turns the drawer icon into an up arrow, and popping back to
        // zero entries restores the drawer icon.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            toggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            toggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        toggle.syncState();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle after state restore so the icon reflects whether the drawer was left
        // open.
        toggle.syncState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the ringtone picker started with Constants.TIMER_RINGTONE; the picked URI is
        // saved as a string under "ringtone", and missing extras or a null URI leave the stored
        // value unchanged.
        if (requestCode == Constants.TIMER_RINGTONE) {
            if (data != null && data.getExtras() != null) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    editor = mSettings.edit();
                    editor.putString("ringtone", uri.toString());
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise, with exactly one stacked entry (i == 0) the
        // drawer icon is restored ahead of the pop. With an empty stack and no "home" fragment,
        // HomeFragment is shown instead of leaving, so back from any other top-level screen lands
        // on home, and the activity exits only from home.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            int i = getSupportFragmentManager().getBackStackEntryCount() -1;
            if (i == 0)
                toggle.setDrawerIndicatorEnabled(true);
            if (getSupportFragmentManager().getBackStackEntryCount() == 0){
                HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
                if (home ==  null){
                    setFragment(new HomeFragment(), "home");
                    navDrawerList.setItemChecked(1,true);
                    return;
                }

            }
            super.onBackPressed();
        }
    }

    public void showRate(){
        // AppRate records this launch in monitor() and shows the rate dialog only once its
        // thresholds are met: 1 day since install, 3 launches, and a 1-day interval after a
        // reminder; button presses are only logged.
        AppRate.with(this)
                .setInstallDays(1)
                .setLaunchTimes(3)
                .setRemindInterval(1)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }

                })
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    public void onClick(View v) {
        // Each header button clears the whole back stack before replacing the content, and does
        // nothing when its screen, found by tag, is already shown; the profile screen has no
        // drawer entry, so the list selection is cleared.
        if (v == profileButton) {
            Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            Fragment temp = new PersonalDataFragment();
            String tag = "personal";
            if (!content.getTag().equals(tag)) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setFragment(temp, tag);
                navDrawerList.clearChoices();
            }
        }
        if (v == buyPro) {
            Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            Fragment temp = new GetProFragment();
            String tag = "get_pro";
            if (!content.getTag().equals(tag)) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setFragment(temp, tag);
            }
        }
        // The drawer is closed 300 ms later through a Handler on the main thread rather than at
        // once.
        navDrawerList.setSelection(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer.closeDrawer(Gravity.START);
            }
        }, 300);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Fragment temp = null;
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        String tag = "";
        // Positions follow DrawerAdapter's order plus one for the header, from 1 (home) to 9
        // (settings). Position 0, the header, leaves temp null, so nothing is replaced, but the
        // drawer still closes.
        switch (position){
            case 1:
                temp = new HomeFragment();
                tag = "home";
                break;
            case 2:
                temp = new ExerciseGroupsFragment();
                tag = "groups";
                break;
            case 3:
                temp = new ProgramsFragment();
                tag = "routine";
                break;
            case 4:
                temp = new DietHomeFragment();
                tag = "nutrition";
                break;
            case 5:
                temp = new NotesFragment();
                tag = "notes";
                break;
            case 6:
                temp = new LogFragment();
                tag = "log";
                break;
            case 7:
                temp = new StatsFragment();
                tag = "statistics";
                break;
            case 8:
                temp = new CalculatorFragment();
                tag = "calculator";
                break;
            case 9:
                temp = new SettingsFragment();
                tag = "settings";
                break;
        }

        // Content is replaced only for a drawer entry whose tag differs from the current screen's;
        // the inclusive pop first drops any nested screens opened from the old one.
        if (temp != null && !content.getTag().equals(tag) && content.isAdded()) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            setFragment(temp, tag);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer.closeDrawer(Gravity.START);
            }
        }, 300);
    }

    /**
     * Looks up a short exercise record by id through the inherited dbOpenHelper and appends it
     * unless an exercise with the same id is already listed; an id that returns null is ignored.
     */
    public void addExercise(int id){
        if (addingExercises == null)
            addingExercises = new ArrayList<>();
        Exercise exercise = dbOpenHelper.getExerciseShort(id);
        if (exercise != null) {
            if (!exerciseExists(exercise.getId()))
                addingExercises.add(exercise);
        }
    }

    public ArrayList<Exercise> getAddingExercises(){
        if (addingExercises == null) {
            addingExercises = new ArrayList<Exercise>();
        }
        return addingExercises;
    }

    public void clearAddingExercises(){
        if (addingExercises != null) {
            addingExercises.clear();
        }
    }

    /**
     * Linear scan by exercise id; it needs addingExercises to be non-null, which addExercise
     * ensures before calling it.
     */
    private boolean exerciseExists(int id){
        boolean exists = false;
        for(int i = 0; i < addingExercises.size(); i++){
            if (addingExercises.get(i).getId() == id){
                exists = true;
                break;
            }
        }
        return exists;
    }

}
