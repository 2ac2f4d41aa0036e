/*
 * Edits two preferred email addresses, one for a care provider and one personal, kept in the
 * default SharedPreferences. On open, the fields are filled from saved values, and the current
 * user's email from MeSession is used when both are empty. The delete buttons only clear a field.
 * Save requires at least one non-empty address and checks each non-empty one with
 * RegistrationActivity.isEmailValid. It then writes both the set and the per-field keys before
 * closing the screen.
 */
package com.milario.prilelix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedEditText;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferredEmailAddressesActivity extends FragmentActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById, or the field lookups would return null.
        setContentView(R.layout.preferred_email_address);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PreferredEmailAddressesActivity.this);
        List<String> preferredEmailAddresses = null;
        // getStringSet returns the null default when nothing has been saved yet, which leaves both
        // fields empty.
        Set<String> emailAddresses = prefs .getStringSet("preferredEmailAddresses", null);
        if(emailAddresses != null)
            preferredEmailAddresses = new ArrayList<String>(emailAddresses);
        final TypefacedEditText careProviderEmailAddressET = ((TypefacedEditText) findViewById(R.id.et_careProviderEmailAddress));
        final TypefacedEditText personalEmailAddressET = ((TypefacedEditText) findViewById(R.id.et_personalEmailAddress));
        if(preferredEmailAddresses != null) {
            // Each field's own address is kept under its own key too, since the set has no order.
            // A set saved without them fills the fields in its own order.
            careProviderEmailAddressET.setText(prefs.getString("careProviderEmailAddress", preferredEmailAddresses.get(0)));
            // Two identical addresses are stored as a single set entry
            if(preferredEmailAddresses.size() > 1)
                personalEmailAddressET.setText(prefs.getString("personalEmailAddress", preferredEmailAddresses.get(1)));
        }
        // This fallback also covers the first visit, when no set exists; an address the user saved
        // is never overwritten by it.
        if(personalEmailAddressET.getText().toString().trim().equals("") && careProviderEmailAddressET.getText().toString().trim().equals("")) {
            personalEmailAddressET.setText(MeSession.currentUserModel.getU_email());
        }
        final FrameLayout deleteCareProviderEmailAddressFL = ((FrameLayout) findViewById(R.id.fl_deleteCareProviderEmailAddress));
        final FrameLayout deletePersonalEmailAddressFL = ((FrameLayout) findViewById(R.id.fl_deletePersonalEmailAddress));
        final LinearLayout saveLL = ((LinearLayout) findViewById(R.id.ll_save));

        // Clearing a field changes nothing in storage until save is pressed.
        deleteCareProviderEmailAddressFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                careProviderEmailAddressET.setText("");
            }
        });

        deletePersonalEmailAddressFL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                personalEmailAddressET.setText("");
            }
        });

        saveLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Set<String> preferredEmailAddresses = new HashSet<>();
                String careProviderEmailAddress = careProviderEmailAddressET.getText().toString();
                String personalEmailAddress = personalEmailAddressET.getText().toString();
                // Only invalid when both addresses are empty
                boolean invalid = false;
                if(!StringTools.isEmpty(careProviderEmailAddress)){
                    preferredEmailAddresses.add(careProviderEmailAddress);
                } else {
                    preferredEmailAddresses.add("");
                    invalid = true;
                }
                if(!StringTools.isEmpty(personalEmailAddress)){
                    preferredEmailAddresses.add(personalEmailAddress);
                    invalid = false;
                } else {
                    preferredEmailAddresses.add("");
                }

                if(invalid)
                    Toast.makeText(getApplicationContext(), "Enter at least 1 email address", Toast.LENGTH_LONG).show();
                else {
                    // Each non-empty address is checked on its own, so two toasts can show in a
                    // row and nothing is saved.
                    boolean valid = true;
                    if(!StringTools.isEmpty(careProviderEmailAddress) && !RegistrationActivity.isEmailValid(careProviderEmailAddress)) {
                        Toast.makeText(getApplicationContext(), "Care Provider's email address is invalid", Toast.LENGTH_LONG).show();
                        valid = false;
                    }
                    if(!StringTools.isEmpty(personalEmailAddress) && !RegistrationActivity.isEmailValid(personalEmailAddress)) {
                        Toast.makeText(getApplicationContext(), "Personal email address is invalid", Toast.LENGTH_LONG).show();
                        valid = false;
                    }
                    if(valid) {
                        // commit writes synchronously, so all three values are stored before
                        // finish closes the screen.
                        prefs.edit().putStringSet("preferredEmailAddresses", preferredEmailAddresses)
                                .putString("careProviderEmailAddress", careProviderEmailAddress)
                                .putString("personalEmailAddress", personalEmailAddress).commit();
                        PreferredEmailAddressesActivity.this.finish();
                    }
                }
            }
        });


        super.onCreate(savedInstanceState);
    }

}
