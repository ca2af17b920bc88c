/*
 * Stand-in for MPAndroidChart's BarDataSet (chart library that no registry serves): the bars of one
 * series. The bars' looks are taken and not kept, as nothing is drawn.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Older form: the space between bars, in percent of a bar's width.
     */
    public void setBarSpacePercent(float percent) {
    }
}
