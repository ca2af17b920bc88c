/*
 * Shows a two-tab screen for the day stored in the "sysdate" preference: the first tab lists that
 * day's rows from the meals table and adds new ones through a dialog, and the second lists every
 * saved_meals row. The activity owns "sysdate" and writes it on creation and when a date is
 * picked; both fragments read it only when their view loads, so changing the date forces the pager
 * to rebuild the page views. Each fragment registers with AppMediator while its view exists and
 * appends to its own list when the other tab's adapter sends a meal. The fragments use database,
 * settings and input fields inherited from BaseFragment.
 */
package com.torvelin.fitjournal_ru.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.adapters.MealsRecyclerAdapter;
import com.torvelin.fitjournal_ru.adapters.SavedMealsRecyclerAdapter;
import com.torvelin.fitjournal_ru.fragments.BaseFragment;
import com.torvelin.fitjournal_ru.models.SavedMeal;
import com.torvelin.fitjournal_ru.models.TodaysMeal;
import com.torvelin.fitjournal_ru.utilities.AppMediator;
import com.torvelin.fitjournal_ru.utilities.AppMediatorInterface;
import com.torvelin.fitjournal_ru.utilities.RecyclerAdapterSeparator;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;

import java.util.ArrayList;
import java.util.Date;

public class AddMealActivity extends BaseActivity {

    /**
     * Kept as a field so changeDate can call notifyDataSetChanged on it after a new date is
     * stored.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_meal);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Resets "sysdate" to today when it is empty or differs from today, so each creation of
        // the activity, including a recreation, replaces any date picked earlier with the current
        // day.
        if (mSettings.getString("sysdate", "").equals("")
                || !mSettings.getString("sysdate", "").equals(getSysdate())) {
            Date date = new Date();
            SharedPreferences.Editor editor = mSettings.edit();
            // Written with the same FORMATTER that getSysdate uses, so the comparison above
            // matches on the next creation on the same day.
            editor.putString("sysdate", FORMATTER.format(date));
            editor.apply();
        }

        // convertDate slices the string by position, so "sysdate" must already hold the yyyy-MM-dd
        // form written just above.
        setTitle(convertDate(mSettings.getString("sysdate", "")));

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Returns today in FORMATTER's yyyy-MM-dd form, the same form stored under "sysdate", so the
     * two strings can be compared directly.
     */
    @Override
    public String getSysdate() {
        Date date = new Date();
        return FORMATTER.format(date);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_meal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both handled items consume the event by falling through to return true; any other id is
        // passed on to the superclass.
        if (id == R.id.change_date) {
            changeDate();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Opens a date picker; only the positive action changes state, while cancelling leaves
     * "sysdate", the title and the pages untouched.
     */
    public void changeDate() {
        Dialog.Builder builder = new DatePickerDialog.Builder() {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                SharedPreferences.Editor editor = mSettings.edit();
                // The date must be stored before notifyDataSetChanged below, because the rebuilt
                // page views read "sysdate" in getMeals; apply updates the in-memory preferences
                // at once, so the next read already sees the new value.
                editor.putString("sysdate", FORMATTER.format(dialog.getDate()));
                editor.apply();
                setTitle(convertDate(mSettings.getString("sysdate", "")));
                // Since getItemPosition returns POSITION_NONE, this makes the ViewPager drop and
                // re-add both pages, which recreates their views and reruns each fragment's
                // onActivityCreated and getMeals.
                mSectionsPagerAdapter.notifyDataSetChanged();
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        // Both buttons take their labels from string resources.
        builder.positiveAction(getResources().getString(R.string.dialog_ok))
                .negativeAction(getResources().getString(R.string.dialog_cancel));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is the day's meals and 1 the saved meals; the null branch is never reached
         * because getCount reports 2 pages.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return position == 0 ? AddMealFragment.newInstance() : position == 1 ? MyMealsFragment.newInstance() : null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone is what lets notifyDataSetChanged after a date change
            // rebuild the pages instead of keeping their old lists.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Stays null for any position other than 0 or 1.
            String title = null;

            switch (position) {
                case 0:
                    title = getResources().getString(R.string.add_meal_title);
                    break;
                case 1:
                    title = getResources().getString(R.string.saved_meal_title);
                    break;
            }

            return title;
        }
    }

    /**
     * Lists the meals for the stored date, adds new ones from a macro-entry dialog, and appends
     * saved meals announced by SavedMealsRecyclerAdapter through AppMediator.
     */
    public static class AddMealFragment extends BaseFragment implements View.OnClickListener, AppMediatorInterface {

        private RecyclerView recyclerView;
        private MealsRecyclerAdapter adapter;
        private ArrayList<TodaysMeal> todaysMeals;
        private FloatingActionButton fab;

        public static AddMealFragment newInstance() {
            return new AddMealFragment();
        }

        public AddMealFragment() {
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_add_meal, container, false);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.meal_list);
            fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Registered here and removed in onDestroyView: a new date rebuilds the page's view.
            AppMediator.addObserver(this);
            // The fragment is its own click listener; onClick checks for this button.
            fab.setOnClickListener(this);

            getMeals();
        }

        @Override
        public void onDestroyView() {
            // Unregisters before the view goes away so notifications stop reaching a list and
            // adapter that belong to a destroyed view.
            AppMediator.removeObserver(this);
            super.onDestroyView();
        }

        /**
         * Loads every meals row whose date equals "sysdate" into a fresh list and binds a new
         * adapter; the column indexes 0 to 6 follow the order of the SELECT list, so both must
         * change together.
         */
        private void getMeals () {
            todaysMeals = new ArrayList<>();

            String query = "SELECT _id, title, date, protein, carbs, fat, comment FROM meals WHERE date = ?";
            Cursor getData = database.rawQuery(query, new String[] {mSettings.getString("sysdate", "")});
            // On an empty result moveToFirst leaves the cursor after the last row, so the
            // isAfterLast check skips the loop and an empty list is bound.
            getData.moveToFirst();
            if (!getData.isAfterLast()) {
                do {
                    TodaysMeal todaysMeal = new TodaysMeal(
                            getData.getLong(0),
                            getData.getString(1),
                            getData.getString(2),
                            getData.getFloat(3),
                            getData.getFloat(4),
                            getData.getFloat(5),
                            getData.getString(6)
                    );
                    todaysMeals.add(todaysMeal);
                } while (getData.moveToNext());
            }
            getData.close();
            adapter = new MealsRecyclerAdapter(context, todaysMeals);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // getMeals is called only from onActivityCreated, once per created view, so each
            // RecyclerView gets one separator decoration.
            recyclerView.addItemDecoration(new RecyclerAdapterSeparator(context, LinearLayoutManager.VERTICAL));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void onClick(View v) {
            if (v == fab) {
                LayoutInflater li = LayoutInflater.from(context);
                // Reuses the meal dialog layout; the name field is hidden because the title is
                // generated from the list size.
                View promptsView = li.inflate(R.layout.dialog_add_meal, null);

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);

                final EditText mProtein = (EditText) promptsView.findViewById(R.id.add_protein);
                final EditText mFat = (EditText) promptsView.findViewById(R.id.add_fat);
                final EditText mCarb = (EditText) promptsView.findViewById(R.id.add_carbs);
                final EditText mComment = (EditText) promptsView.findViewById(R.id.add_comment);
                EditText mName = (EditText) promptsView.findViewById(R.id.meal_name);
                mName.setVisibility(View.GONE);

                // Listeners are left null here and replaced in onShow, so the dialog closes only
                // through an explicit dismiss and stays open when the input is rejected.
                alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_ok), null);
                alertDialogBuilder.setNegativeButton(context.getString(R.string.dialog_cancel), null);

                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {

                        // The buttons exist only once the dialog is shown, which is why they are
                        // looked up and wired inside onShow.
                        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                        positiveButton.setTextColor(context.getResources().getColor(R.color.primary_new));
                        negativeButton.setTextColor(context.getResources().getColor(R.color.primary_new));

                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hides the soft keyboard for every input field before the input
                                // is checked or the dialog closes.
                                imm.hideSoftInputFromWindow(mProtein.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mFat.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mCarb.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
                                // Protein, carbs and fat must be non-empty; the comment may be
                                // left blank.
                                if (!mProtein.getText().toString().equals("") &&
                                        !mCarb.getText().toString().equals("") &&
                                        !mFat.getText().toString().equals(""))
                                {
                                    TodaysMeal todaysMeal = null;
                                    try {
                                        // The title is the meal_title string plus the next list
                                        // position; with 2 meals already shown the suffix is "3".
                                        String mealTitle = resources.getString(R.string.meal_title) + String.valueOf(
                                                adapter.getItemCount() + 1);
                                        // The id is fetched before createMeal stores the row; a
                                        // non-numeric entry makes Float.parseFloat throw, the
                                        // catch below shows an error and returns with the dialog
                                        // still open, and nothing is stored or listed.
                                        todaysMeal = new TodaysMeal(dbOpenHelper.getNextMealId(database),
                                                mealTitle,
                                                mSettings.getString("sysdate", ""),
                                                Float.parseFloat(mProtein.getText().toString()),
                                                Float.parseFloat(mCarb.getText().toString()),
                                                Float.parseFloat(mFat.getText().toString()),
                                                mComment.getText().toString());
                                        dbOpenHelper.createMeal(database, todaysMeal.getTitle(), todaysMeal.getDate(),
                                                todaysMeal.getProtein(), todaysMeal.getCarbs(), todaysMeal.getFat(), todaysMeal.getCalories(),
                                                todaysMeal.getComment());
                                    } catch (Exception e) {
                                        Toast.makeText(getContext(), getString(R.string.add_meal_error), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Appended only after the insert returned without an
                                    // exception, so the list shows only stored meals.
                                    todaysMeals.add(todaysMeal);
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                } else {
                                    // A missing macro value keeps the dialog open with an error
                                    // message.
                                    Toast.makeText(getContext(), getString(R.string.add_meal_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imm.hideSoftInputFromWindow(mProtein.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mFat.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mCarb.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
                                // Cancel closes the dialog without touching the list or the
                                // database.
                                dialog.dismiss();
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        }

        @Override
        public void onAppMediatorNotification(Object sender, Object data, String type) {
            // Only the sender's class selects the reaction, and type is ignored. The picked saved
            // meal is appended to the visible list here, under the id of the meal that the adapter
            // has just stored. This method writes nothing to the database.
            if (sender instanceof SavedMealsRecyclerAdapter) {
                SavedMeal parentMeal = (SavedMeal) data;
                // Subtracting one gives the id that was the highest when the notification arrived;
                // if getNextMealId now returns 8, the appended meal gets id 7.
                TodaysMeal meal = new TodaysMeal(
                        dbOpenHelper.getNextMealId(database) - 1,
                        parentMeal.getTitle(),
                        mSettings.getString("sysdate", ""),
                        parentMeal.getProtein(),
                        parentMeal.getCarbs(),
                        parentMeal.getFat(),
                        parentMeal.getComment()
                );
                todaysMeals.add(meal);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lists every saved_meals row, independent of the stored date, and appends meals announced by
     * MealsRecyclerAdapter through AppMediator.
     */
    public static class MyMealsFragment extends BaseFragment implements AppMediatorInterface {

        private RecyclerView recyclerView;
        private SavedMealsRecyclerAdapter adapter;
        private ArrayList<SavedMeal> meals;

        public static MyMealsFragment newInstance() {
            return new MyMealsFragment();
        }

        public MyMealsFragment() {
            setHasOptionsMenu(true);
        }

        @Override
        public void onDestroyView() {
            // Unregisters with the view so notifications stop reaching the adapter of a destroyed
            // view.
            AppMediator.removeObserver(this);
            super.onDestroyView();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_my_meals, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.saved_meal_list);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Registered here and removed in onDestroyView: a new date rebuilds the page's view.
            AppMediator.addObserver(this);

            getMeals();
        }

        /**
         * Loads all saved_meals rows, with no date filter, into a fresh list and binds a new
         * adapter; the column indexes 0 to 5 follow the SELECT list.
         */
        private void getMeals () {
            meals = new ArrayList<>();

            String query = "SELECT _id, title, protein, carbs, fat, comment FROM saved_meals";
            Cursor getData = database.rawQuery(query, null);
            // On an empty table the cursor ends up after the last row, the loop is skipped and an
            // empty list is bound.
            getData.moveToFirst();
            if (!getData.isAfterLast()) {
                do {
                    SavedMeal meal = new SavedMeal(
                            getData.getLong(0),
                            getData.getString(1),
                            getData.getFloat(2),
                            getData.getFloat(3),
                            getData.getFloat(4),
                            getData.getString(5)
                    );
                    meals.add(meal);
                } while (getData.moveToNext());
            }
            getData.close();
            adapter = new SavedMealsRecyclerAdapter(context, meals);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(new RecyclerAdapterSeparator(context, LinearLayoutManager.VERTICAL));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void onAppMediatorNotification(Object sender, Object data, String type) {
            // Mirrors AddMealFragment: a meal sent from MealsRecyclerAdapter is appended as a
            // SavedMeal, under the id of the saved meal just stored. Nothing is written to the
            // database here.
            if (sender instanceof MealsRecyclerAdapter) {
                TodaysMeal parentMeal = (TodaysMeal) data;
                SavedMeal meal = new SavedMeal(
                        DatabaseUtils.longForQuery(database, "SELECT MAX(_id) FROM saved_meals", null),
                        parentMeal.getTitle(),
                        parentMeal.getProtein(),
                        parentMeal.getCarbs(),
                        parentMeal.getFat(),
                        parentMeal.getComment()
                );
                meals.add(meal);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
