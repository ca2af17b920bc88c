/*
 * Stand-in for MPAndroidChart's ILineDataSet (chart library that no registry serves): the data set
 * of a line chart.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
