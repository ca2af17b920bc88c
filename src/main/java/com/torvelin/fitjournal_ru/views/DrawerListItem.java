/*
 * Row view for a drawer list that marks its checked state by tinting its icon and title in the
 * accent colour and showing a mark image. Unchecked rows use the default drawer text colour and
 * hide the mark. Child views and colours are looked up only after the layout finishes inflating,
 * so setChecked must not run before then.
 */
package com.torvelin.fitjournal_ru.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;

public class DrawerListItem extends RelativeLayout implements Checkable {
    private ImageView icon;
    private ImageView mark;
    private TextView title;
    
    private int orange;
    private int defaultcolor;

    private boolean checked = false;

    public DrawerListItem(Context context) {
        super(context);
    }

    public DrawerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children are found by id in this view's own inflated layout.
        icon = (ImageView) findViewById(R.id.drawer_icon);
        mark = (ImageView) findViewById(R.id.drawer_mark);
        title = (TextView) findViewById(R.id.drawer_title);
        
        orange = getResources().getColor(R.color.primary_new);
        defaultcolor = getResources().getColor(R.color.drawer_text);
    }

    @Override
    public void setChecked(boolean aChecked) {
        checked = aChecked;
        if (isChecked()) {
            icon.setColorFilter(orange);
            mark.setVisibility(VISIBLE);
            title.setTextColor(getResources().getColor(R.color.primary_new));
        } else {
            icon.setColorFilter(defaultcolor);
            // GONE rather than INVISIBLE, so the hidden mark takes no space in the row.
            mark.setVisibility(GONE);
            title.setTextColor(getResources().getColor(R.color.drawer_text));
        }

    }
    
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
