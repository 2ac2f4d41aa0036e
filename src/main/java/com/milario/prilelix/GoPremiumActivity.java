/*
 * Sells a single subscription item through the Play in-app billing service (API version 3) and
 * records the paid state in default shared preferences. onCreate binds the billing service and
 * keeps the subscribe button disabled. When the connection arrives, getPrice queries the item's
 * details and, if a price comes back, labels and enables the button. A click calls makePurchase,
 * which starts the store's purchase flow with a freshly generated payload, and onActivityResult
 * accepts the result only when that payload and the item id match. isSubscribedToPremium is a
 * separate static check that asks a server and caches its answer under the same preference key.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoPremiumActivity extends Activity {

	/**
	 * Set in onServiceConnected and cleared on disconnect. The button is enabled only after it is
	 * set, which is what lets the click path call into it.
	 */
	private IInAppBillingService billingService;
	private TypefacedButton subscribe;
	/**
	 * Payload generated for the most recent buy request; onActivityResult compares the returned
	 * purchase's payload against it.
	 */
	private String developerPayload;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			billingService = IInAppBillingService.Stub.asInterface(service);
			// The button is assigned in onCreate; this check skips the label update when it is not
			// set.
			if(subscribe!=null) {
				try {
					String price = getPrice();
					// A null price (non-zero response code or unparsable details) leaves the
					// button disabled, so no purchase can be started.
					if(price!=null) {
						subscribe.setText("Upgrade for " + StringTools.changeFontFullText(price, true, "#FCDF07", true));
						subscribe.setEnabled(true);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
	};

    /**
     * Asks the billing service for details of the one subscription id and returns the price string
     * of the first entry in DETAILS_LIST. It returns null when the response code is not 0 or the
     * JSON cannot be parsed. A RemoteException is passed on to the caller.
     */
    private String getPrice() throws RemoteException{
        try {
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add("dj.premium");
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            // 3 is the billing API version, and "subs" selects subscription items rather than
            // one-time products.
            Bundle productDetails = billingService.getSkuDetails(3, getPackageName(), "subs", querySkus);

            int response = productDetails.getInt("RESPONSE_CODE");

            if (response == 0) {
                ArrayList<String> skuDetails = productDetails.getStringArrayList("DETAILS_LIST");
                JSONObject object = new JSONObject(skuDetails.get(0));

                return JSONHandler.getJSONValue(object,"price",String.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
	
	/**
	 * Loads the session data this call reads, then posts the current user's uuid to the
	 * subscription endpoint and reads the boolean "valid" field of the reply. The result is stored
	 * as "isPaid" and returned. Any exception from these steps yields false and leaves the stored
	 * flag unchanged.
	 */
	public static boolean isSubscribedToPremium(Context context) {
		try {
			CurrentStatus.checkNGetDrinkDependentUnits(context);
			MeSession.checkNGetUserDeviceInfo(context);
	        MeSession.checkNGetCurrentUser(context);
	        MeSession.checkNGetHealthInfo(context);
	        boolean isPaid = JSONHandler.getJSONValue(HttpRequester.HttpPostRequest(context, 
	        								"https://billing.example/subscription_valid.json", HttpRequester.ParameterBuilder.getInstance()
	        								.addParameter("uuid", MeSession.currentUserModel.getU_uuid()).build(),false),
	        								"valid",boolean.class).booleanValue();
	        PreferenceManager.getDefaultSharedPreferences(context)
	        			.edit().putBoolean("isPaid", isPaid).commit();
	        return isPaid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void makePurchase() throws IntentSender.SendIntentException, RemoteException {
		// The assignment inside the call stores the new payload before the flow starts, so
		// onActivityResult can match the purchase against it.
		Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "dj.premium", "subs", developerPayload = CurrentStatus.generateUuid(this));
	    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	    // Request code 2356 routes the store's result back to onActivityResult; the three zero
	    // arguments pass no extra intent flags.
	    startIntentSenderForResult(pendingIntent.getIntentSender(), 2356, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the purchase request is handled; other request codes are ignored.
		if(requestCode==2356) {
		    // purchase response
	        String purchaseData =  data.getStringExtra("INAPP_PURCHASE_DATA");
		    String signature =  data.getStringExtra("INAPP_DATA_SIGNATURE");
		    // A cancelled or failed purchase records nothing.
		    if (resultCode == Activity.RESULT_OK) {
		        try {
		            JSONObject jo = new JSONObject(purchaseData);
		            String subscribedSku =  jo.getString("productId");
		            String payload =  jo.getString("developerPayload");
		            // Both the payload and the product id must match before the purchase counts;
		            // otherwise the result is dropped without any message.
		            if(developerPayload.equals(payload) && subscribedSku.equals("dj.premium")) {
		                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isPaid", true).commit();
			            SubscribeFragment.registerPurchase(this, jo, signature);
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
                }
		    }
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_premium);

		// Binds explicitly to the Play Store package's billing service; the price label and button
		// become usable only after onServiceConnected fires.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		
		TypefacedTextView header = (TypefacedTextView) findViewById(R.id.textView1);
		header.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-BOLD.TTF"));
		
		TypefacedTextView text = (TypefacedTextView) findViewById(R.id.textView2);
		text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-REGULAR.TTF"));
		
		text = (TypefacedTextView) findViewById(R.id.textView3);
		text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-REGULAR.TTF"));
		
		text = (TypefacedTextView) findViewById(R.id.textView4);
		text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-REGULAR.TTF"));
		
		subscribe = (TypefacedButton) findViewById(R.id.btn_subscribe);
		// Stays disabled until a price has been loaded from the billing service.
		subscribe.setEnabled(false);
		subscribe.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ROBOTO-BOLD.TTF"));
		subscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GoogleAnalyticsTracking().googleAnalyticsEventTracking(GoPremiumActivity.this, "UPGRADE BUTTON CLICK", "Upgrade Button Clicked", "", 1L);
				try {
					makePurchase();
				} catch (RemoteException | IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only while a connection is held; after a disconnect the field is null and the
		// unbind is skipped.
		if(billingService!=null)
			unbindService(serviceConnection);
	}
}
