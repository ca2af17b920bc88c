/*
 * Drives the one-rep-max calculator screen end to end inside a Robolectric MainActivity: it opens
 * the screen from the navigation drawer and checks that an empty form is refused with a toast. It
 * then fills in a weight and a rep count and reads back the ten-row result list, and finally opens
 * the info dialog from the fragment's menu. Each step idles the main looper or lays out the list
 * before reading views, because fragment transactions and RecyclerView rows only exist after that.
 */
package com.torvelin.fitjournal_ru.fragments;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {

    @Test
    public void weightAndRepsGiveTenRowsOfOneRepMax() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.nav_drawer_list)).performItemClick(null, 8, 8);
        ShadowLooper.idleMainLooper();

        // Clicking before any weight is typed must show the rep_max_enter toast rather than fill
        // the list.
        activity.findViewById(R.id.rep_max_calculate).performClick();
        assertEquals(activity.getString(R.string.rep_max_enter), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.rep_max_weight)).setText("100");
        ((Spinner) activity.findViewById(R.id.reps_spinner)).setSelection(4);
        // With 100 typed and spinner index 4 selected, row 4 reports 5 reps at the typed 100, so
        // the spinner index is the rep count minus one.
        activity.findViewById(R.id.rep_max_calculate).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rep_max_list);
        // A RecyclerView creates no child views until it is measured and laid out; the 3000-pixel
        // height leaves room for all ten rows, so getChildAt finds each one.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(10, list.getAdapter().getItemCount());
        // Row 0 is the heaviest entry, 112.5 at 110 percent, and the weights fall to 84.4 by row
        // 9.
        assertEquals("112.5", text(list, 0, R.id.rep_max_weight));
        assertEquals("110", text(list, 0, R.id.rep_max_percent));
        assertEquals("5", text(list, 4, R.id.rep_max_reps));
        assertEquals("100", text(list, 4, R.id.rep_max_weight));
        assertEquals("84.4", text(list, 9, R.id.rep_max_weight));

        // The fragment is looked up by the "calculator" tag so its menu handler can be called
        // directly.
        CalculatorFragment fragment = (CalculatorFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("calculator");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        ShadowLooper.idleMainLooper();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rep_max_info),
                ((TextView) info.findViewById(R.id.info)).getText().toString());
    }

    /**
     * Reads one text view of a result row; the row index is a child index, so it is only valid
     * after the list has been laid out.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
