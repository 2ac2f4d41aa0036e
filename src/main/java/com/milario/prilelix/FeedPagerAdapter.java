/*
 * Pages through a list of articles or news feed items, showing each item's HTML content in its own
 * WebView.
 */
package com.milario.prilelix;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;

import com.milario.prilelix.models.Article;
import com.milario.prilelix.models.NewsFeed;

import java.util.List;

class FeedPagerAdapter extends PagerAdapter {
    /**
     * Each element must be an Article when article is true and a NewsFeed otherwise, or the cast
     * in instantiateItem fails.
     */
    private List<?> feeds;
    private boolean article;

    public FeedPagerAdapter(List<?> feeds, boolean article) {
        this.feeds = feeds;
        this.article = article;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the WebView that instantiateItem added and returned as the page key.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so a page matches only by identity.
        boolean res = false;
        View v = (View)object;

        if (view == v) {
            res = true;
        }

        return res;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new WebView is built for each page as it is created.
        WebView webView = new WebView(container.getContext());

        Object feed = feeds.get(position);

        int defaultFontSize = 18;
        webView.getSettings().setDefaultFontSize(defaultFontSize);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Wraps the content in a page whose style loads a font from the app assets, justifies the
        // text and adds padding; the content is inserted as raw HTML, so its tags are rendered,
        // not escaped.
        webView.loadDataWithBaseURL(null, "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/ROBOTO-REGULAR.TTF\")}body {font-family: MyFont;font-size: medium;text-align: justify;padding:5px 10px;}</style></head><body>" +
                (article ? ((Article)feed).getContent() : ((NewsFeed)feed).getContent()) + "</body></html>", "text/html", "UTF-8", null);
        container.addView(webView);

        return webView;

    }
}
