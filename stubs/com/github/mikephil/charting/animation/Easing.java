/*
 * Stand-in for MPAndroidChart's Easing (chart library that no registry serves): the easing curves
 * that the screens name when they animate a chart. Nothing is animated.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    /**
     * The curves that the screens pass to animateX and animateY.
     */
    public enum EasingOption {
        EaseInOutQuad,
        EaseInOutQuart
    }
}
