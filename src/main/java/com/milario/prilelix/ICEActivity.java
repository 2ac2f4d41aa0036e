/*
 * Shows the emergency (ICE) screen. It has a map centred on the device's location, a button that
 * sends the ICE message to saved emergency contacts, and dialogs that lead the user to add a
 * contact. A contact picked in the phone's contacts app returns through onActivityResult, which
 * stores its first phone number as an emergency contact and sets contactSaved or contactValid.
 * onResume rereads the stored contact list and then acts on those flags: a fresh save sends the
 * alert at once, and an invalid pick reopens the picker. Without a SIM, both sending and adding
 * route to ICEContactsActivity instead of the system picker.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.milario.prilelix.alert.bl.EmergencyContactsbl;
import com.milario.prilelix.alert.model.EmergencyContactModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.user.activity.ICEContactsActivity;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ICEMessageFunction;
import com.milario.prilelix.utilities.LocationHelper;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

public class ICEActivity extends ActivityBase {
	
	/**
	 * Request code for the system contact picker. onActivityResult does not check it and treats
	 * any OK result as a picked contact.
	 */
	private static final int PICK_CONTACT = 1;
	/**
	 * Replaced with the stored list in every onResume; its size decides whether sending is
	 * possible.
	 */
	List<EmergencyContactModel> emergencyContacts = new ArrayList<EmergencyContactModel>();
	/**
	 * Set false in onActivityResult when the picked contact lacks a name or phone number; onResume
	 * then shows the retry dialog and resets it to true.
	 */
	boolean contactValid = true;
	/**
	 * Set after a contact is stored; the next onResume sends the alert once and clears it.
	 */
	boolean contactSaved = false;
	

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}
	
	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}
	
	/**
	 * Returns the network provider's last known fix. When there is none, it returns null and asks
	 * for a single update. When that update arrives, the listener draws the marker on the map
	 * itself, so callers only handle the immediate result.
	 */
	@SuppressWarnings("deprecation")
	public Location getLocation(Context context) {
	    @SuppressWarnings("static-access")
		LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
	    // Only the network provider is queried, so a GPS-only fix is not used here.
	    String provider = locationManager.NETWORK_PROVIDER;
	    Location location = locationManager.getLastKnownLocation(provider);
	    if (location == null) {
	        locationManager.requestSingleUpdate(provider, new LocationListener() {

	            @Override
	            public void onStatusChanged(String provider, int status, Bundle extras) {}

	            @Override
	            public void onProviderEnabled(String provider) {}

	            @Override
	            public void onProviderDisabled(String provider) {}

	            @Override
	            public void onLocationChanged(Location location) {

	                if(location!=null){
	                final LatLng latlngs = new LatLng(location.getLatitude(), location.getLongitude());

	                SupportMapFragment supportMapFragment =  ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
	                supportMapFragment.getMapAsync(new OnMapReadyCallback() {


	                    @Override
	                    public void onMapReady(GoogleMap googleMap) {

	                        googleMap.clear();

	                        googleMap.addMarker(new MarkerOptions()
	                                .position(latlngs));

	                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlngs, 15));

	                        // The camera is placed at zoom 15 at once, then animated out to 14
	                        // over 5000 ms.
	                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 5000, null);

	                    }
	                });

	                }

	            }
	        }, null);
	    }
	    return location;
	}
	@SuppressWarnings("deprecation")
	@Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data); 
		if (resultCode == Activity.RESULT_OK)
			try {
				Uri contactData = data.getData();
				//to fetch entire details
				Cursor c = managedQuery(contactData, null, null, null, null);
				ContentResolver cr = getContentResolver();
				if (c.moveToFirst()) {
					String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					
					// The _ID of the picked row selects that contact's phone and email rows.
					Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?",new String[] { id }, null);
					
					Cursor emails = null;
					try {
					emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);
		 
					String mob = null;
					String name = null, email = null;
	 
					// Contact person's name from the first phone entry
					if (phones.moveToFirst()) {
						name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						
						// Get contact number
						mob = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					// The loop runs over all email rows, so the value kept is the last one; a
					// contact with no email keeps null.
					while (emails.moveToNext()) {
						// Get email
						email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						if (email != null) {
						} else
							Log.i("Error: ", "Email not exists");
					}
					// The in-memory list is emptied here; onResume reloads it from storage.
					emergencyContacts.clear();
					
					if (name != null && mob != null) {
						contactValid = true;
						contactSaved = true;
						EmergencyContactModel emergencyContactModel = new EmergencyContactModel(MeSession.currentUserModel.getU_id(), name, mob, email, 0, CurrentStatus.generateUuid(this));
						
						EmergencyContactsbl emergencyContactsbl = new EmergencyContactsbl(this);
						// A row id above 0 means the number is already stored, so the existing row
						// is updated instead of a second one being added.
						if(emergencyContactsbl.getRowIDByMobNum(emergencyContactModel.getMob_no()) >0){
							emergencyContactsbl.updateEmergencyContacts(emergencyContactModel);
						}else{
							emergencyContactsbl.insertEmergencyContacts(emergencyContactModel);
						}
					} else
						contactValid = false;
					// onResume is called directly so the saved or invalid contact is handled at
					// once. When the system's own onResume follows on return, both flags are
					// already reset, so the alert is not sent twice.
					onResume();
					} finally {
						if (phones != null)
							phones.close();
						if (emails != null)
							emails.close();
					}
				}
			} catch (IllegalArgumentException ie) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, ie);
			} catch (Exception e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
			}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        CurrentStatus.checkNGetDisplayMetrics(this);

        // Screens 480 or less in height drop the title bar and go fullscreen; requestWindowFeature
        // must run before setContentView.
        if(CurrentStatus.displayHeight<=480f) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.ice_api_11);


     // To change theme according to the solution package
       PrileLixProperties.APP_PACKAGE = getApplicationContext().getPackageName();
       // Only the SDAAT package gets the purple dashboard; the Prilelix package and any other
       // package keep the layout's background.
       if (!PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_PRILELIX))) {
    	   if (PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_SDAAT))) {
    		   ((RelativeLayout) findViewById(R.id.rlDashboard)).setBackgroundResource(R.color.purple_dashboard);
       		}
       }
       // Home Button
       ImageButton ibHome = (ImageButton) findViewById(R.id.ibHome);
       ibHome.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				onBackPressed();
   			}
   		});
		
		String str = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Provider", null);
		// The dialog is shown unless the saved "Provider" preference is "gps", ignoring case; an
		// unset preference also triggers it.
		if ((str != null && !str.equalsIgnoreCase("gps")) || str == null) {
			NetworkSettings.gpsCheckingDialogBox(this);
		}
		// Permit all operations on the main thread
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	StrictMode.setThreadPolicy(policy);
	
	// Clinical builds override the dashboard colour, home icon and title colour, so this must run
	// after the package check above.
	if(SolutionType.isClinical()){
		((RelativeLayout) findViewById(R.id.rlDashboard)).setBackgroundColor(Color.parseColor("#FDFBFB"));
		ibHome.setImageResource(R.drawable.icon_clinical_flat);
		((TextView) findViewById(R.id.txtRegTitle)).setTextColor(Color.parseColor("#999797"));
	}
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so it does nothing here; all other keys go to the base class.
		switch(keyCode){
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Rebuilds the screen state on each resume. It centres the map, rewires listeners and reloads
	 * emergency contacts, then consumes the flags left by onActivityResult. Listeners are
	 * reassigned each time, so they capture this call's TelephonyManager, contact list and dialog
	 * builders.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hideMenuOnResume();
		Location loc;
		new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(this, null, "ICE SCREEN");
		new LocationHelper().currentLoc(this);
		loc = getLocation(this);
		
		// A null location is not an error here: getLocation has already requested an update that
		// draws the map when it arrives.
		if (loc != null) {
			
            final LatLng latlngs = new LatLng(loc.getLatitude(), loc.getLongitude());

            SupportMapFragment supportMapFragment =  ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {


                @Override
                public void onMapReady(GoogleMap googleMap) {

                    googleMap.clear();

                    googleMap.addMarker(new MarkerOptions()
                            .position(latlngs));

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlngs, 15));

                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 5000, null);

                }
            });

			
		}
		
		ImageButton btnMyLoc = (ImageButton)findViewById(R.id.btnMyLoc);
		btnMyLoc.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				final Location loc;
				
				loc = getLocation(ICEActivity.this);
				// Unlike onResume, this handler does not clear the map first, so each click with a
				// known location adds another marker.
				if (loc != null) {
                    final SupportMapFragment supportMapFragment =  ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
                    supportMapFragment.getMapAsync(new OnMapReadyCallback() {


                        @Override
                        public void onMapReady(GoogleMap googleMap) {

                            LatLng latlngs = new LatLng(loc.getLatitude(), loc.getLongitude());

                            googleMap.addMarker(new MarkerOptions().position(latlngs));

                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlngs, 15));


                        }
                    });
				}
			}
		});

		
		//Hide the Soft Keyboard if clicked anywhere in the screen
		findViewById(android.R.id.content).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						SoftKeyboardStateHelper.hideSoftKeyboard(v);
						// Returning false lets touches keep reaching the view after the keyboard
						// is hidden.
						return false;
					}
				});
		// Emergency Contacts Pick Up
		AlertDialog.Builder pickFromContactAlert = new AlertDialog.Builder(this);
		// Shown when a SIM is present but no contacts are stored. Its positive button opens the
		// system contact picker, whose result arrives in onActivityResult.
		pickFromContactAlert.setTitle(getResources().getString(R.string.ADD_CONTACT)).setMessage(getResources().getString(R.string.ADD_MOB_CONTACTS)).setCancelable(false).setPositiveButton(getResources().getString(R.string.CONTACTS),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
								startActivityForResult(contactPickerIntent, PICK_CONTACT);
							}
						}).setNegativeButton(getResources().getString(R.string.CANCEL),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		// Emergency Contacts screen, used when there is no SIM card
				AlertDialog.Builder pickFromContactAlertAPILevelMarshMallow = new AlertDialog.Builder(this);
				// Shown instead when no SIM is detected. It opens ICEContactsActivity rather than
				// the picker, and FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already
				// on top.
				pickFromContactAlertAPILevelMarshMallow.setTitle(getResources().getString(R.string.ADD_CONTACT)).setMessage(getResources().getString(R.string.ADD_MOB_CONTACTS)).setCancelable(false).setPositiveButton(getResources().getString(R.string.CONTACTS),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {

								Intent goEmergencyActivity = new Intent(ICEActivity.this,ICEContactsActivity.class);
								goEmergencyActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						      	startActivity(goEmergencyActivity);
							}
						}).setNegativeButton(getResources().getString(R.string.CANCEL),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				
				TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		    	 // Emergency Contacts Pick Up Scenario
		        EmergencyContactsbl savedEmergencyContactsbl = new EmergencyContactsbl(this);
				// Must be loaded before the contactSaved check and the send button, because both
				// decide by its size.
				emergencyContacts = savedEmergencyContactsbl.getemergencyContactsList(this);
				
		 // Send ICE automatically after saving the emergency contact information
		if (contactSaved) {
			// Same decision as the send button. With a SIM and at least one contact, the shared
			// sent flag is cleared and the alert goes out. With a SIM and no contacts, the picker
			// dialog opens. Without a SIM, the contacts-screen dialog opens.
			if(mTelephonyMgr.getSimState()!= TelephonyManager.SIM_STATE_ABSENT){
				if(emergencyContacts.size() > 0){
					PrileLixProperties.ICE_ALERT_SENT = false;
					new ICEMessageFunction().sendICEMEssageOnBtnClick(this);
				}else{
				 pickFromContactAlert.show();
				}
			}else{
				 pickFromContactAlertAPILevelMarshMallow.show();
			}
			// Cleared here so the automatic send happens once per saved contact and not on later
			// resumes.
			contactSaved = false;
		}
				
		ImageButton btnMenu =  (ImageButton) findViewById(R.id.ibMenu);
		
		if(SolutionType.isClinical()){
			btnMenu.setImageResource(R.drawable.clinical_menu);
			// Clinical builds use a 50 x 17 dp menu icon, converted to pixels for the current
			// screen density.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtilities.pxFromDp(getResources(), 50), ViewUtilities.pxFromDp(getResources(), 17));
	 		btnMenu.setLayoutParams(layoutParams);
		}
		
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		
		LinearLayout llMenu = (LinearLayout)findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		
		// Send button
		LinearLayout sendICE = (LinearLayout) findViewById(R.id.ibSendAlert);
		sendICE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

		// The SIM state is read from the manager obtained in onResume, and the decision follows
		// the same three cases as the automatic send after a save.
		if(mTelephonyMgr.getSimState()!= TelephonyManager.SIM_STATE_ABSENT){
					if(emergencyContacts.size() > 0){
						PrileLixProperties.ICE_ALERT_SENT = false;
						new ICEMessageFunction().sendICEMEssageOnBtnClick(ICEActivity.this);
					}else{
						pickFromContactAlert.show();
					}
			}else{
				pickFromContactAlertAPILevelMarshMallow.show();
			}
			}
		});
		
		
		
		// Shown when the last pick lacked a name or number; OK opens the picker again and closes
		// this dialog.
		AlertDialog.Builder contactAlert2 = new AlertDialog.Builder(this);
		contactAlert2.setTitle(getResources().getString(R.string.ADD_CONTACT)).setMessage(getResources().getString(R.string.ICE_CONTACT_NO_ERROR)).setCancelable(false).setPositiveButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
								startActivityForResult(contactPickerIntent,PICK_CONTACT);
								dialog.cancel();
							}
						});
		if (!contactValid)
			contactAlert2.show();
		// Reset so the error dialog appears only on the first resume after a failed pick.
		contactValid = true;
	}

	
	
}
