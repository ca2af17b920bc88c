/*
 * Stand-in for MPAndroidChart's LineDataSet (chart library that no registry serves): the points of
 * one line. The line's looks are taken and not kept, as nothing is drawn.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setFillAlpha(int alpha) {
    }

    public void setFillColor(int color) {
    }

    public void setCircleColor(int color) {
    }

    public void setLineWidth(float width) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setDrawFilled(boolean enabled) {
    }

    /**
     * Older form of the point size.
     */
    public void setCircleSize(float size) {
    }

    /**
     * Older form: curved instead of straight lines.
     */
    public void setDrawCubic(boolean enabled) {
    }
}
