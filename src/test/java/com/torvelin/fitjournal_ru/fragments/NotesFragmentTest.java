/*
 * Robolectric test that moves between the Notes and Home screens through the navigation drawer.
 * Text typed on Notes must appear on Home's note card and must still be in the field when Notes is
 * reopened. A changed text must replace it on Home, and an empty note must hide the card.
 */
package com.torvelin.fitjournal_ru.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotesFragmentTest {

    private MainActivity activity;

    private void idle() {
        // Runs the main-looper tasks due within one second, so fragment transactions and posted
        // work finish before views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void clickEntry(int position) {
        ListView list = activity.getNavDrawerList();
        // The row view comes from the adapter, so the click reaches the list's item listener the
        // way a real tap would. In this drawer, position 5 is Notes and position 1 is Home.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Writes the text on the Notes screen, then goes Home and returns what its note card shows. */
    private String noteOnHome(String text) {
        clickEntry(5);
        EditText note = (EditText) activity.findViewById(R.id.note_text);
        note.setText(text);
        clickEntry(1);
        View card = activity.findViewById(R.id.card_notes);
        // Gives null when the card is not VISIBLE. That is why the last assertion expects null for
        // an empty note, not an empty string.
        return card.getVisibility() == View.VISIBLE ? ((TextView) activity.findViewById(R.id.note)).getText().toString() : null;
    }

    @Test
    public void aNoteIsWrittenChangedAndClearedAndHomeShowsIt() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.card_notes).getVisibility());

        assertEquals("Buy chalk", noteOnHome("Buy chalk"));
        clickEntry(5);
        assertEquals("Notes", activity.getTitle().toString());
        assertEquals("Buy chalk", ((EditText) activity.findViewById(R.id.note_text)).getText().toString());
        assertEquals("Buy chalk, new belt", noteOnHome("Buy chalk, new belt"));
        assertEquals(null, noteOnHome(""));
    }
}
