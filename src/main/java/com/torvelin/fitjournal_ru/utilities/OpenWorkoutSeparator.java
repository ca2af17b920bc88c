package com.torvelin.fitjournal_ru.utilities;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider between the rows of the routine screen, drawn with the theme's list divider in the
 * given orientation (LinearLayoutManager.VERTICAL or HORIZONTAL).
 */
public class OpenWorkoutSeparator extends DividerItemDecoration {

    public OpenWorkoutSeparator(Context context, int orientation) {
        super(context, orientation);
    }
}
