/*
 * Shows one exercise in a three-tab pager: a page for logging sets on the current working date, a
 * statistics page and a page of past dates with results. The activity reads the exercise id and
 * comment from its launch extras and loads the exercise once; every page reads it back through
 * getExercise, so pages must not ask for it before the activity's onCreate has run. The logging
 * page shares the settings keys "sysdate", "timer" and "weight_step" with the rest of the app and
 * writes new sets into personal_results through dbOpenHelper. It drives TimerService and
 * StartWorkoutService with action intents and listens for their broadcasts. A broadcast from the
 * workout service makes it close this activity and reopen it for another exercise.
 */
package com.torvelin.fitjournal_ru.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.florent37.tutoshowcase.TutoShowcase;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.StartWorkoutService;
import com.torvelin.fitjournal_ru.TimerService;
import com.torvelin.fitjournal_ru.adapters.HistoryRecyclerAdapter;
import com.torvelin.fitjournal_ru.adapters.PreviousWorkoutAdapter;
import com.torvelin.fitjournal_ru.adapters.StartWorkoutRecycler;
import com.torvelin.fitjournal_ru.fragments.BaseFragment;
import com.torvelin.fitjournal_ru.fragments.ExerciseStatsFragment;
import com.torvelin.fitjournal_ru.models.ActiveWorkout;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.models.Set;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Hosts the toolbar and the tab pager; the exercise loaded in onCreate is the single object all
 * three pages work on.
 */
public class StartWorkoutActivity extends BaseActivity {

    private Toolbar toolbar;

    /**
     * Set once in onCreate from the OPEN_EXERCISE_ID extra; the pages read it in their
     * onActivityCreated, after it has been assigned.
     */
    private Exercise exercise;

    /**
     * Supplies the three pages to the ViewPager and their titles to the TabLayout.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_workout);

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // getInt falls back to 0 when the extra is missing, and 0 is the value checked just below
        // as meaning no exercise was passed.
        int exerciseId = extras.getInt("OPEN_EXERCISE_ID");
        String exerciseComment = extras.getString("OPEN_EXERCISE_COMMENT", "");

        // An id of 0 means no exercise was given, so the activity asks to close itself.
        if (exerciseId == 0) {
            finish();
        }

        // The title and the pages all come from this object; the subtitle comes from the separate
        // comment extra.
        exercise = dbOpenHelper.getExerciseShortest(exerciseId);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(exercise.getName());
        // The fragment later reads this subtitle back and passes it to TimerService as the
        // "comment" extra, so it must be set before any set is added.
        getSupportActionBar().setSubtitle(exerciseComment);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
        // The ViewPager creates the pages through the adapter's getItem, after the exercise field
        // above has been filled.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.menu_start_workout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();

        // The 1RM calculator item opens a prompt inflated from dialog_purchase_pro; its positive
        // button opens a store listing rather than a calculator.
        if (id == R.id.calculator_1rm) {
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.dialog_purchase_pro, null);
            // Alert Dialog
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            Button mPositive = (Button) promptsView.findViewById(R.id.positive_btn);
            alertDialog.show();
            // Only the positive button gets a listener here, so touching outside the dialog is the
            // shown way to dismiss it without leaving the app.
            alertDialog.setCanceledOnTouchOutside(true);
            mPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=com.torvelin.fitjournal_pro");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // The market: scheme needs an installed store app to handle it; without one
                    // startActivity throws ActivityNotFoundException and the same listing opens as
                    // a web URL instead.
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.torvelin.fitjournal_pro")));
                    }
                }
            });
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow simply closes this screen, returning to whatever activity is
            // below it in the task.
            finish();
        } else {
            // Unhandled items go to the base class, whose answer becomes the return value.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public Exercise getExercise() {
        return exercise;
    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Inner (non-static) adapter that casts the given context to StartWorkoutActivity, so it can
     * only be built with that activity.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private StartWorkoutActivity activity;

        public SectionsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            activity = (StartWorkoutActivity) context;
        }

        /**
         * Position 0 is the logging page, 1 the statistics page and 2 the history page; anything
         * else yields null, which getCount keeps out of reach. Only the statistics page gets the
         * exercise id as an argument; the other two read the exercise from the activity
         * themselves.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return position == 0 ? new StartWorkoutFragment() :
                    position == 1 ? ExerciseStatsFragment.newInstance(activity.getExercise().getId()) :
                            position == 2 ? new ExerciseHistoryFragment() : null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every existing page as stale and
            // rebuild it whenever notifyDataSetChanged is called on this adapter.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Fixed at three so it stays in step with the cases in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 leave the title null.
            String title = null;
            switch (position) {
                case 0:
                    title = resources.getString(R.string.start_workout);
                    break;
                case 1:
                    title = resources.getString(R.string.descr_stats);
                    break;
                case 2:
                    title = resources.getString(R.string.descr_history);
                    break;
            }
            return title;
        }
    }

    /**
     * Lists every distinct date on which this exercise has stored results, newest first, and hands
     * the dates with the exercise to HistoryRecyclerAdapter.
     */
    public static class ExerciseHistoryFragment extends BaseFragment {

        private RecyclerView historyList;

        private StartWorkoutActivity activity;

        private Exercise exercise;

        /**
         * result_date values exactly as stored, ordered by the query's ORDER BY DESC on that
         * column.
         */
        private List<String> dates;

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_exercise_history, container, false);
            historyList = (RecyclerView) rootView.findViewById(R.id.history_list);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Read here rather than in onCreateView because by onActivityCreated the activity's
            // onCreate has finished and getExercise is set.
            activity = (StartWorkoutActivity) getActivity();
            exercise = activity.getExercise();

            dates = new ArrayList<>();

            // DISTINCT collapses several sets logged on the same date into one row, so each date
            // appears once; the id is an int joined into the SQL text.
            Cursor getDates = database.rawQuery("SELECT DISTINCT(result_date) " +
                    "FROM personal_results " +
                    "WHERE exercise_id = " + exercise.getId() +
                    " ORDER BY result_date DESC", null);

            // An empty result leaves dates empty and the adapter below gets an empty list;
            // otherwise every row is read from the first onward.
            if (getDates.getCount() > 0) {
                getDates.moveToFirst();
                if (!getDates.isAfterLast()) {
                    do {
                        dates.add(getDates.getString(0));
                    } while (getDates.moveToNext());
                }
            }
            // The cursor is closed before the adapter is built because the strings have already
            // been copied into dates.
            getDates.close();

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
            historyList.setLayoutManager(linearLayoutManager);
            HistoryRecyclerAdapter adapter = new HistoryRecyclerAdapter(context, dates, exercise);
            historyList.setAdapter(adapter);

        }
    }

    /**
     * Logging page: shows the sets already recorded for the working date, the sets of the latest
     * other date, and the rest-timer countdown. Adding a set saves it to the database, appends it
     * to the shown list and can start the rest timer; the date can be changed with a picker, and,
     * while a workout is running, the user can step to the next or previous exercise.
     */
    public static class StartWorkoutFragment extends BaseFragment implements View.OnClickListener {

        /**
         * Sets for the working date; the same list object is handed to the adapter, so
         * addSetForDay appends here and then notifies the adapter. changeDate replaces both the
         * list and the adapter together.
         */
        private List<Set> rowItems;

        private StartWorkoutRecycler adapter;

        private RecyclerView setList;

        private RecyclerView previousList;

        /**
         * Result of getLastSets for the previous date, passed unchanged to PreviousWorkoutAdapter.
         */
        private LinkedHashMap<Integer, String[]> data;

        private Exercise exercise;

        /**
         * The most recent stored date for this exercise other than sysdate, or "" when there is
         * none.
         */
        private String date;

        /**
         * Working date that new sets are saved under, read from the "sysdate" setting; changeDate
         * rewrites both the setting and this field.
         */
        private String sysdate;

        private TextView timerView;

        private ImageButton editTimer;

        private ImageButton editDate;

        private ImageButton nextEx;

        private ImageButton prevEx;

        private Button stopTimer;

        private TextView todayNoData;

        private TextView previousNoData;

        private TextView todayDate;

        /**
         * Rest-timer length in milliseconds, taken from the "timer" setting and sent to
         * TimerService as the "time" extra.
         */
        private long timerTime;

        private StartWorkoutActivity activity;

        private FloatingActionButton addSet;

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_start_workout, container, false);

            // Read before any query uses it; an unset preference yields "", which is then used as
            // the date as is.
            sysdate = mSettings.getString("sysdate", "");

            addSet = (FloatingActionButton) rootView.findViewById(R.id.add_set);

            previousList = (RecyclerView) rootView.findViewById(R.id.previous_list);

            previousNoData = (TextView) rootView.findViewById(R.id.previous_no_data);

            timerView = (TextView) rootView.findViewById(R.id.timer);

            setList = (RecyclerView) rootView.findViewById(R.id.set_list);

            todayNoData = (TextView) rootView.findViewById(R.id.today_no_data);

            editTimer = (ImageButton) rootView.findViewById(R.id.edit_timer);

            editDate = (ImageButton) rootView.findViewById(R.id.edit_date);

            stopTimer = (Button) rootView.findViewById(R.id.stop_timer);

            nextEx = (ImageButton) rootView.findViewById(R.id.next_exercise);

            prevEx = (ImageButton) rootView.findViewById(R.id.previous_exercise);

            todayDate = (TextView) rootView.findViewById(R.id.text_current);

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Listeners are attached here because the views were found in onCreateView; all six
            // share the one onClick below, which tells them apart by identity.
            addSet.setOnClickListener(this);
            editTimer.setOnClickListener(this);
            stopTimer.setOnClickListener(this);
            nextEx.setOnClickListener(this);
            prevEx.setOnClickListener(this);
            editDate.setOnClickListener(this);

            activity = (StartWorkoutActivity) getActivity();

            exercise = activity.getExercise();

            // Without a running workout service there is no sequence to move through, so both
            // arrows are hidden. Otherwise the ActiveWorkout position decides: the first exercise
            // hides previous (and next too when it is the only one), the last hides next, and any
            // middle one shows both. With 3 exercises and current 2, next is hidden and previous
            // keeps its inflated visibility.
            if (!StartWorkoutService.isRunning) {
                nextEx.setVisibility(View.GONE);
                prevEx.setVisibility(View.GONE);
            } else {
                ActiveWorkout activeWorkout = ActiveWorkout.getInstance(activity);
                if (activeWorkout.getCurrent() == 0) {
                    prevEx.setVisibility(View.GONE);
                    // A lone exercise is the last one too.
                    if (activeWorkout.getExercises().size() == 1) nextEx.setVisibility(View.GONE);
                } else if (activeWorkout.getCurrent() == activeWorkout.getExercises().size() - 1) {
                    nextEx.setVisibility(View.GONE);
                } else {
                    nextEx.setVisibility(View.VISIBLE);
                    prevEx.setVisibility(View.VISIBLE);
                }
            }

            // The label shows whole seconds: the default 60000 ms is shown as 60.
            timerTime = getTimerValue();
            timerView.setText(String.valueOf(timerTime / 1000));

            date = "";

            // Finds the single most recent date for this exercise other than the working date; the
            // parameter keeps sysdate out of the result even when it is "".
            Cursor getDates = database.rawQuery("SELECT DISTINCT(result_date) " +
                    "FROM personal_results " +
                    "WHERE exercise_id = " + exercise.getId() +
                    " AND result_date NOT IN (?) " +
                    "ORDER BY result_date DESC LIMIT 1", new String[]{sysdate});

            // LIMIT 1 means the loop runs at most once, leaving date as "" when no other date
            // exists.
            if (getDates.getCount() > 0) {
                getDates.moveToFirst();
                if (!getDates.isAfterLast()) {
                    do {
                        date = getDates.getString(0);
                    } while (getDates.moveToNext());
                }
            }
            getDates.close();

            // The previous-workout list is filled only when another date exists; otherwise
            // previousNoData stays visible and previousList gets no adapter.
            if (!date.equals("")) {
                previousNoData.setVisibility(View.GONE);

                data = dbOpenHelper.getLastSets(database, exercise.getId(), date);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
                PreviousWorkoutAdapter adapter = new PreviousWorkoutAdapter(context, data, exercise);
                previousList.setLayoutManager(linearLayoutManager);
                previousList.setAdapter(adapter);

            }

            // Sets already saved for the working date; todayNoData is only hidden here, never
            // shown again, because a new view starts with its inflated state.
            rowItems = dbOpenHelper.getSetsForDay(database, sysdate, exercise.getId());

            if (rowItems.size() > 0) {
                todayNoData.setVisibility(View.GONE);
            }

            // The adapter also receives sysdate, so it works against the same date the fragment
            // saves under.
            adapter = new StartWorkoutRecycler(context, rowItems, exercise, sysdate);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
            setList.setLayoutManager(linearLayoutManager);
            // Disabling nested scrolling stops the list from scrolling on its own inside a
            // scrolling parent; the size is not fixed because adding a set grows the list.
            setList.setNestedScrollingEnabled(false);
            setList.setHasFixedSize(false);
            setList.setAdapter(adapter);

            // Called on every onActivityCreated; showOnce with the key "start" is what limits the
            // tutorial to its first display.
            showTuto();

        }

        /**
         * Highlights the add-set button with a bordered circle. Tapping the highlight dismisses
         * the overlay and clicks addSet, so the add-set dialog opens; the tuto_ok button in the
         * overlay only dismisses it.
         */
        private void showTuto() {

            final TutoShowcase showcase = TutoShowcase.from(activity);
            showcase.setContentView(R.layout.tutorial_start_workout)
                    .on(addSet)
                    .addCircle(2)
                    .withBorder()
                    .onClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showcase.dismiss();
                            addSet.performClick();
                        }
                    }).onClickContentView(R.id.tuto_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showcase.dismiss();
                        }
                    }).showOnce("start");

        }

        /**
         * The setting holds milliseconds as a string; it is parsed as an int and widened to long,
         * so "90000" gives 90000 and a non-numeric value throws NumberFormatException.
         */
        private long getTimerValue() {
            return Integer.parseInt(mSettings.getString("timer", "60000"));
        }


        /**
         * Separate if statements rather than else-if; each clicked view matches at most one of
         * them.
         */
        @Override
        public void onClick(View v) {
            if (v == addSet) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.dialog_add_set, null);

                // Alert Dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                final EditText mWeight = (EditText) promptsView.findViewById(R.id.dialog_set_weight);
                final EditText mReps = (EditText) promptsView.findViewById(R.id.dialog_set_rep);
                final EditText mNote = (EditText) promptsView.findViewById(R.id.dialog_set_note);
                TextView mTitle = (TextView) promptsView.findViewById(R.id.dialot_set_title);
                ImageButton minusW = (ImageButton) promptsView.findViewById(R.id.minus_weight);
                ImageButton minusR = (ImageButton) promptsView.findViewById(R.id.minus_reps);
                ImageButton plusW = (ImageButton) promptsView.findViewById(R.id.plus_weight);
                ImageButton plusR = (ImageButton) promptsView.findViewById(R.id.plus_reps);
                ImageButton editStep = (ImageButton) promptsView.findViewById(R.id.edit_weight_step);

                // Both buttons get null listeners here and real ones in onShow, which replaces the
                // default click behaviour so the dialog stays open when the input is rejected.
                alertDialogBuilder.setNegativeButton(context.getString(R.string.dialog_cancel), null);

                alertDialogBuilder.setPositiveButton(context.getString(R.string.add_set), null);

                // Toggles the soft keyboard as the dialog opens; each button listener hides it
                // again from all three fields before acting.
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

                // For a cardio exercise, matched by either literal muscle name, the weight field
                // holds a distance and the reps field holds minutes, so only the hints change; the
                // values are saved the same way.
                if (exercise.getMuscle().equals("Кардио") || exercise.getMuscle().equals("Cardio")) {
                    mWeight.setHint(getDisUnit().toUpperCase());
                    mReps.setHint(resources.getString(R.string.minutes).toUpperCase());
                } else {
                    mWeight.setHint(getWeightUnit().toUpperCase());
                    mReps.setHint(resources.getString(R.string.start_rep).toUpperCase());
                }

                // The title gets the number the new set will have: with 3 sets already listed it
                // ends in " 4".
                mTitle.append(" " + (rowItems.size() + 1));

                // Pre-fills the last set's weight and reps so repeating a set needs no typing.
                if (adapter.getLastSet() != null) {
                    Set lastSet = adapter.getLastSet();
                    mWeight.setText(lastSet.getWeight());
                    mReps.setText(lastSet.getReps());
                }

                plusW.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The step is read on every tap, so a change made through the step dialog
                        // applies at once. An empty field counts as 0, so with step 2.5 "40"
                        // becomes "42.5" and "" becomes "2.5"; text that is not a number, such as
                        // ".", makes parseFloat throw.
                        float step = mSettings.getFloat("weight_step", 2.5f);
                        float current;

                        if (mWeight.getText().toString().equals("")) {
                            current = 0;
                        } else {
                            current = Float.parseFloat(mWeight.getText().toString());
                        }

                        float sum = current + step;
                        mWeight.setText(String.valueOf(sum));
                    }
                });

                minusW.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float step = mSettings.getFloat("weight_step", 2.5f);
                        float current;
                        if (mWeight.getText().toString().equals("")) {
                            current = 0;
                        } else {
                            current = Float.parseFloat(mWeight.getText().toString());
                        }
                        // Clamped at zero: "1.5" minus a 2.5 step gives -1.0, shown as "0.0".
                        float sum = current - step;

                        if (sum < 0) {
                            sum = 0;
                        }

                        mWeight.setText(String.valueOf(sum));
                    }
                });

                plusR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current;

                        if (mReps.getText().toString().equals("")) {
                            current = 0;
                        } else {
                            // Reps are whole numbers: a decimal in the field makes parseInt throw.
                            current = Integer.parseInt(mReps.getText().toString());
                        }

                        int sum = current + 1;

                        mReps.setText(String.valueOf(sum));
                    }
                });

                minusR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current;

                        if (mReps.getText().toString().equals("")) {
                            current = 0;
                        } else {
                            current = Integer.parseInt(mReps.getText().toString());
                        }

                        int sum = current - 1;

                        // Clamped at zero so repeated taps on an empty or 0 field stay at "0".
                        if (sum < 0) {
                            sum = 0;
                        }

                        mReps.setText(String.valueOf(sum));
                    }
                });

                editStep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the step dialog on top of this one; the new step is used by the
                        // next plus or minus tap.
                        changeWeightStep();
                    }
                });

                // The dialog must exist before its show listener is set, since the listener looks
                // up the dialog's buttons.
                final AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        // getButton only returns the buttons once the dialog is shown, which is
                        // why the listeners are attached in onShow.
                        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                        positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                        negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                imm.hideSoftInputFromWindow(mWeight.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mReps.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mNote.getWindowToken(), 0);
                                // A lone "." is rejected and the dialog stays open; any other text
                                // goes to addSetForDay, which turns empty fields into "0".
                                if (!mWeight.getText().toString().equals(".")) {

                                    addSetForDay(mWeight.getText().toString(),
                                            mReps.getText().toString(), mNote.getText().toString());

                                    // When timerOn() is true, TimerService is started with the
                                    // start action, the current length in milliseconds, the
                                    // exercise id and the toolbar subtitle; a null subtitle is
                                    // sent as "".
                                    if (timerOn()) {
                                        Intent intent = new Intent(getActivity(), TimerService.class);
                                        intent.setAction("com.torvelin.fitjournal_ru.start");
                                        intent.putExtra("time", timerTime);
                                        intent.putExtra("id", exercise.getId());
                                        if (activity.getSupportActionBar().getSubtitle() != null) {
                                            intent.putExtra("comment", activity.getSupportActionBar().getSubtitle());
                                        } else {
                                            intent.putExtra("comment", "");
                                        }
                                        getActivity().startService(intent);
                                    }

                                    // The dialog closes only after a set has been saved, never
                                    // when "." was entered.
                                    alertDialog.cancel();
                                }
                            }
                        });
                        negative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imm.hideSoftInputFromWindow(mWeight.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mReps.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mNote.getWindowToken(), 0);
                                alertDialog.cancel();
                            }
                        });
                    }
                });

                // Touching outside does not close it, so only the two buttons end the dialog.
                alertDialog.setCanceledOnTouchOutside(false);

                alertDialog.show();

            }
            // Asks for the rest time in seconds; the field is pre-filled with 60 whatever the
            // saved value is.
            if (v == editTimer) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.dialog_timer, null);
                // Alert Dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final EditText mEdit = (EditText) promptsView.findViewById(R.id.timer_time);
                mEdit.setSelection(mEdit.getText().length());
                mEdit.setText(String.valueOf(60));
                alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_ok), null);

                alertDialogBuilder.setNegativeButton(context.getString(R.string.dialog_cancel), null);
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                        positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                        negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                                String sTime = mEdit.getText().toString();
                                // Appending "000" turns seconds into milliseconds by text: "45"
                                // becomes "45000"; an empty field gives "000", so 0, and
                                // non-digits make parseInt throw. The same string is stored so
                                // that getTimerValue reads it back as milliseconds.
                                timerTime = Integer.parseInt(sTime + "000");
                                timerView.setText(sTime);
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putString("timer", sTime + "000");
                                editor.apply();
                                alertDialog.cancel();
                            }
                        });

                        negative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                                alertDialog.cancel();
                            }
                        });
                    }
                });
                alertDialog.show();
            }
            // Sends the stop action with the same extras as a start, but with an empty comment.
            if (v == stopTimer) {
                Intent intent = new Intent(getActivity(), TimerService.class);
                intent.setAction("com.torvelin.fitjournal_ru.stop");
                intent.putExtra("time", timerTime);
                intent.putExtra("id", exercise.getId());
                intent.putExtra("comment", "");
                activity.startService(intent);
            }
            // The arrows are only visible while StartWorkoutService runs; each sends just an
            // action, with no extras.
            if (v == nextEx) {
                Intent intent = new Intent(getActivity(), StartWorkoutService.class);
                intent.setAction("com.torvelin.fitjournal_ru.next");
                activity.startService(intent);
            }
            if (v == prevEx) {
                Intent intent = new Intent(getActivity(), StartWorkoutService.class);
                intent.setAction("com.torvelin.fitjournal_ru.previous");
                activity.startService(intent);
            }
            if (v == editDate) {
                changeDate();
            }

        }

        /**
         * Both receivers are registered on every resume and only unregistered in onDestroy, so
         * they stay registered while the fragment is paused; any registration error is ignored.
         */
        @Override
        public void onResume() {
            super.onResume();
            try {
                // br handles the timer action and nextPrevious handles the workout action; each
                // filter matches only its exact action string.
                getActivity().registerReceiver(br, new IntentFilter("com.torvelin.fitjournal_ru.TimerService"));
                getActivity().registerReceiver(nextPrevious, new IntentFilter("com.torvelin.fitjournal_pro.StartWorkoutService"));
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, and that exception is swallowed here.
                getActivity().unregisterReceiver(br);
                getActivity().unregisterReceiver(nextPrevious);
            } catch (Exception ignored) {
            }
        }

        private BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateGUI(intent);
            }
        };

        private BroadcastReceiver nextPrevious = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshActivity(intent);
            }
        };

        /**
         * The countdown arrives in milliseconds and is shown in whole seconds by integer division:
         * 45500 shows as 45. A missing countdown extra shows 0.
         */
        private void updateGUI(Intent intent) {
            if (intent.getExtras() != null) {
                timerView.setText(String.valueOf(intent.getLongExtra("countdown", 0) / 1000));
            }
        }

        /**
         * Reopens this activity for the exercise named in the broadcast, using the same extra keys
         * onCreate reads; a missing id falls back to 1. The current activity is finished first and
         * the new one starts without an animation.
         */
        private void refreshActivity(Intent intent) {
            if (intent.getExtras() != null) {
                int exerciseId = intent.getIntExtra("exercise", 1);
                String exerciseComment = intent.getStringExtra("comment");
                Intent start = new Intent(context, StartWorkoutActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("OPEN_EXERCISE_ID", exerciseId);
                bundle.putString("OPEN_EXERCISE_COMMENT", exerciseComment);
                start.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                start.putExtras(bundle);
                getActivity().finish();
                context.startActivity(start);
            }
        }

        /**
         * Compares a new weight with the best stored weight for the exercise and returns the gap
         * with one decimal, or "0" when it is not above the best. With a best of 100, 102.5 gives
         * "2.5" and 95 gives "0"; with no rows MAX is null and the result is "0". String.format
         * uses the default locale, so the decimal separator can be a comma.
         */
        public String getDifference(int exId, Float value) {

            String difference = "0";
            Cursor bestResult = database.rawQuery("SELECT MAX(CAST(result_weight AS FLOAT)) " +
                    " FROM personal_results " +
                    " WHERE exercise_id = " + exId, null);
            bestResult.moveToFirst();
            if (bestResult.getString(0) != null) {
                String maxValS = bestResult.getString(0);
                Float maxVal = Float.parseFloat(maxValS);
                if (value - maxVal > 0) {
                    Float result = value - maxVal;
                    difference = String.format("%.1f", result);
                }
            }
            bestResult.close();

            return difference;
        }

        /**
         * Returns one more than the largest _id in personal_results, or 1 when the table is empty;
         * addSetForDay uses it as the id of the Set added to the shown list.
         */
        public int getMaxId() {
            Cursor getId = database.rawQuery("SELECT MAX(_id) FROM personal_results", null);
            getId.moveToFirst();
            int index;
            if (getId.getString(0) == null) {
                index = 1;
                getId.close();
            } else {
                index = getId.getInt(0) + 1;
                getId.close();
            }

            return index;
        }

        /**
         * Empty inputs become "0". The weight is rounded to one decimal with HALF_UP, so 42.25
         * becomes 42.3, and then written with Float.toString, so 40 becomes "40.0". The id and the
         * difference are computed before the insert, so the comparison is only against earlier
         * results. Reps are stored as typed.
         */
        public void addSetForDay(String weightPar, String repPar, String comment) {

            if (weightPar.equals("")) weightPar = "0";
            if (repPar.equals("")) repPar = "0";

            // new BigDecimal of a float uses its exact binary value, so a float like 0.15f, which
            // is slightly above 0.15, rounds to 0.2.
            Float weightF = new BigDecimal(Float.parseFloat(weightPar)).setScale(1, RoundingMode.HALF_UP).floatValue();

            int id = getMaxId();

            String sDifference = getDifference(exercise.getId(), weightF);

            String sWeight = weightF.toString();

            Set item = new Set(id, sWeight, repPar, comment, sDifference);

            rowItems.add(item);

            dbOpenHelper.addSetForDay(database, exercise.getId(), sWeight, repPar, sysdate,
                    comment, sDifference);
            // The adapter holds this same rowItems list, so notifying it is enough to show the
            // appended set.
            adapter.notifyDataSetChanged();

            todayNoData.setVisibility(View.GONE);

        }

        /**
         * Edits the "weight_step" setting that the plus and minus weight buttons read on every
         * tap. The field starts with the current step; an empty field keeps the dialog open, and
         * text such as "." makes parseFloat throw.
         */
        public void changeWeightStep() {
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.dialog_change_step, null);
            // Alert Dialog
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            final EditText mEdit = (EditText) promptsView.findViewById(R.id.value_step);
            float current = mSettings.getFloat("weight_step", 2.5f);
            mEdit.setText(String.valueOf(current));
            alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_ok), null);

            alertDialogBuilder.setNegativeButton(context.getString(R.string.dialog_cancel), null);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                    negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mEdit.getText().toString().equals("")) {
                                imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                                float value = Float.parseFloat(mEdit.getText().toString());
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putFloat("weight_step", value);
                                editor.apply();
                                alertDialog.cancel();
                            }
                        }
                    });

                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                            alertDialog.cancel();
                        }
                    });
                }
            });
            alertDialog.show();

        }

        /**
         * Lets the user pick the working date. On OK the formatted date is saved to "sysdate", the
         * sets for that date are reloaded into a new list and a new adapter, the empty-state label
         * is shown or hidden to match, and the date label is updated through convertDate. The
         * previous-workout list is left as first loaded.
         */
        public void changeDate() {
            Dialog.Builder builder = new DatePickerDialog.Builder() {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();

                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putString("sysdate", FORMATTER.format(dialog.getDate()));
                    editor.apply();

                    // Read back from the settings so the field matches exactly what was saved for
                    // other screens.
                    sysdate = mSettings.getString("sysdate", "");

                    rowItems = dbOpenHelper.getSetsForDay(database, sysdate,
                            exercise.getId());
                    if (rowItems.size() > 0) {
                        todayNoData.setVisibility(View.GONE);
                    } else {
                        todayNoData.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is needed because rowItems now points to a new list; later
                    // calls to addSetForDay append to that list.
                    adapter = new StartWorkoutRecycler(context, rowItems, exercise, sysdate);
                    setList.setAdapter(adapter);

                    todayDate.setText(convertDate(FORMATTER.format(dialog.getDate())));

                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {

                    super.onNegativeActionClicked(fragment);
                }
            };

            builder.positiveAction(resources.getString(R.string.dialog_ok))
                    .negativeAction(resources.getString(R.string.dialog_cancel));

            DialogFragment fragment = DialogFragment.newInstance(builder);
            // Shown only while the fragment is attached, since it uses the activity's fragment
            // manager.
            if (isAdded()) {
                fragment.show(activity.getSupportFragmentManager(), null);
            }
        }
    }
}
