/*
 * Lets the user find a place on a map and use it, either by typing a search sent to Google Places
 * autocomplete or by picking one of up to five recent locations read from the local SQLite
 * database. Searches are debounced on a one-thread scheduler and run in an AsyncTask off the main
 * thread. Results come back through runOnUiThread, which rebuilds a list of rows; tapping a row
 * clears the map, drops one marker with a custom info window and centers the camera on it.
 * Clicking that info window either returns the place to the add-drink caller with result code 101
 * or opens a dialog that saves it as a preferred drinking location. The map arrives
 * asynchronously, so the map field stays null until onMapReady runs, and the map, result list and
 * no-result panels are switched by hand.
 */
package com.milario.prilelix.personalpreferences.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.database.SQLiteDataSource;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingLocationBL;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingLocationModel;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ICEMessageFunction;
import com.milario.prilelix.utilities.LocationHelper;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.Spinner2;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.gmarz.googleplaces.GooglePlaces;
import org.gmarz.googleplaces.models.AutoCompletePlace;
import org.gmarz.googleplaces.models.Place;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPickerActivityAPI extends ActivityBase
{

	LinearLayout mapContainer;
	LinearLayout locationListContainer;
	TypefacedEditText searchEditText;
	TypefacedButton searchButton;
	private GoogleMap map;
	LinearLayout locationListLayout;
	/**
	 * Shown by the list builders when a result list is empty, and by the autocomplete row listener
	 * when geocoding a name fails.
	 */
	LinearLayout noLocationView;
	private Spinner2 favLocationSpinner;
	
	/**
	 * Full Place results drawn by locationListView; postData clears this before each search, and
	 * locationSelectListener looks an entry up by the tapped row's id.
	 */
	List<Place> places = new ArrayList<Place>();
	/**
	 * Replaced by each autocomplete request on the background thread, then read on the UI thread
	 * by autoCompleteLocationListView and by its row listener, which looks entries up by the
	 * tapped row's id.
	 */
	List<AutoCompletePlace> autoCompletePlaces = new ArrayList<AutoCompletePlace>();
	
	ProgressBar progressBar;
	
	Bundle intentExtras;
	/**
	 * Filled once in onCreate by getFavouriteLocations; the spinner holds the display labels of
	 * these same entries in the same order.
	 */
	List<FavouriteLocation> favouriteLocations = new ArrayList<FavouriteLocation>();
	/**
	 * Last known fix read in onCreate; onMapReady and the current-location task both mark this
	 * value instead of asking for a new fix.
	 */
	Location currentLocation = null;
	/**
	 * Counts spinner callbacks so the first one, which the spinner sends for its initial selection
	 * once the adapter is set, is not taken as a user pick.
	 */
	int selectionCount = 0;
	
	/**
	 * True only when the CALLING_ACTIVITY extra equals AddDrinkActivity, ignoring case. Then a
	 * pick returns latitude, longitude and name to the caller instead of opening the naming
	 * dialog, and back simply finishes.
	 */
	boolean calledFromAddDrink = false;
	
	/**
	 * Debounces typing: each change cancels the search still waiting and schedules a new one a
	 * second later, so only text left after a one-second pause reaches Google Places. For example,
	 * typing "pub" quickly schedules three searches, but the first two are cancelled before they
	 * run. An emptied field schedules nothing and goes straight back to the map.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) 
        {
			if(pendingSearch != null){
        		pendingSearch.cancel(true);
        	}
			
        	if(searchEditText.getText().toString().length() > 0)
            {
        		// The runnable runs on the scheduler thread and reads the field's text at that
        		// moment, not the text present when it was scheduled.
        		pendingSearch = scheduler.schedule(new Runnable() 
				{   
                	
                    @Override
                    public void run() 
                    {
                    	MyAsyncTaskName myAsynctask = new MyAsyncTaskName();
            			myAsynctask.execute(searchEditText.getText().toString());
                    }
                }, 1000L, TimeUnit.MILLISECONDS);
            }
            else
            {
            	// Posts the switch back to the map, with the result list and no-result view
            	// hidden.
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mapContainer.setVisibility(LinearLayout.VISIBLE);
						myLocationButton.setVisibility(ImageButton.VISIBLE);
						
						locationListContainer.setVisibility(LinearLayout.GONE);
						noLocationView.setVisibility(LinearLayout.GONE);
					}
				});
            }
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	ImageButton myLocationButton;
	/**
	 * A single thread, so scheduled searches start one after another; onDestroy shuts it down.
	 */
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * The only handle on the waiting search. The watcher, the keyboard search action and the
     * search button each cancel it before scheduling their own, so at most one scheduled search
     * waits at a time.
     */
    ScheduledFuture pendingSearch;
    
	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}
	
	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}
	
	//check for preferred drinking locations from the database
	private List<FavouriteLocation> getFavouriteLocations()
	{
		// Builds at most five entries: non-archived preferred locations, newest first, then, if
		// fewer than five, plain rows from the location table whose name is not "unknown". For
		// example, three preferred rows leave a LIMIT of 5 - 3 = 2 on the second query. On any
		// exception the error goes to analytics and whatever was read so far is returned.
		List<FavouriteLocation> favouriteLocations = new ArrayList<FavouriteLocation>();
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try
		{
			// Opens its own connection; the finally block closes it and any cursor still open, on
			// success or failure.
			db = new SQLiteDataSource(this).openWritableDatabase(); 
			
			String query = "SELECT name, custom_name, latitude, longitude FROM preferred_drinking_location WHERE archived = 0 ORDER BY created_date DESC LIMIT 5";
			
			cursor = db.rawQuery(query, null);
			
			if(cursor != null)
			{
				while(cursor.moveToNext())
				{
					FavouriteLocation location = new FavouriteLocation();
					
					location.setName(cursor.getString(cursor.getColumnIndex("name")));
					location.setCustomName(cursor.getString(cursor.getColumnIndex("custom_name")));
					// Coordinates are read as float, so they carry single precision into the map
					// and into the JSON returned to the caller.
					location.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
					location.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
					
					favouriteLocations.add(location);
				}
			}
			
			cursor.close();
			
			if(favouriteLocations.size() < 5) // need more
			{
				// LOWER makes the exclusion ignore case, so "Unknown" and "UNKNOWN" are skipped
				// too.
				cursor = db.rawQuery("SELECT name, latitude, longitude FROM location WHERE LOWER(name) != 'unknown' LIMIT " + (5 - favouriteLocations.size()), null);
				
				if(cursor != null)
				{
					while(cursor.moveToNext())
					{
						FavouriteLocation location = new FavouriteLocation();
						
						location.setName(cursor.getString(cursor.getColumnIndex("name")));
						// These rows have no custom name column, so the name fills both fields and
						// becomes the spinner label.
						location.setCustomName(cursor.getString(cursor.getColumnIndex("name")));
						location.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
						location.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
						
						favouriteLocations.add(location);
					}
				}
			}
			
			cursor.close();
		}
		catch(Exception exception)
		{
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, exception);
		}
		finally
		{
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		
		return favouriteLocations;
	}
	
	//navigate to a preferred drinking location from the list view
	private void gotoLocationOnMap(final FavouriteLocation location)
	{
		// Shows the map panel first, then draws on it; map is not null-checked here, so it must
		// already be set.
		locationListContainer.setVisibility(LinearLayout.GONE);
		mapContainer.setVisibility(LinearLayout.VISIBLE);
		myLocationButton.setVisibility(ImageButton.VISIBLE);
		
		runOnUiThread(new Runnable() 
		{
			 
            @Override
            public void run() 
            {		
            	// Clears earlier markers so only this location is marked.
            	map.clear();
            	
            	LatLng place = new LatLng(location.getLatitude(),location.getLongitude());
                
                MarkerOptions marker = new MarkerOptions().position(place);
    			
                marker.title(location.getCustomName());
                marker.snippet(location.getCustomName());
                
                Marker m = map.addMarker(marker);
                 
                // Zoom 10 centers the camera on the location at roughly city scale.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 10));
                // The adapter is set on the whole map and replaces any earlier one. getInfoWindow
                // returns null, so the default frame is kept and only the contents come from
                // custom_loc_info_window.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                	 
                    @Override
                    public View getInfoWindow(Marker infoMarker) {
                        return null;
                    }
             
                    @Override
                    public View getInfoContents(final Marker infoMarker) {
                        View v = getLayoutInflater().inflate(R.layout.custom_loc_info_window, null);
                 
       
                        TextView tvTitle = ((TextView) v.findViewById(R.id.title));
                        tvTitle.setText(location.getCustomName());
                        ImageButton infoButton = (ImageButton) v.findViewById(R.id.badge); 
                       
                        infoButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The badge shows the full name as a long toast.
								Toast.makeText(getApplicationContext(), location.getCustomName() , Toast.LENGTH_LONG).show();					
							}
						});
                 
                        return v;
                    }
                });
			
                // Opens the info window at once, so the user can tap it to pick the place.
                m.showInfoWindow();
            }
        });
        
        
	}
	
	//when multiple locations with the same or similar name exists in google places
	public void autoCompleteLocationListView()
	{
		// Hides the map and the my-location button while results are shown; back handling and
		// onResume restore them.
		mapContainer.setVisibility(LinearLayout.GONE);
		myLocationButton.setVisibility(ImageButton.GONE);
		
		
		// A null or empty list shows the no-result view instead of rows.
		if(autoCompletePlaces != null && autoCompletePlaces.size() > 0)
		{
			locationListContainer.setVisibility(LinearLayout.VISIBLE);
			noLocationView.setVisibility(LinearLayout.GONE);
			
			// Old rows are removed so the list shows only the latest results.
			locationListLayout.removeAllViews();
			
			
			for(int i = 0 ; i < autoCompletePlaces.size() ; i ++)
		    {
				final AutoCompletePlace place = autoCompletePlaces.get(i);
				
				LinearLayout singleLocation = ViewStyle.location_list_container(new LinearLayout(getApplicationContext()));
				// The row's id is its index in autoCompletePlaces;
				// locationSelectListenerAutoComplete matches the tapped view's id against that
				// index to find the place.
				singleLocation.setId(i);
				
				TextView tvLocationName = ViewStyle.loc_list_text(this);
				tvLocationName.setText(place.getName());
				tvLocationName.setSingleLine();
				tvLocationName.setEllipsize(TruncateAt.END);
				
				singleLocation.addView(tvLocationName);
				
                View view1 = new View(this);
                // A divider one pixel per density unit high, e.g. 2 px at density 2.0. The int
                // cast truncates, so density 1.5 gives 1 px.
                view1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (1.0f * CurrentStatus.displayDensity)));
                view1.setBackgroundColor(Color.BLACK);
                
                locationListLayout.addView(singleLocation);
                locationListLayout.addView(view1);
   
                // Rows built before the map is ready get no click listener and stay inert until
                // the list is rebuilt.
                if(map != null)
                {
                	singleLocation.setOnClickListener(locationSelectListenerAutoComplete);
                }
		    }
		}
		else
		{
			noLocationView.setVisibility(LinearLayout.VISIBLE);
			locationListContainer.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Same row layout as autoCompleteLocationListView, but for full Place results: each row shows
	 * name and address and is wired to locationSelectListener.
	 */
	public void locationListView()
	{
		mapContainer.setVisibility(LinearLayout.GONE);
		myLocationButton.setVisibility(ImageButton.GONE);
		
		if(places != null && places.size() > 0)
		{
			locationListContainer.setVisibility(LinearLayout.VISIBLE);
			noLocationView.setVisibility(LinearLayout.GONE);
			
			locationListLayout.removeAllViews();
			
			
			for(int i = 0 ; i < places.size() ; i ++)
		    {
				final Place place = places.get(i);
				
				LinearLayout singleLocation = ViewStyle.location_list_container(new LinearLayout(getApplicationContext()));
				// Index as id again, matched in locationSelectListener.
				singleLocation.setId(i);
				
				TextView tvLocationName = ViewStyle.loc_list_text(this);
				tvLocationName.setText(place.getName() + ", " + place.getAddress());
				tvLocationName.setSingleLine();
				tvLocationName.setEllipsize(TruncateAt.END);
				
				singleLocation.addView(tvLocationName);
				
                View view1 = new View(this);
                view1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (1.0f * CurrentStatus.displayDensity)));
                view1.setBackgroundColor(Color.BLACK);
                
                locationListLayout.addView(singleLocation);
                locationListLayout.addView(view1);
    
                if(map != null)
                {
                	singleLocation.setOnClickListener(locationSelectListener);
                }
		    }
		}
		else
		{
			noLocationView.setVisibility(LinearLayout.VISIBLE);
			locationListContainer.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Hides the list, shows the map, then, on the UI thread, finds the place whose index equals
	 * the tapped row's id and marks it. The title holds name and address, which becomes placeName
	 * when the info window is clicked; the snippet holds the bare name that prefills the naming
	 * dialog.
	 */
	private View.OnClickListener locationSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			locationListContainer.setVisibility(LinearLayout.GONE);
			mapContainer.setVisibility(LinearLayout.VISIBLE);
			myLocationButton.setVisibility(ImageButton.VISIBLE);
			
			runOnUiThread(new Runnable() {
				 
	            @Override
	            public void run() 
	            {		
	            	// Tapping a row also dismisses the keyboard left open from typing the search.
	            	SoftKeyboardStateHelper.hideSoftKeyboard(v);
	            	
	                // At most one index can match; if the row id is beyond the current list size,
	                // nothing matches and the map is left as it was.
	                for(int i = 0 ; i < places.size() ; i ++)
	    		    {
	    		
	    		       if(i == v.getId())
	    		       {	  		    		    	    
	    		    	   
	    		    	   map.clear();
	    		    	   
	    		           final Place place = places.get(i);
			        	   
		    		    	   LatLng pickedPlace = new LatLng(place.getLatitude(),place.getLongitude());
		    		            
		    		            MarkerOptions marker = new MarkerOptions().position(pickedPlace);
		    		            
		    					marker.title(place.getName() + ", " + place.getAddress());
		    					marker.snippet(place.getName());
		    					
		    					Marker m = map.addMarker(marker);
		    	  
		    		            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pickedPlace, 10));
		    		            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
		    		            	 
		    		                @Override
		    		                public View getInfoWindow(Marker infoMarker) {
		    		                    return null;
		    		                }
		    		         
		    		                @Override
		    		                public View getInfoContents(final Marker infoMarker) {
		    		                    View v = getLayoutInflater().inflate(R.layout.custom_loc_info_window, null);
		    		             
		    		   
		    		                    TextView tvTitle = ((TextView) v.findViewById(R.id.title));
		    		                    tvTitle.setText(place.getName() + ", " + place.getAddress());
		    		                    ImageButton infoButton = (ImageButton) v.findViewById(R.id.badge); 
		    		                   
		    		                    infoButton.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Toast.makeText(getApplicationContext(), place.getName() + ", " + place.getAddress() , Toast.LENGTH_LONG).show();					
											}
										});
		    		             
		    		                    return v;
		    		                }
		    		            });
		    					
		    					m.showInfoWindow();
	    		       }
	    		}
	            }
			});
		
		}
	};
	
	/**
	 * Like locationSelectListener, but for autocomplete results, which are looked up by the tapped
	 * row's id in autoCompletePlaces.
	 */
	private View.OnClickListener locationSelectListenerAutoComplete = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			locationListContainer.setVisibility(LinearLayout.GONE);
			mapContainer.setVisibility(LinearLayout.VISIBLE);
			myLocationButton.setVisibility(ImageButton.VISIBLE);
			
			runOnUiThread(new Runnable() {
				 
	            @Override
	            public void run() 
	            {		
	            	SoftKeyboardStateHelper.hideSoftKeyboard(v);
                 	
	                for(int i = 0 ; i < autoCompletePlaces.size() ; i ++)
	    		    {
	    		       if(i == v.getId())
	    		       {
	    		    	   // The map is cleared before geocoding, so a failed lookup leaves it
	    		    	   // empty behind the no-result view.
	    		    	   map.clear();
	    		    	   
	    		           final AutoCompletePlace place = autoCompletePlaces.get(i);
			        	   // Autocomplete rows carry only a name, so the coordinates come from
			        	   // geocoding that name on this thread. A name that cannot be found shows
			        	   // no place instead of the map.
			        	   double[] found = getLocationFromAddress(place.getName());
			        	   if(found == null)
			        	   {
			        		   mapContainer.setVisibility(LinearLayout.GONE);
			        		   myLocationButton.setVisibility(ImageButton.GONE);
			        		   noLocationView.setVisibility(LinearLayout.VISIBLE);
			        		   // Stops the loop; no other index could match anyway.
			        		   break;
			        	   }
			        	   LatLng pickedPlace = new LatLng(found[0],found[1]);
		    		            
		    		            MarkerOptions marker = new MarkerOptions().position(pickedPlace);
		    		            
		    					// Title and snippet are both the name, so the naming dialog shows
		    					// and prefills the same text, and that name becomes placeName for
		    					// an add-drink caller.
		    					marker.title(place.getName());
		    					marker.snippet(place.getName());
		    					
		    					Marker m = map.addMarker(marker);
		    	  
		    		            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pickedPlace, 10));
		    		            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
		    		            	 
		    		                @Override
		    		                public View getInfoWindow(Marker infoMarker) {
		    		                    return null;
		    		                }
		    		         
		    		                @Override
		    		                public View getInfoContents(final Marker infoMarker) {
		    		                    View v = getLayoutInflater().inflate(R.layout.custom_loc_info_window, null);
		    		             
		    		   
		    		                    TextView tvTitle = ((TextView) v.findViewById(R.id.title));
		    		                    tvTitle.setText(place.getName());
		    		                    ImageButton infoButton = (ImageButton) v.findViewById(R.id.badge); 
		    		                   
		    		                    infoButton.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Toast.makeText(getApplicationContext(), place.getName() , Toast.LENGTH_LONG).show();					
											}
										});
		    		             
		    		                    return v;
		    		                }
		    		            });
		    					
		    					m.showInfoWindow();
	    		       }
	    		}
	            }
			});
			

		}
	};
	
	/**
	 * Runs on the AsyncTask's background thread via postData, and the network call blocks that
	 * thread. The result replaces autoCompletePlaces even when it is empty, but the list is
	 * redrawn only when it holds something. On an error, the exception goes to analytics and
	 * nothing on screen changes.
	 */
	public void requestPlacesByName(String query)
	{
		GooglePlaces client = new GooglePlaces("YOUR_GOOGLE_PLACES_API_KEY");

	    try
	    {
	    	autoCompletePlaces = client.getPlacesAutoComplete(query).getPlaces();
	    	
	    	if(autoCompletePlaces != null && autoCompletePlaces.size() > 0)
	    	{
	    		runOnUiThread(new Runnable() {
						
					@Override
					public void run() {
						autoCompleteLocationListView();
					}
				});
	    	}
	    	
	        
	    }
	    catch (Exception exception)
	    {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, exception);
	    }
	}
	
	/**
	 * Returns a cached fix without requesting a new one. It tries the best enabled provider for
	 * coarse accuracy first, then the network provider if that gave nothing, and returns null when
	 * neither has a fix. Location permission is required, or getLastKnownLocation throws
	 * SecurityException.
	 */
	public Location getLocation(Context context)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
	    Criteria criteria = new Criteria();
	    
	    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    // Passing true restricts the choice to enabled providers, so null means none qualifies.
	    String locationProvider = locationManager.getBestProvider(criteria, true);
	    
	    Location lastKnownLocation = null;
	    
	    if(locationProvider != null)
	    {
	    	lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
	    }
	    
	    if(lastKnownLocation == null)
	    {
	    	lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    } 

	    return lastKnownLocation;
	}
	
	/**
	 * Same as requestPlacesByName, but passes the fix along with the query so Google Places can
	 * bias results toward that position.
	 */
	public void requestPlacesByLatLong(String query , double latitude , double longitude)
	{
		GooglePlaces client = new GooglePlaces("YOUR_GOOGLE_PLACES_API_KEY");

	    try
	    {
	    	autoCompletePlaces = client.getPlacesAutoComplete(query , latitude , longitude).getPlaces();
	    	
	    	if(autoCompletePlaces != null && autoCompletePlaces.size() > 0)
	    	{
	    		runOnUiThread(new Runnable() {
						
					@Override
					public void run() {
						autoCompleteLocationListView();
					}
				});
	    	}
	    }
	    catch (Exception exception)
	    {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, exception);
	    }
	}
	
	/**
	 * Asks for a custom name for the tapped marker. The marker title is shown as the message and
	 * the snippet prefills the field.
	 */
	public void customNamePopup(final Marker marker)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.PREFERRED_LOCATION_NAME));
		
		alert.setMessage(marker.getTitle());

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		
		input.setHint(getResources().getString(R.string.CUSTOM_NAME));
		
		if(marker.getSnippet() != null)
		{
			input.setText(marker.getSnippet());
		}
		 
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			// The typed text; it is stored only when a new row is inserted below.
			String value = input.getEditableText().toString();

			/* Check if the place exist on DB */
			PreferredDrinkingLocationBL pdlBl = new PreferredDrinkingLocationBL(getApplicationContext());
			
			// Looks the place up by coordinates or title; 0 means no row matched.
			int id = pdlBl.getLocationIdByLatLongORName(marker.getPosition().latitude, marker.getPosition().longitude, marker.getTitle());
			
			if(id == 0)
			{
				//If place doesnt exist on the DB create it (preferred equal 1).
				
				PreferredDrinkingLocationModel model = new PreferredDrinkingLocationModel();
				model.setLatitude(marker.getPosition().latitude);
				model.setLongitude(marker.getPosition().longitude);
				// Appending "" turns a null title into the string "null" instead of passing null.
				model.setName(marker.getTitle() + "");
				model.setCreated_date(new Date());
				model.setUuid(CurrentStatus.generateUuid(getApplicationContext()));
				model.setIs_preferred(1);
				model.setIs_for_nudge(1);
				model.setCustom_name(value);
				
				PreferredDrinkingLocationBL drinkingLocationBL = new PreferredDrinkingLocationBL(getApplicationContext());
				drinkingLocationBL.insertLocationIsPreferred(model);
			}
			else
			{
				//If place exist on the DB update it to preferred (equal 1)
				PreferredDrinkingLocationBL drinkingLocationBL = new PreferredDrinkingLocationBL(getApplicationContext());
				// Only the id and both flags, 1 and 1, are passed, so for a place already in the
				// database the typed name is not stored.
				drinkingLocationBL.updateLocIsPreferredByID(id, 1, 1);
			}
			
			
			
			// FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing
			// PersonalPreferencesMain in this task, if there is one, instead of stacking a new
			// copy.
			Intent intent = new Intent(LocationPickerActivityAPI.this, PersonalPreferencesMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 

			intent.putExtra("LOCATION_FROM_MAP_SECTION", "LOCATION_FROM_MAP_SECTION");
			
			
			startActivity(intent);
			
		}
		});

		// Cancel only closes the dialog; nothing is saved and the screen stays as it was.
		alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  // Canceled.
		  	dialog.cancel();
		}
		});

		alert.create().show();
	}
	
	/**
	 * Runs one typed search. It shows the progress bar and, if the isNetwork preference is true,
	 * queries Google Places on the background thread; otherwise it shows the network dialog.
	 * onPostExecute hides the bar again, and the task's result is always null.
	 */
	class MyAsyncTaskName extends AsyncTask<String, Integer, Integer>
	{
	    protected void onPreExecute ()
	    {
	        super.onPreExecute();
	    }

	    protected Integer doInBackground(String... query)
	    {
	    	if(!isCancelled())
	    	{
	    		runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setVisibility(ProgressBar.VISIBLE);
					}
	    		});
		        
		        // The preference defaults to false, so when no value is stored the search is never
		        // sent and the network dialog shows instead.
		        boolean network  = PreferenceManager.getDefaultSharedPreferences(LocationPickerActivityAPI.this).getBoolean("isNetwork", false);
		        
		        if (network)
	            {     
		        	postData(query[0]);
			    }
			    else
	            {			              
			    	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							NetworkSettings.networkCheckingDialogBox(LocationPickerActivityAPI.this);
						}
					});
			    }
	    	}
	        return null;
	    }

	    /**
	     * Called on the background thread. It clears places, then uses the last known fix to bias
	     * results when one exists, or else searches by text alone; either way the results land in
	     * autoCompletePlaces.
	     */
	    public void postData(String query) 
	    {
	    	places.clear();
	    	
	    	Location location = getLocation(LocationPickerActivityAPI.this);
	    	
	    	if(location != null)
	    	{
	    		requestPlacesByLatLong(query , location.getLatitude(), location.getLongitude());
	    	}
	    	else
	    	{
	    		requestPlacesByName(query);
	    	}

	    }

	    /**
	     * Runs on the UI thread after doInBackground, including when the network dialog was shown
	     * instead of a search.
	     */
	    protected void onPostExecute(Integer result)
	    {
	    	progressBar.setVisibility(ProgressBar.GONE);
	        
	    	super.onPostExecute(result);
	    }
	     
	    protected void onCancelled(Integer result)
	    {
	    	super.onCancelled(result);
	    }
	}
	
	/**
	 * Marks the current position once per resume: when isNetwork is true, it looks up an address
	 * for the current location and puts a marker titled with that address at currentLocation.
	 */
	class MyAsyncTaskCurrLoc extends AsyncTask<String, Integer, Integer>
	{
	    protected void onPreExecute ()
	    {
	        super.onPreExecute();
	     }

	    protected Integer doInBackground(String... f_url)
	    {
	    	if(!isCancelled())
	    	{  		
		        boolean network  = PreferenceManager.getDefaultSharedPreferences(LocationPickerActivityAPI.this).getBoolean("isNetwork", false);

		        if (network)
		        {   
		             postData();
		        
		        }
		        else
		        {
		        	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							 NetworkSettings.networkCheckingDialogBox(LocationPickerActivityAPI.this);	
		
						}
					});

		        }
	    	}
	        return null;
	    }

	    public void postData() 
	    {
	  	    // The address comes from the ICE helper as JSON; getString throws JSONException when
	  	    // the key is absent, which is caught below and only reported.
	  	    final JSONObject iceInfo = new ICEMessageFunction().locationAddressForICE(LocationPickerActivityAPI.this);
	  	    
	  	    try 
	  	    {
				String address = iceInfo.getString(PrileLixProperties.ICE_ADDRESS);
				if(address != null)
				{
					runOnUiThread(new Runnable() 
					{
						 
	    	            @Override
	    	            public void run() 
	    	            {					
	    	                // Before the map has arrived there is nothing to mark; onMapReady then
	    	                // marks the fix.
	    	                if(map == null)
	    	                {
	    	                	return;
	    	                }
	    	                map.clear();
	    	                // The marker goes at currentLocation, read in onCreate, not at a new
	    	                // fix, and takes the looked-up address as its title.
	    	                LatLng currentPlace = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
	    	                
	    	                MarkerOptions marker = new MarkerOptions().position(currentPlace);
	    				
	    				
	    					try {
								marker.title(iceInfo.getString(PrileLixProperties.ICE_ADDRESS));
							} catch (JSONException exceptionMess) {
								new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(LocationPickerActivityAPI.this, exceptionMess);
								
							}
	    					
	    					Marker m = map.addMarker(marker);
	    	  
	    	                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPlace, 10));
	    	                // Same custom info window pattern as the row listeners, with the
	    	                // address as the text.
	    	                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	    	                	 
	    	                    @Override
	    	                    public View getInfoWindow(Marker infoMarker) {
	    	                        return null;
	    	                    }
	    	             
	    	                    @Override
	    	                    public View getInfoContents(final Marker infoMarker) {
	    	                        View v = getLayoutInflater().inflate(R.layout.custom_loc_info_window, null);
	    	                 
	    	   
	    	                        TextView tvTitle = ((TextView) v.findViewById(R.id.title));
	    	                        try {
										tvTitle.setText(iceInfo.getString(PrileLixProperties.ICE_ADDRESS));
									} catch (JSONException exceptionMess) {
										new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(LocationPickerActivityAPI.this, exceptionMess);
									}
	    	                        ImageButton infoButton = (ImageButton) v.findViewById(R.id.badge); 
	    	                       
	    	                        infoButton.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
			    	                        try {
												Toast.makeText(getApplicationContext(), iceInfo.getString(PrileLixProperties.ICE_ADDRESS) , Toast.LENGTH_LONG).show();
											} catch (JSONException exceptionMess) {
												new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(LocationPickerActivityAPI.this, exceptionMess);
											}				
										}
									});
	    	                 
	    	                        return v;
	    	                    }
	    	                });
    					
	    	                m.showInfoWindow();

	    	                
	    	            }
					});
				}
			} catch (JSONException e1) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(LocationPickerActivityAPI.this, e1);
			}
	    }
	    
	    protected void onPostExecute(Integer result)
	    {
	    	super.onPostExecute(result);
	    }
	    protected void onCancelled(Integer result)
	    {
	    	super.onCancelled(result);
	    }
	}
	
	/**
	 * Geocodes a name to {latitude, longitude} from the first of up to 5 matches. Returns null if
	 * the geocoder finds no match or the lookup fails.
	 */
	public double[] getLocationFromAddress(String strAddress)
	{
	    Geocoder coder = new Geocoder(this);
	    List<Address> address;
	    
	    double[] latlong = new double[2];
 
	    try
	    {
	        // Geocoder blocks the calling thread during the lookup. When called from the
	        // autocomplete row listener, that is the UI thread, which the StrictMode permitAll
	        // policy set in onCreate allows.
	        address = coder.getFromLocationName(strAddress,5);
	        
	        if (address == null || address.isEmpty())
	        {
	            return null;
	        }
	        
	        // Only the first of up to five matches is used, so an ambiguous name takes the
	        // geocoder's top result.
	        Address location = address.get(0);
	        latlong[0]= location.getLatitude();
	        latlong[1]= location.getLongitude();

	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	        return null;
	    }
	    
	    return latlong;
	}
	
	/**
	 * Consumes the hardware menu key so it does nothing here; every other key goes to the base
	 * class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

	    switch(keyCode) 
	    {
	        case KeyEvent.KEYCODE_MENU:
	       	
	            return true;
	        default:
	            return super.onKeyDown(keyCode, event);
	    }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Loads display metrics into CurrentStatus before displayHeight and displayDensity are
		// read below and by the list builders.
		CurrentStatus.checkNGetDisplayMetrics(this);
		
		// Screens 480 px high or less drop the title bar and go fullscreen; requestWindowFeature
		// has to run before setContentView, or Android throws.
		if (CurrentStatus.displayHeight <= 480)
        {  
      	    requestWindowFeature(Window.FEATURE_NO_TITLE);
      	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
        }
		
		setContentView(R.layout.location_picker_api_11);
		
		PrileLixProperties.APP_PACKAGE = getApplicationContext().getPackageName();
		// Only the package matching APP_ID_SDAAT changes the header background; the
		// APP_ID_PRILELIX branch keeps the layout's default.
		if(PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_PRILELIX)))
		{
		}
		else if(PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_SDAAT)))
		{
			RelativeLayout topLayout =  (RelativeLayout) findViewById(R.id.rlDashboard);
			
			topLayout.setBackgroundResource(R.color.purple_dashboard);
		}
		
		//Start fetching current location
		LocationHelper locationHelper = new LocationHelper();
		// Starts the helper's location work; the fix used later in this method comes from
		// getLocation's cached value.
		locationHelper.currentLoc(this);
		
		ImageButton toHome = (ImageButton) findViewById(R.id.ibHome);
		toHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Home opens the home activity, clearing activities above it, and passes the
				// reason "drink".
				Intent intent = new Intent(LocationPickerActivityAPI.this, ACHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				intent.putExtra("reason", "drink");
				
				startActivity(intent);
			}
		});
		
		progressBar = (ProgressBar) findViewById(R.id.progressView);
		progressBar.setVisibility(ProgressBar.GONE);
		
		searchEditText = (TypefacedEditText) findViewById(R.id.txtLocationSearch);
		locationListContainer = (LinearLayout) findViewById(R.id.llLocationList);
		mapContainer = (LinearLayout) findViewById(R.id.llMap);
		searchButton = (TypefacedButton) findViewById(R.id.btnlocationSearch);
		locationListLayout = (LinearLayout) findViewById(R.id.llLocationListView);
		noLocationView = (LinearLayout) findViewById(R.id.llNoLocation);
		
		favLocationSpinner = (Spinner2) findViewById(R.id.spinner_favLocations);
		
		// Loaded synchronously on the UI thread before the adapter is built.
		favouriteLocations = getFavouriteLocations();
		List<String> favList = new ArrayList<String>();
		
		for(FavouriteLocation location : favouriteLocations)
		{
			// The label is the custom name, or the plain name when that is empty; the selection
			// listener builds the label the same way to find the matching entry.
			String name = StringTools.isEmpty(location.getCustomName()) ? location.getName() : location.getCustomName();
			
			favList.add(name);
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
		        this, android.R.layout.simple_spinner_item, favList );
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		favLocationSpinner.setPrompt(getString(R.string.RECENT_LOCATIONS));
		favLocationSpinner.setAdapter(adapter);		
		
		favLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				
				// The first callback comes from the initial selection of item 0 and is skipped, so
				// the first real pick is callback number 2.
				selectionCount++;
				
				if(selectionCount> 1)
				{
					String selectedItem = parent.getItemAtPosition(position).toString();
					// A label equal to "unknown", in any case, is ignored.
					if(!selectedItem.equalsIgnoreCase("unknown"))
					{
						for(FavouriteLocation location : favouriteLocations)
						{
							// Matched by the label that the list shows for it.
							String label = StringTools.isEmpty(location.getCustomName()) ? location.getName() : location.getCustomName();
							if(label.equals(selectedItem))
							{
								if(calledFromAddDrink)
								{
									// The result JSON holds latitude, longitude and the label as
									// placeName, the same shape the info window listener returns.
									JSONObject latLong = new JSONObject();
									try {
										latLong.put("latitude", location.getLatitude());
										latLong.put("longitude", location.getLongitude());
										latLong.put("placeName", label);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									Intent intent = new Intent();
									intent.putExtra("locName", label);
									intent.putExtra("latLong", latLong.toString());
									
									// Result code 101 carries locName and latLong back to the
									// caller, and finish closes this screen.
									setResult(101, intent);
									finish();
								}
								
								// only the first matching location is used
								break;
							}
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Read after the spinner listener is set; the listener reads calledFromAddDrink only when
		// an item is chosen, so the order does not matter.
		intentExtras = getIntent().getExtras();
		
		if(intentExtras != null && intentExtras.get("CALLING_ACTIVITY") != null)
		{
			String callingActivity = intentExtras.get("CALLING_ACTIVITY").toString();
			
			if(callingActivity.equalsIgnoreCase("AddDrinkActivity"))
			{
				calledFromAddDrink = true;
			}
		}
		
		// Lifts every StrictMode thread check on the UI thread, so blocking disk and network calls
		// made there, such as geocoding in the row listener, raise no StrictMode penalty,
		// including the exception Android throws for network access on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		TextView title = (TextView) findViewById(R.id.txtLocPicTitle);
		// Densities of 1.5 or less get an 18 sp title.
		if(CurrentStatus.displayDensity <= 1.5)
		{
			title.setTextSize(18f);
		}
		
		//the recent locations spinner is only kept when picking a location for a drink
		if(calledFromAddDrink == false)
		{
			// Emptying the holder takes the recent-locations spinner off the screen.
			LinearLayout headerLL = (LinearLayout) findViewById(R.id.llSpinnerHolderPickLocation);
			headerLL.removeAllViews();
		}
		
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Saved provider name, or null when none is stored; it decides which dialog shows at the
		// end of this method.
		String provider = settings.getString("Provider", null);
		
		currentLocation = getLocation(LocationPickerActivityAPI.this);	
			
		// Any touch on the content area hides the keyboard; returning false leaves the event
		// unconsumed.
		findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				SoftKeyboardStateHelper.hideSoftKeyboard(view);
				return false;
			}
		});
		
		// The map arrives asynchronously; map stays null until onMapReady runs, which then marks
		// the last known fix. The null checks on list row listeners and the info window listener
		// depend on that.
		SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFrag.getMapAsync(new OnMapReadyCallback() {
		    @Override
		    public void onMapReady(GoogleMap googleMap) {
		        map = googleMap;
		        // Marks the fix read above with no title, so no info window opens for that marker.
		        if(currentLocation != null)
		        {		
					LatLng currentPlace = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
		            
		            MarkerOptions marker = new MarkerOptions().position(currentPlace);
		            
		            map.addMarker(marker);
		            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPlace, 10));
		        }
		    }
			
		});    
		
        myLocationButton = (ImageButton) findViewById(R.id.btnMyLoc);
        
        // Adds a marker at the latest cached fix, without clearing others, and recenters the
        // camera there; nothing happens when getLocation returns null.
        myLocationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Location location = getLocation(LocationPickerActivityAPI.this);
				
				if(location != null)
				{
					LatLng pickedPlace = new LatLng(location.getLatitude(),location.getLongitude());
					
		            MarkerOptions marker = new MarkerOptions().position(pickedPlace);
		            
		            map.addMarker(marker);
		  
		            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pickedPlace, 10));
		            
					
				}
				
			}
        	
        });
		
		
		// Read again; a null fix shows the location dialog, otherwise the GPS dialog shows when
		// the stored provider is set and is not "gps", ignoring case.
		currentLocation = getLocation(LocationPickerActivityAPI.this);
		
        if (currentLocation == null)
        {
					
        	NetworkSettings.locationCheckingDialogBox(LocationPickerActivityAPI.this);
			
		}
        else
        {
        	// A null provider shows neither dialog.
        	if(provider != null && !provider.equalsIgnoreCase("gps"))
			{
        		NetworkSettings.gpsCheckingDialogBox(LocationPickerActivityAPI.this);	
			}
        }
	}
	
	@Override
	public void onBackPressed()
	{			
		// From add drink, back just finishes. Otherwise, back while the map is visible opens
		// PersonalPreferencesMain, and back from the list or no-result view returns to the map
		// first; the header back button uses the same logic but also adds CLEAR_TOP.
		if(calledFromAddDrink)
		{
			finish();
		}
		else
		{
			if(mapContainer.getVisibility() == LinearLayout.VISIBLE)
			{
				Intent intent = new Intent(LocationPickerActivityAPI.this, PersonalPreferencesMain.class);
				intent.putExtra("LOCATION_FROM_MAP_SECTION", "LOCATION_FROM_MAP_SECTION");
				startActivity(intent);
			}
			else
			{
				locationListContainer.setVisibility(LinearLayout.GONE);
				noLocationView.setVisibility(LinearLayout.GONE);
				mapContainer.setVisibility(LinearLayout.VISIBLE);
				myLocationButton.setVisibility(ImageButton.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// shutdownNow cancels a waiting search and interrupts one in progress, and lets the
		// scheduler's thread end with the activity.
		scheduler.shutdownNow();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		//Helper method hides menu on resume
		hideMenuOnResume();
		
		new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(this , null, "PERSONAL PREFERENCES SCREEN");
		
		// Every resume starts on the map, with the list and no-result views hidden, whatever was
		// shown before.
		noLocationView.setVisibility(LinearLayout.GONE);
		locationListContainer.setVisibility(LinearLayout.GONE);
		mapContainer.setVisibility(LinearLayout.VISIBLE);
		myLocationButton.setVisibility(ImageButton.VISIBLE);
		
		ImageButton location_select_img = (ImageButton)findViewById(R.id.ibMenu); 
		// The menu button and the menu bar both hide the keyboard before toggling the sliding
		// menu.
		location_select_img.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				//Helper method to toggle the menu
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				toggleMenu();
			}
		});
		
		LinearLayout menu = (LinearLayout) findViewById(R.id.llMenu);
		menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Helper method to toggle the menu
				SoftKeyboardStateHelper.hideSoftKeyboard(v);
				toggleMenu();
				
			}
		});
		

		ImageButton ibBack = (ImageButton)findViewById(R.id.ibBack); 
		ibBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
				if(calledFromAddDrink)
				{
					finish();
				}
				else
				{
					if(mapContainer.getVisibility() == LinearLayout.VISIBLE)
					{
						Intent intent = new Intent(LocationPickerActivityAPI.this, PersonalPreferencesMain.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						intent.putExtra("LOCATION_FROM_MAP_SECTION", "LOCATION_FROM_MAP_SECTION");
						startActivity(intent);
					}
					else
					{
						locationListContainer.setVisibility(LinearLayout.GONE);
						noLocationView.setVisibility(LinearLayout.GONE);
						mapContainer.setVisibility(LinearLayout.VISIBLE);
						myLocationButton.setVisibility(ImageButton.VISIBLE);
					}
				}
			}
		});
		
		searchEditText.addTextChangedListener(filterTextWatcher);
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
			    // The keyboard's search key runs the search at once, with a delay of 0, instead of
			    // waiting out the one-second debounce; returning true consumes the action.
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) 
			    {  
			    	if(pendingSearch != null){
	            		pendingSearch.cancel(true);
	            	}
					
                	if(searchEditText.getText().toString().length() > 0)
		            {
	                	pendingSearch = scheduler.schedule(new Runnable() {
	                    	
	                        @Override
	                        public void run() {

	                        	runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Shows the progress bar here as well as in
										// doInBackground, so it appears before the task starts.
										progressBar.setVisibility(ProgressBar.VISIBLE);
									}
								});
		            			
		            			MyAsyncTaskName myAsynctask = new MyAsyncTaskName();
		            			myAsynctask.execute(searchEditText.getText().toString());
	                        }
	                    }, 0L, TimeUnit.MILLISECONDS);
	                }
                	else
                	{
                		mapContainer.setVisibility(LinearLayout.VISIBLE);
                		myLocationButton.setVisibility(ImageButton.VISIBLE);
                		
                		locationListContainer.setVisibility(LinearLayout.GONE);
                		noLocationView.setVisibility(LinearLayout.GONE);
                	}   

        	        return true;
			    }
			    return false;
			}
		});
		
		// Same immediate search as the keyboard action, triggered from the button.
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	if(pendingSearch != null){
            		pendingSearch.cancel(true);
            	}
				
            	if(searchEditText.getText().toString().length() > 0)
	            {
            		pendingSearch = scheduler.schedule(new Runnable() {
                    	
                        @Override
                        public void run() {

                        	runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									progressBar.setVisibility(ProgressBar.VISIBLE);
								}
							});
	            			
	            			MyAsyncTaskName myAsynctask = new MyAsyncTaskName();
	            			myAsynctask.execute(searchEditText.getText().toString());
                        }
                    }, 0L, TimeUnit.MILLISECONDS);
	            }
            	else
            	{
            		mapContainer.setVisibility(LinearLayout.VISIBLE);
            		myLocationButton.setVisibility(ImageButton.VISIBLE);
            		
            		locationListContainer.setVisibility(LinearLayout.GONE);
            		noLocationView.setVisibility(LinearLayout.GONE);
            	}
			}
		});

		// Set on the map now if it is ready, or as soon as it arrives.
		final GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {				
	
					// Tapping any info window ends the flow. From add drink, the marker position
					// and title go back with result 101, in the same shape as a spinner pick;
					// otherwise customNamePopup asks for a name and saves the place.
					if(calledFromAddDrink)
					{
						
						JSONObject latLong = new JSONObject();
						try {
							latLong.put("latitude", marker.getPosition().latitude);
							latLong.put("longitude", marker.getPosition().longitude);
							latLong.put("placeName", marker.getTitle().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Intent intent = new Intent();
						intent.putExtra("locName", marker.getTitle().toString());
						intent.putExtra("latLong", latLong.toString());
						
						setResult(101, intent);
						finish();
					}
					else
					{
						customNamePopup(marker);
					}
					   
	
				}
			};
		// When the map has not arrived yet, a second getMapAsync callback attaches the listener
		// once it does.
		if(map != null)
		{
			map.setOnInfoWindowClickListener(infoWindowClickListener);
		}
		else
		{
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					googleMap.setOnInfoWindowClickListener(infoWindowClickListener);
				}
			});
		}
		
		// A new task runs on each resume, so the current address is looked up and marked again
		// every time the screen returns.
		MyAsyncTaskCurrLoc myAsynctaskLoc = new MyAsyncTaskCurrLoc();
		myAsynctaskLoc.execute();
		
	}
}
