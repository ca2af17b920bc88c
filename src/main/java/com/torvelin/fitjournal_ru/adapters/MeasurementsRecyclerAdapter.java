/*
 * Shows a list of body measurements of one kind and lets the user delete entries. Each row gets a
 * formatted date, the value, an optional time and a unit. The unit comes from the adapter's type
 * string and the unit choices stored in the "mysettings" preferences. Tapping a row opens a
 * confirm dialog. Its OK button deletes the matching row from the personal_measurements table and
 * then drops the item from the in-memory list, so the database and the list stay in step.
 * getDifference compares the first two list entries.
 */
package com.torvelin.fitjournal_ru.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.models.Measurement;

import java.util.List;
import java.util.Locale;

public class MeasurementsRecyclerAdapter extends RecyclerView.Adapter<MeasurementsRecyclerAdapter.ViewHolder>{

    /**
     * Backing list. The adapter reads and removes from this same object, so a removal here also
     * changes the list the caller passed in.
     */
    private List<Measurement> items;
    private Context context;
    /**
     * Selects the unit: "weight" or "length" use the stored unit choice, and any other value shows
     * a percent sign.
     */
    private String type;
    private String[] best_months;
    private SharedPreferences mSettings;
    private SQLiteDatabase database;


    public MeasurementsRecyclerAdapter(Context context, List<Measurement> items, String type) {
        this.items = items;
        this.context = context;
        this.type = type;
        // convertDate indexes these names by month number minus one, so month "01" reads entry 0.
        best_months = context.getResources().getStringArray(R.array.best_month);
        mSettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        ExternalDbOpenHelper dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
        // Writable handle, used only when a row is deleted.
        database = dbOpenHelper.getWritableDatabase();
    }


    /**
     * Returns the same count as getItemCount.
     */
    public int getCount() {
        return items.size();
    }

    @Override
    public MeasurementsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.measurement_list_item, parent, false);
        MeasurementsRecyclerAdapter.ViewHolder holder = new MeasurementsRecyclerAdapter.ViewHolder(v);
        // Tagging the item view with its holder lets code that only has the view get the holder
        // back.
        holder.itemView.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(MeasurementsRecyclerAdapter.ViewHolder holder, int position) {
        Measurement rowItem = items.get(position);

        holder.measurementDate.setText(convertDate(rowItem.getDate()));
        // The stored text is parsed and printed again as a float, so "80" shows as "80.0". Text
        // that is not a number throws NumberFormatException.
        holder.measurementValue.setText(String.valueOf(Float.parseFloat(rowItem.getMeasure())));

        // Views are recycled, so the time row must be shown or hidden on every bind; a null time
        // hides it.
        if(rowItem.getTime() != null) {
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_time));
            holder.measurementTime.setText(rowItem.getTime());
        }
        else {
            holder.timeLayout.setVisibility(View.GONE);
        }

        if(type.equals("weight")) {

            // With no stored choice the unit is kilograms, and a stored value other than "kg"
            // shows pounds. Length below follows the same rule with centimetres and inches.
            if(mSettings.contains("weight")) {

                if (mSettings.getString("weight", "").equals("kg")) {
                    holder.measurementUnit.setText(context.getResources().getString(R.string.unit_kg));
                } else {
                    holder.measurementUnit.setText(context.getResources().getString(R.string.unit_lb));
                }
            } else {
                holder.measurementUnit.setText(context.getResources().getString(R.string.unit_kg));
            }
        } else if(type.equals("length")) {

            if(mSettings.contains("length")) {

                if (mSettings.getString("length", "").equals("cm")) {
                    holder.measurementUnit.setText(context.getResources().getString(R.string.unit_cm));
                } else {
                    holder.measurementUnit.setText(context.getResources().getString(R.string.unit_inch));
                }
            } else {
                holder.measurementUnit.setText(context.getResources().getString(R.string.unit_cm));
            }
        } else {
            holder.measurementUnit.setText("%");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView measurementDate;
        TextView measurementValue;
        TextView measurementUnit;
        TextView measurementTime;
        ImageView timeIcon;
        LinearLayout timeLayout;
        RelativeLayout measurementLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            measurementDate = (TextView) itemView.findViewById(R.id.measure_date);
            measurementValue = (TextView) itemView.findViewById(R.id.measure_value);
            measurementUnit = (TextView) itemView.findViewById(R.id.measure_unit);
            measurementTime = (TextView) itemView.findViewById(R.id.measure_time);
            timeIcon = (ImageView) itemView.findViewById(R.id.time_icon);
            timeLayout = (LinearLayout) itemView.findViewById(R.id.time_layout);
            measurementLayout = (RelativeLayout) itemView.findViewById(R.id.measurement_layout);

            // Only the row layout gets this listener, so a tap anywhere on the row opens the
            // remove dialog.
            measurementLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if(v == measurementLayout) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.dialog_remove, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setView(promptsView);
                // The buttons are added with null listeners and wired in onShow, because getButton
                // returns them only once the dialog is shown. A listener set there replaces the
                // default auto-dismiss, so each handler closes the dialog itself.
                alertDialogBuilder
                        .setNegativeButton(context.getString(R.string.dialog_cancel), null)
                        .setPositiveButton(context.getString(R.string.dialog_ok), null);
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                        negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The row is matched by its id. This runs while the item is still
                                // in the list, because its id is read from it.
                                database.delete("personal_measurements", "_id = ?",
                                        new String[] {String.valueOf(items.get(getLayoutPosition()).getId())} );

                                // getLayoutPosition still reports the tapped row here, so the same
                                // index serves the list removal and the removal animation.
                                removeAt(getLayoutPosition());
                                notifyItemRemoved(getLayoutPosition());

                                alertDialog.cancel();
                            }
                        });

                        negative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        }

    }

    /**
     * Expects text starting yyyy-MM-dd: characters 0–3 are the year, 5–6 the month and 8–9 the
     * day. With year Y, month "03" and day "05", the Russian locale gives "05 <entry 2>, Y" and
     * other locales give "<entry 2> 05, Y". Text shorter than ten characters, or month "00" (index
     * -1), throws.
     */
    public String convertDate(String date) {

        // converting date
        return Locale.getDefault().getLanguage().equals("ru") ? date.substring(8, 10) + " " +
                best_months[Integer.parseInt(date.substring(5, 7)) - 1] + ", " + date.substring(0, 4)
                : best_months[Integer.parseInt(date.substring(5, 7)) - 1] + " "
                + date.substring(8, 10) + ", " + date.substring(0, 4);

    }

    public void removeAt(int position) {
        items.remove(position);
    }

    /**
     * Returns the first item's value minus the second's; "80.5" and "81" give -0.5. Returns 0 when
     * the list has fewer than two items.
     */
    public float getDifference() {
        float differ = 0;

        if(items.size() != 0 && items.size() > 1) {
            differ = Float.parseFloat(items.get(0).getMeasure()) - Float.parseFloat(items.get(1).getMeasure());
        }

        return differ;
    }
}
