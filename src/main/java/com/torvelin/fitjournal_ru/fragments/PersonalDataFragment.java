/*
 * Shows the user's profile screen: a name and a height kept in preferences, unit labels for weight
 * and length, and the newest stored value of each body measure read from the database.
 * onCreateView binds the rows and text fields, loads the preference values before filling the unit
 * labels, then starts GetLatestValues. That task queries the personal_measurements table off the
 * UI thread and writes the results into the text fields in onPostExecute. Tapping the name or
 * height row opens an edit dialog that saves straight to preferences; tapping any other row
 * replaces this screen with MeasureDetailsFragment for that measure.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvelin.fitjournal_ru.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalDataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Unit labels cached by getSavedValues and applied by setUnits. weight_units goes only to the
     * weight row; length_units goes to height and to every circumference row.
     */
    private String length_units, weight_units;

    /*personal measures*/
    private RelativeLayout user_weight, user_name, user_height, user_fat, user_chest, user_waist,
            user_neck, user_backass, user_arms, user_hips, user_shins;

    /**
     * Value fields and their unit labels. Name and height are filled from preferences, while
     * weight, fat and the seven circumference fields are filled by GetLatestValues by list
     * position.
     */
    private TextView name, weight, height, fat, chest_size, waist_size, neck_size, backass_size,
            arms_size, hips_size, shins_size,
            weight_unit, height_unit, chest_unit, waist_unit, neck_unit, backass_unit, arms_unit,
            hips_unit, shins_unit;

    /**
     * Asks for an options menu as soon as the fragment exists, so the host builds menu_personal
     * for it; onCreateView repeats the same call.
     */
    public PersonalDataFragment() {
        // Required public no-arg constructor
        setHasOptionsMenu(true);
    }

    /**
     * Builds the screen in a fixed order. Rows are found before listeners are attached, and
     * getSavedValues runs before setUnits because setUnits reads the unit strings that
     * getSavedValues caches. The background query starts last, so every text field it writes to is
     * already bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_personal_data, container, false);
        setHasOptionsMenu(true);

        //set fragment title
        getActivity().setTitle(mScreenTitles[4]);

        //find views
        //relative layouts
        user_name = (RelativeLayout) rootView.findViewById(R.id.user_name);
        user_weight = (RelativeLayout) rootView.findViewById(R.id.user_weight);
        user_height = (RelativeLayout) rootView.findViewById(R.id.user_height);
        user_fat = (RelativeLayout) rootView.findViewById(R.id.user_fat);
        user_chest = (RelativeLayout) rootView.findViewById(R.id.user_chest);
        user_waist = (RelativeLayout) rootView.findViewById(R.id.user_waist);
        user_neck = (RelativeLayout) rootView.findViewById(R.id.user_neck);
        user_backass = (RelativeLayout) rootView.findViewById(R.id.user_backass);
        user_arms = (RelativeLayout) rootView.findViewById(R.id.user_arms);
        user_hips = (RelativeLayout) rootView.findViewById(R.id.user_hips);
        user_shins = (RelativeLayout) rootView.findViewById(R.id.user_shins);
        //texts
        name = (TextView) rootView.findViewById(R.id.name_value);
        weight = (TextView) rootView.findViewById(R.id.weight_value);
        height = (TextView) rootView.findViewById(R.id.height_value);
        fat = (TextView) rootView.findViewById(R.id.fat_value);
        chest_size = (TextView) rootView.findViewById(R.id.chest_value);
        waist_size = (TextView) rootView.findViewById(R.id.waist_value);
        neck_size = (TextView) rootView.findViewById(R.id.neck_value);
        backass_size = (TextView) rootView.findViewById(R.id.backass_value);
        arms_size = (TextView) rootView.findViewById(R.id.arm_value);
        hips_size = (TextView) rootView.findViewById(R.id.hips_value);
        shins_size = (TextView) rootView.findViewById(R.id.shins_value);
        //units
        weight_unit = (TextView) rootView.findViewById(R.id.weight_unit);
        height_unit = (TextView) rootView.findViewById(R.id.height_unit);
        chest_unit = (TextView) rootView.findViewById(R.id.chest_unit);
        waist_unit = (TextView) rootView.findViewById(R.id.waist_unit);
        neck_unit = (TextView) rootView.findViewById(R.id.neck_unit);
        backass_unit = (TextView) rootView.findViewById(R.id.backass_unit);
        arms_unit = (TextView) rootView.findViewById(R.id.arm_unit);
        hips_unit = (TextView) rootView.findViewById(R.id.hips_unit);
        shins_unit = (TextView) rootView.findViewById(R.id.shins_unit);

        //set onCLickListener for views
        user_name.setOnClickListener(this);
        user_weight.setOnClickListener(this);
        user_height.setOnClickListener(this);
        user_fat.setOnClickListener(this);
        user_chest.setOnClickListener(this);
        user_waist.setOnClickListener(this);
        user_neck.setOnClickListener(this);
        user_backass.setOnClickListener(this);
        user_arms.setOnClickListener(this);
        user_hips.setOnClickListener(this);
        user_shins.setOnClickListener(this);
        //set values and units
        getSavedValues();
        setUnits();
        // Runs once per view creation. Until it finishes, the nine measure fields show the text
        // the layout gives them, and a field whose type has no stored rows keeps that text.
        new GetLatestValues().execute();

        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_personal, menu);
    }

    //handle menu items clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for items handled here and otherwise defers to the base class, so items
        // this fragment does not know can still be handled elsewhere.
        boolean allOk;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                allOk = true;
                break;

            case R.id.action_share:
                shareApp();
                allOk = true;
                break;

            default:
                allOk = super.onOptionsItemSelected(item);
        }
        return allOk;
    }

    /**
     * Dispatches on which row was tapped by comparing view references. The tapped row's content
     * description is used twice: as the edit dialog title and as the MEASURE_NAME argument for the
     * details screen. Every row therefore needs a description set in the layout.
     */
    @Override
    public void onClick(final View v) {

        /* name and height are edited in a dialog, other measures open their details screen */
        if (v == user_name) {
            LayoutInflater inflater_name = LayoutInflater.from(context);
            final View promptsView_name = inflater_name.inflate(R.layout.dialog_custom_name, null);
            AlertDialog.Builder alertDialogBuilder_name = new AlertDialog.Builder(context);

            alertDialogBuilder_name.setView(promptsView_name);
            final TextView mTitle = (TextView) promptsView_name.findViewById(R.id.dialog_title);
            final EditText mEditName = (EditText) promptsView_name.findViewById(R.id.custom_et_name);

            //set title of dialog according to button description
            mTitle.setText(v.getContentDescription().toString());
            // Buttons get null listeners here, and the real handlers are set on the button views
            // in onShow. A listener set directly on the button replaces the dialog's own
            // dismissing click, so the dialog closes only through the explicit cancel calls.
            alertDialogBuilder_name
                    .setPositiveButton(context.getString(R.string.dialog_ok), null)
                    .setNegativeButton(context.getString(R.string.dialog_cancel), null);

            //create dialog
            final AlertDialog alertDialog = alertDialogBuilder_name.create();
            // Button views exist only once the dialog is shown, so colouring and wiring them has
            // to happen in this callback rather than right after create().
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                    negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stores the editor in the inherited editor field; the edit, put and
                            // apply all run within this one click.
                            editor = mSettings.edit();
                            //if edit field name is empty - put there text "Value empty"
                            if (mEditName.getText().toString().equals("")) {
                                //set a string label "Value Empty"
                                mEditName.setText(resources.getString(R.string.value_empty));
                            }
                            //write new name into shared
                            editor.putString("name", mEditName.getText().toString());
                            // apply persists in the background; the TextView update below does not
                            // wait for the write to finish.
                            editor.apply();

                            //set name into TextView
                            name.setText(mEditName.getText());

                            //hide keyboard
                            imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);

                            // Both buttons end with cancel, since their default dismissal was
                            // replaced by these listeners.
                            alertDialog.cancel();
                        }
                    });

                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //hide keyboard
                            imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
                            alertDialog.cancel();
                        }
                    });
                }
            });

            // show it
            alertDialog.show();
        }
        //height
        else if (v == user_height) {
            // Same dialog flow as the name row, but with the height layout and the "height"
            // preference key. An empty entry is likewise replaced by the value_empty text, which
            // is then stored and shown.
            LayoutInflater inflater_height = LayoutInflater.from(context);
            final View promptsView_height = inflater_height.inflate(R.layout.dialog_custom_height, null);
            AlertDialog.Builder alertDialogBuilder_height = new AlertDialog.Builder(context);

            alertDialogBuilder_height.setView(promptsView_height);
            final TextView mTitle = (TextView) promptsView_height.findViewById(R.id.dialog_title);
            final EditText mEditHeight = (EditText) promptsView_height.findViewById(R.id.custom_et_height);

            //set title of dialog according to button description
            mTitle.setText(v.getContentDescription().toString());
            alertDialogBuilder_height
                    .setPositiveButton(context.getString(R.string.dialog_ok), null)
                    .setNegativeButton(context.getString(R.string.dialog_cancel), null);

            //create dialog
            final AlertDialog alertDialog = alertDialogBuilder_height.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                    negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Height is saved exactly as typed. Nothing here checks that it is
                            // numeric or converts it between units.
                            editor = mSettings.edit();
                            //if edit field height is empty - put there text "Value empty"
                            if (mEditHeight.getText().toString().equals("")) {
                                //set a string label "Value Empty"
                                mEditHeight.setText(resources.getString(R.string.value_empty));
                            }
                            //write new height into shared
                            editor.putString("height", mEditHeight.getText().toString());
                            editor.apply();

                            //set height into TextView
                            height.setText(mEditHeight.getText());

                            //hide keyboard
                            imm.hideSoftInputFromWindow(mEditHeight.getWindowToken(), 0);

                            alertDialog.cancel();
                        }
                    });

                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //hide keyboard
                            imm.hideSoftInputFromWindow(mEditHeight.getWindowToken(), 0);
                            alertDialog.cancel();
                        }
                    });
                }
            });

            // show it
            alertDialog.show();
        } else {
            // Every row other than name and height lands here, including weight and fat. The
            // details screen learns which measure to show only from the MEASURE_NAME string.
            Fragment fragment = new MeasureDetailsFragment();

            Bundle bundle = new Bundle();
            bundle.putString("MEASURE_NAME", v.getContentDescription().toString());

            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The first pair animates this replace, and the second pair animates the reverse when
            // the back stack pops it.
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            // Replaces whatever is in content_frame and tags the new screen "measurement_details",
            // so it can be found later by that tag.
            ft.replace(R.id.content_frame, fragment, "measurement_details");
            // Adding to the back stack lets back navigation return to this screen. That rebuilds
            // the view and reruns the latest-values query, so values edited on the details screen
            // show up.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Fills name and height straight from the base-class getters and caches both unit strings. It
     * does not touch the unit labels, which is why setUnits must follow.
     */
    public void getSavedValues() {
        name.setText(getUserName());

        height.setText(getUserHeight());

        weight_units = getWeightUnit();
        length_units = getLenUnit();

    }

    /**
     * The weight row takes the weight unit, and height plus all seven circumference rows share the
     * length unit. Fat gets no unit label here.
     */
    public void setUnits() {
        weight_unit.setText(weight_units);
        height_unit.setText(length_units);
        chest_unit.setText(length_units);
        waist_unit.setText(length_units);
        neck_unit.setText(length_units);
        backass_unit.setText(length_units);
        arms_unit.setText(length_units);
        hips_unit.setText(length_units);
        shins_unit.setText(length_units);
    }

    //share app
    public void shareApp() {
        // Sends the share_app string as plain text through a system chooser titled share_title, so
        // any app that accepts ACTION_SEND text can receive it.
        String shareBody = resources.getString(R.string.share_app);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_title)));
    }

    /**
     * Loads the newest value for each measure type off the UI thread. doInBackground gathers the
     * results in values, keyed by the position of the matching TextView in views, and
     * onPostExecute copies them across on the UI thread. The Boolean result is never read.
     */
    class GetLatestValues extends AsyncTask<Void, Void, Boolean> {

        /**
         * Maps a position in views to the latest value text. A missing key means that type had no
         * rows.
         */
        private HashMap<Integer, String> values = new HashMap<>();
        private ArrayList<TextView> views = new ArrayList<>();

        /**
         * The order of the adds fixes the index each query writes to: 0 weight, 1 fat, 2 chest, 3
         * waist, 4 neck, 5 backass, 6 arms, 7 hips (filled from type 'thighs') and 8 shins. Adding
         * only stores references; the views themselves change in onPostExecute.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                views.add(weight);
                views.add(fat);
                views.add(chest_size);
                views.add(waist_size);
                views.add(neck_size);
                views.add(backass_size);
                views.add(arms_size);
                views.add(hips_size);
                views.add(shins_size);

                // Picks rows whose measurement_date equals the largest date for that type; if
                // several rows tie on that date, the cursor's first row wins. Example: weight rows
                // dated d1 < d2 holding 80 and 78 give 78.
                Cursor latestValues = database.rawQuery("SELECT value FROM personal_measurements " +
                        "WHERE type = 'weight' " +
                        "AND measurement_date =  (SELECT MAX(measurement_date) FROM personal_measurements WHERE type = 'weight')", null);

                // An empty cursor leaves index 0 unset, so the weight field keeps its current text
                // instead of being blanked.
                if (latestValues.getCount() != 0) {
                    latestValues.moveToFirst();
                    String latestValue = latestValues.getString(0);
                    values.put(0, latestValue);
                }

                // Each cursor is closed before the variable is reused for the next type.
                latestValues.close();
                latestValues = database.rawQuery("SELECT value FROM personal_measurements " +
                        "WHERE type = 'fat' " +
                        "AND measurement_date =  (SELECT MAX(measurement_date) FROM personal_measurements WHERE type = 'fat')", null);

                if (latestValues.getCount() != 0) {
                    latestValues.moveToFirst();
                    String latestValue = latestValues.getString(0);
                    values.put(1, latestValue);
                }

                latestValues.close();
                latestValues = database.rawQuery("SELECT value FROM personal_measurements " +
                        "WHERE type = 'chest' " +
                        "AND measurement_date =  (SELECT MAX(measurement_date) FROM personal_measurements WHERE type = 'chest')", null);

                if (latestValues.getCount() != 0) {
                    latestValues.moveToFirst();
                    String latestValue = latestValues.getString(0);
                    values.put(2, latestValue);
                }

                latestValues.close();
                latestValues = database.rawQuery("SELECT value FROM personal_measurements " +
                        "WHERE type = 'waist' " +
                        "AND measurement_date =  (SELECT MAX(measurement_date) FROM personal_measurements WHERE type = 'waist')", null);

                if (latestValues.getCount() != 0) {
                    latestValues.moveToFirst();
                    String latestValue = latestValues.getString(0);
                    values.put(3, latestValue);
                }

                latestValues.close();
                latestValues = database.rawQuery("SELECT value FROM personal_measurements " +
                        "WHERE type = 'neck' " +
                        "AND measurement_date =  (SELECT MAX(measurement_date) FROM personal_measurements WHERE type = 'neck')", null);

                if (latestValues.getCount() != 0) {
                    latestValues.moveToFirst();
                    String latestValue = latestValues.getString(0);
                    values.put(4, latestValue);
                }

                latestValues.close();
                latestValues = database.rawQuery("SELECT value FROM personal_measurements " +
                        "WHERE type = 'backass' " +
                        "AND measurement_date =  (SELECT MAX(measurement_date) FROM personal_measurements WHERE type = 'backass')", null);

                if (latestValues.getCount() != 0) {
                    latestValues.moveToFirst();
                    String latestValue = latestValues.getString(0);
                    values.put(5, latestValue);
                }

                latestValues.close();
                latestValues = database.rawQuery("SELECT value FROM personal_measurements " +
                        "WHERE type = 'arms' " +
                        "AND measurement_date =  (SELECT MAX(measurement_date) FROM personal_measurements WHERE type = 'arms')", null);

                if (latestValues.getCount() != 0) {
                    latestValues.moveToFirst();
                    String latestValue = latestValues.getString(0);
                    values.put(6, latestValue);
                }

                latestValues.close();
                // Type 'thighs' is stored under index 7, which is the position of hips_size in
                // views.
                latestValues = database.rawQuery("SELECT value FROM personal_measurements " +
                        "WHERE type = 'thighs' " +
                        "AND measurement_date =  (SELECT MAX(measurement_date) FROM personal_measurements WHERE type = 'thighs')", null);

                if (latestValues.getCount() != 0) {
                    latestValues.moveToFirst();
                    String latestValue = latestValues.getString(0);
                    values.put(7, latestValue);
                }

                latestValues.close();
                latestValues = database.rawQuery("SELECT value FROM personal_measurements " +
                        "WHERE type = 'shins' " +
                        "AND measurement_date =  (SELECT MAX(measurement_date) FROM personal_measurements WHERE type = 'shins')", null);

                if (latestValues.getCount() != 0) {
                    latestValues.moveToFirst();
                    String latestValue = latestValues.getString(0);
                    values.put(8, latestValue);
                }

                latestValues.close();
                // Returns null on success and false on failure; onPostExecute ignores the value
                // either way.
                return null;

            } catch (Exception e) {
                // An exception stops the remaining queries. Keys collected before it are still
                // applied, because onPostExecute runs regardless.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Walks by position so each value lands in the field added at the same index. If the
            // background work failed before all nine adds, only the positions that were added are
            // visited.
            for (int i = 0; i < views.size(); i++) {
                if (values.containsKey(i)) {
                    views.get(i).setText(values.get(i));
                }
            }
        }
    }
}
