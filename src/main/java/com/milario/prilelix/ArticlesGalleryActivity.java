/*
 * Shows a two-tab gallery of articles and news feeds in one RecyclerView, swapping between two
 * adapters and changing the grid's column count. Each tab reads its stored items and, when some
 * exist, sends the first stored item's updated time as a "date" request parameter. It then
 * persists every returned item, adds the non-archived ones not already stored, sorts the merged
 * list and loads it into the adapter. Tapping a row opens a detail fragment, or a subscribe
 * fragment for a premium article while the "isPaid" preference is false. The article request is
 * skipped once the static galleryArticleLoaded flag is set.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.Config;
import com.milario.prilelix.models.Article;
import com.milario.prilelix.models.Bean;
import com.milario.prilelix.models.NewsFeed;
import com.milario.prilelix.utilities.AutoRecyclerViewAdapter;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the back button and both tab labels; the menu button has its own
 * listener.
 */
public class ArticlesGalleryActivity extends ActivityBase implements View.OnClickListener {

	private ImageButton back;
	private TextView articles;
	private TextView newsFeed;
	private RecyclerView gallery;
	
	/**
	 * Shared by both tabs: loadArticles sets two columns and loadNewsFeeds sets one.
	 */
	private GridLayoutManager gridLayoutManager;
	/**
	 * Both adapters are built once in onCreate and reused, so switching tabs only swaps which one
	 * is attached and reloads its data.
	 */
	private AutoRecyclerViewAdapter articlesAdapter;
	private AutoRecyclerViewAdapter newsfeedsAdapter;
private ImageButton menu;
	
	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}
	
	@Override
	public boolean enableHomeIconActionSlidingMenu() {

		return true;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2356 is forwarded to the fragment tagged "SUBSCRIBE_FRAGMENT", the tag the
        // article click handler uses; results with any other code are not handled here.
        if (requestCode == 2356) {
        	getSupportFragmentManager().findFragmentByTag("SUBSCRIBE_FRAGMENT").onActivityResult(requestCode, resultCode, data);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articles_gallery);
		
		/**
		 * Set view and listeners
		 */
		back = (ImageButton) findViewById(R.id.ib_back);
		articles = (TextView) findViewById(R.id.tv_articles);
		newsFeed = (TextView) findViewById(R.id.tv_newsFeed);
		gallery = (RecyclerView) findViewById(R.id.rv_gallery);
		
		back.setOnClickListener(this);
		articles.setOnClickListener(this);
		newsFeed.setOnClickListener(this);
		
		/**
		 * initialize the gallery
		 */
		gridLayoutManager = new GridLayoutManager(ArticlesGalleryActivity.this, 2);
		// Starts with two columns to match the articles tab, which is attached first.
		gallery.setLayoutManager(gridLayoutManager);
		
		menu = (ImageButton) findViewById(R.id.ib_menu);
		menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		
		/**
		 * Initialize two adapters for articles and newsFeed respectively
		 */
		articlesAdapter = new AutoRecyclerViewAdapter(R.layout.article_preview_grid, null, null) {
			
			// Thumbnails are cached in memory and on disk, so rebinding a scrolled row does not
			// fetch the image again.
			private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			        .cacheInMemory(true)
			        .cacheOnDisk(true)
			        .build();
			
			private ImageView thumbnail;
			private TextView title;
			private TextView category;
			private TextView date;
			private ImageView lock;
			
			@Override
			public void afterOnBindViewHolder(final AutoRecyclerViewHolder holder, final int position) {
				
				final Object item = getItemAt(position);
				try {
					// A failure here is only printed, and binding carries on with the fields
					// below.
					ViewUtilities.initializeAllViews((ViewGroup) holder.itemView, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The cast holds because loadArticles only fills this adapter with stored or
				// freshly parsed Article objects.
				final Article article = (Article) getItemAt(position);
				
				ImageLoader.getInstance().displayImage(article.getImage(), thumbnail, options);
				title.setText(article.getTitle());
				category.setText(article.getCategory());
				date.setText(PrileLixProperties.simpleDateDisplayFormat.format(article.getCreatedDate()));
				
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The paid flag is read at tap time, so a purchase takes effect without
						// rebinding; either fragment replaces the whole content view and is added
						// to the back stack, so Back returns to the gallery.
						if (article.isPremium() && 
								!PreferenceManager.getDefaultSharedPreferences(ArticlesGalleryActivity.this).getBoolean("isPaid", false))
							getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SubscribeFragment(), "SUBSCRIBE_FRAGMENT").addToBackStack(null).commit();
						else
							getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ArticleDetailFragment(item), "FEED_FRAGMENT").addToBackStack(null).commit();
					}
				});
				
				/**
				 * If article is premium and user is not paid, show the lock icon
				 */
				if (article.isPremium() && 
						!PreferenceManager.getDefaultSharedPreferences(ArticlesGalleryActivity.this).getBoolean("isPaid", false))
					lock.setVisibility(View.VISIBLE);
				else
					lock.setVisibility(View.GONE);
			}
		};
		
		// Single-column rows with no premium check: every news feed opens its detail view.
		newsfeedsAdapter = new AutoRecyclerViewAdapter(R.layout.newsfeed_row, null, null) {
			
			private final DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .build();

			private ImageView thumbnail;
			private TextView description;
			private TextView date;
			
			@Override
			public void afterOnBindViewHolder(final AutoRecyclerViewHolder holder, final int position) {

				final Object item = getItemAt(position);
				try {
					ViewUtilities.initializeAllViews((ViewGroup) holder.itemView, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Safe only because loadNewsFeeds loads nothing but NewsFeed beans into this
				// adapter.
				NewsFeed newsfeed = (NewsFeed) getItemAt(position);
				
				ImageLoader.getInstance().displayImage(newsfeed.getImage(), thumbnail, options);
				description.setText(newsfeed.getDescription());
				date.setText(PrileLixProperties.simpleDateDisplayFormat.format(newsfeed.getCreatedDate()));
				
				holder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {									
						getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ArticleDetailFragment(item), "FEED_FRAGMENT").addToBackStack(null).commit();
					}
				});
			}
		};
		
		// Articles are the default tab; loadArticles attaches the same adapter again, which
		// changes nothing.
		gallery.setAdapter(articlesAdapter);
		loadArticles();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ib_back:
			onBackPressed();
			break;

		case R.id.tv_articles:
			// The chosen tab gets dark text on beige and the other white on brown; each tap
			// reloads that list, so tapping the active tab refreshes it.
			articles.setTextColor(Color.parseColor("#5A585C"));
			articles.setBackgroundResource(R.drawable.left_rounded_beige);
			newsFeed.setTextColor(Color.WHITE);
			newsFeed.setBackgroundResource(R.drawable.right_rounded_brown);
			loadArticles();
			break;

		case R.id.tv_newsFeed:
			articles.setTextColor(Color.WHITE);
			articles.setBackgroundResource(R.drawable.left_rounded_brown);
			newsFeed.setTextColor(Color.parseColor("#5A585C"));
			newsFeed.setBackgroundResource(R.drawable.right_rounded_beige);
			loadNewsFeeds();
			break;
		}
	}
	
	private void loadArticles() {
		gridLayoutManager.setSpanCount(2);
		gallery.setAdapter(articlesAdapter);
		
		HashMap<String, String> requestParams = new HashMap<String, String>();
		final List storedArticles = Article.getAllArticles(this);
		// Until a fetch has succeeded, the in-memory list is emptied, so no "date" parameter is
		// sent and the request asks for the whole list.
		final boolean articlesRefreshed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ARTICLES_REFRESHED", false);

		if (!articlesRefreshed) {
			storedArticles.clear();
		}
		
		if (!storedArticles.isEmpty()) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The format's Z writes a numeric offset, which is always +0000 here because the zone
			// is set to UTC.
			requestParams.put("date", df.format(((Article) storedArticles.get(0)).getUpdatedDate()));
		}

		// The flag is set only in onSuccess, so after an error the next visit to this tab requests
		// again.
		if (!PrileLixProperties.galleryArticleLoaded) {
			HttpRequester.HttpGetRequest(this, "https://portal.backend.example/app/articles", requestParams, null, false, true, new HttpRequester.HttpRequesterCallback() {

				@Override
				public void onSuccess(JSONObject result) {
					// Uses commit, a synchronous write, before any article is processed.
					if (!articlesRefreshed)
						PreferenceManager.getDefaultSharedPreferences(ArticlesGalleryActivity.this).edit().putBoolean("ARTICLES_REFRESHED", true).commit();
						
					JSONArray jArticles = JSONHandler.getJSONValue(result, "data", JSONArray.class);
					List newArticles = new ArrayList();

					for (int i = 0; i < jArticles.length(); i++) {
						Article anArticle = null;
						try {
							anArticle = new Article();
							anArticle.initWithJSON(jArticles.getJSONObject(i));
							// Every parsed article is persisted before filtering, including
							// archived ones, which are then kept out of the displayed list.
							anArticle.persist(ArticlesGalleryActivity.this, false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// display only if the article is not archived and not already stored
						if (anArticle != null && !anArticle.isArchived() && !storedArticles.contains(anArticle))
							newArticles.add(anArticle);
					}
					
					PrileLixProperties.galleryArticleLoaded = true;
					// New articles come first and stored ones follow; the contains check depends
					// on Article equality, and the sort uses Article's natural ordering.
					newArticles.addAll(storedArticles);
					Collections.sort(newArticles);
					articlesAdapter.load(newArticles);
				}

				@Override
				public void onError(String message) {		
					// Falls back to stored articles, an empty list if no fetch had succeeded,
					// since it was cleared above.
					articlesAdapter.load(storedArticles);
				}
			});
		}
		else {
			// No request: the stored list is shown sorted. It was not cleared, because the loaded
			// flag is only set after a success that also stored ARTICLES_REFRESHED.
			Collections.sort(storedArticles);
			articlesAdapter.load(storedArticles);
		}
	}
	
	private void loadNewsFeeds() {
		// One column, so each news feed row spans the full width.
		gridLayoutManager.setSpanCount(1);
		gallery.setAdapter(newsfeedsAdapter);
		
		HashMap<String, String> requestParams = new HashMap<String, String>();
		final List storedNewsFeeds = NewsFeed.getAllNewsFeeds(this);
		
		if (!storedNewsFeeds.isEmpty()) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			requestParams.put("date", df.format(((NewsFeed) storedNewsFeeds.get(0)).getUpdatedDate()));
		}
		
		// Unlike articles, news feeds are requested on every call, with no loaded flag and no
		// first-refresh check.
		HttpRequester.HttpGetRequest(this, "https://rails.backend.example/news_feeds.json", requestParams, null, false, true, new HttpRequester.HttpRequesterCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				JSONArray jNewsFeeds = JSONHandler.getJSONValue(result, "data", JSONArray.class);
				List newNewsFeeds = new ArrayList();

				for (int i = 0; i < jNewsFeeds.length(); i++) {
					Bean<NewsFeed> aNewsFeed = null;
					try {
						aNewsFeed = new NewsFeed();
						aNewsFeed.initWithJSON(jNewsFeeds.getJSONObject(i));
						// Persisted before the archive check, as with articles, so archived feeds
						// are saved but never shown from this response.
						aNewsFeed.persist(ArticlesGalleryActivity.this, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (aNewsFeed!=null && !aNewsFeed.isArchived() && !storedNewsFeeds.contains(aNewsFeed))
						newNewsFeeds.add(aNewsFeed);
				}

				newNewsFeeds.addAll(storedNewsFeeds);
				// Stored feeds are appended after the new ones, then the whole list is sorted by
				// NewsFeed's natural ordering.
				Collections.sort(newNewsFeeds);
				newsfeedsAdapter.load(newNewsFeeds);
			}

			@Override
			public void onError(String message) {		
				// On error the user still sees whatever was stored locally, with no message shown.
				newsfeedsAdapter.load(storedNewsFeeds);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens or closes the sliding menu and is consumed; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i("Paypal subscribe", Config.PLATFORM_IS_PAYPAL_FLAG + "");
		
		// The flag is cleared before ACHomeActivity starts, so later resumes of this screen do not
		// check the subscription or navigate again.
		if(Config.PLATFORM_IS_PAYPAL_FLAG){
			SubscribeFragment.isSubscribedToPremium(getApplicationContext());
			Config.PLATFORM_IS_PAYPAL_FLAG = false;
			startActivity(new Intent(getApplicationContext(), ACHomeActivity.class));
		}
	}
}
