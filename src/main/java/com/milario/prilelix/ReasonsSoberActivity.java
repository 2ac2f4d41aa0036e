/*
 * Lets the user pick reasons for staying sober from a list, optionally attach family photos, then
 * saves and posts the choices. The list comes from stored reasons or, when none are stored, from a
 * bundled JSON asset. It is shown through ReasonsSoberListAdapter, which shares static fields with
 * this activity so each side can read the other's state. The next button validates the selection,
 * persists every reason except the "Add your own" placeholder, and posts the selected ones. In
 * onboarding mode it then records progress and moves to ACTriggersActivity; an "editMode" extra
 * turns it into a save-and-close screen.
 */
package com.milario.prilelix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cunoraz.pickImages.CustomGallery;
import com.milario.prilelix.models.SobrietyReason;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.dryjanuary.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReasonsSoberActivity extends FragmentActivity {
	/**
	 * Stays null until photos are picked, or until the adapter restores the saved set in edit
	 * mode; the next button requires it to be non-empty when the family reason is selected.
	 */
	List<String> selectedImagePaths;
	private ListView reasonsList;	
	/**
	 * Static so the adapter's image button can set and read it; it keeps its value across activity
	 * instances.
	 */
	static boolean storagePermissionGranted = false;
	/**
	 * Static so the adapter can hand it to ReasonsOthersFragment; each onCreate replaces it.
	 */
	static ReasonsSoberListAdapter adapter;
	/**
	 * Set only when reasons are seeded from the asset; the adapter treats rows at or past this
	 * index as user-added.
	 */
	static int defaultReasonsCount = 0;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	// Images select from device
	public static final int CHOOSE_IMAGES = 323;
	static final String[] storagePermissions = new String[]{ 
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reasons_to_stay_sober);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();		
		
		reasonsList = (ListView) findViewById(R.id.lv_reasons);
		List<String> tempList;
		tempList = new ArrayList<String>();
		// Stored reasons come first; the bundled asset only seeds the list when nothing has been
		// stored yet.
		List<SobrietyReason> reasons = SobrietyReason.getReasons(this, false);
		if(reasons.isEmpty()){
			try{			
				AssetManager assetManager = getAssets();
				InputStream inputStream = assetManager.open("reasons.json");
				// The asset is read in one call sized by available(); any failure here leaves the
				// list empty and is only logged.
				int size = inputStream.available();			
				byte[] buffer = new byte[size];
				inputStream.read(buffer);
				inputStream.close();
				JSONArray reasonsJsonArray = null;
				reasonsJsonArray = new JSONArray(new String(buffer, "UTF-8"));
				defaultReasonsCount = reasonsJsonArray.length();
				for(int i = 0;i < defaultReasonsCount;i++){
					JSONObject obj = reasonsJsonArray.getJSONObject(i);
					SobrietyReason reason = new SobrietyReason();
					reason.initWithJSON(obj);							
					reasons.add(reason);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The same extra drives both the adapter's preselection of saved reasons and the button's
		// Save label.
		boolean otherPickerMode = getIntent().getBooleanExtra("editMode", false);
		adapter = new ReasonsSoberListAdapter(this, reasons, otherPickerMode);
		reasonsList.setAdapter(adapter);
		TypefacedTextView nextButton = (TypefacedTextView)findViewById(R.id.tv_next);
		if(otherPickerMode){
			nextButton.setText("Save");
		}
		nextButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//if selected anyone of the reasons, go to next page
				int noOfReasonsSelected = 0;
				for(SobrietyReason _reason:adapter.reasons){
					if(_reason.isSelected()){
						noOfReasonsSelected++;
					}
				}
				// One selected reason is not enough: for example, a single checked row gives
				// noOfReasonsSelected 1 and only shows the toast.
				if (noOfReasonsSelected <= 1) {
					Toast.makeText(ReasonsSoberActivity.this, "Please select at least 2 reasons to stay sober.", Toast.LENGTH_LONG).show();
					return;
				} else {
					SobrietyReason reason = new SobrietyReason();	
					reason.setReason("To get closer to my family");
					// getPosition finds the row through the list's indexOf, and so through the
					// model's equals, using a probe that carries only the reason text. When the
					// family reason is unselected, photos are not required: reasons are saved and
					// posted, and the screen moves on only if the post succeeds.
					if (adapter.getItem(adapter.getPosition(reason)).isSelected() == false) {
						for(SobrietyReason _reason : adapter.reasons){
							if(!_reason.getReason().equals("Add your own")){
								// Reasons without an id get one before persist, so each stored
								// reason has a uuid; the "Add your own" placeholder is never
								// stored.
								if(StringTools.isEmpty(_reason.getUuid())){
									_reason.setUuid(CurrentStatus.generateUuid(ReasonsSoberActivity.this));
								}
								_reason.persist(ReasonsSoberActivity.this, false);
							}
						}
						submitReasonsToPlatform();
						return;
					}else if (selectedImagePaths == null || selectedImagePaths.size() <= 0) {
						Toast.makeText(ReasonsSoberActivity.this, "Please select at least 1 family photo.", Toast.LENGTH_LONG).show();
						return;
					}
					Set<String> cravingSolutionPhotos = new HashSet<String>(selectedImagePaths);
					// Only staged on the editor; it is written by the commit in
					// submitReasonsToPlatform on success, or by the commit below.
					editor.putStringSet("cravingSolutionPhotos", cravingSolutionPhotos);
					for(SobrietyReason _reason : adapter.reasons){
						if(!_reason.getReason().equals("Add your own")){
							if(StringTools.isEmpty(_reason.getUuid())){
								_reason.setUuid(CurrentStatus.generateUuid(ReasonsSoberActivity.this));
							}
							_reason.persist(ReasonsSoberActivity.this, false);
						}
					}
					submitReasonsToPlatform();
					// A post that succeeded has already moved on to the next screen.
					if(isFinishing()){
						return;
					}
					// Reached only when the post did not succeed: progress is still recorded and
					// the flow continues, unlike the branch without photos.
					if(!getIntent().getBooleanExtra("editMode", false)){
						editor.putInt("postRegistrationLevel", 3);
					}
					editor.commit();
					if(!getIntent().getBooleanExtra("editMode", false)){
						Intent intent;			
						intent = new Intent(ReasonsSoberActivity.this, ACTriggersActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
					}
					finish();
				}
			}
		});
	}
	
	// Send selected reasons to back end
	private void submitReasonsToPlatform() {
		//post selected reasons on back end
		HashMap<String, String> postRequestData = new HashMap<String, String>();
		//collect selected reasons to send to back end
		JSONArray reasonsQueue = new JSONArray();
		// Only selected reasons go out, as one JSON array string under the "reasons" form field,
		// with the placeholder row excluded.
		if(adapter.reasons != null){
			for(SobrietyReason _reason : adapter.reasons){
				try {
					if(_reason.isSelected() && !_reason.getReason().equals("Add your own")){
						reasonsQueue.put(_reason.toJSONObject());
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}			
			postRequestData.put("reasons", reasonsQueue.toString());
			try {					
				// The call returns its reply directly, and that reply decides navigation. A null
				// or non-success reply, or any exception, is only logged. This leaves the editor
				// uncommitted and the activity open, which the caller detects through isFinishing.
				JSONObject response = HttpRequester.HttpPostRequest(this, "https://portal.example/clinical/sobrietyReasons", postRequestData, true, true);
				if(response.getString("status").equals("success")){
					if(!getIntent().getBooleanExtra("editMode", false)){
						editor.putInt("postRegistrationLevel", 3);										
					}
					editor.commit();
					if(!getIntent().getBooleanExtra("editMode", false)){
						Intent intent;			
						intent = new Intent(ReasonsSoberActivity.this, ACTriggersActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PermissionManager.REQUEST_ID:
			// Only the first result is checked, matching the single-entry storagePermissions. The
			// flag is read on the next tap of the choose button, because granting does not open
			// the gallery by itself.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){				
				storagePermissionGranted = true;
				Toast.makeText(getApplicationContext(),  "You can now select images from gallery.", Toast.LENGTH_LONG).show();
			}else{
				storagePermissionGranted = false;
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each pick replaces any earlier selection rather than adding to it.
		if (requestCode == CHOOSE_IMAGES && resultCode == Activity.RESULT_OK) {
			selectedImagePaths = new ArrayList<String>();
			String[] all_path = data.getStringArrayExtra("all_path");
			//CustomGallery items for the picked image paths
			ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();
			for (String string : all_path) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = string;
				selectedImagePaths.add(string);
				dataT.add(item);
			}
			SobrietyReason reason;
			//ensure that if any image has been selected then one of baseline conditions must have been selected
			if(selectedImagePaths.size() == 0){
				// imageCountText and optionCheckBox are the views of the most recently bound
				// family row, held statically by the adapter.
				adapter.imageCountText.setText("No images selected");
			}else if (selectedImagePaths.size() == 1) {
				adapter.imageCountText.setText(selectedImagePaths.size() + " image selected");
				// With one image, an already checked option returns early. Otherwise the checkbox
				// and the model are both marked; for example, 3 paths give "3 images selected" and
				// the family reason becomes selected.
				if (adapter.optionCheckBox.isChecked() == true) {
					return;
				}
				adapter.optionCheckBox.setChecked(true);
				reason = new SobrietyReason();
				reason.setReason("To get closer to my family");
				adapter.getItem(adapter.getPosition(reason)).setSelected(true);
			}
			else{
				adapter.imageCountText.setText(selectedImagePaths.size() + " images selected");
				if (adapter.optionCheckBox.isChecked() == false) {					
					adapter.optionCheckBox.setChecked(true);
				}
				reason = new SobrietyReason();
				reason.setReason("To get closer to my family");
				adapter.getItem(adapter.getPosition(reason)).setSelected(true);
			}
		}
	}
	@Override
	public void onBackPressed() {
		boolean isBackkButtonPressAllowed = true;
		//checking that if other reasons, then allow to press back button
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("OTHER_REASONS_FRAGMENT");
		// A visible custom-reason fragment is closed first and consumes the press. Outside edit
		// mode, back is otherwise ignored, so onboarding cannot be left this way.
		if (fragment != null && fragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			isBackkButtonPressAllowed = false;
		}
		if(isBackkButtonPressAllowed && getIntent().getBooleanExtra("editMode", false))
			super.onBackPressed();		
	}
}
