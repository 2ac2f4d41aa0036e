/*
 * Drives the connect-friends screens end to end on a Robolectric device, with two accounts
 * registered on the host before each test and the host released after it. UI tests sign the first
 * account in through openConnect and act through the device's tap, type, find and text calls. They
 * then check the outcome on screen or through Accounts.social calls made as the second account.
 * befriendAnnAndBob builds an accepted friendship through social calls alone, so tests that need
 * an existing friend call it before opening the screen. waitFor polls for text that appears only
 * after asynchronous loading.
 */
package com.milario.prilelix.connectfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milario.dryjanuary.R;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.fcm.MyFcmListenerService;
import com.milario.prilelix.webservice.DownloadJobsTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.UUID;

import host.Accounts;
import host.Device;
import host.Host;

/** Connect friends: search and request, accept, friends list, leaderboard, 1:1 chat, unfriend. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {

    /**
     * JUnit 4 makes a new test-class instance for every test method, so each test gets its own
     * device and its own account objects.
     */
    private final Device device = new Device(null);
    /**
     * The registered accounts' JSON: tokenId is read from them to address a friend request, and
     * the objects themselves are passed to Accounts.social to act as that user.
     */
    private JSONObject ann, bob;

    @Before
    public void prepare() throws Exception {
        // Prepared before the registrations below so both accounts are made on the prepared host;
        // release in the @After method pairs with this call.
        Host.prepare();
        ann = Accounts.register("Ann", "ann@example.com", "s3cret pass");
        bob = Accounts.register("Bob", "bob@example.com", "bob pass 1");
    }

    @After
    public void release() {
        Host.release();
    }

    private void befriendAnnAndBob() throws Exception {
        // The second account invites the first by its tokenId; the invite's own result is not
        // checked, only the acceptance on the next line.
        Accounts.social(bob, "invitePrileLixUsers", "relationShipUUID", ann.getString("tokenId"));
        // The first account sets status "1" on its relationship with the second account, and the
        // call must answer success; the tests then find each other listed under Friends.
        assertEquals("success", Accounts.social(ann, "updateFriendshipStatus", "relationShipUUID", bob.getString("tokenId"), "status", "1").getString("status"));
    }

    /**
     * Signs in on the device, taps the menu and the connect entry, waits up to 5 for
     * ConnectMainActivity, then follows 2 more so its first loading can settle; every UI test
     * starts here and gets the activity back.
     */
    private ConnectMainActivity openConnect() throws Exception {
        Accounts.signIn(device, "ann@example.com", "s3cret pass");
        device.tap("ib_menu");
        device.tap("ll_connect_friends");
        ConnectMainActivity connect = device.await(ConnectMainActivity.class, 5);
        device.follow(2);
        return connect;
    }

    /**
     * Tries find up to 40 times with follow(0.25) after each miss, since find signals absence with
     * IllegalArgumentException. The final find outside the loop lets that exception escape, so
     * text that never shows fails the test.
     */
    private void waitFor(String text) throws Exception {
        for (int i = 0; i < 40; i++) {
            try {
                device.find(text);
                return;
            } catch (IllegalArgumentException notYet) {
                device.follow(0.25);
            }
        }
        device.find(text);
    }

    @Test
    public void searchingAUserAndAddingSendsAFriendRequest() throws Exception {
        openConnect();
        device.tap("Requests");
        device.type("txtSearchFriends", "Bob");
        waitFor("Bob Lee");
        // After tapping add on the search row, the row must read Requested, and the server must
        // hold exactly one invitation for the second account, sent from the first account's email.
        device.tap("cfs_row_add_btn");
        device.follow(2);

        assertEquals("Requested", device.text("cfs_row_status"));
        // Checked from the receiver's side: fetchUserInvitations with skip 0 returns the pending
        // invitations in its users array.
        JSONArray invitations = Accounts.social(bob, "fetchUserInvitations", "skip", "0").getJSONArray("users");
        assertEquals(1, invitations.length());
        assertEquals("ann@example.com", invitations.getJSONObject(0).getString("email"));
    }

    @Test
    public void aSearchWithoutResultsAfterOneWithResultsShowsNoResults() throws Exception {
        openConnect();
        device.tap("Requests");
        device.type("txtSearchFriends", "Bob");
        waitFor("Bob Lee");
        // A longer query replaces the earlier one; the test needs the old result row gone, not
        // only a No results line added.
        device.type("txtSearchFriends", "Bobby");
        waitFor("No results");

        // Here find throwing IllegalArgumentException is the passing case; finding the stale row
        // fails the test.
        try {
            device.find("Bob Lee");
            fail("the earlier search's row is still shown");
        } catch (IllegalArgumentException gone) {
            // only "No results" shows
        }
    }

    @Test
    public void acceptingAnInvitationListsTheFriend() throws Exception {
        // Only the invitation is made server-side, so the acceptance must come from the accept
        // button on the Requests page.
        Accounts.social(bob, "invitePrileLixUsers", "relationShipUUID", ann.getString("tokenId"));
        openConnect();
        device.tap("Requests");
        waitFor("Bob Lee");
        device.tap("cfs_row_accept_btn");
        device.follow(2);

        // The friendship is confirmed from the other side: the second account's contacts array
        // must now hold exactly one entry.
        assertEquals(1, Accounts.social(bob, "fetchFriendsWithDnd", "skip", "0").getJSONArray("contacts").length());
        device.tap("Friends");
        waitFor("Bob Lee");
        // A new friend with no recorded days shows the placeholder text in the did-drink field.
        assertEquals("No activity yet", device.text("cfs_row_did_drink"));
    }

    @Test
    public void leaderboardShowsFriends() throws Exception {
        befriendAnnAndBob();
        // Bob's phone records a dry day
        String now = PrileLixProperties.dateFormat.format(new Date());
        // Posts one dry day for the second account straight to the sync endpoint: didNotDrink 1, a
        // fresh uuid, not archived, created and updated now in dateFormat, for today in
        // dateCurFormat.
        DownloadJobsTest.post("https://portal.example/user/userDidNotDrinkUpdate", bob, "userDidNotDrinkUpdate", new JSONObject()
                .put("didNotDrink", 1).put("uuid", UUID.randomUUID().toString()).put("archived", 0).put("createdDate", now)
                .put("updatedDate", now).put("forDate", PrileLixProperties.dateCurFormat.format(new Date())).toString());
        openConnect();
        waitFor("Bob"); // the leaderboard names friends by first name, the Friends page in full

        RecyclerView board = (RecyclerView) device.find("fl_leaderboard_rv");
        // Exactly one row, because the first account has one friend. It shows the first name, a
        // dry-day count of "1" from the day posted above, and a visible position image for first
        // place.
        assertEquals(1, board.getChildCount());
        View row = board.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.cfs_row_display_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.cfs_row_dry_days_cnt)).getText().toString());
        assertTrue(row.findViewById(R.id.cfs_row_position_iv).isShown()); // first: the gold cup
    }

    @Test
    public void chatMessageSentIsReadBack() throws Exception {
        befriendAnnAndBob();
        openConnect();
        device.tap("Friends");
        waitFor("Bob Lee");
        device.tap("Bob Lee");
        device.await(IndividualChatActivity.class, 5);
        device.type("aic_message_et", "Dry day two, going well");
        device.tap("aic_send_ib");
        device.follow(1);

        // After sending, the text must appear in the conversation and the input field must be
        // emptied.
        waitFor("Dry day two, going well");
        assertEquals("", device.text("aic_message_et"));
    }

    @Test
    public void unfriendingEndsTheFriendship() throws Exception {
        befriendAnnAndBob();
        openConnect();
        device.tap("Friends");
        waitFor("Bob Lee");
        device.tap("Bob Lee");
        device.await(IndividualChatActivity.class, 5);
        // Unfriending asks for confirmation. After OK, the second account must have no contacts
        // left and the device must be back on ConnectMainActivity.
        device.tap("aic_unfriend_iBtn");
        device.tap("OK");
        device.follow(2);

        assertEquals(0, Accounts.social(bob, "fetchFriendsWithDnd", "skip", "0").getJSONArray("contacts").length());
        assertTrue(device.current() instanceof ConnectMainActivity);
    }

    @Test
    public void aFriendListedFromTheLastVisitOpensTheChat() throws Exception {
        befriendAnnAndBob();
        openConnect();
        device.tap("Friends");
        waitFor("Bob Lee");
        // Going back to the home screen leaves connect, so the notification below opens it anew
        // rather than reusing the open screen.
        device.back();
        device.await(com.milario.prilelix.ACHomeActivity.class, 5);
        // a friend request's notification, tapped: it opens the requests with the friends kept
        Robolectric.buildService(MyFcmListenerService.class).create().get().setNotification("1", "Dry January", "Cat would like to connect with you.", "CF_Request");
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        device.open(shadowOf(notification.contentIntent).getSavedIntent());
        device.tap("Friends");
        // The friends loaded on the earlier visit must still be listed after the notification
        // opens the screen, and tapping one must open the chat.
        waitFor("Bob Lee");
        device.tap("Bob Lee");

        device.await(IndividualChatActivity.class, 5);
        // The chat header shows only the friend's first name.
        assertEquals("Bob", device.text("aic_friend_name_tv"));
    }
}
