/*
 * Stand-in for MPAndroidChart's IAxisValueFormatter (chart library that no registry serves): turns
 * an axis value into its label.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    /**
     * Returns the label for the given axis value.
     */
    String getFormattedValue(float value, AxisBase axis);

    /**
     * Returns the number of decimal digits the labels use.
     */
    int getDecimalDigits();
}
