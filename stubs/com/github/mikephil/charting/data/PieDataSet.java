/*
 * Stand-in for MPAndroidChart's PieDataSet (chart library that no registry serves): the slices of a
 * pie. The slices' looks are taken and not kept, as nothing is drawn.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float spaceDp) {
    }

    public void setSelectionShift(float shiftDp) {
    }
}
