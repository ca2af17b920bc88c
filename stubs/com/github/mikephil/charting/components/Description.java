/*
 * Stand-in for MPAndroidChart's Description (chart library that no registry serves): the text that
 * a chart shows in its corner.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
