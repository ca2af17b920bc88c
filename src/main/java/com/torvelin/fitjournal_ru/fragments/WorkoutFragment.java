/*
 * Shows one routine's exercises in a reorderable list and lets the user start or finish a timed
 * workout from a floating button. The routine id comes from the fragment arguments;
 * onActivityCreated loads the routine from the database and hands it to a WorkoutRecycler with a
 * touch helper. The button follows StartWorkoutService.isRunning: starting saves the start time,
 * date and routine id in settings and launches the service and exercise screen, while finishing
 * reads the start time back to record the duration. Exercises picked on AddingTypesFragment arrive
 * through the AppMediator notification and go into both the database and the exercises list. The
 * menu adds, shares or copies the routine.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.StartWorkoutService;
import com.torvelin.fitjournal_ru.activities.StartWorkoutActivity;
import com.torvelin.fitjournal_ru.adapters.WorkoutRecycler;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.models.Routine;
import com.torvelin.fitjournal_ru.utilities.AppMediator;
import com.torvelin.fitjournal_ru.utilities.AppMediatorInterface;
import com.torvelin.fitjournal_ru.utilities.OpenWorkoutSeparator;
import com.torvelin.fitjournal_ru.utilities.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class WorkoutFragment extends BaseFragment implements AppMediatorInterface {
    /**
     * Read from the "ROUTINE_ID" argument in onActivityCreated, 0 when the argument is missing.
     */
    private long routineId;
    private RecyclerView recycler;
    private WorkoutRecycler mAdapter;
    private FloatingActionButton startRoutine;
    private Routine routine;
    /**
     * Taken from the loaded routine. startWorkout reads its first element, and
     * onAppMediatorNotification appends to it.
     */
    private ArrayList<Exercise> exercises;
    /**
     * Formatted start date, also stored under "sysdate", where stopWorkout reads it back as the
     * key for the recorded duration.
     */
    private String sysdate;
    /**
     * Requested in onCreate. stopWorkout shows it only if it has loaded by then, and then requests
     * the next one.
     */
    private InterstitialAd mInterstitialAd;
    private int adCounter;

    public WorkoutFragment() {
        //required constructor
    }

    /**
     * @param routineId Parameter 1.
     * @return A new instance of fragment WorkoutFragment.
     */
    public static WorkoutFragment newInstance(long routineId) {
        // The id travels in the arguments Bundle rather than a field, so it survives the system
        // recreating the fragment.
        WorkoutFragment fragment = new WorkoutFragment();
        Bundle args = new Bundle();
        args.putLong("ROUTINE_ID", routineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment, as onDestroy removes it; onActivityCreated runs again each
        // time the view comes back from the back stack.
        AppMediator.addObserver(this);

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_workout_open, container, false);

        // Without this, onCreateOptionsMenu is never called and the routine menu does not appear.
        setHasOptionsMenu(true);

        recycler = ( RecyclerView ) rootView.findViewById(R.id.rvExampleGrid);

        startRoutine = ( FloatingActionButton ) rootView.findViewById(R.id.start_routine);

        // Chooses the icon from the service state, so coming back here during a workout shows the
        // finish icon.
        if(StartWorkoutService.isRunning){
            startRoutine.setImageDrawable(resources.getDrawable(R.drawable.ic_finish_workout));
        }else{
            startRoutine.setImageDrawable(resources.getDrawable(R.drawable.ic_start_workout));
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides the button on any downward scroll, or on an upward scroll while it is
                // shown. The idle check below brings it back once scrolling stops.
                if (dy > 0 || (dy < 0 && startRoutine.isShown()))
                    startRoutine.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startRoutine.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        startRoutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(StartWorkoutService.isRunning){
                    stopWorkout();
                } else {
                    // startWorkout opens the first exercise, so an empty routine must never reach it.
                    if (mAdapter.getItemCount() != 0)
                        startWorkout();
                }
            }
        });

        // The routine is reloaded from the database each time the view is rebuilt, for example
        // when returning from the add-exercise screen.
        routineId = getArguments().getLong("ROUTINE_ID", 0);
        //get exercises from DB
        routine = dbOpenHelper.getRoutineById(database, routineId);
        // shareRoutine reads this title back as the heading of the shared text.
        getActivity().setTitle(routine.getName());

        showWorkouts(routine);
    }

    @Override
    public void onResume() {
        super.onResume();


        // mAdapter is still null if the view was never set up. Otherwise this redraws the list,
        // picking up exercises appended while another screen was shown.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppMediator.removeObserver(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_open_workout, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.add_exercise_to_workout:
                goToAddExercise();
                break;
            case R.id.share_routine:
                shareRoutine();
                break;
            case R.id.copy_workout:
                copyRoutine();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Builds a vertical list over the routine. SimpleItemTouchHelperCallback wraps the adapter so
     * drag and swipe gestures on the rows reach it.
     */
    public void showWorkouts(Routine routine) {
        exercises = routine.getExercises();
        mAdapter = new WorkoutRecycler(context, routine);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.addItemDecoration(new OpenWorkoutSeparator(context, LinearLayoutManager.VERTICAL));
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setAdapter(mAdapter);
        recycler.setHasFixedSize(true);

        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(mAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recycler);
    }

    public void goToAddExercise() {
        // "routine" is the same string onAppMediatorNotification expects as the notification name.
        Fragment adding_types = AddingTypesFragment.newInstance("routine");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
                R.anim.exit_to_right);
        // Replacing the content and adding to the back stack lets Back return here, and that
        // return rebuilds this view.
        ft.replace(R.id.content_frame, adding_types, "adding_types");
        ft.addToBackStack(null);
        ft.commit();
    }
    public void shareRoutine(){
        String shareBody;
        int counter = 0;
        // The activity title is the routine name. With exercises Squat and Press, the body is
        // "Title\n0. Squat - c1\n1. Press\n", numbered from 0.
        // An exercise without a comment gives its name alone.
        shareBody = getActivity().getTitle().toString() +"\n";

        ArrayList<Exercise> exercises = routine.getExercises();
        for(Exercise e: exercises){
            shareBody += (counter++) +". "+ e.getName() + (e.getComment() == null ? "" : " - " + e.getComment()) + "\n";
        }


        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_title)));

    }
    public void copyRoutine(){
        // Tries the names "Name(1)" through "Name(10)" among the program's routines and copies
        // into the first one that is free. If all ten exist, nothing is copied and the screen
        // stays open.
        for(int a=0; a<10;a++){
            String name = routine.getName()+"("+String.valueOf(a+1)+")";
            // Counts rows with the candidate name inside the same program. For routine "Legs",
            // "Legs(1)" is tried first, then "Legs(2)" if it exists.
            if(DatabaseUtils.queryNumEntries(database, "p_routines", "name = ? AND program_id = ?",
                    new String[]{name, String.valueOf(routine.getProgramId())}) == 0){

                // The copy takes the routine's comment and its exercises in the order shown.
                database.beginTransaction();
                try {
                    // If addRoutine throws, setTransactionSuccessful is skipped and endTransaction
                    // rolls the insert back.
                    dbOpenHelper.addRoutine(database, name, routine.getComment(), exercises, routine.getProgramId());
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                // Leaves this screen only after a copy was made.
                getActivity().onBackPressed();
                break;
            }
        }
    }


    @Override
    public void onAppMediatorNotification(Object sender, Object data, String notificationName) {

        if (sender instanceof AddingTypesFragment) {
            // The data is expected to be the Integer exercise id.
            int id = (Integer) data;
            if (notificationName.equals("routine")) {
                // Duplicates are checked against the routine's list, which takes each added
                // exercise too, so an id already in the routine is not inserted twice.
                if(!exerciseExists(id)) {
                    // The row is written first, then the short form is appended in memory so the
                    // list and startWorkout see it without a reload.
                    dbOpenHelper.addExerciseToRoutine(database, routineId, id);
                    exercises.add(dbOpenHelper.getExerciseShort(id));
                }

            }
        }
    }

    /**
     * Linear scan by id. A null list, before the routine is loaded, counts as not found.
     */
    public boolean exerciseExists(int id){
        if(exercises!=null) {
            for (int i = 0; i < exercises.size(); i++) {
                if (exercises.get(i).getId() == id)
                    return true;
            }
            return false;
        }else
            return false;

    }

    private void startWorkout(){

        Date date = new Date();
        // FORMATTER and mSettings are inherited from BaseFragment.
        sysdate = FORMATTER.format(date);

        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString("sysdate", sysdate);
        // stopWorkout subtracts this millisecond timestamp from the time of finishing.
        editor.putLong("start_timer", System.currentTimeMillis());
        // The service and Home's continue button read the routine's exercises through this id.
        editor.putLong("active_routine", routineId);
        // apply updates the in-memory settings at once and writes them to disk in the background.
        editor.apply();

        // The service starts at the routine's first exercise, which the activity opens too.
        Intent startIntent = new Intent(getActivity(), StartWorkoutService.class);
        startIntent.setAction("com.torvelin.fitjournal_ru.startforeground");
        getActivity().startService(startIntent);

        Intent intent = new Intent(getActivity(), StartWorkoutActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("OPEN_EXERCISE_ID",exercises.get(0).getId());
        intent.putExtras(extras);
        startActivity(intent);

        // Only the icon changes here. The click handler decides between start and stop from
        // StartWorkoutService.isRunning.
        startRoutine.setImageDrawable(resources.getDrawable(R.drawable.ic_finish_workout));
    }

    private void stopWorkout(){

        Intent stopIntent = new Intent(context, StartWorkoutService.class);
        stopIntent.setAction("com.torvelin.fitjournal_ru.stopforeground");
        getActivity().startService(stopIntent);

        // With no saved start, the default of 0 makes the duration span the whole epoch time.
        long startTime = mSettings.getLong("start_timer", 0);
        long endTime = System.currentTimeMillis();
        long millis = endTime - startTime;

        // Hours are not wrapped, but minutes and seconds are. For example, 3,725,000 ms gives 1
        // hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, so "01:02:05".
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));

        // The duration is stored under the date string saved at start, or "" if none was saved.
        dbOpenHelper.addDuration(database,mSettings.getString("sysdate",""), millis);
        startRoutine.setImageDrawable(resources.getDrawable(R.drawable.ic_start_workout));

        getActivity().onBackPressed();
        toastLong(resources.getString(R.string.workout_finished) +" " + hms);
        // An ad that has not finished loading is skipped rather than waited for.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            adCounter = 0;
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
}
