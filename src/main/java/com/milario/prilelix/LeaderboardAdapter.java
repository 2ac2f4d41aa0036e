package com.milario.prilelix;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.CircleImageView;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.List;

class LeaderboardAdapter extends ArrayAdapter<FriendsModel>{
	private Context context;
	private ArrayList<FriendsModel> friends;
	/**
	 * The count requested from getLeaderboard. Each adapter starts at 30, and it grows by 30 as
	 * each fetch starts.
	 */
	private int limit = 30;
	public LeaderboardAdapter(Context context, List<FriendsModel> im_leaderboard) {
		super(context, R.layout.leaderboard_row, im_leaderboard);
		this.context = context;
		// The caller must pass an ArrayList. This is the same list handed to super, so adding to
		// it changes what the adapter shows.
		friends = (ArrayList<FriendsModel>) im_leaderboard;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.leaderboard_row, parent, false);
			
			FriendsModel friend = getItem(position);
			ImageLoader.getInstance().displayImage("https://portal.example/userProfileImages/"+friend.getProfilePic(), ((CircleImageView)rowView.findViewById(R.id.civ_foto)));
			TextView username = (TextView)rowView.findViewById(R.id.tv_name);
			TextView drinkFreeDays = (TextView)rowView.findViewById(R.id.tv_dryDays);
			Typeface mvboli = Typeface.createFromAsset(context.getAssets(), "fonts/mvboli.ttf");
			username.setTypeface(mvboli);
			drinkFreeDays.setTypeface(mvboli);
			username.setText(friend.getFirstName());
			drinkFreeDays.setText( ""+friend.getDrinkFreeDays() +" "+context.getResources().getQuantityString(R.plurals.DRINK_FREE_DAYS, friend.getDrinkFreeDays()));
			// Paging starts when the last row is drawn, and only if the list holds at least limit
			// entries. For example, with 30 rows and limit 30 a fetch runs and limit becomes 60,
			// at once, so a redraw while it runs starts no second fetch.
			if (position == friends.size() - 1) {
				if (friends.size() >= limit) {
					final int skip = limit;
					limit = limit +30;
					Thread thread = new Thread() {
						public void run() {
							// Runs on its own thread so the leaderboard request stays off the UI
							// thread; the rows are added on the UI thread.
							final List<FriendsModel> leaderboard = ACHomeActivity.getLeaderboard(context, skip);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									friends.addAll(leaderboard);
									notifyDataSetChanged();
								}
							});
						}
					};
					thread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
	
}
