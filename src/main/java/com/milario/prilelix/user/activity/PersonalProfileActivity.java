/*
 * Lets the signed-in user view and edit a health profile: gender, height and weight with their
 * units, date of birth, name and profile picture. On creation it loads the stored profile through
 * PersonalHealthInfobl, or shows preset values when there is none. The cm/in and kg/lbs choice is
 * kept in view tags set to PROFILE_SELECTED or PROFILE_UNSELECTED, and saving, validation and the
 * text watchers all read those tags. Once a profile exists, height and weight edits are written
 * one second after the last change on two single-thread executors, while date and gender changes
 * are written at once. The Save button validates and inserts or updates the whole profile with its
 * seven daily goals. The profileDirty flag gates leaving the screen through checkProfileDirty, and
 * the picture path runs from the options dialog through the camera or gallery to a crop app and
 * back through onActivityResult.
 */
package com.milario.prilelix.user.activity;

import static com.milario.prilelix.common.PrileLixProperties.simpleDateDisplayFormat;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.CommonActions;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.personalpreferences.bl.DailyGoalBL;
import com.milario.prilelix.personalpreferences.model.DailyGoalModel;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.Userbl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.user.model.UserModel;
import com.milario.prilelix.utilities.AlcoZoneHelper;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.CircleImageView;
import com.milario.prilelix.utilities.DatePickerFragment;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.ProfileImageFunctions;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Screen activity with the sliding menu from ActivityBase; it also receives dates from
 * DatePickerFragment through onDatePicked. The shared fields profileDirty, personalHealthInfo,
 * gender and the unit view tags connect the listeners, the save path and the navigation guards.
 */
public class PersonalProfileActivity extends ActivityBase implements
		DatePickerFragment.DatePickedListener {
	/**
	 * Shows the picked date, then writes it to the database at once, but only if a stored profile
	 * exists. It parses the text it has just formatted, so the stored date is the date as
	 * simpleDateDisplayFormat shows it. The screen is marked dirty even when nothing was stored.
	 */
	@Override
	public void onDatePicked(Calendar selectedDate) {
		dobText.setText(simpleDateDisplayFormat.format(selectedDate.getTime()));

		try {
			// The profile is read again here because the cached field can be stale, for example
			// before the first save. If a ParseException occurs, the exception is reported and the
			// field keeps its earlier value.
			personalHealthInfo = new PersonalHealthInfobl(
					PersonalProfileActivity.this)
					.getPersonalHealthInfoByUser(MeSession.currentUserModel
							.getU_id());
		} catch (ParseException e) {
			new GoogleAnalyticsTracking()
					.googleAnalyticsExceptionHandling(this, e);
		}

		if (personalHealthInfo != null) {
			try {
				new PersonalHealthInfobl(PersonalProfileActivity.this)
						.updateDOBPersonalHealthInfo(
								MeSession.currentUserModel.getU_id(),
								simpleDateDisplayFormat.parse(dobText.getText()
										.toString()));
			} catch (ParseException e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
						this, e);
			}
		}
		// Set even when no profile exists, so leaving the screen afterwards goes through
		// checkProfileDirty.
		profileDirty = true;
	}

	/**
	 * Permissions checked before the camera option (index 0) starts a capture; the gallery option
	 * checks only the storage entry.
	 */
	private static final String[] requiredPermissions = new String[] {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Static, so a grant recorded by onRequestPermissionsResult or hasPermissions outlives this
	 * activity instance for the rest of the process.
	 */
	private static boolean permissionsGranted = false;
	private static boolean storagePermissionGranted = false;

	CircleImageView profilePictureView;

	ImageButton nameEditButton;
	TypefacedTextView nameText, emailText;
	LinearLayout kgUnitLayout, cmUnitLayout, weightLayout, heightLayout,
			dobLayout;
	TypefacedTextView kgText, lbsText, cmText, inchesText, heightText,
			weightText, dobText;
	RadioButton maleRadio, femaleRadio;

	PersonalHealthInfoModel personalHealthInfo;
	ImageView maleImage, femaleImage;

	DecimalFormat df = new DecimalFormat("#0.0");
	/**
	 * Request code for the capture; onActivityResult sends it to doCrop(true).
	 */
	private static final int RESULT_LOAD_IMAGE_FROM_CAMERA = 101;
	/** preset weight value shown by default when no profile exists */
	int defaultWeight = 60;

	/** preset height value shown by default when no profile exists */
	int defaultHeight = 160;

	// Constant for converting pounds to kg
	double lbsPerKg = 2.2;
	// Constant for converting cm to inch
	double cmPerInch = 2.54;
	/** SCHEDULED EXECUTOR SERVICE */
	ScheduledFuture heightUpdateTask;
	/**
	 * Pending debounced weight write; a newer edit cancels it before scheduling its own.
	 */
	ScheduledFuture weightUpdateTask;

	// format for float values
	DecimalFormat numberFormat = new DecimalFormat("####.#");

	/** Constants for number picker list */
	// Height value in cm will be 249 max
	int maxHeightCm = 249;

	// Height value in inches will be 99 max
	int maxHeightInches = 99;

	// Weight value in kg will be 249 max
	int maxWeightKg = 249;
	// Weight value in lbs will be 549 max
	int maxWeightLbs = 549;

	/** Dialog for profile picture options */
	AlertDialog photoOptionsDialog;

	/**
	 * The inflater, popup and popup view are shared by all three picker popups; each new popup
	 * dismisses the one held here before replacing it.
	 */
	LayoutInflater inflater = null;
	PopupWindow popupWindow = null;
	View popupView = null;
	Button saveButton;

	/**
	 * Single-thread scheduler for height writes; onDestroy shuts it down.
	 */
	ScheduledExecutorService heightExecutor = Executors
			.newScheduledThreadPool(1);

	ScheduledExecutorService weightExecutor = Executors
			.newScheduledThreadPool(1);
	Bundle extras = null;
	/**
	 * Nudge response id from the "user_bi_response_id" intent extra; 0 means none. It is read only
	 * while still 0, so the first non-zero id sticks for this instance. A non-numeric extra makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	int userBiResponseId = 0;
	/**
	 * Static, so the URI survives between startActivityForResult and onActivityResult even if the
	 * activity is recreated in the same process. It holds the camera temp file URI, or the gallery
	 * content URI once a picture is picked.
	 */
	private static Uri mImageCaptureUri;
	private static final int RESULT_LOAD_IMAGE_FROM_GALLERY = 100;
	private final static int RESULT_CROP_IMAGE = 102;
	/**
	 * Width and height in pixels requested from the crop app; the 1:1 aspect extras keep it
	 * square.
	 */
	private final static int THUMBSIZE = 200;
	Bitmap profileBitmap = null;

	/**
	 * Set by every edit and cleared only by a successful save or when the user confirms leaving in
	 * checkProfileDirty.
	 */
	boolean profileDirty = false;

	/**
	 * Tells the OK button of checkProfileDirty whether to toggle the menu (true) or go to the home
	 * screen (false).
	 */
	private boolean isMenuToggle = false;

	/**
	 * Builds the screen and wires every listener; onCreate calls it once. Initial values are
	 * filled in before the text watchers are attached, so filling them does not schedule a
	 * database write.
	 */
	private void createDryJanuaryProfileScreen() {
		CurrentStatus.checkNGetDisplayMetrics(this);
		// Displays 480 pixels tall or less run fullscreen without a title bar;
		// requestWindowFeature must come before setContentView or the window throws.
		if (CurrentStatus.displayHeight <= 480) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.prilelix_profile_dj2);
		new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(
				PersonalProfileActivity.this, null, "PERSONAL PROFILE SCREEN");

		((ImageButton) findViewById(R.id.ibHome))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With unsaved edits, ask first. Otherwise leave for the home screen only
						// if a stored profile exists, and show the profile-required alert if not.
						if (profileDirty) {
							checkProfileDirty();
						} else {
							try {
								personalHealthInfo = new PersonalHealthInfobl(
										PersonalProfileActivity.this)
										.getPersonalHealthInfoByUser(MeSession.currentUserModel
												.getU_id());
							} catch (ParseException e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												PersonalProfileActivity.this, e);
							}

							if (personalHealthInfo != null) {
								startActivity(new Intent(
										PersonalProfileActivity.this,
										ACHomeActivity.class));
								finish();

							} else {
								new AlertDialogHelper()
										.alertProfileInfoReq(PersonalProfileActivity.this);
							}
						}
					}
				});

		// check to get user_bi_response_id object
		extras = this.getIntent().getExtras();
		// A missing extra falls back to "0", which leaves the id unset.
		if (extras != null && userBiResponseId == 0) {
			userBiResponseId = Integer
					.parseInt(extras.getString("user_bi_response_id") != null ? extras
							.getString("user_bi_response_id") : "0");

		}

		((ImageButton) findViewById(R.id.ib_menu))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set before checkProfileDirty so the dialog knows the menu button started
						// it; it is cleared at once when no dialog is needed.
						isMenuToggle = true;
						if (profileDirty) {
							checkProfileDirty();
						} else {
							isMenuToggle = false;
							toggleMenu();
						}
					}
				});

		// The radio buttons and the two unit layouts are created in code and are not taken from
		// the layout. Their state is read only where SolutionType is neither clinical nor Dry
		// January, and by the radio listeners.
		maleRadio = new RadioButton(PersonalProfileActivity.this);
		femaleRadio = new RadioButton(PersonalProfileActivity.this);
		cmUnitLayout = new LinearLayout(PersonalProfileActivity.this);
		new LinearLayout(PersonalProfileActivity.this);
		kgUnitLayout = new LinearLayout(PersonalProfileActivity.this);

		new LinearLayout(PersonalProfileActivity.this);
		new LinearLayout(PersonalProfileActivity.this);
		new LinearLayout(PersonalProfileActivity.this);
		new LinearLayout(PersonalProfileActivity.this);
		new LinearLayout(PersonalProfileActivity.this);
		new LinearLayout(PersonalProfileActivity.this);

		nameText = (TypefacedTextView) findViewById(R.id.tv_name);
		emailText = (TypefacedTextView) findViewById(R.id.tv_emailId);

		this.profilePictureView = (CircleImageView) findViewById(R.id.civ_profilePicture);

		weightLayout = (LinearLayout) findViewById(R.id.llWeight);
		heightLayout = (LinearLayout) findViewById(R.id.llHeight);
		dobLayout = (LinearLayout) findViewById(R.id.llDOB);
		dobText = (TypefacedTextView) findViewById(R.id.tvDOB);
		heightText = (TypefacedTextView) findViewById(R.id.txtHeight);
		weightText = (TypefacedTextView) findViewById(R.id.txtWeight);

		cmText = (TypefacedTextView) findViewById(R.id.tv_cm);
		inchesText = (TypefacedTextView) findViewById(R.id.tv_inches);

		kgText = (TypefacedTextView) findViewById(R.id.tv_kg);
		lbsText = (TypefacedTextView) findViewById(R.id.tv_lbs);

		maleImage = (ImageView) findViewById(R.id.iv_male);
		// genderListener reads these tags and compares them with "male" ignoring case.
		maleImage.setTag("Male");
		femaleImage = (ImageView) findViewById(R.id.iv_female);
		femaleImage.setTag("Female");

		// Gets the User
		UserModel currentUserModel = null;
		// Loads the session user into MeSession.currentUserModel before its name and email are
		// read.
		MeSession.checkNGetCurrentUser(this);

		currentUserModel = MeSession.currentUserModel;
		nameText.setText(currentUserModel.getU_fname());
		emailText.setText(currentUserModel.getU_email());

		if (currentUserModel != null) {
			try {
				personalHealthInfo = new PersonalHealthInfobl(
						PersonalProfileActivity.this)
						.getPersonalHealthInfoByUser(currentUserModel.getU_id());
			} catch (ParseException e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
						this, e);
			}
			if (personalHealthInfo != null) {
				Log.i("Gender", personalHealthInfo.getUhi_gender() + ","
						+ getResources().getString(R.string.GENDER_MALE_DB));

				// Seeds the gender field with the stored value, so saving without touching the
				// gender images keeps it.
				gender = personalHealthInfo.getUhi_gender();
				// Any stored value other than GENDER_MALE_DB, ignoring case, is shown as female.
				if (personalHealthInfo.getUhi_gender().equalsIgnoreCase(
						getResources().getString(R.string.GENDER_MALE_DB))) {
					maleImage.setImageResource(R.drawable.male_select);
					femaleImage.setImageResource(R.drawable.female_unselect);
				} else {
					// Show female state is selected
					maleImage.setImageResource(R.drawable.male_unselect);
					femaleImage.setImageResource(R.drawable.female_select);
				}
				// Get the height set
				this.heightText
						.setText(""
								+ numberFormat.format(personalHealthInfo
										.getUhi_height()));
				// Get the weight set
				this.weightText.setText(""
						+ numberFormat.format(personalHealthInfo.getUhi_weight()));

				// get height unit type
				String heightUnit = unitTextConstants(
						PersonalProfileActivity.this,
						personalHealthInfo.getUhi_hunit_id());
				// The selected unit view gets the PROFILE_SELECTED tag and the yellow background;
				// only the tag is read later, by save, validation, the popups and the watchers.
				if (heightUnit
						.equalsIgnoreCase(getResources().getString(R.string.CM))) {
					this.cmText
							.setTag(getResources().getString(
									R.string.PROFILE_SELECTED));
					this.inchesText
							.setTag(getResources().getString(
									R.string.PROFILE_UNSELECTED));

					this.cmText
							.setBackgroundResource(R.drawable.left_rounded_fully_yellow);
					this.inchesText
							.setBackgroundResource(R.drawable.right_rounded_fully_light_white);
				} else {
					this.cmText
							.setTag(getResources().getString(
									R.string.PROFILE_UNSELECTED));
					this.inchesText
							.setTag(getResources().getString(
									R.string.PROFILE_SELECTED));

					this.cmText
							.setBackgroundResource(R.drawable.left_rounded_fully_light_white);
					this.inchesText
							.setBackgroundResource(R.drawable.right_rounded_fully_yellow);
				}
				// Both unit labels keep the same text colour; the background alone shows which one
				// is selected.
				cmText.setTextColor(Color.parseColor("#636363"));
				inchesText.setTextColor(Color.parseColor("#636363"));

				// get weight unit type
				String weightUnit = unitTextConstants(
						PersonalProfileActivity.this,
						personalHealthInfo.getUhi_wunit_id());
				if (weightUnit
						.equalsIgnoreCase(getResources().getString(R.string.KG))) {
					this.kgText.setTag(getResources().getString(
							R.string.PROFILE_SELECTED));
					this.lbsText.setTag(getResources().getString(
							R.string.PROFILE_UNSELECTED));


					this.kgText
							.setBackgroundResource(R.drawable.left_rounded_fully_yellow);
					this.lbsText
							.setBackgroundResource(R.drawable.right_rounded_fully_light_white);
				} else {
					this.kgText.setTag(getResources().getString(
							R.string.PROFILE_UNSELECTED));
					this.lbsText.setTag(getResources().getString(
							R.string.PROFILE_SELECTED));

					this.kgText
							.setBackgroundResource(R.drawable.left_rounded_fully_light_white);
					this.lbsText
							.setBackgroundResource(R.drawable.right_rounded_fully_yellow);
				}
				kgText.setTextColor(Color.parseColor("#636363"));
				lbsText.setTextColor(Color.parseColor("#636363"));


				// Shows the stored birth date in the same format that save and the date picker
				// parse back.
				this.dobText.setText(simpleDateDisplayFormat
						.format(personalHealthInfo.getUhi_DOB()));
			} else {
				// Choose birth year 1980 as default
				Calendar cal = Calendar.getInstance();
				// For a new profile the default birth date is today's month and day in 1980.
				cal.set(Calendar.YEAR, 1980);

				// Neither gender image is selected, and gender stays "", which
				// createPersonalHealthInfo treats as female if the user saves without choosing.
				maleImage.setImageResource(R.drawable.male_unselect);
				femaleImage.setImageResource(R.drawable.female_unselect);

				// Set default state for unit text (height, weight, etc.)
				cmText.setBackgroundResource(R.drawable.left_rounded_fully_yellow);
				// A new profile starts in cm and kg, so the defaults 160 and 60 below are read in
				// those units.
				cmText.setTag(getResources().getString(R.string.PROFILE_SELECTED));
				inchesText.setBackgroundResource(R.drawable.right_rounded_fully_light_white);
				inchesText.setTag(getResources().getString(R.string.PROFILE_UNSELECTED));
				kgText.setBackgroundResource(R.drawable.left_rounded_fully_yellow);
				kgText.setTag(getResources().getString(R.string.PROFILE_SELECTED));
				lbsText.setBackgroundResource(R.drawable.right_rounded_fully_light_white);
				lbsText.setTag(getResources().getString(R.string.PROFILE_UNSELECTED));

				// Set default state for values (height, weight, etc.)
				this.heightText.setText("" + defaultHeight);
				this.weightText.setText("" + defaultWeight);

				this.dobText.setText(simpleDateDisplayFormat.
						format(cal.getTime()));
			}
		}

		// toggle male radio button
		maleRadio.setOnCheckedChangeListener(maleListener);

		// toggle female radio button
		femaleRadio.setOnCheckedChangeListener(femaleListener);

		// date picker listener
		dobLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The picker opens at the date currently shown; if that text does not parse,
					// the error is reported and no picker appears.
					DatePickerFragment datePickerFragment = new DatePickerFragment(
							simpleDateDisplayFormat.parse(dobText.getText()
									.toString()));
					datePickerFragment.show(getSupportFragmentManager(),
							"datePicker");
				} catch (ParseException e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									PersonalProfileActivity.this, e);
				}
			}
		});

		// gender image selection
		maleImage.setOnClickListener(genderListener);
		femaleImage.setOnClickListener(genderListener);

		// kg unit selection
		kgText.setOnClickListener(weightKGUnitListener);

		// lbs unit selection
		lbsText.setOnClickListener(weightLBSUnitListener);

		// cm unit selection
		cmText.setOnClickListener(HeightCMUnitListener);

		// inches unit selection
		inchesText.setOnClickListener(HeightINUnitListener);

		// height and weight text changes
		heightText.addTextChangedListener(heightTextWatcher);
		weightText.addTextChangedListener(weightTextWatcher);

		// weight text view clicked
		weightLayout.setOnClickListener(weightPopupListener);

		// height text view clicked
		heightLayout.setOnClickListener(heightPopupListener);

		// The builder is kept and a new dialog is created from it on each picture tap;
		// photoOptionsDialog holds the one currently shown so the item handler can dismiss it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(PersonalProfileActivity.this);
		builder.setTitle(getResources().getString(R.string.PERSONAL_PROFILE_PIC));
		// The switch below treats index 0 as camera capture, 1 as gallery pick and 2 as removing
		// the picture; no item is checked at first (-1).
		builder.setSingleChoiceItems(AlcoZoneHelper.setProfileOptionList(PersonalProfileActivity.this), -1, new DialogInterface.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onClick(DialogInterface dialog, int which) {
				photoOptionsDialog.dismiss();
				switch (which) {
					case 0:
						/* check camera & storage permission, then capture a photo */
						if (PermissionManager.hasPermissions(getApplicationContext(), requiredPermissions)) {
							permissionsGranted = true;
						} else {
							requestPermissions(requiredPermissions, PermissionManager.REQUEST_ID);
						}
						if(permissionsGranted) {
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The capture is written to a timestamped temp JPEG in the external
							// storage root, and its path is used later by doCrop(true).
							File file = new File(Environment
									.getExternalStorageDirectory(),
									"tmp_group_avatar_"
											+ String.valueOf(System
											.currentTimeMillis()) + ".jpg");
							mImageCaptureUri = Uri.fromFile(file);
							// A non-null value tells the crop result handler to delete the temp
							// capture file afterwards.
							mImageCaptureUriDetete = mImageCaptureUri.toString();
							// From Android N, a file URI passed to another app throws
							// FileUriExposedException, so a FileProvider content URI with
							// authority package name plus ".provider" is used; older versions get
							// the plain file URI.
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", file) : mImageCaptureUri);
							cameraIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// Lets the camera app write the capture through the granted content
							// URI.
							cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							try {
								cameraIntent.putExtra("return-data", true);
								startActivityForResult(cameraIntent,
										RESULT_LOAD_IMAGE_FROM_CAMERA);
							} catch (ActivityNotFoundException e) {
								new GoogleAnalyticsTracking()
										.googleAnalyticsExceptionHandling(
												PersonalProfileActivity.this, e);
							}
						} else {
							Toast.makeText(getApplicationContext(), "Allow app to access camera & storage to use this feature.", Toast.LENGTH_LONG).show();
						}
						break;
					case 1:
						// The gallery path needs only storage permission and follows the same
						// ask-then-retry pattern as the camera.
						if (PermissionManager.hasPermissions(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							storagePermissionGranted = true;
						} else {
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionManager.REQUEST_ID2);
						}
						if (storagePermissionGranted) {
							Intent galleryIntent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(galleryIntent,
									RESULT_LOAD_IMAGE_FROM_GALLERY);
						} else {
							Toast.makeText(getApplicationContext(), "Allow app to access storage to use this feature.", Toast.LENGTH_LONG).show();
						}
						break;

					case 2:
						// Clears the stored image name; the session copy is reset only if the
						// update reported at least one changed row, and profileImage then falls
						// back to the default picture.
						Userbl userbl = new Userbl(PersonalProfileActivity.this);
						int result = userbl.updateUserImage(null);
						MeSession.checkNGetCurrentUser(PersonalProfileActivity.this);
						if (result > 0) {
							MeSession.currentUserModel.setUser_image(null);
						}
						profileImage();

						((CircleImageView) findViewById(R.id.civ_profilePic))
								.setImageBitmap(BitmapFactory
										.decodeResource(getResources(),
												R.drawable.default_profile_pic));
						break;
				}
			}

		});

		profilePictureView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anonymous sessions get the login dialog instead of the picture options.
				if(!(MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous"))) {
					photoOptionsDialog = builder.create();
					photoOptionsDialog.show();
				}else{
					AlertDialogHelper.LoginDialogForAnonymousUser(PersonalProfileActivity.this);
				}

			}
		});
		profileImage();

		saveButton = (Button) findViewById(R.id.ap_saveProfileBtn);
		saveButton.setOnClickListener(saveProfileListener);

		nameEditButton = (ImageButton) findViewById(R.id.nameEditBtn);
		nameEditButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A themed dialog without a title that edits first and last name together.
				final Dialog dialog = new Dialog(
						new ContextThemeWrapper(PersonalProfileActivity.this,
								android.R.style.Theme_Holo_Light_Dialog));
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.profile_name_dialog);

				final TypefacedEditText text = (TypefacedEditText) dialog
						.findViewById(R.id.pnd_firstNameTv);
				final TypefacedEditText lastNameInput = (TypefacedEditText) dialog
						.findViewById(R.id.pnd_lastNameTv);
				TypefacedButton saveNameButton = (TypefacedButton) dialog
						.findViewById(R.id.pnd_saveBtn);
				TypefacedButton closeButton = (TypefacedButton) dialog
						.findViewById(R.id.pnd_closeBtn);

				text.setText(MeSession.currentUserModel.getU_fname());
				lastNameInput.setText(MeSession.currentUserModel.getU_lname());

				dialog.setCancelable(true);
				dialog.show();

				// if save is clicked, store the name and close the custom dialog
				saveNameButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = text.getText().toString().trim();
						String lastName = lastNameInput.getText().toString()
								.trim();
						// Both names must be non-blank after trimming; the first missing one is
						// reported by a toast and the dialog stays open.
						if(name.equals("")){
							Toast.makeText(getApplicationContext(), "Enter First Name", Toast.LENGTH_SHORT).show();
						}else if(lastName.equals("")){
							Toast.makeText(getApplicationContext(), "Enter Last Name", Toast.LENGTH_SHORT).show();
						}else {
							Userbl userbl = new Userbl(PersonalProfileActivity.this);
							userbl.updateFirstName(text.getText().toString(), lastNameInput
									.getText().toString());
							// Only the first name is shown on the screen.
							nameText.setText(text.getText());
							// Reloads the session user so MeSession reflects the stored new names.
							MeSession.checkNGetCurrentUser(PersonalProfileActivity.this);
							Toast.makeText(getApplicationContext(),
									"User name updated successfully",
									Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					}
				});
				closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

			}
		});

	}// End of Dry January Profile

	private String mImageCaptureUriDetete;

	/**
	 * Validates the form, then inserts or updates the profile and rewrites the seven daily goals.
	 * It returns true only after validation and a successful save. Parsing of the height, weight
	 * and date text may throw ParseException or NumberFormatException to the caller.
	 */
	private boolean createPersonalHealthInfo() throws ParseException {
		int weeklyAlcoholGoal;
		Log.i("Gender(s)", gender + "");
		// gender holds the stored gender, or the tag or DB string set by genderListener. Anything
		// that is not "male" ignoring case, including the empty initial value of a new profile,
		// counts as female. It is then replaced by the matching DB string.
		if (gender.equalsIgnoreCase("male")) {
			// The weekly goal comes from a gender constant, not from any user input.
			weeklyAlcoholGoal = PrileLixProperties.WEEKLY_ALCOHOL_UNIT_MALE;
			gender = getResources().getString(R.string.GENDER_MALE_DB);
		} else {
			weeklyAlcoholGoal = PrileLixProperties.WEEKLY_ALCOHOL_UNIT_FEMALE;
			gender = getResources().getString(R.string.GENDER_FEMALE_DB);
		}
		// gender has already been replaced by its DB string above, even if validation fails here.
		if (validatePersonalInfo()) {
			PersonalHealthInfoModel personalHealthInfoModel = new PersonalHealthInfoModel();
			personalHealthInfoModel
					.setUhi_u_id(MeSession.currentUserModel.getU_id());
			personalHealthInfoModel.setUhi_gender(gender);
			// The text is one of the formats written by numberFormat or the pickers, such as "160"
			// or "63.5"; the unit is stored separately.
			personalHealthInfoModel.setUhi_height(Float
					.parseFloat(heightText.getText().toString()));

			// On clinical or Dry January builds the tag is read from cmText, otherwise from
			// cmUnitLayout.
			String cmUnitTag = (SolutionType.isClinical()
					|| SolutionType.isDryJanuary() ? cmText : cmUnitLayout)
					.getTag().toString();
			if (cmUnitTag
					.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED))) {
				personalHealthInfoModel
						.setUhi_hunit_id(unitConstants(getResources().getString(R.string.CM)));
			} else {
				personalHealthInfoModel
						.setUhi_hunit_id(unitConstants(getResources().getString(R.string.IN)));
			}

			personalHealthInfoModel.setUhi_weight(Float
					.parseFloat(weightText.getText().toString()));

			String kgUnitTag = (SolutionType.isClinical()
					|| SolutionType.isDryJanuary() ? kgText : kgUnitLayout)
					.getTag().toString();
			if (kgUnitTag
					.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED))) {
				personalHealthInfoModel.setUhi_wunit_id(unitConstants(getResources().getString(R.string.KG)));

			} else {
				personalHealthInfoModel.setUhi_wunit_id(unitConstants(getResources().getString(R.string.LBS)));
			}

			// Stored as a Date parsed from the displayed text.
			personalHealthInfoModel.setUhi_DOB(simpleDateDisplayFormat
					.parse(dobText.getText().toString()));

			// Set weekly goal, then save preset daily goals in db
			int weeklyGoal = weeklyAlcoholGoal;
			personalHealthInfoModel.setUhi_weekly_goal(weeklyGoal);

			// Integer division drops the remainder: a weekly goal of 17 gives 2 per day, or 14
			// over the week.
			int dailyGoal = (weeklyGoal / 7);
			DailyGoalBL dailyGoalBl = new DailyGoalBL(getApplicationContext());
			// With no goal rows yet, seven rows for days 1 to 7 are inserted, each with a new
			// UUID; otherwise the existing rows for days 1 to 7 are updated to the same value.
			boolean rowflag = dailyGoalBl.getRows();
			int days = 1;
			if (rowflag == false) {
				while (days < 8) {
					dailyGoalBl.insertGoals(new DailyGoalModel(MeSession.currentUserModel.getU_id(), days,
							dailyGoal, CurrentStatus.generateUuid(getApplicationContext()), new Date(), new Date()));
					days++;
				}
			} else {
				while (days < 8) {
					dailyGoalBl.updateGoals(dailyGoal, days);
					days++;
				}
			}

			// Created and updated get the same timestamp, on update as well as on insert.
			Date date = new Date();
			personalHealthInfoModel.setUhi_created(date);
			personalHealthInfoModel.setUhi_updated(date);

			// Insert or update is chosen by whether a profile was loaded earlier on this screen.
			// A failed insert or update returns false before the nudge, leaving the screen dirty.
			if (personalHealthInfo == null) {
				try {
					FireBaseLogEvents.loggingEvent("Profile_Setup", null);
					PersonalHealthInfobl personalHealthInfobl = new PersonalHealthInfobl(
							PersonalProfileActivity.this);
					Long nudgeFlag = personalHealthInfobl
							.insertPersonalHealthInfo(personalHealthInfoModel);
					// The insert returns a row id; null or a value of zero or less counts as
					// failure. On success the new model is cached, so the next save takes the
					// update branch and the watchers start writing.
					if (nudgeFlag != null && nudgeFlag > 0) {
						personalHealthInfo = personalHealthInfoModel;
						NudgeFunctions.doWeightInitialNudge(PersonalProfileActivity.this);
					} else {
						return false;
					}
				} catch (SQLException e) {
					// After an SQLException is reported, the method goes on to clear profileDirty,
					// show the success toast and return true.
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
				}
			} else {
				try {
					FireBaseLogEvents.loggingEvent("Profile_Update", null);
					PersonalHealthInfobl personalHealthInfobl = new PersonalHealthInfobl(PersonalProfileActivity.this);
					if (personalHealthInfobl.updatePersonalHealthInfo(personalHealthInfoModel) <= 0)
						return false;
					NudgeFunctions.doWeightInitialNudge(PersonalProfileActivity.this);
				} catch (SQLException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
				}
			}
			profileDirty = false;
			Toast.makeText(getApplicationContext(),
					"Health Profile updated successfully", Toast.LENGTH_SHORT)
					.show();
			return true;
		}
		return false;
	}

	/**
	 * Starts the crop activity for the camera capture (camera true) or the gallery pick (camera
	 * false). If no app answers the crop intent, it shows a toast and returns.
	 */
	private void doCrop(boolean camera) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);
		int size = list.size();

		if (size == 0) {
			Toast.makeText(this, "Can not find image crop app",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (!camera) {
				// MediaColumns.DATA gives the filesystem path behind the gallery content URI held
				// in mImageCaptureUri.
				String[] projection = { MediaColumns.DATA };
				Cursor cursor = getContentResolver().query(mImageCaptureUri,
						projection, null, null, null);
				cursor.moveToFirst();
				String imageFilePath = cursor.getString(cursor
						.getColumnIndex(projection[0]));
				cursor.close();
				String destFilePath = "";
				try {
					// The picked image is copied into a timestamped file in external storage, and
					// that copy is handed to the crop app.
					File destFile = new File(
							destFilePath = Environment
									.getExternalStorageDirectory()
									+ File.separator
									+ "tmp_profilePic_"
									+ new Date().getTime() + ".jpg");
					try (FileOutputStream out = new FileOutputStream(destFile);
							FileInputStream in = new FileInputStream(imageFilePath)) {
						// Copies in 1 KB chunks; try-with-resources closes both streams even when
						// the copy fails.
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Could not load the selected picture",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.setDataAndType(FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", new File(destFilePath)), "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					intent.setDataAndType(Uri.fromFile(new File(destFilePath)), "image/*");
				}

			} else {
				// The camera path crops the temp capture file, wrapped in a FileProvider URI from
				// Android N on.
				intent.setData(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", new File(mImageCaptureUri.getPath())) : mImageCaptureUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			}
			// Asks for a THUMBSIZE square, scaled, with the bitmap returned inline in the "data"
			// extra, which onActivityResult reads first.
			intent.putExtra("outputX", THUMBSIZE);
			intent.putExtra("outputY", THUMBSIZE);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);

			if (camera) {
				Intent i = new Intent(intent);
				ResolveInfo res = null;

				// prefer the second crop app when more than one is available
				if (list.size() == 1) {
					res = list.get(0);
				} else if (list.size() > 1) {
					res = list.get(1);
				}

				i.setComponent(new ComponentName(res.activityInfo.packageName,
						res.activityInfo.name));
				startActivityForResult(i, RESULT_CROP_IMAGE);
			} else {
				startActivityForResult(intent, RESULT_CROP_IMAGE);
			}
		}
	}

	/**
	 * Returns true only when every check passes. Otherwise it shows one toast for the first
	 * failure, in this order: gender (outside clinical and Dry January), height, weight, birth
	 * date. For example, 250 with cm selected fails isHeightValid, so the height toast is shown
	 * and the weight is not checked.
	 */
	private boolean validatePersonalInfo() {

		float heightVal = 0;
		// Empty text counts as 0, which fails the greater-than-zero check below instead of
		// throwing; non-numeric text still makes parseFloat throw.
		if (heightText.getText().toString().length() != 0) {
			heightVal = Float.parseFloat(heightText.getText().toString());
		}
		boolean isHeightValid = false;

		String cmUnitTag = (SolutionType.isClinical()
				|| SolutionType.isDryJanuary() ? cmText : cmUnitLayout)
				.getTag().toString();
		if (cmUnitTag.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED))) {
			isHeightValid = isHeightValid(
					heightVal,
					getResources().getString(R.string.CM));
		} else {
			isHeightValid = isHeightValid(
					heightVal,
					getResources().getString(R.string.IN));
		}

		float weightVal = 0;
		if (weightText.getText().toString().length() != 0) {
			weightVal = Float.parseFloat(weightText.getText().toString());
		}
		boolean isWeightValid = false;

		String kgUnitTag = (SolutionType.isClinical()
				|| SolutionType.isDryJanuary() ? kgText : kgUnitLayout)
				.getTag().toString();
		if (kgUnitTag.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED))) {
			isWeightValid = isWeightValid(
					weightVal,
					getResources().getString(R.string.KG));
		} else {
			isWeightValid = isWeightValid(
					weightVal,
					getResources().getString(R.string.LBS));
		}

		String dob = dobText.getText().toString();
		if (!(SolutionType.isClinical()
				|| SolutionType.isDryJanuary())
				&& (!(maleRadio.isChecked()) && !(femaleRadio.isChecked()))) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.PROFILE_VALIDATION_GENDER), Toast.LENGTH_SHORT)
					.show();
		} else if (heightVal <= 0 || !isHeightValid) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.PROFILE_VALIDATION_HEIGHT),
					Toast.LENGTH_SHORT).show();
		} else if (weightVal <= 0 || !isWeightValid) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.PROFILE_VALIDATION_WEIGHT),
					Toast.LENGTH_SHORT).show();
		} else if ((dob == null) || (dob.equalsIgnoreCase(""))) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.PROFILE_VALIDATION_DOB),
					Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Confirms leaving with unsaved edits in a dialog that cannot be cancelled by touching outside
	 * it. Cancel keeps everything and clears isMenuToggle. OK toggles the menu or opens the home
	 * screen and finishes, then clears both flags. Edits already written by the watchers, the date
	 * picker or genderListener stay stored either way.
	 */
	public void checkProfileDirty() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(PersonalProfileActivity.this,
						android.R.style.Theme_Holo_Light_Dialog));
		alertDialog.setMessage("Continue without updating your Profile?");
		alertDialog.setCancelable(false);
		alertDialog.setNegativeButton(getResources().getString(R.string.CANCEL),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						isMenuToggle = false;
						dialog.cancel();
					}
				});
		alertDialog.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if(isMenuToggle){
								toggleMenu();
							}else {
								Intent IntentObj = new Intent(PersonalProfileActivity.this, ACHomeActivity.class);
								// Do not launch a new instance if it is already on top
								IntentObj.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(IntentObj);
								finish();
							}
							profileDirty = false;
							isMenuToggle = false;
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
							dialog.cancel();
						}
					}
				});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Converts the shown weight from lbs to kg only when kg is not already selected, then moves
	 * the selected tag and background to kg. For example, 132 lbs divided by 2.2 gives 60, shown
	 * as "60".
	 */
	public OnClickListener weightKGUnitListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Convert weight to kg
			float currentValue = Float.parseFloat(weightText.getText()
					.toString());
			String weightTag = v.getTag().toString();
			if (!(weightTag.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED)))) {
				String fromUnit = getResources().getString(R.string.LBS);
				String toUnit = getResources().getString(R.string.KG);
				final float converstedValue = weightConversion(PersonalProfileActivity.this, fromUnit, toUnit, currentValue);
				PersonalProfileActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// setText fires weightTextWatcher, but its write runs 1 s later, after the
						// tags below are updated, so it stores the new unit.
						PersonalProfileActivity.this.weightText.setText(""
								+ numberFormat.format(converstedValue));

						v.setTag(getResources().getString(R.string.PROFILE_SELECTED));

						lbsText.setTag(getResources().getString(R.string.PROFILE_UNSELECTED));

						kgText.setBackgroundResource(R.drawable.left_rounded_fully_yellow);
						lbsText.setBackgroundResource(R.drawable.right_rounded_fully_light_white);
						kgText.setTextColor(Color.parseColor("#636363"));
						lbsText.setTextColor(Color.parseColor("#636363"));

						profileDirty = true;
					}
				});
			}
		}

	};
	/**
	 * The reverse of the kg listener: 60 kg times 2.2 is shown as "132", and lbs becomes the
	 * selected unit.
	 */
	public OnClickListener weightLBSUnitListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Convert weight to lbs
			float currentValue = Float.parseFloat(weightText.getText().toString());
			String weightTag = v.getTag().toString();
			if (!(weightTag.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED)))) {
				String fromUnit = getResources().getString(R.string.KG);
				String toUnit = getResources().getString(R.string.LBS);
				final float converstedValue = weightConversion(PersonalProfileActivity.this, fromUnit, toUnit, currentValue);
				PersonalProfileActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PersonalProfileActivity.this.weightText.setText(""
								+ numberFormat.format(converstedValue));

						v.setTag(getResources().getString(R.string.PROFILE_SELECTED));

						kgText.setTag(getResources().getString(R.string.PROFILE_UNSELECTED));
						kgText.setBackgroundResource(R.drawable.left_rounded_fully_light_white);
						lbsText.setBackgroundResource(R.drawable.right_rounded_fully_yellow);
						kgText.setTextColor(Color.parseColor("#636363"));
						lbsText.setTextColor(Color.parseColor("#636363"));


						profileDirty = true;
					}
				});
			}
		}

	};
	/**
	 * Inches to cm when cm is not yet selected: 63 in times 2.54 is 160.02, shown as "160".
	 */
	public OnClickListener HeightCMUnitListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {

			float currentValue = Float.parseFloat(heightText.getText()
					.toString());
			String heightTag = v.getTag().toString();
			if (!(heightTag.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED)))) {
				String fromUnit = getResources().getString(R.string.IN);
				String toUnit = getResources().getString(R.string.CM);
				final float converstedValue = heightConversion(fromUnit, toUnit, currentValue);
				PersonalProfileActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PersonalProfileActivity.this.heightText.setText(""
								+ numberFormat.format(converstedValue));

						v.setTag(getResources().getString(R.string.PROFILE_SELECTED));
						inchesText.setTag(getResources().getString(R.string.PROFILE_UNSELECTED));

						cmText.setBackgroundResource(R.drawable.left_rounded_fully_yellow);
						inchesText.setBackgroundResource(R.drawable.right_rounded_fully_light_white);
						cmText.setTextColor(Color.parseColor("#636363"));
						inchesText.setTextColor(Color.parseColor("#636363"));



						profileDirty = true;
					}
				});

			}

		}

	};
	/**
	 * Cm to inches when inches is not yet selected: 160 cm divided by 2.54 is 62.99, shown as
	 * "63".
	 */
	public OnClickListener HeightINUnitListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Converting height to inches
			float currentValue = Float.parseFloat(heightText.getText()
					.toString());
			String heightTag = v.getTag().toString();
			if (!(heightTag.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED)))) {
				String fromUnit = getResources().getString(R.string.CM);
				String toUnit = getResources().getString(R.string.IN);
				final float converstedCurrentValue = heightConversion(fromUnit, toUnit, currentValue);
				PersonalProfileActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PersonalProfileActivity.this.heightText.setText(""
								+ numberFormat.format(converstedCurrentValue));

						v.setTag(getResources().getString(R.string.PROFILE_SELECTED));
						cmText.setTag(getResources().getString(R.string.PROFILE_UNSELECTED));

						cmText.setBackgroundResource(R.drawable.left_rounded_fully_light_white);
						inchesText.setBackgroundResource(R.drawable.right_rounded_fully_yellow);
						cmText.setTextColor(Color.parseColor("#636363"));
						inchesText.setTextColor(Color.parseColor("#636363"));


						profileDirty = true;
					}
				});
			}
		}
	};

	/**
	 * "" until set from the stored profile or by genderListener; createPersonalHealthInfo
	 * normalizes it to a DB string.
	 */
	private String gender = "";
	/**
	 * The boolean result of the save is not used, and a ParseException is only logged, so a failed
	 * date parse gives the user no message.
	 */
	public OnClickListener saveProfileListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				createPersonalHealthInfo();
			} catch (ParseException e) {
				Log.i("TAG", e.toString());
			}
		}
	};
	/**
	 * on checked change listener for female selection
	 */
	public OnCheckedChangeListener femaleListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton femaleBtn, boolean isChecked) {
			// Since maleRadio is unchecked first, the maleRadio.isChecked test below is false and
			// the GENDER_FEMALE text is the one written.
			if (isChecked) {
				maleRadio.setChecked(false);
				try {
					if (personalHealthInfo != null) {
						String genderText = "";
						if (maleRadio.isChecked()) {
							genderText = PersonalProfileActivity.this.getResources().getString(
									R.string.GENDER_MALE);

						} else {
							genderText = PersonalProfileActivity.this.getResources().getString(
									R.string.GENDER_FEMALE);

						}
						new PersonalHealthInfobl(PersonalProfileActivity.this)
								.updateGenderPersonalHealthInfo(
										MeSession.currentUserModel.getU_id(),
										genderText);
						profileDirty = true;
					}
				} catch (Exception e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									PersonalProfileActivity.this, e);
				}

			}
		}
	};
	/**
	 * Takes the tag of the tapped image, turns it into the matching DB string and updates both
	 * images. For a stored profile it also writes the gender at once; otherwise the value waits
	 * for Save. Both cases mark the screen dirty.
	 */
	public OnClickListener genderListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			gender = v.getTag().toString();

			if (gender != null) {
				try {
					if (personalHealthInfo == null) {
						if ((gender.equalsIgnoreCase("male"))) {
							gender = getResources().getString(
									R.string.GENDER_MALE_DB);

							// show male state is selected
							maleImage.setImageResource(R.drawable.male_select);
							femaleImage
									.setImageResource(R.drawable.female_unselect);
						} else {
							gender = getResources().getString(
									R.string.GENDER_FEMALE_DB);

							// Show female state is selected
							maleImage.setImageResource(R.drawable.male_unselect);
							femaleImage
									.setImageResource(R.drawable.female_select);
						}
					} else {
						if ((gender.equalsIgnoreCase("male"))) {
							gender = getResources().getString(
									R.string.GENDER_MALE_DB);

							// show male state is selected
							maleImage.setImageResource(R.drawable.male_select);
							femaleImage
									.setImageResource(R.drawable.female_unselect);
						} else {
							gender = getResources().getString(
									R.string.GENDER_FEMALE_DB);

							// Show female state is selected
							maleImage.setImageResource(R.drawable.male_unselect);
							femaleImage
									.setImageResource(R.drawable.female_select);
						}

						new PersonalHealthInfobl(PersonalProfileActivity.this)
								.updateGenderPersonalHealthInfo(
										MeSession.currentUserModel.getU_id(),
										gender);
					}
					profileDirty = true;
				} catch (Exception e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									PersonalProfileActivity.this, e);
				}
			}
		}
	};
	/**
	 * When checked, unchecks female, rewrites the seven daily goals from the male weekly constant,
	 * and writes the GENDER_MALE text, but only if a stored profile exists.
	 */
	public OnCheckedChangeListener maleListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton maleBtn, boolean isChecked) {
			if (isChecked) {
				femaleRadio.setChecked(false);
				try {
					if (personalHealthInfo != null) {
						String genderText = "";
						int weeklyAlcoholGoal = 0;
						if (maleRadio.isChecked()) {
							weeklyAlcoholGoal = PrileLixProperties.WEEKLY_ALCOHOL_UNIT_MALE;
							genderText = PersonalProfileActivity.this.getResources().getString(
									R.string.GENDER_MALE);

						} else {
							weeklyAlcoholGoal = PrileLixProperties.WEEKLY_ALCOHOL_UNIT_FEMALE;
							genderText = PersonalProfileActivity.this.getResources().getString(
									R.string.GENDER_FEMALE);

						}
						profileDirty = true;
						DailyGoalBL dailyGoalBl = new DailyGoalBL(getApplicationContext());
						int days = 1;
						int weeklyGoal = weeklyAlcoholGoal;
						boolean rowcheck = dailyGoalBl.getRows();
						// Per-day goal by integer division, as in createPersonalHealthInfo.
						int weeklygoal = (weeklyGoal / 7);
						if (rowcheck == false) {
							while (days < 8) {
								dailyGoalBl.insertGoals(new DailyGoalModel(MeSession.currentUserModel.getU_id(),
										days, weeklygoal, CurrentStatus.generateUuid(getApplicationContext()),
										new Date(), new Date()));
								days++;
							}
						} else {
							while (days < 8) {
								dailyGoalBl.updateGoals(weeklygoal, days);
								days++;
							}
						}
						new PersonalHealthInfobl(PersonalProfileActivity.this)
								.updateGenderPersonalHealthInfo(
										MeSession.currentUserModel.getU_id(),
										genderText);
					}
				} catch (Exception e) {
					new GoogleAnalyticsTracking()
							.googleAnalyticsExceptionHandling(
									PersonalProfileActivity.this, e);
				}
			}
		}
	};
	/**
	 * Debounces height writes. Each change cancels the pending task and schedules a new one 1000
	 * ms later, so typing "1", "16", "160" within a second stores only "160". Text that becomes
	 * empty cancels the pending write and schedules nothing.
	 */
	public TextWatcher heightTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (heightUpdateTask != null) {
				// cancel(true) may also interrupt a write that has already started.
				heightUpdateTask.cancel(true);
			}
			if (heightText.getText().toString().length() > 0) {
				// Runs on the executor thread: it reloads the profile and writes only if one
				// exists, so a new profile waits for Save. The unit tag and the text are read when
				// the task runs, not when the change happened.
				heightUpdateTask = heightExecutor.schedule(new Runnable() {
					@Override
					public void run() {
						try {
							personalHealthInfo = new PersonalHealthInfobl(
									PersonalProfileActivity.this)
									.getPersonalHealthInfoByUser(MeSession.currentUserModel
											.getU_id());
						} catch (ParseException e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(
											PersonalProfileActivity.this, e);
						}

						if (personalHealthInfo != null) {
							String heightTag = (SolutionType.isClinical()|| SolutionType.isDryJanuary()?cmText:cmUnitLayout).getTag().toString();
							String heightUnit = "";
							if (heightTag.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED))) {
								heightUnit = getResources().getString(R.string.CM);
							} else {
								heightUnit = getResources()
										.getString(R.string.IN);
							}

							new PersonalHealthInfobl(
									PersonalProfileActivity.this)
									.updateHeightPersonalHealthInfo(
											MeSession.currentUserModel.getU_id(),
											heightText.getText().toString(),
											unitConstants(heightUnit));
						}
					}
				}, 1000, TimeUnit.MILLISECONDS);
			}
		}
	};

	/**
	 * Debounced like heightTextWatcher, with the same 1000 ms delay and cancel-then-reschedule
	 * rule, and it also triggers the weight nudge after writing.
	 */
	public TextWatcher weightTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (weightUpdateTask != null) {
				weightUpdateTask.cancel(true);
			}
			if (weightText.getText().toString().length() > 0) {
				weightUpdateTask = weightExecutor.schedule(new Runnable() {
					@Override
					public void run() {
						try {
							personalHealthInfo = new PersonalHealthInfobl(
									PersonalProfileActivity.this)
									.getPersonalHealthInfoByUser(MeSession.currentUserModel
											.getU_id());
						} catch (ParseException e) {
							new GoogleAnalyticsTracking()
									.googleAnalyticsExceptionHandling(
											PersonalProfileActivity.this, e);
						}

						if (personalHealthInfo != null) {
							String weightTag = (SolutionType.isClinical()|| SolutionType.isDryJanuary()?kgText:kgUnitLayout).getTag().toString();
							String weightUnit = "";
							if (weightTag.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED))) {
								weightUnit = getResources().getString(R.string.KG);
							} else {

								weightUnit = getResources().getString(R.string.LBS);
							}

							// When the screen was opened from a nudge, the response text is built
							// from the old weight and unit still held in personalHealthInfo, so it
							// must be written before updateWeightPersonalHealthInfo changes the
							// stored weight.
							if (userBiResponseId > 0) {
								BiUserResponseHistoryModel historyModel = new BiUserResponseHistoryModel();
								try {
									// If this lookup throws ParseException, the empty model
									// created above is used with only the id, text and date set.
									historyModel = new BiUserResponseHistoryBL(PersonalProfileActivity.this).getNudgeHistoryModelToSync(userBiResponseId);
								} catch (ParseException e) {
									new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(PersonalProfileActivity.this, e);
								}
								historyModel.setUserBiResponseId(userBiResponseId);
								String userResponceText = getResources()
										.getString(R.string.WIEGHT_CHANGED_FEED) +
										" " + personalHealthInfo.getUhi_weight() + " " +
										unitTextConstants(PersonalProfileActivity.this, personalHealthInfo.getUhi_wunit_id())
										+ " " + getResources().getString(R.string.TO) +
										" " + weightText.getText().toString() + " " + weightUnit;

								historyModel.setUserResponse(userResponceText);
								historyModel.setUpdatedDate(new Date());

								BiUserResponseHistoryBL biUserResponseHistoryBL = new BiUserResponseHistoryBL(PersonalProfileActivity.this);
								biUserResponseHistoryBL.updateNudgeHistory(historyModel);
							}


							new PersonalHealthInfobl(
									PersonalProfileActivity.this)
									.updateWeightPersonalHealthInfo(
											MeSession.currentUserModel.getU_id(),
											weightText.getText().toString(),
											unitConstants(weightUnit));
							NudgeFunctions.doWeightInitialNudge(PersonalProfileActivity.this);
						}

					}
				}, 1000, TimeUnit.MILLISECONDS);
			}
		}
	};

	/**
	 * Shows a centred popup 300 dp wide over a dimmed background with one picker from 1 to
	 * maxHeightCm. It starts at the current height rounded, so 159.6 starts at 160.
	 */
	public void heightCMPopup() {
		// Display a popup window for Height selection
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.number_picker_popup,
				(ViewGroup) findViewById(R.id.number_picker_widget));

		// Dismisses the earlier popup before the shared field is replaced, so no popup is left on
		// screen without a reference.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		popupWindow = new PopupWindow(popupView,
				(int) (300 * CurrentStatus.displayDensity),
				LayoutParams.WRAP_CONTENT, true);

		popupWindow
				.setWindowLayoutMode((int) (300 * CurrentStatus.displayDensity),
						LayoutParams.WRAP_CONTENT);
		final PopupWindow dimPopup = new AlertDialogHelper()
				.dimBackground(PersonalProfileActivity.this);
		popupWindow.showAtLocation((View) findViewById(R.id.llProfileActivity),
				Gravity.CENTER, 0, 0);

		TextView tvPickerTitle = (TextView) popupView
				.findViewById(R.id.tvPickerTitle);
		tvPickerTitle.setText(getResources().getString(R.string.SELECT_HEIGHT));

		final NumberPicker numberPicker1 = (NumberPicker) popupView
				.findViewById(R.id.numberPicker1);
		float currentValue = Float.parseFloat(heightText.getText().toString());

		// Set maximum height
		numberPicker1.setMaxValue(maxHeightCm);
		numberPicker1.setMinValue(1);
		numberPicker1.setValue(Math.round(currentValue));

		final Button b = (Button) popupView.findViewById(R.id.btnSet);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				numberPicker1.clearFocus();
				// Writes a whole number, which fires heightTextWatcher and, for a stored profile,
				// a write 1 s later.
				heightText.setText("" + numberPicker1.getValue());
				profileDirty = true;
				popupWindow.dismiss();
				dimPopup.dismiss();
			}
		});

		// Cancel the popup
		final Button cb = (Button) popupView.findViewById(R.id.btnCancel);
		cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				dimPopup.dismiss();
			}
		});
	}

	/**
	 * Converts between cm and inches using cmPerInch. Same-unit pairs and unknown pairs return the
	 * value unchanged. fromUnit is compared ignoring case, toUnit exactly.
	 */
	public float heightConversion(String fromUnit, CharSequence toUnit,
								  float value) {
		if (fromUnit.equalsIgnoreCase(getResources().getString(R.string.CM))
				&& toUnit.equals(getResources().getString(R.string.CM))) {
			value = (float) (value * 1.0);
		} else if (fromUnit.equalsIgnoreCase(getResources().getString(
				R.string.CM))
				&& toUnit.equals(getResources().getString(R.string.IN))) {
			value = (float) (value / cmPerInch);
		} else if (fromUnit.equalsIgnoreCase(getResources().getString(
				R.string.IN))
				&& toUnit.equals(getResources().getString(R.string.CM))) {
			value = (float) (value * cmPerInch);
		} else if (fromUnit.equalsIgnoreCase(getResources().getString(
				R.string.IN))
				&& toUnit.equals(getResources().getString(R.string.IN))) {
			value = (float) (value * 1.0);
		}
		return value;
	}

	/**
	 * Inch picker with a whole part from 0 to maxHeightInches and one decimal digit from 0 to 9.
	 * It starts from the shown text, so "62.5" starts at 62 and 5, and "63" starts at 63 and 0.
	 */
	public void heightINCHPopup() {
		// Display a popup window for Height selection

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.number_picker_float,
				(ViewGroup) findViewById(R.id.number_picker_widget));

		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		popupWindow = new PopupWindow(popupView,
				(int) (300 * CurrentStatus.displayDensity),
				LayoutParams.WRAP_CONTENT, true);

		popupWindow
				.setWindowLayoutMode((int) (300 * CurrentStatus.displayDensity),
						LayoutParams.WRAP_CONTENT);

		final PopupWindow dimPopup = new AlertDialogHelper()
				.dimBackground(PersonalProfileActivity.this);

		popupWindow.showAtLocation((View) findViewById(R.id.llProfileActivity),
				Gravity.CENTER, 0, 0);

		TextView tvPickerTitle = (TextView) popupView
				.findViewById(R.id.tvPickerTitle);
		tvPickerTitle.setText("Select Height:");

		// Populate the picker with number
		final NumberPicker numberPickerInt = (NumberPicker) popupView
				.findViewById(R.id.numberPicker1);

		final NumberPicker numberPickerDec = (NumberPicker) popupView
				.findViewById(R.id.numberPicker2);

		// This local String shadows the heightText field, so the field is reached through
		// PersonalProfileActivity.this below.
		String heightText = PersonalProfileActivity.this.heightText.getText()
				.toString();
		String[] values;
		String wholeNumberValue = "";
		String decimalValue = "";
		if (heightText.contains(".")) {
			values = heightText.split("\\.", 0);
			wholeNumberValue = values[0];
			decimalValue = values[1];
		} else {
			wholeNumberValue = PersonalProfileActivity.this.heightText.getText().toString();
			decimalValue = "0";
		}

		// Height value in inches will be 99 max
		numberPickerInt.setMaxValue(maxHeightInches);

		numberPickerInt.setMinValue(0);
		numberPickerInt.setValue(Integer.parseInt(wholeNumberValue));

		numberPickerDec.setMaxValue(9);
		numberPickerDec.setMinValue(0);
		numberPickerDec.setValue(decimalValue.length() >= 0 ? Integer.parseInt(decimalValue) : 0);

		final Button b = (Button) popupView.findViewById(R.id.btnSet);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				numberPickerInt.clearFocus();

				// A zero decimal digit writes just the whole number ("62" rather than "62.0"),
				// matching numberFormat's output.
				if (numberPickerDec.getValue() == 0) {
					PersonalProfileActivity.this.heightText
							.setText("" + numberPickerInt.getValue());
				} else {
					PersonalProfileActivity.this.heightText
							.setText(numberPickerInt.getValue() + "."
									+ numberPickerDec.getValue());
				}
				profileDirty = true;
				popupWindow.dismiss();
				dimPopup.dismiss();
			}
		});

		// Cancel the popup
		final Button cb = (Button) popupView.findViewById(R.id.btnCancel);
		cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				dimPopup.dismiss();
			}
		});
	}

	/**
	 * Popup a window with number picker for weight
	 */
	public OnClickListener weightPopupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Display a popup window for weight selection

			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popupView = inflater.inflate(R.layout.number_picker_popup,
					(ViewGroup) findViewById(R.id.number_picker_widget));

			if (popupWindow != null) {
				popupWindow.dismiss();
			}

			popupWindow = new PopupWindow(popupView,
					(int) (300 * CurrentStatus.displayDensity),
					LayoutParams.WRAP_CONTENT, true);

			popupWindow
					.setWindowLayoutMode(
							(int) (300 * CurrentStatus.displayDensity),
							LayoutParams.WRAP_CONTENT);
			final PopupWindow dimPopup = new AlertDialogHelper()
					.dimBackground(PersonalProfileActivity.this);
			popupWindow.showAtLocation((View) findViewById(R.id.llProfileActivity),
					Gravity.CENTER, 0, 0);

			TextView tvPickerTitle = (TextView) popupView
					.findViewById(R.id.tvPickerTitle);
			tvPickerTitle.setText(getResources().getString(R.string.SELECT_WEIGHT));

			// Populate the picker with number
			final NumberPicker numberPicker1 = (NumberPicker) popupView
					.findViewById(R.id.numberPicker1);

			float currentValue = Float.parseFloat(weightText.getText()
					.toString());

			// The picker limit follows the selected unit: maxWeightKg for kg, maxWeightLbs for
			// lbs. isWeightValid still rejects lbs above 440 on save.
			String weightTag = (SolutionType.isClinical()|| SolutionType.isDryJanuary()?kgText:kgUnitLayout).getTag().toString();
			// Weight value in kg will be 249 max
			if (weightTag
					.equalsIgnoreCase(getResources().getString(R.string.PROFILE_SELECTED))) {
				numberPicker1.setMaxValue(maxWeightKg);

			} else {
				// Weight value in lbs will be 549 max
				numberPicker1.setMaxValue(maxWeightLbs);

			}
			numberPicker1.setMinValue(1);
			// Starts at the current weight rounded to the nearest integer, so decimals from a unit
			// conversion are lost if the user presses Set.
			numberPicker1.setValue(Math.round(currentValue));

			final Button b = (Button) popupView.findViewById(R.id.btnSet);
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					numberPicker1.clearFocus();
					weightText.setText("" + numberPicker1.getValue());
					profileDirty = true;
					popupWindow.dismiss();
					dimPopup.dismiss();
				}
			});

			// Cancel the popup
			final Button cb = (Button) popupView.findViewById(R.id.btnCancel);
			cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					dimPopup.dismiss();
				}
			});
		}
	};

	public OnClickListener heightPopupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cm uses the single integer picker; inches uses the picker with one decimal digit.
			String heightTag = (SolutionType.isClinical()|| SolutionType.isDryJanuary()?cmText:cmUnitLayout).getTag().toString();
			if (heightTag
					.equalsIgnoreCase(getResources()
							.getString(R.string.PROFILE_SELECTED))) {
				heightCMPopup();
			} else {
				heightINCHPopup();

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// swallow the menu key
		int disable = KeyEvent.KEYCODE_MENU;
		// Returning true consumes the key.
		if (keyCode == disable) {
			// Returning true consumes the menu key, so it never reaches the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses the cached profile: with none stored, back never leaves the screen and the
	 * profile-required alert is shown instead.
	 */
	@Override
	public void onBackPressed() {
		if (personalHealthInfo != null) {
			if (profileDirty) {
				checkProfileDirty();
			} else {
				super.onBackPressed();
			}
		} else {
			new AlertDialogHelper().alertProfileInfoReq(this);
		}
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	/**
	 * Two separate if chains both test the original fromUnit and toUnit, so at most one conversion
	 * applies. Lbs to kg divides in the first chain, and the second chain matches nothing; an
	 * unknown pair returns the value unchanged.
	 */
	public float weightConversion(Context context, String fromUnit,
								  CharSequence toUnit, float value) {
		if (fromUnit.equalsIgnoreCase(context.getResources().getString(
				R.string.KG))
				&& toUnit.equals(context.getResources().getString(R.string.KG))) {
			value = (float) (value * 1.0);
		} else if (fromUnit.equalsIgnoreCase(context.getResources().getString(
				R.string.LBS))
				&& toUnit.equals(context.getResources()
				.getString(R.string.KG))) {
			value = (float) (value / lbsPerKg);
		}
		if (fromUnit.equalsIgnoreCase(context.getResources().getString(
				R.string.LBS))
				&& toUnit.equals(context.getResources().getString(R.string.LBS))) {
			value = (float) (value * 1.0);
		} else if (fromUnit.equalsIgnoreCase(context.getResources().getString(
				R.string.KG))
				&& toUnit.equals(context.getResources()
				.getString(R.string.LBS))) {
			value = (float) (value * lbsPerKg);
		}
		return value;
	}

	/**
	 * Maps stored unit ids to labels: 1 is KG, 2 is LBS, 3 is CM and 5 is IN. Any other id gives
	 * null. It is the inverse of unitConstants.
	 */
	public String unitTextConstants(Context context, int weightUnit) {
		String wUnit = null;
		switch (weightUnit) {
			case 1:
				wUnit = context.getResources().getString(R.string.KG);
				break;
			case 2:
				wUnit = context.getResources().getString(R.string.LBS);
				break;
			case 3:
				wUnit = context.getResources().getString(R.string.CM);
				break;
			case 5:
				wUnit = context.getResources().getString(R.string.IN);
				break;

			default:
				break;
		}
		return wUnit;
	}

	/**
	 * Maps a unit label to its stored id, matching ignoring case, for height units as well as
	 * weight units; an unknown label gives 0.
	 */
	public int unitConstants(String weightUnit) {
		int wUnit = 0;
		if (weightUnit.equalsIgnoreCase(getResources().getString(R.string.KG))) {
			wUnit = 1;
		} else if (weightUnit.equalsIgnoreCase(getResources().getString(
				R.string.LBS))) {
			wUnit = 2;
		} else if (weightUnit.equalsIgnoreCase(getResources().getString(
				R.string.CM))) {
			wUnit = 3;
		} else if (weightUnit.equalsIgnoreCase(getResources().getString(
				R.string.IN))) {
			wUnit = 5;
		}
		return wUnit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createDryJanuaryProfileScreen();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera case runs before the data null check and does not look at resultCode, so
		// doCrop(true) is reached even when the capture returns no data; any exception becomes a
		// toast.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RESULT_LOAD_IMAGE_FROM_CAMERA:
				try {
					doCrop(true);
				} catch (Exception e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
					Toast.makeText(this, "Could not crop the picture",
							Toast.LENGTH_SHORT).show();
				}
				break;
		}
		if (data != null) {
			switch (requestCode) {
				case RESULT_LOAD_IMAGE_FROM_GALLERY:
					// The picked content URI replaces the shared URI, and doCrop(false) resolves
					// it to a file path.
					mImageCaptureUri = data.getData();
					doCrop(false);
					break;
				case RESULT_CROP_IMAGE:
					Bitmap thumbDrawable = null;
					Bundle extras = data.getExtras();
					// The bitmap comes from the "data" extra when present, otherwise it is decoded
					// from the path of the returned URI. It is saved through
					// ProfileImageFunctions, and profileImage then reloads the stored picture.
					if (extras != null) {
						thumbDrawable = (Bitmap) extras.getParcelable("data");
						ProfileImageFunctions functions = new ProfileImageFunctions();
						functions.saveImage(this, thumbDrawable);
						profileImage();
						((CircleImageView) findViewById(R.id.civ_profilePic))
								.setImageBitmap(thumbDrawable);
					} else if (data.getData().getPath() != null) {
						thumbDrawable = BitmapFactory.decodeFile(data.getData()
								.getPath());
						ProfileImageFunctions functions = new ProfileImageFunctions();
						functions.saveImage(this, thumbDrawable);
						profileImage();
						((CircleImageView) findViewById(R.id.civ_profilePic))
								.setImageBitmap(thumbDrawable);
					}

					// Removes the temp capture file after cropping and clears the marker so a
					// later crop does not try again.
					if (mImageCaptureUriDetete != null) {
						File file = new File(mImageCaptureUri.getPath());
						if (file.exists()) {
							file.delete();
						}
						mImageCaptureUriDetete = null;
					}

			}
		}

	}

	@Override
	protected void onPause() {
		// Runs on every pause: it refreshes the cached profile and either records in CurrentStatus
		// whether one exists or shows the profile-required alert.
		super.onPause();
		try {
			personalHealthInfo = new PersonalHealthInfobl(
					PersonalProfileActivity.this)
					.getPersonalHealthInfoByUser(MeSession.currentUserModel
							.getU_id());
		} catch (ParseException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					this, e);
		}
		if (personalHealthInfo != null) {
			CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(
					PersonalProfileActivity.this)
					.isUserPersonalHealthInfoExist(MeSession.currentUserModel
							.getU_id());
		} else {
			PersonalProfileActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new AlertDialogHelper()
							.alertProfileInfoReq(PersonalProfileActivity.this);
				}
			});
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets getIntent return the new extras; the nudge id is still taken
		// only while it is 0.
		this.setIntent(intent);
		extras = this.getIntent().getExtras();
		if (extras != null && userBiResponseId == 0) {
			userBiResponseId = Integer
					.parseInt(extras.getString("user_bi_response_id") != null ? extras
							.getString("user_bi_response_id") : "0");

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
		switch (requestCode) {
			case PermissionManager.REQUEST_ID:
				// Only the first result decides, which is CAMERA for REQUEST_ID and storage for
				// REQUEST_ID2.
				if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
					// Only records the result; the user then picks the picture option again, which
					// reads this flag.
					permissionsGranted = true;
					Toast.makeText(getApplicationContext(), "You can now access the camera & storage to set your profile picture.", Toast.LENGTH_LONG).show();
				} else {
					permissionsGranted = false;
				}
				break;
			case PermissionManager.REQUEST_ID2:
				if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
					storagePermissionGranted = true;
					Toast.makeText(getApplicationContext(), "You can now access your storage to pick images from the gallery.", Toast.LENGTH_LONG).show();
				} else {
					storagePermissionGranted = false;
				}
				break;
		}
	}

	/**
	 * Repeats the nudge id lookup from the stored extras in case it was still unset.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// hide menu on back pressed
		hideMenuOnResume();
		CommonActions.setFullScreen(this);
		// check to get user_bi_response_id object
		if (extras != null && userBiResponseId == 0) {
			userBiResponseId = Integer
					.parseInt(extras.getString("user_bi_response_id") != null ? extras
							.getString("user_bi_response_id") : "0");

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdown stops new tasks, but by default a ScheduledThreadPoolExecutor still runs
		// delayed tasks already queued, so a write scheduled just before destroy still happens.
		heightExecutor.shutdown();
		weightExecutor.shutdown();
	}

	/***
	 * Method to get user profile image from user Directory
	 **/
	public void profileImage() {
		profileBitmap = null;
		// Gets the User
		UserModel currentUserModel = null;
		MeSession.checkNGetCurrentUser(this);
		currentUserModel = MeSession.currentUserModel;
		if (currentUserModel != null) {
			if (currentUserModel.getUser_image() != null) {
				String directory = getDir("Profile", MODE_PRIVATE)
						+ "/" + MeSession.currentUserModel.getUser_image();
				profilePictureView = (CircleImageView) findViewById(R.id.civ_profilePicture);
				profileBitmap = BitmapFactory.decodeFile(directory);
			}
			Bitmap shownBitmap = profileBitmap == null
					? BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_pic)
					: profileBitmap;
			profilePictureView.setImageBitmap(shownBitmap);
		} else if (currentUserModel.getU_logged_src()
				.equalsIgnoreCase("facebook")) {
			profilePictureView.postDelayed(new Runnable() {

				@Override
				public void run() {
					profileImage();
				}
			}, 10000);
		}
	}

	/****
	 * Method to check the correctness of weight entered by the user wrt the
	 * weight limits for kg and lbs
	 ********/
	boolean isWeightValid(float weight, String weightUnit) {
		if (weight > PrileLixProperties.PROFILE_WEIGHT_LIMIT
				&& weightUnit.equalsIgnoreCase(getResources().getString(
				R.string.KG))) {
			return false;
		} else if (weight > 440
				&& weightUnit.equalsIgnoreCase(getResources().getString(
				R.string.LBS))) {
			return false;
		}else {
			return true;
		}
	}

	/****
	 * Method to check the correctness of height entered by the user wrt the
	 * maximum height for cm and inches
	 ********/
	boolean isHeightValid(float height, String heightUnit) {
		if (height > maxHeightCm
				&& heightUnit.equalsIgnoreCase(getResources().getString(
				R.string.CM))) {
			return false;
		} else if (height > maxHeightInches
				&& heightUnit.equalsIgnoreCase(getResources().getString(
				R.string.IN))) {
			return false;
		}else {
			return true;
		}
	}
}
