/*
 * Binds each sobriety reason to a row with a checkbox, gives the family reason a richer row with a
 * photo picker, and appends a trailing "Add your own" entry. Selection lives on the model objects,
 * which the activity later counts, persists and posts. Static fields expose the reason list, the
 * image count text and the family checkbox to ReasonsSoberActivity, whose onActivityResult updates
 * them after a photo pick. In edit mode the constructor restores previously saved selections and
 * photo paths before the first bind.
 */
package com.milario.prilelix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.milario.prilelix.models.SobrietyReason;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class ReasonsSoberListAdapter extends ArrayAdapter<SobrietyReason>{

	private ReasonsSoberActivity context;
	/**
	 * Static and the same list object the activity passed in; ArrayAdapter keeps that list, so
	 * add() in getView appends to it too.
	 */
	static List<SobrietyReason> reasons;
	/**
	 * These point to the views of the last bound family row; the activity writes to them after an
	 * image pick.
	 */
	static TypefacedTextView imageCountText;
	static CheckedTextView optionCheckBox;
	
	public ReasonsSoberListAdapter(ReasonsSoberActivity context, List<SobrietyReason> stringArray, boolean editMode) {
		super(context, R.layout.ac_triggers_row, stringArray);
		this.context = context;
		ReasonsSoberListAdapter.reasons = stringArray;
		if(editMode){
			List<SobrietyReason> sobrietyReasons = SobrietyReason.getReasons(context, true);
			for(SobrietyReason sobrietyReason : sobrietyReasons){
				// Each saved reason must be present in the list, since the indexOf result is used
				// directly as an index; matching goes through the model's equals.
				SobrietyReason reason = stringArray.get(stringArray.indexOf(sobrietyReason));
				reason.setSelected(true);
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			Set<String> cravingSolutionPhotos = prefs.getStringSet("cravingSolutionPhotos", null);
			if(cravingSolutionPhotos != null && !cravingSolutionPhotos.isEmpty()){
			    int size = cravingSolutionPhotos.size();
			    // Restores the saved photos into the activity, so the count shows and the next
			    // button's photo check passes without a new pick.
			    context.selectedImagePaths = new ArrayList<String>(cravingSolutionPhotos);
			}
		}
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// A new row is inflated on every call and convertView is never reused, so no earlier
		// listener or state carries over.
		View rowView = inflater.inflate(R.layout.ac_triggers_row, parent, false);
		final SobrietyReason reason = this.getItem(position);		
		TypefacedTextView tv_triggerQues = (TypefacedTextView) rowView.findViewById(R.id.tv_triggerQues);
		CheckBox cb_triggerSelected = (CheckBox)rowView.findViewById(R.id.cb_triggerSelected);
		//check for family photos and if baseline reason then add options view as separate row
		if(reason.getReason().equals("To get closer to my family")){
			rowView = inflater.inflate(R.layout.baseline_select_more, parent, false);
			imageCountText = (TypefacedTextView)rowView.findViewById(R.id.tv_imagesAdded);
			if(context.selectedImagePaths != null){
				int imageCount = context.selectedImagePaths.size();
				if(imageCount > 0){
					// For example, a count of 1 gives "1 image selected" and 2 gives "2 images
					// selected"; with none, the layout's own text stays.
					imageCountText.setText("" + imageCount + " image" + (imageCount == 1 ? " selected":"s selected"));
				}
			}
			optionCheckBox = (CheckedTextView) rowView.findViewById(R.id.ctv_option);
			optionCheckBox.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/VarelaRound-Regular.otf"));
			optionCheckBox.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The model is flipped first and the check mark mirrors it, because the
					// activity counts selection from the model.
					reason.setSelected(!reason.isSelected());
					optionCheckBox.setChecked(reason.isSelected());
				}
			});
			optionCheckBox.setChecked(reason.isSelected());
			optionCheckBox.setCheckMarkDrawable(R.drawable.cb_darkbluebg_whitecheck);
			optionCheckBox.setText(reason.getReason());
			TypefacedButton chooseImage = (TypefacedButton)rowView.findViewById(R.id.btn_choose);
			chooseImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// requestPermissions answers asynchronously, so right after a request the flag
					// still holds its earlier value and this tap may show the toast. The first tap
					// after a grant opens the picker.
					if(PermissionManager.hasPermissions(context, ReasonsSoberActivity.storagePermissions)){
						ReasonsSoberActivity.storagePermissionGranted = true;
		            }else{
						context.requestPermissions(ReasonsSoberActivity.storagePermissions, PermissionManager.REQUEST_ID);
		            }
					if(ReasonsSoberActivity.storagePermissionGranted){
						notifyDataSetChanged();
						Intent gallery = new Intent("cunoraz.ACTION_MULTIPLE_PICK");
						context.startActivityForResult(gallery, ReasonsSoberActivity.CHOOSE_IMAGES);
					}else 
						Toast.makeText(context, "Allow app to access storage to select images from gallery.", Toast.LENGTH_LONG).show();
				}
				
			});
		}
		tv_triggerQues.setText(reason.getReason());
		tv_triggerQues.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rows at or past defaultReasonsCount open the custom-reason fragment; for
				// example, with 10 bundled reasons that is index 10 and up. The fragment's tag is
				// what onBackPressed looks for.
				if (position > (ReasonsSoberActivity.defaultReasonsCount - 1)) {
					context.getSupportFragmentManager().beginTransaction()
							.replace(android.R.id.content, new ReasonsOthersFragment(reason, ReasonsSoberActivity.adapter), "OTHER_REASONS_FRAGMENT")
							.addToBackStack(null).commit();
				}
				notifyDataSetChanged();				
			}
		});
		// Once appended, the last row is the "Add your own" entry, so it gets no checkbox.
		if(position == getCount() - 1){
			cb_triggerSelected.setVisibility(View.GONE);
		}
		// The listener is attached before setChecked below, so that call fires it with the model's
		// own value and changes nothing.
		cb_triggerSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					//check if already selected then no need to reselect it
					if (reason.isSelected()) {
						return;
					}
					reason.setSelected(true);
				}else{
					reason.setSelected(false);
				}
			}
		});
		cb_triggerSelected.setChecked(reason.isSelected());
		//check if other option is not present in the list then add it now
		if(!getItem(getCount() - 1).getReason().equals("Add your own")){
			SobrietyReason otherReason = new SobrietyReason();
			otherReason.setReason("Add your own");
			add(otherReason);
			notifyDataSetChanged();
		}
		return rowView;
	}	
}
