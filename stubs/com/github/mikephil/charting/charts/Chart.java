/*
 * Stand-in for MPAndroidChart's Chart, the base of its chart views (chart library that no registry
 * serves). Nothing is drawn or animated: the view keeps the data, texts, description, legend and
 * selection listener it is given, so that the program runs and what it computed can be read back.
 * Settings that only the drawing would use are taken and not kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {

    private T mData;
    private String mNoDataText;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private OnChartValueSelectedListener mSelectionListener;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
    }

    /**
     * The data last set, or null when there is none (the no-data text is what shows then).
     */
    public T getData() {
        return mData;
    }

    /**
     * Removes the data.
     */
    public void clear() {
        mData = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    /**
     * Older form: sets the description's text.
     */
    public void setDescription(String text) {
        mDescription.setText(text);
    }

    /**
     * Older form: a second line under the no-data text. Its callers only clear it.
     */
    public void setNoDataTextDescription(String text) {
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return mSelectionListener;
    }

    /**
     * Nothing is drawn, so no value is highlighted; the callers pass null to clear highlights.
     */
    public void highlightValues(Highlight[] highs) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void animateX(int durationMillis, Easing.EasingOption easing) {
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    public void animateY(int durationMillis) {
    }
}
