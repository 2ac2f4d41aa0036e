/*
 * Shows friends as invitation rows, each with a default rounded picture, the display name, a
 * gender and country line and an accept button. The button's tag holds the row position. Its
 * shared click listener opens a centred popup with invite and cancel buttons. The popupWindow
 * field outlives each call, so a new popup first dismisses the one left open before.
 */
package com.milario.prilelix.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.milario.prilelix.ACHomeDetailActivity;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.util.List;

public class CustomInvitedListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<FriendsModel> friends;
	/**
	 * Reassigned on every getView call, so it only refers to the most recently built row.
	 */
	NewsHolder holder = null;
	/**
	 * Kept between clicks so popupInvite can close a popup that an earlier click left open.
	 */
	PopupWindow popupWindow = null;
	LayoutInflater popupInflater = null;
	View popupView = null;

	public CustomInvitedListAdapter(Activity activity, List<FriendsModel> friends) {
		this.activity = activity;
		this.friends = friends;
	}

	/**
	 * One listener serves all rows; it turns the button's Integer tag (the row position) into text
	 * such as "4" and passes it to popupInvite.
	 */
	View.OnClickListener inviteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			popupInvite(tag);

		}

	};

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int location) {
		return friends.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the third friend has id 2.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			// The inflater is fetched on first use and reused for later rows.
			if (inflater == null)
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.social_fr_invitation_list_row, null);
		}
		// A fresh row is always inflated and bound here
		if (view != null) {
			view = inflater.inflate(R.layout.social_fr_invitation_list_row, null);
			holder = new NewsHolder();
			holder.imageView = (ImageView) view.findViewById(com.facebook.R.id.image);
			holder.titleView = (TypefacedTextView) view.findViewById(com.facebook.R.id.title);
			holder.ratingView = (TypefacedTextView) view.findViewById(R.id.rating);
			holder.acceptButton = (TypefacedButton) view.findViewById(R.id.btnAccept);
			FriendsModel friendsModel = friends.get(position);

			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.default_profile_pic);
			holder.imageView.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(bitmap));
			// Stores the position as an Integer, which inviteClickListener reads back with
			// toString.
			holder.acceptButton.setTag(position);
			holder.acceptButton.setOnClickListener(inviteClickListener);
			if (friendsModel.getProfilePic() != null
					&& !friendsModel.getProfilePic().equalsIgnoreCase("null")) {

			}

			holder.titleView.setText(friendsModel.getDisplayName());

			// Joins gender and country with ", " from whichever is present; text equal to "null"
			// in any letter case counts as missing. Gender "Female" with country "Ireland" gives
			// "Female, Ireland"; country alone gives "Ireland".
			String description = null;
			if (friendsModel.getGender() != null
					&& !friendsModel.getGender().equalsIgnoreCase("null")) {
				description = friendsModel.getGender();
			}
			if (friendsModel.getCountry() != null
					&& !friendsModel.getCountry().equalsIgnoreCase("null")) {
				if (description != null) {
					description += ", " + friendsModel.getCountry();
				} else {
					description = friendsModel.getCountry();
				}
			}
			if (description != null && description.length() > 0) {
				holder.ratingView.setText(description);
			} else {
				// Hidden when neither gender nor country is present.
				holder.ratingView.setVisibility(View.GONE);
			}

		} else {
			holder = (NewsHolder) view.getTag();
		}

		return view;
	}

	private void popupInvite(final String friend) {
		popupInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = popupInflater.inflate(R.layout.social_invitation_popup, (ViewGroup) activity.findViewById(R.id.drink_info_widget));
		// Keeps at most one popup on screen.
		if (popupWindow != null)
			popupWindow.dismiss();

		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// Narrows the width to 320 scaled by the stored display density, e.g. 640 px at density
		// 2.0; the height stays full-screen.
		popupWindow.setWidth((int) (320 * CurrentStatus.displayDensity));
		popupWindow.setWindowLayoutMode(0, LayoutParams.MATCH_PARENT);

		// Called from the click handler on the UI thread, runOnUiThread runs this block at once
		// rather than queuing it.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				popupWindow.showAtLocation((View) activity.findViewById(R.id.llSocialConcept),
						Gravity.CENTER, 0, 0);
			}
		});
		// The title bar is recoloured only for this solution type.
		if (SolutionType.isiGoDry()) {
			LinearLayout ll_titleInviteFriend = (LinearLayout) popupView
					.findViewById(R.id.ll_titleInviteFriend);
			ll_titleInviteFriend.setBackgroundColor(activity.getResources().getColor(R.color.igd_bg));
		}
		TypefacedButton acceptButton = (TypefacedButton) popupView
				.findViewById(R.id.ibInvite);
		TypefacedButton cancelimageButton = (TypefacedButton) popupView
				.findViewById(R.id.btnCancel);
		// Both popup buttons only dismiss the popup.
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View btn) {
				popupWindow.dismiss();
			}
		});
		cancelimageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View btn) {
				popupWindow.dismiss();
			}
		});
	}

	class NewsHolder {
		ImageView imageView;
		TypefacedTextView titleView;
		TypefacedTextView ratingView;
		TypefacedButton acceptButton;
	}

}
