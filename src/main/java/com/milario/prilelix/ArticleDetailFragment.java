/*
 * Shows one article or news feed item inside a pager over every item of the same kind, with a
 * header title and image that follow the selected page. The item given to the constructor is also
 * stored in the arguments. onCreateView reads it back when the field is empty, then loads the full
 * list and opens the pager at that item. Share sends a link built from the current page's uuid,
 * and close removes the fragment. Paging to a premium article without the paid flag replaces the
 * content with SubscribeFragment.
 */
package com.milario.prilelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.models.Article;
import com.milario.prilelix.models.Bean;
import com.milario.prilelix.models.NewsFeed;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.dryjanuary.R;

import java.io.Serializable;
import java.util.List;

/**
 * Full-screen pager over all articles or all news feeds, opened at the item given. The lint
 * suppression permits the constructor that takes that item; the arguments keep it for the
 * no-argument one that the system uses.
 */
@SuppressLint("ValidFragment")
public class ArticleDetailFragment extends Fragment implements View.OnClickListener {
	private ViewPager viewPager;
	private ImageView share, close, articleImage;
	private TextView title;
	private LinearLayout fragmentRoot;
	/**
	 * Either an Article or a NewsFeed; article records which, and that decides which list, title
	 * and image are used.
	 */
	private Object feed;
	private List<?> feeds;
	private boolean article;


	public ArticleDetailFragment() {
	}

	public ArticleDetailFragment(Object feed) {
		this.feed = feed;
		article = feed instanceof Article;
		// The item is kept in the arguments too, so the system can make the fragment again after
		// a rotation or a restart.
		Bundle arguments = new Bundle();
		arguments.putSerializable("feed", (Serializable) feed);
		setArguments(arguments);
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
			case R.id.iv_Close: {
				getFragmentManager().beginTransaction().remove(ArticleDetailFragment.this).commit();
				break;
			}
			case R.id.iv_Share: {
				// The uuid comes from the page now shown, not from the item the fragment opened
				// with.
				String uuid = ((Bean<?>) feeds.get(viewPager.getCurrentItem())).getUuid();
				new GoogleAnalyticsTracking().googleAnalyticsEventTracking(getActivity(), "SHARE", "Share article", "", 1L);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://portal.example/dryjanuary/shareSuggestion?uuid=" + uuid);
				startActivity(Intent.createChooser(shareIntent, "Share article"));
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceBundle) {
		// The field is empty when the system made the fragment through the no-argument
		// constructor, so the item and its kind are restored from the arguments.
		if (feed == null) {
			feed = getArguments().getSerializable("feed");
			article = feed instanceof Article;
		}
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.feed_detail_fragment_dj2, container, false);

		fragmentRoot = (LinearLayout) viewGroup.findViewById(R.id.ll_fragment);
		viewPager = (ViewPager) viewGroup.findViewById(R.id.vp_feeds);
		share = (ImageView) viewGroup.findViewById(R.id.iv_Share);
		close = (ImageView) viewGroup.findViewById(R.id.iv_Close);
		articleImage = (ImageView) viewGroup.findViewById(R.id.iv_ArticleImage);
		title = (TextView) viewGroup.findViewById(R.id.tv_title);
		feeds = article ? Article.getAllArticles(getActivity()) : NewsFeed.getAllNewsFeeds(getActivity());

		final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		viewPager.setAdapter(new FeedPagerAdapter(feeds, article));
		// The opening page is the index of an element equal to the item in the newly loaded list;
		// indexOf gives -1 when none matches.
		viewPager.setCurrentItem(feeds.indexOf(feed));
		if (article) {
			title.setText(((Article) feed).getTitle());
			new GoogleAnalyticsTracking().googleAnalyticsEventTracking(getActivity(), "ARTICLE SCREEN", "Article Detail Screen", ((Article) feed).getTitle(), 1L);
		} else {
			title.setText("NewsFeed");
		}
		// The header image comes from the opening item; later pages update it in the listener
		// below.
		ImageLoader.getInstance().displayImage(article ? ((Article) feed).getImage() : ((NewsFeed) feed).getImage(), articleImage, options);
		title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/ROBOTO-BOLD.TTF"), Typeface.NORMAL);

		// Attached after the opening page is set, so it reacts only to later page changes.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				if (article) {
					title.setText(((Article) feeds.get(position)).getTitle());
					// An article with an empty image string shows the app logo instead of loading
					// one.
					if (((Article) feeds.get(position)).getImage().isEmpty() && ((Article) feeds.get(position)).getImage().equals("")) {
						articleImage.setImageResource(R.drawable.dry_january_logo);
					} else {
						ImageLoader.getInstance().displayImage(((Article) feeds.get(position)).getImage(), articleImage, options);
					}
				} else {
					title.setText("NewsFeed");

				}
				// Paging onto a premium article while the shared preference isPaid is false or
				// missing replaces the whole content with the subscribe screen.
				if (article && ((Article) feeds.get(position)).isPremium()
						&& !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isPaid", false)) {
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(android.R.id.content, new SubscribeFragment(), "SUBSCRIBE_FRAGMENT")
							.commit();
				}
			}
		});
		// Logs the title shown when the view is built: the opening article's title or NewsFeed.
		FireBaseLogEvents.loggingEvent("Article_Action", title.getText().toString());
		// The root gets this listener too; its id matches no case in onClick, so a tap on it does
		// nothing there.
		fragmentRoot.setOnClickListener(this);
		share.setOnClickListener(this);
		close.setOnClickListener(this);

		return viewGroup;
	}

	@Override
	public void onResume() {
		super.onResume();
		new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(getActivity(), null, "FEED DETAIL");
	}
}
