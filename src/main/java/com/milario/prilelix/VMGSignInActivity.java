/*
 * Offers three choices on a landing screen: sign in, register as a fundraiser, or skip to the home
 * screen. Sign-in and register need a connection; without one the click falls through to a network
 * settings dialog. Sign-in is shown as a fragment over the whole content area under a tag that
 * onBackPressed uses to close it before leaving the activity.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.utilities.CommonUtilities;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.dryjanuary.R;

public class VMGSignInActivity extends ActivityBase implements View.OnClickListener {
	
	private Button signin;
	private Button register;
	private TextView skip;
	
	@Override
	public void onBackPressed() {
		Fragment vmg = getSupportFragmentManager().findFragmentByTag("VMG_SIGN_IN");
		boolean backPressed = true;
		// Only a visible sign-in fragment is removed; in every other case back behaves as normal.
		if(vmg != null && vmg.isVisible()){
			getSupportFragmentManager().beginTransaction().remove(vmg).commit();
			backPressed = false;
		}
		if(backPressed) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent i;
		switch(v.getId()){
			case R.id.btn_signin:
				if(CommonUtilities.isNetworkAvailable(this)) {
					// Passes the SigninOnly extra (false when absent) to the fragment; the tag
					// lets onBackPressed find it.
					getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new VMGSignInFragment(getIntent().getBooleanExtra("SigninOnly", false)), "VMG_SIGN_IN").commit();
					return;
				}
				break;
			case R.id.btn_register:
				if(CommonUtilities.isNetworkAvailable(this)) {
					i = new Intent(this, VMGFundRaiserRegistrationActivity.class);
					startActivity(i);
					return;
				}
				break;
			case R.id.tv_skip:
				i = new Intent(this, ACHomeActivity.class);
				// CLEAR_TASK with NEW_TASK drops the current task, so back from home does not
				// return here.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				return;
			default:
				return;
		}
		// Only reached when a network-dependent action had no connection
		NetworkSettings.networkCheckingDialogBox(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmg_fundraiser_signin);

		signin = (Button) findViewById(R.id.btn_signin);
		register = (Button) findViewById(R.id.btn_register);
		skip = (TextView) findViewById(R.id.tv_skip);

		signin.setOnClickListener(this);
		register.setOnClickListener(this);
		skip.setOnClickListener(this);
	}
}
