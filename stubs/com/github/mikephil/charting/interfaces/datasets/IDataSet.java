/*
 * Stand-in for MPAndroidChart's IDataSet (chart library that no registry serves): a labelled list
 * of entries, as a chart keeps it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);
}
