package com.milario.prilelix.social;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.imagesupports.ImageLoaderUtils;

/**
 * First page of the group edit screen (SocialGroupInfoMainActivity): the group's name, picture and
 * weekly goal as on group creation, filled in with the group's current values.
 */
public class SocialGroupInfoFragment extends SocialGroupCreationFragment {

	public static Fragment newInstance(Context context, String displayName, String groupImage, int groupGoal,
			String groupUuid) {
		SocialGroupInfoFragment f = new SocialGroupInfoFragment();
		Bundle args = new Bundle();
		args.putString("displayName", displayName);
		args.putString(PrileLixProperties.GROUP_IMAGE, groupImage);
		args.putInt(PrileLixProperties.GROUP_GOAL, groupGoal);
		args.putString(PrileLixProperties.GROUP_UUID, groupUuid);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();
		// The text watchers copy both values into the shared group model.
		if (args.getString("displayName") != null) {
			groupNameEdit.setText(args.getString("displayName"));
		}
		int goal = args.getInt(PrileLixProperties.GROUP_GOAL);
		goalButton.setText(goal + "");
		beerGoalText.setText(PrileLixProperties.goalFormat.format((double) goal * PrileLixProperties.UNITS_TO_BEER_FACTOR));
		wineGoalText.setText(goal * PrileLixProperties.UNITS_TO_WINE_FACTOR + "");
		whiskeyGoalText.setText(goal * PrileLixProperties.UNITS_TO_WHISKEY_FACTOR + "");
		// The group's own picture until a new one is chosen here.
		String groupImage = args.getString(PrileLixProperties.GROUP_IMAGE);
		if (PrileLixProperties.GroupProfileImage == null && groupImage != null && !groupImage.equalsIgnoreCase("null")) {
			new ImageLoaderUtils(getActivity()).DisplayImage("https://server.example/groupIconImages/" + groupImage,
					profileImageView, getActivity());
		}
		return view;
	}
}
