/*
 * Shows a day's training and nutrition log as three swipeable tabs: a summary, the exercises done
 * and the meals eaten on the date passed in the starting intent's "LOG_DATE" extra. The activity
 * reads that date once and hands it to each tab's fragment through its arguments, and each
 * fragment then runs its own SQL against the shared database on its activity-created callback. A
 * "FINISH_WORKOUT" extra on first launch also ends a running workout: it stops both services and
 * stores the elapsed time before any tab reads the durations. The pie charts show shares of
 * nutrients and of exercise types.
 */
package com.torvelin.fitjournal_ru.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.StartWorkoutService;
import com.torvelin.fitjournal_ru.TimerService;
import com.torvelin.fitjournal_ru.adapters.LogHistoryRecyclerAdapter;
import com.torvelin.fitjournal_ru.adapters.MealsRecyclerAdapter;
import com.torvelin.fitjournal_ru.fragments.BaseFragment;
import com.torvelin.fitjournal_ru.models.TodaysMeal;
import com.torvelin.fitjournal_ru.utilities.RecyclerAdapterSeparator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogActivity extends BaseActivity {
	
	/**
	 * Supplies the three tab fragments; built after sysdate is read because getItem passes that
	 * date on.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * Date of the log being shown, taken from the "LOG_DATE" extra; used both for the toolbar
	 * title and as the query key in every tab.
	 */
	private String sysdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);

		// The intent must carry extras, since getExtras is dereferenced directly below.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		sysdate = extras.getString("LOG_DATE");
		
		// Finishing runs only on first creation, so a recreated activity (for example after
		// rotation) does not stop the services again or record a second duration for the same
		// workout.
		if (savedInstanceState == null) {
			if(extras.getString("FINISH_WORKOUT") != null) {
				stopWorkout();
				finishTimerIfActive();
			}
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is the log date as formatted by convertDate rather than the raw extra.
		getSupportActionBar().setTitle(convertDate(sysdate));
		
	    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mViewPager);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_log, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow simply closes this screen instead of navigating to a parent.
		if(id == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Maps tab positions 0, 1 and 2 to the summary, exercise and nutrition fragments; getCount and
	 * getPageTitle must stay in step with getItem when tabs are added or reordered.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {		
			
			if(position == 0){
				return LogSummaryFragment.newInstance(sysdate);
			}
			if(position == 1){
				return LogHistoryFragment.newInstance(sysdate);
			}
			if(position == 2){
				return LogNutritionFragment.newInstance(sysdate);
			}
			// Only reached for positions outside 0..2, which the pager never asks for while
			// getCount returns 3.
			return null;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
			case 0:
				title = resources.getString(R.string.summary_title);
				break;
			case 1:
				title = resources.getString(R.string.drawer_exercise);
				break;
			case 2:
				title = resources.getString(R.string.drawer_nutrition);
				break;
			}
			return title;
		}
	}
	
	/**
	 * Nutrition tab: lists the date's meals, shows summed protein, carbs, fat and calories, and
	 * draws a pie of protein, fat and carbs shares.
	 */
	public static class LogNutritionFragment extends BaseFragment{
		
		/**
		 * Stores the date in the fragment arguments so it is restored when the system recreates
		 * the fragment.
		 */
		public static LogNutritionFragment newInstance(String sysdate) {
			LogNutritionFragment fragment = new LogNutritionFragment();
			
			Bundle args = new Bundle();
			args.putString("LOG_DATE", sysdate);
			fragment.setArguments(args);
			
		    return fragment;
		}
		
		private PieChart mChart;
		private TextView proteinView, carbView, fatView, calorieView, noData;
		/**
		 * Chart values in the order protein, fat, carbs; setData pairs them by index with labels
		 * and colours in that same order.
		 */
		private List<Float> nutCount;
		private String date;
		private RecyclerView mealsList;
		private MealsRecyclerAdapter adapter;
		private ArrayList<TodaysMeal> todaysMeals;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_nutrition_log, container, false);
			
			proteinView = (TextView)rootView.findViewById(R.id.protein_num);
			carbView = (TextView)rootView.findViewById(R.id.carb_num);
			fatView = (TextView)rootView.findViewById(R.id.fat_num);
			calorieView = (TextView)rootView.findViewById(R.id.calorie_num);
			mChart = (PieChart)rootView.findViewById(R.id.pie_chart);
			noData = (TextView)rootView.findViewById(R.id.today_no_data);
			mealsList = (RecyclerView)rootView.findViewById(R.id.meals_list);
			
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The date must be set first, because the chart, meal list and totals all query by it.
			date = getArguments().getString("LOG_DATE");
			// Calling doInBackground directly runs configureChart synchronously on this thread
			// before the list and totals are filled.
			new CreateChart().doInBackground();
			getMeals();
			getData(date);
		}
		
		/**
		 * Builds one TodaysMeal per meals row of the date and binds them to the list with a
		 * vertical layout and separators.
		 */
		private void getMeals(){
			
			todaysMeals = new ArrayList<TodaysMeal>();
			
			Cursor cursor = database.rawQuery("SELECT _id, title, date, protein, carbs, fat, comment FROM meals WHERE date = ?", new String[]{date});
		    
		    cursor.moveToFirst();
		    
		    // An empty result leaves the cursor after the last row, so the loop is skipped and the
		    // list stays empty.
		    if(!cursor.isAfterLast()){
		    	do{
		    		TodaysMeal todaysMeal = new TodaysMeal(cursor.getLong(0), cursor.getString(1), cursor.getString(2), 
		    				cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5), cursor.getString(6));
		    		
		    		todaysMeals.add(todaysMeal);
		    		
		    	} while(cursor.moveToNext());
		    }
		    cursor.close();
		    // The "no data" text is hidden only when at least one meal exists; otherwise it keeps
		    // the visibility given by the layout.
		    if(todaysMeals.size() > 0){
		    	noData.setVisibility(View.GONE);
		    }
		    adapter = new MealsRecyclerAdapter(context, todaysMeals);
		    
		    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		    mealsList.addItemDecoration(new RecyclerAdapterSeparator(context, LinearLayoutManager.VERTICAL));
		    mealsList.setLayoutManager(layoutManager);
		    mealsList.setAdapter(adapter);
		}

		/**
		 * An aggregate query without GROUP BY returns exactly one row even when no meals match,
		 * and IFNULL turns the resulting nulls into '0', so each total shows "0" on an empty day.
		 */
		private void getData(String sysdate){
			
			Cursor getData = database.rawQuery("SELECT IFNULL(SUM(protein),'0'), IFNULL(SUM(carbs), '0'), IFNULL(SUM(fat),'0'), IFNULL(SUM(calories), '0') FROM meals WHERE date = ?", new String[]{sysdate});
		    if(getData.moveToFirst()){
		    	do{
		    		proteinView.setText(getData.getString(0));
		    		carbView.setText(getData.getString(1));
		    		fatView.setText(getData.getString(2));
		    		calorieView.setText(getData.getString(3));
		    	} while(getData.moveToNext());
		    }
		    getData.close();
		}

		/**
		 * Sets up the nutrition pie chart's look, loads the three summed nutrients for the date
		 * and hands them to setData.
		 */
		private void configureChart(){
			
			nutCount = new ArrayList<Float>();
			mChart.setUsePercentValues(true);
			mChart.setDrawHoleEnabled(true);
			mChart.setTransparentCircleColor(Color.WHITE);
			mChart.setTransparentCircleAlpha(110);

			mChart.setHoleRadius(40f);
			mChart.setTransparentCircleRadius(40f);

			mChart.setDrawCenterText(true);

			mChart.setRotationAngle(0);
			// enable rotation of the chart by touch
			mChart.setRotationEnabled(true);
			mChart.setHighlightPerTapEnabled(true);

			mChart.getDescription().setEnabled(false);
			
			mChart.setNoDataText(getResources().getString(R.string.no_data_analise));

			mChart.animateY(850, Easing.EasingOption.EaseInOutQuad);
			
			Legend legend = mChart.getLegend();
			legend.setEnabled(false);
		    
			// Column order here is protein, fat, carbs, unlike getData, because it must match the
			// label and colour order in setData.
			Cursor getNutrition = database.rawQuery("SELECT IFNULL(SUM(protein), '0'), IFNULL(SUM(fat), '0'), IFNULL(SUM(carbs),'0') FROM meals WHERE date = ?", new String[]{date});
			if(getNutrition.moveToFirst()){
				nutCount.add(getNutrition.getFloat(0));
				nutCount.add(getNutrition.getFloat(1));
				nutCount.add(getNutrition.getFloat(2));
			}
			getNutrition.close();

			// nutCount holds three values here, since the aggregate always yields one row.
			setData();
		}

		/**
		 * Builds one slice per nutrient value, with label and colour taken at the same index.
		 */
		private void setData() {
			ArrayList<String> xVals = new ArrayList<String>();
			xVals.add(getResources().getString(R.string.chart_protein));
			xVals.add(getResources().getString(R.string.chart_fat));
			xVals.add(getResources().getString(R.string.chart_carbs));
			
			ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();

		    // Bounded by nutCount's size, so an empty nutCount produces a chart without slices.
		    for (int i = 0; i < nutCount.size(); i++)
		        yVals1.add(new PieEntry(nutCount.get(i), xVals.get(i)));

		    PieDataSet dataSet = new PieDataSet(yVals1, "");
		    
		    dataSet.setSliceSpace(3);
		    dataSet.setSelectionShift(5);
		    
		    ArrayList<Integer> colors = new ArrayList<Integer>();
		    colors.add(getResources().getColor(android.R.color.holo_red_light));
		    colors.add(getResources().getColor(android.R.color.holo_blue_light));
		    colors.add(getResources().getColor(android.R.color.holo_green_light));

		    dataSet.setColors(colors);

		    PieData data = new PieData(dataSet);
		    // With percent values enabled, slices are shown as shares of the total; for example
		    // protein 50, fat 25 and carbs 25 display as 50 %, 25 % and 25 %.
		    data.setValueFormatter(new PercentFormatter());
		    data.setValueTextSize(11f);
		    data.setValueTextColor(Color.WHITE);
		    
		    mChart.setData(data);

		    // undo all highlights
		    mChart.highlightValues(null);

		    mChart.invalidate();
		}

		/**
		 * Wraps configureChart so that any exception from it yields false instead of propagating.
		 */
		class CreateChart extends AsyncTask<Void, Void, Boolean>{

			@Override
			protected Boolean doInBackground(Void... params) {
				try{
					configureChart();
					return true;
				} catch(Exception e){
				}
				return false;
			}
			
		}
	}
	
	/**
	 * Exercise tab: lists each distinct exercise recorded in personal_results on the date.
	 */
	public static class LogHistoryFragment extends BaseFragment{
		
		private RecyclerView historyList;
		
		public static LogHistoryFragment newInstance(String sysdate) {
			LogHistoryFragment fragment = new LogHistoryFragment();
			
			Bundle args = new Bundle();
			args.putString("LOG_DATE", sysdate);
			fragment.setArguments(args);
			
		    return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_history, container, false);
			
			setHasOptionsMenu(true);	
			
			historyList = (RecyclerView)rootView.findViewById(R.id.history_list);
			
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// A missing date becomes an empty string, which matches no result_date rows unless
			// such rows are stored.
			String workoutDate = getArguments().getString("LOG_DATE", "");
			getData(workoutDate);
		}

		/**
		 * Collects distinct exercise ids for the date and lets LogHistoryRecyclerAdapter build the
		 * rows from those ids and the same date.
		 */
		public void getData(String date) {
			ArrayList<Integer> exercise_ids = new ArrayList<Integer>();
		    Cursor getIds = database.rawQuery("SELECT DISTINCT(exercise_id) FROM personal_results WHERE result_date = ?", new String[]{date});
		        getIds.moveToFirst();
		        if(!getIds.isAfterLast()) {
		        do {
		        	exercise_ids.add(getIds.getInt(0));
		        } while (getIds.moveToNext());
		        }
		    getIds.close();
			
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			historyList.setLayoutManager(linearLayoutManager);

			LogHistoryRecyclerAdapter adapter = new LogHistoryRecyclerAdapter(context, exercise_ids, date);
			historyList.setAdapter(adapter);
		}
	}
	
	/**
	 * Summary tab: shows the day's workout duration, strength totals, cardio totals, an estimated
	 * calorie figure and a pie of exercises grouped by type.
	 */
	public static class LogSummaryFragment extends BaseFragment{
		
		private TextView durationText, setText, weightText, repsText, cardioDurationText,
		distanceText, calorieText;
		private PieChart mChart;
		private List<String> muscleNames;
		private List<Integer> exerCount;
		private AsyncTask<Void, Void,Boolean> createChart;
		/**
		 * Set in onActivityCreated and read by getMuscleAndCount, so it must be assigned before
		 * configureChart runs.
		 */
		private String sysdate;
		
		public static LogSummaryFragment newInstance(String sysdate) {
			LogSummaryFragment fragment = new LogSummaryFragment();
			
			Bundle args = new Bundle();
			args.putString("LOG_DATE", sysdate);
			fragment.setArguments(args);
			
		    return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_summary, container, false);
			
			mChart = (PieChart)rootView.findViewById(R.id.pie_chart);
			
			durationText = (TextView)rootView.findViewById(R.id.duration_text);
			setText = (TextView)rootView.findViewById(R.id.sets_text);
			weightText = (TextView)rootView.findViewById(R.id.weight_text);
			repsText = (TextView)rootView.findViewById(R.id.reps_text);
			cardioDurationText = (TextView)rootView.findViewById(R.id.cardio_text);
			distanceText = (TextView)rootView.findViewById(R.id.distance_text);
			calorieText = (TextView)rootView.findViewById(R.id.calorie_text);
			
			return rootView;
		}
		
		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			sysdate = getArguments().getString("LOG_DATE");
			getSummaryData(sysdate);
			configureChart();
		}
	
		/**
		 * Fills every summary text from separate aggregate queries on the date; exercises whose
		 * muscle is 'Cardio' or 'Кардио' count as cardio, all others as strength.
		 */
		private void getSummaryData(String date){

			Cursor getDuration = database.rawQuery("SELECT IFNULL(SUM(duration), '0') FROM workout_duration WHERE date = ?", new String[]{date});
			if(getDuration.moveToFirst()){
				long duration = getDuration.getLong(0);
				// Splits milliseconds into hours, minutes modulo 60 and seconds modulo 60; for
				// example 3,725,000 ms gives 1 h, 62 % 60 = 2 min and 3,725 % 60 = 5 s, shown as
				// "01:02:05".
				String hms = String.format("%02d:%02d:%02d", 
						TimeUnit.MILLISECONDS.toHours(duration),
						TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
						TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
				durationText.setText(hms);
			}
			getDuration.close();

			// Counts one set per personal_results row for non-cardio exercises; COUNT never
			// returns null, so the IFNULL default is not reached.
			Cursor getSets = database.rawQuery("SELECT IFNULL(COUNT(_id), '0') FROM personal_results WHERE "
					+ "result_date = ? AND exercise_id NOT IN (SELECT _id FROM " + getExerciseTable()
							+ " WHERE muscle IN('Cardio', 'Кардио'))", new String[]{date});
			if(getSets.moveToFirst()){
				setText.setText(String.valueOf(getSets.getInt(0)) + " " + resources.getString(R.string.summary_sets));	
			}
			getSets.close();

			// Total load is the sum of weight times reps per row; for example three rows of 100 ×
			// 5 give 1500, followed by the user's weight unit.
			Cursor getWeights = database.rawQuery("SELECT IFNULL(SUM(CAST(result_weight AS FLOAT)*result_reps), '0')"
					+ " FROM personal_results WHERE "
					+ "result_date = ? AND exercise_id NOT IN (SELECT _id FROM " + getExerciseTable() 
					+ " WHERE muscle IN ('Кардио', 'Cardio'))", new String[]{date});
			if(getWeights.moveToFirst()){
				weightText.setText(getWeights.getString(0) + " " + getWeightUnit());
			}
			getWeights.close();
			
			Cursor getReps = database.rawQuery("SELECT IFNULL(SUM(CAST(result_reps AS INTEGER)), '0') FROM " 
					+ "personal_results WHERE result_date = ? AND exercise_id NOT IN"
					+ "(SELECT _id FROM " + getExerciseTable() + " WHERE muscle IN ('Кардио', 'Cardio'))", new String[]{date});
			if(getReps.moveToFirst()){
				repsText.setText(getReps.getString(0) + " " + resources.getString(R.string.rep));
			}
			getReps.close();

			// For cardio rows the reps column is summed as minutes and, in the next query, the
			// weight column as distance.
			Cursor getCardio = database.rawQuery("SELECT IFNULL(SUM(CAST(result_reps AS INTEGER)), '0') FROM "
					+ "personal_results WHERE result_date = ? AND exercise_id IN"
					+ "(SELECT _id FROM " + getExerciseTable() + " WHERE muscle IN ('Кардио', 'Cardio'))", new String[]{date});
			if(getCardio.moveToFirst()){
				cardioDurationText.setText(getCardio.getString(0) + " " + resources.getString(R.string.summary_min));
			}
			getCardio.close();

			Cursor getDistance = database.rawQuery("SELECT IFNULL(SUM(CAST(result_weight AS FLOAT)), '0') FROM personal_results WHERE "
					+ "result_date = ? AND exercise_id IN (SELECT _id FROM " + getExerciseTable() 
					+ " WHERE muscle IN ('Кардио', 'Cardio'))", new String[]{date});
			if(getDistance.moveToFirst()){
				distanceText.setText(getDistance.getString(0) + " " + getDisUnit());	
			}
			getDistance.close();

			// Rough calorie estimate: 6 calories per minute of workout
			Cursor getRealExercises = database.rawQuery("SELECT * FROM personal_results WHERE result_date = ?", new String[]{date});
			// The estimate is shown only when some result exists for the date; otherwise it reads
			// "~0" even if a duration was stored.
			if(getRealExercises.getCount() > 0){
				Cursor getCalorieDuration = database.rawQuery("SELECT IFNULL(SUM(duration), '0') FROM workout_duration WHERE date = ?", new String[]{date});
				if(getCalorieDuration.moveToFirst()){
					long duration = getCalorieDuration.getLong(0);
					// Milliseconds are cut down to whole minutes, then multiplied by 6; for
					// example 1,800,000 ms gives 30 minutes and about 180 calories.
					int minutes = (int) duration / 1000 / 60;
					int calories = minutes * 6;
					calorieText.setText("~" + calories + " " + getString(R.string.summary_calorie));
				}
				getCalorieDuration.close();
			}
			else {
				calorieText.setText("~0 " + getString(R.string.summary_calorie));
			}
			getRealExercises.close();
		}
		
		/**
		 * Lists are recreated on each call so repeated calls do not append duplicate slices.
		 */
		public void configureChart() {
			muscleNames = new ArrayList<String>();
			exerCount = new ArrayList<Integer>();
			mChart.setUsePercentValues(true);
			mChart.setDragDecelerationFrictionCoef(0.95f);
			mChart.setDrawHoleEnabled(false);
			mChart.setDrawCenterText(false);
			mChart.setRotationAngle(0);
			mChart.setRotationEnabled(true);
			mChart.setNoDataText(getResources().getString(R.string.no_data_analise));
			mChart.setCenterTextSize(10);
			mChart.getDescription().setEnabled(false);

			getMuscleAndCount();


			// getMuscleAndCount adds to both lists together, so their sizes match and each name
			// has its count.
			if(muscleNames.size() == exerCount.size()){
				try{
					setData(muscleNames, exerCount);
				} catch(Exception e){
					e.printStackTrace();
				}
			}

			mChart.animateY(850, Easing.EasingOption.EaseInOutQuad);

			Legend l = mChart.getLegend();
			l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
			l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
			l.setOrientation(Legend.LegendOrientation.VERTICAL);
			l.setYEntrySpace(6.0f);

		}
		
		/**
		 * Counts results per exercise type on the date by joining personal_results to the exercise
		 * table on its _id.
		 */
		public void getMuscleAndCount() {
			Cursor pieData = database.rawQuery("SELECT " + getExerciseTable() + ".type, COUNT(personal_results.exercise_id) FROM personal_results,"
					+ " " + getExerciseTable() + " WHERE personal_results.exercise_id = " + getExerciseTable() + "._id AND result_date = ? GROUP BY "+ getExerciseTable() + ".type", new String[]{sysdate});
			pieData.moveToFirst();
			if(!pieData.isAfterLast()){
				do{
					// Rows with a null or empty type are skipped, so their results get no slice in
					// the chart.
					if(pieData.getString(0) != null && !pieData.getString(0).equals("")){
					    muscleNames.add(pieData.getString(0));
					    exerCount.add(pieData.getInt(1));
					}
					
				}while(pieData.moveToNext());
			}
			pieData.close();
		}
		
		/**
		 * Builds one slice per exercise type, sized by its result count and shown as a percentage
		 * of all counted results.
		 */
		private void setData(List<String> muscleNames, List<Integer> exerCount) {
			int count = muscleNames.size();

		    ArrayList<PieEntry> yEntries = new ArrayList<PieEntry>();

		    for (int i = 0; i < count; i++) {
		        yEntries.add(new PieEntry(exerCount.get(i), muscleNames.get(i)));
		    }

		    PieDataSet dataSet = new PieDataSet(yEntries, "");
		    dataSet.setSliceSpace(3f);
		    dataSet.setSelectionShift(5f);

		    // Seven fixed colours are supplied for the slices, assigned by index.
		    ArrayList<Integer> colors = new ArrayList<Integer>();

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
		    mChart.invalidate();
		}
	}
	
	/**
	 * Sends the stop action to TimerService with fixed time, id and comment extras.
	 */
	private void finishTimerIfActive(){
		
		Intent timerIntent = new Intent(this, TimerService.class);
		timerIntent.setAction("com.torvelin.fitjournal_ru.stop");

		timerIntent.putExtra("time", 60000);
		timerIntent.putExtra("id", 1);
		timerIntent.putExtra("comment", "");

		startService(timerIntent);
	}
	
	/**
	 * Stops the foreground workout service, measures the time since the stored "start_timer"
	 * value, saves it and shows it as hh:mm:ss.
	 */
	public void stopWorkout(){
		Intent stopIntent = new Intent(this, StartWorkoutService.class);
		stopIntent.setAction("com.torvelin.fitjournal_ru.stopforeground");
		startService(stopIntent);

		// If the key is absent the start defaults to 0.
		long startTime = mSettings.getLong("start_timer", 0);
		long finishTime = System.currentTimeMillis();
		long duration = finishTime - startTime;
		String hms = String.format("%02d:%02d:%02d", 
				TimeUnit.MILLISECONDS.toHours(duration),
				TimeUnit.MILLISECONDS.toMinutes(duration) % 
				TimeUnit.HOURS.toMinutes(1),
				TimeUnit.MILLISECONDS.toSeconds(duration) % 
				TimeUnit.MINUTES.toSeconds(1));

		// The duration is saved under the date stored in settings under "sysdate", not the date
		// from this screen's extras, and it is what the summary tab later sums from
		// workout_duration.
		dbOpenHelper.addDuration(database, mSettings.getString("sysdate", ""), duration);
		Toast.makeText(this, resources.getString(R.string.workout_finished) + " " + hms, Toast.LENGTH_SHORT).show();
	}

}
