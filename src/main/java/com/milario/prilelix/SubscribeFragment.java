/*
 * Shows a premium upgrade screen and carries out the purchase and its confirmation with the
 * server. When the billing service connects, getPrice fetches the subscription price and writes it
 * onto the subscribe button. Clicking the button opens a payment web page in a browser, while
 * makePurchase starts the Play billing flow whose result onActivityResult checks against the
 * stored payload before marking the user paid. registerPurchase posts a confirmed purchase to the
 * server and, on any failure, keeps the purchase data and signature in default shared preferences
 * until a later success clears them. isSubscribedToPremium asks the server directly and caches the
 * answer under the "isPaid" preference.
 */
package com.milario.prilelix;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.IInAppBillingService;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.Config;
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
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment offering the premium upgrade.
 */
public class SubscribeFragment extends Fragment {

	/**
	 * Private Variable declarations.
	 */
	private IInAppBillingService billingService;
	/**
	 * Assigned in onCreateView; onServiceConnected only updates the button when this is already
	 * assigned.
	 */
	private TypefacedButton subscribe;
	/**
	 * Random value generated in makePurchase and compared with the "developerPayload" field of the
	 * returned purchase data, so a result is only accepted for the request this instance started.
	 */
	private String developerPayload;

	/**
	 * Constant values.
	 */
	public static final String productId = "dj.premium";
	/**
	 * Request code passed to startIntentSenderForResult; onActivityResult ignores results carrying
	 * any other code.
	 */
	public static final int purchaseRequestId = 2356;

	/**
	 * Connection to the in-app billing service; shows the price once connected.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared on disconnect, so onDestroy skips unbinding afterwards.
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// getPrice and makePurchase call through this field, so they need a connected service.
			billingService = IInAppBillingService.Stub.asInterface(service);
			if (subscribe != null) {
				try {
					String price = getPrice();
					// getPrice returns null for a non-zero response code or unreadable JSON, and
					// the button label is then left unchanged.
					if (price != null) {
						subscribe.setText("Upgrade for "+StringTools.changeFontFullText(price, true, "#FCDF07", true));
						subscribe.setEnabled(true);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Get product price for subscription.
	 */
	private String getPrice() throws RemoteException {
		try {
			// Only one sku is queried, so the details list holds at most one entry and only index
			// 0 is read.
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(productId);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			// Uses version 3 of the billing API with item type "subs"; a RemoteException from the
			// binder call goes to the caller.
			Bundle skuDetails = billingService.getSkuDetails(3,
					getActivity().getPackageName(), "subs", querySkus);

			int response = skuDetails.getInt("RESPONSE_CODE");
			// Zero is the billing API's OK code; every other code falls through to return null.
			if (response == 0) {
				ArrayList<String> responseList = skuDetails
						.getStringArrayList("DETAILS_LIST");

				JSONObject object = new JSONObject(responseList.get(0));
				// Each details entry is a JSON string whose "price" field is the formatted price
				// text shown on the button.
				return JSONHandler.getJSONValue(object, "price", String.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Check if user is subscribed to a premium version of the app.
	 * Stores the result in the "isPaid" preference.
	 */
	public static boolean isSubscribedToPremium(Context context) {
		try {
			// These session loaders run before the request, which reads the uuid from
			// MeSession.currentUserModel.
			CurrentStatus.checkNGetDrinkDependentUnits(context);
			MeSession.checkNGetUserDeviceInfo(context);
			MeSession.checkNGetCurrentUser(context);
			MeSession.checkNGetHealthInfo(context);

			boolean isPaid = JSONHandler.getJSONValue(HttpRequester.HttpPostRequest(
					context,
					"https://portal.vendor.example/DataSync/getUserPaymentDetail",
					HttpRequester.ParameterBuilder.getInstance().addParameter("uuid",MeSession.currentUserModel.getU_uuid()).build(),
					false), "valid", boolean.class);
			// Written only after the request succeeds; when any exception is thrown, the stored
			// "isPaid" keeps its earlier value and false is returned.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isPaid", isPaid).commit();
			
			return isPaid;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Make purchase transaction via PayPal if user purchase using paypal
	 */
	private void makePaypalPurchase() {
		Config.PLATFORM_IS_PAYPAL_FLAG = true;
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.vendor.example/dryjanuary/mobilePayment?uuid="
				+ MeSession.currentUserModel.getU_uuid()));
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			// Targets one browser package first; if it is not installed, ActivityNotFoundException
			// clears the package so any app that can view the link handles it. An exception from
			// that second launch is not caught here and reaches the click listener's catch.
			in.setPackage("com.android.chrome");
			startActivity(in);
		} catch (ActivityNotFoundException ex) {
			in.setPackage(null);
			startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Waits two seconds after launching the page, then removes this fragment.
			Thread.sleep(2000);
			getFragmentManager().beginTransaction().remove(this).commit();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Make purchase transaction via play_store.
	 */
	private void makePurchase() throws IntentSender.SendIntentException, RemoteException {
		Bundle buyIntentBundle;
		// Unique payload used to match the purchase result with this request.
		developerPayload = CurrentStatus.generateUuid(getActivity());
		// Builds the buy intent for productId as a subscription, carrying the payload that
		// onActivityResult later matches.
		buyIntentBundle = billingService.getBuyIntent(3, getActivity().getPackageName(),
				productId, "subs", developerPayload);
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		// The three zeros are the flags mask, flags values and extra flags; the result comes back
		// tagged with purchaseRequestId.
		getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), purchaseRequestId,
				new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
	}

	/**
	 * Register a successful purchase to the platform
	 */
	public static void registerPurchase(final Context context, final JSONObject purchase, final String signature) {
		// A null purchase or signature returns at once, leaving preferences untouched.
		if(purchase == null ) return;
		if(signature == null) return;
		try {
			HashMap<String, String> parameters = new HashMap<String, String>();

			// purchaseTime is in milliseconds since the epoch and is sent as text formatted with
			// PrileLixProperties.dateTimeFormat.
			long purchaseTime = purchase.getLong("purchaseTime");
			String purchaseTimeStr = PrileLixProperties.dateTimeFormat.format(new Date(purchaseTime));

			String purchaseToken = purchase.getString("purchaseToken");
			parameters.put("productId", productId);
			parameters.put("purchaseTime", purchaseTimeStr);
			parameters.put("purchaseToken", purchaseToken);
			parameters.put("dataSignature", signature);

			HttpRequester.HttpPostRequest(
					context,
					"https://api.vendor.example/in_app_purchase.json",
					parameters, null, true, true,
					new HttpRequester.HttpRequesterCallback() {
						@Override
						public void onSuccess(JSONObject result) {
							// Success marks the purchase as reported and drops the pending copies
							// saved by an earlier failure.
							PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("DryJanuaryPaidNotifiedToPlatform", true).commit();
							PreferenceManager.getDefaultSharedPreferences(context).edit().remove("DryJanuaryPurchaseData").commit();
							PreferenceManager.getDefaultSharedPreferences(context).edit().remove("DryJanuaryDataSignature").commit();
						}
						@Override
						public void onError(String errorMessage) {
							// Failure keeps the purchase JSON and signature under the pending
							// keys, with the reported flag false.
							PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("DryJanuaryPaidNotifiedToPlatform", false).commit();
							PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DryJanuaryPurchaseData", purchase.toString()).commit();
							PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DryJanuaryDataSignature", signature).commit();
						}
					});
		} catch (Exception e) {
			// A JSON error while reading purchaseTime or purchaseToken, or any exception while
			// starting the request, saves the same pending state as onError.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("DryJanuaryPaidNotifiedToPlatform", false).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DryJanuaryPurchaseData", purchase.toString()).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DryJanuaryDataSignature", signature).commit();
		}
	}

	/**
	 * Handles the result of the purchase flow.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == purchaseRequestId) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == Activity.RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String prdId    = jo.getString("productId");
					String payload  = jo.getString("developerPayload");

					if (developerPayload.equals(payload) && prdId.equals(productId)){
						// The local paid flag is set before server registration, so it stays true
						// even when registerPurchase takes its failure path.
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("isPaid", true).commit();
						// register purchase event to the server to activate the subscription
						registerPurchase(getActivity(), jo, dataSignature);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/* (non-Javadoc)
	 * Fragment onCreateView method
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters from the container are not applied.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.subscribe_fragment2, null);

		((TypefacedTextView) rootView.findViewById(R.id.textView1)).setTypeface(Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/ROBOTO-BOLD.TTF"));

		((TypefacedTextView) rootView.findViewById(R.id.textView2)).setTypeface(Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/ROBOTO-REGULAR.TTF"));

		((TypefacedTextView) rootView.findViewById(R.id.textView3)).setTypeface(Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/ROBOTO-REGULAR.TTF"));

		((TypefacedTextView) rootView.findViewById(R.id.textView4)).setTypeface(Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/ROBOTO-REGULAR.TTF"));

		// Consumes clicks so they do not reach views underneath.
		((RelativeLayout) rootView.findViewById(R.id.RelativeLayout1)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		subscribe = (TypefacedButton) rootView.findViewById(R.id.btn_subscribe);
		// The button starts enabled; onServiceConnected only re-enables it after changing the
		// label.
		subscribe.setEnabled(true);
		subscribe.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/ROBOTO-BOLD.TTF"));
		subscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GoogleAnalyticsTracking().googleAnalyticsEventTracking(getActivity(), "UPGRADE BUTTON CLICK",
						"Upgrade Button Clicked", "", (long) 1);
				try {
					// Clicks take the browser payment path, and any exception from it, including a
					// failed second launch, is only logged.
					makePaypalPurchase();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ImageButton ib_close = (ImageButton) rootView.findViewById(R.id.ib_close);
		ib_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction().remove(SubscribeFragment.this).commit();
			}
		});

		return rootView;
	}

	/* (non-Javadoc)
	 * Clean Up
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unbinds only while connected; after onServiceDisconnected the field is null and this is
		// skipped.
		if (billingService != null) {
			getActivity().unbindService(serviceConnection);
		}
	}
}
