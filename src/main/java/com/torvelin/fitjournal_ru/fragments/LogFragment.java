/*
 * Shows a month calendar in which days with logged strength workouts, cardio or meals get an event
 * background, and tapping a marked day opens LogActivity for that date. populateEvents runs three
 * queries for the month's distinct day numbers, sets flags in the three boolean arrays and records
 * shownYear and shownMonth, then adds a HighlightDecorator that reads that shared state when days
 * are drawn. onMonthChanged clears the arrays before refilling them for the new month.
 * selectedDate keeps the last opened day in FORMATTER's text form so setCalendar can reselect it,
 * or select today when it is null.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.LogActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LogFragment extends BaseFragment implements OnDateSelectedListener, AdapterView.OnItemClickListener, OnMonthChangedListener {

    // Days of the displayed month that have logged events, indexed by day of month
    private boolean[] WORKOUT_EVENTS = new boolean[35];
    private boolean[] CARDIO_EVENTS = new boolean[35];
    private boolean[] NUTRITION_EVENTS = new boolean[35];
    // The year and month that the arrays are filled for
    private int shownYear, shownMonth;

    // Initializing material calendar view
    private MaterialCalendarView calendarView;
    /**
     * Set when a marked day is opened or by goToToday, and parsed back by setCalendar to reselect
     * that day.
     */
    private String selectedDate;
    /**
     * Container that is measured after layout to size the calendar's day tiles.
     */
    private LinearLayout calendarLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Initializing view and setting up options
        View rootView = inflater.inflate(R.layout.fragment_exercise_log, container, false);
        setHasOptionsMenu(true);

        // Initializing views
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (LinearLayout) rootView.findViewById(R.id.calendarLayout);

        // Restricting dates to be selected
        Calendar calendar = Calendar.getInstance();
        // With current year Y this gives 1 January of Y minus 10; the same Calendar object is
        // reused below, so its year field now reads Y minus 10.
        calendar.set(calendar.get(Calendar.YEAR) - 10, Calendar.JANUARY, 1);
        calendarView.state().edit().setMinimumDate(calendar.getTime()).commit();

        // Adding 10 to that already reduced year gives Y again, so the upper bound set here is 31
        // December of the current year.
        calendar.set(calendar.get(Calendar.YEAR) + 10, Calendar.DECEMBER, 31);
        calendarView.state().edit().setMaximumDate(calendar.getTime()).commit();

        // Populating events
        CalendarDay day = CalendarDay.from(Calendar.getInstance());
        populateEvents(day.getMonth(), day.getYear());

        // Waiting for layout to show up
        calendarLayout.post(new Runnable() {
            @Override
            public void run() {
                int height = calendarLayout.getHeight();
                calendarView.setTileSize(height/9-2);
            }
        });

        // Setting up calendar
        getActivity().setTitle(mScreenTitles[3]);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        calendarView.state().edit().setFirstDayOfWeek(firstDayWeek()).commit();
        // Runs after the listeners are attached and restores the earlier selection, or on first
        // creation selects and shows today.
        setCalendar();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_log, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home button goes back, the today_date action jumps the calendar to today, and every
        // other item falls to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                result = true;
                break;
            case R.id.today_date:
                goToToday();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    // This method selects current date in calendar and updates selected date variable
    public void goToToday() {
        // setSelectedDate marks the day, while setCurrentDate moves the displayed page to today's
        // month.
        Date date = new Date();
        selectedDate = FORMATTER.format(date);
        calendarView.setSelectedDate(date);
        calendarView.setCurrentDate(date);
    }

    // Selects the previously selected date, or today if there is none
    public void setCalendar() {
        // A parse failure is only logged; the calendar then receives a null date.
        if (selectedDate != null) {
            Date date = null;
            try {
                date = FORMATTER.parse(selectedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            calendarView.setSelectedDate(date);
        } else {
            goToToday();
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {
        // populateEvents only ever sets flags to true, so without this reset days marked in the
        // previous month would stay highlighted in the new one.
        for (int i = 0; i < WORKOUT_EVENTS.length; i++) {
            WORKOUT_EVENTS[i] = false;
            CARDIO_EVENTS[i] = false;
            NUTRITION_EVENTS[i] = false;
        }
        populateEvents(calendarDay.getMonth(), calendarDay.getYear());
    }

    // This method marks the days of the given month that have workouts, meals or cardio
    public void populateEvents(int monthValue, int year){
        // Recorded so HighlightDecorator can tell days of this month from neighbouring months'
        // days shown on the same page.
        shownYear = year;
        shownMonth = monthValue;
        // The month becomes a two-digit string, for example zero-based 2 gives "3" and then "03",
        // to match the text cut from the stored dates.
        String month = monthValue+1 + "";
        if (month.length() == 1) {month = "0" + month;}

        // Dates are compared as text, with the year in characters 1 to 4, the month in 6 to 7 and
        // the day in 9 to 10. This query joins results to the exercise table named by
        // getExerciseTable() and keeps days whose exercise matches neither of the two cardio
        // labels.
        Cursor getDatesE = database.rawQuery("SELECT DISTINCT(SUBSTR(result_date, 9,2)) FROM personal_results," + getExerciseTable()
                + " WHERE personal_results.exercise_id = "+getExerciseTable()+"._id AND "+getExerciseTable()+".muscle NOT IN ('Cardio', 'Кардио') AND SUBSTR(result_date, 6,2) = ? AND SUBSTR(result_date, 1, 4) = ?",
                new String[]{month, String.valueOf(year)});
        // moveToFirst returns false on an empty result, so a month without entries skips the loop
        // and leaves every flag false.
        if (getDatesE.moveToFirst() && !getDatesE.isAfterLast()) {
            do {
                String day = getDatesE.getString(0);
                // A leading zero is dropped, so "07" becomes "7" and sets index 7; days run 1 to
                // 31, which leaves index 0 unused.
                if (day.substring(0, 1).equals("0")) {
                    day = day.substring(1, 2);
                }
                int eventDate = Integer.parseInt(day);
                WORKOUT_EVENTS[eventDate] = true;
            } while (getDatesE.moveToNext());

        }
        getDatesE.close();

        // Meals have their own date column with the same text layout, and any meal on a day marks
        // that day.
        Cursor getDatesN = database.rawQuery("SELECT DISTINCT(SUBSTR(date, 9, 2)) FROM meals WHERE SUBSTR(date, 6,2) = ? AND SUBSTR(date, 1, 4) = ?",
                new String[]{month, String.valueOf(year)});

        if (getDatesN.moveToFirst() && !getDatesN.isAfterLast()) {
            do {
                String day = getDatesN.getString(0);
                if (day.substring(0, 1).equals("0")) {
                    day = day.substring(1, 2);
                }
                int eventDate = Integer.parseInt(day);
                NUTRITION_EVENTS[eventDate] = true;

            } while (getDatesN.moveToNext());
        }
        getDatesN.close();

        // The complement of the first query: only results whose exercise has one of the two cardio
        // labels.
        Cursor getDatesC = database.rawQuery("SELECT DISTINCT(SUBSTR(result_date, 9,2)) FROM personal_results," + getExerciseTable()
                        + " WHERE personal_results.exercise_id = "+getExerciseTable()+"._id AND "+getExerciseTable()+".muscle IN ('Cardio', 'Кардио') AND SUBSTR(result_date, 6,2) = ? AND SUBSTR(result_date, 1, 4) = ?",
                new String[]{month, String.valueOf(year)});
        if (getDatesC.moveToFirst() && !getDatesC.isAfterLast()) {
            do {
                String day = getDatesC.getString(0);
                if (day.substring(0, 1).equals("0")) {
                    day = day.substring(1, 2);
                }
                int eventDate = Integer.parseInt(day);
                CARDIO_EVENTS[eventDate] = true;
            } while (getDatesC.moveToNext());
        }
        getDatesC.close();

        // Added once all three arrays are filled; the decorator reads the arrays and the shown
        // month when the calendar asks it, not when it is created.
        calendarView.addDecorator(new HighlightDecorator());
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean selected) {

        // Only a day flagged in any of the three arrays opens the log; other days are just
        // selected.
        if(WORKOUT_EVENTS[calendarDay.getDay()] || CARDIO_EVENTS[calendarDay.getDay()] || NUTRITION_EVENTS[calendarDay.getDay()]) {

            selectedDate = FORMATTER.format(calendarDay.getDate());

            final Intent intent = new Intent(context, LogActivity.class);
            // LogActivity receives the day under the LOG_DATE key in FORMATTER's text form.
            intent.putExtra("LOG_DATE", selectedDate);
            startActivity(intent);

        }

    }

    /* Helper class */

    public class HighlightDecorator implements DayViewDecorator {

        private final Drawable highlightDrawable;

        /**
         * The drawable is loaded once here and shared by every day this decorator marks.
         */
        HighlightDecorator() {
            highlightDrawable = resources.getDrawable(R.drawable.ic_calendar_event);
        }

        /**
         * A day of the filled month gets the event drawable if any of the three arrays flags its
         * day number; days of the neighbouring months' pages get none.
         */
        @Override
        public boolean shouldDecorate(CalendarDay day) {

            return day.getYear() == shownYear && day.getMonth() == shownMonth && (WORKOUT_EVENTS[day.getDay()] || CARDIO_EVENTS[day.getDay()] || NUTRITION_EVENTS[day.getDay()]);

        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(highlightDrawable);
        }

    }

    /* End of helper class */

    public Bitmap combineImages(ArrayList<Bitmap> images) {
        Bitmap cs;
        // The canvas is a square half the screen width wide. On a 1080-pixel-wide screen that
        // gives a side of 540, a step of 135 and an alignBottom of 405, so images are drawn from
        // three quarters of the way down.
        int height = getResources().getDisplayMetrics().widthPixels/2;
        int width = getResources().getDisplayMetrics().widthPixels/2;
        int step = height/4;
        int alignBottom = height-step;

        cs = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);
        // One image is centred: a 100-pixel-wide image on the 540 canvas starts at 270 - 50 = 220.
        if (images.size() == 1) {
            comboImage.drawBitmap(images.get(0), height/2-images.get(0).getWidth()/2, alignBottom, null);
        }

        // Two images start one and two steps from the left, at 135 and 270 in the example.
        if (images.size() == 2) {
            comboImage.drawBitmap(images.get(0), step, alignBottom, null);
            comboImage.drawBitmap(images.get(1), step*2, alignBottom, null);
        }

        // Three images are placed as a centred middle one with a neighbour on each side, and both
        // outer positions are offset by the first image's width.
        if (images.size() == 3) {
            // Aligning bitmap to center
            comboImage.drawBitmap(images.get(0), height/2-images.get(0).getWidth()/2 - images.get(0).getWidth(), alignBottom, null);
            comboImage.drawBitmap(images.get(1), height/2-images.get(1).getWidth()/2, alignBottom, null);
            comboImage.drawBitmap(images.get(2), (height/2 - images.get(0).getWidth()/2) + images.get(0).getWidth(), alignBottom, null);
        }

        // Four images fill the bottom row at 0, 1, 2 and 3 steps; any other count returns the
        // bitmap blank.
        if (images.size() == 4) {
            comboImage.drawBitmap(images.get(0), 0, alignBottom, null);
            comboImage.drawBitmap(images.get(1), step, alignBottom, null);
            comboImage.drawBitmap(images.get(2), step*2, alignBottom, null);
            comboImage.drawBitmap(images.get(3), step*3, alignBottom, null);
        }


        return cs;
    }

}
