/*
 * Lists the user's training programs in a grid and lets the user add new ones. onActivityCreated
 * loads the programs from the database into a ProgramRecyclerAdapter and attaches a touch helper
 * to the list. It then may show a one-time tutorial pointing at a toolbar item. The add dialog,
 * opened from the menu or from the tutorial highlight, writes a program whose background image
 * name comes from a counter kept in preferences, then reloads the adapter from the database.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.florent37.tutoshowcase.TutoShowcase;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.activities.MainActivity;
import com.torvelin.fitjournal_ru.adapters.ProgramRecyclerAdapter;
import com.torvelin.fitjournal_ru.models.Program;
import com.torvelin.fitjournal_ru.utilities.SimpleItemTouchHelperCallback;
import com.rey.material.widget.EditText;

import java.util.List;

public class ProgramsFragment extends BaseFragment {

    private RecyclerView programList;
    private MainActivity activity;
    private ProgramRecyclerAdapter adapter;
    private List<Program> rowItems;
    /**
     * Background image names cycled by updateImageCounter; each new program takes img[counter %
     * 7].
     */
    private final String[] img = {"bg_routines1", "bg_routines2", "bg_routines3", "bg_routines4", "bg_routines5",
            "bg_routines6", "bg_routines7"};

    public ProgramsFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Only inflates the layout and binds the list. Filling the list waits for onActivityCreated,
     * where the activity reference it needs is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_programs, container, false);
        getActivity().setTitle(mScreenTitles[2]);
        programList = (RecyclerView) rootView.findViewById(R.id.list_routines);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast is needed for getToolbar in showTuto; if the host is not a MainActivity, this
        // throws ClassCastException.
        activity = (MainActivity) getActivity();

        //set screen title
        activity.setTitle(mScreenTitles[2]);

        //get routine list and display it
        displayPrograms();
        showTuto();
    }

    /**
     * Reads the program list once and hands it to a new adapter; later additions go through
     * adapter.updateItems instead of rebuilding it. Any orientation other than portrait, including
     * landscape, gets two columns.
     */
    private void displayPrograms() {
        //get programs list
        rowItems = dbOpenHelper.getProgramList(database);
        //pass logic into recyclerView
        adapter = new ProgramRecyclerAdapter(context, rowItems);

        //one column in portrait, two otherwise
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            programList.setLayoutManager(gridLayoutManager);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            programList.setLayoutManager(gridLayoutManager);
        }

        programList.setAdapter(adapter);

        //make items movable
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        // The helper routes touch gestures on list items to the callback, which was built around
        // the same adapter.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(programList);
    }

    //tutorial dialog
    private void showTuto() {
        //create Tuto
        final TutoShowcase showcase = TutoShowcase.from(activity);
        //check if toolbar on screen
        if (activity.getToolbar().getChildAt(2) != null) {
            //show tutorial
            showcase.setContentView(R.layout.tutorial_programs)
                    .on(activity.getToolbar().getChildAt(2))
                    .addCircle(2f)
                    .withBorder()
                    .onClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the highlighted toolbar child closes the tutorial and goes
                            // straight to the add dialog, as the menu action does. The whole
                            // tutorial is skipped when the toolbar has no child at index 2, since
                            // getChildAt then returns null.
                            showcase.dismiss();
                            addRoutineDialog();
                        }
                    })

                    .onClickContentView(R.id.tuto_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The OK button inside the tutorial layout only closes it, without
                            // opening the dialog.
                            showcase.dismiss();
                        }
                    })

                    .showOnce("programs");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_programs, menu);
    }

    //handle menu items clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back through the activity, and add_routine opens the same dialog as the
        // tutorial highlight. Any other item defers to the base class.
        boolean allOk;
        switch (item.getItemId()) {
            // On Home button pressed - back to previous screen
            case android.R.id.home:
                activity.onBackPressed();
                allOk = true;
                break;

            // add training
            case R.id.add_routine:
                addRoutineDialog();
                allOk = true;
                break;

            default:
                allOk = super.onOptionsItemSelected(item);
        }
        return allOk;
    }

    //add routine
    private void addRoutineDialog() {
        //dialog to add a program
        LayoutInflater inflater = LayoutInflater.from(context);
        final View promptsView = inflater.inflate(R.layout.dialog_add_program, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView); //set dialog view
        final EditText wName = (EditText) promptsView.findViewById(R.id.routine_name);
        final EditText wComment = (EditText) promptsView.findViewById(R.id.routine_comment);

        // Buttons get null listeners, so the handlers set in onShow replace the default dismiss.
        // This is what keeps the dialog open when OK is pressed with an empty name.
        alertDialogBuilder
                .setPositiveButton(context.getString(R.string.dialog_ok), null)
                .setNegativeButton(context.getString(R.string.dialog_cancel), null);

        //create dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Button views are available only after show, so they are fetched and wired here.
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
                        //hide keyboard
                        imm.hideSoftInputFromWindow(wName.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(wComment.getWindowToken(), 0);

                        // An empty name does nothing: no row is written, the counter does not
                        // advance and the dialog stays open. The comment field may be empty.
                        if (!wName.getText().toString().equals("")) {
                            //add new program to database
                            dbOpenHelper.addProgram(database,
                                    wName.getText().toString(),
                                    wComment.getText().toString(),
                                    img[updateImageCounter() % img.length]);


                            //refresh program list
                            adapter.updateItems(dbOpenHelper.getProgramList(database));
                            // Reloads the full list from the database rather than appending, so
                            // the adapter shows exactly the stored programs.
                            alertDialog.cancel();
                        }
                    }
                });

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //hide keyboard
                        imm.hideSoftInputFromWindow(wName.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(wComment.getWindowToken(), 0);
                        alertDialog.cancel();
                    }
                });
            }
        });
        //show dialog
        alertDialog.show();
    }

    //update counter
    private int updateImageCounter() {
        // Increments and saves the "counter" preference, then returns the new value. With nothing
        // stored, 0 becomes 1, so the first program gets img[1 % 7], bg_routines2; the seventh
        // gets 7 % 7 = 0, bg_routines1.
        int counter = mSettings.getInt("counter", 0);
        counter++;

        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("counter", counter);
        editor.apply();

        return counter;
    }
}
