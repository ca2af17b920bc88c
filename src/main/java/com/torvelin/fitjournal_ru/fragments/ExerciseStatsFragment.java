/*
 * Draws a line chart of one exercise's best result per day over a recent period, measured either
 * by the heaviest weight or by the most reps. onActivityCreated loads the exercise, fills the
 * period and measure spinners, loads data once and styles the chart. Each spinner change reruns
 * getData, which reads matching dates and one maximum per date from personal_results and passes
 * the lists to setData to build chart entries and day-month labels. The dates, points and reps
 * fields are replaced on every load, and onValueSelected reads points and reps by the tapped
 * entry's x index, so all three must stay aligned with the chart's x values.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own chart listener, so tapping a point reaches onValueSelected, which depends on the
 * lists that the latest getData call left in the fields.
 */
public class ExerciseStatsFragment extends BaseFragment implements OnChartValueSelectedListener {

    private LineChart mChart;
    private Exercise exercise;
    private Cursor datesCursor;
    private Cursor maxValCursor;
    private ArrayList<String> dates;
    private ArrayList<Float> points;
    private ArrayList<Integer> reps;
    private Spinner measureSpinner;
    private Spinner periodSpinner;
    private List<String> measures;
    private List<String> periods;
    private int exerciseId;

    /**
     * The id is stored under "EXERCISE_ID", the same key onActivityCreated reads back, so the
     * fragment should be built through this method.
     */
    public static ExerciseStatsFragment newInstance(int exerciseId) {
        ExerciseStatsFragment exerciseStatsFragment = new ExerciseStatsFragment();
        Bundle args = new Bundle();
        args.putInt("EXERCISE_ID", exerciseId);
        exerciseStatsFragment.setArguments(args);
        return exerciseStatsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exercise_stats, container, false);
        mChart = (LineChart) rootView.findViewById(R.id.chart);
        periodSpinner = (Spinner) rootView.findViewById(R.id.period_spinner);
        measureSpinner = (Spinner) rootView.findViewById(R.id.measure_spinner);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        exerciseId = getArguments().getInt("EXERCISE_ID");
        exercise = dbOpenHelper.getExerciseShort(exerciseId);
        getActivity().setTitle(exercise.getName());

        // The muscle name is checked in both spellings, and cardio exercises get a different
        // measure list. getData and setData compare against measures.get(0) and measures.get(1),
        // so the order of items in these arrays decides which query runs.
        if (exercise.getMuscle().equals("Cardio") || exercise.getMuscle().equals("Кардио")) {
            measures = Arrays.asList(resources.getStringArray(R.array.measure_cardio));
        } else {
            measures = Arrays.asList(resources.getStringArray(R.array.measure_exercise));
        }
        periods = Arrays.asList(resources.getStringArray(R.array.period_workout));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, periods);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        periodSpinner.setAdapter(spinnerAdapter);

        // Position 2 maps to "-180 days" in getPeriod. The listener is attached only after this
        // call, and the first load is started explicitly further down.
        periodSpinner.setSelection(2);
        periodSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner adapterView, View view, int position, long id) {
                getData(exercise.getId(), getPeriod(periodSpinner.getSelectedItem().toString()), measureSpinner.getSelectedItem().toString());
            }
        });

        spinnerAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, measures);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        measureSpinner.setAdapter(spinnerAdapter);
        measureSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner adapterView, View view, int position, long id) {
                getData(exercise.getId(), getPeriod(periodSpinner.getSelectedItem().toString()), measureSpinner.getSelectedItem().toString());
            }
        });
        // The first load runs before createChart, so the data is set first and the styling,
        // no-data text and animation are applied afterwards.
        getData(exercise.getId(), getPeriod(periodSpinner.getSelectedItem().toString()), measureSpinner.getSelectedItem().toString());
        createChart();
    }

    /**
     * Only sets up the chart's look and behaviour; data comes from setData. The right axis is off,
     * dragging and zooming are disabled, and the x animation lasts 2000 ms.
     */
    public void createChart() {
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        mChart.setNoDataText(resources.getString(R.string.workout_no_data));
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.animateX(2000, Easing.EasingOption.EaseInOutQuart);
        mChart.getDescription().setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
    }

    /**
     * dateFrom is an SQLite date modifier such as "-30 days", so the window runs from today
     * shifted by that amount up to today, in local time. The id is an int joined into the SQL
     * text, while dateFrom is bound as a parameter.
     */
    public void getData(int id, String dateFrom, String measure) {
        points = new ArrayList<>();
        dates = new ArrayList<>();
        reps = new ArrayList<>();

        datesCursor = database.rawQuery("SELECT  DISTINCT(result_date) FROM personal_results" +
                " WHERE exercise_id = " + id + " AND result_date " +
                "between strftime('%Y-%m-%d','now'" +
                ", ? , 'localtime') AND strftime('%Y-%m-%d','now', 'localtime') GROUP BY result_date ORDER BY result_date ASC", new String[]{dateFrom});

        if (datesCursor.moveToFirst()) {
            while (!datesCursor.isAfterLast()) {
                dates.add(datesCursor.getString(0));
                // For the first measure, the query takes the highest weight of the day. In SQLite,
                // the bare result_reps column in a MAX query comes from the row holding that
                // maximum, so the reps shown match the best weight. An aggregate without GROUP BY
                // returns exactly one row, which adds one value per date and keeps the points and
                // reps lists in step with dates.
                if (measure.equals(measures.get(0))) {
                    maxValCursor = database.rawQuery("SELECT MAX(CAST(result_weight AS FLOAT)), result_reps FROM personal_results " +
                            "WHERE exercise_id = ? AND result_date = ?", new String[]{String.valueOf(id), datesCursor.getString(0)});
                    maxValCursor.moveToFirst();
                    if (!maxValCursor.isAfterLast()) {
                        do {
                            points.add(maxValCursor.getFloat(0));
                            reps.add(maxValCursor.getInt(1));
                        } while (maxValCursor.moveToNext());
                    }
                }
                // For the second measure, only the highest rep count is stored and reps stays
                // empty, so onValueSelected shows nothing for this measure.
                if (measure.equals(measures.get(1))) {
                    maxValCursor = database.rawQuery("SELECT MAX(CAST(result_reps AS FLOAT)) FROM personal_results WHERE exercise_id = ? AND result_date = ?",
                            new String[]{String.valueOf(id), datesCursor.getString(0)});
                    maxValCursor.moveToFirst();
                    if (!maxValCursor.isAfterLast()) {
                        do {
                            points.add(maxValCursor.getFloat(0));
                        } while (maxValCursor.moveToNext());
                    }
                }
                // Closes the cursor opened for the current date before the outer loop moves on to
                // the next one.
                if (maxValCursor != null) {
                    maxValCursor.close();
                }
                datesCursor.moveToNext();
            }
        }
        datesCursor.close();
        setData(dates, points, measure);
    }

    /**
     * Expects each date in xVals to have the month at characters 5–7 and the day at 8–10. For
     * example, month "03" and day "07" give the label "07 " followed by monthsShort[2]. The x
     * value of entry i is i, which indexes xVals1, points and reps alike.
     */
    private void setData(final ArrayList<String> xVals, ArrayList<Float> yEntries, String measure) {
        ArrayList<String> xVals1 = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();

        // If either list is empty, the chart is cleared so its no-data text shows instead of an
        // old line.
        if ((yEntries.size() != 0) && (xVals.size() != 0)) {

            for (int i = 0; i < xVals.size(); i++) {
                String date = xVals.get(i).substring(8, 10);
                int month = Integer.parseInt(xVals.get(i).substring(5, 7));
                xVals1.add(date + " " + monthsShort[month - 1]);
            }
            for (int i = 0; i < yEntries.size(); i++) {
                // Weight values keep their fractions, while other measures are rounded to whole
                // numbers; for example, 12.0 reps is drawn as 12.
                if (measure.equals(measures.get(0))) {
                    yVals.add(new Entry(i, yEntries.get(i)));
                } else {
                    yVals.add(new Entry(i, Math.round(yEntries.get(i))));
                }
            }
            LineDataSet set1;
            set1 = new LineDataSet(yVals, resources.getString(R.string.best_result_chart));
            set1.setFillAlpha(110);
            set1.setFillColor(resources.getColor(R.color.btn_record));
            //set color of line chart
            set1.setColor(resources.getColor(R.color.btn_record));
            set1.setCircleColor(resources.getColor(R.color.btn_record));
            set1.setLineWidth(2f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets
            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            // Turns an axis x value back into a label by casting it to an int index into xVals1.
            // Any index out of range gives an empty label instead of an exception.
            IAxisValueFormatter formatter = new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    String date;
                    try {
                        date = xVals1.get((int) value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        date = "";
                    }
                    return date;
                }

                @Override
                public int getDecimalDigits() {
                    return 0;
                }
            };
            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // A granularity of 2 keeps the axis interval at two or more points, so labels can skip
            // days when the data is dense.
            xAxis.setGranularity(2f);
            xAxis.setTextSize(10f);
            xAxis.setDrawLabels(true);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setValueFormatter(formatter);

            // set data
            mChart.setData(data);
            mChart.invalidate();
        } else {
            mChart.clear();
            mChart.invalidate();
        }
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        try {
            StringBuilder result = new StringBuilder();
            int index = (int) entry.getX();
            if ((measureSpinner.getSelectedItemPosition() == 0) && ((points.get(index) != null) || (reps.get(index) != null))) {
                result.append(points.get(index)).append(" ").append(getWeightUnit()).append(" x ").append(reps.get(index)).append(" ").append(getString(R.string.rep));
                toastShort(result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Matches the spinner text against the periods list by position: 0 gives "-30 days", 1 gives
     * "-90 days", 2 gives "-180 days", and any other text falls through to "-365 days". The result
     * is used as the strftime modifier in getData.
     */
    private String getPeriod(String periodName) {
        String period;
        if (periodName.equals(periods.get(0)))
            period = "-30 days";
        else if (periodName.equals(periods.get(1)))
            period = "-90 days";
        else if (periodName.equals(periods.get(2)))
            period = "-180 days";
        else
            period = "-365 days";
        return period;
    }
}
