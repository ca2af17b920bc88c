/*
 * Builds a statistics screen that plots one value per date on a line chart, read from the local
 * SQLite database for exercises, cardio, nutrition totals or body measurements. onCreateView binds
 * the views; onActivityCreated loads the string arrays, fills the four spinners and styles the
 * chart once. Picking a category in the main spinner swaps the second spinner's list, and pressing
 * the button reads all selections and calls configureChartFromSpinner, which fills matching date
 * and value lists for setData to draw. The ids list is shared state: it is rebuilt with each
 * exercise or cardio list and indexed by the second spinner's position.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.torvelin.fitjournal_ru.R;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatsFragment extends BaseFragment implements Spinner.OnItemSelectedListener, View.OnClickListener {

    private Spinner mainSpinner, secondSpinner, measureSpinner, periodSpinner;
    private ArrayAdapter<String> typeAdapter, listAdapter, measureAdapter, periodAdapter;
    /**
     * The list last chosen by getSecondaryList; getType matches nutrition items against its first
     * four entries.
     */
    private List<String> mainList, secondaryList, measureList, periodList;
    /**
     * Exercise ids in the same order as the names in the exercise or cardio list, so index i of
     * the second spinner maps to ids.get(i); it holds a single -1 when that list has only the
     * placeholder entry.
     */
    private List<Integer> ids;
    private Button showStats;
    private LineChart mChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only finds the views here; adapters, listeners and chart styling are added in
        // onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_stats, container, false);
        mainSpinner = (Spinner) rootView.findViewById(R.id.stat_type);
        secondSpinner = (Spinner) rootView.findViewById(R.id.type_list);
        measureSpinner = (Spinner) rootView.findViewById(R.id.weight_reps_spinner);
        periodSpinner = (Spinner) rootView.findViewById(R.id.period_spinner);
        mChart = (LineChart) rootView.findViewById(R.id.chart);
        showStats = (Button) rootView.findViewById(R.id.show_stats);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(mScreenTitles[9]);
        String[] typesArr = resources.getStringArray(R.array.stats_type_array);
        String[] periodArr = resources.getStringArray(R.array.period_workout);
        // The order of stats_type_array fixes the positions 0 to 3 that getSecondaryList,
        // configureChartFromSpinner and onItemSelected branch on.
        mainList = Arrays.asList(typesArr);
        // getPeriod matches selected text against entries 0 to 2 of this list, so its order
        // decides which day range each entry gives.
        periodList = Arrays.asList(periodArr);
        secondaryList = new ArrayList<>();

        // Must run after mainList and periodList are set, since the adapters are built from them.
        setSpinners();
        createChart();
    }

    private void setSpinners() {
        typeAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, mainList);
        typeAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        mainSpinner.setAdapter(typeAdapter);

        // The first second-spinner list is the exercise list, which also fills ids, matching the
        // position 0 branch of getSecondaryList.
        listAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, getExerciseList());
        listAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        secondSpinner.setAdapter(listAdapter);

        measureList = Arrays.asList(resources.getStringArray(R.array.measure_workout));
        measureAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, measureList);
        measureAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        measureSpinner.setAdapter(measureAdapter);

        periodAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, periodList);
        periodAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        periodSpinner.setAdapter(periodAdapter);
        // Preselects the third period entry, which getPeriod turns into "-180 days".
        periodSpinner.setSelection(2);

        // All four spinners share this listener, but onItemSelected only acts on events from
        // mainSpinner.
        mainSpinner.setOnItemSelectedListener(this);
        secondSpinner.setOnItemSelectedListener(this);
        measureSpinner.setOnItemSelectedListener(this);
        periodSpinner.setOnItemSelectedListener(this);
        showStats.setOnClickListener(this);
    }

    /**
     * Stores the chosen list in secondaryList as well as returning it; a position outside 0 to 3
     * returns the previous list unchanged. Positions 0 and 1 also rebuild ids through the query
     * helpers.
     */
    private List<String> getSecondaryList(int position) {
        if (position == 0) {
            //Тренировки
            secondaryList = getExerciseList();
        } else if (position == 1) {
            //Кардио
            secondaryList = getCardioList();
        } else if (position == 2) {
            //Питание
            secondaryList = Arrays.asList(resources.getStringArray(R.array.nutrition_array));
        } else if (position == 3) {
            //Измерения
            secondaryList = Arrays.asList(resources.getStringArray(R.array.measure_array));
        }

        return secondaryList;
    }

    /**
     * Joins the exercise table with personal_results, so only exercises with at least one saved
     * result are listed, leaving out muscle groups named Cardio or Кардио. DISTINCT covers the
     * name and _id pair, so an exercise with many results appears once, sorted by name. When
     * nothing matches, a placeholder name with id -1 keeps the spinner and ids non-empty.
     */
    private ArrayList<String> getExerciseList() {
        ArrayList<String> names = new ArrayList<>();
        ids = new ArrayList<>();

        Cursor getNames = database.rawQuery("SELECT DISTINCT(" + getExerciseTable() + ".name), " + getExerciseTable() + "._id FROM " + getExerciseTable() + ", personal_results WHERE " + getExerciseTable() + "._id = personal_results.exercise_id AND "
                + getExerciseTable() + ".muscle NOT IN('Cardio', 'Кардио') ORDER BY " + getExerciseTable() + ".name ASC", null);

        // Checking isAfterLast after moveToFirst skips the loop when the cursor has no rows.
        getNames.moveToFirst();
        if (!getNames.isAfterLast()) {
            do {
                names.add(getNames.getString(0));
                ids.add(getNames.getInt(1));
            } while (getNames.moveToNext());
        }
        getNames.close();

        if (names.size() == 0) {
            names.add(resources.getString(R.string.stats_no_ex));
            ids.add(-1);
        }
        return names;
    }

    /**
     * Same query and placeholder rule as getExerciseList, but keeps only rows whose muscle group
     * is Cardio or Кардио, and it also replaces ids.
     */
    private ArrayList<String> getCardioList() {
        ArrayList<String> names = new ArrayList<>();
        ids = new ArrayList<>();

        Cursor getNames = database.rawQuery("SELECT DISTINCT(" + getExerciseTable() + ".name), " + getExerciseTable() + "._id FROM " + getExerciseTable() + ", personal_results WHERE " + getExerciseTable() + "._id = personal_results.exercise_id AND "
                + getExerciseTable() + ".muscle IN('Cardio', 'Кардио') ORDER BY " + getExerciseTable() + ".name ASC", null);

        getNames.moveToFirst();
        if (!getNames.isAfterLast()) {
            do {
                names.add(getNames.getString(0));
                ids.add(getNames.getInt(1));
            } while (getNames.moveToNext());
        }
        getNames.close();

        if (names.size() == 0) {
            names.add(resources.getString(R.string.stats_no_ex));
            ids.add(-1);
        }
        return names;
    }

    /**
     * position is the main category, listItem the second spinner's text, measurePosition the
     * weight or reps choice, and period an SQLite date modifier such as "-30 days". Each branch
     * adds to dates and points in step, so index i of both lists describes one chart point.
     */
    private void configureChartFromSpinner(int position, String listItem, int measurePosition, String period) {
        ArrayList<Float> points = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();

        //ниже - только для тренировок и кардио записей
        if (position == 0 || position == 1) {
            // The period is bound into strftime, so "-30 days" selects dates from 30 days before
            // today up to today, compared as yyyy-MM-dd strings. The exercise id comes from ids at
            // the second spinner's current position.
            Cursor datesCursor = database.rawQuery("SELECT  DISTINCT(result_date) FROM personal_results WHERE " +
                    "exercise_id = " + ids.get(secondSpinner.getSelectedItemPosition()) + " AND " +
                    "result_date between strftime('%Y-%m-%d','now', ? , 'localtime') AND strftime('%Y-%m-%d','now', 'localtime') GROUP BY result_date ORDER BY result_date ASC", new String[] {period});

            if (datesCursor.moveToFirst()) {
                if (!datesCursor.isAfterLast()) {
                    do {
                        // Each listed date gets its own query for the highest weight (measure 0)
                        // or reps (measure 1) logged that day.
                        dates.add(datesCursor.getString(0));

                        //проверяем у какого спинера какой выbор
                        if (measurePosition == 0) {
                            //вес
                            Cursor maxValCursor = database.rawQuery("SELECT MAX(CAST(result_weight AS FLOAT)) FROM personal_results WHERE exercise_id = ? AND " +
                                    "result_date = ?", new String[]{String.valueOf(ids.get(secondSpinner.getSelectedItemPosition())), datesCursor.getString(0)});
                            // An aggregate without GROUP BY returns exactly one row, so this loop
                            // adds one point for the current date.
                            maxValCursor.moveToFirst();
                            if (!maxValCursor.isAfterLast()) {
                                do {
                                    points.add(maxValCursor.getFloat(0));
                                } while (maxValCursor.moveToNext());
                            }
                            maxValCursor.close();
                        }
                        if (measurePosition == 1) {
                            //повторения
                            Cursor maxValCursor = database.rawQuery("SELECT MAX(CAST(result_reps AS FLOAT)) FROM personal_results WHERE exercise_id = ? AND " +
                                    "result_date = ?", new String[] {String.valueOf(ids.get(secondSpinner.getSelectedItemPosition())), datesCursor.getString(0)});
                            maxValCursor.moveToFirst();
                            if (!maxValCursor.isAfterLast()) {
                                do {
                                    points.add(maxValCursor.getFloat(0));
                                } while (maxValCursor.moveToNext());
                            }
                            maxValCursor.close();
                        }
                    } while (datesCursor.moveToNext());
                }
            }
            datesCursor.close();
        }
        //ниже - только для питания
        if (position == 2) {
            String table;
            // getType gives the column to sum; the "amount" column is read from the water table,
            // every other column from meals.
            String type = getType(listItem);

            if (type.equals("amount")){
                table = "water";
            } else {
                table = "meals";
            }
            // Sums the chosen column for each date in the period, giving one date and total per
            // day that has rows; IFNULL turns an all-NULL sum into '0'.
            Cursor getInfo = database.rawQuery("SELECT date, IFNULL(SUM(" + type + "),'0') FROM " +
                    table + " WHERE date between strftime('%Y-%m-%d','now', ? , 'localtime') and strftime('%Y-%m-%d','now', 'localtime') GROUP BY " +
                    "date", new String[] {period});
            getInfo.moveToFirst();
            if (!getInfo.isAfterLast()) {
                do {
                    dates.add(getInfo.getString(0));
                    points.add(getInfo.getFloat(1));
                } while (getInfo.moveToNext());
            }
            getInfo.close();
        }
        //ниже - только для измерений тела
        if (position == 3) {
            // getBodyPart turns the displayed name into the stored type value. GROUP BY date keeps
            // one row per day; when a day has several measurements, SQLite returns the value from
            // one of them.
            Cursor measureCursor = database.rawQuery("SELECT value, measurement_date FROM personal_measurements WHERE type = ? AND " +
                    "measurement_date between strftime('%Y-%m-%d','now', ? , 'localtime') AND strftime('%Y-%m-%d','now', 'localtime') GROUP BY measurement_date", new String[] {getBodyPart(listItem), period});

            if (measureCursor.moveToFirst()) {
                if (!measureCursor.isAfterLast()) {
                    do {
                        points.add(measureCursor.getFloat(0));
                        dates.add(measureCursor.getString(1));
                    } while (measureCursor.moveToNext());
                }
            }
            measureCursor.close();
        }

        // Called even when nothing matched; setData clears the chart for empty lists.
        setData(dates, points);
    }

    /**
     * Sets chart style once: taps are accepted but dragging, scaling and pinch zoom are off, and
     * the right axis is hidden. Data is attached later by setData.
     */
    public void createChart() {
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
        leftAxis.removeAllLimitLines();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
    }

    private void setData(ArrayList<String> dates, ArrayList<Float> results) {
        String day, date_string;
        int month;
        final ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();

        // Clearing leaves the chart empty, so it shows the no-data text set in createChart.
        if (results.size() == 0 || dates.size() == 0) {
            mChart.clear();
            mChart.invalidate();
        } else {
            // x-axis labels: "day month" from yyyy-MM-dd dates
            for (int i = 0; i < dates.size(); i++) {
                // Dates are read as yyyy-MM-dd: characters 8 to 10 are the day and 5 to 7 the
                // month. For a month part of 07, parseInt gives 7 and the label uses
                // monthsShort[6], so monthsShort needs at least twelve entries.
                day = dates.get(i).substring(8, 10);
                month = Integer.parseInt(dates.get(i).substring(5, 7));
                date_string = day + " " + monthsShort[month - 1];
                xVals.add(date_string);
            }

            // The x value of each entry is its index, so x runs 0 to n-1 and the axis formatter
            // maps it back to xVals. Rounded reps turn 7.6 into 8.
            for (int i = 0; i < results.size(); i++) {
                // Only reps of workouts and cardio are rounded. The hidden measure spinner of
                // nutrition and measurements does not count.
                if (measureSpinner.getSelectedItemPosition() == 0 || mainSpinner.getSelectedItemPosition() > 1) {
                    yVals.add(new Entry(i, results.get(i)));
                } else {
                    yVals.add(new Entry(i, Math.round(results.get(i))));
                }
            }

            // Styles the one data set with btn_record as line, point and fill colour; fill alpha
            // 110 of 255 keeps the fill partly see-through.
            LineDataSet set1 = new LineDataSet(yVals, resources.getString(R.string.best_result_chart));
            set1.setFillAlpha(110);
            set1.setFillColor(resources.getColor(R.color.btn_record));
            set1.setColor(resources.getColor(R.color.btn_record));
            set1.setCircleColor(resources.getColor(R.color.btn_record));
            set1.setLineWidth(2f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(dataSets);

            // Casts the axis value to an int index into xVals, so 2.0 gives the third date label.
            // An index outside the list throws, and the catch returns an empty label instead.
            IAxisValueFormatter formatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    String xLabel;
                    try {
                        xLabel = xVals.get((int) value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        xLabel = "";
                    }
                    return xLabel;
                }

                @Override
                public int getDecimalDigits() {
                    return 0;
                }
            };

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // A granularity of 2 keeps axis labels at least two x steps apart, so when dates are
            // dense only every other date may get a label.
            xAxis.setGranularity(2f);
            xAxis.setTextSize(10f);
            xAxis.setDrawLabels(true);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setValueFormatter(formatter);

            // Replaces any earlier data set; invalidate makes the chart redraw with it.
            mChart.setData(data);
            mChart.invalidate();
        }
    }

    /**
     * Maps the shown period text to an SQLite date modifier by comparing it with the first three
     * period entries; any other text, including the fourth entry, gives "-365 days".
     */
    private String getPeriod(String selected) {
        String result;
        if (selected.equals(periodList.get(0))) {
            //1 месяц
            result = "-30 days";
        } else if (selected.equals(periodList.get(1))) {
            //3 месяца
            result = "-90 days";
        } else if (selected.equals(periodList.get(2))) {
            //6 месяцев
            result = "-180 days";
        } else {
            //1 год
            result = "-365 days";
        }
        return result;
    }

    /**
     * Maps a nutrition item to a column by its place in secondaryList: entries 0 to 3 give
     * calories, protein, fat and carbs, anything else gives amount. secondaryList needs at least
     * four entries, or get throws.
     */
    private String getType(String selected) {
        String result;
        if (selected.equals(secondaryList.get(0))) {
            result = "calories";
        } else if (selected.equals(secondaryList.get(1))) {
            result = "protein";
        } else if (selected.equals(secondaryList.get(2))) {
            result = "fat";
        } else if (selected.equals(secondaryList.get(3))) {
            result = "carbs";
        } else {
            result = "amount";
        }
        return result;
    }

    /**
     * Compares the shown measurement name with localized strings to get the type value stored in
     * personal_measurements; the hips string maps to "thighs", and an unknown name falls back to
     * "weight".
     */
    public String getBodyPart(String measureName) {
        String result;
        if (measureName.equals(resources.getString(R.string.user_weight))) {
            result = "weight";
        } else if (measureName.equals(resources.getString(R.string.user_fat))) {
            result = "fat";
        } else if (measureName.equals(resources.getString(R.string.user_chest))) {
            result = "chest";
        } else if (measureName.equals(resources.getString(R.string.user_waist))) {
            result = "waist";
        } else if (measureName.equals(resources.getString(R.string.user_neck))) {
            result = "neck";
        } else if (measureName.equals(resources.getString(R.string.user_backass))) {
            result = "backass";
        } else if (measureName.equals(resources.getString(R.string.user_arms))) {
            result = "arms";
        } else if (measureName.equals(resources.getString(R.string.user_hips))) {
            result = "thighs";
        } else if (measureName.equals(resources.getString(R.string.user_shins))) {
            result = "shins";
        } else {
            result = "weight";
        }
        return result;
    }

    /**
     * The measure spinner is shown only for positions 0 and 1, since weight and reps apply only
     * there. The second spinner then gets a new adapter, and for those positions ids is rebuilt so
     * its indexes match the new list.
     */
    @Override
    public void onItemSelected(Spinner parent, View view, int position, long id) {
        if (parent == mainSpinner) {
            if (position == 0) {
                //Тренировки
                measureSpinner.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                //Кардио
                measureSpinner.setVisibility(View.VISIBLE);
            } else {
                //Питание или Измерения
                measureSpinner.setVisibility(View.GONE);
            }
            listAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, getSecondaryList(mainSpinner.getSelectedItemPosition()));
            listAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
            secondSpinner.setAdapter(listAdapter);
        }
    }

    /**
     * Reads the displayed text of the selected views, not adapter items: the item text feeds
     * getType or getBodyPart, and the period text goes through getPeriod before the query.
     */
    @Override
    public void onClick(View v) {
        if (v == showStats) {
            TextView listItemText = (TextView) secondSpinner.getSelectedView();
            String listItem = listItemText.getText().toString();
            TextView periodText = (TextView) periodSpinner.getSelectedView();
            String period = periodText.getText().toString();

            int mainPosition = mainSpinner.getSelectedItemPosition();
            int measurePosition = measureSpinner.getSelectedItemPosition();

            configureChartFromSpinner(mainPosition, listItem, measurePosition, getPeriod(period));

        }
    }
}
