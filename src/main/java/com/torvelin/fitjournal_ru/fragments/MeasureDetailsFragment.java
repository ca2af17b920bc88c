/*
 * Shows the history of one body measurement, chosen by the MEASURE_NAME argument, and lets the
 * user add or overwrite the value for a chosen date. onActivityCreated maps the localized name to
 * a stored type key with getBodyPart, picks the units and calls displayMeasurement.
 * displayMeasurement loads that type's rows newest first into a MeasurementsRecyclerAdapter and
 * shows its difference. The add button opens a dialog whose date picker writes to the shared
 * sysdate field. OK then updates the row for that type and date or inserts one, and reloads the
 * list.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.adapters.MeasurementsRecyclerAdapter;
import com.torvelin.fitjournal_ru.models.Measurement;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MeasureDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The localized title from the MEASURE_NAME argument; getBodyPart maps it to the stored type
     * key.
     */
    private String measureName;
    /**
     * Unit label shown beside the difference and used as the input hint.
     */
    private String units;
    /**
     * Month names indexed by zero-based month in convertDate.
     */
    private String[] best_months;
    /**
     * The date the next saved value is written under, in FORMATTER's form. It is set to today in
     * onActivityCreated and changed by the date picker, and nothing resets it when the dialog is
     * reopened.
     */
    private String sysdate;
    private TextView difference_unit;
    private RecyclerView measurementList;
    private FloatingActionButton add_measurement;
    private MeasurementsRecyclerAdapter adapter;
    private TextView difference;
    /**
     * Value of the type column used by every query, update and insert on personal_measurements.
     */
    private String bodypart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Initializing view and setting up options
        View rootView = inflater.inflate(R.layout.fragment_measure_details, container, false);
        setHasOptionsMenu(true);

        // Initializing views
        difference_unit = (TextView) rootView.findViewById(R.id.difference_unit);
        difference = (TextView) rootView.findViewById(R.id.difference_value);
        measurementList = (RecyclerView) rootView.findViewById(R.id.measurement_list);
        add_measurement = (FloatingActionButton) rootView.findViewById(R.id.add_measurement);
        add_measurement.setOnClickListener(this);

        // RETURN RESULT
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing argument gives an empty name that matches no resource string, so getBodyPart
        // returns an empty key and the units fall to the length unit.
        measureName = getArguments().getString("MEASURE_NAME", "");
        getActivity().setTitle(measureName);

        // Получаем дату
        Date date = new Date();
        sysdate = FORMATTER.format(date);

        // Must be loaded before the dialog opens, because convertDate indexes it.
        best_months = resources.getStringArray(R.array.best_month);
        bodypart = getBodyPart();

        // Getting units for current measurement;
        if (bodypart.equals("weight")) {
            units = getWeightUnit();
        } else if (bodypart.equals("fat")) {
            units = "%";
        } else {
            units = getLenUnit();
        }
        difference_unit.setText(units);

        // Displaying user measurements
        displayMeasurement(bodypart);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /* Helper methods */

    // This methods returns measure ID from given measurement name
    public String getBodyPart() {
        // Each localized name is compared in turn, so a later match would win, and no match leaves
        // the empty string; the hips name maps to the key "thighs".
        String body_part = "";
        if (measureName.equals(resources.getString(R.string.user_weight))) {
            body_part = "weight";
        }
        if (measureName.equals(resources.getString(R.string.user_fat))) {
            body_part = "fat";
        }
        if (measureName.equals(resources.getString(R.string.user_chest))) {
            body_part = "chest";
        }
        if (measureName.equals(resources.getString(R.string.user_waist))) {
            body_part = "waist";
        }
        if (measureName.equals(resources.getString(R.string.user_neck))) {
            body_part = "neck";
        }
        if (measureName.equals(resources.getString(R.string.user_backass))) {
            body_part = "backass";
        }
        if (measureName.equals(resources.getString(R.string.user_arms))) {
            body_part = "arms";
        }
        if (measureName.equals(resources.getString(R.string.user_hips))) {
            body_part = "thighs";
        }
        if (measureName.equals(resources.getString(R.string.user_shins))) {
            body_part = "shins";
        }

        return body_part;
    }

    // This method displays chosen body part data
    public void displayMeasurement(String part) {

        // Rows of the given type come back newest date first, and rows sharing a date are ordered
        // by descending _id.
        ArrayList<Measurement> rowItems = new ArrayList<Measurement>();
        // Querying measurement data
        Cursor measurementsCursor = database.rawQuery("SELECT _id, value, measurement_date, measurement_time FROM personal_measurements WHERE type = ? ORDER BY measurement_date DESC, _id DESC", new String[]{part});
        // The isAfterLast check covers an empty result, which leaves rowItems empty and builds the
        // adapter from an empty list.
        measurementsCursor.moveToFirst();
        if (!measurementsCursor.isAfterLast()) {
            do {
                Measurement item = new Measurement(measurementsCursor.getLong(0), measurementsCursor.getString(1), measurementsCursor.getString(2), measurementsCursor.getString(3));
                rowItems.add(item);
            } while (measurementsCursor.moveToNext());
        }
        measurementsCursor.close();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        measurementList.setLayoutManager(linearLayoutManager);

        // The adapter mode follows the bodypart field rather than the part argument; the two agree
        // because every call here passes bodypart.
        if (bodypart.equals("weight")) {
            adapter = new MeasurementsRecyclerAdapter(context, rowItems, "weight");
            measurementList.setAdapter(adapter);
        } else if (bodypart.equals("fat")) {
            adapter = new MeasurementsRecyclerAdapter(context, rowItems, "fat");
            measurementList.setAdapter(adapter);
        } else {
            adapter = new MeasurementsRecyclerAdapter(context, rowItems, "length");
            measurementList.setAdapter(adapter);
        }
        // Formats to two decimals in the default locale, so a difference of 1.5 shows as "1.50" or
        // "1,50" depending on the device.
        difference.setText(String.format("%.02f", adapter.getDifference()));

    }

    @Override
    public void onClick(View v) {
        if (v == add_measurement) {

            // UPON ADDING A NEW MEASUREMENT

            // get dialog_custom_measurement.xml view
            LayoutInflater li = LayoutInflater.from(context);
            // Inflated without a parent because the AlertDialog supplies its own container.
            final View promptsView = li.inflate(R.layout.dialog_custom_measurement, null);

            // GETTING ALERT DIALOG VIEW AND ALL ITS ELEMENTS
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);

            final TextView mTitle = (TextView) promptsView.findViewById(R.id.dialog_title);
            final Button mButton = (Button) promptsView
                    .findViewById(R.id.date_button);
            final EditText mValue = (EditText) promptsView
                    .findViewById(R.id.custom_et);

            mTitle.setText(measureName);
            // The date button starts on sysdate, which is the last picked date if the dialog was
            // used before.
            mButton.setText(convertDate(sysdate));
            mValue.setHint(units);


            // Setting onClickListeners for dialog elements to work
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Showing date picker
                    Dialog.Builder builder = new DatePickerDialog.Builder() {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                            sysdate = FORMATTER.format(dialog.getDate());
                            mButton.setText(convertDate(sysdate));
                            super.onPositiveActionClicked(fragment);
                        }

                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                        }

                    };

                    builder.positiveAction(resources.getString(R.string.dialog_ok))
                            .negativeAction(resources.getString(R.string.dialog_cancel));

                    DialogFragment fragment = DialogFragment.newInstance(builder);
                    fragment.show(getFragmentManager(), null);

                }
            });

            // clicking OK
            alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_ok), null);

            // clicking CANCEL
            alertDialogBuilder.setNegativeButton(context.getString(R.string.dialog_cancel), null);

            // Creating alert dialog
            final AlertDialog alertDialog = alertDialogBuilder.create();

            // Defining custom colors for buttons
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    // The buttons exist only once the dialog is shown, and handlers set on them
                    // directly replace the default ones. That way OK with an empty value keeps the
                    // dialog open instead of closing it automatically.
                    final Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    final Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                    negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty field shows a toast and leaves the dialog open for another
                            // try.
                            if (mValue.getText().toString().equals("")) {
                                Toast.makeText(context, resources.getString(R.string.add_value), Toast.LENGTH_SHORT).show();
                            } else {
                                // Checking value for existing
                                String query = "SELECT COUNT(*) FROM personal_measurements WHERE type = ? and measurement_date = ?";

                                // A count above zero means a value of this type already exists for
                                // sysdate.
                                Cursor count = database.rawQuery(query, new String[]{bodypart, sysdate});
                                count.moveToFirst();
                                int cnt = count.getInt(0);

                                // GETTING SYSTEM TIME
                                SimpleDateFormat date = new SimpleDateFormat("HH:mm", Locale.US);
                                String systime = date.format(new Date());

                                // Checking for written value
                                if (cnt != 0) {
                                    // Overwrites value and time on every row matching this type
                                    // and date and keeps the date itself, so saving twice on one
                                    // day changes the entry instead of adding a row.
                                    ContentValues values = new ContentValues();
                                    values.put("value", mValue.getText().toString());
                                    values.put("measurement_time", systime);
                                    database.update("personal_measurements", values,
                                            "type = ? AND measurement_date = ?",
                                            new String[]{bodypart, sysdate});
                                    Toast.makeText(context, resources.getString(R.string.record_updated), Toast.LENGTH_SHORT).show();
                                } else {
                                    // This is the first value for this type on this date, so all
                                    // four columns are written.
                                    ContentValues values = new ContentValues();
                                    values.put("value", mValue.getText().toString());
                                    values.put("type", bodypart);
                                    values.put("measurement_date", sysdate);
                                    values.put("measurement_time", systime);
                                    database.insert("personal_measurements", null, values);
                                }

                                count.close();

                                // Hiding keyboard when "OK" is triggered
                                imm.hideSoftInputFromWindow(mValue.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mValue.getWindowToken(), 0);
                                // cancel closes the dialog, then the list is reloaded so the new
                                // value and difference appear.
                                alertDialog.cancel();

                                displayMeasurement(bodypart);
                            }
                        }
                    });

                    // Cancel discards the typed value without touching the database.
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hiding keyboard when "Cancel" is triggered
                            imm.hideSoftInputFromWindow(mValue.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(mValue.getWindowToken(), 0);
                            alertDialog.cancel();
                        }
                    });

                }

            });

            // show triggers onShow above, which installs the button handlers.
            alertDialog.show();
        }
    }

    /**
     * Expects the year in substring(0,4), the month in substring(5,7) and the day in
     * substring(8,10); month "03" picks best_months[2], and a non-numeric month throws
     * NumberFormatException. Russian locales get day, month name, year; all others get month name,
     * day, year.
     */
    @Override
    public String convertDate(String date) {
        String showDate;

        if (Locale.getDefault().getLanguage().equals("ru")) {
            showDate = date.substring(8, 10) + " " + best_months[Integer.parseInt(date.substring(5, 7)) - 1] + " " + date.substring(0, 4);
        } else {
            showDate = best_months[Integer.parseInt(date.substring(5, 7)) - 1] + " " + date.substring(8, 10) + " " + date.substring(0, 4);
        }

        return showDate;
    }
}
