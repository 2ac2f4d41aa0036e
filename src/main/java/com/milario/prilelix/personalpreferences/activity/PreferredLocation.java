/*
 * Shows the user's saved drinking locations as rows, each with a nudge checkbox and a remove
 * button, above a search bar that opens the location picker. onCreateView binds the views, wires
 * the search bar, loads the list through PreferredDrinkingLocationBL, and then either shows the
 * no-data text or calls locationListView to build the rows. Ticking a checkbox writes its nudge
 * flag through the same BL, and a remove tap deletes the row's location, reloads the list and
 * redraws it. The listeners rely on the view fields and the preferredLocations field that
 * onCreateView sets first.
 */
package com.milario.prilelix.personalpreferences.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingLocationBL;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingLocationModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.dryjanuary.R;

import java.util.List;

import org.json.JSONException;

public class PreferredLocation extends Fragment {
	
		/**
		 * Host activity captured in onAttach; after the search bar launches the picker, this
		 * activity is finished.
		 */
		Activity activity;
		LinearLayout searchLayout;
		/**
		 * Re-read from the "isNetwork" default shared preference on every search tap, defaulting
		 * to false.
		 */
		boolean networkEnabled=false;
		TypefacedTextView noDataText;
		LinearLayout locationContainer;
		/**
		 * Stays null until a load succeeds; each redraw reloads it from the BL, and a failed
		 * reload keeps the previous list.
		 */
		List<PreferredDrinkingLocationModel> preferredLocations=null;
		/**
		 *Click listeners
		 **/
		private android.view.View.OnClickListener preferredLocListener = new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// locationListView sets each button's id to its location's id, so the clicked
				// view's id selects the location to delete.
				PreferredDrinkingLocationBL prefLocBL = new PreferredDrinkingLocationBL(getActivity());
				prefLocBL.deleteLocation(arg0.getId());
				// After the delete, reloads and redraws on the UI thread; removing the only
				// location leaves size 0, so the container is hidden and the no-data text shown.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try
						{
							preferredLocations=new PreferredDrinkingLocationBL(getActivity()).getPreferredLocation();
						}
						catch(Exception ex)
						{
							// The exception is reported to analytics and the old list value is
							// kept.
							new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), ex);	
						}
						if(preferredLocations.size()>0)
						{
							locationContainer.setVisibility(View.VISIBLE);
							locationContainer.removeAllViews();
							noDataText.setVisibility(View.GONE);
							locationListView();
						}
						else
						{
							noDataText.setVisibility(View.VISIBLE);
							locationContainer.setVisibility(View.GONE);
						}
					}
				});
			}						
		};
		/**
		 * The checkbox tag holds the location id, read back through toString and parseInt; the
		 * third argument is 1 when checked and 0 when unchecked, and the second is 1 either way.
		 */
		private CompoundButton.OnCheckedChangeListener forNudegListener=new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg0.isChecked())
				{
					PreferredDrinkingLocationBL prefLocBL = new PreferredDrinkingLocationBL(getActivity());
					prefLocBL.updateLocIsPreferredByID(Integer.parseInt(arg0.getTag().toString()), 1, 1);
				}
				else
				{
					PreferredDrinkingLocationBL prefLocBL = new PreferredDrinkingLocationBL(getActivity());
					prefLocBL.updateLocIsPreferredByID(Integer.parseInt(arg0.getTag().toString()), 1, 0);
				}
			}
		};
		/**
		 * Reloads the list, clears the container and appends three children per location (row,
		 * spacer, divider), so two locations give six children; callers set the container's
		 * visibility before calling.
		 */
		private void locationListView() {
			 try
				{
					preferredLocations=new PreferredDrinkingLocationBL(getActivity()).getPreferredLocation();
				}
				catch(Exception ex)
				{
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), ex);	
				}
				if(preferredLocations.size()>0)
				{
					locationContainer.removeAllViews();
					LinearLayout listLayout;
					LinearLayout drinkLayout;
					LinearLayout nameTextLayout;
					LinearLayout cbLayout;
					TextView drinkNameText;
					RelativeLayout ButtonLayout;
					CheckBox cb;
					Button addBtn;
					ImageView horizontalLine;
					for(PreferredDrinkingLocationModel loc: preferredLocations)
					{
						listLayout = ViewStyle.drink_list_container(new LinearLayout(getActivity()));
						listLayout.setClickable(true);
						listLayout.setBackgroundResource(R.drawable.list_layout_selector);
						// Hides the soft keyboard on any touch and returns false, so the touch
						// still goes on to the row's click and selector handling.
						listLayout.setOnTouchListener(new View.OnTouchListener() 
						{
						    @Override
						    public boolean onTouch(View v, MotionEvent event)
						    {
						    	SoftKeyboardStateHelper.hideSoftKeyboard(v);
						        return false;
						    }
						});
						drinkLayout = ViewStyle.drink_list_in_preferred_drinks(new LinearLayout(getActivity()));
						nameTextLayout = ViewStyle.location_preferred(new LinearLayout(getActivity()));
						cbLayout = ViewStyle.preferred_location_list_cb(new LinearLayout(getActivity()));
						cb = ViewStyle.locaion_check_box_for_nudge(getActivity());
						// The nudge listener parses this tag back into the location id.
						cb.setTag(loc.getPreferred_drinking_location_id());
						// Checked when is_for_nudge is above zero; the state is set before the
						// listener is attached, so building the row triggers no database update.
						cb.setChecked(loc.getIs_for_nudge()>0?true:false);
						cb.setOnCheckedChangeListener(forNudegListener);
						cbLayout.addView(cb);
						drinkLayout.addView(cbLayout);
						drinkNameText = ViewStyle.drink_list_drink_text(getActivity());
						// Shows the custom name unless it is null or the text "null" in any case,
						// falling back to the location's name.
						drinkNameText.setText(loc.getCustom_name()!=null && !loc.getCustom_name().equalsIgnoreCase("null")?loc.getCustom_name():loc.getName());
						nameTextLayout.addView(drinkNameText);
						drinkLayout.addView(nameTextLayout);
						ButtonLayout= ViewStyle.drink_list_drinkinfo_Right_in_preferred_drinks(new RelativeLayout(getActivity()));
						ButtonLayout.setGravity(Gravity.CENTER);
						addBtn = ViewStyle.add_button_in_drink_preference(getActivity());
						addBtn.setText(getResources().getString(R.string.ADD));
						addBtn.setBackgroundResource(R.drawable.list_button_hover_selector);
						// This second setText replaces the first, so the button shows the REMOVE
						// string.
						addBtn.setText(getResources().getString(R.string.REMOVE));
						addBtn.setOnClickListener(preferredLocListener);
						// The remove listener reads this id to know which location to delete.
						addBtn.setId(loc.getPreferred_drinking_location_id());
						ButtonLayout.addView(addBtn);
						drinkLayout.addView(ButtonLayout);
						listLayout.addView(drinkLayout);
						locationContainer.addView(listLayout);
						horizontalLine = (ImageView) ViewStyle.horizontalSpliter(new ImageView(getActivity()));
						locationContainer.addView(ViewStyle.spacer(getActivity()));
						locationContainer.addView(horizontalLine);
					}
				}
		}
		public static Fragment newInstance(Context context) {
			return new PreferredLocation();
	    }
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.activity = activity;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.preferred_location, null);
			searchLayout=(LinearLayout)rootView.findViewById(R.id.llSearchLocation);
			noDataText=(TypefacedTextView)rootView.findViewById(R.id.noData);
			locationContainer=(LinearLayout)rootView.findViewById(R.id.linearLayoutLocationContainer);
			noDataText.setVisibility(View.GONE);
			searchLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
					networkEnabled=sharedPref.getBoolean("isNetwork", false);
					if(networkEnabled)
					{
						System.gc();
						// Scans the system shared library names for one entry and stops at the
						// first match.
						final String []pkList = getActivity().getPackageManager().getSystemSharedLibraryNames();
						boolean isOnline=false;
						for (String s : pkList){
					        if("com.here.android".equals(s)){
					        	isOnline=true;
					        	break;
					        }
					    }
						Intent intent1;
						if(isOnline){
							intent1=new Intent(getActivity(), LocationPickerActivityAPI.class);
						}else{
							intent1=new Intent(getActivity(), LocationPickerActivityAPI.class);
						}
				    	// The host activity is finished right after the picker starts, so leaving
				    	// the picker does not return to this screen.
				    	startActivity(intent1);
				    	activity.finish();
					}
					else
						NetworkSettings.networkCheckingDialogBox(getActivity());
				}
			});
			try
			{
				preferredLocations=new PreferredDrinkingLocationBL(getActivity()).getPreferredLocation();
			}
			catch(Exception ex)
			{
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), ex);	
			}
			// The null check covers a first load that threw before preferredLocations was ever
			// assigned.
			if(preferredLocations!=null && preferredLocations.size()>0)
			{
				locationContainer.setVisibility(View.VISIBLE);
				locationContainer.removeAllViews();
				noDataText.setVisibility(View.GONE);
				locationListView();
			}
			else
			{
				noDataText.setVisibility(View.VISIBLE);
				locationContainer.setVisibility(View.GONE);
			}
			return rootView;
		}
	
}
