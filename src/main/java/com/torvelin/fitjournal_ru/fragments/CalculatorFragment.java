/*
 * Estimates lifting maxes from one set. The user enters a weight and picks a rep count from 1 to
 * 10, and pressing the calculate button derives a one-rep max and fills a RecyclerView with rows
 * for 1 to 10 reps, using fixed percentages of that max. The options menu offers an info dialog
 * and up navigation, which also hides the keyboard. It relies on context, resources, imm and
 * mScreenTitles, which BaseFragment sets in onAttach and onCreate before onCreateView runs.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.adapters.RepMaxRecyclerAdapter;
import com.torvelin.fitjournal_ru.models.RepMax;

import java.util.ArrayList;
import java.util.List;

public class CalculatorFragment extends BaseFragment implements View.OnClickListener {
    private Spinner repSpinner;
    private EditText repsWeight;
    private RecyclerView repsList;
    private Button calculate;

    private List<RepMax> repMaxes;
    private RepMaxRecyclerAdapter adapter;

    /**
     * Nine percentages of the one-rep max; percents[i] is used for the row with i+2 reps.
     */
    private double []percents = {97.2, 94.5, 91.7, 88.9, 86.1, 83.4, 80.6, 77.8, 75};

    public CalculatorFragment(){
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_calculator, container, false);
        // Index 10 of screen_array, so that array needs at least eleven entries.
        getActivity().setTitle(mScreenTitles[10]);

        getViews(rootView);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calculator, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here; any other item is left to the superclass.
        boolean back = true;
        switch (item.getItemId()) {
            case R.id.info:
                showInfo();
                break;

            case android.R.id.home:
                getActivity().onBackPressed();
                // Uses the weight field's window token to hide the keyboard after navigating back.
                imm.hideSoftInputFromWindow(repsWeight.getWindowToken(), 0);
                break;

            default:
                back = super.onOptionsItemSelected(item);
                break;
        }

        return back;
    }

    private void showInfo(){
        LayoutInflater li = LayoutInflater.from(context);
        final View promptsView = li.inflate(R.layout.dialog_show_info, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        TextView text = (TextView) promptsView.findViewById(R.id.info);
        text.setText(resources.getString(R.string.rep_max_info));

        alertDialogBuilder
                .setPositiveButton(context.getString(R.string.dialog_ok), null);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // getButton returns the button only once the dialog exists on screen, so the colour and
        // the click listener are set in onShow rather than on the builder. The positive button is
        // given a null listener on the builder and its click is replaced here with cancel().
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(context.getResources().getColor(R.color.primary_new));
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /*
     * function to get the reference of each of the view and intializing components in the fragment
     * @param fragmentView
    */
    private void getViews(View fragmentView){
        repSpinner = (Spinner) fragmentView.findViewById(R.id.reps_spinner);
        repsWeight = (EditText) fragmentView.findViewById(R.id.rep_max_weight);
        repsList = (RecyclerView) fragmentView.findViewById(R.id.rep_max_list);
        calculate = (Button) fragmentView.findViewById(R.id.rep_max_calculate);
        calculate.setOnClickListener(this);

        // Spinner values 1 to 10, so rep is never 0 unless parsing fails.
        ArrayList<Integer> reps = new ArrayList<>();
        for (int i=0; i<10; i++)
            reps.add(i+1);

        ArrayAdapter<Integer> repsAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, reps);
        repsAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
        repSpinner.setAdapter(repsAdapter);

    }


    /**
     * For weight 100 and 5 reps, the divisor is 32 and the one-rep max is 3600/32 = 112.5, and the
     * 2-rep row is 112.5*97.2/100 = 109.35. With reps 1 to 10 the divisor runs from 36 down to 27
     * and is never zero, and 1 rep returns the weight unchanged.
     */
    private List<RepMax> calculateReps(double weight, int reps){
        List<RepMax> repMaxes = new ArrayList<>();
        int divisor = 37 - reps;
        double oneRepMax = (36 * weight) / divisor;
        repMaxes.add(new RepMax(1, oneRepMax, 110));
        int count = 105;

        // The third value per row is 110 for one rep and 105 for two. It then drops by 10 once and
        // by 5 after that, giving 95, 90 and so on down to 60 for ten reps.
        for (int i=0; i<9; i++){
            repMaxes.add(new RepMax(i+2, getWeight(oneRepMax, percents[i]), count));
            if (i==0)
                count = count - 10;
            else
                count = count - 5;
        }

        return repMaxes;
    }

    private double getWeight(double oneRepMax, double percent){
        return (oneRepMax*percent)/100;
    }


    @Override
    public void onClick(View view) {
        // Compared by reference, because calculate is the only view this listener is attached to.
        if (view == calculate){
            // Only empty text is caught here. Non-empty text that does not parse, such as ".",
            // reaches the catch below.
            if (!repsWeight.getText().toString().equals("")) {
                double weightRep = 0;
                int rep = 0;
                // If parsing fails, a toast says so and the finally block still runs with the
                // values left at 0. The divisor then becomes 37 and every row is 0.
                try {
                    weightRep = Double.parseDouble(repsWeight.getText().toString());
                    rep = Integer.parseInt(repSpinner.getSelectedItem().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, resources.getString(R.string.error_weight), Toast.LENGTH_SHORT).show();
                } finally {
                    imm.hideSoftInputFromWindow(repsWeight.getWindowToken(), 0);
                    repMaxes = calculateReps(weightRep, rep);

                    // A new layout manager and adapter are attached on every click, so each result
                    // fully replaces the previous list.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    repsList.setLayoutManager(linearLayoutManager);
                    adapter = new RepMaxRecyclerAdapter(context, repMaxes);
                    repsList.setAdapter(adapter);
                }
            }
            else
                Toast.makeText(context, resources.getString(R.string.rep_max_enter), Toast.LENGTH_SHORT).show();
        }
    }
}
