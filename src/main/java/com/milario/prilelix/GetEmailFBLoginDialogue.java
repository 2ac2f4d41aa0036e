/*
 * Shows a title-less dialog that asks for an email address and hands a valid one to the supplied
 * EmailPasser before closing. The layout is inflated in onCreate, and only after that does
 * initViews look up the field and button and attach the validation handler.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.dryjanuary.R;

public class GetEmailFBLoginDialogue extends Dialog{
	public Activity activity;
    public Dialog dialog;
    TypefacedEditText emailEditText;
    LinearLayout resetButton;
    EmailPasser emailPasser;

	public GetEmailFBLoginDialogue(Activity activity,EmailPasser emailPasser) {
		super(activity);
		this.activity = activity;
		this.emailPasser = emailPasser;
	}
	
	void initViews(){
		emailEditText = (TypefacedEditText) findViewById(R.id.txtEmail);
		resetButton = (LinearLayout) findViewById(R.id.btnPasswordReset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both checks must pass before the callback runs: an empty field, or text that
				// fails Android's email pattern, shows an inline error and leaves the dialog open.
				if(!emailEditText.getText().toString().equals("") && Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()){
					emailPasser.onEmailSaved( emailEditText.getText().toString());
					dismiss();
				} else
					emailEditText.setError("Please enter a valid mail-id");
			}
		});
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_email_layout);
        initViews();
    }

}
