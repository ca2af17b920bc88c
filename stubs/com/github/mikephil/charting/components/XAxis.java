/*
 * Stand-in for MPAndroidChart's XAxis (chart library that no registry serves).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    /**
     * Older form: the number of labels left out between two shown ones.
     */
    public void setSpaceBetweenLabels(int characters) {
    }
}
