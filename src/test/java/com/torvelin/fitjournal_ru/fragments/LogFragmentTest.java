/*
 * Robolectric test of the Log screen. It seeds two set rows and one meal on days 3, 10 and 17 of
 * the current month, then opens the screen through the navigation drawer. It checks that the
 * highlight decorator marks exactly those days and that selecting a marked day starts LogActivity
 * with that date, while an unmarked day starts nothing. It also checks that a month page back
 * shows none of these marks and that the Today menu item brings both the selection and the visible
 * page back to today. The helpers day and date give a CalendarDay and its stored string, so the
 * seeded rows and the expected values share one format.
 */
package com.torvelin.fitjournal_ru.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.LogActivity;
import com.torvelin.fitjournal_ru.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LogFragmentTest {

    /**
     * Only the day of month is replaced, so the year and month stay those of the run. The calendar
     * opens on that month, which is why the seeded days are expected to be marked.
     */
    private static CalendarDay day(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return CalendarDay.from(calendar);
    }

    /**
     * The pattern is a four-digit year, then a two-digit month and day, joined by dashes. Both the
     * seeded rows and the expected LOG_DATE extra use this string, so a different pattern here
     * would make the lookups and the extra check disagree.
     */
    private static String date(CalendarDay day) {
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getDate());
    }

    @Test
    public void daysWithWorkoutsCardioAndMealsAreMarkedAndOpenTheirLog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExternalDbOpenHelper helper = ExternalDbOpenHelper.getInstance(activity);
        SQLiteDatabase database = helper.openDataBase();
        // Two rows go through addSetForDay and one through createMeal, so marking is checked for
        // set rows and meal rows alike.
        helper.addSetForDay(database, 3, "60", "10", date(day(3)), "", "0");
        helper.addSetForDay(database, 60, "5", "30", date(day(10)), "", "0");
        helper.createMeal(database, "Meal 1", date(day(17)), 10, 20, 5, 165, "");
        // Drawer position 6 opens the Log screen. Idling the main looper lets the fragment
        // transaction commit before the fragment is looked up in content_frame.
        activity.getNavDrawerList().performItemClick(null, 6, 0);
        ShadowLooper.idleMainLooper();
        LogFragment fragment = (LogFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        MaterialCalendarView calendar = (MaterialCalendarView) activity.findViewById(R.id.calendarView);
        assertEquals("Log", activity.getTitle().toString());

        // HighlightDecorator is an inner class, so it is built on this fragment instance, and the
        // test calls shouldDecorate directly instead of reading drawn views. Day 24 has no seeded
        // row, so it must stay unmarked.
        LogFragment.HighlightDecorator marks = fragment.new HighlightDecorator();
        assertTrue(marks.shouldDecorate(day(3)));
        assertTrue(marks.shouldDecorate(day(10)));
        assertTrue(marks.shouldDecorate(day(17)));
        assertFalse(marks.shouldDecorate(day(24)));
        // The neighbouring month's page shows no marks of this month.
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        // Day 3 one month back has the same day number as a seeded day, so this check only passes
        // when marks depend on the month as well as the day.
        previous.set(Calendar.DAY_OF_MONTH, 3);
        assertFalse(marks.shouldDecorate(CalendarDay.from(previous)));

        // Day 24 has no entries, so the shadow's queue of started activities stays empty and
        // getNextStartedActivity returns null.
        fragment.onDateSelected(calendar, day(24), true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        fragment.onDateSelected(calendar, day(17), true);
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), log.getComponent().getClassName());
        assertEquals(date(day(17)), log.getStringExtra("LOG_DATE"));

        // Another month has its own marks.
        calendar.setSelectedDate(day(24));
        // goToPrevious pages the calendar back one month, and idling lets the fragment reload its
        // marks. The same decorator instance then no longer marks days 3 and 17.
        calendar.goToPrevious();
        ShadowLooper.idleMainLooper();
        assertFalse(marks.shouldDecorate(day(3)));
        assertFalse(marks.shouldDecorate(day(17)));

        // Today goes back to today's date and shows its month.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.today_date));
        // Both the selected date and the month of the visible page are checked, because the
        // selection could change without the calendar paging back to it.
        assertEquals(CalendarDay.today(), calendar.getSelectedDate());
        assertEquals(CalendarDay.today().getMonth(), calendar.getCurrentDate().getMonth());
    }
}
