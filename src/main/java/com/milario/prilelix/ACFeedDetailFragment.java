/*
 * Shows one feed item's HTML in a zoomable WebView under a styled title, with share and close
 * icons. Share logs an analytics event and offers a plain-text share link, built from the
 * variant's share address plus this item's uuid. Close removes the fragment. Each resume records a
 * "FEED DETAIL" screen view.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.dryjanuary.R;

@SuppressLint("ValidFragment")
public class ACFeedDetailFragment extends Fragment 
{

	/**
	 * May be null; then nothing is loaded into the WebView.
	 */
	private String html;
	private String uuid;

	public ACFeedDetailFragment(String html,String uuid) 
	{
		this.html = html;
		this.uuid = uuid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		ViewGroup view = (ViewGroup) inflater.inflate( R.layout.feed_detail_fragment, null);

		WebView feedWebview = (WebView) view.findViewById(R.id.wv_feed);
		// Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
		feedWebview.getSettings().setBuiltInZoomControls(true);

		feedWebview.getSettings().setSupportZoom(true);
		feedWebview.getSettings().setDisplayZoomControls(false);

		ImageView feedShare = (ImageView) view.findViewById( R.id.iv_Share );
		ImageView feedClose = (ImageView) view.findViewById( R.id.iv_Close );
		feedClose.setColorFilter(Color.parseColor("#777676"));
		TextView title = (TextView) view.findViewById( R.id.tv_DJtitle );
		// The font is loaded from assets each time the view is created.
		Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"fonts/BEBASNEUE_0.OTF"); 
		title.setTypeface(type, Typeface.BOLD);
		title.setTextSize(30);
		title.setTextColor(Color.BLACK);
		feedShare.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				GoogleAnalyticsTracking gt=new GoogleAnalyticsTracking();
				// The event is logged with value 1 before the chooser opens, whether or not the
				// user then shares.
				gt.googleAnalyticsEventTracking(getActivity(), "SHARE", "Share Feed", "", 1L);
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// The DryJanuary variant and the other variant use different share addresses; the
				// uuid is appended as given.
				String shareBody = (SolutionType.isDryJanuary() ? "https://portal.example/dryjanuary/shareSuggestion?uuid=" : "https://portal.example/igodry/shareSuggestion?uuid=") + uuid;
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share Feed"));
				
			}
		});

		feedClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The fragment is removed directly in its own transaction instead of popping the
				// back stack.
				getFragmentManager().beginTransaction().remove(ACFeedDetailFragment.this).commit();
			}
		});

		if(html != null)
		{
			feedWebview.getSettings().setDefaultFontSize(18);
			feedWebview.getSettings().setDefaultTextEncodingName("UTF-8");
			// A null base URL is passed, and the content is declared as UTF-8 HTML.
			feedWebview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
		return view;
	}	
	@Override
	public void onResume()
	{
		super.onResume();
		// Tracked on every resume, not only the first display.
		GoogleAnalyticsTracking gt=new GoogleAnalyticsTracking();
		gt.googleAnalyticsActivityTracking(getActivity(), null, "FEED DETAIL");
	}
}
