/*
 * Shows per-day protein, carbs and fat totals for a chosen look-back period, with their per-day
 * averages. onCreateView loads the period labels, then getViews wires the views and spinner, and
 * the first data load follows. Each spinner selection is mapped by getPeriod to an SQLite date
 * modifier and passed to getData. getData queries meals grouped by date, rebuilds the list, fills
 * the four average fields and replaces the list adapter.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.adapters.DietHistoryAdapter;
import com.torvelin.fitjournal_ru.models.TodaysMeal;
import com.torvelin.fitjournal_ru.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DietHistoryFragment extends BaseFragment {
    private Spinner period;
    private TextView calAvg, protAvg, carbsAvg, fatAvg;
    private ListView historyList;
    private List<String> periods;
    private ArrayList<TodaysMeal> daily;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_diet_history, container, false);
        String[] myPeriods = getResources().getStringArray(R.array.periods);
        // periods must be filled before getViews, because the spinner adapter and getPeriod both
        // read it.
        periods = Arrays.asList(myPeriods);
        getActivity().setTitle(mScreenTitles[8]);
        getViews(rootView);
        // Initial load for whatever item the spinner holds right after its adapter is set.
        getData(getPeriod(period.getSelectedItem().toString()));
        return rootView;
    }

    private void getViews(View rootView) {
        period = (Spinner) rootView.findViewById(R.id.period_spinner);
        calAvg = (TextView) rootView.findViewById(R.id.calorie_avg);
        protAvg = (TextView) rootView.findViewById(R.id.protein_avg);
        carbsAvg = (TextView) rootView.findViewById(R.id.carbs_avg);
        fatAvg = (TextView) rootView.findViewById(R.id.fat_avg);
        historyList = (ListView) rootView.findViewById(R.id.history_list);

        ArrayAdapter<String> periodAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, periods);
        periodAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        period.setAdapter(periodAdapter);

        period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getData(getPeriod(period.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getData(String period) {

        String[] args = new String[1];
        args[0] = period;
        // A fresh list on each call, so the adapter set below never shares rows with an earlier
        // period.
        daily = new ArrayList<>();
        // The bound modifier, such as "-7 days", moves the start date back from today in local
        // time. BETWEEN is inclusive, so "-7 days" covers eight calendar days counting today. The
        // dates are compared as text, which orders correctly only for stored dates in YYYY-MM-DD
        // form. Because _id is not aggregated, SQLite takes it from one row of each date group.
        Cursor getInfo = database.rawQuery("SELECT _id, date, SUM(protein), SUM(carbs), SUM(fat) FROM meals " +
                "WHERE date between strftime('%Y-%m-%d','now', ? , 'localtime') and strftime('%Y-%m-%d','now', 'localtime') " +
                "GROUP BY date", args);
        // moveToFirst followed by the isAfterLast check skips the loop when no day falls in the
        // range.
        getInfo.moveToFirst();
        if (!getInfo.isAfterLast()) {
            do {
                // Column indexes follow the SELECT order: 0 is _id, 1 is date, and 2 to 4 are the
                // protein, carbs and fat sums. The two string arguments are passed empty.
                TodaysMeal todaysMeal = new TodaysMeal(getInfo.getLong(0), "", getInfo.getString(1), getInfo.getFloat(2),
                        getInfo.getFloat(3), getInfo.getFloat(4), "");
                daily.add(todaysMeal);
            } while (getInfo.moveToNext());
        }
        getInfo.close();

        float calorieAvg = 0, proteinAvg = 0, carbAvg = 0, fAvg = 0;

        for (int i = 0; i < daily.size(); i++) {
            calorieAvg += daily.get(i).getCalories();
            proteinAvg += daily.get(i).getProtein();
            carbAvg += daily.get(i).getCarbs();
            fAvg += daily.get(i).getFat();
        }

        // Divides by the number of logged days, e.g. 300 g protein over 3 days gives "100.0". With
        // no rows in the range, the sums are divided by 1 and "0.0" is shown. The default locale
        // sets the decimal separator.
        String sCaloriesAvg = String.format( "%.1f", calorieAvg / Math.max(daily.size(), 1));
        String sProteinAvg = String.format("%.1f", proteinAvg / Math.max(daily.size(), 1));
        String sCarbsAvg = String.format("%.1f", carbAvg / Math.max(daily.size(), 1));
        String sFatAvg = String.format("%.1f", fAvg / Math.max(daily.size(), 1));

        calAvg.setText(sCaloriesAvg);
        protAvg.setText(sProteinAvg);
        carbsAvg.setText(sCarbsAvg);
        fatAvg.setText(sFatAvg);

        DietHistoryAdapter adapter = new DietHistoryAdapter(getActivity(), R.layout.diet_history_list_item, daily);
        historyList.setAdapter(adapter);

    }

    private String getPeriod(String selected) {

        // Matching is by label text against the first three entries. Any other label, including
        // the fourth, gives "-180 days". For example, periods.get(1) maps to "-30 days".
        return  selected.equals(periods.get(0)) ? "-7 days" :
                selected.equals(periods.get(1)) ? "-30 days" :
                selected.equals(periods.get(2)) ? "-90 days" : "-180 days";
    }
}
