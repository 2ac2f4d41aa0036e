/*
 * Shows feed items in a list, inflating a fresh row for each position. Each row gets an image
 * loaded from the item's url and its title and content in grey, with the font and layout chosen
 * through SolutionType.
 */
package com.milario.prilelix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

class FeedAdapter extends ArrayAdapter<Feed> {
    private Context context;
    private ArrayList<Feed> feeds;

    public FeedAdapter(Context context, List<Feed> feeds) {
        // The layout passed to the superclass is picked by the same isDryJanuary check that
        // getView uses.
        super(context, SolutionType.isDryJanuary()
                ? R.layout.feed_row
                : R.layout.feed_row_igodry, feeds);
        this.context = context;
        // The list passed in must be an ArrayList, or this cast throws.
        this.feeds = (ArrayList<Feed>) feeds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If anything below throws, the error is printed and null is returned as the row view.
        View v = null;

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Feed feed = getItem(position);

            // The font choice uses the context-taking isDryJanuary while the layout choice uses
            // the no-argument one, so the two are decided by separate calls.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), SolutionType.isDryJanuary(context)
                    ? "fonts/VarelaRound-Regular.otf"
                    : "fonts/mvboli.ttf");

            // convertView is not reused; every call inflates a new row.
            v = inflater.inflate(SolutionType.isDryJanuary()
                            ? R.layout.feed_row
                            : R.layout.feed_row_igodry,
                    parent, false);

            ImageView iv_feedImage = (ImageView) v.findViewById(R.id.iv_feedImage);
            // The image loader fetches the url in the background and sets the image on the view;
            // it must be initialised before any row is shown.
            ImageLoader.getInstance().displayImage(feed.getUrl(), iv_feedImage);

            TextView tv_feedTitle = (TextView) v.findViewById(R.id.tv_feedTitle);
            TextView tv_feedContent = (TextView) v.findViewById(R.id.tv_feedContent);

            tv_feedTitle.setText(feed.getTitle());
            tv_feedContent.setText(feed.getContent());

            tv_feedTitle.setTextColor(Color.parseColor("#545454"));
            tv_feedContent.setTextColor(Color.parseColor("#545454"));

            tv_feedTitle.setTypeface(tf);
            tv_feedContent.setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }
}
