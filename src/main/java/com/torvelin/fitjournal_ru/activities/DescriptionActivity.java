/*
 * Shows one exercise, loaded by the id in the intent extras, in a three-tab pager: details with a
 * two-frame image animation, muscle image, text and best result; an upgrade prompt; and a list of
 * result dates. The loaded exercise sits in a static field that the static fragment classes read
 * in onCreateView, so onCreate must fill it before the pager builds them. Menu actions write the
 * database first and then update the in-memory exercise, the toolbar title, the menu or the pager.
 * A picked image is rotated by its EXIF tag, decoded downsampled and cut to 640x640, then stored
 * in the exercise, in a private file named after its id, and in the description row.
 */
package com.torvelin.fitjournal_ru.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Spinner;
import com.torvelin.fitjournal_ru.Constants;
import com.torvelin.fitjournal_ru.R;
import com.torvelin.fitjournal_ru.adapters.HistoryRecyclerAdapter;
import com.torvelin.fitjournal_ru.fragments.BaseFragment;
import com.torvelin.fitjournal_ru.models.Exercise;
import com.torvelin.fitjournal_ru.models.Program;
import com.torvelin.fitjournal_ru.models.Routine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class DescriptionActivity extends BaseActivity {

	/**
	 * Table and column that removeExercise clears for this exercise.
	 */
	private final String WORKOUT_TABLE = "personal_workouts";
	private final String WORKOUT_EXERCISE_ID = "exercise_id";

	/**
	 * Column names in whichever exercise table getExerciseTable returns.
	 */
	private final String EXERCISE_ID = "_id";
	private final String EXERCISE_NAME = "name";

	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * Static so the nested static fragments can read it; each onCreate replaces it with the
	 * exercise from its own intent.
	 */
	private static Exercise exercise;
	/**
	 * Read only for custom exercises, where it decides whether onPrepareOptionsMenu adds the
	 * remove item.
	 */
	private boolean showRemove;

	/**
	 * Ids for items added at runtime; onOptionsItemSelected tests them in the same chain as the
	 * R.id values of the menu resource.
	 */
	private final int MENU_EDIT_DETAILS = 5;
	private final int MENU_ADD_IMAGE = 6;
	private final int MENU_REMOVE_EXERCISE = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);

		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when the extra is absent.
		int exerciseId = extras.getInt("TYPES_EXERCISE_ID");
		showRemove = extras.getBoolean("TYPES_SHOW_REMOVE");
		// Must come before the pager is set up, because the tab fragments read the static exercise
		// when they create their views.
		exercise = dbOpenHelper.getExercise(exerciseId);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(exercise.getName());

		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mViewPager);
		tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.btn_record));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_description, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Index 3 is taken to be the favorite item of menu_description. Its title is chosen from
		// the favorite flag, and onOptionsItemSelected reads that title back to choose between
		// adding and removing, so title and flag must agree.
		MenuItem menuItem = menu.getItem(3);
		if (exercise.getFavorite().equals("1") == false)
			menuItem.setTitle(resources.getString(R.string.add_favorite));
		else
			menuItem.setTitle(resources.getString(R.string.remove_favorite));

		// This method runs each time the menu is prepared, including after invalidateOptionsMenu,
		// so the runtime items are removed before being added again; without this they would pile
		// up as duplicates.
		if (exercise.getCustom().equals("1")) {
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).getItemId() == MENU_EDIT_DETAILS)
					menu.removeItem(MENU_EDIT_DETAILS);
				if (menu.getItem(i).getItemId() == MENU_ADD_IMAGE)
					menu.removeItem(MENU_ADD_IMAGE);
				if (showRemove) {
					if (menu.getItem(i).getItemId() == MENU_REMOVE_EXERCISE)
						menu.removeItem(MENU_REMOVE_EXERCISE);
				}
			}
			menu.add(0, MENU_EDIT_DETAILS, 0,
					resources.getString(R.string.edit_ex_detail));
			menu.add(0, MENU_ADD_IMAGE, 0, R.string.change_image);
			if (showRemove)
				menu.add(0, MENU_REMOVE_EXERCISE, 0,
						R.string.delete_exercise);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		int id = item.getItemId();
		// edit_ex_name edits the name, MENU_EDIT_DETAILS the description text, and the single
		// favorite item is routed by whichever title it shows at the moment.
		if (id == R.id.edit_ex_name)
			editExerciseDetails(exercise.getId());
		else if (id == R.id.add_exer_to_wk)
			addToWorkout(exercise.getId());
		else if (id == MENU_EDIT_DETAILS)
			editDetails();
		else if (id == R.id.add_to_favorites
				&& item.getTitle().equals(
						resources.getString(R.string.add_favorite)))
			addToFavorites(exercise.getId());
		else if (id == R.id.add_to_favorites
				&& item.getTitle().equals(
						resources.getString(R.string.remove_favorite)))
			removeFromFavorites(exercise.getId());
		else if (id == android.R.id.home)
			onBackPressed();
		else if (id == MENU_ADD_IMAGE) {
			// Any value but PERMISSION_GRANTED means the camera permission is still missing. The
			// request code must match the case in onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// The answer comes back through onRequestPermissionsResult, which opens the image
				// menu only if the permission was granted.
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { android.Manifest.permission.CAMERA },
								Constants.MY_PERMISSIONS_REQUEST_CAMERA);
			} else
				launchImageMenu();
		} else if (id == MENU_REMOVE_EXERCISE)
			removeExercise();
		else if (id == R.id.add_exer_to_new_wk)
			createRoutineWithExercise(exercise.getId());
		else
			handled = super.onOptionsItemSelected(item);

		// False only when no branch matched and the superclass did not handle the item.
		return handled;

	}

	private void launchImageMenu() {
		// The first entry opens the camera, the second the gallery, the third just closes the
		// dialog; a picked image returns through onActivityResult. Entries are matched by text, so
		// if two labels were equal a click on the later one would act like the earlier one.
		final CharSequence[] items = resources
				.getStringArray(R.array.homeOptions);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(items[0]))
					EasyImage.openCamera(DescriptionActivity.this, 0);
				else if (items[item].equals(items[1]))
					EasyImage.openGallery(DescriptionActivity.this, 0);
				else if (items[item].equals(items[2]))
					dialog.dismiss();
			}

		});
		builder.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// An empty grantResults array or a denial leaves the menu closed and nothing else happens.
		case Constants.MY_PERMISSIONS_REQUEST_CAMERA: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchImageMenu();
			}
		}
		}
	}

	/**
	 * Removes the exercise from both language tables and every row keyed to it in description,
	 * personal_workouts, the routines and personal_results. The activity is then finished because
	 * the loaded exercise no longer exists.
	 */
	private void removeExercise() {
		String deleteExercise = "DELETE FROM " + getExerciseTable() + " WHERE " + EXERCISE_ID + " = " + exercise.getId();
		database.execSQL(deleteExercise);
		// AddExerciseActivity puts a custom exercise into both language tables under one id.
		database.delete(getExerciseTable().equals("exercise_ru") ? "exercise_en" : "exercise_ru",
				EXERCISE_ID + " = ?", new String[] { String.valueOf(exercise.getId()) });

		String deleteD = "DELETE FROM description WHERE exercise_id = "
				+ exercise.getId();
		database.execSQL(deleteD);

		String deleteW = "DELETE FROM " + WORKOUT_TABLE + " WHERE " + WORKOUT_EXERCISE_ID + " = '"
				+ exercise.getId() + "'";
		database.execSQL(deleteW);
		database.delete("p_exercises", "exercise_id = ?", new String[] { String.valueOf(exercise.getId()) });

		String deleteR = "DELETE FROM personal_results WHERE exercise_id = "
				+ exercise.getId();
		database.execSQL(deleteR);
		// The deletes run one at a time without a transaction, so an exception partway leaves the
		// earlier deletes applied and skips finish().
		finish();
	}

	/**
	 * Lets the user edit the exercise's description text. It saves the text to the description
	 * table and to the loaded exercise, then refreshes the pager so the details tab shows it.
	 */
	private void editDetails() {
		LayoutInflater li = LayoutInflater.from(this);
		@SuppressLint("InflateParams")
		View promptsView = li.inflate(R.layout.dialog_exercise_details, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setView(promptsView);

		final AlertDialog alertDialog = alertDialogBuilder.create();

		final Button mNegative = (Button) promptsView
				.findViewById(R.id.negative_btn);
		final Button mPositive = (Button) promptsView
				.findViewById(R.id.positive_btn);
		final EditText mDetails = (EditText) promptsView
				.findViewById(R.id.edit_exercise_detail);

		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);

		Cursor details = database
				.rawQuery(
						"SELECT IFNULL(descr_txt,'') FROM description WHERE exercise_id = ?",
						new String[] { String.valueOf(exercise.getId()) });
		// With no description row the field starts empty; IFNULL turns a stored null into an empty
		// string.
		if (details.moveToFirst())
			mDetails.setText(details.getString(0));
		details.close();

		mNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(mDetails.getWindowToken(), 0);
				alertDialog.cancel();
			}
		});

		mPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the exercise has no description row, the UPDATE matches nothing, while
				// setDetails below still changes the text shown on this screen.
				String update = "UPDATE description SET descr_txt = ? WHERE exercise_id = "
						+ exercise.getId();
				database.execSQL(update,
						new Object[] { mDetails.getText().toString() });
				exercise.setDetails(mDetails.getText().toString());
				imm.hideSoftInputFromWindow(mDetails.getWindowToken(), 0);
				// getItemPosition returns POSITION_NONE, so this call recreates the tab fragments,
				// and they read the updated static exercise.
				mSectionsPagerAdapter.notifyDataSetChanged();
				alertDialog.cancel();
			}
		});
	}

	/**
	 * Clears the favorite column in the current language's exercise table. The in-memory flag "0"
	 * is what onPrepareOptionsMenu checks when it sets the item title.
	 */
	private void removeFromFavorites(int id) {

		String update = "UPDATE " + getExerciseTable() + " SET favorite"
				+ " = 0 WHERE " + EXERCISE_ID + " = " + id;
		database.execSQL(update);
		exercise.setFavorite("0");
		// Prepares the menu again, so the favorite item's title follows the new state.
		invalidateOptionsMenu();
		Toast.makeText(getApplicationContext(),
				resources.getString(R.string.remove_favorite_success),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Mirror of removeFromFavorites: it writes 1 and sets the flag to "1", so the next menu
	 * preparation offers removal.
	 */
	private void addToFavorites(int id) {
		String update = "UPDATE " + getExerciseTable() + " SET favorite"
				+ " = 1 WHERE " + EXERCISE_ID + " = " + id;
		database.execSQL(update);
		exercise.setFavorite("1");
		invalidateOptionsMenu();
		Toast.makeText(getApplicationContext(),
				resources.getString(R.string.add_favorite_success),
				Toast.LENGTH_SHORT).show();
	}

	private void addToWorkout(final int exerciseId) {
		// The routines of every program, in the order that Programs and their routine lists show.
		final ArrayList<Routine> routines = new ArrayList<>();
		for (Program program : dbOpenHelper.getProgramList(database))
			routines.addAll(dbOpenHelper.getRoutinesList(database, program.getId()));
		// With no routines yet, no dialog is shown at all.
		if (!routines.isEmpty()) {
			// Names are filled in the same order as routines, so the clicked index in the dialog
			// picks the matching Routine.
			final String[] workouts = new String[routines.size()];
			for (int i = 0; i < routines.size(); i++)
				workouts[i] = routines.get(i).getName();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(workouts, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int item) {
					// A routine may hold each exercise once. If it holds this one, only a notice
					// is shown; otherwise the exercise is appended at its end.
					long routineId = routines.get(item).getId();
					// queryNumEntries counts the p_exercises rows linking this routine and
					// exercise; only a count of 0 leads to an insert.
					if (DatabaseUtils.queryNumEntries(database, "p_exercises", "routine_id = ? AND exercise_id = ?",
							new String[] { String.valueOf(routineId), String.valueOf(exerciseId) }) == 0) {
						dbOpenHelper.addExerciseToRoutine(database, routineId, exerciseId);
						Toast.makeText(getApplicationContext(),
								resources.getString(R.string.descr_sucess),
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(getApplicationContext(),
								resources.getString(R.string.exercise_alreary_exists),
								Toast.LENGTH_SHORT).show();
				}
			});
			builder.show();
		}
	}

	/**
	 * Renames the exercise in the current language's table, with the field filled from that table.
	 * Saving changes that row and the toolbar title; the loaded Exercise object keeps the name it
	 * was loaded with.
	 */
	@SuppressLint("InflateParams")
	public void editExerciseDetails(final int exerciseId) {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.dialog_edit_ex_name, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setView(promptsView);

		final AlertDialog alertDialog = alertDialogBuilder.create();

		final Button mNegative = (Button) promptsView
				.findViewById(R.id.negative_btn);
		final Button mPositive = (Button) promptsView
				.findViewById(R.id.positive_btn);
		final EditText mEditName = (EditText) promptsView
				.findViewById(R.id.edit_ex_name);

		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);

		String query = "SELECT " + EXERCISE_NAME + " FROM " + getExerciseTable() + " WHERE " + EXERCISE_ID + " = " + exerciseId;
		Cursor workout = database.rawQuery(query, null);
		// The exercise row is assumed to exist; with no row, reading column 0 throws.
		workout.moveToFirst();
		mEditName.setText(workout.getString(0));
		workout.close();

		mNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
				alertDialog.cancel();
			}
		});

		mPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String updateName = "UPDATE " + getExerciseTable() + " SET " + EXERCISE_NAME + " = ?" +
						" WHERE " + EXERCISE_ID + " = " + exerciseId;
				// The transaction wraps a single UPDATE; if execSQL throws, endTransaction is
				// never reached.
				database.beginTransaction();
				database.execSQL(updateName,
						new Object[] { mEditName.getText().toString() });
				database.setTransactionSuccessful();
				database.endTransaction();

				getSupportActionBar().setTitle(
						mEditName.getText().toString());

				imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
				alertDialog.cancel();
			}
		});
	}

	@SuppressLint("InflateParams")
	public void createRoutineWithExercise(final int exerciseId) {
		// A routine belongs to a program, so with no program yet no dialog opens.
		final ArrayList<Program> programList = dbOpenHelper.getProgramList(database);
		if (programList.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					resources.getString(R.string.add_routine_no_program),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog has a title, a comment and a program spinner; cancel only hides the keyboard
		// and closes it.
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.dialog_add_ex_to_new_wk, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setView(promptsView);

		final AlertDialog alertDialog = alertDialogBuilder.create();

		final Button mNegative = (Button) promptsView
				.findViewById(R.id.negative_btn);
		final Button mPositive = (Button) promptsView
				.findViewById(R.id.positive_btn);
		final EditText mTitle = (EditText) promptsView
				.findViewById(R.id.add_routine_title);
		final EditText mComment = (EditText) promptsView
				.findViewById(R.id.add_routine_descr);
		// The spinner names are added in the order of programList, so its index maps onto it.
		final Spinner programSpinner = (Spinner) promptsView.findViewById(R.id.program_spinner);
		ArrayList<String> programNames = new ArrayList<>();
		for (Program program : programList)
			programNames.add(program.getName());
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, programNames);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_droptown_item);
		programSpinner.setAdapter(spinnerAdapter);

		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);

		mNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
				alertDialog.cancel();
			}
		});

		mPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty title is rejected. The new routine holds this exercise and
				// comes last in the picked program.
				if (mTitle.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(),
							resources.getString(R.string.workoutNameErr),
							Toast.LENGTH_SHORT).show();
				} else {
					try{
						database.beginTransaction();
						// The routine gets a one-element list with the short form of this exercise
						// and the id of the program at the spinner's position. If addRoutine
						// throws, finally ends the transaction without marking it successful, so
						// its writes roll back and the exception leaves the dialog open.
						dbOpenHelper.addRoutine(database, mTitle.getText().toString(),
								mComment.getText().toString(),
								Collections.singletonList(dbOpenHelper.getExerciseShort(exerciseId)),
								programList.get(programSpinner.getSelectedItemPosition()).getId());
						database.setTransactionSuccessful();

					}finally{
						database.endTransaction();
					}

					imm.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
					alertDialog.cancel();
					Toast.makeText(getApplicationContext(),
							resources.getString(R.string.add_routine_success),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// EasyImage decides whether this result came from its camera or gallery request and calls
		// back only in that case.
		EasyImage.handleActivityResult(requestCode, resultCode, data, this,
				new DefaultCallback() {
					@Override
					public void onImagePicked(File imageFile,
					                          EasyImage.ImageSource source, int type) {
						int rotate = getCameraPhotoOrientation(imageFile);
						Bitmap original = decodeFile(imageFile);
						Bitmap rotatedBitmap = rotateBitmap(original, rotate);
						// Both animation frames get the same bitmap, so the details tab shows the
						// new image as a still picture.
						exercise.setImage1(rotatedBitmap);
						exercise.setImage2(rotatedBitmap);
						putImageToFile(String.valueOf(exercise.getId()),
								rotatedBitmap);
						// Runs after the file is written, since it stores the id that names the
						// file (without .jpg) in both image columns.
						updateDb(exercise.getId());
						mSectionsPagerAdapter.notifyDataSetChanged();
					}

					@Override
					public void onImagePickerError(Exception e,
					                               EasyImage.ImageSource source, int type) {
						Toast.makeText(getApplicationContext(),
								resources.getString(R.string.image_error),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Rotates by the EXIF angle and then scales and center-crops to a 640x640 square;
	 * OPTIONS_RECYCLE_INPUT recycles the rotated middle bitmap. Example: a 1000x750 image rotated
	 * 90 degrees becomes 750x1000, then a centered 640x640.
	 */
	public Bitmap rotateBitmap(Bitmap source, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, false);
		return ThumbnailUtils.extractThumbnail(bitmap, 640, 640,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Decodes in two passes: the first reads only the size, the second decodes with a power-of-two
	 * sample size chosen from it. Returns null if either stream throws IOException.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Check dimensions
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			// Set inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = calculateInSampleSize(o, 640, 640);

			// Decode bitmap
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();

		} catch (IOException e) {
		}
		return b;
	}

	/**
	 * Doubles the sample size while both halved sides still exceed the request, so the decoded
	 * image stays at least about the requested size on each side. Example: 4000x3000 with 640x640
	 * gives halves 2000 and 1500; factor 2 passes (1000 and 750), factor 4 fails on 500, so 4 is
	 * returned and the decode is about 1000x750. Images no larger than the request get 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
	                                 int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Writes the bitmap as quality-100 JPEG to <fileName>.jpg in the app's private files, and
	 * MODE_PRIVATE replaces an earlier file of that name. A failure only shows a toast.
	 */
	private void putImageToFile(String fileName, Bitmap bitmap) {
		try {
			FileOutputStream fOut = openFileOutput(fileName + ".jpg",
					MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();
			File file = this.getFileStreamPath(fileName + ".jpg");
			File fileAbsoluteFile = file.getAbsoluteFile();
			fileAbsoluteFile.getAbsolutePath();
		} catch (Exception e) {
			Toast.makeText(this, "Could not write to file", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Turns the EXIF orientation into degrees for rotateBitmap. Normal, flipped or missing tags,
	 * and any read error, give 0.
	 */
	private int getCameraPhotoOrientation(File imageFile) {
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(
					imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * Puts the exercise id into both image columns of its description row, the same name
	 * putImageToFile used for the file.
	 */
	private void updateDb(int exerciseId) {
		String update = "UPDATE description SET descr_anim1 = '" + exerciseId
				+ "', descr_anim2 = '" + exerciseId + "' WHERE exercise_id = "
				+ exerciseId;
		database.execSQL(update);
	}

	/**
	 * Tab 0 of the pager. It builds its views from the static exercise in order: getViews creates
	 * the animation, fillViews adds its frames, fillBestData queries personal_results.
	 */
	public static class DescriptionFragment extends BaseFragment {
		private ImageView animation, muscle;
		private AnimationDrawable anim;
		private TextView detail_date, detail_measure, detail_result,
				detail_text;
		private LinearLayout youtube;

		public DescriptionFragment() {
		}

		public static DescriptionFragment newInstance() {
			return new DescriptionFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_description,
					container, false);
			getViews(rootView, exercise);
			fillViews(exercise);
			fillBestData(exercise);
			return rootView;
		}

		/**
		 * The video button sends a search for the exercise name to the YouTube app. If no app
		 * handles that, it opens a web watch URL with the name appended. Custom exercises hide the
		 * button.
		 */
		public void getViews(View rootView, final Exercise exercise) {
			animation = (ImageView) rootView.findViewById(R.id.animation_img);
			anim = new AnimationDrawable();
			anim.setOneShot(false);
			detail_result = (TextView) rootView
					.findViewById(R.id.detail_result);
			detail_measure = (TextView) rootView
					.findViewById(R.id.detail_measure);
			detail_date = (TextView) rootView.findViewById(R.id.detail_date);
			detail_text = (TextView) rootView
					.findViewById(R.id.description_text);
			muscle = (ImageView) rootView.findViewById(R.id.muscle_img);
			youtube = (LinearLayout) rootView.findViewById(R.id.watch_youtube);
			youtube.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_SEARCH);
						intent.setPackage("com.google.android.youtube");
						intent.putExtra("query", exercise.getName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.youtube.com/watch?v="
										+ exercise.getName()));
						startActivity(intent);
					}
				}

			});

			if (exercise.getCustom().equals("1")) {
				youtube.setVisibility(View.GONE);
			}
		}

		/**
		 * getViews must run first, since it creates anim as a looping drawable; each image is
		 * shown for 1000 ms in turn.
		 */
		public void fillViews(final Exercise exercise) {
			Drawable image1 = new BitmapDrawable(resources,
					exercise.getImage1());
			Drawable image2 = new BitmapDrawable(resources,
					exercise.getImage2());
			anim.addFrame(image1, 1000);
			anim.addFrame(image2, 1000);
			animation.setImageDrawable(anim);

			muscle.setImageBitmap(exercise.getDetailImg());

			detail_text.setText(exercise.getDetails());

			anim.start();
		}

		/**
		 * Distance units apply when the muscle group is one of the two cardio labels, weight units
		 * otherwise. The best result is the first row whose result_weight equals the maximum
		 * weight cast to a number, so stored text "95" and "100" give "100".
		 */
		public void fillBestData(final Exercise exercise) {
			if (exercise.getMuscle().equals("Кардио")
					|| exercise.getMuscle().equals("Cardio"))
				detail_measure.setText(getDisUnit());
			else
				detail_measure.setText(getWeightUnit());

			String best = "SELECT result_weight, result_reps FROM personal_results WHERE exercise_id = "
					+ exercise.getId()
					+ " AND result_weight = (SELECT MAX(CAST(result_weight AS FLOAT)) FROM personal_results WHERE exercise_id = "
					+ exercise.getId() + ") LIMIT 1";
			Cursor bestResult = database.rawQuery(best, null);
			if (bestResult.getCount() != 0) {
				bestResult.moveToFirst();
				detail_result.setText(bestResult.getString(0));
			}
			bestResult.close();

			String getDate = "SELECT MAX(result_date) FROM personal_results WHERE exercise_id = '"
					+ exercise.getId() + "'";
			Cursor lastDate = database.rawQuery(getDate, null);
			// MAX over no rows still returns one row holding NULL, so with no results the date
			// label is left as it is.
			lastDate.moveToFirst();
			String date = lastDate.getString(0);
			if (date != null)
				detail_date.setText(convertDate(date));
			lastDate.close();
		}

		@Override
		public String convertDate(String result_date) {
			String converted;
			if (Locale.getDefault().getLanguage().equals("ru")) {
				converted = result_date.substring(8, 10)
						+ " "
						+ monthsFull[Integer.parseInt(result_date.substring(5,
						7)) - 1];
			} else {
				converted = monthsFull[Integer.parseInt(result_date.substring(
						5, 7)) - 1]
						+ " " + result_date.substring(8, 10);
			}

			return converted;
		}
	}

	/**
	 * Tab 1 of the pager. Its button opens the store page of another package through a market URI,
	 * and falls back to the web store page if nothing handles that URI.
	 */
	public static class ExerciseStatsFragment extends BaseFragment {
		private Button upgrade;

		public ExerciseStatsFragment() {
		}

		public static ExerciseStatsFragment newInstance() {
			return new ExerciseStatsFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_pro_feature,
					container, false);
			upgrade = (Button) rootView.findViewById(R.id.upgrade);
			upgrade.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("market://details?id=com.torvelin.fitjournal_pro");
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=com.torvelin.fitjournal_pro")));
					}
				}
			});

			return rootView;
		}
	}

	/**
	 * Tab 2 of the pager. It lists each distinct result date for the static exercise, newest
	 * first, through HistoryRecyclerAdapter.
	 */
	public static class ExerciseHistoryFragment extends BaseFragment {
		private List<String> dates;
		private RecyclerView history;

		public ExerciseHistoryFragment() {
		}

		public static ExerciseHistoryFragment newInstance() {
			return new ExerciseHistoryFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_exercise_history,
					container, false);
			getViews(rootView);
			getDatesForHistory(exercise.getId());
			return rootView;
		}

		public void getViews(View rootView) {
			history = (RecyclerView) rootView.findViewById(R.id.history_list);
		}

		public void getDatesForHistory(int exerciseId) {
			dates = new ArrayList<String>();
			String datesq = "SELECT DISTINCT(result_date) FROM personal_results WHERE exercise_id = "
					+ exerciseId + " ORDER BY result_date DESC";
			Cursor getDates = database.rawQuery(datesq, null);
			// With no results the loop is skipped and the adapter receives an empty list.
			if (getDates.getCount() > 0) {
				getDates.moveToFirst();
				if (!getDates.isAfterLast())
					do {
						dates.add(getDates.getString(0));
					} while (getDates.moveToNext());
			}
			getDates.close();
			history.setLayoutManager(new LinearLayoutManager(getActivity()));
			HistoryRecyclerAdapter adapter = new HistoryRecyclerAdapter(getActivity(), dates, exercise);
			history.setAdapter(adapter);
		}
	}

	/**
	 * Not static, because the page titles use the activity's resources. getItem and getPageTitle
	 * cover positions 0 to 2, matching getCount; any other position would give null.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = DescriptionFragment.newInstance();
					break;
				case 1:
					fragment = ExerciseStatsFragment.newInstance();
					break;
				case 2:
					fragment = ExerciseHistoryFragment.newInstance();
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String str = null;
			switch (position) {
				case 0:
					str = resources.getString(R.string.descr_details);
					break;
				case 1:
					str = resources.getString(R.string.descr_stats);
					break;
				case 2:
					str = resources.getString(R.string.descr_history);
					break;
			}
			return str;
		}

		/**
		 * This constant is returned by {@link #getItemPosition(Object)} to
		 * indicate that the Object returned by {@link #instantiateItem(View,
		 * int)} is no more present in the list. Thus, captured Fragment will be
		 * destroyed.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
