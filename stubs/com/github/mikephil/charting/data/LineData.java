/*
 * Stand-in for MPAndroidChart's LineData (chart library that no registry serves): the lines of a
 * line chart, in the current form and in the older one with x labels.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {

    public LineData(List<ILineDataSet> dataSets) {
        super(null, dataSets);
    }

    /**
     * Older form: the labels of the x indices and the lines.
     */
    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
