package com.milario.prilelix.common.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.services.LocationService;
import com.milario.prilelix.models.NotificationMessage;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records in "isNetwork" whether an active network exists and starts the sync and location
 * services to match.
 */
public class MyNetworkReceiver extends BroadcastReceiver {

	SharedPreferences preferences;
	private Context context;

    /**
     * Requests messages newer than the last stored uuid and posts a single notification
     * summarising them.
     */
    private void getUnreadNotifications() {
		SolutionType.setSolutionType(context, PreferenceManager.getDefaultSharedPreferences(context));

		// Session data is loaded only when no user is cached, because the access token below is
		// read from that user.
		if (MeSession.currentUserModel == null){
			CurrentStatus.checkNGetDrinkDependentUnits(context);
			MeSession.checkNGetUserDeviceInfo(context);
			MeSession.checkNGetCurrentUser(context);
			MeSession.checkNGetHealthInfo(context);
		}

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", MeSession.currentUserModel.getU_access_token());

        // fetch the last stored uuid for a notification message
        final String lastUuid = NotificationMessage.getLastReceivedUuid(context);
        // With no stored uuid, the request carries only the access token.
        if (lastUuid != null) {
            params.put("uuid", lastUuid);
            params.put("multiple", "true");
        }

        // hit dry january notification endpoint and get unread messages
        HttpRequester.HttpRequesterCallback httpRequesterCallback = new HttpRequester.HttpRequesterCallback() {

            @Override
            public void onError(String errorMessage) {
                // errors are ignored
            }

			@Override
			public void onSuccess(JSONObject jsonObject) {

				JSONArray jsonArray = JSONHandler.getJSONValue(jsonObject, "notifications", JSONArray.class);

				//create notification message list to hold the messag
				List<NotificationMessage> messages = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject o = jsonArray.getJSONObject(i);

                        NotificationMessage m = new NotificationMessage().initWithJSON(o);
						// The message whose uuid equals the stored one is dropped, so it is not
						// counted again.
						if (!m.getUuid().equals(lastUuid)) {
							messages.add(m);
                        }
					} catch (JSONException e) {
						e.printStackTrace();
                    }
                }

                // An empty result writes no count and posts no notification.
                if (messages.size() > 0) {

					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
					// commit() writes synchronously. The count is of new messages only, e.g. 3
					// fetched with one matching lastUuid stores 2.
					sharedPref.edit().putInt("dryJanuaryUnreadNotificationCount", messages.size()).commit();

					// var to check if single message was fetched
					boolean isSingleMessage = messages.size() == 1;
					// The last list element counts as the latest, and its text goes into the
					// intent even when several messages are summarised.
					NotificationMessage latestMessage = messages.get(messages.size() - 1);

					long when = System.currentTimeMillis();

					// intent to send the message contents to the app.
					Intent intent = new Intent(context, ACHomeActivity.class);
					intent.putExtra("notification", latestMessage.getMessage());

					// get the message text
					String contentText = (isSingleMessage)
							? latestMessage.getMessage()
							: "You have " + messages.size() + " unread notifications.";

					// NEW_TASK is required to start an activity from a receiver context.
					// CLEAR_TASK replaces any existing task of the app.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					// get the pending intent
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setWhen(when).setContentText(contentText).setTicker(contentText)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText)).setDefaults(Notification.DEFAULT_SOUND
									| Notification.DEFAULT_LIGHTS).setAutoCancel(true).setContentIntent(pendingIntent);
					mBuilder.setSmallIcon(R.drawable.dryjanuary_notification_icon);

					// icon type 1 is used when several messages were fetched
					int iconType = 1;
					if (isSingleMessage) {
						iconType = latestMessage.getIconType();
                    }

                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), NotificationMessage.getNotificationIconResource(iconType)));
					mBuilder.setContentTitle("Dry Days");

					// The fixed id 14 makes each post replace the previous one from here instead
					// of stacking.
					mNotificationManager.notify(14, mBuilder.build());
				}
			}
		};

        HttpRequester.HttpPostRequest(context, "https://notifications.example/notification.json", params, null, false, false, httpRequesterCallback);

    }

	@Override
	public void onReceive(final Context context, Intent intent) {

		try {
			// Stored so that getUnreadNotifications can read it.
			this.context = context;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			preferences = PreferenceManager.getDefaultSharedPreferences(context);

			final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
			// A connecting network already counts as online.
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("isNetwork", true).commit();
				// if network is available starts the PlatformSync
				Intent svc = new Intent(context, PlatformSyncService.class);
				context.startService(svc);

				svc = new Intent(context, LocationService.class);
				context.startService(svc);
			} else if (activeNetwork == null) {

				// Only a null active network marks the device offline. A network that is neither
				// connected nor connecting leaves "isNetwork" unchanged and starts nothing.
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("isNetwork", false).commit();
				Intent svc = new Intent(context, LocationService.class);
				context.startService(svc);
			}
		} catch (Exception e) {
			// Any failure in the handler is reported to analytics and not rethrown.
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context, e);
		}
	}

}
