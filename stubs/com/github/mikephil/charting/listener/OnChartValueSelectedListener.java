/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (chart library that no registry
 * serves). It takes both forms that the screens implement: the current one with (Entry,
 * Highlight) and the older one with the data set's index.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    /**
     * Called when a value is selected (current form).
     */
    default void onValueSelected(Entry e, Highlight h) {
    }

    /**
     * Called when a value is selected (older form, with the index of the entry's data set).
     */
    default void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    }

    /**
     * Called when the selection is cleared.
     */
    void onNothingSelected();
}
