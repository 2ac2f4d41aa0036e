/*
 * Lets the user keep a list of emergency contacts taken from the device address book, and switch
 * an automatic-alert setting on or off. onCreate sets up the layout, the contacts permission
 * request and the button handlers. The add button, or an intent extra on clinical builds, opens
 * the system contact picker. onActivityResult reads the picked contact and inserts or updates it
 * through EmergencyContactsbl, keyed by mobile number. onResume is the refresh point: it reloads
 * the stored contacts, rebuilds the rows, shows a pick-again dialog when the last pick lacked a
 * name or number, and syncs the checkbox from Settingsbl; delete and save handlers call it
 * directly to redraw.
 */
package com.milario.prilelix.user.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.alert.bl.EmergencyContactsbl;
import com.milario.prilelix.alert.model.EmergencyContactModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.model.SettingsDetailsModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

public class ICEContactsActivity extends ActivityBase {

	/**
	 * Holder for the generated contact rows; it is looked up again and emptied on each rebuild.
	 */
	LinearLayout contactsContainer;
	TypefacedTextView mobileNumberView,titleView;
	CheckBox automaticCheckBox;
	RelativeLayout automaticLayout;
	private static final int PICK_CONTACT = 1;
	/**
	 * Replaced by the stored list on every onResume, so it mirrors the database rather than
	 * holding pending edits.
	 */
	List<EmergencyContactModel> emergencyContacts = new ArrayList<EmergencyContactModel>();
	Bundle intentExtras;
	/**
	 * Set to false by onActivityResult when a picked contact has no name or phone; onResume shows
	 * the retry dialog and then resets it to true.
	 */
	boolean contactSaved = true;
	public static String TAG = "EmergencyContacts";
	
	private static final String[] requiredPermissions = { android.Manifest.permission.READ_CONTACTS };
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_READ_CONTACTS = 951;
	/**
	 * Static, so the value is shared by every instance of this screen for the life of the process.
	 */
	private static boolean permissionGranted = false;
	
	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}
	
	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}
		
	/**
	 * Picks the best enabled provider that meets coarse accuracy and returns its cached last fix;
	 * returns null when no provider is enabled or none has a cached fix.
	 */
	public Location getLocation(Context context){
		LocationManager locationManager = null;
		Location locManager = null;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria locationCritera = new Criteria();
		locationCritera.setAccuracy(Criteria.ACCURACY_COARSE);
		String bestProvider = locationManager.getBestProvider(locationCritera, true);
		
		if(bestProvider != null)
			locManager = locationManager.getLastKnownLocation(bestProvider);

		return locManager;
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		Cursor phones = null;
		try {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				phones = managedQuery(contactData, null, null, null, null);
				ContentResolver cr = getContentResolver();
				if (phones.moveToFirst()) {
					String contactId = phones
							.getString(phones
									.getColumnIndexOrThrow(Contacts._ID));
					// Only the first phone row is read below, so a contact with several numbers is
					// saved with the first one returned.
					Cursor cursor = cr.query(Phone.CONTENT_URI,
							null,
							Phone.CONTACT_ID + " = ?",
							new String[] { contactId }, null);
					Cursor emails1 = null;
					try {
					emails1 = cr.query(Email.CONTENT_URI, null,
							Email.CONTACT_ID + " = ?",
							new String[] { contactId }, null);

					// temp strings to hold values
					String name = null;
					String mobileNumber = null;
					String emailID = null;

					// get values
					if (cursor.moveToFirst()) {
						name = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
						mobileNumber = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					
					// Each email row overwrites emailID, so the last row wins; with no email rows
					// the value stays null and the contact is saved without one.
					while (emails1.moveToNext()) {
						emailID = emails1
								.getString(emails1
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						if (emailID != null) {
						} else {
							Log.i("Error: ", "Email not exists");
						}
					}
					emergencyContacts.clear();
					// Name and number are both required. A contact with a name but no phone rows
					// sets contactSaved to false, and onResume then offers to pick again.
					if(name != null && mobileNumber != null){
						contactSaved = true;
						// Saved with status 0 and a fresh UUID for the current session user.
						EmergencyContactModel model = new EmergencyContactModel(MeSession.currentUserModel.getU_id(), name, mobileNumber, emailID,
								0, CurrentStatus.generateUuid(this));
						
						EmergencyContactsbl emergencyContactsbl = new EmergencyContactsbl(ICEContactsActivity.this);
						// A positive row id means this number is already stored, so picking the
						// same number twice updates the existing row instead of adding a
						// duplicate.
						int id = emergencyContactsbl.getRowIDByMobNum(model.getMob_no());
						if(id>0){
							emergencyContactsbl.updateEmergencyContacts(model);
						}
						else{
							emergencyContactsbl.insertEmergencyContacts(model);
						}
					}
					else
						contactSaved = false;
					// Called directly to redraw the list and show the retry dialog at once,
					// without waiting for the lifecycle.
					onResume();
					} finally {
						// Closes the two query cursors; the managedQuery cursor is left for the
						// activity to manage.
						if (cursor != null)
							cursor.close();
						if (emails1 != null)
							emails1.close();
					}
				}
			}
		} catch (IllegalArgumentException iae) {
			GoogleAnalyticsTracking gaTracking = new GoogleAnalyticsTracking();
			gaTracking.googleAnalyticsExceptionHandling(this, iae);
		}catch (Exception e) {
			GoogleAnalyticsTracking gaTracking = new GoogleAnalyticsTracking();
			gaTracking.googleAnalyticsExceptionHandling(this, e);
		}
	}
	
	 @Override
	 	public void onBackPressed() {
	 		super.onBackPressed();
	 	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the permission is missing, the request is asynchronous and onCreate carries on; the
		// answer arrives in onRequestPermissionsResult.
		if (PermissionManager.hasPermissions(ICEContactsActivity.this, requiredPermissions)) {
			permissionGranted = true;
		} else {
			requestPermissions(requiredPermissions, PERMISSION_READ_CONTACTS);
		}
		
		/* Full screen without title on small displays (height of 480 or less). */
		CurrentStatus.checkNGetDisplayMetrics(this);

		if (CurrentStatus.displayHeight <= 480){
			// requestWindowFeature must run before setContentView, so this check has to come
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.ice_settings);
		
		String packgeName = this.getApplicationContext().getPackageName();
		// Stored globally so that other code can read the running package id.
		PrileLixProperties.APP_PACKAGE = packgeName;
		// The purple background applies only when the package matches the SDAAT app id and not the
		// PrileLix id.
		if((!PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_PRILELIX))) && (PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_SDAAT)))){
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlDashboard);
			rl.setBackgroundResource(R.color.purple_dashboard);
		}
		
		intentExtras = this.getIntent().getExtras();
		if (intentExtras != null) {
			String str = intentExtras.getString("PrileLixSpalshScreenActivity",null);
			if (str != null) {
				String value = intentExtras.getString("PrileLixSpalshScreenActivity");
			}
		}

		// Allow all operations on the main thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		ImageButton ibHome = (ImageButton) findViewById(R.id.ibHome);
		ibHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP brings an existing home activity forward and finishes the activities
				// above it.
				Intent home = new Intent(ICEContactsActivity.this, ACHomeActivity.class);
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.putExtra("reason", "drink");
				startActivity(home);
			}
		});
		
		// Loads the settings into CurrentStatus.settingsDetailsModel; the checkbox handlers read
		// its id, so this must run before they can fire.
		CurrentStatus.checkNGetSettingsDetails(this);
		
		// Tapping anywhere on the root view hides the keyboard; returning false lets the touch
		// reach the children as usual.
		findViewById(android.R.id.content).setOnTouchListener(new OnTouchListener() {
			
		  @Override
		  public boolean onTouch(View v, MotionEvent event) {
		    SoftKeyboardStateHelper.hideSoftKeyboard(v);
		    return false;
		  }
		});
		
		automaticLayout = (RelativeLayout) findViewById(R.id.rlICEAutomatic);
		titleView = (TypefacedTextView) findViewById(R.id.txtICESettingsTitle);
		// Densities of 1.5 and below get a smaller title.
		if(CurrentStatus.displayDensity <= 1.5){
			titleView.setTextSize(18);
		}
		
		automaticCheckBox = (CheckBox) findViewById(R.id.btnAutomatic);
		// Writes 1 for checked or 0 for unchecked to the alert setting, then reloads the cached
		// settings model so later writes use fresh data.
		automaticCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Settingsbl settingsbl = new Settingsbl(ICEContactsActivity.this);
				if(isChecked){
					settingsbl.updateAlertSettingsInfo(CurrentStatus.settingsDetailsModel.getSettings_details_id(), 1);
				}
				else{
					settingsbl.updateAlertSettingsInfo(CurrentStatus.settingsDetailsModel.getSettings_details_id(), 0);
				}
				CurrentStatus.settingsDetailsModel = settingsbl.getSettingsDetails();
			}
		});
		
		// Flips the checkbox; setChecked fires the listener above, which already writes the value,
		// and this handler then writes the same value again and reloads.
		automaticLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(automaticCheckBox.isChecked()){
					automaticCheckBox.setChecked(false);
				}
				else{
					automaticCheckBox.setChecked(true);
				}
				Settingsbl settingsbl = new Settingsbl(ICEContactsActivity.this);
				if(automaticCheckBox.isChecked()){
					settingsbl.updateAlertSettingsInfo(CurrentStatus.settingsDetailsModel.getSettings_details_id(), 1);
				}
				else{
					settingsbl.updateAlertSettingsInfo(CurrentStatus.settingsDetailsModel.getSettings_details_id(), 0);
				}
				CurrentStatus.settingsDetailsModel = settingsbl.getSettingsDetails();
			}
		});

		ImageButton ibMenu = (ImageButton) findViewById(R.id.ibMenu);
		// Both the menu icon and its surrounding layout toggle the sliding menu.
		ibMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		LinearLayout llMenu = (LinearLayout) findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		
		ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
		       }
		});
		
		TypefacedButton btnAddContacts = (TypefacedButton) findViewById(R.id.btnAddContacts);
		btnAddContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirmation before opening the picker; the result comes back to
				// onActivityResult under PICK_CONTACT.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ICEContactsActivity.this);
					alertDialog.setTitle(getResources().getString(R.string.ADD_CONTACT));

					String contect = getResources().getString(R.string.ADD_MOB_CONTACTS);
					if(SolutionType.isClinical()){
						contect = "Add supportive friends from contacts";
					}
					alertDialog.setMessage(contect).setCancelable(false).setPositiveButton(getResources().getString(R.string.CONTACTS),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										Intent i = new Intent(
												Intent.ACTION_PICK
												, ContactsContract.Contacts.CONTENT_URI
												);
										startActivityForResult(i, PICK_CONTACT);
									}
								})
						.setNegativeButton(getResources().getString(R.string.CANCEL),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
					 
					// This later call overrides the earlier setCancelable(false), so back or an
					// outside tap closes the dialog.
					alertDialog.setCancelable(true);
					alertDialog.show();
			  }
		});
		
		// Clinical builds restyle the header and relabel the list as supportive friends.
		if(SolutionType.isClinical()){
			
			RelativeLayout rlDashBoard = (RelativeLayout)findViewById(R.id.rlDashboard);
			rlDashBoard.setBackgroundColor(Color.parseColor("#FDFBFB"));
			
			ibHome.setImageResource(R.drawable.icon_clinical_flat);
			ibMenu.setImageResource(R.drawable.clinical_menu);
			ibMenu.setLayoutParams(new LinearLayout.LayoutParams(ViewUtilities.pxFromDp(getResources(), 50),ViewUtilities.pxFromDp(getResources(), 17)));
			ibBack.setColorFilter(Color.parseColor("#777676"));
			titleView.setText("Your Friends");
			titleView.setTextColor(Color.parseColor("#999797"));
			
			
			// With this extra set, the picker opens straight away and the confirmation dialog is
			// skipped.
			boolean addContactDirectly = getIntent().getBooleanExtra("addContactDirectly", false);
			if(addContactDirectly){
				Intent i = new Intent(
						Intent.ACTION_PICK
						, ContactsContract.Contacts.CONTENT_URI
						);
				startActivityForResult(i, PICK_CONTACT);
			}
			
			automaticLayout = new RelativeLayout(this);
			
			LinearLayout linearHolder = (LinearLayout)findViewById(R.id.ll_iceSettingsHolder);
			// Removes the automatic-alert row, so clinical builds show no auto-alert toggle; the
			// field now points at a new layout that is not attached.
			linearHolder.removeView(findViewById(R.id.rlICEAutomatic));
			
			TypefacedTextView tagView = (TypefacedTextView)findViewById(R.id.tvICETag);
			tagView.setText("Supportive Friends Name and Phone number");
			
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // The hardware menu key is consumed and does nothing.
	    if (keyCode == KeyEvent.KEYCODE_MENU)
	    {
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Maps a delete button back to its number view. Button ids are the row count, and the number
	 * view id is the hash of count plus "n"; for example, button 2 looks up "2n".hashCode(). The
	 * record is deleted by the displayed number, and the list is redrawn.
	 */
	private OnClickListener DeleteContects = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int deletedIndex = v.getId();
			TextView deletingMobNum = (TextView)findViewById((deletedIndex + "n").hashCode());
			EmergencyContactsbl emergencyContactsbl = new EmergencyContactsbl(ICEContactsActivity.this);
			emergencyContactsbl.deleteContactDetail(deletingMobNum.getText().toString());
			onResume();
		}
	};
	
	/**
	 * Rebuilds every row from the list. Rows are numbered from 1, and each row and its delete
	 * button take that number as their id.
	 */
	private void emergencyContactsView(List<EmergencyContactModel> list) {
		contactsContainer = (LinearLayout) findViewById(R.id.iceContactsContainner);
		contactsContainer.removeAllViews();
		int count = 1;						
		for (EmergencyContactModel ec : list) {
			RelativeLayout rl = new RelativeLayout(this);
			rl.setId(count);							
			rl.setPadding(20, 30, 20, 30);
			rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			
			TypefacedTextView name1 = new TypefacedTextView(this);
			name1.setTypeface(TypefacedTextView.createTypeface(this,TypefacedTextView.VAG_REGULAR));
			// Suffixed string hashes give the name view and the number view ids apart from the row
			// and button ids, which are plain integers.
			name1.setId((count + "a").hashCode());
			
			String fullName = ec.getName();
			// Long names are cut for display; a 20-character name shows its first 15 characters
			// plus "...".
			if (fullName.length() > 15)
				fullName = fullName.substring(0, 15) + "...";
			name1.setText(fullName);
			name1.setTextColor(Color.parseColor("#000000"));
			name1.setSingleLine(true);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			name1.setLayoutParams(layoutParams);
			if(CurrentStatus.displayDensity <= 1.5){
				name1.setTextSize(14);
			}else{
				name1.setTextSize(16);
			}
			
			Button imgButton = new TypefacedButton(this);
			// A 24dp square converted with the display density; at density 2.0 the button is 48 by
			// 48 px.
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int)(24*CurrentStatus.displayDensity),(int)(24*CurrentStatus.displayDensity));
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			imgButton.setLayoutParams(layoutParams1);
			imgButton.setBackgroundResource(R.drawable.contacts_delete);
			imgButton.setVisibility(Button.VISIBLE);
			imgButton.setId(count);
			imgButton.setGravity(Gravity.RIGHT);
			imgButton.setOnClickListener(DeleteContects);
			
			mobileNumberView = new TypefacedTextView(this);
			mobileNumberView.setTypeface(TypefacedTextView.createTypeface(this,TypefacedTextView.VAG_REGULAR));
			mobileNumberView.setId((count + "n").hashCode());
			mobileNumberView.setText(ec.getMob_no());
			mobileNumberView.setTextColor(Color.parseColor("#000000"));
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Places the number to the left of the delete button, so the button id has to be set
			// first.
			layoutParams2.addRule(RelativeLayout.LEFT_OF,imgButton.getId());
			layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			mobileNumberView.setPadding(0, 0, (int)(10*CurrentStatus.displayDensity), 0);
			mobileNumberView.setLayoutParams(layoutParams2);
			if(CurrentStatus.displayDensity <= 1.5){
				mobileNumberView.setTextSize(14);
			}else{
				mobileNumberView.setTextSize(16);
			}
			mobileNumberView.setGravity(Gravity.FILL_HORIZONTAL);
	
			name1.setSingleLine(true);
			rl.addView(name1);
			rl.addView(mobileNumberView);
			rl.addView(imgButton);
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			view.setBackgroundResource(R.drawable.form_separator);	
			contactsContainer.addView(rl);
			// Separators go only between rows; with 3 contacts, one follows row 1 and one follows
			// row 2.
			if(count < list.size())
				contactsContainer.addView(view);
			count ++;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		hideMenuOnResume();
		GoogleAnalyticsTracking gaTracking = new GoogleAnalyticsTracking();
		gaTracking.googleAnalyticsActivityTracking(this, null, "ICE SETTINGS SCREEN");
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ICEContactsActivity.this);
		alertDialog.setTitle(getResources().getString(R.string.ADD_CONTACT));
		 // The dialog's only button reopens the contact picker.
		 alertDialog.setMessage(getResources().getString(R.string.ICE_CONTACT_NO_ERROR)).setCancelable(false).setPositiveButton(getResources().getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {
							Intent i = new Intent(
									Intent.ACTION_PICK
									, ContactsContract.Contacts.CONTENT_URI
									);
							startActivityForResult(i, PICK_CONTACT);
							dialog.cancel();
						}
					});
		 // Shown only when the last pick was rejected; the flag is reset below, so the dialog
		 // appears once per failed pick.
		 if(!contactSaved)
			 alertDialog.show();
		 EmergencyContactsbl emergencyContactsbl = new EmergencyContactsbl(this);
		 emergencyContacts = emergencyContactsbl.getemergencyContactsList(ICEContactsActivity.this);
		 emergencyContactsView(emergencyContacts);
		 contactSaved = true;
		 Settingsbl settingsbl = new Settingsbl(this);
		 SettingsDetailsModel settingsDetailsModel = settingsbl.getSettingsDetails();
		 if(settingsDetailsModel!= null){
			 // The checkbox is only ever set to checked here, and doing so fires its listener,
			 // which writes 1 again.
			 if(settingsDetailsModel.getAlert() == 1){
				 automaticCheckBox.setChecked(true);
			 }
		 }
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case PERMISSION_READ_CONTACTS: {
	            if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	permissionGranted = true;
	            	Toast.makeText(getApplicationContext(), "You can now add contacts.", Toast.LENGTH_LONG).show();
	            } else {
	                Toast.makeText(getApplicationContext(), "Allow app to access contacts to use this feature.", Toast.LENGTH_LONG).show();
	                finish();
	            }
	            return;
	        }
	    }
	}
	
	
}
