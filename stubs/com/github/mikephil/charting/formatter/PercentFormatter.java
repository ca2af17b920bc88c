/*
 * Stand-in for MPAndroidChart's PercentFormatter (chart library that no registry serves), which
 * writes the values on the slices as percentages. Nothing is drawn, so it formats nothing.
 */
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
