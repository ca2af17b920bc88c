/*
 * Shows a line chart of one training total per logged date, chosen by the "HOME_STATS" argument as
 * weight, reps, distance or duration. onCreateView finds the views and styles the chart.
 * generateData then picks the title, unit and date query. startChart passes that cursor to
 * setData, which builds one chart point per date, and to configureChart, which fills the weight or
 * reps list with the same totals. The dates, weight and reps lists stay parallel by chart x index,
 * so tapping a point in onValueSelected reads its value and date from them. Cardio exercises count
 * only for distance and duration, and all others only for weight and reps.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.torvelin.fitjournal_ru.R;

import java.util.ArrayList;
import java.util.Locale;

public class HomeStatsFragment extends BaseFragment implements OnChartValueSelectedListener {

	private TextView mTitle, mResult, mUnit, mDate;
	private LineChart mChart;
	/**
	 * Each cursor serves one per-date total query at a time and is closed right after its single
	 * value is read.
	 */
	private Cursor maxValCursor, resultsCursor;
	/**
	 * weight holds the totals for weight and distance, and reps holds them for reps and duration;
	 * index i matches dates.get(i) and the chart entry with x index i.
	 */
	private ArrayList<Float> weight = new ArrayList<Float>();
	private ArrayList<Integer> reps = new ArrayList<Integer>();
	private ArrayList<String> dates = new ArrayList<String>();
	/**
	 * Read from the arguments on each onCreateView; an empty value matches no stat, so no query
	 * branch or value display runs.
	 */
	private String statType;
	private LinearLayout lResults;
	
	public HomeStatsFragment() {
		
		// Enables the options menu so the home button reaches onOptionsItemSelected.
		setHasOptionsMenu(true);
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = false;
		switch (item.getItemId()) {
		// The home button acts as back navigation; every other item goes to the superclass.
		case android.R.id.home:
			getActivity().onBackPressed();
			itemSelected = true;
			break;
		default:
			itemSelected = super.onOptionsItemSelected(item);
			break;
		}
		return itemSelected;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_stats, container, false);
		setHasOptionsMenu(true);
		// Defaults to empty when the argument is absent.
		statType = getArguments().getString("HOME_STATS", "");
		getActivity().setTitle(resources.getString(R.string.statistics));
		// getViews must run before createChart and generateData, since both use the chart and text
		// views it assigns.
		getViews(view);
		createChart();
		// If generateData fails, it is run once more; a second failure is only logged, and the
		// view is still returned.
		try {
			generateData(statType);
		} catch (Exception e) {
			try {
				generateData(statType);
			} catch (Exception ex) {
				Log.e("error", ex.toString());
			}
		}
		return view;

	}
	
	public void getViews(View v) {
		mTitle = (TextView) v.findViewById(R.id.stats_title);
		mChart = (LineChart) v.findViewById(R.id.chart);
		mResult = (TextView) v.findViewById(R.id.high_stats);
		mUnit = (TextView) v.findViewById(R.id.units);
		lResults = (LinearLayout) v.findViewById(R.id.highest_results);
		mDate = (TextView) v.findViewById(R.id.stats_date);
	}
	
	public void createChart() {
		mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        // Shown when startChart finds no dates and leaves the chart without data.
        mChart.setNoDataText(resources.getString(R.string.workout_no_data));
        mChart.setNoDataTextDescription("");

        // enable touch gestures
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);

        // remove axis on the right
        mChart.getAxisRight().setEnabled(false);
        
        // animate
        mChart.animateX(2000, Easing.EasingOption.EaseInOutQuart);
	}
	
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// e.getXIndex() is the position of the tapped date, so it indexes the value and date at
		// the same position; for example, the third point reads weight.get(2) and dates.get(2).
		if (statType.equals("weight") || statType.equals("distance")) {
			mResult.setText(String.valueOf(weight.get(e.getXIndex())));
		}
		if (statType.equals("reps") || statType.equals("duration")) {
			mResult.setText(String.valueOf(reps.get(e.getXIndex())));
		}
		mDate.setText(convertDate(dates.get(e.getXIndex())));
	}
	@Override
	public void onNothingSelected() {
	}

	
	public void generateData(String stat) {
		// Placeholder cursor: each recognized stat closes it and replaces it with its date query,
		// while an unrecognized stat hands it to startChart unchanged.
		Cursor tempCursor = database.rawQuery("", null);
		String units = "";
		if (stat.equals("weight")) {
			mTitle.setText(resources.getString(R.string.lifted_weight));
			units = getWeightUnit();
			tempCursor.close();
			// Distinct dates having at least one non-cardio result; the muscle filter matches both
			// the Russian and the English cardio label.
			tempCursor = database.rawQuery("SELECT DISTINCT(result_date) FROM "
					+ "personal_results WHERE exercise_id NOT IN (SELECT _id " +
					"FROM " + getExerciseTable() + " WHERE " +
					"muscle IN " + "('Кардио','Cardio'))", null);
		}
		
		if (stat.equals("reps")) {
			mTitle.setText(resources.getString(R.string.number_reps));
			units = resources.getString(R.string.rep);
			tempCursor.close();
			tempCursor = database.rawQuery("SELECT DISTINCT(result_date) FROM "
					+ "personal_results WHERE exercise_id NOT IN (SELECT _id " +
					"FROM " + getExerciseTable() + " WHERE " +
					"muscle IN " + "('Кардио','Cardio'))", null);
		}
		
		if (stat.equals("distance")) {
			mTitle.setText(resources.getString(R.string.cardio_distance));
			units = getLenUnit();
			tempCursor.close();
			// The same date list, but limited to cardio exercises, which distance and duration
			// draw on.
			tempCursor = database.rawQuery("SELECT DISTINCT(result_date) FROM "
					+ "personal_results WHERE exercise_id IN " +
							"(SELECT _id " +
					"FROM " + getExerciseTable() + " WHERE " + 
					"muscle IN " + "('Кардио','Cardio'))", null);
		}
		
		if (stat.equals("duration")) {
			mTitle.setText(resources.getString(R.string.cardio_duration));
			units = resources.getString(R.string.minutes);
			tempCursor.close();
			tempCursor = database.rawQuery("SELECT DISTINCT(result_date) FROM "
					+ "personal_results WHERE exercise_id IN " +
							"(SELECT _id " +
					"FROM " + getExerciseTable() + " WHERE " +
					"muscle IN " + "('Кардио','Cardio'))", null);
		}
		
		mUnit.setText(units);
		startChart(tempCursor, stat);
	}
		
	public void startChart(Cursor dateCursor, String stat) {
		// A recreated view or a retry starts the lists anew.
		weight.clear();
		reps.clear();
		dates.clear();
		// An empty date cursor is closed here; a non-empty one is closed by setData once it has
		// been read.
		if (dateCursor.getCount() != 0) {
			setData(dateCursor, stat);
			// configureChart must follow setData, because it loops over the dates list that
			// setData fills.
			configureChart(stat);
			mChart.invalidate();
			lResults.setVisibility(View.VISIBLE);
			// Shows the value and date of the last row the date query returned as the initial
			// headline result.
			if (weight.size() != 0 || reps.size() != 0 || dates.size() != 0) {
				if (stat.equals("weight") || stat.equals("distance")) {
					mResult.setText(String.valueOf(weight.get(weight.size() - 1)));
				}
				if (stat.equals("reps") || stat.equals("duration")) {
					mResult.setText(String.valueOf(reps.get(reps.size() - 1)));
				}
				mDate.setText(convertDate(dates.get(dates.size() - 1)));
			}
		} else {
			dateCursor.close();
			mChart.invalidate();
		}
	}
	
	private void setData(Cursor dates, String stat) {

	    ArrayList<String> xVals = new ArrayList<String>();
	    ArrayList<Entry> yVals = new ArrayList<Entry>();

	    if (dates.getCount() != 0) {
	    	dates.moveToFirst();

	    	// The first pass of this loop reads every row; the do-while leaves the cursor past the
	    	// last row, so later passes skip its body.
	    	for (int i = 0; i < dates.getCount(); i++) {
	    		if (!dates.isAfterLast()) {
	    			do {

	    				// Dates are read by position: characters 8–9 are the day and 5–6 the
	    				// month, so a month field of "03" picks monthsShort[2] for the axis label.
	    				String day = dates.getString(0).substring(8, 10);
	    				int month_num = Integer.parseInt(dates.getString(0).substring(5, 7));	
	    				this.dates.add(dates.getString(0));
	    				xVals.add(day + " " + monthsShort[month_num - 1]);

	    			} while (dates.moveToNext());
	    		}
	    	}

	    	// One aggregate query per date, in the same order as this.dates, so entry i belongs to
	    	// date i.
	    	for (int i = 0; i < dates.getCount(); i++) {
	    		if (stat.equals("weight")) {
	    			// The weight total sums weight times reps; for example, sets of 50 × 10 and 60
	    			// × 8 on one day give 500 + 480 = 980.
	    			resultsCursor = database.rawQuery("SELECT SUM(" +
	    					"CAST(result_weight AS FLOAT)" +
	    					" * result_reps)" +
	    					" FROM personal_results WHERE " +
	    					"result_date = '" + this.dates.get(i) + "'" +
	    					" AND " + "exercise_id NOT IN " +
	    					"(SELECT _id FROM " + getExerciseTable() + 
	    					" WHERE muscle IN " + "('Кардио','Cardio'))", null);
	    			resultsCursor.moveToFirst();
	    			float m = resultsCursor.getFloat(0);	
	    			yVals.add(new Entry(m, i));
	    		} else if (stat.equals("reps")) {
	    			// The reps total is the plain sum of result_reps over that day's non-cardio
	    			// results.
	    			resultsCursor = database.rawQuery("SELECT SUM(CAST(result_reps AS INTEGER)) " +
	    					"FROM personal_results WHERE result_date = '" + this.dates.get(i) + "'" +
	    					" AND " + "exercise_id NOT IN (SELECT _id FROM " + getExerciseTable() + 
	    					" WHERE muscle IN " + "('Кардио','Cardio'))", null);
	    			resultsCursor.moveToFirst();
	    			float m = resultsCursor.getInt(0);	
	    			yVals.add(new Entry(m, i));
	    		} else if (stat.equals("distance")) {
	    			// Distance sums result_weight over that day's cardio results.
	    			resultsCursor = database.rawQuery("SELECT SUM(CAST(result_weight AS FLOAT)) " +
	    					"FROM personal_results WHERE result_date = '" + this.dates.get(i) + "'" +
	    					" AND exercise_id IN " +
	    							"(SELECT _id FROM " + getExerciseTable() + 
	    					" WHERE muscle IN " + "('Кардио','Cardio'))", null);
	    			resultsCursor.moveToFirst();
	    			float m = resultsCursor.getFloat(0);	
	    			yVals.add(new Entry(m, i));
	    		} else if (stat.equals("duration")) {
	    			// Duration sums result_reps over that day's cardio results.
	    			resultsCursor = database.rawQuery("SELECT SUM(CAST(result_reps AS INTEGER)) " +
	    					"FROM personal_results WHERE result_date = '" + this.dates.get(i) + "'" +
	    					" AND exercise_id IN " +
	    							"(SELECT _id FROM " + getExerciseTable() + 
	    					" WHERE muscle IN " + "('Кардио','Cardio'))", null);
	    			resultsCursor.moveToFirst();
	    			float m = resultsCursor.getInt(0);	
	    			yVals.add(new Entry(m, i));
	    		}
	    		resultsCursor.close();
	    	}
	    	dates.close();
	    }
	    
	    // create a dataset and give it a label
	    LineDataSet set1 = new LineDataSet(yVals, resources.getString(R.string.best_result_chart));
	    set1.setFillAlpha(110);
	    set1.setFillColor(resources.getColor(R.color.btn_record));
	    set1.setColor(resources.getColor(R.color.btn_record));
	    set1.setCircleColor(resources.getColor(R.color.btn_record));
	    set1.setLineWidth(2f);
	    set1.setCircleSize(5f);
	    set1.setDrawCircleHole(false);
	    set1.setValueTextSize(9f);
	    set1.setDrawFilled(true);
	    set1.setDrawCubic(false);

	    ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
	    dataSets.add(set1); // add the datasets

	    // create a data object with the datasets
	    LineData data = new LineData(xVals, dataSets);

	    // set data
	    mChart.setData(data);
	}
	
	public void configureChart(String stat) {
		// Repeats setData's per-date totals into weight or reps, keeping reps and duration as ints
		// so the headline text shows them without a decimal part.
		for (int i = 0; i < dates.size(); i++) {
			if (stat.equals("weight")) {
				maxValCursor = database.rawQuery("SELECT SUM(" +
						"CAST(result_weight AS FLOAT)" +
						" * result_reps)" +
						" FROM personal_results WHERE " +
						"result_date = '" + dates.get(i) + "'" +
						" AND exercise_id NOT IN (SELECT _id FROM " + getExerciseTable() + 
						" WHERE muscle IN " + "('Кардио','Cardio'))", null);
				maxValCursor.moveToFirst();
				weight.add(maxValCursor.getFloat(0));
			} else if (stat.equals("reps")) {
				maxValCursor = database.rawQuery("SELECT SUM(CAST(result_reps AS INTEGER)) " +
						"FROM personal_results WHERE result_date = '" + dates.get(i) + "'" +
						" AND exercise_id NOT IN (SELECT _id FROM " + getExerciseTable() + 
						" WHERE muscle IN " + "('Кардио','Cardio'))", null);
				maxValCursor.moveToFirst();
				reps.add(maxValCursor.getInt(0));
			} else if (stat.equals("distance")) {
				maxValCursor = database.rawQuery("SELECT SUM(CAST(result_weight AS FLOAT)) " +
						"FROM personal_results WHERE result_date = '" + dates.get(i) + "'" +
						" AND exercise_id IN " +
								"(SELECT _id FROM " + getExerciseTable() + 
						" WHERE muscle IN " + "('Кардио','Cardio'))", null);
				maxValCursor.moveToFirst();
				weight. add(maxValCursor.getFloat(0));
			} else if (stat.equals("duration")) {
				maxValCursor = database.rawQuery("SELECT SUM(CAST(result_reps AS INTEGER)) " +
						"FROM personal_results WHERE result_date = '" + dates.get(i) + "'" +
						" AND exercise_id IN " +
								"(SELECT _id FROM " + getExerciseTable() + 
						" WHERE muscle IN " + "('Кардио','Cardio'))", null);
				maxValCursor.moveToFirst();
				reps. add(maxValCursor.getInt(0));
			}
			maxValCursor.close();
		}
		
	    YAxis leftAxis = mChart.getAxisLeft();
	    
	    // Clears earlier limit lines and fixed bounds so the axis range follows the new data;
	    // setStartAtZero(false) lets the minimum sit near the smallest total rather than at zero.
	    leftAxis.removeAllLimitLines();
	    leftAxis.resetAxisMaxValue();
	    leftAxis.resetAxisMinValue();
	    leftAxis.setStartAtZero(false);	
	    leftAxis.enableGridDashedLine(10f, 10f, 0f);
	    
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    	xAxis.setTextSize(11f);
    	xAxis.setDrawLabels(true);
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawGridLines(false);
		// Keeps the first and last date labels inside the chart edges.
		xAxis.setAvoidFirstLastClipping(true);
	}
	
	@Override
	public String convertDate(String date) {
		String formattedDate = "";
		// The Russian locale gives day, month name, year, and other locales give month name, day,
		// year; both use characters 5–6 as a 1-based index into monthsFull.
		if (Locale.getDefault().getLanguage().equals("ru")) {
			formattedDate = date.substring(8,10) + " "
					+ monthsFull[Integer.parseInt(date.substring(5, 7)) - 1] + " "
					+ date.substring(0, 4);
		} else {
			formattedDate = monthsFull[Integer.parseInt(date.substring(5,7)) - 1] + " "
					+ date.substring(8, 10) + " " + date.substring(0, 4);
		}
		return formattedDate;
	}
}
