/*
 * Lets the user pick a drinking goal, with only the abstain choice enabled. Choosing it opens a
 * confirmation dialog and then a personalised dialog, whose continue button sends the goal to the
 * server. On a success status the screen stores postRegistrationLevel 2 in the default shared
 * preferences, opens ReasonsSoberActivity and finishes. Any other outcome shows an alert from
 * AlertDialogHelper.
 */
package com.milario.prilelix;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ClinicalGoalSelection extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseline_goal_selection);
		
		TypefacedButton btn_abstain = (TypefacedButton) findViewById(R.id.btn_abstain);
		TypefacedButton btn_cutDown = (TypefacedButton) findViewById(R.id.btn_cutDown);
		// The cut-down goal is disabled, so abstaining is the only path through this screen.
		btn_cutDown.setEnabled(false);
		btn_abstain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog;
				dialog = new Dialog(ClinicalGoalSelection.this, android.R.style.Theme_Holo_Light_Dialog);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.abstain_confirmation_dialog);
				Button btn_yes = (TypefacedButton) dialog.findViewById(R.id.btn_yes);
				Button btn_no = (TypefacedButton) dialog.findViewById(R.id.btn_no);
				
				btn_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// This local shadows the confirmation dialog dismissed just above, so the
						// continue handler below dismisses the second dialog.
						final Dialog dialog;
						dialog = new Dialog(ClinicalGoalSelection.this, android.R.style.Theme_Holo_Light_Dialog);
						dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.abstain_selected_dialog);
						TypefacedTextView tv_content = (TypefacedTextView) dialog.findViewById(R.id.tv_content);
						// Must run before currentUserModel is read on the next line, since the
						// message starts with the user's first name.
						MeSession.checkNGetCurrentUser(ClinicalGoalSelection.this.getApplicationContext());
						tv_content.setText(MeSession.currentUserModel.getU_fname() + ", you've " +
								"set yourself the important goal to completely stop drinking.\n\n" +
								"This is a big step to help your recovery.");
						Button btn_continue = (TypefacedButton) dialog.findViewById(R.id.btn_continue);
						btn_continue.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("selectedGoal", "0");
								try {
									JSONObject jsonObject = HttpRequester.HttpPostRequest(ClinicalGoalSelection.this,
											"https://api.example/user/setClinicalUserGoal", params, true, true);
									// The status is compared ignoring case. A null response or a
									// missing status key throws, and the catch below treats that
									// like any failure by showing the same alert.
									if(jsonObject.getString("status").equalsIgnoreCase("success")) {
										// commit writes synchronously, so the level is stored
										// before the next activity starts; finish removes this
										// screen from the back stack.
										PreferenceManager.getDefaultSharedPreferences(ClinicalGoalSelection.this)
										.edit().putInt("postRegistrationLevel", 2).commit();
										ClinicalGoalSelection.this.startActivity(new Intent(ClinicalGoalSelection.this,
												ReasonsSoberActivity.class));
										finish();
									} else {
										AlertDialogHelper.alertCountryInfoReq(ClinicalGoalSelection.this);
									}
								} catch (Exception err) {
									err.printStackTrace();
									AlertDialogHelper.alertCountryInfoReq(ClinicalGoalSelection.this);
								}
							}
						});
						dialog.show();
					}
				});
				btn_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
}
