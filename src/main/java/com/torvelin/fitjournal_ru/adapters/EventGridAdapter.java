/*
 * Lays out journal entries, each an Event of type "workout" or "measurement", as rows with an
 * icon, a name, an optional unit, a comment and a time. getView fills a recycled row through a
 * ViewHolder and switches which widgets show by event type. For measurement rows,
 * getMeasurementPart and getMeasurementUnit supply the label and unit from localized strings and
 * the unit choices saved in the "mysettings" preferences. The bottom connector line is hidden on
 * the last row.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.models.Event;
import com.torvelin.fitjournal_ru.R;

import java.util.List;

public class EventGridAdapter extends ArrayAdapter<Event> {

    private LayoutInflater inflater;
    /**
     * Item count taken once in the constructor; getCount returns this value, so it does not follow
     * later changes to the list.
     */
    private int size;
    private List<Event> items;
    Context context;
    /**
     * Preferences read for the user's unit choices under the keys "weight" and "length".
     */
    private SharedPreferences mSettings;

    public EventGridAdapter(Context context, int resourceId, List<Event> items) {
        super(context, resourceId, items);
        inflater = LayoutInflater.from(context);
        this.size = items.size();
        this.items = items;
        this.context = context;
        mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return size;
    }

    /**
     * Caches a row's child views in the view tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView eventImg;
        TextView eventName;
        TextView eventMeasure;
        TextView eventTime;
        LinearLayout timeLayout;
        TextView eventComment;
        View lineTop;
        View lineBottom;
        TextView eventSpacer;
        ImageView timeIcon;
        TextView eventCommentWorkout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Event rowItem = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exercise_log_grid_item, parent, false);

            holder = new ViewHolder();

            holder.eventImg = convertView.findViewById(R.id.event_img);
            holder.eventName = convertView.findViewById(R.id.event_name);
            holder.eventMeasure = convertView.findViewById(R.id.event_measure);
            holder.eventTime = convertView.findViewById(R.id.event_time);
            holder.timeLayout = convertView.findViewById(R.id.time_layout);
            holder.eventComment = convertView.findViewById(R.id.event_comment);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.eventSpacer = convertView.findViewById(R.id.event_spacer);
            holder.timeIcon = convertView.findViewById(R.id.time_icon);
            holder.eventCommentWorkout = convertView.findViewById(R.id.event_commentWorkout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets or hides the widgets that the other branch fills, because a recycled
        // row may last have shown the other event type.
        if (rowItem.getType().equals("workout")) {
            holder.eventImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_event_workout));
            holder.eventName.setText(rowItem.getName());
            holder.eventMeasure.setVisibility(View.GONE);
            holder.eventComment.setText("");
            holder.eventSpacer.setText("");
            holder.eventCommentWorkout.setText(rowItem.getComment());
            holder.eventCommentWorkout.setVisibility(View.VISIBLE);
        } else if (rowItem.getType().equals("measurement")) {
            holder.eventImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_event_bodystat));
            // For measurements the event name is a stored key such as "weight" or "chest", and it
            // drives both the visible label and the unit.
            holder.eventName.setText(getMeasurementPart(rowItem.getName()));
            holder.eventMeasure.setText(getMeasurementUnit(rowItem.getName()));
            holder.eventMeasure.setVisibility(View.VISIBLE);
            holder.eventComment.setText(rowItem.getComment());
            holder.eventCommentWorkout.setVisibility(View.GONE);
            holder.eventSpacer.setText("-");
        }

        // Only rows with a time fill the time icon and text; rows without one clear them. For
        // workouts that have a time, this also hides the workout comment.
        if (rowItem.getTime() != null) {
            holder.timeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_time));
            holder.eventTime.setText(rowItem.getTime());
            holder.eventCommentWorkout.setVisibility(View.GONE);
        } else {
            holder.timeIcon.setImageDrawable(null);
            holder.eventTime.setText("");
        }

        // The last row hides its bottom line with INVISIBLE, which keeps its space in the layout.
        // Every other row must set VISIBLE again because a recycled view may come from the last
        // position.
        if (position == (items.size() - 1)) {
            holder.lineBottom.setVisibility(View.INVISIBLE);
        } else {
            holder.lineBottom.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Maps a stored measurement key to its localized label; a key not listed in the switch is
     * returned unchanged and shown as-is, and a null key throws NullPointerException from the
     * string switch.
     */
    public String getMeasurementPart(String part) {
        switch (part) {
            case "weight":
                part = context.getResources().getString(R.string.user_weight);
                break;
            case "fat":
                part = context.getResources().getString(R.string.user_fat);
                break;
            case "chest":
                part = context.getResources().getString(R.string.user_chest);
                break;
            case "waist":
                part = context.getResources().getString(R.string.user_waist);
                break;
            case "neck":
                part = context.getResources().getString(R.string.user_neck);
                break;
            case "backass":
                part = context.getResources().getString(R.string.user_backass);
                break;
            case "arms":
                part = context.getResources().getString(R.string.user_arm);
                break;
            case "thighs":
                part = context.getResources().getString(R.string.user_hips);
                break;
            case "shins":
                part = context.getResources().getString(R.string.user_shins);
                break;
        }
        return part;
    }

    /**
     * "weight" gives kg or lb, "fat" gives a percent sign, and every other key is treated as a
     * length in cm or inches. A missing preference defaults to kg or cm, and any stored value
     * other than "kg" or "cm" selects lb or inch.
     */
    public String getMeasurementUnit(String type) {
        if (type.equals("weight")) {
            if (mSettings.contains("weight")) {
                if (mSettings.getString("weight", "").equals("kg")) {
                    return context.getResources().getString(R.string.unit_kg);
                } else {
                    return context.getResources().getString(R.string.unit_lb);
                }
            } else {
                return context.getResources().getString(R.string.unit_kg);
            }
        } else if (type.equals("fat")) {
            return "%";
        } else {
            if (mSettings.contains("length")) {
                if (mSettings.getString("length", "").equals("cm")) {
                    return context.getResources().getString(R.string.unit_cm);
                } else {
                    return context.getResources().getString(R.string.unit_inch);
                }
            } else {
                return context.getResources().getString(R.string.unit_cm);
            }
        }
    }
}
