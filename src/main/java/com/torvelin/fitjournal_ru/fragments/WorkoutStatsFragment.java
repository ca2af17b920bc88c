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
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the best weight per date for one exercise as a line chart. Tapping a point shows that
 * date's weight, reps and date.
 */
public class WorkoutStatsFragment extends BaseFragment implements
		OnChartValueSelectedListener {

	private TextView high_date, high_weight, high_reps, reps_distance, exName,
			weight_stats, chartPeriod;

	private LinearLayout highest_results;

	/**
	 * weight, reps and dates are parallel lists: index i in each is the same date and the same
	 * chart x index.
	 */
	private ArrayList<Float> weight = new ArrayList<Float>();

	private ArrayList<Integer> reps = new ArrayList<Integer>();

	private ArrayList<String> dates = new ArrayList<String>();

	private Cursor datesCursor, resultsCursor, maxValCursor;

	private LineChart mChart;

	private int exercise_id;

	public WorkoutStatsFragment() {

		// Important flag - using menu in this fragment
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Important flag - using menu in this fragment
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.fragment_workout_stats,
				container, false);

		// Get activity and fragment arguments
		Bundle bundle = this.getArguments();
		// Falls back to "" when the argument is missing.
		String exerciseName = bundle.getString("HOME_EXERCISE_NAME", "");

		getActivity().setTitle(resources.getString(R.string.stats));

		// initialize text views
		high_weight = (TextView) rootView.findViewById(R.id.high_weight);
		high_reps = (TextView) rootView.findViewById(R.id.high_reps);
		high_date = (TextView) rootView.findViewById(R.id.high_date);
		reps_distance = (TextView) rootView.findViewById(R.id.reps_distance);

		mChart = (LineChart) rootView.findViewById(R.id.chart);
		highest_results = (LinearLayout) rootView
				.findViewById(R.id.highest_results);
		weight_stats = (TextView) rootView.findViewById(R.id.stats_kgs);
		exName = (TextView) rootView.findViewById(R.id.work_name);
		chartPeriod = (TextView) rootView.findViewById(R.id.chart_time);
		chartPeriod.setText(resources.getString(R.string.stats));
		exName.setText(exerciseName);

		createChart();

		// get exercise id of current workout:
		exercise_id = getExerciseId(exerciseName);

		// get preferences of a required exercise:
		Exercise exercise = dbOpenHelper.getExerciseShort(exercise_id);

		// pass preferences to view
		getPreferences(exercise);

		// attempt to start chart, retrying once on failure
		try {

			// A failed first attempt is retried once; a second failure is only logged.
			startChart();

		} catch (Exception e) {

			try {

				startChart();

			} catch (Exception exc) {

				Log.e("error", exc.toString());

			}

		}

		return rootView;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = false;

		switch (item.getItemId()) {

		case android.R.id.home:

			getActivity().onBackPressed();
			consumed = true;

			break;

		default:

			consumed = super.onOptionsItemSelected(item);

			break;

		}

		return consumed;

	}

	@SuppressWarnings("deprecation")
	public void startChart() {

		// A recreated view or a retry starts the lists anew.
		weight.clear();
		reps.clear();
		dates.clear();

		// get workout dates and set to the array:
		datesCursor = database.rawQuery(
				"SELECT  DISTINCT(result_date) FROM personal_results "
						+ "WHERE exercise_id = " + exercise_id, null);

		// if there are data for specified workout:
		if (datesCursor.getCount() != 0) {

			datesCursor.moveToFirst();

			// setData reads the datesCursor field, so that field must be assigned before this
			// call.
			setData(datesCursor.getCount(), exercise_id);

			// Must run after setData, because it walks the dates list that setData fills.
			configureChart(exercise_id);

			// refresh chart
			mChart.invalidate();

			// set layout visible
			highest_results.setVisibility(View.VISIBLE);

			// Shows the last entry of the lists, which is the last date the query returned.
			if (weight.size() != 0 && reps.size() != 0 && dates.size() != 0) {

				// set weight, reps and date text views
				high_weight.setText(String.valueOf(weight.get(weight.size() - 1)));
				high_reps.setText(String.valueOf(reps.get(reps.size() - 1)));
				high_date.setText(convertDate(dates.get(dates.size() - 1)));

			}

		} else {

			// With an empty cursor setData ignores count and sets a data set with no entries.
			setData(1, exercise_id);
			datesCursor.close();

			// refresh chart
			mChart.invalidate();

		}

	}

	// get weight and reps of highest result per date and configure axes
	public void configureChart(int exercise_id) {

		for (int i = 0; i < dates.size(); i++) {

			// Picks the row with the highest numeric weight on that date. Ties are broken by the
			// highest reps, and only one row is kept.
			maxValCursor = database.rawQuery("SELECT result_weight, result_reps FROM personal_results WHERE exercise_id = "
					+ exercise_id
					+ " AND result_weight = (SELECT MAX(CAST(result_weight AS FLOAT)) "
					+ "FROM personal_results WHERE exercise_id = "
					+ exercise_id
					+ " AND result_date = '"
					+ dates.get(i)
					+ "') AND result_date = '"
					+ dates.get(i) + "' ORDER BY CAST(result_reps AS INTEGER) DESC LIMIT 1", null);

			// Relies on a matching row existing for every date in dates.
			maxValCursor.moveToFirst();

			weight.add(maxValCursor.getFloat(0));
			reps.add(maxValCursor.getInt(1));
			maxValCursor.close();

		}

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.removeAllLimitLines(); // reset all limit lines to avoid
										// overlapping lines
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
		xAxis.setAvoidFirstLastClipping(true);

	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

		// set weight, reps and date text views
		high_weight.setText(String.valueOf(weight.get(e.getXIndex())));
		high_reps.setText(String.valueOf(reps.get(e.getXIndex())));
		high_date.setText(convertDate(dates.get(e.getXIndex())));

	}

	@Override
	public void onNothingSelected() {

	}

	// get exercise id using name of workout
	public int getExerciseId(String exercise_name) {

		// Returns 0 when no exercise has this name. If several match, the last row's id is kept.
		int exId = 0;

		Cursor getIdCursor = database.rawQuery("SELECT _id FROM "
				+ getExerciseTable() + " WHERE name = ?", new String[] { exercise_name });
		getIdCursor.moveToFirst();

		// If there is such workout in the database, take its ID
		if (!getIdCursor.isAfterLast()) {

			do {

				exId = getIdCursor.getInt(0);

			} while (getIdCursor.moveToNext());

		}

		getIdCursor.close();

		return exId;

	}

	// collect dates and best weights and set them as chart data
	private void setData(int count, int exercise_id) {

		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		// set values to XValues
		if (datesCursor.getCount() != 0) {

			datesCursor.moveToFirst();

			// The do-while uses up the cursor on the first pass. Later passes see isAfterLast, so
			// each date is added once.
			for (int i = 0; i < count; i++) {

				if (!datesCursor.isAfterLast()) {

					do {

						// Expects "yyyy-MM-dd": characters 8-10 are the day and 5-7 the month.
						// Month "03" maps to monthsShort[2].
						String dayNum = datesCursor.getString(0).substring(8, 10);
						int monthNum = Integer.parseInt(datesCursor.getString(0).substring(5, 7));

						dates.add(datesCursor.getString(0));
						xVals.add(dayNum + " " + monthsShort[monthNum - 1]);

					} while (datesCursor.moveToNext());

				}

			}

			for (int i = 0; i < count; i++) {

				// Entry i is built from dates.get(i), so its x index lines up with the labels and
				// lists.
				resultsCursor = database.rawQuery("SELECT MAX(CAST(result_weight AS FLOAT)) FROM personal_results WHERE exercise_id = "
						+ exercise_id + " AND result_date = '" + dates.get(i) + "'", null);
				resultsCursor.moveToFirst();
				float val = Float.parseFloat(resultsCursor.getString(0));

				yVals.add(new Entry(val, i));
				resultsCursor.close();

			}

			datesCursor.close();

		}

		LineDataSet set1;

		// create a dataset
		set1 = new LineDataSet(yVals, resources.getString(R.string.best_result_chart));
		// Alpha is 0-255, so 110 gives a half-transparent fill.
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

	// create chart
	public void createChart() {

		mChart.setOnChartValueSelectedListener(this);
		mChart.setDrawGridBackground(false);
		mChart.setDescription("");
		mChart.setNoDataText(resources.getString(R.string.workout_no_data));
		mChart.setNoDataTextDescription("");

		// enable touch gestures
		mChart.setTouchEnabled(true);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(true);

		// remove right Y axis
		mChart.getAxisRight().setEnabled(false);

		// Animates the x axis in over 2000 ms.
		mChart.animateX(2000, Easing.EasingOption.EaseInOutQuart);

	}

	// get preferences of a workout
	private void getPreferences(Exercise exercise) {

		String units;

		// weight or distance
		if (exercise.getMuscle().equals("Кардио")
				|| exercise.getMuscle().equals("Cardio")) {

			units = getDisUnit();
			reps_distance.setText(resources.getString(R.string.minutes));

		} else {

			units = getWeightUnit();
			reps_distance.setText(resources.getString(R.string.rep));

		}

		// pass units to view
		weight_stats.setText(units);

	}

	// get date and convert it to a string
	@Override
	public String convertDate(String date) {

		// initialize final date
		String final_date;

		// get current locale
		Locale current = Locale.getDefault();

		// Russian locale puts the day first, others put the month first
		if (current.getLanguage().equals("ru")) {

			// Month text is 1-based, so subtracting 1 gives the index into monthsFull. Russian
			// output is "dd Month yyyy"; other languages get "Month dd yyyy".
			final_date = date.substring(8, 10) + " "
					+ monthsFull[Integer.parseInt(date.substring(5, 7)) - 1]
					+ " " + date.substring(0, 4);

		} else {

			final_date = monthsFull[Integer.parseInt(date.substring(5, 7)) - 1]
					+ " " + date.substring(8, 10) + " "
					+ date.substring(0, 4);

		}

		return final_date;

	}

}
