/*
 * Stand-in for TextDrawable (com.amulyakhare.textdrawable), a library that no registry serves: a
 * round drawable filled with a colour, with a short text drawn in its middle, made by its builder.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {

    private final String mText;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBorderThickness;

    private TextDrawable(Builder builder, String text, int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        mText = text;
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBorderThickness = builder.mBorderThickness;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderThickness);
        // The border is an opaque, darker shade of the fill, so a transparent fill gets a black one.
        mBorderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.9f),
                (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f)));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Paints the filled circle, its border when there is one, and the text centred on it at half
     * the circle's size.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        if (mBorderThickness > 0) {
            RectF oval = new RectF(bounds);
            oval.inset(mBorderThickness / 2f, mBorderThickness / 2f);
            canvas.drawOval(oval, mBorderPaint);
        }
        mTextPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        canvas.drawText(mText, bounds.centerX(),
                bounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
    }

    /**
     * Builds a TextDrawable; between beginConfig and endConfig the text colour (white unless set)
     * and the border thickness in pixels (none unless set) can be given.
     */
    public static class Builder {

        private int mTextColor = Color.WHITE;
        private int mBorderThickness;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            mTextColor = color;
            return this;
        }

        public Builder withBorder(int thickness) {
            mBorderThickness = thickness;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
