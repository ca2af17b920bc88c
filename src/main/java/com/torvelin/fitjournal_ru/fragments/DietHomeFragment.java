/*
 * Shows today's diet summary: protein, carb, fat and calorie totals, the meal count, the calorie
 * target, water intake, and a pie chart of protein, fat and carbs. Every query selects rows from
 * the meals and water tables by the string that getSysdate returns, so rows must be written with
 * that same text to be counted. onCreateView binds the views. onActivityCreated wires the three
 * tiles and builds the chart once. onResume reloads the text totals each time the screen returns,
 * for example after AddMealActivity closes. The calorie target is kept in mSettings under
 * "calories", and water entries go through dbOpenHelper before getWater redisplays the day's
 * total.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.AddMealActivity;
import com.torvelin.fitjournal_ru.models.Water;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One onClick serves all three tiles and branches on which view was tapped.
 */
public class DietHomeFragment extends BaseFragment implements View.OnClickListener{

    private RelativeLayout addFood, addTarget, addWater;
    private TextView proteinView, carbView, fatView, calorieView, sysdateView;
    private TextView mealCount, calorieCount, waterCount;

    private PieChart mChart;
    /**
     * Holds the day's grams in the order protein, fat, carbs, and setData relies on that order to
     * match each value with its label and colour.
     */
    private List<Float> nutCount;

    /**
     * Rebuilt by getWater whenever its query returns a row, and the water dialog sets the entered
     * amount on it before writing the row.
     */
    private Water water;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_diet_home, container, false);

        sysdateView = (TextView) rootView.findViewById(R.id.sysdate);

        proteinView = (TextView) rootView.findViewById(R.id.protein_num);
        carbView = (TextView) rootView.findViewById(R.id.carb_num);
        fatView = (TextView) rootView.findViewById(R.id.fat_num);
        calorieView = (TextView) rootView.findViewById(R.id.calorie_num);

        addFood = (RelativeLayout) rootView.findViewById(R.id.add_food);
        addTarget = (RelativeLayout) rootView.findViewById(R.id.add_target);
        addWater = (RelativeLayout) rootView.findViewById(R.id.add_water);

        mChart = (PieChart) rootView.findViewById(R.id.pie_chart);

        mealCount = (TextView) rootView.findViewById(R.id.meal_count);
        calorieCount = (TextView) rootView.findViewById(R.id.calorie_count);
        waterCount = (TextView) rootView.findViewById(R.id.water_count);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen title is entry 7 of the shared mScreenTitles array.
        getActivity().setTitle(mScreenTitles[7]);
        addFood.setOnClickListener(this);
        addTarget.setOnClickListener(this);
        addWater.setOnClickListener(this);

        // The date label is set once here, not in onResume.
        sysdateView.setText(convertDate(getSysdate()));
        // The chart is built only here, once per activity creation, while the text totals are
        // refreshed in onResume.
        configureChart();
    }

    @Override
    public String getSysdate() {
        Date date = new Date();
        return FORMATTER.format(date);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than at creation means meals added in AddMealActivity appear as
        // soon as this screen resumes.
        getData(getSysdate());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates menu_add_exercise, and onOptionsItemSelected handles only the home item itself.
        inflater.inflate(R.menu.menu_add_exercise, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private void getData(final String sysdate) {
        // SUM over no matching rows gives NULL, which IFNULL turns into '0' so the views show 0 on
        // a day with no meals. An aggregate with no GROUP BY returns exactly one row, so the
        // do-while body runs once.
        Cursor getData = database.rawQuery("SELECT IFNULL(SUM(protein),'0'), IFNULL(SUM(carbs), '0'), IFNULL(SUM(fat),'0'), IFNULL(SUM(calories), '0') " +
                "FROM meals WHERE date = ?", new String[]{sysdate});
        if(getData.moveToFirst() && !getData.isAfterLast()) {
            do {
                proteinView.setText(getData.getString(0));
                carbView.setText(getData.getString(1));
                fatView.setText(getData.getString(2));
                calorieView.setText(getData.getString(3));
            } while (getData.moveToNext());
        }
        getData.close();

        // COUNT(title) counts the day's meal rows whose title is not null.
        Cursor getMeals = database.rawQuery("SELECT COUNT(title) FROM meals WHERE date = ?", new String[]{sysdate});
            if(getMeals.moveToFirst()) {
                // 0 shows the "what did you eat" prompt in black. 1 uses the singular string. Any
                // other count, such as 3, becomes "3 " plus the plural string, in blue.
                if(getMeals.getInt(0) == 0) {
                    mealCount.setText(getString(R.string.home_what_eat));
                    mealCount.setTextColor(getResources().getColor(android.R.color.black));
                } else {
                    mealCount.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
                    if(getMeals.getInt(0) == 1) {
                        mealCount.setText(getMeals.getString(0)  + " " + getString(R.string.meal_count));
                    }
                    else {
                        mealCount.setText(getMeals.getString(0)  + " " + getString(R.string.meal_count_plural));
                    }
                }
                // Applied after any branch, so the size is the same whether the prompt or a count
                // is shown.
                mealCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            }
        getMeals.close();

        // When no target is stored, the view keeps its layout text, and only a stored target turns
        // it blue and shows the number.
        if(!mSettings.getString("calories", "").equals("")) {
            calorieCount.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
            calorieCount.setText(mSettings.getString("calories", "") + "\n" + getString(R.string.calories_count));
        }
        calorieCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

        getWater();
    }

    private void getWater() {
        // IFNULL gives 0 when the day has no water rows. The second column is the date of a
        // matching row, and getWater stores it in the Water object.
        Cursor getWater = database.rawQuery("SELECT IFNULL(SUM(amount), 0), date FROM water WHERE date = ?",
                new String[] {getSysdate()});
        if(getWater.moveToFirst()) {
            if(getWater.getString(0) == null) {
                return;
            }
            // The sum is compared as text: "0" shows the drink prompt, "1" uses the singular liter
            // string, and anything else uses the plural.
            if(getWater.getString(0).equals("0")) {
                waterCount.setText(getString(R.string.home_drink));
                waterCount.setTextColor(getResources().getColor(android.R.color.black));
            }
            else if (getWater.getString(0).equals("1")) {
                waterCount.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
                waterCount.setText(getWater.getString(0) + " " + getString(R.string.liter));
            }
            else {
                waterCount.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
                waterCount.setText(getWater.getString(0) + " " + getString(R.string.liters));
            }
            // The Water object gets the row's date and the summed amount read as a float.
            water = new Water(getWater.getString(1), getWater.getFloat(0));
            waterCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        }
        getWater.close();
    }

    @Override
    public void onClick(View v) {

        // Each tile is matched by reference against the views bound in onCreateView.
        if(v == addFood) {

            Intent intent = new Intent(context, AddMealActivity.class);
            startActivity(intent);
        }

        if(v == addTarget) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated with a null parent because the dialog supplies the container through
            // setView.
            View promptsView = layoutInflater.inflate(R.layout.dialog_add_target_calories, null);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            final EditText mCalories = (EditText) promptsView.findViewById(R.id.target_calories);
            // Prefilled with the stored target, or left empty when none is saved.
            mCalories.setText(mSettings.getString("calories", ""));

            // The builder gets null listeners, and the real ones are attached in onShow. Builder
            // listeners would close the dialog automatically, and getButton only returns the
            // buttons once the dialog is shown.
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
                            // Dismiss once everything is OK.
                            imm.hideSoftInputFromWindow(mCalories.getWindowToken(), 0);

                            SharedPreferences.Editor editor = mSettings.edit();
                            // The text is saved even when empty, and the empty string then counts
                            // as "no target" both here and in getData.
                            editor.putString("calories", mCalories.getText().toString());
                            editor.apply();
                            // An empty entry puts back the "how much" prompt in black, and any
                            // other entry is shown with the calories label in blue.
                            if (mCalories.getText().toString().equals("")) {
                                calorieCount.setText(getString(R.string.home_how_much));
                                calorieCount.setTextColor(getResources().getColor(android.R.color.black));
                            } else {
                                calorieCount.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
                                calorieCount.setText(mCalories.getText().toString() + "\n" + getString(R.string.calories_count));
                            }
                            calorieCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                            // The dialog is closed only here, after the target has been saved and
                            // displayed.
                            alertDialog.cancel();
                        }
                    });
                    negative.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            imm.hideSoftInputFromWindow(mCalories.getWindowToken(), 0);
                            alertDialog.cancel();
                        }
                    });
                }
            });
            alertDialog.show();
        }

        if(v == addWater) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View promptsView = layoutInflater.inflate(R.layout.dialog_add_water, null);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            final EditText mWater = (EditText) promptsView.findViewById(R.id.water_amount);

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
                            imm.hideSoftInputFromWindow(mWater.getWindowToken(), 0);
                            float amount;
                            try {
                                // parseFloat throws on empty or non-numeric text such as "abc".
                                // The catch then shows a toast and nothing is written.
                                amount = Float.parseFloat(mWater.getText().toString());
                                water.setAmount(amount);

                                // The row is stored under getSysdate, so the getWater query that
                                // follows includes it in the day's sum.
                                dbOpenHelper.addWater(database, getSysdate(), amount);
                            }catch (Exception e) {
                                Toast.makeText(context, getString(R.string.add_meal_error), Toast.LENGTH_SHORT).show();
                                return;
                            } finally {
                                // A finally block runs on both the normal path and the catch's
                                // return, so the total is refreshed and the dialog closed either
                                // way.
                                getWater();
                                alertDialog.cancel();
                            }
                        }
                    });
                    negative.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            imm.hideSoftInputFromWindow(mWater.getWindowToken(), 0);
                            alertDialog.cancel();
                        }
                    });
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Sets up the chart's look and loads today's protein, fat and carb sums into nutCount, then
     * hands off to setData.
     */
    private void configureChart() {

        // приготовим данные для основной диаграммы
        nutCount = new ArrayList<>();

        // Создаём настраиваем диаграмму
        mChart.setUsePercentValues(true);
        // The hole and the transparent circle both have radius 40, so the translucent ring sits at
        // the hole's edge.
        mChart.setDrawHoleEnabled(true);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);
        mChart.setHoleRadius(40f);
        mChart.setTransparentCircleRadius(40f);
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        //Текст если данных нет
        mChart.setNoDataText(getResources().getString(R.string.no_data_analise));

        // Добавляем анимацию появления диаграммы
        mChart.animateY(850, Easing.EasingOption.EaseInOutQuad);

        // Убираем описание диаграммы
        Description description = mChart.getDescription();
        description.setEnabled(false);

        // Выключаем легенду
        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // Даем данные для основной диаграммы
        Cursor getNutrition = database.rawQuery("SELECT IFNULL(SUM(protein), '0'), IFNULL(SUM(fat), '0'), IFNULL(SUM(carbs),'0') " +
                "FROM meals WHERE date = ?", new String[]{getSysdate()});
        // The single aggregate row adds three values in the order protein, fat, carbs, which
        // differs from the column order in getData.
        if(getNutrition.moveToFirst()) {
            nutCount.add(getNutrition.getFloat(0));
            nutCount.add(getNutrition.getFloat(1));
            nutCount.add(getNutrition.getFloat(2));
        }
        getNutrition.close();

        setData();
    }

    /**
     * Pairs each nutCount value with the label at the same index. With percent values on, sums of
     * protein 30, fat 10 and carbs 60 show as slices of 30%, 10% and 60%.
     */
    private void setData() {

        // Создаем данные для основной диаграммы
        ArrayList<String> xVals = new ArrayList<>();

        xVals.add(getResources().getString(R.string.chart_protein));
        xVals.add(getResources().getString(R.string.chart_fat));
        xVals.add(getResources().getString(R.string.chart_carbs));

        ArrayList<PieEntry> yVals1 = new ArrayList<>();

        // The loop is bounded by nutCount.size(). xVals always has three labels, matching the
        // three values that configureChart adds.
        for (int i = 0; i < nutCount.size(); i++)
            yVals1.add(new PieEntry(nutCount.get(i), xVals.get(i)));

        // создаем набор данных для диаграммы
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // добавляем цвета в набор данных
        ArrayList<Integer> colors = new ArrayList<>();
        // Colours apply by index: protein red, fat blue, carbs green.
        colors.add(getResources().getColor(android.R.color.holo_red_light));
        colors.add(getResources().getColor(android.R.color.holo_blue_light));
        colors.add(getResources().getColor(android.R.color.holo_green_light));
        dataSet.setColors(colors);

        // Передаем все данные для диаграммы
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        // Replaces any earlier data. The invalidate call that follows redraws the chart with it.
        mChart.setData(data);

        // Убираем выделение диаграм
        mChart.highlightValues(null);

        // Обновляем интерфейс
        mChart.invalidate();
    }
}
