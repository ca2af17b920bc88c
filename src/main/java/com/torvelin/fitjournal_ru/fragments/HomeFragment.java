/*
 * Builds the home dashboard: onCreateView inflates the layout and getViews binds the widgets and
 * click listeners, then onActivityCreated fills them from shared settings and SQLite queries over
 * personal_results, personal_measurements and workout_duration. Three slot boxes show the highest
 * recorded result_weight of the exercise ids saved under slot1, slot2 and slot3, plus their sum.
 * The goal box shows the goal minus the latest weight, so getStats must run before getGoalWeight.
 * A pie chart counts results per muscle group. Taps open exercise statistics, a goal dialog or a
 * hint dialog, or resume or finish a running workout.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.tutoshowcase.TutoShowcase;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.StartWorkoutService;
import com.torvelin.fitjournal_ru.activities.LogActivity;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.models.ActiveWorkout;
import com.rey.material.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so one onClick handles every box and button tap by
 * comparing the tapped view with the stored fields.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Display labels; what each one shows is set in the fill methods, e.g. getInfoTodayWeek writes
     * counts of distinct result dates into liftedWeight* and summed durations as hours and minutes
     * into reps*.
     */
    private TextView slot1, benchMeasure, slot2, deadMeasure, slot3, squatMeasure, sum, sumMeasure,
                     weightMeasure, currentWeight, goalWeight, liftedWeightToday, repsToday, liftedWeightWeek, repsWeek,
                     distanceToday, durationToday, distanceWeek, durationWeek, distanceMeasure, durationMeasure,
                     notes;
    private LinearLayout notesCard;
    private LinearLayout benchLayout, deadLayout, squatLayout, goalLayout, activeLayout;
    private MainActivity activity;
    private Button info;
    private PieChart mChart;
    private TextView slot1Text, slot2Text, slot3Text;
    private TextView finishWorkout, continueWorkout;
    private TextView exerciseName;

    /**
     * Parallel lists filled by getMuscleAndCount: index i pairs a muscle name with its result
     * count, and configureChart creates both anew on each call.
     */
    private List<String> muscleNames;
    private List<Integer> exerCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Lets onCreateOptionsMenu add the menu_personal items, including the share action, to the
        // toolbar.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Binds every field here so they are all set before onActivityCreated reads or writes
        // them.
        getViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be MainActivity; the drawer tutorial and the workout
        // transaction use its extra accessors.
        activity = (MainActivity) getActivity();
        activity.setTitle(mScreenTitles[0]);

        // The mass unit goes into all four strength labels and the goal label; the distance unit
        // goes into the cardio label.
        String unitsMass = getWeightUnit();
        String unitDis = getDisUnit();

        // Подставляем единицу в название поля (фунты или килограммы)
        benchMeasure.setText(unitsMass);
        deadMeasure.setText(unitsMass);
        squatMeasure.setText(unitsMass);
        sumMeasure.setText(unitsMass);
        weightMeasure.setText("(" + unitsMass + ")");
        durationMeasure.setText("(" + resources.getString(R.string.minutes) + ")");
        distanceMeasure.setText("(" + unitDis + ")");

        // Выводим заметку при запуске, если она создана
        String note = mSettings.getString("note", "");
        // When the note setting is absent or blank the card is hidden, otherwise it shows the
        // saved text.
        if (note.equals("")) {
            notesCard.setVisibility(View.GONE);
        } else {
            notesCard.setVisibility(View.VISIBLE);
            notes.setText(note);
        }

        // Запускаем методы для вывода данных
        getForceIndicators();
        getStats();
        getGoalWeight();
        getInfoTodayWeek();

        // Если есть запущенная тренировка - выводим кнопку
        if (StartWorkoutService.isRunning) {
            activeLayout.setVisibility(View.VISIBLE);
            // Устанавливаем название текущего упражнения
            ActiveWorkout activeWorkout = ActiveWorkout.getInstance(activity);
            exerciseName.setText(activeWorkout.getCurrentExercise().getName());
        } else {
            activeLayout.setVisibility(View.GONE);
        }

        // Делаем диаграмму
        configureChart();
        // The home tutorial is tied to the key "home" through showOnce, and its OK button chains
        // to the drawer tutorial.
        showWelcomeTuto();


    }

    // Приветственный тур
    private void showWelcomeTuto() {
        // The showcase is final so the anonymous listener can dismiss it before starting the
        // drawer tutorial.
        final TutoShowcase showcase = TutoShowcase.from(activity);
        showcase.setContentView(R.layout.tutorial_home)
                .onClickContentView(R.id.tuto_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showcase.dismiss();
                        showDrawerTuto();
                    }
                }).showOnce("home");
    }

    // Обучение левой выдвигающейся панели
    private void showDrawerTuto() {
        // Opens the drawer and scrolls its list toward the end before pointing a second showcase,
        // keyed "drawer", at the list view.
        activity.getDrawer().openDrawer(Gravity.START);
        activity.getNavDrawerList().smoothScrollToPosition(activity.getNavDrawerList().getChildCount());
        TutoShowcase.from(activity).setContentView(R.layout.tutorial_drawer)
                .on(activity.getNavDrawerList())
                .showOnce("drawer");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_personal, menu);
    }

    // Логика меню Toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home goes back through the activity and share is handled here; other ids go to the
        // superclass so their handlers still run.
        switch (item.getItemId()) {
            // Кнопка назад
            case android.R.id.home:
                getActivity().onBackPressed();
                result = true;
                break;
            case R.id.action_share:
                shareApp();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    /**
     * Sends the share text as plain text through a system chooser titled by share_title, so the
     * user picks the receiving app.
     */
    public void shareApp() {
        String shareBody = resources.getString(R.string.share_app);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_title)));
    }

    // Находим view вью
    public void getViews(View rootView) {
        slot1 = (TextView) rootView.findViewById(R.id.bench_press);
        benchMeasure = (TextView) rootView.findViewById(R.id.bench_measure);
        slot2 = (TextView) rootView.findViewById(R.id.dead_lift);
        deadMeasure = (TextView) rootView.findViewById(R.id.dead_measure);
        slot3 = (TextView) rootView.findViewById(R.id.squat);
        squatMeasure = (TextView) rootView.findViewById(R.id.squat_measure);
        sum = (TextView) rootView.findViewById(R.id.sum);
        sumMeasure = (TextView) rootView.findViewById(R.id.sum_measure);
        weightMeasure = (TextView) rootView.findViewById(R.id.weight_measure);
        currentWeight = (TextView) rootView.findViewById(R.id.current_weight);
        goalWeight = (TextView) rootView.findViewById(R.id.goal_weight);
        liftedWeightToday = (TextView) rootView.findViewById(R.id.lifted_weight_today);
        liftedWeightWeek = (TextView) rootView.findViewById(R.id.lifted_weight_week);
        repsToday = (TextView) rootView.findViewById(R.id.reps_today);
        repsWeek = (TextView) rootView.findViewById(R.id.reps_week);
        distanceToday = (TextView) rootView.findViewById(R.id.distance_today);
        distanceWeek = (TextView) rootView.findViewById(R.id.distance_week);
        durationToday = (TextView) rootView.findViewById(R.id.duration_today);
        durationWeek = (TextView) rootView.findViewById(R.id.duration_week);
        distanceMeasure = (TextView) rootView.findViewById(R.id.distance_measure);
        durationMeasure = (TextView) rootView.findViewById(R.id.duration_measure);
        notes = (TextView) rootView.findViewById(R.id.note);
        notesCard = (LinearLayout) rootView.findViewById(R.id.card_notes);
        info = (Button) rootView.findViewById(R.id.show_info);
        slot1Text = (TextView) rootView.findViewById(R.id.slot1_text);
        slot2Text = (TextView) rootView.findViewById(R.id.slot2_text);
        slot3Text = (TextView) rootView.findViewById(R.id.slot3_text);
        finishWorkout = (TextView) rootView.findViewById(R.id.finish_workout);
        continueWorkout = (TextView) rootView.findViewById(R.id.continue_workout);
        exerciseName = (TextView) rootView.findViewById(R.id.exercise_name);
        benchLayout = (LinearLayout) rootView.findViewById(R.id.bench_layout);
        deadLayout = (LinearLayout) rootView.findViewById(R.id.dead_layout);
        squatLayout = (LinearLayout) rootView.findViewById(R.id.squat_layout);
        goalLayout = (LinearLayout) rootView.findViewById(R.id.goal_layout);
        activeLayout = (LinearLayout) rootView.findViewById(R.id.active_workout_layout);
        mChart = (PieChart) rootView.findViewById(R.id.pie_chart);

        // Only these seven views reach onClick; the other labels are display-only.
        benchLayout.setOnClickListener(this);
        deadLayout.setOnClickListener(this);
        squatLayout.setOnClickListener(this);
        goalLayout.setOnClickListener(this);
        info.setOnClickListener(this);
        finishWorkout.setOnClickListener(this);
        continueWorkout.setOnClickListener(this);

    }

    /**
     * Styles the chart, loads the muscle counts and animates them in; the lists are recreated
     * first so a repeat call does not append to entries from an earlier run.
     */
    public void configureChart() {
        muscleNames = new ArrayList<>();
        exerCount = new ArrayList<>();

        // Text the chart draws when it has no data to show.
        mChart.setNoDataText(getResources().getString(R.string.no_data_analise));
        // Percent mode together with PercentFormatter turns counts into shares: counts 3 and 1 are
        // drawn as 75% and 25%.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setDrawHoleEnabled(false);
        mChart.setDrawCenterText(false);

        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setCenterTextSize(10);

        getMuscleAndCount();

        // getMuscleAndCount adds to both lists in the same step, so their sizes match and setData
        // can index them in parallel.
        if(muscleNames.size() == exerCount.size()) {
            try {
                setData(muscleNames, exerCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Animates the slices along the Y axis over 850 ms with an ease-in-out curve.
        mChart.animateY(850, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setYEntrySpace(6f);

    }

    /**
     * Joins each result to its exercise row and groups by muscle, so each muscle gets the number
     * of result rows logged for its exercises, e.g. two results of one exercise and one of another
     * on the same muscle give 3; results with no matching exercise row drop out of the join.
     */
    public void getMuscleAndCount() {
        Cursor pieData = database.rawQuery("SELECT " + getExerciseTable() + ".muscle, COUNT(personal_results.exercise_id) FROM " +
                "personal_results, " + getExerciseTable() + " WHERE personal_results.exercise_id = " +
                getExerciseTable() + "._id GROUP BY " + getExerciseTable() + ".muscle", null);
        // On an empty result moveToFirst leaves the cursor past the end, so the isAfterLast check
        // skips the loop entirely.
        pieData.moveToFirst();
        if(!pieData.isAfterLast()) {
            do {
                // Rows with a null or empty muscle are skipped, so those results get no slice.
                if(pieData.getString(0) == null || pieData.getString(0).equals("")) {
                    // Пропускаем, если мышцы нет
                }
                else {
                    muscleNames.add(pieData.getString(0));
                    exerCount.add(pieData.getInt(1));
                }

            } while (pieData.moveToNext());
        }

        pieData.close();
    }

    /**
     * Builds one PieEntry per index, taking the value from exerCount and the label from
     * muscleNames, then styles the data set and redraws the chart.
     */
    private void setData(List<String> muscleNames, List<Integer> exerCount) {

        int count = muscleNames.size();

        ArrayList<PieEntry> yVals1 = new ArrayList<>();

        for (int i = 0; i < count ; i++)
            yVals1.add(new PieEntry(exerCount.get(i), muscleNames.get(i)));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<>();

        // Seven colours; the data set cycles through them in order when there are more slices than
        // colours.
        colors.add(getResources().getColor(R.color.primary));
        colors.add(getResources().getColor(R.color.accent));
        colors.add(getResources().getColor(R.color.btn_record));
        colors.add(getResources().getColor(R.color.reg_log_btn));
        colors.add(getResources().getColor(R.color.btn_alert));
        colors.add(getResources().getColor(R.color.login_back));
        colors.add(getResources().getColor(R.color.primary_light));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // Forces a redraw so the new data appears.
        mChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Each slot box opens statistics for the exercise id saved under its slot key, with the
        // same defaults getForceIndicators uses, so a box and its statistics refer to the same
        // exercise.
        if (v == benchLayout)
            goToStats(mSettings.getInt("slot1", 3));

        if (v == deadLayout)
            goToStats(mSettings.getInt("slot2", 290));

        if (v == squatLayout)
            goToStats(mSettings.getInt("slot3", 277));

        if (v == goalLayout)
            openGoalDialog();

        // Shows a hint dialog whose text comes from pro_change_home_exercise.
        if (v == info) {
            // Вывод подсказки
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.dialog_show_info, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            final TextView text = (TextView) promptsView.findViewById(R.id.info);
                text.setText(resources.getString(R.string.pro_change_home_exercise));
            // The null listener is replaced in onShow, because getButton only returns the button
            // once the dialog is shown; the colour is set there for the same reason.
            alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_ok), null);

            final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        // При нажатии кнопки закрываем диалог
                        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                            positive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closes the dialog through its cancel path.
                                    dialog.cancel();
                                }
                            });
                    }
                });
                alertDialog.show();
        }

        if (v == finishWorkout) {
            // Открываем LogActivity
            Bundle finish = new Bundle();
                finish.putString("LOG_DATE", getSysdate());
                finish.putString("FINISH_WORKOUT", "yes");
            Intent finishIntent = new Intent(getActivity(), LogActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so LogActivity becomes its
                // root and back does not return to this screen.
                finishIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finishIntent.putExtras(finish);
            startActivity(finishIntent);
        }

        if (v == continueWorkout) {
            // Продолжаем тренировку в WorkoutFragment
            long routineId = mSettings.getLong("active_routine", 0);
            Fragment fragment = WorkoutFragment.newInstance(routineId);
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right);
                // Replacing content_frame and adding to the back stack lets back return to this
                // screen; the four animations cover forward and backward navigation.
                ft.replace(R.id.content_frame, fragment, "open_workout");
                ft.addToBackStack(null);
            ft.commit();
        }
    }

    // Получаем основные показатели пользователя
    public void getForceIndicators() {
        // Slot exercise ids come from settings with the same defaults onClick uses.
        int slot1Ex, slot2Ex, slot3Ex;
        slot1Ex = mSettings.getInt("slot1", 3);
        slot2Ex = mSettings.getInt("slot2", 290);
        slot3Ex = mSettings.getInt("slot3", 277);
        Cursor getSlot1, getSlot2, getSlot3;

        editor = mSettings.edit();

        // An aggregate without GROUP BY always returns one row; its value is null when the
        // exercise has no results, and then the slot keeps its current text.
        getSlot1 = database.rawQuery("SELECT MAX(CAST(result_weight AS FLOAT)) FROM personal_results WHERE exercise_id = ?", new String[]{String.valueOf(slot1Ex)});
        getSlot1.moveToFirst();
        if (getSlot1.getString(0) != null) slot1.setText(getSlot1.getString(0));
        getSlot1.close();
        getSlot2 = database.rawQuery("SELECT MAX(CAST(result_weight AS FLOAT)) FROM personal_results WHERE exercise_id = ?", new String[]{String.valueOf(slot2Ex)});
        getSlot2.moveToFirst();
        if (getSlot2.getString(0) != null) slot2.setText(getSlot2.getString(0));
        getSlot2.close();
        getSlot3 = database.rawQuery("SELECT MAX(CAST(result_weight AS FLOAT)) FROM personal_results WHERE exercise_id = ?", new String[]{String.valueOf(slot3Ex)});
        getSlot3.moveToFirst();
        if (getSlot3.getString(0) != null) slot3.setText(getSlot3.getString(0));
        getSlot3.close();

        Cursor getSlot1Name, getSlot2Name, getSlot3Name;
        // Если в базе есть упражнения, то будут выведены их названия
        getSlot1Name = database.rawQuery("SELECT name FROM " + getExerciseTable() + " WHERE _id = ?", new String[]{String.valueOf(slot1Ex)});
            getSlot1Name.moveToFirst();
            if (getSlot1Name.getCount() != 0 && getSlot1Name.getString(0) != null) {
                slot1Text.setText(getSlot1Name.getString(0));
                editor.putString("slot1Name", getSlot1Name.getString(0));
                editor.apply();
            }
            getSlot1Name.close();
        getSlot2Name = database.rawQuery("SELECT name FROM " + getExerciseTable() + " WHERE _id = ?", new String[]{String.valueOf(slot2Ex)});
            getSlot2Name.moveToFirst();
            if (getSlot2Name.getCount() != 0 && getSlot2Name.getString(0) != null) {
                slot2Text.setText(getSlot2Name.getString(0));
                editor.putString("slot2Name", getSlot2Name.getString(0));
                editor.apply();
            }
            getSlot2Name.close();
        getSlot3Name = database.rawQuery("SELECT name FROM " + getExerciseTable() + " WHERE _id = ?", new String[]{String.valueOf(slot3Ex)});
            getSlot3Name.moveToFirst();
            if (getSlot3Name.getCount() != 0 && getSlot3Name.getString(0) != null) {
                slot3Text.setText(getSlot3Name.getString(0));
                editor.putString("slot3Name", getSlot3Name.getString(0));
                editor.apply();
            }
            getSlot3Name.close();

        // Requires each slot text to parse as a float, since getSum calls Float.parseFloat on all
        // three.
        sum.setText(getSum(slot1.getText().toString(), slot2.getText().toString(), slot3.getText().toString()));
    }

    // Получаем суммарное значение
    public String getSum(String bench, String dead, String squat) {
        // For example 100.0, 180.0 and 140.0 give 420.0, returned through Float.toString.
        Float sum = Float.parseFloat(bench) + Float.parseFloat(dead) + Float.parseFloat(squat);
        return Float.toString(sum);
    }

    // Переключаем на фрагмент статистики по упражнению, в зависимости от нажатия на бокс
    public void goToStats(int exerciseId) {
        Fragment fragment;
        // Replaces the content with statistics for the given exercise id under the tag home_stats;
        // the back stack entry lets back return here.
        fragment = ExerciseStatsFragment.newInstance(exerciseId);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            ft.replace(R.id.content_frame, fragment, "home_stats");
            ft.addToBackStack(null);
        ft.commit();
    }

    public void getStats () {
        // Select weight from the latest weight measurement date
        Cursor getWeight = database.rawQuery("SELECT value FROM personal_measurements WHERE type = 'weight' AND measurement_date = (SELECT MAX(measurement_date) FROM personal_measurements WHERE type = 'weight')", null);
            getWeight.moveToFirst();
            // With no weight rows the count is 0 and the label keeps its current text.
            if (getWeight.getCount() != 0)
                currentWeight.setText(getWeight.getString(0));

            getWeight.close();
    }

    // Устанавливаем цель
    public void openGoalDialog() {
        // Set an EditText view to get user input
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_add_goal, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
        final EditText wEdit = (EditText) promptsView.findViewById(R.id.edit_goal_weight);
        alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Hides the keyboard opened for the input field before the dialog closes.
                        imm.hideSoftInputFromWindow(wEdit.getWindowToken(), 0);

                        editor = mSettings.edit();
                        editor.putString("goal_weight", wEdit.getText().toString());
                        editor.apply();
                        getGoalWeight();
                    }
                });
        alertDialogBuilder
                .setNegativeButton(context.getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                imm.hideSoftInputFromWindow(wEdit.getWindowToken(), 0);
                            }
                        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton returns the buttons only after show(), so the recolouring has to follow that
        // call.
        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            positive.setTextColor(context.getResources().getColor(R.color.primary_new));
            negative.setTextColor(context.getResources().getColor(R.color.primary_new));
    }

    public void getGoalWeight() {
        // Runs only once a goal is saved; the result is goal minus current weight, e.g. goal 75
        // and current 80.5 give -5.5, formatted to one decimal with the default locale.
        if (mSettings.contains("goal_weight")) {
            try {
                Float goal = Float.parseFloat(mSettings.getString("goal_weight", "0.0"));
                Float current = Float.parseFloat(currentWeight.getText().toString());
                Float result = goal - current;
                goalWeight.setText(String.format("%.1f", result));
            }
            catch (NumberFormatException e) {
                // An unparsable goal or current weight text shows this toast and leaves the goal
                // label unchanged.
                Toast.makeText(context, resources.getString(R.string.error_weight), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void getInfoTodayWeek() {
        // Counts distinct result dates equal to today's local date, so the value is 0 or 1 and
        // shows whether any result was logged today.
        Cursor getNumberWorkouts = database.rawQuery("SELECT COUNT(DISTINCT(result_date)) FROM personal_results WHERE result_date = strftime('%Y-%m-%d','now', 'localtime')", null);
        if (getNumberWorkouts.moveToFirst())
            liftedWeightToday.setText(getNumberWorkouts.getString(0));
        getNumberWorkouts.close();

        // BETWEEN is inclusive and the dates compare as YYYY-MM-DD text, so the range spans the
        // date seven days back through today, eight calendar dates.
        Cursor getNumberWeek = database.rawQuery("SELECT COUNT(DISTINCT(result_date)) FROM personal_results WHERE result_date between strftime('%Y-%m-%d','now','-7 days', 'localtime')" +
                " AND strftime('%Y-%m-%d','now', 'localtime')", null);
        if (getNumberWeek.moveToFirst())
            liftedWeightWeek.setText(getNumberWeek.getString(0));
        getNumberWeek.close();

        // IFNULL gives '0' when no duration row exists today; the sum is divided by 1000 and split
        // into hours and minutes, e.g. 5430000 gives 5430, that is 1 hour and 30 minutes.
        Cursor getDuration = database.rawQuery("SELECT IFNULL(SUM(CAST(duration AS INTEGER)), '0') FROM workout_duration WHERE date = strftime('%Y-%m-%d','now', 'localtime')", null);
        if (getDuration.moveToFirst()) {
            int duration = (getDuration.getInt(0)) / 1000;
            StringBuilder text = new StringBuilder();
            int hours = duration / 3600;
            int minutes = ((duration) - (hours*3600)) / 60;
            text.append(hours).append(resources.getString(R.string.summary_hour)).append(" ").append(minutes).append(resources.getString(R.string.summary_min));
            repsToday.setText(text);
        }
        getDuration.close();

        Cursor getDurationWeek = database.rawQuery("SELECT IFNULL(SUM(CAST(duration AS INTEGER)), '0') FROM workout_duration WHERE date BETWEEN strftime('%Y-%m-%d','now','-7 days', 'localtime')" +
                " AND strftime('%Y-%m-%d','now', 'localtime')", null);
        // The same hour and minute split as above, over the inclusive week range.
        if (getDurationWeek.moveToFirst()) {
            int duration = (getDurationWeek.getInt(0)) / 1000;
            StringBuilder text = new StringBuilder();
            int hours = duration / 3600;
            int minutes = ((duration) - (hours*3600)) / 60;
            text.append(hours).append(resources.getString(R.string.summary_hour)).append(" ").append(minutes).append(resources.getString(R.string.summary_min));
            repsWeek.setText(text);
        }
        getDurationWeek.close();

        // Info for cardio
        Cursor getDisToday = database.rawQuery("select total(cast(result_weight AS FLOAT)) from personal_results where result_date = strftime('%Y-%m-%d','now', 'localtime') " +
                "and exercise_id in (select _id from " + getExerciseTable() + " where muscle IN ('Кардио', 'Cardio'))", null);
            getDisToday.moveToFirst();
            if (!getDisToday.getString(0).equals("0.0")) distanceToday.setText(getDisToday.getString(0));
            getDisToday.close();

        Cursor getDisWeek = database.rawQuery("select total(cast(result_weight AS FLOAT)) from personal_results where result_date between strftime('%Y-%m-%d','now','-7 days', 'localtime')" +
                " and strftime('%Y-%m-%d','now', 'localtime') and exercise_id in (select _id from " + getExerciseTable() + " where muscle IN ('Кардио', 'Cardio'))", null);
            getDisWeek.moveToFirst();
            if (!getDisWeek.getString(0).equals("0.0")) distanceWeek.setText(getDisWeek.getString(0));
            getDisWeek.close();

        // Cardio durations are summed from result_reps; total() still yields a float, so the same
        // "0.0" check applies.
        Cursor getDurToday = database.rawQuery("select total(cast(result_reps AS INTEGER)) from personal_results where result_date = strftime('%Y-%m-%d','now', 'localtime')" +
                " and exercise_id in (select _id from " + getExerciseTable() + " where muscle IN ('Кардио', 'Cardio'))", null);
            getDurToday.moveToFirst();
            if (!getDurToday.getString(0).equals("0.0")) durationToday.setText(getDurToday.getString(0));
            getDurToday.close();

        Cursor getDurWeek = database.rawQuery("select total(cast(result_reps AS INTEGER)) from personal_results where result_date between strftime('%Y-%m-%d','now','-7 days', 'localtime')" +
                " and strftime('%Y-%m-%d','now', 'localtime') and exercise_id in (select _id from " + getExerciseTable()+ " where muscle IN ('Кардио', 'Cardio'))", null);
            getDurWeek.moveToFirst();
            if (!getDurWeek.getString(0).equals("0.0")) durationWeek.setText(getDurWeek.getString(0));
            getDurWeek.close();
    }

}
