/*
 * Exercises the social screens as a second signed-in user reaches them through an invitation link,
 * checking both the screens and the server. prepare registers two accounts and signs in only the
 * second. Later calls made as either account through Accounts.social set up friendships and posts,
 * or read back what the UI caused. befriendAnnAndBob must run before any test that needs the two
 * accounts as friends. openBobsLink enters through the splash activity and waits for
 * SocialMainActivity. pageShown finds the visible page of a view pager, since a pager keeps
 * neighbouring pages as children too.
 */
package com.milario.prilelix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;
import android.widget.TextView;

import com.prilelix.alcochangeqs.PrileLixSpalshScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Accounts;
import host.Device;
import host.Host;

/** The older social screens, which the app opens from an invitation link. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private final Device device = new Device(null);
    /**
     * The JSON objects returned by Accounts.register. Their tokenId strings identify each account
     * in social calls and in the invitation link.
     */
    private JSONObject ann, bob;

    @Before
    public void prepare() throws Exception {
        Host.prepare();
        bob = Accounts.register("Bob", "bob@example.com", "bob pass 1");
        ann = Accounts.register("Ann", "ann@example.com", "s3cret pass");
        Accounts.signIn(device, "ann@example.com", "s3cret pass");
    }

    @After
    public void release() {
        Host.release();
    }

    /**
     * The first account invites the signed-in one, which then accepts by setting the status to
     * "1". Both steps are needed before either appears in the other's friend lists.
     */
    private void befriendAnnAndBob() throws Exception {
        Accounts.social(bob, "invitePrileLixUsers", "relationShipUUID", ann.getString("tokenId"));
        Accounts.social(ann, "updateFriendshipStatus", "relationShipUUID", bob.getString("tokenId"), "status", "1");
    }

    /** Ann, a friend of Bob's, names a new group "Dry Team" and moves on to its friends page. */
    private View openANewGroupsFriendsPage() throws Exception {
        befriendAnnAndBob();
        Intent create = new Intent(RuntimeEnvironment.getApplication(), SocialGroupCreationMainActivity.class);
        create.putExtra("iconImageFile", "iconImageFile"); // as the "drank with" page opens it
        device.open(create);
        device.type("txtGroupName", "Dry Team");
        device.tap("ll_next");
        device.follow(2);
        return pageShown("viewPagerGroupCreation");
    }

    /** Opens the invitation link that Bob shares, as the device's browser hands it to the app. */
    private void openBobsLink() throws Exception {
        // An ACTION_VIEW intent with the inviter's tokenId in the query, pointed explicitly at the
        // splash activity. The test then waits up to 8 for SocialMainActivity to open.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.service.example/social?tokenId=" + bob.getString("tokenId")));
        link.setClassName(RuntimeEnvironment.getApplication(), PrileLixSpalshScreenActivity.class.getName());
        device.open(link);
        device.await(SocialMainActivity.class, 8);
        device.follow(2);
    }

    @Test
    public void anInvitationLinkOpensTheInviterToSendARequest() throws Exception {
        openBobsLink();
        device.tap("btnInvite");
        device.follow(2);

        // The button label changes to Requested, and the inviter's own invitation list must show
        // the signed-in account's email as its first entry.
        assertEquals("Requested", device.text("btnInvite"));
        JSONArray invitations = Accounts.social(bob, "fetchUserInvitations", "skip", "0").getJSONArray("users");
        assertEquals("ann@example.com", invitations.getJSONObject(0).getString("email"));
    }

    @Test
    public void aPostOnAFriendsFeedIsShownAndStored() throws Exception {
        befriendAnnAndBob();
        openBobsLink();
        device.tap("txtSocialFeedsTab");
        device.follow(2);
        // the feeds page's row (the contacts page beside it lists Bob too)
        ListView feeds = (ListView) device.current().findViewById(android.R.id.list);
        // The first row of the feeds list must be the friend, checked by its title view before the
        // row is clicked to open the friend's feed detail.
        assertEquals("Bob Lee", ((TextView) feeds.getChildAt(0).findViewById(com.facebook.R.id.title)).getText().toString());
        feeds.performItemClick(feeds.getChildAt(0), 0, 0);
        device.await(com.milario.prilelix.social.feeds.SocialFeedDetailMainActivity.class, 5);
        device.follow(2);
        device.type("txtPost", "Week one done!");
        device.tap("btnSend");
        device.follow(2);

        device.find("Week one done!");
        // device.find throws when the text is missing, so it checks that the post is shown. The
        // server check then reads the friend's feeds as the friend.
        assertTrue(Accounts.social(bob, "fetchUserFeeds", "tokenId", bob.getString("tokenId"), "skip", "0").toString().contains("Week one done!"));
    }

    @Test
    public void creatingAGroupWithAFriendStoresItOnTheServer() throws Exception {
        View page = openANewGroupsFriendsPage();
        EditText search = (EditText) page.findViewById(com.milario.dryjanuary.R.id.txtSearchFriends);
        search.requestFocus();
        search.setText("Bob");
        ListView friends = (ListView) page.findViewById(android.R.id.list);
        // Polls at most 40 steps until the friends list is both visible and has rows, since the
        // search fills it only after some device.follow steps.
        for (int i = 0; i < 40 && !(friends.isShown() && friends.getChildCount() > 0); i++) {
            device.follow(0.25);
        }
        assertEquals("Bob Lee", ((TextView) friends.getChildAt(0).findViewById(com.facebook.R.id.title)).getText().toString());
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        // After the one friend is tapped, the member counter must read (1/14). Tapping done then
        // returns to SocialMainActivity, and the group name must appear in the friend's contacts
        // on the server.
        assertEquals("(1/14)", device.text("txtMemberCount"));
        device.tap("ll_done");
        device.await(SocialMainActivity.class, 8);

        JSONArray bobsContacts = Accounts.social(bob, "fetchContactsList", "skip", "0").getJSONArray("contacts");
        assertTrue(bobsContacts.toString().contains("Dry Team"));
    }

    /** The page a view pager shows. */
    private View pageShown(String pagerId) {
        ViewPager pager = (ViewPager) device.find(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page's left edge equals its index times the pager width. For example, with current
            // item 1 and width 1080, the shown page is the child at left 1080. AssertionError is
            // thrown if no child matches.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void typingOnAfterASearchHasStartedShowsEachFriendOnce() throws Exception {
        View page = openANewGroupsFriendsPage();
        EditText search = (EditText) page.findViewById(com.milario.dryjanuary.R.id.txtSearchFriends);
        ListView friends = (ListView) page.findViewById(android.R.id.list);
        search.requestFocus();
        search.setText("Bo");
        // Real-time sleep, so a search for "Bo" is already running when the text becomes "Bob".
        // The count below must then be exactly one, which catches rows added by both searches.
        Thread.sleep(3000); // the search for "Bo" starts while the user pauses
        search.setText("Bob");
        device.follow(3);

        int shown = 0;
        for (int i = 0; i < friends.getChildCount(); i++) {
            TextView title = (TextView) friends.getChildAt(i).findViewById(com.facebook.R.id.title);
            if (title != null && title.getText().toString().equals("Bob Lee")) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void scrollingDownAFriendsFeedShowsEachOlderPage() throws Exception {
        befriendAnnAndBob();
        // Sixty posts from the signed-in account, so "Day 1" is the oldest and sits beyond the
        // first pages of the feed.
        for (int i = 1; i <= 60; i++) {
            Accounts.social(ann, "postFeedToFriend", "tokenId", bob.getString("tokenId"), "feedMessage", "Day " + i);
        }
        openBobsLink();
        device.tap("txtSocialFeedsTab");
        device.follow(2);
        ListView feeds = (ListView) device.current().findViewById(android.R.id.list);
        feeds.performItemClick(feeds.getChildAt(0), 0, 0);
        device.await(com.milario.prilelix.social.feeds.SocialFeedDetailMainActivity.class, 5);
        device.follow(2);
        // Ann scrolls to the end of the feed twice, and each time the next older page is added
        android.widget.ScrollView scroll = (android.widget.ScrollView) device.find("endless_scrollview");
        for (int page = 0; page < 2; page++) {
            // Scrolls to the bottom: the content height minus the viewport height. Each pass
            // should load the next older page, and the find of "Day 1" at the end fails if it
            // never arrives.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
            device.follow(2);
        }
        device.find("Day 1");
    }
}
