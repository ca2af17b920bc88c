/*
 * Shows per-day totals of a chosen nutrient, or of water, over a recent period as a bar chart, and
 * shows the date and value of a tapped bar. On creation it loads the spinner labels, wires the
 * views and runs one query using the spinners' current selections. Each query replaces the shared
 * dates and values lists and redraws the chart from them. The tap handler reads the same lists by
 * bar index, so bar i is always row i of the latest query. Changing the period reruns the query.
 * Choosing any type but the first shows a message and resets the selection to the first.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.torvelin.fitjournal_ru.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DietStatsFragment extends BaseFragment implements
        OnChartValueSelectedListener {

    private Spinner period, type;
    private BarChart mChart;
    private TextView goalCalories, selectedDate, selectedCalories, calLiter;
    /**
     * Rows of the latest query, kept in parallel: index i holds one date string and that date's
     * summed value.
     */
    private ArrayList<String> dates;
    private ArrayList<Float> values;
    /**
     * Spinner labels from resources. getPeriod and getType map a label to its SQL value by its
     * position in these lists.
     */
    private List<String> periods, types;

    public DietStatsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diet_stats, container, false);

        getActivity().setTitle(mScreenTitles[9]);

        String[] myPeriods = getResources().getStringArray(R.array.periods);
        String[] myTypes = getResources().getStringArray(R.array.types);
        // These must be filled before getViews, which builds the spinner adapters from them.
        periods = Arrays.asList(myPeriods);
        types = Arrays.asList(myTypes);

        getViews(rootView);

        getData(getPeriod(period.getSelectedItem().toString()),
                getType(type.getSelectedItem().toString()));

        return rootView;
    }

    private void getViews(View rootView) {
        period = (Spinner) rootView.findViewById(R.id.period_spinner);
        type = (Spinner) rootView.findViewById(R.id.type_spinner);
        mChart = (BarChart) rootView.findViewById(R.id.bar_chart);
        goalCalories = (TextView) rootView.findViewById(R.id.goal_calories);
        selectedDate = (TextView) rootView.findViewById(R.id.selected_date);
        selectedCalories = (TextView) rootView.findViewById(R.id.selected_calories);
        calLiter = (TextView) rootView.findViewById(R.id.cal_liter);

        // Shows the stored "calories" setting, or "0" when it has never been saved.
        goalCalories.setText(mSettings.getString("calories", "0"));

        configureChart();

        ArrayAdapter<String> periodAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, periods);
        periodAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        period.setAdapter(periodAdapter);
        // Every period change reloads the chart using the current labels of both spinners.
        period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long
                    id) {
                getData(getPeriod(period.getSelectedItem().toString()),
                        getType(type.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, types);
        typeAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        type.setAdapter(typeAdapter);
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long
                    id) {
                // Only the first type can stay selected. Any other choice shows the pro message
                // and moves the spinner back to position 0.
                if (position != 0) {
                    Toast.makeText(getActivity(), resources.getString(R.string
                            .pro_title), Toast.LENGTH_LONG).show();
                    type.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The period is an SQLite date modifier such as "-7 days", bound as a parameter. The type is a
     * column name joined into the SQL text. "amount" is summed from the water table and every
     * other column from meals. Rows are summed per date from the offset day through today in local
     * time, both ends inclusive. Dates with no rows give no bar, so neighbouring bars need not be
     * consecutive days.
     */
    private void getData(String period, String type) {

        dates = new ArrayList<>();
        values = new ArrayList<>();

        String table;

        if (type.equals("amount")) {
            table = "water";
        } else table = "meals";

        // IFNULL turns a NULL sum into '0', so getFloat reads 0 rather than a null column.
        Cursor getInfo = database.rawQuery("SELECT date, IFNULL(SUM(" + type + "),'0') FROM " + table
                + " WHERE date between strftime('%Y-%m-%d','now', ? , 'localtime') and " +
                "strftime('%Y-%m-%d','now', 'localtime') GROUP BY date", new String[]{period});
        // An empty result leaves the cursor after the last row, so the loop is skipped and the
        // chart gets empty lists.
        getInfo.moveToFirst();
        if (!getInfo.isAfterLast()) {
            do {
                dates.add(getInfo.getString(0));
                values.add(getInfo.getFloat(1));
            } while (getInfo.moveToNext());
        }
        getInfo.close();

        setData(dates, values);
    }

    private void configureChart() {
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.setDescription("");
        mChart.setMaxVisibleValueCount(190);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);

        // Animates the first draw. setData starts the animation again on each reload.
        mChart.animateY(3000);
        mChart.setOnChartValueSelectedListener(this);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Both axes start at zero, so bar heights are measured from zero.
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinValue(0f);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    /**
     * Dates must be in YYYY-MM-DD form. Characters 8–9 give the day and 5–6 the month. For
     * example, month "03" becomes index 2 of monthsShort, and day "05" gives the label "05 "
     * followed by that month name. A malformed date string would throw here.
     */
    private void setData(ArrayList<String> dates, ArrayList<Float> values) {

        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {
            String dayNum = dates.get(i).substring(8, 10);
            int monthNum = Integer.parseInt(dates.get(i).substring(5, 7));
            xVals.add(dayNum + " " + monthsShort[monthNum - 1]);
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            // The x index i ties each bar to xVals[i], which is also the lookup key used in
            // onValueSelected.
            yVals1.add(new BarEntry(values.get(i), i));
        }

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, getString(R.string.chart_consumed));
        set1.setBarSpacePercent(20f);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);

        // invalidate forces a redraw with the new data set.
        mChart.setData(data);
        mChart.invalidate();
        mChart.animateY(3000);
    }

    /**
     * Position 0 maps to "-7 days", 1 to "-30 days" and 2 to "-90 days". Any other label,
     * including an unmatched one, falls through to "-180 days".
     */
    private String getPeriod(String selected) {
        return selected.equals(periods.get(0)) ? "-7 days" : selected.equals(periods.get(1)) ?
                "-30 days" : selected.equals(periods.get(2)) ? "-90 days" : "-180 days";
    }

    /**
     * Positions 0–3 map to meal columns. Any other label falls through to "amount", which getData
     * reads from the water table.
     */
    private String getType(String selected) {
        return selected.equals(types.get(0)) ? "calories" : selected.equals(types.get(1)) ?
                "protein" : selected.equals(types.get(2)) ? "fat" : selected.equals(types.get(3)) ?
                "carbs" : "amount";
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // The x index of the entry reads dates and values from the most recent getData call, the
        // same lists the chart was built from.
        String dayNum = dates.get(e.getXIndex()).substring(8, 10);
        int monthNum = Integer.parseInt(dates.get(e.getXIndex()).substring(5, 7));
        selectedDate.setText(dayNum + " " + monthsShort[monthNum - 1]);
        selectedCalories.setText(String.valueOf(values.get(e.getXIndex())));

        // The unit label follows the current type: liters for water, the short calorie label for
        // calories, and the home_g string for protein, fat and carbs.
        if (getType(type.getSelectedItem().toString()).equals("amount")) {
            calLiter.setText(getString(R.string.liters));
        } else if (getType(type.getSelectedItem().toString()).equals("calories")) {
            calLiter.setText(getString(R.string.calories_short));
        } else calLiter.setText(getString(R.string.home_g));
    }

    @Override
    public void onNothingSelected() {

    }
}
