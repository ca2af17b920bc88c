/*
 * Stand-in for MPAndroidChart's BarEntry (chart library that no registry serves): a bar's value at
 * an x index (the older form, the one its caller uses).
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
