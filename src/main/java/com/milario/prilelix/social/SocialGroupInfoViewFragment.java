/*
 * Builds the read-only group view by reusing the edit page and then switching off its inputs.
 * newInstance stores the group's values as arguments. The superclass's onCreateView reads them
 * back to fill the name, goal and picture. The creator uuid is stored with the other arguments but
 * is not read in this class.
 */
package com.milario.prilelix.social;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.common.PrileLixProperties;

/**
 * The only page of the group view for a member who did not create the group
 * (SocialGroupInfoViewMainActivity): the group's name, picture and weekly goal, read only.
 */
public class SocialGroupInfoViewFragment extends SocialGroupInfoFragment {

	public static Fragment newInstance(Context context, String displayName, String groupImage, int groupGoal,
			String groupUuid, String createdByRelUuid) {
		SocialGroupInfoViewFragment f = new SocialGroupInfoViewFragment();
		Bundle args = new Bundle();
		args.putString("displayName", displayName);
		args.putString(PrileLixProperties.GROUP_IMAGE, groupImage);
		args.putInt(PrileLixProperties.GROUP_GOAL, groupGoal);
		args.putString(PrileLixProperties.GROUP_UUID, groupUuid);
		args.putString(PrileLixProperties.CREATED_BY_REL_UUID, createdByRelUuid);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass must run first, because it inflates the view and sets the fields that are
		// disabled below.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Disabling blocks user input only; the values already filled in stay shown.
		groupNameEdit.setEnabled(false);
		goalButton.setEnabled(false);
		profileImageView.setClickable(false);
		return view;
	}
}
