/*
 * Stand-in for MPAndroidChart's PieEntry (chart library that no registry serves): a slice's value
 * and its label.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String mLabel;

    public PieEntry(float value, String label) {
        super(0f, value);
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
