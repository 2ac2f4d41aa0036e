/*
 * Feeds push messages into the app's receiving services under Robolectric and checks what each
 * leaves behind: a posted notification, local database rows, and data on the host's server. push
 * builds an intent like a Firebase data message and starts MyFcmListenerService with it. The GCM
 * tests instead call GcmBroadcastReceiver and then run the GcmIntentService it started. Tests that
 * need a session sign in first, and one shows that a check-in push without a session posts
 * nothing. Host.prepare and Host.release bracket every test.
 */
package com.milario.prilelix.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.milario.prilelix.GcmBroadcastReceiver;
import com.milario.prilelix.GcmIntentService;
import com.milario.prilelix.NotificationsActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.connectfriends.ConnectMainActivity;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.webservice.SyncJobsTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import host.Accounts;
import host.Device;
import host.Host;

/** Push messages: shown in the status bar, kept in the notification list and on the server; the push token stored. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final Device device = new Device(null);
    /**
     * The Robolectric application, used to reach system services and to read the queue of services
     * it was asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() throws Exception {
        Host.prepare();
    }

    @After
    public void release() {
        Host.release();
    }

    /** A data message as Firebase delivers it. */
    private void push(String type, String title, String message, String clickAction) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // click_action travels inside a JSON string under "notification"; the tests show it picks
        // the screen the notification opens, for example CF_Request opens ConnectMainActivity.
        intent.putExtra("notification", new JSONObject().put("click_action", clickAction).toString());
        // startCommand(0, 1) runs the service's start handling once; Device.idle then lets posted
        // work finish before the test reads notifications.
        Robolectric.buildService(MyFcmListenerService.class, intent).create().startCommand(0, 1);
        Device.idle();
    }

    @Test
    public void aMessageIsShownKeptAndSentToTheServer() throws Exception {
        Accounts.signedIn(device);
        SyncJobsTest.runSync(app);
        push("2", "Dry Days", "Ten dry days in a row!", "OPEN_MESSAGE");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This message type is posted with notification id 0.
        Notification shown = shadowOf(manager).getNotification(0);
        assertNotNull(shown);
        assertEquals("Ten dry days in a row!", shadowOf(shown).getContentText().toString());
        // posted to a channel that exists, else the system drops it
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The same text is stored in the user_notifications table.
        assertEquals("Ten dry days in a row!", Host.value("SELECT message FROM user_notifications"));

        // A second sync must empty the sync queue, after which the server lists exactly this one
        // notification for the session's access token.
        SyncJobsTest.runSync(app);
        assertEquals(0, SyncJobsTest.queued(app));
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", MeSession.currentUserModel.getU_access_token());
        JSONArray onServer = HttpRequester.HttpPostRequest(app, "https://notifications.example/notification.json", params, false)
                .getJSONArray("notifications");
        assertEquals(1, onServer.length());
        assertEquals("Ten dry days in a row!", onServer.getJSONObject(0).getString("message"));
    }

    @Test
    public void aPushedServerNudgeIsPosted() throws Exception {
        Accounts.signedIn(device);
        // the server's push of its nudge 1 (category 14), as the legacy GCM receiver gets it
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("message_info", new JSONObject().put("message_category_id", 14).put("message_history_id", "1")
                .put("subject", "Three dry days this week").toString());
        // Drains the services started during sign-in, so the next started service taken after
        // onReceive is the one the receiver started.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the sign-in started
        }
        new GcmBroadcastReceiver().onReceive(app, message);
        // The receiver only starts GcmIntentService; here the intent service is built from that
        // started intent and its handleIntent run directly.
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        // The notification id is the message category, 14.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(14);
        assertEquals("Three dry days this week", shadowOf(shown).getContentText().toString());
        // The stored prompt is the full text kept for nudge 1, not the pushed subject.
        assertEquals("You have had three dry days this week. Keep it up!",
                Host.value("SELECT actual_message_prompted FROM bi_user_response_history WHERE type = 14"));
    }

    /** The server's push of a friend's check-in (category 2), as the legacy GCM receiver gets it. */
    private void pushCheckIn() throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("message_info", new JSONObject().put("message_category_id", 2).put("subject", "Bob checked in at The Crown")
                .put("checkinPlacedetails", "The Crown, 15 Cross Street, Manchester").toString());
        while (shadowOf(app).getNextStartedService() != null) {
            // services the sign-in started
        }
        new GcmBroadcastReceiver().onReceive(app, message);
        // As in the nudge test, the started-service queue is drained first so the service built
        // here is the one the receiver started.
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    }

    @Test
    public void aCheckInPushIsPostedWithTheAppIcon() throws Exception {
        Accounts.signedIn(device);
        pushCheckIn();

        // Posted under id 2, the message category.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Bob checked in at The Crown", shadowOf(shown).getContentText().toString());
        assertNotNull(shown.getSmallIcon()); // else the system refuses to post it
    }

    @Test
    public void aCheckInPushWithoutASessionShowsNothing() throws Exception {
        pushCheckIn();

        // Without a session no notification of any id is posted.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aFriendRequestOpensTheConnectScreen() throws Exception {
        // No sign-in here: the friend request is still posted, opens ConnectMainActivity, and
        // leaves CONNECT_TYPE set to its click action.
        push("3", "Dry Days", "Bob wants to connect", "CF_Request");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals(ConnectMainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("CF_Request", PrileLixProperties.CONNECT_TYPE);
    }

    @Test
    public void aRefreshedTokenIsStoredForTheDevice() throws Exception {
        Intent intent = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        Robolectric.buildService(MyFcmInstanceIDListenerService.class, intent).create().startCommand(0, 1);
        // Runs the main looper for one second so the token handling posted there finishes before
        // the device info table is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // The stored registration id must equal the current Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Host.value("SELECT reg_id FROM user_device_info"));
    }
}
