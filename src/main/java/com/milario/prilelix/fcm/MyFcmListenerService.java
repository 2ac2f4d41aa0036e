/*
 * Turns incoming FCM data messages into system notifications. onMessageReceived reads message,
 * type and title from the data map, plus a JSON string under the "notification" key whose
 * click_action picks the screen to open. setNotification maps the numeric type to an icon and
 * chooses the activity. It keeps messages that match neither known action in the local
 * notification list, then posts the notification on the "default" channel. Errors in either method
 * are printed and swallowed, so a malformed message simply shows nothing.
 */
package com.milario.prilelix.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.milario.prilelix.NotificationsActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.connectfriends.ConnectMainActivity;
import com.milario.prilelix.models.NotificationMessage;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.dryjanuary.R;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService  {
    String logTag = "FCM: ";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(logTag, "onMessageReceived: "+ remoteMessage.toString());
        try {
            if (remoteMessage.getNotification() != null) {
                Log.i(logTag, "Message Notification Body: " + remoteMessage.getNotification());
                remoteMessage.getNotification().getBody();
                remoteMessage.getNotification().getTitle();
                remoteMessage.getNotification().getIcon();
            }
            // --------- Handle the remote data payload --------------------
            if (remoteMessage.getData().size() > 0) {
                Log.i(logTag, "Message data payload: " + remoteMessage.getData());
                Map data = remoteMessage.getData();
                String type, message;
                Log.i(logTag, "Schedule condition(if): ");
                message = (String) data.get("message");
                type = (String) data.get("type");
                String title =  (String) data.get("title");
                // The "notification" value must be a JSON string containing click_action; if the
                // key is missing or not valid JSON, the exception ends handling and nothing is
                // shown.
                JSONObject jsonObject = new JSONObject(data.get("notification").toString());
                String clickAction = jsonObject.getString("click_action");
                setNotification(type, title, message, clickAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------- Set the notification to be shown on the task bar ------------
    public void setNotification(String type, String title, String message, String clickAction) {
        try {
            // type must parse as an integer; for example "abc" throws, and the catch below
            // suppresses the notification.
            int iconType = Integer.parseInt(type);
            // A result of zero or less falls back to the launcher icon when the builder is set up.
            int iconId = NotificationMessage.getNotificationIconResource(iconType);
            Intent notificationIntent;
            // Action names are compared without regard to case.
            if (clickAction.equalsIgnoreCase("com.milario.prilelix.NotificationsActivity"))
                notificationIntent = new Intent(this, NotificationsActivity.class);
            else if (clickAction.equalsIgnoreCase("CF_Request") ||
                    clickAction.equalsIgnoreCase("CF_Accept") ||
                    clickAction.equalsIgnoreCase("CF_Reject")) {
                notificationIntent = new Intent(this, ConnectMainActivity.class);
                // The chosen connection action is recorded in a shared static field before the
                // activity is started.
                PrileLixProperties.CONNECT_TYPE = clickAction;
            }
            else {
                // Any other action also opens NotificationsActivity, but only this branch stores
                // the message locally, with msgType "Other" and the current time.
                notificationIntent = new Intent(this, NotificationsActivity.class);
                // Keep other messages in the local notification list
                NotificationMessage notificationMessage = new NotificationMessage();
                notificationMessage.setIconType(iconType);
                notificationMessage.setUuid(CurrentStatus.generateUuid(getApplicationContext()));
                notificationMessage.setMessage(message);
                notificationMessage.setMsgType("Other");
                notificationMessage.setDate(new Date());
                notificationMessage.persist(getApplicationContext(), true);
            }
            // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be sent only once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"default")
                    .setSmallIcon(iconId > 0 ? iconId : R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(contentIntent)
                    .setSound(alarmSound)
                    .setContentText(message);
            NotificationManager mNotificationManager =
                    (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel the builder names must exist, else the system drops the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mNotificationManager.createNotificationChannel(new NotificationChannel("default",
                        "Dry Days", NotificationManager.IMPORTANCE_HIGH));
            // The fixed id 0 means each new notification replaces the one already shown rather
            // than adding another.
            mNotificationManager.notify(0, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
