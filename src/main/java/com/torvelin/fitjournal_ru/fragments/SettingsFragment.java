/*
 * Shows the settings screen and saves each choice through the inherited mSettings and editor.
 * onCreateView finds the unit buttons, rows and checkboxes and registers this fragment as their
 * only listener. It then calls loadParams to highlight one button of each pair from the stored
 * values. Touches on unit buttons go through onTouch, which restyles the pair with loadParams and
 * then saves the choice with setSettings. Row clicks in onClick open dialogs, store pages, the
 * about screen, the ringtone picker or file backup and restore, and checkbox changes in
 * onCheckedChanged save on/off strings.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.Constants;
import com.torvelin.fitjournal_ru.ExternalDbOpenHelper;
import com.torvelin.fitjournal_ru.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One instance handles touches, clicks and checked changes for every view it registers, so each
 * callback finds the source by comparing the view reference with the fields.
 */
public class SettingsFragment extends BaseFragment implements
        View.OnTouchListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Four exclusive pairs: kg/lb, km/mi, cm/inch and mo/su. The pressed flag marks the selected
     * button of a pair, and loadParams sets it on one button and clears it on the other.
     */
    private Button kg;
    private Button lb;
    private Button km;
    private Button mi;
    private Button cm;
    private Button inch;
    private Button mo;
    private Button su;

    /**
     * Rows handled in onClick; timerOn, syncOn and vibrationOn only flip their checkbox, and the
     * checked-change callback does the saving.
     */
    private RelativeLayout storageSave;
    private RelativeLayout storageRestore;
    private RelativeLayout feedback;
    private RelativeLayout rate;
    private RelativeLayout purchase;
    private RelativeLayout about;
    private RelativeLayout backup;
    private RelativeLayout restore;
    private RelativeLayout timerDefault;
    private RelativeLayout timerOn;
    private RelativeLayout timerSound;
    private RelativeLayout syncOn;
    private RelativeLayout vibrationOn;

    /**
     * Changes to these write preferences in onCheckedChanged. syncCheck is never loaded from a
     * stored value here.
     */
    private CheckBox timerCheck;
    private CheckBox syncCheck;
    private CheckBox vibrationCheck;

    /**
     * Enables onCreateOptionsMenu, so the share item in menu_personal appears while this fragment
     * is shown.
     */
    public SettingsFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        setHasOptionsMenu(true);

        // The title comes from position 6 of the inherited mScreenTitles array.
        getActivity().setTitle(mScreenTitles[6]);

        kg = (Button) rootView.findViewById(R.id.btn_kg);
        lb = (Button) rootView.findViewById(R.id.btn_lb);
        mi = (Button) rootView.findViewById(R.id.btn_mi);
        km = (Button) rootView.findViewById(R.id.btn_km);
        cm = (Button) rootView.findViewById(R.id.btn_cm);
        inch = (Button) rootView.findViewById(R.id.btn_inch);
        su = (Button) rootView.findViewById(R.id.btn_sn);
        mo = (Button) rootView.findViewById(R.id.btn_mn);

        timerCheck = (CheckBox) rootView.findViewById(R.id.timer_check);
        syncCheck = (CheckBox) rootView.findViewById(R.id.auto_sync_check);
        vibrationCheck = (CheckBox) rootView.findViewById(R.id.vibration_check);

        // These listeners are attached before setChecked runs at the end of onCreateView. If a
        // stored state differs from the layout's initial state, onCheckedChanged runs then and
        // writes the same on/off value back.
        timerCheck.setOnCheckedChangeListener(this);
        syncCheck.setOnCheckedChangeListener(this);
        vibrationCheck.setOnCheckedChangeListener(this);

        feedback = (RelativeLayout) rootView.findViewById(R.id.feedback);
        rate = (RelativeLayout) rootView.findViewById(R.id.rate);
        purchase = (RelativeLayout) rootView.findViewById(R.id.purchase);
        about = (RelativeLayout) rootView.findViewById(R.id.about);
        backup = (RelativeLayout) rootView.findViewById(R.id.backup_drive);
        restore = (RelativeLayout) rootView.findViewById(R.id.restore_drive);
        timerDefault = (RelativeLayout) rootView.findViewById(R.id.timer_default);
        timerOn = (RelativeLayout) rootView.findViewById(R.id.timer_on);
        syncOn = (RelativeLayout) rootView.findViewById(R.id.auto_sync_on);
        timerSound = (RelativeLayout) rootView.findViewById(R.id.timer_sound);
        vibrationOn = (RelativeLayout) rootView.findViewById(R.id.vibration_on);
        storageSave = (RelativeLayout) rootView.findViewById(R.id.storage_save);
        storageRestore = (RelativeLayout) rootView.findViewById(R.id.storage_restore);

        // onTouch returns true for these buttons, so it consumes every event of a gesture and the
        // framework's own press handling never runs. Because of that, the pressed flag set by
        // loadParams stays in place as the selection marker.
        kg.setOnTouchListener(this);
        lb.setOnTouchListener(this);
        mi.setOnTouchListener(this);
        km.setOnTouchListener(this);
        cm.setOnTouchListener(this);
        inch.setOnTouchListener(this);
        su.setOnTouchListener(this);
        mo.setOnTouchListener(this);

        feedback.setOnClickListener(this);
        rate.setOnClickListener(this);
        about.setOnClickListener(this);
        backup.setOnClickListener(this);
        restore.setOnClickListener(this);
        timerDefault.setOnClickListener(this);
        timerOn.setOnClickListener(this);
        syncOn.setOnClickListener(this);
        timerSound.setOnClickListener(this);
        purchase.setOnClickListener(this);
        vibrationOn.setOnClickListener(this);
        storageSave.setOnClickListener(this);
        storageRestore.setOnClickListener(this);

        // Any stored value other than the unit_kg string, including an unexpected one, selects lb;
        // the distance and length checks below fall back to mi and inch in the same way.
        if (getWeightUnit().equals(resources.getString(R.string.unit_kg))) {
            loadParams(kg);
        }else {
            loadParams(lb);
        }

        if (getDisUnit().equals(resources.getString(R.string.unit_km))) {
            loadParams(km);
        }else {
            loadParams(mi);
        }

        if (getLenUnit().equals(resources.getString(R.string.unit_cm))) {
            loadParams(cm);
        }else {
            loadParams(inch);
        }

        // Only Monday selects mo; every other value selects su.
        if (firstDayWeek() == Calendar.MONDAY) {
            loadParams(mo);
        }else {
            loadParams(su);
        }
        // The timer and vibration boxes mirror timerOn() and vibrationOn(); a change here can fire
        // onCheckedChanged, as noted at the listener setup.
        timerCheck.setChecked(timerOn());
        vibrationCheck.setChecked(vibrationOn());
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item from this menu is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_personal, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for handled items; any other id is passed to the superclass, whose answer is
        // returned.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) button acts like the back key.
                getActivity().onBackPressed();
                break;
            case R.id.action_share:
                shareApp();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Highlights v and clears its partner in the same pair; a v that is not one of the eight
     * buttons changes nothing. The four pair checks are separate ifs, but a view can match at most
     * one. Example: with kg pressed, loadParams(lb) presses lb with the primary_new background and
     * icons text, and resets kg to the btn_backgound drawable and text_color.
     */
    public void loadParams(View v) {
        if (v == kg) {
            // Acting only when the button is not yet pressed makes repeat calls harmless. This
            // matters because onTouch calls it for every event of a gesture.
            if (!kg.isPressed()) {
                kg.setPressed(true);
                kg.setBackgroundColor(resources.getColor(R.color.primary_new));
                kg.setTextColor(resources.getColor(R.color.icons));

                lb.setPressed(false);
                lb.setBackground(resources.getDrawable(R.drawable.btn_backgound));
                lb.setTextColor(resources.getColor(R.color.text_color));
            }
        }else
            if (v == lb) {
                if (!lb.isPressed()) {
                    lb.setPressed(true);
                    lb.setBackgroundColor(resources.getColor(R.color.primary_new));
                    lb.setTextColor(resources.getColor(R.color.icons));

                    kg.setPressed(false);
                    kg.setBackground(resources.getDrawable(R.drawable.btn_backgound));
                    kg.setBackground(resources.getDrawable(R.drawable.btn_backgound));
                    kg.setTextColor(resources.getColor(R.color.text_color));
                }
            }

        // The same selection pattern as kg/lb, applied to km/mi, cm/inch and mo/su in turn.
        if (v == km) {
            if (!km.isPressed()) {
                km.setPressed(true);
                km.setBackgroundColor(resources.getColor(R.color.primary_new));
                km.setTextColor(resources.getColor(R.color.icons));

                mi.setPressed(false);
                mi.setBackground(resources.getDrawable(R.drawable.btn_backgound));
                mi.setTextColor(resources.getColor(R.color.text_color));
            }
        }else
            if (v == mi) {
                if (!mi.isPressed()) {
                    mi.setPressed(true);
                    mi.setBackgroundColor(resources.getColor(R.color.primary_new));
                    mi.setTextColor(resources.getColor(R.color.icons));

                    km.setPressed(false);
                    km.setBackground(resources.getDrawable(R.drawable.btn_backgound));
                    km.setTextColor(resources.getColor(R.color.text_color));
                }
            }

        if (v == cm) {
            if (!cm.isPressed()) {
                cm.setPressed(true);
                cm.setBackgroundColor(resources.getColor(R.color.primary_new));
                cm.setTextColor(resources.getColor(R.color.icons));

                inch.setPressed(false);
                inch.setBackground(resources.getDrawable(R.drawable.btn_backgound));
                inch.setTextColor(resources.getColor(R.color.text_color));
            }
        }else
            if (v == inch) {
                if (!inch.isPressed()) {
                    inch.setPressed(true);
                    inch.setBackgroundColor(resources.getColor(R.color.primary_new));
                    inch.setTextColor(resources.getColor(R.color.icons));

                    cm.setPressed(false);
                    cm.setBackground(resources.getDrawable(R.drawable.btn_backgound));
                    cm.setTextColor(resources.getColor(R.color.text_color));
                }
            }

        if (v == mo) {
            if (!mo.isPressed()) {
                mo.setPressed(true);
                mo.setBackgroundColor(resources.getColor(R.color.primary_new));
                mo.setTextColor(resources.getColor(R.color.icons));

                su.setPressed(false);
                su.setBackground(resources.getDrawable(R.drawable.btn_backgound));
                su.setTextColor(resources.getColor(R.color.text_color));
            }
        }else
            if (v == su) {
                if (!su.isPressed()) {
                    su.setPressed(true);
                    su.setBackgroundColor(resources.getColor(R.color.primary_new));
                    su.setTextColor(resources.getColor(R.color.icons));

                    mo.setPressed(false);
                    mo.setBackground(resources.getDrawable(R.drawable.btn_backgound));
                    mo.setTextColor(resources.getColor(R.color.text_color));
                }
            }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for the eight unit buttons so the event is consumed, and false for any
        // other view. Each event of one touch, such as down, move and up, styles and saves again.
        boolean result = true;
        if (v == kg) {
            loadParams(kg);
            setSettings(kg);
        } else if (v == lb) {
            loadParams(lb);
            setSettings(lb);
        } else if (v == km) {
            loadParams(km);
            setSettings(km);
        } else if (v == mi) {
            loadParams(mi);
            setSettings(mi);
        } else if (v == cm) {
            loadParams(cm);
            setSettings(cm);
        } else if (v == inch) {
            loadParams(inch);
            setSettings(inch);
        } else if (v == mo) {
            loadParams(mo);
            setSettings(mo);
        } else if (v == su) {
            loadParams(su);
            setSettings(su);
        }else {
            result = false;
        }
        return result;
    }

    /**
     * Saves a fixed string for the pair that v belongs to: key weight gets kg or lb, distance gets
     * km or mi, length gets cm or inch, and week gets mo or su. A fresh editor is taken from
     * mSettings on every call, even for a view that writes nothing.
     */
    public void setSettings(View v) {

        editor = mSettings.edit();
        if (v == kg) {
            editor.putString("weight", "kg");
            editor.apply();
        } else if (v == lb) {
            editor.putString("weight", "lb");
            editor.apply();
        }

        if (v == km) {
            editor.putString("distance", "km");
            editor.apply();
        } else if (v == mi) {
            editor.putString("distance", "mi");
            editor.apply();
        }

        if (v == cm) {
            editor.putString("length", "cm");
            editor.apply();
        } else if (v == inch) {
            editor.putString("length", "inch");
            editor.apply();
        }

        if (v == mo) {
            editor.putString("week", "mo");
            editor.apply();
        } else if (v == su) {
            editor.putString("week", "su");
            editor.apply();
        }
    }

    @Override
    public void onClick(View v) {
        // Sends plain text with the address as the EXTRA_EMAIL array. The subject adds
        // about_version to the app name, and the body is the device model and OS release joined by
        // a comma, such as the model followed by ", 8.0".
        if (v == feedback) {
            String me = "feedback@app.example";
            String subject = "FIT Journal " + resources.getString(R.string.about_version);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { me });
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, Build.MODEL + ", " + Build.VERSION.RELEASE);

            startActivity(intent);
        } else if (v == rate) {
            // Tries the market: scheme first; if no app handles it, ActivityNotFoundException
            // leads to the web store page for this app's own package name.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        }else if (v == purchase) {
            // Same fallback pattern, but for a fixed package id instead of this app's package
            // name.
            Uri uri = Uri.parse("market://details?id=com.torvelin.fitjournal_pro");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.torvelin.fitjournal_pro")));
            }
        } else if (v == about) {
            // Replaces the content of content_frame with the about screen under the tag "about".
            // The four animations cover enter, exit and their reverse on back, and addToBackStack
            // lets back return to this screen.
            Fragment fragment = new AboutFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            ft.replace(R.id.content_frame, fragment, "about");
            ft.addToBackStack(null);
            ft.commit();
        } else if (v == backup) {
            // Backup and restore on these two rows only open the upgrade dialog.
            getPro();
        } else if (v == restore) {
            getPro();
        }

        // This and the checks below are separate ifs after the first chain; each compares against
        // a different row, so only one branch runs.
        if (v == timerDefault) {
            LayoutInflater li = LayoutInflater.from(context);
            final View promptsView = li.inflate(R.layout.dialog_timer, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);

            final EditText mEdit   = (EditText)promptsView.findViewById(R.id.timer_time);

            mEdit.setSelection(mEdit.getText().length());
            // The 60 is replaced a few lines later by the stored timer value.
            mEdit.setText(String.valueOf(60));

            // getTimer() is divided by 1000 to show whole seconds; integer division drops the
            // remainder, so 90500 shows as 90.
            int timerTime = getTimer()/1000;
            mEdit.setSelection(mEdit.getText().length());

            // The OK listener reads the shared editor field when it is clicked, not a copy taken
            // here. It therefore uses whatever editor the field holds at that moment.
            editor = mSettings.edit();
            mEdit.setText(timerTime + "");

            // Null listeners here are replaced in onShow, because the buttons exist only after the
            // dialog is shown. Setting the Button's own OnClickListener bypasses the dialog's
            // automatic dismiss, so the dialog closes only through the explicit cancel calls.
            alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_ok), null);
            alertDialogBuilder.setNegativeButton(context.getString(R.string.dialog_cancel), null);

            final AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    final Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    final Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                    positive.setTextColor(context.getResources().getColor(R.color.primary_new));
                    negative.setTextColor(context.getResources().getColor(R.color.primary_new));

                    positive.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                            // Seconds entered by the user, stored in milliseconds
                            String sTime = mEdit.getText().toString() + "000";
                            // The text is not parsed: entering 45 stores the string "45000", and
                            // an empty field stores "000".
                            editor.putString("timer", sTime);
                            editor.apply();
                            alertDialog.cancel();
                        }
                    });
                    negative.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                            alertDialog.cancel();
                        }
                    });
                }
            });
            alertDialog.show();
        }

        // Flipping the box fires onCheckedChanged, which does the actual saving; syncOn and
        // vibrationOn below work the same way.
        if (v == timerOn) {
            if (timerCheck.isChecked()) {
                timerCheck.setChecked(false);
            } else {
                timerCheck.setChecked(true);
            }
        }
        if (v == syncOn) {
            if (syncCheck.isChecked()) {
                syncCheck.setChecked(false);
            } else {
                syncCheck.setChecked(true);
            }
        }
        if (v == vibrationOn) {
            if (vibrationCheck.isChecked()) {
                vibrationCheck.setChecked(false);
            } else {
                vibrationCheck.setChecked(true);
            }
        }

        // The picker has an empty title, hides the silent entry, shows the default entry and lists
        // every ringtone type.
        if (v == timerSound) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            // Started from the activity, so the picked ringtone arrives in the activity's
            // onActivityResult with request code TIMER_RINGTONE, not in this fragment.
            getActivity().startActivityForResult(intent, Constants.TIMER_RINGTONE);
        }

        if (v == storageSave) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The grant or denial arrives in the activity's onRequestPermissionsResult with
                // MY_PERMISSIONS_REQUEST_STORAGE. This branch does nothing more after asking.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.MY_PERMISSIONS_REQUEST_STORAGE);
            } else {
                // Called only once the write permission is held.
                backupFileToSd(getActivity());
            }
        }

        if (v == storageRestore) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Restore checks the write permission too, with the same request code as saving.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.MY_PERMISSIONS_REQUEST_STORAGE);
            } else {
                restoreFile();
            }
        }
    }

    /**
     * Lists every entry in the FitJournal folder of external storage and lets the user pick one to
     * copy over the database file. listFiles returns null when the folder is missing or
     * unreadable, which shows storage_empty. An existing but empty folder instead opens a dialog
     * with no items.
     */
    public void restoreFile(){
        final String inFileName = Environment.getExternalStorageDirectory().toString() + "/FitJournal/";
        File f = new File(inFileName);
        File[] file = f.listFiles();
        if (file != null) {
            final ArrayList<String> paths = new ArrayList<>();

            // items and paths are filled in the same order, so the tapped position item selects
            // the matching absolute path.
            final CharSequence[] items = new CharSequence[file.length];

            for (int i = 0; i < file.length; i++) {
                items[i] = file[i].getName();
                paths.add(file[i].getAbsolutePath());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try{
                        File f = new File(paths.get(item));

                        // The live database file, the one a backup copies, is overwritten in
                        // place.
                        File file = new File(database.getPath());

                        // Both streams are closed, also when an IOException skips to the catch.
                        try (InputStream is = new FileInputStream(f);
                             OutputStream os = new FileOutputStream(file)) {
                            // Copies in 1024-byte chunks; read returns -1 at end of file, which
                            // ends the loop.
                            byte[] buff = new byte[1024];
                            int len;
                            while ((len = is.read(buff))>0){
                                os.write(buff, 0, len);
                            }
                        }

                        // The success toast appears before the schema upgrade below, which runs
                        // outside the stream block.
                        Toast.makeText(context, resources.getString(R.string.storage_restore_success), Toast.LENGTH_SHORT).show();

                        // Bring the copied database up to the current schema
                        dbOpenHelper = ExternalDbOpenHelper.getInstance(context);
                        // The helper's onUpgrade is then called directly with versions 1 and 7,
                        // whatever version the copied file records.
                        database = dbOpenHelper.getWritableDatabase();
                        dbOpenHelper.onUpgrade(database, 1, 7);
                    }catch (IOException e){
                        // Any IOException from opening, copying or upgrading shows the error toast
                        // instead of the success path.
                        e.printStackTrace();
                        Toast.makeText(context, resources.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    // The list dialog is dismissed after both success and failure.
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            Toast.makeText(context, resources.getString(R.string.storage_empty), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Wraps the plain-text share in a chooser titled share_title, so the user picks the target app
     * each time.
     */
    public void shareApp() {
        String shareBody = resources.getString(R.string.share_app);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_title)));
    }

    /**
     * Shows the upgrade dialog built from dialog_purchase_pro, which uses its own positive_btn
     * rather than builder buttons. Tapping that button opens the store page with the same
     * market-then-web fallback as the purchase row, and does not dismiss the dialog.
     */
    public void getPro() {
        LayoutInflater li = LayoutInflater.from(context);
        final View promptsView = li.inflate(R.layout.dialog_purchase_pro, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        Button mPositive = (Button) promptsView.findViewById(R.id.positive_btn);

        alertDialog.show();
        // Set after show; a tap outside the dialog, or back, closes it.
        alertDialog.setCanceledOnTouchOutside(true);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=com.torvelin.fitjournal_pro");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.torvelin.fitjournal_pro")));
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A fresh editor is taken on every change, including changes made by setChecked in code.
        editor = mSettings.edit();

        if (buttonView == timerCheck) {
            if (isChecked) {
                // Stored as the strings "on" and "off" under the key "switch", not as a boolean.
                editor.putString("switch", "on");
                editor.apply();
            } else {
                editor.putString("switch", "off");
                editor.apply();
            }
        }
        // Checking sync only opens the upgrade dialog and never saves anything.
        if (buttonView == syncCheck && isChecked) {
            getPro();
            // Unchecking here calls onCheckedChanged again with isChecked false. That call matches
            // none of the branches that act for syncCheck, so it ends without recursing further.
            syncCheck.setChecked(false);
        }
        if (buttonView == vibrationCheck) {
            if (isChecked) {
                // The key is spelled "viration"; any code that reads this value has to use the
                // same spelling.
                editor.putString("viration", "on");
                editor.apply();
            } else {
                editor.putString("viration", "off");
                editor.apply();
            }
        }
    }
}
