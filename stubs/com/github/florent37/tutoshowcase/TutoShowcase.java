/*
 * Stand-in for TutoShowcase (com.github.florent37.tutoshowcase), a library that no registry
 * serves: shows a tutorial layout over the whole activity once per key, with click handlers on the
 * layout's views and, optionally, a circle around one view of the screen that can be tapped.
 */
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TutoShowcase {

    private static final String PREFS = "tuto_showcase";

    private final Activity mActivity;
    private final FrameLayout mContainer;
    private final View mSpot;
    private View mTarget;
    private float mCircleRatio;
    private boolean mBorder;
    private View.OnClickListener mTargetListener;

    private TutoShowcase(Activity activity) {
        mActivity = activity;
        mContainer = new FrameLayout(activity) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                placeSpot();
            }
        };
        // A tap on the tutorial outside its buttons closes it; while it shows, the screen below
        // gets no taps.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSpot = new View(activity);
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    /**
     * The layout that the tutorial shows over the activity.
     */
    public TutoShowcase setContentView(int layoutId) {
        LayoutInflater.from(mActivity).inflate(layoutId, mContainer, true);
        return this;
    }

    /**
     * Calls the listener when the layout's view with the given id is tapped.
     */
    public TutoShowcase onClickContentView(int viewId, View.OnClickListener listener) {
        mContainer.findViewById(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * The view of the screen that the following calls point at.
     */
    public TutoShowcase on(View view) {
        mTarget = view;
        return this;
    }

    /**
     * Puts a circle around the view, its radius ratio times half the view's longer side.
     */
    public TutoShowcase addCircle(float ratio) {
        mCircleRatio = ratio;
        return this;
    }

    /**
     * Draws the circle's border.
     */
    public TutoShowcase withBorder() {
        mBorder = true;
        return this;
    }

    /**
     * Calls the listener when the circle is tapped.
     */
    public TutoShowcase onClick(View.OnClickListener listener) {
        mTargetListener = listener;
        return this;
    }

    /**
     * Shows the tutorial if it has not been shown before under this key, and notes the key.
     */
    public void showOnce(String key) {
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(key, false)) {
            return;
        }
        prefs.edit().putBoolean(key, true).apply();
        if (mTarget != null && mCircleRatio > 0) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            if (mBorder) {
                circle.setStroke(Math.round(3 * mActivity.getResources().getDisplayMetrics().density),
                        Color.WHITE);
            }
            mSpot.setBackground(circle);
            if (mTargetListener != null) {
                mSpot.setOnClickListener(mTargetListener);
            }
            mContainer.addView(mSpot, 0, 0);
        }
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mContainer,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Removes the tutorial from the screen.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        if (parent != null) {
            parent.removeView(mContainer);
        }
    }

    /**
     * Lays the circle over the target view, wherever that view is in the window.
     */
    private void placeSpot() {
        if (mSpot.getParent() == null) {
            return;
        }
        int[] target = new int[2];
        int[] container = new int[2];
        mTarget.getLocationInWindow(target);
        mContainer.getLocationInWindow(container);
        int radius = Math.round(mCircleRatio * Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2);
        int centerX = target[0] - container[0] + mTarget.getWidth() / 2;
        int centerY = target[1] - container[1] + mTarget.getHeight() / 2;
        mSpot.layout(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }
}
