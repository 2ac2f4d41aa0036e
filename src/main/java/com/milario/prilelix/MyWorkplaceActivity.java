/*
 * Lets a signed-in user enter a workplace redemption code and send it to the server. On a success
 * reply it marks the device as a workplace user in the default shared preferences and opens the
 * workplace summary screen. onCreate wires the views: the code field, the redeem button, the back
 * and menu buttons, and the disclaimer text rendered from an HTML string resource. The redeem
 * handler reads the current user's uuid from MeSession, so the session must already hold a user
 * model before the button is pressed. The sliding menu comes from the ActivityBase hooks and is
 * hidden again in onResume.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MyWorkplaceActivity extends ActivityBase {

    private TextView tvDisclaimerLink;
    private ImageButton ib_back,ib_info,ib_menu;
    private EditText et_couponCode;
    private Button btn_redeem;
    private SharedPreferences preferences;

    @Override
    public boolean enableHomeIconActionSlidingMenu() {
        return true;
    }

    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderConcrete.class;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_workplace);

        // Kept in a field because the request callback writes the workplace flag through it after
        // onCreate has returned.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        tvDisclaimerLink = (TextView) findViewById(R.id.my_wp_disclaimer_link);
        // The string resource holds HTML markup, so Html.fromHtml turns it into styled text before
        // it is shown.
        tvDisclaimerLink.setText(Html.fromHtml(getResources().getString(R.string.my_wp_disclaimer_content_3)));

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_info = (ImageButton) findViewById(R.id.ib_info);
        ib_menu = (ImageButton) findViewById(R.id.ib_menu);
        et_couponCode = (EditText) findViewById(R.id.editText);
        btn_redeem = (Button) findViewById(R.id.button3);

        // The field starts unfocusable so the keyboard does not open when the screen appears. The
        // first tap makes it focusable in touch mode, and after that it takes input normally.
        et_couponCode.setFocusable(false);

        et_couponCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_couponCode.setFocusableInTouchMode(true);
            }
        });

        btn_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String redmptionCdoe = et_couponCode.getText().toString();

                // An empty field sends nothing and only shows a prompt toast. Any non-empty text
                // is sent, including text made only of spaces.
                if(et_couponCode.getText().toString().length() != 0) {

                    HashMap<String, String> params = new HashMap<String, String>();
                    // The uuid is read straight from MeSession.currentUserModel, so that model
                    // must not be null at this point.
                    params.put("uuid", MeSession.currentUserModel.getU_uuid());
                    params.put("solutionType", getString(R.string.kSOLUTION_TYPE_VALUE));
                    // The code is upper-cased before it is sent, so "ab12" and "AB12" reach the
                    // server the same way.
                    params.put("redemptionCode", redmptionCdoe.toUpperCase());
                    // The request runs off the UI thread; the reply comes back on it.
                    HttpRequester.HttpPostRequest(getApplicationContext(), "https://portal.drinktracker.example/workplaceUser/checkRedemptionCode", params, null, false, false, new HttpRequester.HttpRequesterCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            try {
                                Log.i("ResponseJson", "RESPONSE JSON : " + object);

                                // The status check ignores case. Any other value falls to the
                                // toast built from the reply's error_msg field.
                                if (object.getString("status").equalsIgnoreCase("success")) {

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("isWorkplaceUser", true);
                                    // commit writes synchronously, so the flag is stored before
                                    // the summary screen starts.
                                    editor.commit();
                                    // This screen stays on the back stack, so pressing back on the
                                    // summary returns here.
                                    Intent intent = new Intent(MyWorkplaceActivity.this, MyWorkPlaceActivitySummary.class);
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(getApplicationContext(), "" + object.getString("error_msg"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // A missing key ends here. The stack trace is printed and a short
                                // message is shown.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Could not redeem code. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // A failed request shows the same short message.
                            Toast.makeText(getApplicationContext(), "Could not redeem code. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    Toast.makeText(getApplicationContext(),"Enter Redemption code",Toast.LENGTH_SHORT).show();
                }

            }
        });

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ib_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware menu key is consumed and does nothing here. Every other key goes to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the sliding menu if it was left open when the user navigated away.
        hideMenuOnResume();

    }

}
