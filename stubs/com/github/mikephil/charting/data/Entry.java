/*
 * Stand-in for MPAndroidChart's Entry (chart library that no registry serves): one point of a
 * chart, its x position and its value. It takes the current form, Entry(x, y), and the older
 * form, Entry(value, xIndex); both describe the same point.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float mX;
    private final float mY;

    /**
     * Current form: the value y at the position x.
     */
    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    /**
     * Current form with two whole numbers, as the stats screens pass an index and a rounded value.
     * Without it Java would take two ints as the older (value, xIndex) form below.
     */
    public Entry(int x, int y) {
        this((float) x, (float) y);
    }

    /**
     * Older form: the value val at the position xIndex.
     */
    public Entry(float val, int xIndex) {
        this((float) xIndex, val);
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    /**
     * Older form of getX: the position as an index.
     */
    public int getXIndex() {
        return (int) mX;
    }
}
