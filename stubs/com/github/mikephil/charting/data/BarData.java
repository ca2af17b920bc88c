/*
 * Stand-in for MPAndroidChart's BarData (chart library that no registry serves): the bars of a bar
 * chart with the labels of their x indices (the older form, the one its caller uses).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
