/*
 * Stand-in for MPAndroidChart's Highlight (chart library that no registry serves). Nothing is
 * drawn or touched, so no value is ever highlighted; the type is named by the selection listener
 * and by Chart.highlightValues.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
