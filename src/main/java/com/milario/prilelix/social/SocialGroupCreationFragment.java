/*
 * Drives the screen for creating a social group: a name field, a numeric goal chosen in a popup
 * number picker, and a group avatar taken by camera, picked from the gallery or cleared. Two text
 * watchers copy every edit of the name and goal into the shared
 * PrileLixProperties.NEW_GROUP_MODEL, so the draft group lives there rather than in this fragment.
 * Avatar choices start an external activity; onActivityResult passes camera and gallery results to
 * doCrop, saves the cropped bitmap through ProfileImageFunctions, and calls profileImage to redraw
 * from the file name in PrileLixProperties.GroupProfileImage. The goal also sets three converted
 * amounts shown for beer, wine and whiskey.
 */
package com.milario.prilelix.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.milario.prilelix.ACHomeDetailActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.AlcoZoneHelper;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.ProfileImageFunctions;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class SocialGroupCreationFragment extends Fragment {
	ViewGroup rootView;
	String logTag = "Goal";

	TypefacedEditText groupNameEdit;
	TypefacedButton goalButton;
	ImageView profileImageView;

	AlertDialog profileDialog;
	/**
	 * The three request codes tell onActivityResult which external activity returned, so their
	 * values must stay distinct.
	 */
	int pickImageRequest = 1000;
	int captureImageRequest = 1001;
	int cropImageRequest = 1002;
	/**
	 * Holds the string form of the camera output URI so the file can be deleted once cropping
	 * finishes; only the camera path sets it, so it stays null for gallery picks.
	 */
	String tempImagePath;
	PopupWindow dimPopup;

	LayoutInflater inflater = null;
	TypefacedTextView beerGoalText;
	/**
	 * Kept so that a second tap on the goal button dismisses the popup already showing before a
	 * new one is built.
	 */
	PopupWindow numberPickerPopup = null;
	View numberPickerView = null;
	TypefacedTextView whiskeyGoalText;
	TypefacedTextView wineGoalText;
	/**
	 * Source image for doCrop: the camera output file or the gallery content URI. Being static, it
	 * belongs to the class rather than to one fragment instance.
	 */
	static Uri tempImageUri;

	/**
	 * Reset to null on every profileImage call and left null when no thumbnail could be made.
	 */
	Bitmap profileBitmap = null;

	/**
	 * Invokes the image crop function
	 */
	private void doCrop() {
		// The crop is requested with the generic crop action, and only activities that resolve it
		// are used.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

		// With no crop activity the avatar is left unchanged; the camera file, if any, stays on
		// disk because only the crop result path deletes it.
		if (list.size() == 0) {
			Toast.makeText(getActivity(), "Can not find image crop app", Toast.LENGTH_SHORT).show();

			return;
		} else {
			intent.setData(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(tempImageUri.getScheme()) ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(tempImageUri.getPath())) : tempImageUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// Asks for a 1:1 crop scaled to 200 by 200, returned inline as the "data" extra that
			// onActivityResult reads.
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);

			Intent newIntent = new Intent(intent);
			// The copy is aimed at one explicit activity: the sole match when one resolved,
			// otherwise the entry at index 1 of the list.
			ResolveInfo r = null;
			if (list.size() == 1) {
				r = list.get(0);
			} else {
				if (list.size() > 1) {
					r = list.get(1);
				}
			}
			newIntent.setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name));
			startActivityForResult(newIntent, cropImageRequest);
		}
	}

	public static Fragment newInstance(Context context) {
		// Returns a fragment with no arguments bundle; all state is set up in onCreateView.
		SocialGroupCreationFragment f = new SocialGroupCreationFragment();

		return f;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results return early, leaving tempImageUri and tempImagePath as they
		// were.
		if (resultCode != getActivity().RESULT_OK) {
			return;
		}

		// The camera already wrote its picture to tempImageUri, set when the camera was chosen, so
		// it goes straight to cropping.
		if (requestCode == captureImageRequest) {
			doCrop();
		}

		if (requestCode == pickImageRequest) {
			// For gallery picks the returned content URI replaces tempImageUri as the crop source.
			tempImageUri = data.getData();
			doCrop();
		}

		if (requestCode == cropImageRequest) {
			// Only the inline "data" bitmap is saved; when the crop app returns no extras, nothing
			// is saved, but the avatar is still redrawn.
			Bundle extras = data.getExtras();

			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");

				new ProfileImageFunctions().saveSocialGroupImage(getActivity(), photo, null);
			}

			// Deletes the camera capture after cropping so temporary files do not pile up in
			// external storage; the path is then cleared so a later gallery crop skips this step.
			if (tempImagePath != null) {
				File croppedImage = new File(Uri.parse(tempImagePath).getPath());
				if (croppedImage.exists()) {
					croppedImage.delete();
				}

				tempImagePath = null;
			}

			profileImage();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means layout_* attributes on the layout's root are not
		// applied by any container.
		rootView = (ViewGroup) inflater.inflate(R.layout.social_group_creation, null);

		profileImageView = (ImageView) rootView.findViewById(R.id.profileImageCircle);

		beerGoalText = (TypefacedTextView) rootView.findViewById(R.id.txtBeerGoal);
		wineGoalText = (TypefacedTextView) rootView.findViewById(R.id.txtWineGoal);
		whiskeyGoalText = (TypefacedTextView) rootView.findViewById(R.id.txtWhiskeyGoal);

		RelativeLayout progressView = (RelativeLayout) rootView.findViewById(R.id.progressView);

		groupNameEdit = (TypefacedEditText) rootView.findViewById(R.id.txtGroupName);
		// Focus is requested through post so it runs after the view is attached to the window.
		groupNameEdit.post(new Runnable() {
			@Override
			public void run() {
				groupNameEdit.requestFocus();
			}
		});
		groupNameEdit.addTextChangedListener(groupNameWatcher);

		goalButton = (TypefacedButton) rootView.findViewById(R.id.btnPreferredGOAL);
		goalButton.addTextChangedListener(goalWatcher);

		// The three amounts come from the goal button's initial text, which must parse as an
		// integer or parseInt throws. For example, text "14" shows 14 * UNITS_TO_BEER_FACTOR
		// formatted by goalFormat.
		beerGoalText.setText(PrileLixProperties.goalFormat
				.format((double) Integer.parseInt(goalButton.getText().toString())
						* PrileLixProperties.UNITS_TO_BEER_FACTOR));
		wineGoalText.setText(Integer.parseInt(goalButton.getText().toString())
				* PrileLixProperties.UNITS_TO_WINE_FACTOR + "");
		whiskeyGoalText
				.setText(Integer.parseInt(goalButton.getText().toString())
						* PrileLixProperties.UNITS_TO_WHISKEY_FACTOR + "");

		// The model is seeded here because the watchers fire only on later changes.
		PrileLixProperties.NEW_GROUP_MODEL.setGoal(goalButton.getText().toString());
		PrileLixProperties.NEW_GROUP_MODEL.setDisplayName(groupNameEdit.getText().toString());

		profileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setTitle(getResources().getString(R.string.PERSONAL_PROFILE_PIC));

				// Checked item -1 leaves no option preselected; the handler treats indices 0, 1
				// and 2 as camera, gallery and remove.
				builder.setSingleChoiceItems(AlcoZoneHelper.setProfileOptionList(getActivity()), -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									Intent getImageFromCamera = new Intent("android.media.action.IMAGE_CAPTURE");

									// Each capture gets a new file name from the current time in
									// milliseconds, and the same URI is stored in both
									// tempImageUri and tempImagePath.
									Uri mCapturedImageURI = tempImageUri = Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(), "tmp_group_avatar_"
											+ String.valueOf(System.currentTimeMillis()) + ".jpg"));

									tempImagePath = mCapturedImageURI.toString();

									// The grant flags let the camera app write to the FileProvider
									// URI used from API 24.
									getImageFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(tempImageUri.getPath())) : tempImageUri);
									getImageFromCamera.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
									getImageFromCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
									try {
										getImageFromCamera.putExtra("return-data", true);

										startActivityForResult(getImageFromCamera, captureImageRequest);
									} catch (ActivityNotFoundException e) {
										// When no camera app exists the error is only printed; the
										// dialog is still dismissed below.
										e.printStackTrace();
									}
								} else if (item == 1) {
									Intent getImageFromGallery = new Intent(Intent.ACTION_PICK,
											android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

									getImageFromGallery.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);

									startActivityForResult(getImageFromGallery, pickImageRequest);
								} else if (item == 2) {
									// Clearing the global file name makes profileImage fall back
									// to the default picture.
									PrileLixProperties.GroupProfileImage = null;
									profileImage();
								}

								// Runs after every choice, including ones that started another
								// activity.
								profileDialog.dismiss();
							}
						});

				profileDialog = builder.create();
				profileDialog.show();
			}
		});

		profileImage();

		goalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialGroupCreationFragment.this.inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// The popup layout is inflated anew on each tap, so listeners below attach to
				// fresh views.
				numberPickerView = SocialGroupCreationFragment.this.inflater.inflate(R.layout.number_picker_popup,
						(ViewGroup) getActivity().findViewById(R.id.number_picker_widget));

				if (numberPickerPopup != null) {
					numberPickerPopup.dismiss();
				}

				// Width is 300 dp converted to pixels, e.g. 600 px at density 2.0; the true flag
				// makes the popup focusable so it takes touch and key input.
				numberPickerPopup = new PopupWindow(numberPickerView,
						(int) (CurrentStatus.displayDensity * 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT,
						true);

				numberPickerPopup.setWindowLayoutMode((int) (CurrentStatus.displayDensity * 300.0F),
						ViewGroup.LayoutParams.WRAP_CONTENT);

				// The dimming popup is opened before the picker so the picker is shown above it;
				// Set and Cancel each dismiss both.
				dimPopup = new AlertDialogHelper().dimBackground(getActivity());

				numberPickerPopup.showAtLocation((View) getActivity().findViewById(R.id.ll_next), Gravity.CENTER, 0, 0);

				TypefacedTextView tvPickerTitle = (TypefacedTextView) numberPickerView
						.findViewById(R.id.tvPickerTitle);
				tvPickerTitle.setText(getActivity().getResources().getString(R.string.SET_GOAL));

				final NumberPicker numberPicker = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker1);

				// The current goal is read as a float and rounded to seed the picker, whose range
				// is 1 to 999.
				final float current = Float.parseFloat(goalButton.getText().toString());

				numberPicker.setMaxValue(999);
				numberPicker.setMinValue(1);
				numberPicker.setValue(Math.round(current));

				TypefacedButton setButton = (TypefacedButton) numberPickerView.findViewById(R.id.btnSet);

				setButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						numberPicker.clearFocus();

						// Setting the button text fires goalWatcher, which stores the new goal in
						// the model; the amounts are then recomputed, e.g. picking 7 shows 7 *
						// UNITS_TO_WINE_FACTOR for wine.
						goalButton.setText(numberPicker.getValue() + "");
						beerGoalText.setText(PrileLixProperties.goalFormat.format((double) Integer
								.parseInt(goalButton.getText().toString())
								* PrileLixProperties.UNITS_TO_BEER_FACTOR));
						wineGoalText.setText(Integer.parseInt(goalButton.getText().toString())
								* PrileLixProperties.UNITS_TO_WINE_FACTOR + "");
						whiskeyGoalText.setText(Integer.parseInt(goalButton.getText().toString())
								* PrileLixProperties.UNITS_TO_WHISKEY_FACTOR + "");

						numberPickerPopup.dismiss();

						dimPopup.dismiss();
					}
				});

				TypefacedButton cancelButton = (TypefacedButton) numberPickerView.findViewById(R.id.btnCancel);

				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						numberPickerPopup.dismiss();

						dimPopup.dismiss();
					}
				});
			}
		});

		return rootView;
	}

	public void profileImage() {
		// Decodes the named file from the app's private "Profile" directory and center-crops it to
		// a 100 by 100 thumbnail. If the file is missing or cannot be decoded the thumbnail is
		// null and the default picture is used instead; either way the result is rounded by
		// ACHomeDetailActivity before display.
		Bitmap finalBitmap = null;

		profileBitmap = null;
		if (PrileLixProperties.GroupProfileImage != null) {
			profileBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(getActivity()
					.getDir("Profile", Context.MODE_PRIVATE) + "/"
					+ PrileLixProperties.GroupProfileImage), 100, 100);
			if (profileBitmap == null) {
				finalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_pic);
			} else {
				finalBitmap = profileBitmap;
			}

		} else {

			finalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_pic);
		}
		finalBitmap = ACHomeDetailActivity.getRoundedCornerImage(finalBitmap);
		profileImageView.setImageBitmap(finalBitmap);
	}

	/**
	 * Each edit copies the whole field text, an empty string included, into the model's display
	 * name.
	 */
	TextWatcher groupNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			PrileLixProperties.NEW_GROUP_MODEL.setDisplayName(s.toString());
		}
	};

	/**
	 * The goal is stored as the button's text, not as a number.
	 */
	TextWatcher goalWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			PrileLixProperties.NEW_GROUP_MODEL.setGoal(s.toString());
		}
	};

	public void showSoftKeyboard(View view) {
		// The view gets focus first because showSoftInput acts on the focused view.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}

	public void test() {
		// Sends a fixed form-encoded POST with uuid, groupUuid and addMembers, then logs the
		// reply. The network calls run on the calling thread, so on the main thread Android throws
		// NetworkOnMainThreadException.
		HttpURLConnection connection = null;
		try {
			URL url = new URL("https://backend.example/social/updateGroupMembers");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "application/json");

			List<String> members = new ArrayList<String>();
			members.add("\"" + "b3ff531c097070b5232bdc850b76e101" + "\"");
			members.add("\"" + "defe250b8ce56f76c4ff03a2e8b790ab" + "\"");

			HashMap<String, String> inputMapObj = new HashMap<String, String>();

			inputMapObj.put("uuid", "ffffffff-e079-e0b1-0000-014b4f9b05f6");
			inputMapObj.put("groupUuid", "ffffffff-e079-e0b1-0000-029739269165");
			// List.toString gives a bracketed, comma-separated list of the quoted ids.
			inputMapObj.put("addMembers", members.toString());

			Uri.Builder b = new Uri.Builder();

			String val;

			// HashMap iteration order is not fixed, so the order of parameters in the body can
			// vary.
			for (String key : inputMapObj.keySet()) {
				val = inputMapObj.get(key);
				b.appendQueryParameter(key, val);
			}

			// getEncodedQuery yields percent-encoded key=value pairs joined by '&', so the text is
			// ASCII and writeBytes sends it byte for byte, matching the Content-Length computed
			// from it.
			String query = b.build().getEncodedQuery();

			connection.setRequestProperty("Content-Length", "" + Integer.toString(query.getBytes().length));
			connection.setRequestProperty("Content-Language", "en-US");
			// Lets a cached response up to max_catch_time seconds stale be used.
			connection.addRequestProperty("Cache-Control", "max-stale=" + PrileLixProperties.max_catch_time);
			connection.setUseCaches(true);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			//Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(query);
			wr.flush();
			wr.close();

			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			// Reply lines are joined with '\r' separators before logging.
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			Log.i(logTag, response.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception disconnects and shows the no-internet toast on the UI thread, only
			// while the activity exists and is not finishing.
			if (connection != null) {
				connection.disconnect();
			}

			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), getResources().getString(R.string.NO_INTERNET_INFO),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return;
		} catch (Error error) {
			// Errors also disconnect but are rethrown to the caller.
			if (connection != null) {
				connection.disconnect();
			}
			throw error;
		}
		connection.disconnect();
	}
}
