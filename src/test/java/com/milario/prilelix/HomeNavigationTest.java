/*
 * Tests the ways out of the home screen and what each destination shows. Every test signs in
 * through Accounts, reaches home, then drives the menu, article lists, notification bell,
 * calendar, journey or settings screens with the shared Device. Started activities are read from
 * Robolectric's queue of started intents, so tests drain or consume that queue in order. List rows
 * are tapped through tapRow, and calendar cells through tapCell, which relies on a grid of a week
 * label followed by seven days.
 */
package com.milario.prilelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.milario.dryjanuary.R;
import com.milario.prilelix.connectfriends.ConnectMainActivity;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Accounts;
import host.Device;
import host.Host;

/** Leaving the home screen: the sliding menu, the articles, the bell, My Progress, My Journey and About. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device(null);

    @Before
    public void prepare() throws Exception {
        Host.prepare();
    }

    @After
    public void release() {
        Host.release();
    }

    /**
     * Signs in and dismisses the share prompt, leaving home ready for navigation.
     */
    private ACHomeActivity home() throws Exception {
        ACHomeActivity home = Accounts.signedIn(device);
        HomeJobsTest.answerSharePrompt(device);
        return home;
    }

    /** Taps a list row by a text it shows, as a finger on that row would. */
    private void tapRow(String text) throws Exception {
        View view = device.find(text);
        // device.find returns the view holding the text, which may not handle clicks itself.
        // Climbing to the first clickable ancestor, or to the RecyclerView's direct child, reaches
        // the row that does.
        while (!(view.getParent() instanceof RecyclerView) && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Device.idle();
    }

    private void openMenu() throws Exception {
        // The menu button toggles, so it is tapped only while the menu is closed; tapping it on an
        // open menu would close it.
        if (!device.current().findViewById(R.id.llHome).isShown()) {
            device.tap("ib_menu");
        }
        assertTrue(device.find("llHome").isShown());
    }

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Removes one started intent and returns its class name, or null when the queue is empty
        // or the intent names no component.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        home();
        // Drains the intents started during sign-in, so each later nextStarted returns only the
        // screen its own tap opened.
        while (nextStarted() != null) {
        }
        // Insertion order fixes the tap order, and each assertion message names the tapped item,
        // so a failure points at the exact menu entry.
        Map<String, Class<?>> routes = new LinkedHashMap<String, Class<?>>();
        routes.put("llProfile", PersonalProfileActivity.class);
        routes.put("ll_impactCalculator", ImpactCalculatorActivity.class);
        routes.put("ll_reports", ReportsActivity.class);
        routes.put("llChart", DrinkDaysCalendarActivity.class);
        routes.put("ll_myJourney", MyJourneyActivity.class);
        routes.put("ll_myWorkplace", MyWorkplaceActivity.class);
        routes.put("ll_connect_friends", ConnectMainActivity.class);
        routes.put("ll_pledgeWall", PledgeWallActivity.class);
        routes.put("llGoPremium", GoPremiumActivity.class);
        routes.put("llSettings", SettingsActivity.class);
        routes.put("menu_terms", TermsAndConditionsActivity.class);
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            openMenu();
            device.tap(route.getKey());
            assertEquals(route.getKey(), route.getValue().getName(), nextStarted());
        }
        // Home on the home screen only closes the menu
        openMenu();
        device.tap("llHome");
        // Nothing is started, and the menu button being visible again shows the menu has closed.
        assertNull(nextStarted());
        assertTrue(device.find("ib_menu").isShown());
    }

    @Test
    public void loggingOutFromTheMenuEndsTheSession() throws Exception {
        home();
        openMenu();
        device.tap("llLogout");
        AlertDialog confirm = (AlertDialog) device.dialog();
        // Confirming logout must return to the log-in screen and clear the in-memory user.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.await(LoginActivity.class, 5);
        assertNull(MeSession.currentUserModel);
    }

    @Test
    public void articlesOpenAndPremiumOnesStayLocked() throws Exception {
        ACHomeActivity home = home();
        tapRow("Counting the savings");
        // A premium article tapped on home shows the subscribe fragment instead of the article.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("SUBSCRIBE_FRAGMENT"));
        device.back();

        device.tap("tv_moreArticles");
        ArticlesGalleryActivity gallery = device.await(ArticlesGalleryActivity.class, 5);
        device.follow(1);

        tapRow("Sleeping better");
        assertEquals("Sleeping better", device.text("tv_title"));
        ViewPager pages = (ViewPager) device.find("vp_feeds");
        boolean shown = false;
        // The pager keeps more than the visible page as children, so the article text is searched
        // across every loaded WebView rather than only the first.
        for (int i = 0; i < pages.getChildCount(); i++) {
            String html = shadowOf((WebView) pages.getChildAt(i)).getLastLoadDataWithBaseURL().data;
            shown |= html.contains("deep, restful phases of sleep");
        }
        assertTrue(shown);
        device.back();

        tapRow("Counting the savings");
        assertNotNull(gallery.getSupportFragmentManager().findFragmentByTag("SUBSCRIBE_FRAGMENT"));
        // In the gallery, a locked article adds the subscribe fragment and no feed fragment, so
        // its content is never shown.
        assertNull(gallery.getSupportFragmentManager().findFragmentByTag("FEED_FRAGMENT"));
        device.back();

        device.tap("tv_newsFeed");
        device.follow(1);
        tapRow("New study on a month without alcohol.");
        assertEquals("NewsFeed", device.text("tv_title"));
        device.tap("iv_Share");
        // Sharing starts a chooser whose wrapped intent carries the text, and that text must end
        // with the article's uuid parameter.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("uuid=b2c9d6f3-0002-4000-8000-000000000002"));
    }

    @Test
    public void anOpenArticleStaysOpenWhenThePhoneTurns() throws Exception {
        home();
        device.tap("tv_moreArticles");
        device.await(ArticlesGalleryActivity.class, 5);
        device.follow(1);
        tapRow("Sleeping better");

        // After the activity is recreated, the same article must still be shown.
        device.rotate();
        assertEquals("Sleeping better", device.text("tv_title"));
    }

    @Test
    public void theBellListsTheServersNotifications() throws Exception {
        // One account invites the other through the server, using the invitee's tokenId as the
        // relationship id, so a notification exists before sign-in.
        JSONObject bob = Accounts.register("Bob", "bob@example.com", "bob pass 1");
        JSONObject ann = Accounts.register("Ann", HomeJobsTest.EMAIL, HomeJobsTest.PASSWORD);
        HashMap<String, String> invite = new HashMap<String, String>();
        invite.put("access_token", bob.getString("access_token"));
        invite.put("relationShipUUID", ann.getString("tokenId"));
        invite.put("inviteMessage", "Bob would like to connect with you.");
        HttpRequester.HttpPostRequest(app, "https://portal.example/social/invitePrileLixUsers", invite, false);

        Accounts.signIn(device, HomeJobsTest.EMAIL, HomeJobsTest.PASSWORD);
        HomeJobsTest.answerSharePrompt(device);
        device.tap("ib_notification");
        device.await(NotificationsActivity.class, 5);
        device.follow(1);

        assertTrue(device.find("Bob would like to connect with you.").isShown());
        // Opening the bell sets the stored unread count to 0; the default of -1 would show that
        // the key was never written.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("dryJanuaryUnreadNotificationCount", -1));
    }

    /** Taps the calendar cell at the given place on the month's grid (a label, a day...). */
    private void tapCell(int position) throws Exception {
        // Positions index the grid's current child views, so they count from the first cell on
        // screen.
        GridView days = (GridView) device.find("gv_daysCalendar");
        // a finger on the cell's day
        device.tap(days.getChildAt(position).findViewById(R.id.textView1));
    }

    @Test
    public void daysMarkedOnTheCalendarAreStoredAndCounted() throws Exception {
        HomeJobsTest.profiledHome(device);
        device.tap("rl_streak_action");
        device.await(DrinkDaysCalendarActivity.class, 5);

        // today's cell shows its day number (a number is no id name for Device.find)
        GridView days = (GridView) device.find("gv_daysCalendar");
        // The loop keeps the last cell whose text equals today's day of the month; if none
        // matches, today stays -1 and tapCell fails.
        String number = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        int today = -1;
        for (int i = 0; i < days.getChildCount(); i++) {
            if (number.contentEquals(((TextView) days.getChildAt(i).findViewById(R.id.textView1)).getText())) {
                today = i;
            }
        }
        tapCell(today);
        // Yes marks the day dry: it is stored with did_drink 1 and the dry-day count becomes 1.
        device.tap("Yes");
        assertEquals(Integer.valueOf(1), HomeJobsTest.storedDay(new Date()));
        assertEquals("1", device.text("tv_drinkFreeDays"));

        // a drinking Saturday in a week other than today's: each row is a week label and 7 days
        int week = today < 8 ? 2 : 1;
        tapCell(week * 8 - 1);
        device.tap("No");
        // Tapping the row's label shows that week's summary in tv_message.
        tapCell((week - 1) * 8);
        // the calculator's 14 units a week count as 2 on a drinking day without drinks recorded
        assertEquals("2 units consumed in your " + (week == 1 ? "1st" : "2nd") + " week", device.text("tv_message"));
    }

    @Test
    public void myJourneyListsTheMonthsDays() throws Exception {
        HomeJobsTest.profiledHome(device);
        device.tap("quick_add_btn");
        ((AlertDialog) device.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        openMenu();
        device.tap("ll_myJourney");
        device.await(MyJourneyActivity.class, 5);

        String month = new java.text.SimpleDateFormat("MMM yyyy").format(new Date());
        // Both sides are upper-cased so a difference in the case of the month abbreviation does
        // not fail the check.
        assertEquals(month.toUpperCase(), device.text("tv_month").toUpperCase());
        assertTrue(device.find("Stayed Dry").isShown());
        // The no-records message is gone because the month now has a recorded day.
        assertEquals(View.GONE, device.current().findViewById(R.id.tv_noRecord).getVisibility());
    }

    @Test
    public void aboutFromSettingsSendsFeedbackByEmail() throws Exception {
        home();
        openMenu();
        device.tap("llSettings");
        device.await(SettingsActivity.class, 5);
        device.tap("rl_about");
        device.await(AboutActivity.class, 5);
        device.tap("feedback");

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent is wrapped inside the chooser as EXTRA_INTENT, and its first recipient
        // is the feedback address.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@support.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
