package com.milario.prilelix.social;

import android.view.View;
import android.widget.Toast;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.dryjanuary.R;

/**
 * Save-button listener that holds the activity so it can start the activity's CreateGroup task.
 */
class SocialGroupInfoViewMainActivity$5 implements View.OnClickListener {
	final SocialGroupInfoViewMainActivity activity;
	
	SocialGroupInfoViewMainActivity$5(final SocialGroupInfoViewMainActivity act) {
		super();
		
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// A group needs at least one member before it can be saved
		if (PrileLixProperties.totalFriedsInGroup.size() > 0) {
			this.activity.new CreateGroup().execute(new String[0]);
		} else {
			// Duration 0 equals Toast.LENGTH_SHORT.
			Toast.makeText( this.activity.getApplicationContext() , this.activity.getResources().getString(R.string.PLEASE_ADD_ATLEAST_ONE_MEMB) , 0).show();
		}
			}
	
}
