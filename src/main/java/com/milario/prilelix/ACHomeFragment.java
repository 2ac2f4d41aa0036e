/*
 * Shows the home screen: a fading action bar header with a pager of arrow pages, a weekly-goal
 * progress bar, and a paged feed list of drink and breathalyser entries. Each resume recomputes
 * the weekly goal percentage from the current health info and reloads the feed from its first row
 * through LoadDataTaskResume. The list's load-more callback runs LoadDataTask to append the next
 * page. Both tasks fill the shared newFeeds buffer in the background through refreshFeeds, merge
 * it into feeds (the adapter's backing list) on the UI thread, and set allDataLoaded once a fetch
 * returns nothing. Tapping a load-more row syncs remaining records from the server and then
 * reloads the whole feed.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.manuelpeinado.fadingactionbar.FadingActionBarHelper;
import com.milario.prilelix.chart.bl.CombinedAlcoChartbl;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.activity.AddDrinkSingleTouchActivity;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.user.model.ACHomeFeedModel;
import com.milario.prilelix.utilities.CustomNumberTextView;
import com.milario.prilelix.utilities.DataSyncHelper;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.LoadMoreListView;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ACHomeFragment extends Fragment {
	
    /**
     * Built in onAttach and used in onCreateView to create the fragment's view, so it depends on
     * onAttach having run first.
     */
    private FadingActionBarHelper mFadingHelper;
    
    public final static String ARG_IMAGE_RES = "image_source";
    
    public final static String ARG_ACTION_BG_RES = "image_action_bs_res";

    private Bundle mArguments;
    
	private ViewPager mViewPagerArrows;

	private ACHomeArrowAdaptor mAdapterArrows;
	
	DateFunctions dateFunctions  = new DateFunctions();
	
	LoadMoreListView feedListView;
	
	private ACHomeFeedAdaptor adapter;
	
	LinearLayout bacGoalLayout;
	ImageView colorHiderView;
	CustomNumberTextView goalMaxText;
	RelativeLayout progressLayout;
	
	/**
	 * Set once a fetch returns no rows, so later load-more callbacks finish at once instead of
	 * starting a task; onResume and the remaining-records sync clear it again.
	 */
	boolean allDataLoaded = false;
	
	/**
	 * Buffer that each load task clears and fills off the UI thread before onPostExecute merges it
	 * into feeds.
	 */
	List<ACHomeFeedModel> newFeeds = new ArrayList<>();
	
	/**
	 * The adapter holds this list; onCreateView replaces it before building the adapter, so later
	 * code changes it in place rather than reassigning it.
	 */
	public List<ACHomeFeedModel> feeds = new ArrayList<>();
	
    /**
     * The context is not used and no arguments are set, so onAttach falls back to the default
     * action bar background.
     */
    public static Fragment newInstance(Context context) {
    	
    	ACHomeFragment f = new ACHomeFragment();
         
        return f;
    }
    
    private void refreshFeeds() {
    	
    	try{

    		CombinedAlcoChartbl combinedAcChart = new CombinedAlcoChartbl(getActivity());

    		// The number of rows already shown is passed as the offset, so with 20 rows on screen
    		// the next call asks for rows after those 20; on an exception newFeeds keeps what it
    		// held, which the tasks clear beforehand, so the result is an empty page.
    		newFeeds = combinedAcChart.combinedDataModel(feeds.size(),MeSession.currentUserModel.getU_id());
    		
    	} catch (Exception ex){
			ex.printStackTrace();
		}
    	
    }
    
    /**
     * Installs a new ACHomeArrowAdaptor on the activity's fragment manager each time the view is
     * created and starts the pager on its first page.
     */
    private void updateBarsAndLabels() {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        mAdapterArrows = new ACHomeArrowAdaptor(getActivity(), fragmentManager);

        mViewPagerArrows.setAdapter(mAdapterArrows);
        
        mViewPagerArrows.setCurrentItem(0);
    }
    
    
    AdapterView.OnItemClickListener feedItemClickListener = new AdapterView.OnItemClickListener() {

    	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
    			long arg3) {
    		
    		// position is offset by the list header
    		ACHomeFeedModel selectedFeed = feeds.get(position-1);
    		
    		// Alcohol consumption rows open the detail screen with the row's model as an extra;
    		// FLAG_ACTIVITY_NO_HISTORY keeps that screen off the back stack once it is left.
    		if(selectedFeed.getType()==(PrileLixProperties.ACFeedType.ACFeedTypeAlcoholConsumption.value)){
    			
    			Intent intent = new Intent(getActivity(), ACHomeDetailActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    			intent.putExtra("user_alcohol_consumption", selectedFeed);
                startActivity(intent);	
    		} else {
				// Only a dated breathalyser row with zero days between the start of its day and
				// the start of today goes to drink entry, passing its record id through the shared
				// ALCOMETER_BAC_ROW_ID field; every other row falls through to the load-more
				// check.
				if(selectedFeed.getDate() !=null)
				if(dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(selectedFeed.getDate()),dateFunctions.getBeginningOfDate(new Date()))==0 && selectedFeed.getType()==PrileLixProperties.ACFeedType.ACFeedTypeBrethalyser.value){
					// today's breathalyser reading opens the drink entry screen
					PrileLixProperties.ALCOMETER_BAC_ROW_ID = selectedFeed.getRecorcID();
					Intent intent = new Intent(getActivity(),AddDrinkSingleTouchActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

					startActivity(intent);
					return;
				}

				// The load-more row that LoadDataTask appends starts a server sync of remaining
				// records, after which the feed is reloaded.
				if(selectedFeed.getType() == PrileLixProperties.ACFeedType.ACFeedLoadMore.value){
					MyRemainingDataAsyncTask dataSyncMe = new MyRemainingDataAsyncTask();
					dataSyncMe.execute();
				}

    		}
    		
    	}
    };
    
    
	/**
	 * Appends the next page to the feed; it is started only from the list's load-more callback.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

	
	protected Void doInBackground(Void... v) {

		    	  if (isCancelled())
		    	   return null;

		    	  // Cleared first so a failed fetch leaves nothing stale to append twice.
		    	  newFeeds.clear();

		// When the activity is gone or finishing the fetch is skipped, newFeeds stays empty and
		// onPostExecute treats the feed as fully loaded.
		if(getActivity() == null || getActivity().isFinishing()){
		    
		}else{
			refreshFeeds();
		}
			
		
	return null;
	
	}

	
	protected void onPostExecute(Void result) {
       super.onPostExecute(result);

		// The fragment may have detached while the task ran, and the resource lookups below need
		// the activity.
		if(getActivity() == null){
			return;
		}

		if(newFeeds.size() > 0){
       
	        feeds.addAll(newFeeds);

        } else {
				// An empty page ends paging: an empty feed gets a welcome row, while a non-empty
				// feed gets a load-more row at its end that starts the remaining-records sync when
				// tapped.
				allDataLoaded = true;

				if(feeds.size() <= 0){
					ACHomeFeedModel message = new ACHomeFeedModel();
					message.setMessageForDisplay(getActivity().getResources().getString(R.string.WELCOME_MESSAGE));
					feeds.add(message);

				} else if (feeds.size() > 0){
					ACHomeFeedModel message = new ACHomeFeedModel();
					message.setType(PrileLixProperties.ACFeedType.ACFeedLoadMore.value);
					message.setMessageForDisplay(getActivity().getResources().getString(R.string.LOAD_MORE));
					newFeeds.add(message);
					feeds.add(message);
				}

        }
		
		// This runs on every attached path, including cancel, so the list leaves its loading state.
		feedListView.onLoadMoreComplete();
		  
		adapter.notifyDataSetChanged();
		  
	 }

	protected void onCancelled() {
	    //Notify the loading more operation has finished

		  feedListView.onLoadMoreComplete();
	 }

	}


	/**
	 * Reloads the feed from its first row, on resume or after a sync; unlike LoadDataTask it
	 * empties feeds first and adds no load-more row when nothing comes back.
	 */
	private class LoadDataTaskResume extends AsyncTask<Void, Void, Void> {


		protected void onPreExecute() {
			super.onPreExecute();

            // Cleared on the UI thread before doInBackground, so refreshFeeds sees a size of 0 and
            // fetches from offset 0.
            feeds.clear();

			adapter.notifyDataSetChanged();
		}


		protected Void doInBackground(Void... v) {

			if (isCancelled())
				return null;

			newFeeds.clear();

			if(getActivity() == null || getActivity().isFinishing()){

			}else{
				refreshFeeds();
			}


			return null;

		}


		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(getActivity() == null){
				return;
			}

			if(newFeeds.size() > 0){

				feeds.addAll(newFeeds);

			} else {

				// With feeds emptied in onPreExecute, an empty fetch leaves only the welcome row.
				allDataLoaded = true;

				if(feeds.size() <= 0){
					ACHomeFeedModel message = new ACHomeFeedModel();
					message.setMessageForDisplay(getActivity().getResources().getString(R.string.WELCOME_MESSAGE));
					feeds.add(message);

				}

			}


			feedListView.onLoadMoreComplete();

			adapter.notifyDataSetChanged();

		}

		protected void onCancelled() {
			//Notify the loading more operation has finished

			feedListView.onLoadMoreComplete();
		}

	}


	public void bacGoalView(final double percent){
		// getWidth() returns 0 until the bar has been laid out, so the sizing runs 100 ms later
		// from the bar's message queue.
		bacGoalLayout.postDelayed(new Runnable() {

			public void run() {
				int gLayoutPercentOfWidth =bacGoalLayout.getWidth();
				float drawPercentWidth = 0 ;
				// Up to 100 percent scales the bar width, and anything above fills it: a 400 px
				// bar at 25 gives a filled width of 100 and a 300 px hider, while at 101 the hider
				// is 0 px wide.
				if(percent<=100){
					double decimelperc = (double)(percent*bacGoalLayout.getWidth())/100.0 ;
					drawPercentWidth = (int) (decimelperc);
				}else{
					drawPercentWidth = bacGoalLayout.getWidth()*100/100 ;
				}
				// the hider covers the part of the bar beyond the consumed percentage
				int drawPercentWidth1 =  (int) (bacGoalLayout.getWidth()-(drawPercentWidth));

				 
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(drawPercentWidth1, RelativeLayout.LayoutParams.MATCH_PARENT);
				// Removing every child first keeps exactly one hider in the bar however often this
				// runs.
				bacGoalLayout.removeAllViews();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				colorHiderView.setLayoutParams(params);
				
				
				
				bacGoalLayout.addView(colorHiderView);

			}
		}, 100);

	}
	
    
    
    
    
    /**
     * If arguments exist but lack the background key, getInt yields 0 rather than the
     * ab_background default.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mArguments = getArguments();
        
        int bgRes = R.drawable.ab_background;
        
        if (mArguments != null) {
            bgRes = mArguments.getInt(ARG_ACTION_BG_RES);
        }
        
        mFadingHelper = new FadingActionBarHelper()
        .actionBarBackground(bgRes)
        .headerLayout(R.layout.ac_header_transparent)
        .contentLayout(R.layout.activity_listview).headerOverlayLayout(R.layout.ac_home_arrow_header);
        mFadingHelper.initActionBar(activity);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            View v = mFadingHelper.createView(inflater);
            
            mViewPagerArrows = (ViewPager) v.findViewById(R.id.viewPagerHeader);
            
    		feedListView = (LoadMoreListView)v.findViewById(android.R.id.list);
    		


    		// A fresh list each time the view is made, so the new adapter starts empty until
    		// onResume fills it.
    		feeds = new ArrayList<>();

    		goalMaxText = (CustomNumberTextView) v.findViewById(R.id.goalMax);
    				
    		feedListView.setItemsCanFocus(false);
    		
    	    feedListView.setOnItemClickListener(feedItemClickListener);
    	    
			adapter = new ACHomeFeedAdaptor(getActivity(), feeds);
			
			feedListView.setAdapter(adapter);
    		
            
			feedListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {



                public void onLoadMore() {



                    // When everything is loaded, the list's loading state is ended at once instead
                    // of starting a task.
                    if(!allDataLoaded) {
                        LoadDataTask dataTask = new LoadDataTask();

                        dataTask.execute();
                    }else{

                        feedListView.onLoadMoreComplete();
                    }
                }
            });

			bacGoalLayout = (LinearLayout)v.findViewById(R.id.llColorHider);
			colorHiderView = (ImageView)v.findViewById(R.id.ivColorHider);
			progressLayout = (RelativeLayout)v.findViewById(R.id.progressView);
			// Hidden until the remaining-records sync shows it.
			progressLayout.setVisibility(View.GONE);

    		
            updateBarsAndLabels();
    		
            return v;

        }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The feed's countdown thread goes with the view whose adapter started it.
        adapter.scheduler.shutdownNow();
    }

    @Override
    public void onResume() {
    	super.onResume();

		// Cleared so paging can continue after the full reload below.
		allDataLoaded = false;

		PrileLixProperties.timerRowID = 0;

		MeSession.checkNGetHealthInfo(getActivity());
			
			double bacGoalPercentage = 0.0;
			// A zero goal with any consumption is forced to 101 so bacGoalView fills the whole
			// bar, and a zero goal with none stays 0; otherwise, 7 units against a goal of 14
			// gives 50.
			if(MeSession.currentHealthInfoModel !=null) {
				goalMaxText.setText(MeSession.currentHealthInfoModel.getUhi_weekly_goal()+"");
				UserAlcoholConsumptionBL userAlcoholConsumptionBL = new UserAlcoholConsumptionBL(getActivity());
				float alcoholConsumed = userAlcoholConsumptionBL.consumedUnitsForLimit(MeSession.currentUserModel.getU_id(),PrileLixProperties.ACAlcoholConsumptionDayLimit.ACAlcoholConsumptionWeek.value);
				bacGoalPercentage = 0;
				if(MeSession.currentHealthInfoModel.getUhi_weekly_goal()==0){
					if(alcoholConsumed!=0){
						bacGoalPercentage = 101;
					}
				}
				else
					bacGoalPercentage = ((alcoholConsumed*100)/MeSession.currentHealthInfoModel.getUhi_weekly_goal());
				
			}
			
			bacGoalView(bacGoalPercentage);

			// Full reload of the feed; setSelection(0) then scrolls the list back to the top.
			new LoadDataTaskResume().execute();

			feedListView.setSelection(0);
        	
    }

	/**
	 * Syncs remaining records from the server in the background with the progress view shown, then
	 * hides it and reloads the feed.
	 */
	class MyRemainingDataAsyncTask extends AsyncTask<String, Integer, Double> {

		@Override
		protected Double doInBackground(String... params) {
			// Cleared so paging works again for the records this sync brings in.
			allDataLoaded = false;
			final Activity activity = getActivity();
			if (activity == null) {
				return null;
			}
			// Views may only be changed on the UI thread, so the progress view is shown through
			// runOnUiThread from the background thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressLayout.setVisibility(View.VISIBLE);
				}
			});

			postData();

			return null;
		}

		protected void onPostExecute(Double result) {
			super.onPostExecute(null);
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressLayout.setVisibility(View.GONE);

					LoadDataTaskResume tsk = new LoadDataTaskResume();
					tsk.execute();

					feedListView.setSelection(0);
				}
			});
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		/**
		 * Sync failures go to analytics instead of being thrown, so onPostExecute still hides the
		 * progress view and reloads the feed.
		 */
		public void postData() {

			try {
				DataSyncHelper sync = new DataSyncHelper();

				sync.fetchDrinkHistory(getActivity(), "https://portal.example/DataSync/syncRemainingRecords");

			} catch (Exception e) {
				GoogleAnalyticsTracking track = new GoogleAnalyticsTracking();

				track.googleAnalyticsExceptionHandling(getActivity(), e);
			}



		}
	}

}
