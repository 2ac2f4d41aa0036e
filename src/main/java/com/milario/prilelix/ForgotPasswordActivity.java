/*
 * Reset-password screen: onCreate inflates the layout, then initViews binds the fields and a click
 * handler that checks the inputs in order and, only if they pass, posts the email and new password
 * to a reset endpoint. Each failed check puts an error on the first failing field and stops there.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.dryjanuary.R;

import org.json.JSONObject;

import java.util.HashMap;

public class ForgotPasswordActivity extends Activity {

	TypefacedEditText emailField, passwordField, confirmPasswordField;
	LinearLayout resetButton;

	/**
	 * Must run after setContentView, since findViewById would otherwise return null and setting
	 * the click listener would throw.
	 */
	void initViews() {
		emailField = (TypefacedEditText) findViewById(R.id.txtEmail);
		passwordField = (TypefacedEditText) findViewById(R.id.txtPassword);
		confirmPasswordField = (TypefacedEditText) findViewById(R.id.txtCnfPassword);
		resetButton = (LinearLayout) findViewById(R.id.btnPasswordReset);
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				EditText errorField;
				String errorMessage;
				// Only an empty email is rejected; for example "abc" passes on to the password
				// checks.
				if (emailField.getText().toString().equals("")) {
					errorField = emailField;
					errorMessage = "Please enter correct Email-ID";
					errorField.setError(errorMessage);
				} else {
					// An empty password, or one that differs from the confirmation (e.g. "a1" vs
					// "a2"), marks the password field, so the confirmation field gets no error in
					// that case.
					if (passwordField.getText().toString().equals("")
							|| !passwordField
									.getText()
									.toString()
									.equals(confirmPasswordField.getText()
											.toString())) {
						errorField = passwordField;
						errorMessage = "Password should match with confirm password";
						errorField.setError(errorMessage);
					} else {
						if (confirmPasswordField.getText().toString()
								.equals("")
								|| !passwordField
										.getText()
										.toString()
										.equals(confirmPasswordField.getText()
												.toString())) {
							errorField = confirmPasswordField;
							errorMessage = "Confirm password should match with password";
							errorField.setError(errorMessage);
						} else {
							HashMap<String, String> paramData = new HashMap<String, String>();
							paramData.put("email", emailField.getText()
									.toString());
							paramData.put("pwd1", passwordField.getText()
									.toString());
							// Both fields hold the same text by this point, so pwd2 carries the
							// confirmed password.
							paramData.put("pwd2", passwordField.getText()
									.toString());
							try {
								// The passwords go in the body, off the UI thread; the reply is not read.
								HttpRequester.HttpPostRequest(
										getApplicationContext(),
										"https://portal.reset-service.example/resetPwd-email",
										paramData, null, false, false, new HttpRequester.HttpRequesterCallback() {
											@Override
											public void onSuccess(JSONObject result) {
											}

											@Override
											public void onError(String errorMessage) {
											}
										});
							} catch (Exception e) {
								// A failure to start the request is only printed; the user sees no
								// message.
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		initViews();
	}

}
