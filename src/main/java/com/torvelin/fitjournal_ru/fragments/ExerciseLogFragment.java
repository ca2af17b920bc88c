/*
 * Shows a month calendar of logged workouts and body measurements, with a list of the entries for
 * the chosen day. Selecting a day runs getEvents against the database and fills the list through
 * EventGridAdapter. Tapping an entry opens a detail fragment for that workout or measurement. The
 * first layout pass and each month change run populateEvents, which flags every day of the month
 * that has a result or a measurement and adds a HighlightDecorator that reads those flags.
 * selectedDate stays on the instance, so rebuilding the view reselects the same day, or today when
 * none was chosen.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.adapters.EventGridAdapter;
import com.torvelin.fitjournal_ru.models.Event;
import com.torvelin.fitjournal_ru.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.List;

public class ExerciseLogFragment extends BaseFragment implements
        OnDateSelectedListener, AdapterView.OnItemClickListener, OnMonthChangedListener {

    private MaterialCalendarView calendarView;
    /**
     * Locale.US keeps the digits ASCII, and the yyyy-MM-dd pattern matches the stored date strings
     * that the queries compare whole or cut with SUBSTR.
     */
    private final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private ListView eventsList;
    private TextView emptyText;
    /**
     * Last day shown, as yyyy-MM-dd. It is set in onDateSelected and goToToday, and read by
     * setCalendar when the view is built again on this instance.
     */
    private String selectedDate;
    /**
     * Rows behind the list. onItemClick indexes it by position, so it must be the same list the
     * current adapter was built from.
     */
    private List<Event> events;
    private LinearLayout calendarLayout;
    private EventGridAdapter event_adapter;
    /**
     * Month (zero-based, as CalendarDay gives it) and year whose days WORKOUT_EVENTS flags;
     * HighlightDecorator compares each day against them.
     */
    private int shownYear, shownMonth;
    /**
     * Indexed directly by day of month (1 to 31), so index 0 is never set. populateEvents clears
     * the flags of the earlier month and keeps the year and month they are for.
     */
    private boolean[] WORKOUT_EVENTS = {false, false, false, false, false, false, false, false, false, false, false, false,
                    false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                    false, false, false, false, false, false, false, false};

    public ExerciseLogFragment() {
        // Asks for an options menu so onCreateOptionsMenu can add the log menu with its today
        // item.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exercise_log, container, false);
        setHasOptionsMenu(true);

        getActivity().setTitle(mScreenTitles[3]);

        // Wires the listeners and selects a day, which needs the views found from this root.
        setCalendar(rootView);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_log, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean res = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.today_date:
                goToToday();
                break;
            default:
                // Items not handled here go to the base class, and its result is returned.
                res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    public List<Event> getEvents(String date) {
        List<Event> eventsWorkout = new ArrayList<Event>();
        // Gives one row per routine with its earliest result time that day; a null routine marks
        // results that belong to no routine.
        Cursor eventsCursor = database.rawQuery("SELECT DISTINCT(result_routine), MIN(personal_results.result_time) FROM personal_results " +
                "WHERE result_date = ? GROUP BY result_routine", new String[]{ date });

        if (eventsCursor.moveToFirst()) {
            // Only the first row's routine is checked. When it is null, the whole day is read
            // again by workout name instead of by routine.
            if (eventsCursor.getString(0) == null) { // One time workout

                eventsCursor.close();
                // Joins results to workouts on exercise_id, so each workout name gives one row
                // with its comments and its earliest time.
                eventsCursor = database.rawQuery("SELECT DISTINCT(personal_workouts.name), personal_workouts.comments, MIN(personal_results.result_time) " +
                        "FROM personal_workouts, personal_results WHERE personal_workouts.exercise_id = personal_results.exercise_id " +
                        "AND personal_results.result_date = ? GROUP BY personal_workouts.name", new String[]{ date });

                eventsCursor.moveToFirst();
                if (!eventsCursor.isAfterLast()) {
                    do {
                        Event event = new Event("workout", eventsCursor.getString(0), eventsCursor.getString(1), eventsCursor.getString(2));
                        eventsWorkout.add(event);
                    } while (eventsCursor.moveToNext());
                }
            } else {
                if (!eventsCursor.isAfterLast()) {
                    do {
                        // Routine rows have no comments, so an empty string takes that place.
                        Event event = new Event("workout", eventsCursor.getString(0), "", eventsCursor.getString(1));
                        eventsWorkout.add(event);
                    } while (eventsCursor.moveToNext());
                }
            }
        }

        eventsCursor.close();

        List<Event> eventsMeasures = new ArrayList<Event>();
        Cursor measuresCursor = database.rawQuery("SELECT value, type, measurement_time FROM personal_measurements WHERE measurement_date = ?",
                new String[]{ date });
        measuresCursor.moveToFirst();
        if (!measuresCursor.isAfterLast()) {

            do {
                // Measurement events take the type column as their name, followed by value and
                // time. They come after all workout events in the returned list.
                Event event = new Event("measurement", measuresCursor.getString(1), measuresCursor.getString(0), measuresCursor.getString(2));
                eventsMeasures.add(event);
            } while (measuresCursor.moveToNext());
        }

        measuresCursor.close();

        eventsWorkout.addAll(eventsMeasures);
        return eventsWorkout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The type string set in getEvents chooses which detail screen opens.
        if (events.get(position).getType().equals("workout")) {
            Bundle bundle = new Bundle();
            Fragment fragment = new LogHistoryFragment();
            bundle.putString("WORKOUT_NAME", events.get(position).getName());
            bundle.putString("WORKOUT_DATE", selectedDate);
            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            // Because the transaction is added to the back stack, Back returns to this fragment,
            // whose view is rebuilt and reselects selectedDate.
            ft.replace(R.id.content_frame, fragment, "workout_history");
            ft.addToBackStack(null);
            ft.commit();
        } else if(events.get(position).getType().equals("measurement")) {
            Bundle bundle = new Bundle();
            Fragment fragment = new MeasureDetailsFragment();
            // The event name is passed through the adapter's getMeasurementPart before it goes
            // into the bundle.
            bundle.putString("MEASURE_NAME", event_adapter.getMeasurementPart(events.get(position).getName()));
            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            ft.replace(R.id.content_frame, fragment, "measurement_details");
            ft.addToBackStack(null);
            ft.commit();
        }

    }

    public void goToToday(){
        Date date = new Date();
        selectedDate = FORMATTER.format(date);
        calendarView.setSelectedDate(date);
        // Called here to load today's list; it sets selectedDate again from the same day.
        onDateSelected(calendarView, CalendarDay.today(), true);
    }

    public void setCalendar(View rootView) {
        eventsList = (ListView) rootView.findViewById(R.id.events);
        emptyText  = (TextView)rootView.findViewById(R.id.list_empty);
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        calendarLayout = (LinearLayout) rootView.findViewById(R.id.calendarLayout);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);

        // Posted so it runs after layout, when calendarLayout has a real height; before layout,
        // getHeight returns 0.
        calendarLayout.post(new Runnable() {
            @Override
            public void run() {
                int calendarHeight = calendarLayout.getHeight();
                // Eight rows of tiles fill the layout height, less 2 pixels each: a height of 800
                // gives a tile size of 98.
                calendarView.setTileSize(calendarHeight/8 - 2);
                Calendar calendar = Calendar.getInstance();
                // The minimum is January 1 of last year. The same Calendar is reused on the next
                // lines.
                calendar.set((calendar.get(Calendar.YEAR)-1), Calendar.JANUARY, 1);
                calendarView.state().edit().setMinimumDate(calendar.getTime()).commit();
                // The year read here is already last year, so from current year Y the range runs
                // from Jan 1 of Y-1 to Oct 31 of Y+1.
                calendar.set((calendar.get(Calendar.YEAR)+2), Calendar.OCTOBER, 31);
                calendarView.state().edit().setMaximumDate(calendar.getTime()).commit();
                CalendarDay month = new CalendarDay(Calendar.getInstance());
                // Flags the current month; later months arrive through onMonthChanged.
                populateEvents(month.getMonth(), month.getYear());
            }
        });
        calendarView.state().edit().setFirstDayOfWeek(firstDayWeek()).commit();

        // Non-null when the instance outlives its view, so the same day is selected again.
        if (selectedDate != null) {
            Date date = null;
            try {
                date = FORMATTER.parse(selectedDate);
            } catch (Exception e){
                System.out.print(e.toString());
            }
            calendarView.setSelectedDate(date);
            onDateSelected(calendarView, CalendarDay.from(date), true);
        } else {
            goToToday();
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {
        // populateEvents clears the earlier month's flags.
        populateEvents(calendarDay.getMonth(), calendarDay.getYear());
    }

    public void populateEvents(int monthValue, int year) {
        Arrays.fill(WORKOUT_EVENTS, false);
        shownYear = year;
        shownMonth = monthValue;

        // monthValue is zero-based: 2 becomes "3", then "03", to match the two-digit month in
        // stored dates.
        String month = monthValue + 1 + "";
        if (month.length() == 1) {
            month = "0" + month;
        }

        // With dates stored as yyyy-MM-dd, characters 1-4 are the year, 6-7 the month and 9-10 the
        // day, so this yields each distinct day of the month that has results.
        Cursor getDates = database.rawQuery("SELECT DISTINCT(SUBSTR(result_date, 9, 2)) FROM personal_results WHERE " +
                "SUBSTR(result_date, 6,2) = ? AND SUBSTR(result_date, 1, 4) = ?", new String[]{month, String.valueOf(year)});
        if (getDates.getCount() != 0) {
            for (getDates.moveToFirst(); !getDates.isAfterLast(); getDates.moveToNext()) {
                String day = getDates.getString(0);
                // A leading zero is dropped, so "07" becomes "7" and sets WORKOUT_EVENTS[7].
                if (day.substring(0, 1).equals("0")) {
                    day = day.substring(1, 2);
                }
                int eventDate = Integer.parseInt(day);
                WORKOUT_EVENTS[eventDate] = true;
            }
        }
        getDates.close();

        // Measurements set the same flags, so a day with either kind of entry is marked.
        Cursor getDatesM = database.rawQuery("SELECT DISTINCT(SUBSTR(measurement_date, 9, 2)) FROM personal_measurements WHERE " +
                "SUBSTR(measurement_date, 6,2) = ? AND SUBSTR(measurement_date, 1, 4) = ?", new String[]{month, String.valueOf(year)});
        if (getDatesM.getCount() != 0) {
            for (getDatesM.moveToFirst(); !getDatesM.isAfterLast(); getDatesM.moveToNext()) {
                String day = getDatesM.getString(0);
                if (day.substring(0, 1).equals("0")) {
                    day = day.substring(1, 2);
                }
                int eventDate = Integer.parseInt(day);
                WORKOUT_EVENTS[eventDate] = true;
            }
        }
        getDatesM.close();

        // Each call adds another decorator, and every one of them reads the same shared flags and
        // shown month.
        calendarView.addDecorator(new HighlightDecorator());
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean selected) {
        // Queries that day's events and rebuilds the list; the selected flag is not used.
        events = getEvents(FORMATTER.format(calendarDay.getDate()));
        selectedDate = FORMATTER.format(calendarDay.getDate());

        if (events.size() == 0) {
            eventsList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            eventsList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // A new adapter over the fresh list keeps its positions in line with events for
            // onItemClick.
            event_adapter = new EventGridAdapter(getActivity(), R.layout.exercise_log_grid_item, events);
            eventsList.setAdapter(event_adapter);

            eventsList.setOnItemClickListener(this);
        }
    }

    /**
     * Reads WORKOUT_EVENTS each time a day is checked, so it marks the days flagged for the month
     * being shown, and no day of another month.
     */
    public class HighlightDecorator implements DayViewDecorator {

        /**
         * Loaded once per decorator, from the base class's resources.
         */
        private final Drawable highlightDrawable = resources.getDrawable(R.drawable.ic_calendar_event);

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // day.getDay() runs from 1 to 31 and indexes the flags directly.
            return day.getYear() == shownYear && day.getMonth() == shownMonth && WORKOUT_EVENTS[day.getDay()];
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(highlightDrawable);
        }
    }
}
