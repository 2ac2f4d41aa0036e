/*
 * Builds and posts a pledge made of the user's name, a listed or self-written pledge text and an
 * optional photo. The photo comes from the camera or the gallery and is always passed through an
 * external crop app. The static mImageCaptureUri carries the source image from that choice to the
 * crop step. onActivityResult moves the flow on by request code: capture or gallery pick, then
 * crop, then the flip animation between name and photo. Posting sends a multipart request from a
 * background task and closes the screen on a "success" status.
 */
package com.milario.prilelix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.milario.prilelix.utilities.FlipAnimation;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.PopUpHelper;
import com.milario.prilelix.utilities.ProfileImageFunctions;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * One click listener serves the back button, the upload-photo button, the post button and the
 * spinner holder, and onClick tells them apart by view id.
 */
public class MakePledgeActivity extends Activity implements View.OnClickListener {

	private ImageView photo;
	private EditText name;
	private EditText myOwnPledge;
	private TextView namePreview;
	private Button postPledge;
	/**
	 * Being static, this URI outlives an activity instance that is recreated while the camera,
	 * gallery or crop app is in front.
	 */
	private static Uri mImageCaptureUri;
	private AlertDialog.Builder profileImgOption;
	private AlertDialog profileImgOptionDialog;
	/**
	 * These request codes let onActivityResult tell which external step has returned.
	 */
	private static final int RESULT_LOAD_IMAGE_FROM_GALLERY = 100;
	private static final int RESULT_LOAD_IMAGE_FROM_CAMERA = 101;
	private static final int RESULT_CROP_IMAGE = 102;
	/**
	 * Holds the capture file's URI string while a camera shot is in progress. When it is non-null
	 * after cropping, that temporary file is deleted.
	 */
	private String mImageCaptureUriDetete;
	private File imagefile;
	private Spinner pledgeSpinner;
	
	// Android 6.0 permission manager elements
	private static boolean permissionsGranted = false, storagePermissionGranted = false;
	/**
	 * The Camera option needs both of these permissions, and they are checked together.
	 */
	private static final String requiredPermissions[] = new String[] {
		Manifest.permission.CAMERA,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	/**
	 * Shows the name, hides the photo and then flips between them on fl_pledge. The flip repeats
	 * forever and reverses direction on each repeat.
	 */
	private void animatePledge() {
		namePreview.setVisibility(View.VISIBLE);
		photo.setVisibility(View.GONE);
		Animation anim = new FlipAnimation(namePreview, photo);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(750);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				Random r = new Random();
				
				// nextInt(2001) returns 0 to 2000, so each repeat waits 2000 to 4000 ms. For
				// example, a draw of 750 gives a 2750 ms pause before the flip back.
				animation.setStartOffset(2000 + r.nextInt(2000 + 1));
				((FlipAnimation)animation).reverse();
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// Stops any flip that is already running, so choosing a new photo restarts the animation
		// instead of starting a second one.
		findViewById(R.id.fl_pledge).clearAnimation();
		findViewById(R.id.fl_pledge).startAnimation(anim);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_pledge);
		
		photo = (ImageView) findViewById(R.id.iv_photo);
		ImageButton back = (ImageButton) findViewById(R.id.ib_back);
		back.setOnClickListener(this);

		uploadPhoto = (Button) findViewById(R.id.btn_uploadPhoto);
		uploadPhoto.setOnClickListener(this);
		
		postPledge = (Button) findViewById(R.id.btn_postPledge);
		postPledge.setOnClickListener(this);
		
		name = (EditText) findViewById(R.id.et_name);
		myOwnPledge = (EditText) findViewById(R.id.et_myOwnPledge);
		
		// Called before currentUserModel is read, because both the name field and the name preview
		// are seeded from its first name.
		MeSession.checkNGetCurrentUser(this);
		name.setText(MeSession.currentUserModel.getU_fname());
		
		// fill pledge spinner
		pledgeHolder = (LinearLayout)findViewById(R.id.ll_pledgeSpinner);
		pledgeHolder.setOnClickListener(this);
		pledgeSpinner = (Spinner)findViewById(R.id.spinner_pledges);
		// The last entry of PLEDGE_MESSAGES works as the write-your-own option, as shown by the
		// selection listener below.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.PLEDGE_MESSAGES, R.layout.spinner_small_textview);
		pledgeSpinner.setAdapter(adapter);
		
		namePreview = (TextView) findViewById(R.id.tv_name);
		namePreview.setText(MeSession.currentUserModel.getU_fname());
		// Copies each edit into the preview, which is the text that gets posted as the name.
		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				namePreview.setText(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		pledgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Picking the last entry shows the free-text field. While that field is visible,
				// posting reads it instead of the spinner.
				if (position == pledgeSpinner.getCount() - 1) {
					myOwnPledge.setVisibility(View.VISIBLE);
				}
				else {
					myOwnPledge.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// profileImage may show the saved profile picture at once. choosePhoto only builds the
		// dialog, and the upload button shows it later.
		profileImage();
		choosePhoto();
	}

	private Button uploadPhoto;
	private LinearLayout pledgeHolder;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the null-data test, because the camera writes to mImageCaptureUri and its
		// returned intent is not used. A cancelled capture wrote nothing, so it is not cropped.
		if (requestCode == RESULT_LOAD_IMAGE_FROM_CAMERA && resultCode == RESULT_OK) {

			try {
				doCrop(true);
			} catch (Exception e) {
			}
		}
		// Gallery and crop results arrive in the returned intent. A gallery URI replaces
		// mImageCaptureUri and is then cropped from a copy.
		if (null != data) {

			if (requestCode == RESULT_LOAD_IMAGE_FROM_GALLERY) {
				mImageCaptureUri = data.getData();
				doCrop(false);
			}

			else if (requestCode == RESULT_CROP_IMAGE) {

				// The crop app either returns the bitmap in the "data" extra, because return-data
				// is requested, or returns a URI whose path is decoded.
				Bundle extraBundle = data.getExtras();

				if (extraBundle != null) {
					Bitmap selectedBitmap = (Bitmap) extraBundle.getParcelable("data");
					photo.setImageBitmap(selectedBitmap);
					animatePledge();
				} else {
					if (data.getData().getPath() != null) {
						Bitmap bitmap = BitmapFactory.decodeFile(data.getData().getPath());
						photo.setImageBitmap(bitmap);
						animatePledge();
					}
				}

				// The flag is cleared after deleting, so a later gallery crop does not try to
				// remove the capture file again.
				if (mImageCaptureUriDetete != null) {
					File camerafile = new File(mImageCaptureUri.getPath());
					if (camerafile.exists()) {
						camerafile.delete();
					}
					mImageCaptureUriDetete = null;
				}
			}
		}
	}

	/**
	 * If no activity handles the crop action, this shows a toast and starts nothing. Otherwise it
	 * points the crop intent at the image, asks for a 200 by 200 square result returned as bitmap
	 * data, and starts it with RESULT_CROP_IMAGE.
	 */
	private void doCrop(final boolean isCropedFromCamera) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		int size;
		size = list.size();

		if (size == 0) {
			Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
			return;
		} else {

			if (isCropedFromCamera == false) {
				// The MediaStore DATA column gives the picked image's file path, which is copied
				// below.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(mImageCaptureUri, proj, null, null, null);
				cursor.moveToFirst();

				String imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
				cursor.close();
				String dirPath = "";
				try {
					FileOutputStream newImage = null;
					// dirPath is assigned inside this expression, and the URI set after the try
					// block is built from it. The millisecond timestamp gives each copy its own
					// name.
					File mCurrentPhotoPathTempFile = new File(dirPath = Environment.getExternalStorageDirectory() + File.separator + "tmp_profilePic_" + new Date().getTime() + ".jpg");

					newImage = new FileOutputStream(mCurrentPhotoPathTempFile);
					FileInputStream inStream = new FileInputStream(imgPath);

					byte[] buffer = new byte[1024];
					int length;

					while ((length = inStream.read(buffer)) != -1) {
						newImage.write(buffer, 0, length);
					}

					inStream.close();
					newImage.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(dirPath)) : Uri.fromFile(new File(dirPath)), "image/*");
			} else {
				intent.setData(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mImageCaptureUri.getPath())) : mImageCaptureUri);
			}
			// Grants the crop app read access to the FileProvider URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);

			intent.putExtra("return-data", true);
			if (isCropedFromCamera) {
				Intent i = new Intent(intent);
				ResolveInfo res = null;
				// For a camera shot the intent is pinned to one resolved activity. That is the
				// only match if there is just one, and otherwise the second entry in the query
				// list.
				if (list.size() == 1) {
					res = list.get(0);
				} else if (list.size() > 1) {
					res = list.get(1);
				}
				i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				startActivityForResult(i, RESULT_CROP_IMAGE);
			} else {
				startActivityForResult(intent, RESULT_CROP_IMAGE);
			}
		}
	}

	/**
	 * The option index that onClick receives matches the array order: 0 is Camera, 1 is Gallery
	 * and 2 is Remove photo. A checked item of -1 leaves none preselected, and any choice closes
	 * the dialog first.
	 */
	private void choosePhoto() {
		profileImgOption = new AlertDialog.Builder(this);
		profileImgOption.setTitle("Select Your Photo");
		final String imgShowOptions[] = { "Camera", "Gallery", "Remove photo" };
		int checkedItem = -1;

		profileImgOption.setSingleChoiceItems(imgShowOptions, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				profileImgOptionDialog.dismiss();

				if (which == 0) {
					
					// Ask for permission to access camera & storage
					if(PermissionManager.hasPermissions(getApplicationContext(), requiredPermissions)) {
						permissionsGranted = true;
					} else {
						requestPermissions(requiredPermissions, PermissionManager.REQUEST_ID);
					}
					
					if(permissionsGranted) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						// The camera writes to this timestamped file in external storage. The
						// string copy marks it for deletion once cropping is done.
						mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_group_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
						mImageCaptureUriDetete = mImageCaptureUri.toString();

						intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(MakePledgeActivity.this, getPackageName() + ".provider", new File(mImageCaptureUri.getPath())) : mImageCaptureUri);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Lets the camera app write the photo to the shared URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						try {
							intent.putExtra("return-data", true);

							startActivityForResult(intent, RESULT_LOAD_IMAGE_FROM_CAMERA);
						} catch (ActivityNotFoundException e) {
							GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
							googleAnalyticsTracking.googleAnalyticsExceptionHandling(MakePledgeActivity.this, e);
						}
					} else {
						Toast.makeText(getApplicationContext(), "Allow app to access camera to use this feature.", Toast.LENGTH_LONG).show();
					}
				} else if (which == 1) {
					
					// Ask for permission to access storage
					if(PermissionManager.hasPermissions(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						storagePermissionGranted = true;
					} else {
						// This is answered in onRequestPermissionsResult under REQUEST_ID2, which
						// sets the storage flag for the next tap.
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionManager.REQUEST_ID2);
					}
					
					if(storagePermissionGranted) {
						Intent intentPick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

						startActivityForResult(intentPick, RESULT_LOAD_IMAGE_FROM_GALLERY);
					} else {
						Toast.makeText(getApplicationContext(), "Allow app to access storage to use this feature.", Toast.LENGTH_LONG).show();
					}
				} else if (which == 2) {
					 // Stops the flip, shows only the name and clears the drawable, so posting
					 // sends no image.
					 findViewById(R.id.fl_pledge).clearAnimation();
					 photo.setVisibility(View.GONE);
					 namePreview.setVisibility(View.VISIBLE);
					 photo.setImageDrawable(null);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_uploadPhoto:
			// A fresh dialog is created from the builder on each tap, and the selection listener
			// dismisses this instance.
			profileImgOptionDialog = profileImgOption.create();
			profileImgOptionDialog.show();
			break;
		case R.id.btn_postPledge:
			final HashMap<String, Object> pledgeParams = new HashMap<>();
			new AsyncTask<String, Void, JSONObject>() {
				@Override
				protected void onPreExecute() {
					ViewUtilities.showLoadingDialog(MakePledgeActivity.this);
				};

				@Override
				protected JSONObject doInBackground(String... params) {

					// The name comes from the preview and the email from the session user. The
					// pledge is the free text when that field is visible, otherwise the spinner's
					// selected entry.
					pledgeParams.put("name", namePreview.getText().toString().trim());
					pledgeParams.put("email", MeSession.currentUserModel.getU_email());
					String pledge = myOwnPledge.getVisibility() == View.VISIBLE ? myOwnPledge.getText().toString().trim() : pledgeSpinner.getSelectedItem().toString();
					pledgeParams.put("pledge", pledge);

					HashMap<String, File> imgfile = new HashMap<String, File>();
					try {

						// The shown drawable is drawn at its intrinsic size onto an ARGB_8888
						// bitmap. It is saved through ProfileImageFunctions and sent as the
						// "photoUrl" part. With no photo the file map stays empty.
						if (photo.getDrawable() != null) {
							Bitmap immutableBitmap = Bitmap.createBitmap(photo.getDrawable().getIntrinsicWidth(), photo.getDrawable().getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(immutableBitmap);
							photo.getDrawable().setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
							photo.getDrawable().draw(canvas);

							imagefile = ProfileImageFunctions.savePledgeWallImage(MakePledgeActivity.this, immutableBitmap);

							imgfile.put("photoUrl", imagefile);
						}
						// Any exception while saving or posting is printed, and null is returned
						// to onPostExecute.
						JSONObject responseJsonObj = HttpRequester.HttpMultipartRequest(MakePledgeActivity.this, "https://api.example/pledge_wall/make_pledge", pledgeParams, imgfile, false);
						return responseJsonObj;
					} catch (Exception urlex) {
						urlex.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(JSONObject result) {

					// Dismissed before the result is read; a null result from a failed request ends
					// in the catch, which says that the pledge could not be posted.
					ViewUtilities.dismissLoadingDialog();
					try {

						// On success the saved upload image is deleted and the screen closes. Any
						// other status shows the server's error_msg in a popup.
						if (result.getString("status").equals("success")) {
							Toast.makeText(MakePledgeActivity.this, "Pledge posted successfully", Toast.LENGTH_LONG).show();
							if (imagefile != null) {
								imagefile.delete();
							}
							finish();
						} else {
							PopUpHelper.ok(MakePledgeActivity.this, result.getString("error_msg"), true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						PopUpHelper.connectionError(MakePledgeActivity.this, true);
					}
				}
			}.execute("");
			// This event is logged as soon as the task starts, before the post's outcome is known.
			GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
			googleAnalyticsTracking.googleAnalyticsEventTracking(this, "DRYJANUARY PLEDGE POSTED", "DryJanuary Pledge Posted", "DryJanuary Pledge poted by user from app", 1L);
			break;
		case R.id.ll_pledgeSpinner:
			// Tapping the surrounding layout opens the spinner's dropdown, as if the spinner
			// itself were tapped.
			pledgeSpinner.performClick();
			break;
		case R.id.ib_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only the first grant result is checked. For REQUEST_ID that is CAMERA, the first entry
		// in requiredPermissions. A grant only sets the flag, and the user must pick the option
		// again to start the capture.
		switch(requestCode) {
			case PermissionManager.REQUEST_ID:
			// Receive permission response for camera & storage
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(), "You can now access the camera & storage to set your profile picture.", Toast.LENGTH_LONG).show();
					permissionsGranted = true;
				} else {
					permissionsGranted = false;
				}
				break;
			case PermissionManager.REQUEST_ID2:
			// Receive permission response for storage
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(), "You can now access your storage to pick images from the gallery.", Toast.LENGTH_LONG).show();
					storagePermissionGranted = true;
				} else {
					storagePermissionGranted = false;
				}
				break;
		}
	}
	
	/**
	 * Looks for the image named by user_image in the app-private "Profile" directory. If it
	 * decodes, it is shown and the flip starts. Otherwise the name stays as the only preview.
	 */
	public void profileImage() {

		MeSession.checkNGetCurrentUser(this);
		if (MeSession.currentUserModel != null) {

			Bitmap profilePicBitmap = null;
			if (MeSession.currentUserModel.getUser_image() != null) {
				String path = getDir("Profile", MODE_PRIVATE) + "/" + MeSession.currentUserModel.getUser_image();
				profilePicBitmap = BitmapFactory.decodeFile(path);
			}
			if (profilePicBitmap != null) {
				photo.setImageBitmap(profilePicBitmap);
				animatePledge();
			}
		} else if (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook")) {
			// Runs this method again after 10000 ms, posted through the photo view.
			photo.postDelayed(new Runnable() {

				@Override
				public void run() {
					profileImage();
				}
			}, 10000);
		}
	}
}
