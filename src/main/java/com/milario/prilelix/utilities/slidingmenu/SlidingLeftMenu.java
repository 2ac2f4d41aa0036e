/*
 * Builds the side menu's content and wires each row to a navigation, analytics or account action.
 * newInstance stores the SlidingMenu in a static field shared by every instance and sizes its
 * panel; after that, onCreateView inflates the layout, fills in the version, profile picture and
 * user name, and attaches a click listener to each row. Most navigation listeners follow one
 * pattern: if the host activity's toString already names the target screen they only toggle the
 * menu, otherwise they toggle it, sometimes log an event, and start the target activity. onResume
 * and onDestroy keep the static menu pointing at a live instance's menu.
 */
package com.milario.prilelix.utilities.slidingmenu;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.AboutActivity;
import com.milario.prilelix.DrinkDaysCalendarActivity;
import com.milario.prilelix.GoPremiumActivity;
import com.milario.prilelix.ICEActivity;
import com.milario.prilelix.ImpactCalculatorActivity;
import com.milario.prilelix.MyJourneyActivity;
import com.milario.prilelix.MyWorkPlaceActivitySummary;
import com.milario.prilelix.MyWorkplaceActivity;
import com.milario.prilelix.PledgeWallActivity;
import com.milario.prilelix.ReportsActivity;
import com.milario.prilelix.SettingsActivity;
import com.milario.prilelix.TermsAndConditionsActivity;
import com.milario.prilelix.VMGSignInActivity;
import com.milario.prilelix.chart.activity.AlcoChartActivity;
import com.milario.prilelix.common.CommonActions;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.connectfriends.ConnectMainActivity;
import com.milario.prilelix.drunkometer.activity.DrunkOMeter;
import com.milario.prilelix.pam.activity.BreathalyzerActivitySquareWave;
import com.milario.prilelix.pam.activity.BreathalyzerS3SnapdragonActivity;
import com.milario.prilelix.soberSeptember.SoberSeptemberActivity;
import com.milario.prilelix.user.activity.ICEContactsActivity;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.user.assessment.activity.AssessmentsActivity;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.model.UserModel;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.CircleImageView;
import com.milario.prilelix.utilities.CommonUtilities;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * This class used to build the slide menu.
 *
 */
public class SlidingLeftMenu extends Fragment {
    /**
     * Edge length in pixels of the square thumbnail cut from the stored profile image before it is
     * shown in the circular avatar.
     */
    private static final int THUMBSIZE = 50;
    /**
     * Static, so it is shared by every instance of this fragment. The last call to newInstance, or
     * the most recently resumed instance, decides which SlidingMenu all listeners toggle, and
     * newInstance must run before any click is handled. It is cleared when its owner is destroyed.
     */
    static SlidingMenu slidingMenu;
    /**
     * Menu given to this instance by newInstance; onResume copies it back into the shared static
     * field, and onDestroy uses it to tell whether that static still belongs to this instance.
     */
    private SlidingMenu ownMenu;
    /**
     * Builder handed in through setMenuBuilder; the field is public, so holders of this fragment
     * can also read or replace it directly.
     */
    public SlidingMenuBuilderBase slidingMenuBuilderBase;
    /**
     * Menu rows; onCreateView either looks them up by id in the inflated layout or builds them as
     * new LinearLayout objects that are never added to it.
     */
    LinearLayout iceContactsLayout;
    LinearLayout breathalyzerLayout, iceLayout, assessmentsLayout, drunkOMeterLayout, chartLayout, aboutLayout, appShareLayout;
    LinearLayout settingsLayout, profileLayout, homeLayout, logoutLayout;
    LinearLayout connectFriendsLayout, fbCommunityLayout, pledgeWallLayout, goPremiumLayout, soberSeptemberLayout;
    /**
     * Layout inflated in onCreateView and returned from it; it is assigned only when
     * SolutionType.isDryJanuary() is true.
     */
    ViewGroup rootView;
    /**
     * Default shared preferences of the application context; the workplace click reloads this
     * field before reading from it.
     */
    SharedPreferences preferences;
    /**
     * Footer buttons, each wired in onCreateView to a CommonActions call that opens an outside
     * page.
     */
    private ImageButton fbBtn;
    private ImageButton instaBtn;
    private ImageButton twitterBtn;
    /**
     * Divider that is made visible together with soberSeptemberLayout.
     */
    private View soberLine;

    /**
     * Creates the fragment and must run before any row is clicked, because every listener toggles
     * the static slidingMenu set here. The behind width is 80 percent of the display width,
     * truncated to int: a display 1080 pixels wide gives (int) (1080 * 0.8f) = 864 pixels.
     */
    public static Fragment newInstance(Context c, SlidingMenu menu) {
        SlidingLeftMenu slidingLeftMenu = new SlidingLeftMenu();
        slidingMenu = menu;
        slidingLeftMenu.ownMenu = menu;

        // Filled with the metrics of the default display, taken from the window manager of the
        // given context.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        slidingMenu.setBehindWidth((int) (dm.widthPixels * 0.8f));
        return slidingLeftMenu;
    }

    /**
     * Inflates and wires the menu inside one try block. An exception at any step is printed, the
     * listeners after it are not attached, and whatever rootView holds at that moment is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Installs a process-wide VM policy built with no detections enabled. It replaces
            // whatever VM policy was active before, and the setting outlives this fragment.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .build());
            // Only this branch inflates rootView and finds the rows specific to this layout; every
            // lookup after the branch uses rootView and needs it to be set.
            if (SolutionType.isDryJanuary()) {
                rootView = (ViewGroup) inflater.inflate(R.layout.left_menu_dj2, container, false);
                preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                // These rows are constructed in code rather than found in the layout. The fields
                // are therefore non-null when listeners are set on them further down, even though
                // they belong to no view hierarchy.
                iceContactsLayout = new LinearLayout(rootView.getContext());
                drunkOMeterLayout = new LinearLayout(rootView.getContext());
                new LinearLayout(rootView.getContext());
                assessmentsLayout = new LinearLayout(rootView.getContext());
                iceLayout = new LinearLayout(rootView.getContext());
                breathalyzerLayout = new LinearLayout(rootView.getContext());
                appShareLayout = (LinearLayout) rootView.findViewById(R.id.llAppShare);
                chartLayout = (LinearLayout) rootView.findViewById(R.id.llChart);
                pledgeWallLayout = (LinearLayout) rootView.findViewById(R.id.ll_pledgeWall);
                goPremiumLayout = (LinearLayout) rootView.findViewById(R.id.llGoPremium);
                // Local views used only to wire listeners in this branch; of these, only
                // donateIcon is checked for null before use.
                RelativeLayout profileRL = (RelativeLayout) rootView.findViewById(R.id.rl_user);
                ImageView donateIcon = (ImageView) rootView.findViewById(R.id.iv_donate);
                LinearLayout dailydrinkprofile = (LinearLayout) rootView.findViewById(R.id.ll_impactCalculator);
                LinearLayout reportCard = (LinearLayout) rootView.findViewById(R.id.ll_reports);
                LinearLayout workplace = (LinearLayout) rootView.findViewById(R.id.ll_myWorkplace);
                LinearLayout myJourney = (LinearLayout) rootView.findViewById(R.id.ll_myJourney);
                fbBtn = (ImageButton) rootView.findViewById(R.id.menu_fb_btn);
                instaBtn = (ImageButton) rootView.findViewById(R.id.menu_insta_btn);
                twitterBtn = (ImageButton) rootView.findViewById(R.id.menu_twitter_btn);
                connectFriendsLayout = (LinearLayout) rootView.findViewById(R.id.ll_connect_friends);
                fbCommunityLayout = (LinearLayout) rootView.findViewById(R.id.ll_fb_community);
                soberSeptemberLayout = (LinearLayout) rootView.findViewById(R.id.ll_sober_september);
                soberLine = (View) rootView.findViewById(R.id.sober_september_view);
                TextView txtVersion = (TextView) rootView.findViewById(R.id.txtVersion);
                // Shows v followed by the installed package's versionName; if the package lookup
                // throws, the exception is printed and the text keeps its layout value.
                try {
                    txtVersion.setText("v" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Avatar area: it follows the check-then-toggle pattern and logs SM_Profile before
                // opening the profile screen.
                profileRL.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An activity's toString contains its class name when it is not
                        // overridden. A match means the user is already on this screen, so the
                        // click only closes the menu.
                        if (SlidingLeftMenu.this.getActivity().toString().contains("PersonalProfileActivity"))
                            slidingMenu.toggle();
                        else {
                            // Only a request to the collector; the call gives no guarantee that
                            // any memory is freed.
                            System.gc();
                            // toggle() flips the menu state; because the click came from inside
                            // the open menu, this closes it before the next screen starts.
                            slidingMenu.toggle();
                            //FireBase Analytics
                            FireBaseLogEvents.loggingEvent("SM_Profile", null);
                            Intent i = new Intent(SlidingLeftMenu.this.getActivity(), PersonalProfileActivity.class);

                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }

                    }
                });
                dailydrinkprofile.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Compares against the fully qualified name from getName(); the default
                        // toString begins with that name, so the check still matches.
                        if (SlidingLeftMenu.this.getActivity().toString().contains(ImpactCalculatorActivity.class.getName()))
                            slidingMenu.toggle();
                        else {
                            System.gc();
                            slidingMenu.toggle();
                            FireBaseLogEvents.loggingEvent("SM_Drink_Profile", null);
                            Intent i = new Intent(SlidingLeftMenu.this.getActivity(), ImpactCalculatorActivity.class);
                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }
                    }
                });

                // Report card row: same pattern, opening ReportsActivity and logging
                // SM_Report_Card.
                reportCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SlidingLeftMenu.this.getActivity().toString().contains(ReportsActivity.class.getName()))
                            slidingMenu.toggle();
                        else {
                            System.gc();
                            slidingMenu.toggle();
                            FireBaseLogEvents.loggingEvent("SM_Report_Card", null);
                            Intent i = new Intent(SlidingLeftMenu.this.getActivity(), ReportsActivity.class);
                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }
                    }
                });

                // Workplace row: the destination depends on a stored flag rather than being fixed,
                // and no analytics event is logged.
                workplace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only MyWorkplaceActivity counts as already being here.
                        // MyWorkPlaceActivitySummary differs in letter case, so when it is the
                        // host the menu closes and the summary is started again.
                        if (SlidingLeftMenu.this.getActivity().toString().contains(MyWorkplaceActivity.class.getName()))
                            slidingMenu.toggle();
                        else {

                            System.gc();
                            slidingMenu.toggle();
                            // Preferences are reloaded at click time, so the flag read below
                            // reflects the latest stored value rather than the one read in
                            // onCreateView.
                            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()
                                    .getApplicationContext());
                            Log.i("Pref Value", "" + preferences.getBoolean("isWorkplaceUser", false));
                            Intent i;
                            // isWorkplaceUser true opens the summary screen; false, or an absent
                            // key (default false), opens MyWorkplaceActivity.
                            if (preferences.getBoolean("isWorkplaceUser", false))
                                i = new Intent(SlidingLeftMenu.this.getActivity(), MyWorkPlaceActivitySummary.class);
                            else
                                i = new Intent(SlidingLeftMenu.this.getActivity(), MyWorkplaceActivity.class);
                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }
                    }
                });

                // Journey row: opens MyJourneyActivity and logs SM_My_Journey.
                myJourney.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SlidingLeftMenu.this.getActivity().toString().contains(MyJourneyActivity.class.getName()))
                            slidingMenu.toggle();
                        else {
                            System.gc();
                            slidingMenu.toggle();
                            FireBaseLogEvents.loggingEvent("SM_My_Journey", null);
                            Intent i = new Intent(SlidingLeftMenu.this.getActivity(), MyJourneyActivity.class);
                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }
                    }
                });

                // Calendar.MONTH counts from zero, so 8 is the ninth month. Outside the matching
                // month and year, the row and its divider keep the visibility set in the layout.
                Calendar calendar = Calendar.getInstance();
                if (calendar.get(Calendar.MONTH) == 8 && calendar.get(Calendar.YEAR) == 2019) {
                    soberSeptemberLayout.setVisibility(View.VISIBLE);
                    soberLine.setVisibility(View.VISIBLE);
                }

                // The listener is attached whether or not the row is visible; it opens
                // SoberSeptemberActivity without logging an event.
                soberSeptemberLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SlidingLeftMenu.this.getActivity().toString().contains(SoberSeptemberActivity.class.getName()))
                            slidingMenu.toggle();
                        else {
                            System.gc();
                            slidingMenu.toggle();
                            Intent i = new Intent(SlidingLeftMenu.this.getActivity(), SoberSeptemberActivity.class);
                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }
                    }
                });

                // Footer buttons log an event and hand off to CommonActions without touching the
                // menu, so the menu is still open when the user comes back.
                fbBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FireBaseLogEvents.loggingEvent("SM_Facebook", null);
                        CommonActions.gotoFacebookPage(SlidingLeftMenu.this.getActivity());
                    }
                });

                instaBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FireBaseLogEvents.loggingEvent("SM_Instagram", null);
                        CommonActions.gotoInstagramPage(SlidingLeftMenu.this.getActivity());
                    }
                });

                twitterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FireBaseLogEvents.loggingEvent("SM_Twitter", null);
                        CommonActions.gotoTwitterPage(SlidingLeftMenu.this.getActivity());
                    }
                });
                
                // The community row opens its page through CommonActions, with no event logged and
                // no menu toggle.
                fbCommunityLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CommonActions.gotoFbCommunityPage(SlidingLeftMenu.this.getActivity());
                    }
                });

                // Connect row: it records the visit twice, once through FireBaseLogEvents and once
                // as a Google Analytics event with value 1, before starting ConnectMainActivity.
                connectFriendsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SlidingLeftMenu.this.getActivity().toString().contains(ConnectMainActivity.class.getName()))
                            slidingMenu.toggle();
                        else {
                            System.gc();
                            slidingMenu.toggle();
                            //FireBase Analytics
                            FireBaseLogEvents.loggingEvent("SM_Connect", null);
                            //Google Analytics
                            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                            googleAnalyticsTracking.googleAnalyticsEventTracking(SlidingLeftMenu.this.getActivity(),
                                    "CONNECT SCREEN", "Connect Screen", "", 1L);
                            Intent i = new Intent(SlidingLeftMenu.this.getActivity(), ConnectMainActivity.class);
                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }
                    }
                });
                // Pledge wall needs a connection, so the network check runs before the
                // already-here check.
                pledgeWallLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CommonUtilities.isNetworkAvailable(SlidingLeftMenu.this.getActivity())) {
                            if (SlidingLeftMenu.this.getActivity().toString().contains(PledgeWallActivity.class.getName()))
                                slidingMenu.toggle();
                            else {
                                System.gc();
                                slidingMenu.toggle();
                                Intent i = new Intent(SlidingLeftMenu.this.getActivity(), PledgeWallActivity.class);
                                SlidingLeftMenu.this.getActivity().startActivity(i);
                            }
                        } else {
                            // Offline path: showContent(true) closes the menu with animation so
                            // the toast shows over the content, and no screen is started.
                            slidingMenu.showContent(true);
                            Toast.makeText(SlidingLeftMenu.this.getActivity(), "Please connect to the internet and try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Go premium row; it is set to GONE further down when isPaid is true, and this
                // listener is then unreachable.
                goPremiumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SlidingLeftMenu.this.getActivity().toString().contains(GoPremiumActivity.class.getName()))
                            slidingMenu.toggle();
                        else {
                            System.gc();
                            slidingMenu.toggle();
                            Intent i = new Intent(SlidingLeftMenu.this.getActivity(), GoPremiumActivity.class);
                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }
                    }
                });

                // Donate icon: logs a Google Analytics event and opens the donation web page with
                // an ACTION_VIEW intent started from the fragment; the menu is not toggled.
                if (donateIcon != null) {
                    donateIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                            googleAnalyticsTracking.googleAnalyticsEventTracking(SlidingLeftMenu.this.getActivity(),
                                    "DONATE BUTTON CLICK", "Donate Clicked", "", 1L);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://www.charity"
                                     + ".example/donate/donate-now/5/credit-card"));
                            startActivity(i);
                        }
                    });
                }

                // The avatar is filled only when a current user exists after checkNGetCurrentUser;
                // with no user, the view keeps its layout image.
                CircleImageView profile_pic = (CircleImageView) rootView.findViewById(R.id.civ_profilePic);
                Bitmap bitmap1 = null;
                MeSession.checkNGetCurrentUser(getActivity());
                UserModel userModel = MeSession.currentUserModel;
                if (userModel != null) {
                    // The image name is resolved inside the app-private Profile directory,
                    // decoded, and reduced to a centred THUMBSIZE by THUMBSIZE bitmap. If
                    // decodeFile fails it returns null and extractThumbnail passes that null on,
                    // so the default picture is used; a null image name leads to the same
                    // fallback.
                    if (userModel.getUser_image() != null)
                        bitmap1 = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(getActivity()
                                .getDir("Profile", Context.MODE_PRIVATE) + "/" + MeSession.currentUserModel
                                .getUser_image()), THUMBSIZE, THUMBSIZE);
                    profile_pic.setImageBitmap(bitmap1 == null ? BitmapFactory
                            .decodeResource(this.getResources(), R.drawable.default_profile_pic) : bitmap1);
                }

                // VMG Account sign-up/sign-in
                FrameLayout virginMoneyLayout = (FrameLayout) rootView
                        .findViewById(R.id.fl_virginMoneyGiving);
                // Wired only when the layout contains fl_virginMoneyGiving.
                if (virginMoneyLayout != null) {
                    virginMoneyLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                            googleAnalyticsTracking.googleAnalyticsEventTracking(SlidingLeftMenu.this.getActivity(),
                                    "VIRGIN MONEY GIVING BUTTON CLICK", "Virgin Money Giving Clicked", "VMG donation "
                                            + "from app", 1L);
                            // The stored login info is a JSON string under a fixed preference key.
                            // Null means nothing is stored; the menu is then closed and the
                            // sign-in screen opens.
                            String loginInfo = PreferenceManager.getDefaultSharedPreferences(SlidingLeftMenu.this.getActivity())
                                    .getString("VirginMobileLoginInfo", null);
                            Intent intent;
                            if (loginInfo != null) {
                                try {
                                    // The JSONObject constructor or getString throws when the text
                                    // is not valid JSON or personalUrl is missing, which drops
                                    // into the catch. On success the personal page opens and the
                                    // method returns without toggling the menu or starting the
                                    // sign-in screen.
                                    String peronalUrl = new JSONObject(loginInfo).getString("personalUrl");
                                    Intent jIntent2 = new Intent(Intent.ACTION_VIEW);
                                    if (peronalUrl != null) {
                                        jIntent2.setData(Uri.parse(peronalUrl));
                                        startActivity(jIntent2);
                                    }
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A stored but unusable entry leads to VMGSignInActivity with
                                    // SigninOnly set to true; the branch below starts the same
                                    // screen without that extra.
                                    intent = new Intent(SlidingLeftMenu
                                            .this.getActivity(),
                                          VMGSignInActivity.class);
                                    intent.putExtra("SigninOnly", true);
                                }
                            } else {
                                slidingMenu.toggle();
                                intent = new Intent(SlidingLeftMenu
                                        .this.getActivity(),
                                        VMGSignInActivity.class);
                            }
                            // Reached only by the two sign-in paths, because the personal-page
                            // path returned above.
                            SlidingLeftMenu.this.getActivity().startActivity(intent);

                        }
                    });
                }

                // hide go premium if paid
                SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
                // isPaid true hides the go premium row entirely, and GONE also frees its space.
                // The key defaults to false, so the row stays when the key was never written.
                if (globalPrefs.getBoolean("isPaid", false))
                    goPremiumLayout.setVisibility(View.GONE);
            }
            // Rows from here on are wired whatever the layout; each lookup uses rootView, which
            // the branch above must have set.
            settingsLayout = (LinearLayout) rootView.findViewById(R.id.llSettings);
            this.profileLayout = (LinearLayout) rootView.findViewById(R.id.llProfile);
            this.homeLayout = (LinearLayout) rootView.findViewById(R.id.llHome);
            this.logoutLayout = (LinearLayout) rootView.findViewById(R.id.llLogout);

            // Profile row: unlike the avatar listener, it does not toggle the menu before starting
            // the screen.
            if (this.profileLayout != null) {
                this.profileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SlidingLeftMenu.this.getActivity().toString().contains("PersonalProfileActivity"))
                            slidingMenu.toggle();
                        else {
                            System.gc();
                            //FireBase Analytics
                            FireBaseLogEvents.loggingEvent("SM_Profile", null);
                            Intent i = new Intent(SlidingLeftMenu.this.getActivity(), PersonalProfileActivity.class);
                            // CLEAR_TOP is added only when the build is neither clinical nor
                            // isDryJanuary(). With it, activities above an existing
                            // PersonalProfileActivity in the task are finished.
                            if (!SolutionType.isClinical() && !SolutionType.isDryJanuary())
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }


                    }
                });
            }

            // Opens AssessmentsActivity with CLEAR_TOP, without logging an event and without
            // toggling the menu.
            assessmentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SlidingLeftMenu.this.getActivity().toString().contains("AssessmentsActivity"))
                        slidingMenu.toggle();
                    else {
                        System.gc();
                        Intent i = new Intent(SlidingLeftMenu.this.getActivity(), AssessmentsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SlidingLeftMenu.this.getActivity().startActivity(i);
                    }

                }
            });

            // Progress row: either chart screen counts as already being here, since both are
            // possible targets.
            this.chartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SlidingLeftMenu.this.getActivity().toString().contains("AlcoChartActivity")
                            || SlidingLeftMenu.this.getActivity().toString().contains("DrinkDaysCalendarActivity"))
                        slidingMenu.toggle();
                    else {
                        System.gc();
                        //FireBase Analytics
                        FireBaseLogEvents.loggingEvent("SM_My_Progress", null);
                        Intent i = null;
                        // Builds where isDryJanuary() or isiGoDry() is true show the drink days
                        // calendar; every other build shows AlcoChartActivity.
                        if(SolutionType.isDryJanuary() || SolutionType.isiGoDry()  ){
                            i = new Intent(SlidingLeftMenu.this.getActivity(), DrinkDaysCalendarActivity.class); }
                        else {
                            i = new Intent(SlidingLeftMenu.this.getActivity(), AlcoChartActivity.class); }
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SlidingLeftMenu.this.getActivity().startActivity(i);
                    }

                }
            });

            // Breathalyzer row: opening the test requires a personal profile.
            breathalyzerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BreathalyzerActivitySquareWave contains this substring, so from that screen
                    // the click only toggles the menu.
                    if (SlidingLeftMenu.this.getActivity().toString().contains("BreathalyzerActivity"))
                        slidingMenu.toggle();
                    else {
                        System.gc();

                        // Reads the CurrentStatus flag that the name section at the end of
                        // onCreateView may set; when it is false, the profile alert is shown
                        // instead and the menu is left as it is.
                        if (CurrentStatus.personalProfileFlag) {
                            Intent i;
                            String model = Build.MODEL;
                            // These two Build.MODEL values get a separate breathalyzer activity.
                            // Every other model uses BreathalyzerActivitySquareWave.
                            if (model.contains("SCH-I535") || model.contains("SAMSUNG-SGH-I747")) {
                                i = new Intent(SlidingLeftMenu.this.getActivity(), BreathalyzerS3SnapdragonActivity.class);
                            } else {
                                i = new Intent(SlidingLeftMenu.this.getActivity(), BreathalyzerActivitySquareWave.class);
                            }
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Started through the fragment rather than through getActivity(),
                            // unlike most other rows.
                            SlidingLeftMenu.this.startActivity(i);
                        } else {
                            new AlertDialogHelper().alertProfile(SlidingLeftMenu.this.getActivity());
                        }
                    }

                }
            });

            iceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The substring ICE also occurs in ICEContactsActivity, so from that screen
                    // this click only toggles the menu as well.
                    if (SlidingLeftMenu.this.getActivity().toString().contains("ICE"))
                        slidingMenu.toggle();
                    else {
                        System.gc();
                        Intent i = new Intent(SlidingLeftMenu.this.getActivity(), ICEActivity.class);
                        // SINGLE_TOP reuses ICEActivity when it is already at the top of the task
                        // instead of stacking a second copy.
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        SlidingLeftMenu.this.getActivity().startActivity(i);
                    }

                }
            });
            // ICE contacts row: same pattern with SINGLE_TOP, opening ICEContactsActivity.
            iceContactsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SlidingLeftMenu.this.getActivity().toString().contains("ICEContactsActivity"))
                        slidingMenu.toggle();
                    else {
                        System.gc();
                        Intent i = new Intent(SlidingLeftMenu.this.getActivity(), ICEContactsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        SlidingLeftMenu.this.getActivity().startActivity(i);
                    }
                }
            });
            // DrunkOMeter row: CLEAR_TOP launch with no event logged.
            drunkOMeterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SlidingLeftMenu.this.getActivity().toString().contains("DrunkOMeter"))
                        slidingMenu.toggle();
                    else {
                        System.gc();
                        Intent i = new Intent(SlidingLeftMenu.this.getActivity(), DrunkOMeter.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SlidingLeftMenu.this.getActivity().startActivity(i);
                    }

                }
            });

            // Settings row: logs SM_Settings and starts SettingsActivity without extra flags.
            settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SlidingLeftMenu.this.getActivity().toString().contains("SettingsActivity"))
                        slidingMenu.toggle();
                    else {
                        System.gc();
                        //FireBase Analytics
                        FireBaseLogEvents.loggingEvent("SM_Settings", null);
                        Intent i = new Intent(SlidingLeftMenu.this.getActivity(), SettingsActivity.class);
                        SlidingLeftMenu.this.getActivity().startActivity(i);
                    }

                }
            });

            // Terms and Conditions
            LinearLayout menu_tAC = (LinearLayout) rootView.findViewById(R.id.menu_terms);
            // The terms row opens TermsAndConditionsActivity through the fragment on every click,
            // with no already-here check and no menu toggle.
            menu_tAC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
                    startActivity(intent);
                }
            });
                // Home row: logs to both analytics services, then uses CLEAR_TOP, so an existing
                // home screen in the task is reached by finishing the activities above it.
                homeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SlidingLeftMenu.this.getActivity().toString().contains("ACHomeActivity"))
                            slidingMenu.toggle();
                        else {
                            System.gc();

                            //FireBase Analytics
                            FireBaseLogEvents.loggingEvent("SM_Home ", null);

                            //Google Analytics
                            GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                            googleAnalyticsTracking.googleAnalyticsEventTracking(SlidingLeftMenu.this.getActivity(),
                                    "HOME SCREEN", "Home screen", "", 1L);

                            Intent i = new Intent(SlidingLeftMenu.this.getActivity(), ACHomeActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }

                    }
                });

            if (aboutLayout != null) {
                aboutLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (SlidingLeftMenu.this.getActivity().toString().contains("AboutActivity"))
                            slidingMenu.toggle();
                        else {
                            System.gc();
                            //FireBase Analytics
                            FireBaseLogEvents.loggingEvent("About", null);
                            Intent i = new Intent(SlidingLeftMenu.this.getActivity(), AboutActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SlidingLeftMenu.this.getActivity().startActivity(i);
                        }
                    }

                });
            }

            // Logout asks for confirmation first, and the menu is closed before the dialog
            // appears.
            logoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slidingMenu.toggle();

                    // The dialog context is wrapped in the Holo light dialog theme, so its styling
                    // does not depend on the host activity's theme.
                    final AlertDialog logOutDialog = new AlertDialog.Builder(
                            new ContextThemeWrapper(SlidingLeftMenu.this.getActivity(),
                                    android.R.style.Theme_Holo_Light_Dialog)).create();
                    // The title comes from the app_name string in the auth UI library's resources,
                    // not from this app's R.
                    logOutDialog.setTitle(SlidingLeftMenu.this.getString(com.firebase.ui.auth.R.string.app_name));
                    logOutDialog.setMessage(SlidingLeftMenu.this.getString(R.string.LOG_OUT_CONFIRM));
                    // Not cancelable: back presses and outside taps do not dismiss it, so the user
                    // must choose one of the two buttons.
                    logOutDialog.setCancelable(false);

                    logOutDialog.setButton(AlertDialog.BUTTON_POSITIVE, SlidingLeftMenu.this.getString(R.string.YES),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The session logout runs first, then the event is logged and
                                    // the dialog dismissed.
                                    MeSession.logOutUser(SlidingLeftMenu.this.getActivity());
                                    FireBaseLogEvents.loggingEvent("SM_Logout", null);
                                    dialog.dismiss();
                                }
                            });

                    // NO only dismisses the dialog; the session is left untouched.
                    logOutDialog.setButton(AlertDialog.BUTTON_NEGATIVE, SlidingLeftMenu.this.getString(R.string.NO),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    logOutDialog.show();
                }
            });
            // Share row: closes the menu, logs to both analytics services, then starts sharing;
            // any exception in these steps is printed instead of propagating out of the click.
            appShareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slidingMenu.toggle();
                    try {
                        //FireBase Analytics
                        FireBaseLogEvents.loggingEvent("SM_Share_The_App", null);

                        //Google Analytics
                        GoogleAnalyticsTracking googleAnalyticsTracking = new GoogleAnalyticsTracking();
                        googleAnalyticsTracking.googleAnalyticsEventTracking(SlidingLeftMenu.this.getActivity(),
                                "SHARE", "Share App", "", 1L);

                        CommonActions.share(SlidingLeftMenu.this.getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The user name line is filled only where the layout contains tv_name.
            TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            if (tv_name != null) {
                try {
                    // With no user loaded, session data is reloaded in this order.
                    // checkNGetCurrentUser must come before the health-info lookup, because that
                    // lookup reads currentUserModel.getU_id(); if the user is still null, that
                    // call throws and the catch leaves the name unset.
                    if (MeSession.currentUserModel == null) {
                        CurrentStatus.checkNGetDrinkDependentUnits(getActivity());
                        MeSession.checkNGetUserDeviceInfo(getActivity());
                        MeSession.checkNGetCurrentUser(getActivity());
                        MeSession.checkNGetHealthInfo(getActivity());
                        // Settings details and personalProfileFlag are stored in CurrentStatus
                        // static fields, which the breathalyzer row reads on click.
                        CurrentStatus.settingsDetailsModel = new Settingsbl(getActivity()).getSettingsDetails();

                        CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(getActivity())
                                .isUserPersonalHealthInfoExist(MeSession.currentUserModel.getU_id());
                    }

                    if (MeSession.currentUserModel != null)
                        tv_name.setText(MeSession.currentUserModel.getU_fname());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Errors from anywhere in view setup end here; rows wired before the failure keep
            // their listeners.
            e.printStackTrace();
        }
        // Returns null if inflation never ran.
        return rootView;
    }

    /**
     * On resume, this instance reclaims the shared static menu, so when several instances exist
     * the listeners toggle the menu of the screen now in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ownMenu != null)
            slidingMenu = ownMenu;
    }

    @Override
    public void onDestroy() {
        // The static is cleared only if it still points to this instance's menu, so destroying an
        // older screen does not detach the menu of the one in front.
        if (slidingMenu == ownMenu)
            slidingMenu = null;
        // Also drops this instance's own reference to its menu.
        ownMenu = null;
        super.onDestroy();
    }

    /**
     * Replaces slidingMenuBuilderBase with the given builder, which may be null.
     */
    public void setMenuBuilder(SlidingMenuBuilderBase menu) {
        slidingMenuBuilderBase = menu;
    }
}
