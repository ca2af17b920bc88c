/*
 * Stand-in for MPAndroidChart's IBarDataSet (chart library that no registry serves): the data set
 * of a bar chart.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
