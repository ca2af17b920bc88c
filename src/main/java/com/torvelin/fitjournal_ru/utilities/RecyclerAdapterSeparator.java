package com.torvelin.fitjournal_ru.utilities;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider line between the rows of a meals list, drawn with the theme's list divider.
 * Orientation is LinearLayoutManager.VERTICAL or HORIZONTAL, as the list's layout manager.
 */
public class RecyclerAdapterSeparator extends DividerItemDecoration {

    public RecyclerAdapterSeparator(Context context, int orientation) {
        super(context, orientation);
    }
}
