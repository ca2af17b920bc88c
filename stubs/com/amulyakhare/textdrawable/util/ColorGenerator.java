/*
 * Stand-in for TextDrawable's ColorGenerator (com.amulyakhare.textdrawable, a library that no
 * registry serves): picks a colour from a fixed palette by a key, the same colour for the same key.
 */
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {

    /**
     * Material Design 500 shades that keep white text readable.
     */
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[] {
            0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5,
            0xff2196f3, 0xff009688, 0xff4caf50, 0xffff5722, 0xff795548, 0xff607d8b
    });

    private final int[] mColors;

    private ColorGenerator(int[] colors) {
        mColors = colors;
    }

    /**
     * Returns the palette colour that the key's hash picks.
     */
    public int getColor(Object key) {
        return mColors[Math.abs(key.hashCode() % mColors.length)];
    }
}
