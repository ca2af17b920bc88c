/*
 * Stand-in for MPAndroidChart's YAxis (chart library that no registry serves).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
    }

    /**
     * Older form: whether the axis starts at zero rather than at the lowest value.
     */
    public void setStartAtZero(boolean enabled) {
    }
}
