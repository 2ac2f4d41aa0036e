/*
 * Shows a dialog that resets the signed-in user's password, with the email taken from the current
 * session and locked while the user types a new password twice. On a valid entry it shows a
 * blocking spinner, checks for a connected network, and posts the email and password
 * asynchronously. The callback dismisses the spinner, shows the server's message, and closes the
 * dialog unless the status is "error". initViews runs after setContentView because it looks its
 * views up in that layout.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordDialogue extends Dialog {
	public Activity activity;
	public Dialog dialog;
    TypefacedEditText emailField;
    TypefacedEditText passwordField;
    TypefacedEditText confirmPasswordField;
    LinearLayout resetButton;
    private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.reset_password_layout);
	    initViews();
	}
	public ResetPasswordDialogue(Activity activity) {
	    super(activity);
	    this.activity = activity;
	}
	void initViews(){
		emailField = (TypefacedEditText)findViewById(R.id.txtEmail);
		passwordField = (TypefacedEditText)findViewById(R.id.txtPassword);
		confirmPasswordField = (TypefacedEditText)findViewById(R.id.txtCnfPassword);
		resetButton = (LinearLayout)findViewById(R.id.btnPasswordReset);
		// Refreshes the session before its user model is read for the email.
		MeSession.checkNGetCurrentUser(getContext());
		emailField.setText(MeSession.currentUserModel.getU_email());
		// Together these calls make the field display-only, so the session email cannot be changed
		// here.
		emailField.setFocusable(false);
		emailField.setEnabled(false);
		emailField.setCursorVisible(false);
		emailField.setKeyListener(null);
		resetButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// An empty password or any mismatch is flagged on the password field, and only
				// equal, non-empty entries get past this check. For example, "abc" against "abd"
				// sets the error.
				if(passwordField.getText().toString().equals("") || !passwordField.getText().toString().equals(confirmPasswordField.getText().toString())){
					passwordField.setError("Password should match with confirm password");
				}else if(confirmPasswordField.getText().toString().equals("") || !passwordField.getText().toString().equals(confirmPasswordField.getText().toString())){
					confirmPasswordField.setError("Confirm password should match with password");
				}else{
					// The spinner is shown before the network check, so every branch below
					// dismisses it.
					showProgressDialog();
					ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);        
			        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			        // No active network and a network that is not connected both end in the same
			        // toast.
			        if (netInfo != null) {
			            if (netInfo.isConnected()) {
			            	MeSession.checkNGetCurrentUser(getContext());
			            	HashMap<String, String> params = new HashMap<String, String>();
							params.put("email", MeSession.currentUserModel.getU_email());
							params.put("pwd1", passwordField.getText().toString());
							params.put("pwd2", passwordField.getText().toString());
							// The passwords go in the body, off the UI thread; the reply comes back on it.
							HttpRequester.HttpPostRequest(getContext(), "https://portal.example/resetPwd-email", params, null, false, false, new HttpRequester.HttpRequesterCallback() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
					            	if(progressDialog != null){
					            		progressDialog.dismiss();
					            	}
					                try {
										Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
										// Any status other than "error", compared ignoring case,
										// closes the dialog; the message is shown either way.
										if(!jsonObject.getString("status").equalsIgnoreCase("error"))
											dismiss();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onError(String errorMessage) {
					            	if(progressDialog != null){
					            		progressDialog.dismiss();
					            	}
					            	// request failed, nothing to show
								}
							});
			            }else{
			            	if(progressDialog != null){
			            		progressDialog.dismiss();
			            	}
			            	Toast.makeText(getContext(), "No internet connectivity found", Toast.LENGTH_LONG).show();
			            }
			        }else{ 
		            	if(progressDialog != null){
		            		progressDialog.dismiss();
		            	}
		            	Toast.makeText(getContext(), "No internet connectivity found", Toast.LENGTH_LONG).show();
		            }
				}
			}
		});
	}
	/**
	 * Creates a new non-cancelable spinner on each call and keeps it in the field, so the
	 * callbacks and branches dismiss the latest one.
	 */
	void showProgressDialog(){
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();				
	}
}
