/*
 * Shows one category's drinks as a paged, scrollable list, fetched from a web service or drawn
 * from local data through DrinkBL, and lets the user log a drink through a popup. onResume takes
 * this category's entry from the shared cachedLists, or starts a name search, or starts a first
 * category fetch. Scrolling to the bottom requests the next page with the running offset. Each
 * fetched batch goes through catchedData to drinksList, which appends it to mDrinkList on the UI
 * thread, draws the new rows and replaces the cache entry. The popup's pickers fill
 * dtSets/whenSelected, timeSets/timeSelected and mSelectedDrinkUnits/qntSelected, and its save
 * button reads them to store a consumption record, then updates BAC records, nudge flags and
 * persona, and starts a sync.
 */
package com.milario.prilelix.pam.drinklist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.assessments.bl.ToolsHistorybl;
import com.milario.prilelix.assessments.model.ToolsHistoryModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.DrinkCategoryBL;
import com.milario.prilelix.pam.bl.DrinksMeasurementUnitBL;
import com.milario.prilelix.pam.bl.QuickAddDrinksBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.DrinkListByCategoryModel;
import com.milario.prilelix.pam.model.DrinkMeasurementUnitModel;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.pam.model.QuickAddDrinksModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.model.SocialLoginDetailsModel;
import com.milario.prilelix.utilities.AlcoZoneHelper;
import com.milario.prilelix.utilities.AssessmentHelper;
import com.milario.prilelix.utilities.BACHelper;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.ObservableScrollViewVertical;
import com.milario.prilelix.utilities.ScrollViewListenerVertical;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.bl.UnitsBL;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.UserAlcoholConsumedLocationFunction;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.dryjanuary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DrinkListFragment extends Fragment implements ScrollViewListenerVertical {

    /**
     * Stores the category to show, the cache list the caller also holds, and the starting state of
     * the share checkbox. drinksList removes from and adds to cachedLists in place, so the caller
     * must pass a mutable list; the fragment never makes its own copy.
     */
    public DrinkListFragment(int categoryID, List<DrinkListByCategoryModel> cachedLists, boolean shareToFacebook) {
        this.categoryID = categoryID;
        this.cachedLists = cachedLists;
        this.shareToFacebook = shareToFacebook;
    }

    /**
     * Every drink loaded for this category so far, across pages; row clicks find their drink here
     * by id. drinksList may adopt the batch list itself as this list, and local loads replace it
     * outright.
     */
    List<DrinkModel> mDrinkList = new ArrayList<>();
    LinearLayout mDrinksContainerLayout;
    /**
     * Read once in onCreate from the "isNetwork" preference, false when absent; it decides between
     * the web service and the local list.
     */
    boolean mNetAvailable;
    ProgressBar mProgressBar;
    ObservableScrollViewVertical mScrollView;
    /**
     * Number of drinks received from the service so far, sent as the paging offset and saved in
     * the cache entry. Example: two pages of 20 give 40, so the next request asks from 40.
     */
    int offset = 0;
    RelativeLayout loadingLayout;
    Button btnTime;
    /**
     * Measurement units for the drink in the open popup; qntSelected indexes into it, and saving
     * reads the unit id, original value and label from that entry.
     */
    List<DrinkMeasurementUnitModel> mSelectedDrinkUnits = new ArrayList<>();
    /**
     * Day choices for the When picker: the Today and Yesterday labels, then 17 formatted earlier
     * dates; whenSelected indexes it.
     */
    List<String> dtSets = new ArrayList<>();
    /**
     * Time labels from 00:00 upward in steps of interval minutes, 288 entries with 24 hours and a
     * 5-minute step; timeSelected indexes it.
     */
    List<String> timeSets = new ArrayList<>();
    /**
     * maxHours and interval shape timeSets; interval must divide 60 for the start index computed
     * in popupAlcoholConsumption to land on the matching slot.
     */
    int maxHours = 24;
    int interval = 5;
    int timeSelected = 0;
    int whenSelected = 0;
    int qntSelected = 0;
    /**
     * drinksList replaces this category's entry here, and onResume reads mDrinkList and offset
     * back from it, so returning to the fragment redraws without refetching.
     */
    List<DrinkListByCategoryModel> cachedLists;
    /**
     * Only one popup is kept; a new popup dismisses the previous one first, and the buttons inside
     * close it through this field.
     */
    PopupWindow pwindo = null;
    LayoutInflater inflater = null;
    View layout = null;
    boolean shareToFacebook = false;
    /**
     * Set when a scroll to the bottom starts a fetch, so further scroll events start nothing more;
     * GetDataTask and the name search task clear it when they finish.
     */
    boolean is_loading = false;
    int pageNumber;

    private final int categoryID;


    /**
     * Appends rows for the given drinks to the container without clearing it, so callers clear
     * first when they want a full redraw. Each row gets the drink id as its view id, which
     * drinkSelectListener uses to find the drink. An empty list adds a single message row instead,
     * and nothing at all happens when the fragment has no activity.
     */
    private void drinksListView(List<DrinkModel> drinkList) {
        if (getActivity() != null)
            if (drinkList.size() > 0) {
                for (final DrinkModel mDList : drinkList) {


                    LinearLayout temp = new LinearLayout(getActivity());
                    temp.setId(mDList.getD_id());
                    LinearLayout parent = ViewStyle.drink_list_container(temp);
                    parent.setClickable(true);
                    parent.setBackgroundResource(R.drawable.list_layout_selector);

                    // Hides the keyboard on touch and returns false so the event still reaches the
                    // row's click listener.
                    parent.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            SoftKeyboardStateHelper.hideSoftKeyboard(v);
                            return false;
                        }
                    });

                    LinearLayout temp1 = new LinearLayout(getActivity());
                    LinearLayout containerLinearLayout = ViewStyle.add_drink_list_drinkinfo_container_list(temp1);

                    LinearLayout temp2 = new LinearLayout(getActivity());
                    LinearLayout leftLayout = ViewStyle.drink_list_drinkinfo_left_Hop(temp2);
                    leftLayout.setGravity(Gravity.CENTER_VERTICAL);

                    TextView drinkName = ViewStyle.drink_list_drink_text_font(getActivity());
                    drinkName.setText(mDList.getD_name());
                    leftLayout.addView(drinkName);

                    LinearLayout temp3 = new LinearLayout(getActivity());
                    LinearLayout rightLayout = ViewStyle.drink_list_drinkinfo_Right(temp3);
                    rightLayout.setGravity(Gravity.CENTER_VERTICAL);
                    // 20 dp of left padding, converted to pixels with the stored display density.
                    rightLayout.setPadding((int) (20.0f * CurrentStatus.displayDensity), 0, 0, 0);

                    TextView alcoContent = ViewStyle.drink_list_drink_text_font(getActivity());
                    // Content plus the lowercased abbreviation of the drink's content unit; a
                    // float content of 5 with abbreviation VOL reads 5.0vol.
                    alcoContent.setText(mDList.getD_alcohol_content() + new UnitsBL(getActivity()).getUnitAbbrById(mDList.getD_acunit_id()).toLowerCase());

                    rightLayout.addView(alcoContent);

                    // The content block is added before the name block, so it comes first in the
                    // row's layout order.
                    containerLinearLayout.addView(rightLayout);
                    containerLinearLayout.addView(leftLayout);


                    parent.addView(containerLinearLayout);

                    mDrinksContainerLayout.addView(parent);

                    ImageView temp4 = new ImageView(getActivity());
                    ImageView horizontalSpliter = (ImageView) ViewStyle.horizontalSpliter(temp4);

                    // A spacer and a divider follow every drink row.
                    mDrinksContainerLayout.addView(ViewStyle.spacer(getActivity()));
                    mDrinksContainerLayout.addView(horizontalSpliter);
                    // Clicks reach drinkSelectListener, which maps the row id back to a drink in
                    // mDrinkList.
                    parent.setOnClickListener(drinkSelectListener);

                }
            } else {

                LinearLayout temp = new LinearLayout(getActivity());
                LinearLayout parent = ViewStyle.drink_list_container(temp);

                LinearLayout temp1 = new LinearLayout(getActivity());
                LinearLayout containerLinearLayout = ViewStyle.add_drink_list_drinkinfo_container_list(temp1);
                containerLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                TextView drinkName = ViewStyle.drink_list_drink_text_font(getActivity());
                LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                drinkName.setLayoutParams(textParam);
                // The message depends on the connectivity flag read in onCreate: offline gives the
                // no-internet text, otherwise the no-drinks text.
                if (!mNetAvailable) {
                    drinkName.setText(getActivity().getString(R.string.NO_INTERNET_INFO));
                } else {
                    drinkName.setText(getActivity().getString(R.string.NO_DRINKS_ALERT));
                }
                containerLinearLayout.addView(drinkName);
                parent.addView(containerLinearLayout);

                mDrinksContainerLayout.addView(parent);
            }

    }

    /**
     * Scans mDrinkList for drinks whose id equals the tapped row's id and opens the popup for each
     * match; with duplicate ids the later popup replaces the earlier one, because
     * popupAlcoholConsumption dismisses the open popup first.
     */
    private View.OnClickListener drinkSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            for (DrinkModel mDList : mDrinkList) {
                if (mDList.getD_id() == v.getId()) {
                    popupAlcoholConsumption(mDList);
                }
            }


        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Connectivity is read only here, so a change while the fragment lives is not seen until
        // it is created again.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mNetAvailable = sharedPref.getBoolean("isNetwork", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Parses a JSON array of drinks from the service and hands the batch to drinksList. Each field
     * is read as a string and then parsed, so a missing key or a non-numeric id, unit, category or
     * content throws; the exception is reported and the whole batch is dropped with offset
     * unchanged. name is null for category browsing and the search text for searches, and ends up
     * in the cache entry.
     */
    public void catchedData(String res, String name) {

        try {

            JSONArray array = new JSONArray(res);

            List<DrinkModel> tempDrinkList = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                DrinkModel local = new DrinkModel();

                local.setD_id(Integer.parseInt(temp.getString("id")));
                local.setD_image_info(temp.getString("imageInfo"));
                local.setD_acunit_id(Integer.parseInt(temp.getString("alcoholContentUnitId")));
                local.setD_name(temp.getString("drinkName"));
                local.setD_alcohol_content(Float.parseFloat(temp.getString("alcoholContent")));
                local.setD_image(temp.getString("image"));
                local.setD_dc_id(Integer.parseInt(temp.getString("categoryId")));
                local.setD_barcode(temp.getString("barcode"));
                local.setD_tag(temp.getString("tag"));
                local.setD_tradeName(temp.getString("tradeName"));

                tempDrinkList.add(local);

            }
            if (tempDrinkList.size() >= 0) {
                // offset grows by the batch size either way: from 20 with 15 new drinks it becomes
                // 35. An empty array leaves it as is but still reaches drinksList, which then
                // draws the empty-message row below the existing rows.
                offset = offset + (offset > 0 ? tempDrinkList.size() : tempDrinkList.size());
                drinksList(tempDrinkList, name);
            }
        } catch (Exception e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }
    }

    /**
     * Stores a record prepared by addNewDrinkEditFB and runs the same follow-up steps as the other
     * overload. Nothing after the insert runs unless addConsumedDrink returns a positive value,
     * and no message is shown in that case.
     */
    public void addNewDrink(UserAlcoholConsumptionModel drinkResponse) {

        // The time that addNewDrinkEditFB put on the model: the picked day at the current clock time.
        Date date = drinkResponse.getUac_consumed_time();

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = pref.edit();

        // The audit assessment preference is set before any save is attempted; commit writes it
        // synchronously.
        editor.putBoolean("AUDIT_ASSESSMENT_KEY", true);
        editor.commit();

        String locationId = null;
        UserAlcoholConsumedLocationFunction alcoLocation = new UserAlcoholConsumedLocationFunction();
        try {
            // The location id is looked up for the consumed day; a parse failure is reported,
            // leaves it null, and the record is still saved with no location.
            locationId = alcoLocation.userAlcoholConsumedLocationId(PrileLixProperties.dateFormat.format(date), getActivity(), null);
        } catch (ParseException e1) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e1);
        }

        drinkResponse.setUac_consumed_location_uuid(locationId);
        drinkResponse.setUuid(CurrentStatus.generateUuid(getActivity()));
        drinkResponse.setAlcometer_bac_id(PrileLixProperties.ALCOMETER_BAC_ROW_ID);
        // Location, uuid and BAC row id are overwritten; the consumed time stays the model's.
        drinkResponse.setUac_consumed_time(date);


        try {
            if (new UserAlcoholConsumptionBL(getActivity()).addConsumedDrink(drinkResponse) > 0) {

                ToolsHistoryModel assessmentModel = null;

                try {
                    assessmentModel = new ToolsHistorybl(getActivity()).getLastNudgeAuditScoreForPersona();
                } catch (ParseException e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                }

                if (assessmentModel != null) {
                    // Persona is recomputed only when the last assessment is later than the
                    // consumed time, for example a drink logged for yesterday after an assessment
                    // taken today.
                    if (assessmentModel.getH_date_time().getTime() - drinkResponse.getUac_consumed_time().getTime() > 0) {
                        try {
                            new AssessmentHelper().currentAlcoPersona(getActivity(), assessmentModel);// Recalculate persona on back date
                        } catch (ParseException e) {
                            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                        }
                    }
                }


                // The weekly informative nudge flag is cleared on each stored drink; the
                // predictive goal flag is cleared only when the goal check returns true, using the
                // rolling-date or calendar check as ROLLING_CALENDAR selects.
                PrileLixProperties.informativeWeeklyNudgePrompted = false;
                boolean isNudgeValuedNeedComputed;
                if (PrileLixProperties.ROLLING_CALENDAR) {
                    isNudgeValuedNeedComputed = new NudgeFunctions().checkPredictiveNudgeForGoalRollingDate(getActivity());
                } else {
                    isNudgeValuedNeedComputed = new NudgeFunctions().checkPredictiveNudgeForGoal(getActivity());
                }

                if (isNudgeValuedNeedComputed) {
                    PrileLixProperties.predictiveGoalNudgePrompted = false;
                }
                if (PrileLixProperties.ICE_ALERT_SENT == true) {
                    PrileLixProperties.ICE_ALERT_SENT = false;
                }

                // BAC records are added without the 24-hour check used by the other overload.
                if (drinkResponse.getAlcometer_bac_id() == 0) {
                    BACHelper.addBACrecords((float) BACHelper.BACCalulationForCurrentTime(getActivity()), 2, getActivity(), drinkResponse.getUuid(), 0);

                } else {
                    BACHelper.addBACrecords((float) BACHelper.BACCalulationForCurrentTime(getActivity()), 2, getActivity(), drinkResponse.getUuid(), 1);

                }
                Intent syncIntent = new Intent(getActivity(), PlatformSyncService.class);
                getActivity().startService(syncIntent);

                // The emotional nudge gets the consumed time, not the moment of saving.
                new NudgeFunctions().EmotionalNudge(getActivity(), date);
            }
        } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }
    }

    /**
     * Checks and stores a drink from the popup's chosen day and the given HH:mm time, returning
     * true only when the insert returns a positive value. It relies on dtSets, whenSelected,
     * mSelectedDrinkUnits and qntSelected having been filled by popupAlcoholConsumption.
     */
    public boolean addNewDrink(DrinkModel drinksModel, String time) {

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("AUDIT_ASSESSMENT_KEY", true);
        editor.commit();

        boolean status = false;
        Calendar cal = Calendar.getInstance();

        // dtSets holds Today and Yesterday as labels, so those two are turned into formatted dates
        // first; later entries are already formatted dates.
        String strDt = dtSets.get(whenSelected);

        if (strDt.equalsIgnoreCase(getResources().getString(R.string.TODAY))) {

            strDt = PrileLixProperties.simpleDateDisplayFormat.format(cal.getTime());

        } else if (strDt.equalsIgnoreCase(getResources().getString(R.string.ADD_DRINK_YESTERDAY))) {

            cal.add(Calendar.DAY_OF_YEAR, -1);

            strDt = PrileLixProperties.simpleDateDisplayFormat.format(cal.getTime());
        }

        Date currentDt = null;
        try {
            // Parsing the display-formatted day yields that day, which is then set back to
            // midnight before the time is added.
            currentDt = PrileLixProperties.simpleDateDisplayFormat.parse(strDt);
        } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }
        cal.setTime(currentDt);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Hours and minutes are added to midnight: Yesterday with 22:15 gives yesterday at 22:15.
        // The time text must contain a colon with numbers on both sides.
        String[] timeVal = time.split(":");
        String hr = timeVal[0];
        String min = timeVal[1];

        cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(hr));
        cal.add(Calendar.MINUTE, Integer.parseInt(min));

        // The time is accepted when the helper returns zero or more for (chosen time, now), the
        // same check the time picker applies; otherwise only the consumed-time toast shows and
        // false is returned.
        if (new DateFunctions().intervelBetwen2DateInMin(cal.getTime(), new Date()) >= 0) {

            DrinkBL drinkBL = new DrinkBL(getActivity());
            // The drink must exist locally before a consumption row can refer to it; a drink known
            // only from the service is inserted first, and a non-positive id stops the save with
            // no message and a false result.
            DrinkModel drinkModel = drinkBL.getDrinkById(drinksModel.getD_id());

            long drinkID = 0;

            if (drinkModel == null) {
                drinkID = drinkBL.addNewDrinkFromServer(drinksModel);
            } else {
                drinkID = drinkModel.getD_id();
            }

            if (drinkID > 0) {

                String strCurrentDate = PrileLixProperties.dateFormat.format(cal.getTime());
                String locationId = null;
                UserAlcoholConsumedLocationFunction alcoLocation = new UserAlcoholConsumedLocationFunction();

                try {
                    locationId = alcoLocation.userAlcoholConsumedLocationId(strCurrentDate, getActivity(), null);
                } catch (ParseException e1) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e1);
                }

                // The chosen unit supplies its id, its original value, stored as the quantity in
                // the unit found by the ML abbreviation, and its label text.
                int drinkMeasUnitID = mSelectedDrinkUnits.get(qntSelected).getDmu_id();
                float alcoholML = (float) mSelectedDrinkUnits.get(qntSelected).getDmu_original_value();

                UnitsBL unitsBL = new UnitsBL(getActivity());
                int measureUnitId = unitsBL.getUnitByAbbr("ML");
                // The record carries the signed-in user, the computed consumed time, a new uuid
                // and the BAC row id from PrileLixProperties, which picks the branch in the BAC
                // step below.
                UserAlcoholConsumptionModel drinkReadingModelObj = new UserAlcoholConsumptionModel(0, MeSession.currentUserModel.getU_id(),
                        drinksModel.getD_id(),
                        alcoholML, measureUnitId, cal.getTime(),
                        locationId, null, drinkMeasUnitID,
                        CurrentStatus.generateUuid(getActivity()), mSelectedDrinkUnits.get(qntSelected).getDmu_values(), 0, PrileLixProperties.ALCOMETER_BAC_ROW_ID);


                try {
                    if (new UserAlcoholConsumptionBL(getActivity()).addConsumedDrink(drinkReadingModelObj) > 0) {

                        status = true;
                        ToolsHistoryModel assessmentModel = null;

                        try {
                            assessmentModel = new ToolsHistorybl(getActivity()).getLastNudgeAuditScoreForPersona();
                        } catch (ParseException e) {
                            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                        }

                        if (assessmentModel != null) {
                            if (assessmentModel.getH_date_time().getTime() - drinkReadingModelObj.getUac_consumed_time().getTime() > 0) {
                                try {
                                    new AssessmentHelper().currentAlcoPersona(getActivity(), assessmentModel);// Recalculate persona on back date
                                } catch (ParseException e) {
                                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                                }
                            }
                        }

                        // Clears the nudge and alert flags held in PrileLixProperties after
                        // every stored drink. predictiveGoalNudgePrompted is cleared only when the
                        // goal check returns true.
                        PrileLixProperties.informativeWeeklyNudgePrompted = false;
                        boolean isNudgeValuedNeedComputed;
                        if (PrileLixProperties.ROLLING_CALENDAR) {
                            isNudgeValuedNeedComputed = new NudgeFunctions().checkPredictiveNudgeForGoalRollingDate(getActivity());
                        } else {
                            isNudgeValuedNeedComputed = new NudgeFunctions().checkPredictiveNudgeForGoal(getActivity());
                        }
                        if (isNudgeValuedNeedComputed) {
                            PrileLixProperties.predictiveGoalNudgePrompted = false;
                        }
                        if (PrileLixProperties.ICE_ALERT_SENT == true) {
                            PrileLixProperties.ICE_ALERT_SENT = false;
                        }

                        // BAC records are added only when the helper reports under 24 hours
                        // between consumed time and now; the last argument is 0 when the BAC row
                        // id is 0 and 1 otherwise.
                        if (drinkReadingModelObj.getAlcometer_bac_id() == 0) {
                            if (new DateFunctions().intervelBetwen2DateInHours(cal.getTime(), new Date()) < 24) {
                                BACHelper.addBACrecords((float) BACHelper.BACCalulationForCurrentTime(getActivity()), 2, getActivity(), drinkReadingModelObj.getUuid(), 0);
                            }
                        } else {
                            if (new DateFunctions().intervelBetwen2DateInHours(cal.getTime(), new Date()) < 24) {
                                BACHelper.addBACrecords((float) BACHelper.BACCalulationForCurrentTime(getActivity()), 2, getActivity(), drinkReadingModelObj.getUuid(), 1);
                            }
                        }
                        Intent syncIntent = new Intent(getActivity(), PlatformSyncService.class);
                        getActivity().startService(syncIntent);


                        // Like the other overload, the nudge gets the consumed time.
                        new NudgeFunctions().EmotionalNudge(getActivity(), cal.getTime());
                    }

                } catch (ParseException e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                }
            }
        } else {
            String err = getActivity().getResources().getString(R.string.CONSUMED_TIME_ERROR);
            Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
        }
        return status;
    }

    /**
     * Builds, but does not store, a consumption record on the popup's chosen day, which the caller
     * then passes to the model overload of addNewDrink. No future-time check runs here, and null
     * is returned when the drink cannot be found or inserted locally.
     */
    public UserAlcoholConsumptionModel addNewDrinkEditFB(DrinkModel drinksModel) {

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("AUDIT_ASSESSMENT_KEY", true);
        editor.commit();

        Calendar cal = Calendar.getInstance();

        String strDt = dtSets.get(whenSelected);

        if (strDt.equalsIgnoreCase(getResources().getString(R.string.TODAY))) {

            strDt = PrileLixProperties.simpleDateDisplayFormat.format(cal.getTime());

        } else if (strDt.equalsIgnoreCase(getResources().getString(R.string.ADD_DRINK_YESTERDAY))) {

            cal.add(Calendar.DAY_OF_YEAR, -1);
            strDt = PrileLixProperties.simpleDateDisplayFormat.format(cal.getTime());
        }

        Date currentDt = null;
        try {
            currentDt = PrileLixProperties.simpleDateDisplayFormat.parse(strDt);
        } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }
        cal.setTime(currentDt);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Hour and minute come from the clock, so a popup set to three days ago with 08:00 on its
        // time button still yields three days ago at the current time; the time picker plays no
        // part.
        String[] timeVal = PrileLixProperties.currentTime24Hr.format(new Date()).split(":");
        String hr = timeVal[0];
        String min = timeVal[1];
        cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(hr));
        cal.add(Calendar.MINUTE, Integer.parseInt(min));

        DrinkBL drinkBL = new DrinkBL(getActivity());
        DrinkModel drinkModel = drinkBL.getDrinkById(drinksModel.getD_id());
        long drinkID = 0;

        if (drinkModel == null) {
            drinkID = drinkBL.addNewDrinkFromServer(drinksModel);
        } else {
            drinkID = drinkModel.getD_id();
        }

        if (drinkID > 0) {
            String locationId = null;
            UserAlcoholConsumedLocationFunction alcoLocation = new UserAlcoholConsumedLocationFunction();
            try {
                locationId = alcoLocation.userAlcoholConsumedLocationId(PrileLixProperties.dateFormat.format(cal.getTime()), getActivity(), null);
            } catch (ParseException e1) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e1);
            }
            int drinkMeasUnitID = mSelectedDrinkUnits.get(qntSelected).getDmu_id();
            float alcoholML = (float) mSelectedDrinkUnits.get(qntSelected).getDmu_original_value();
            UnitsBL unitsBL = new UnitsBL(getActivity());
            int measureUnitId = unitsBL.getUnitByAbbr("ML");
            UserAlcoholConsumptionModel drinkReadingModelObj = new UserAlcoholConsumptionModel(0, MeSession.currentUserModel.getU_id(),
                    drinksModel.getD_id(),
                    alcoholML, measureUnitId, cal.getTime(),
                    locationId, null, drinkMeasUnitID,
                    CurrentStatus.generateUuid(getActivity()), mSelectedDrinkUnits.get(qntSelected).getDmu_values(), 0, PrileLixProperties.ALCOMETER_BAC_ROW_ID);
            return drinkReadingModelObj;

        }
        return null;
    }


    /**
     * Merges a fetched batch on the UI thread, since it is called from background tasks. When
     * mDrinkList is empty it takes the batch list itself; otherwise the batch is appended. Only
     * the new batch is drawn, so earlier rows stay in place below which the new ones appear.
     */
    public void drinksList(List<DrinkModel> tempDrinkList, String searchName) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDrinkList.size() == 0) {
                    mDrinkList = tempDrinkList;
                } else {
                    for (DrinkModel mDL : tempDrinkList) {
                        mDrinkList.add(mDL);
                    }
                }

                if (mDrinkList.size() >= 0) {
                    drinksListView(tempDrinkList);

                    // The cache entry carries the whole merged list, the current offset and the
                    // search text; the existing entry for this category is removed before the new
                    // one is added.
                    DrinkListByCategoryModel drinkListByCategory = new DrinkListByCategoryModel(categoryID, mDrinkList, offset, searchName);
                    for (int i = 0; i < cachedLists.size(); i++) {
                        if (cachedLists.get(i).getCategoryID() == categoryID) {
                            cachedLists.remove(i);
                        }
                    }
                    cachedLists.add(drinkListByCategory);
                }
            }
        });


    }

    /**
     * Resolves the title shown above the list from the category name lookup.
     */
    public String getCategory(int CategoryID) {

        DrinkCategoryBL drinkCatbl = new DrinkCategoryBL(getActivity());
        return drinkCatbl.getCategoryNameById(CategoryID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_drink_list, container, false);

        TypefacedTextView txtView = (TypefacedTextView) view.findViewById(R.id.txtView);

        txtView.setText(getCategory(categoryID));
        mDrinksContainerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutDrinksContainer);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The container starts empty; rows are added later by the tasks started in onResume.
        mDrinksContainerLayout.removeAllViews();
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rlLoading);
        mScrollView = (ObservableScrollViewVertical) view
                .findViewById(R.id.endless_scrollview);
        // Scroll events go to onScrollChanged, which drives paging.
        mScrollView.setScrollViewListener(this);

        return view;

    }

    /**
     * Chooses the data source in order: the cache entry for this category, then a saved search
     * text for it, then a first category fetch. A cached list is redrawn after clearing the
     * container instead of being fetched again.
     */
    @Override
    public void onResume() {
        super.onResume();
        for (DrinkListByCategoryModel dlm : cachedLists) {
            if (dlm.getCategoryID() == categoryID) {
                mDrinkList = dlm.getDrinkList();
                offset = dlm.getOffset();
            }
        }

        if (mDrinkList.size() > 0) {
            mDrinksContainerLayout.removeAllViews();
            new DisplayDataTask().execute();
        } else if (PrileLixProperties.searchTextmap.get(categoryID) != null && PrileLixProperties.searchTextmap.get(categoryID).toString().length() > 0) {
            offset = 0;
            new MyAsyncTaskNameAndCategory().execute(PrileLixProperties.searchTextmap.get(categoryID).toString());
        } else {
            new MyAsyncTaskCategory().execute();

        }

    }

    /**
     * Loads the next page when the last child's bottom meets the visible bottom. Example: child
     * top 0 and bottom 2000, view height 800 and scrollY 1200 give diff 0. Only an exact zero
     * triggers a load.
     */
    @Override
    public void onScrollChanged(ObservableScrollViewVertical scrollView, int x, int y, int oldx, int oldy) {

        View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY() + view.getTop()));

        if (diff == 0) {
            if (!is_loading) {
                is_loading = true;
                // With a saved search text the next page is a name search, otherwise a category
                // page; both send the current offset.
                if (PrileLixProperties.searchTextmap.get(categoryID) != null && PrileLixProperties.searchTextmap.get(categoryID).toString().length() > 0) {
                    new MyAsyncTaskNameAndCategory().execute(PrileLixProperties.searchTextmap.get(categoryID).toString());
                } else {
                    new GetDataTask().execute();
                }

            }

        }

    }

    /**
     * Fetches the next category page; excutePost parses and draws the result itself, so
     * doInBackground returns null and onPostExecute only clears the loading state.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // The query carries categoryId, offset and appVersion, form-encoded by
                // Uri.Builder.
                hashMap.put("categoryId", "" + categoryID);
                hashMap.put("offset", "" + offset);
                hashMap.put("appVersion", getResources().getString(R.string.app_version));

                Uri.Builder builder = new Uri.Builder();
                for (String key : hashMap.keySet()) {
                    builder.appendQueryParameter(key, hashMap.get(key));
                }
                String query = builder.build().getEncodedQuery();


                excutePost(query);
            } catch (Exception e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            is_loading = false;
            // Hides the progress bar through a posted runnable, after is_loading has already been
            // cleared.
            mProgressBar.post(new Runnable() {
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Runs a name search for this category in the background. Offline, postData requests nothing
     * and the list is left as it is; either way onPostExecute clears is_loading and hides the
     * progress bar.
     */
    class MyAsyncTaskNameAndCategory extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);
        }

        @Override
        protected Integer doInBackground(String... params) {


            if (!isCancelled()) {
                postData(params[0]);
            }


            return null;
        }

        public void postData(String search) {
            if (mNetAvailable) {
                try {
                    requestDrinkListServiceByNameAndCategory(search);
                } catch (Exception e) {

                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);

                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            is_loading = false;
            mProgressBar.setVisibility(View.GONE);

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads from the first page: offset, pageNumber and mDrinkList are reset before the request.
     * Online it posts to the category endpoint; offline it clears the container on the UI thread
     * and draws the local list.
     */
    private class MyAsyncTaskCategory extends AsyncTask<String, Integer, Double> {
        @Override
        protected Double doInBackground(String... params) {
            offset = 0;
            pageNumber = 0;
            mDrinkList.clear();
            if (getActivity() != null) {
                if (mNetAvailable) {
                    try {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("categoryId", "" + categoryID);
                        hashMap.put("offset", "" + offset);
                        hashMap.put("appVersion", getResources().getString(R.string.app_version));

                        Uri.Builder builder = new Uri.Builder();
                        for (String key : hashMap.keySet()) {
                            builder.appendQueryParameter(key, hashMap.get(key));
                        }
                        String query = builder.build().getEncodedQuery();
                        //Call to get the data
                        excutePost(query);
                    } catch (Exception e) {

                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);

                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDrinksContainerLayout.removeAllViews();
                        }
                    });
                    requestDrinkListFromLocalDB(null);
                }

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // A first load shows loadingLayout, while paging uses mProgressBar.
            loadingLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Double result) {
            super.onPostExecute(result);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Redraws the mDrinkList restored from the cache; doInBackground only posts the drawing to the
     * UI thread, and the loading layout frames the task.
     */
    private class DisplayDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        drinksListView(mDrinkList);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * POSTs the form-encoded query to the category endpoint and passes the body to catchedData
     * with a null search name. Lines are joined with a carriage return, which the JSON parser
     * reads as whitespace between tokens.
     */
    public void excutePost(String query) {

        URL url;
        HttpURLConnection conn = null;
        try {
            url = new URL("https://portal.drinkdata.example/drink/searchByCategory");

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");
            // Content-Length counts bytes in the default charset; it matches what writeBytes sends
            // because the encoded query from Uri.Builder is plain ASCII.
            conn.setRequestProperty(
                    "Content-Length",
                    ""
                            + Integer.toString(query.getBytes().length));
            conn.setRequestProperty("Content-Language", "en-US");
            // max-stale is given in seconds, so max_catch_time is read as seconds; setUseCaches
            // lets an installed response cache answer the request.
            conn.addRequestProperty("Cache-Control",
                    "max-stale=" + PrileLixProperties.max_catch_time);
            conn.setUseCaches(true);

            conn.setDoInput(true);
            conn.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(
                    conn.getOutputStream());
            wr.writeBytes(query);

            wr.flush();
            wr.close();

            InputStream is = conn.getInputStream();

            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();

            catchedData(response.toString(), null);

        } catch (Exception e) {

            // Any failure is reported; only when offline does it fall back to the local list, so
            // an online failure leaves the current rows as they are.
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);

            if (!mNetAvailable) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDrinksContainerLayout.removeAllViews();
                    }
                });
                requestDrinkListFromLocalDB(null);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }


    /**
     * Same request shape as excutePost against the drink-name endpoint, adding drinkName; the
     * result goes to catchedData with the search text so the cache entry remembers it.
     */
    public void requestDrinkListServiceByNameAndCategory(String name) {
        URL url;
        HttpURLConnection conn = null;
        boolean failed = false;
        try {
            url = new URL("https://portal.drinkdata.example/drink/searchByDrinkName");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");
            HashMap<String, String> hashMap = new HashMap<String, String>();

            if (categoryID > 0) {// category 0 requests the full list
                hashMap.put("categoryId", "" + categoryID);
            }
            hashMap.put("offset", "" + offset);
            hashMap.put("drinkName", name);
            hashMap.put("appVersion", getResources().getString(R.string.app_version));

            Uri.Builder builder = new Uri.Builder();
            for (String key : hashMap.keySet()) {
                builder.appendQueryParameter(key, hashMap.get(key));
            }

            String query = builder.build().getEncodedQuery();


            conn.setRequestProperty(
                    "Content-Length",
                    ""
                            + Integer.toString(query.getBytes().length));
            conn.setRequestProperty("Content-Language", "en-US");
            conn.addRequestProperty("Cache-Control",
                    "max-stale=" + PrileLixProperties.max_catch_time);
            conn.setUseCaches(true);

            conn.setDoInput(true);
            conn.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(
                    conn.getOutputStream());
            wr.writeBytes(query);

            wr.flush();
            wr.close();

            InputStream is = conn.getInputStream();

            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();

            catchedData(response.toString(), name);

        } catch (Exception e) {

            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
            failed = true;

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // a failed request always falls back to the local list
            if (failed || !mNetAvailable) {
                // The container is cleared on the UI thread before the local list is posted, so
                // the fallback replaces the rows rather than appending to them.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDrinksContainerLayout.removeAllViews();
                        }
                    });
                }
                requestDrinkListFromLocalDB(name);
            }

        }


    }

    /**
     * Replaces mDrinkList with the local drinks for this category, or the default list when
     * categoryID is 0 or less, and draws them on the UI thread. offset and the cache are not
     * changed from here.
     */
    public void requestDrinkListFromLocalDB(final String searchName) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDrinkList.clear();
                    if (categoryID > 0) {
                        mDrinkList = new DrinkBL(getActivity()).getDrinkListByCategory(categoryID, getActivity());
                    } else {
                        mDrinkList = new DrinkBL(getActivity()).getDefaultDrinkList(getActivity());
                    }

                    drinksListView(mDrinkList);
                }
            });
        }
    }


    /**
     * Opens the add-drink popup for one drink and wires its pickers and buttons. It resets the
     * shared picker state: the units for this drink with the first one chosen, Today as the day,
     * and the time slot at or before now.
     */
    public void popupAlcoholConsumption(final DrinkModel drinkModel) {


        inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.add_drink_popup, (ViewGroup) getActivity().findViewById(R.id.drink_info_widget));


        if (pwindo != null) {
            pwindo.dismiss();
        }
        // A focusable popup filling the parent; setWindowLayoutMode then asks for a width of 320
        // dp converted to pixels.
        pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pwindo.setWindowLayoutMode((int) (320.0f * CurrentStatus.displayDensity), ViewGroup.LayoutParams.MATCH_PARENT);

        pwindo.showAtLocation((View) getActivity().findViewById(R.id.linearLayoutDrinkHistoryPopup),
                Gravity.CENTER, 0, 0);

        final QuickAddDrinksBL quickAddDrinkBL = new QuickAddDrinksBL(getActivity());

        TypefacedTextView drinkName = (TypefacedTextView) layout.findViewById(R.id.txtDrinkName);
        drinkName.setText(drinkModel.getD_name());

        TypefacedTextView alco_content = (TypefacedTextView) layout.findViewById(R.id.txtAlcoContent);
        alco_content.setText(drinkModel.getD_alcohol_content() + "%");

        TypefacedTextView removeQuickAddFav = (TypefacedTextView) layout.findViewById(R.id.txtDelete);

        //liquor
        ImageView info_type_1 = (ImageView) layout.findViewById(R.id.costMertic);
        int liqourmetrics_id = CurrentStatus.settingsDetailsModel.getLiqour_metrics_id();

        // Metric setting 1 shows the dollar icon next to the cost field; any other value shows the
        // euro icon.
        if (liqourmetrics_id == 1) {
            info_type_1.setImageResource(R.drawable.dollar);
        } else {
            info_type_1.setImageResource(R.drawable.euro);
        }

        final EditText cost = (EditText) layout.findViewById(R.id.eTxtCost);

        // Hides the keyboard and closes the popup.
        removeQuickAddFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SoftKeyboardStateHelper.hideSoftKeyboard(v);
                pwindo.dismiss();

            }
        });

        final CheckBox fbshare = (CheckBox) layout.findViewById(R.id.btnfbShare);

        Button amount = (Button) layout.findViewById(R.id.btnQuantity);

        try {

            // The unit group comes from the user's metric setting and the drink's category; its
            // units replace mSelectedDrinkUnits, the first label goes on the quantity button, and
            // qntSelected is reset to 0 to match.
            int drinkCurrentGroup = new DrinksMeasurementUnitBL(getActivity()).getMeasurementGroupByID(
                    CurrentStatus.settingsDetailsModel.getLiqour_metrics_id(), drinkModel.getD_dc_id());

            mSelectedDrinkUnits.clear();
            qntSelected = 0;
            mSelectedDrinkUnits = new DrinksMeasurementUnitBL(getActivity()).getMeasurementUnitByID(drinkCurrentGroup);
            amount.setText(mSelectedDrinkUnits.get(0).getDmu_values());

        } catch (Exception e) {
        }

        dtSets.clear();
        dtSets.add(getActivity().getResources().getString(R.string.TODAY));
        dtSets.add(getActivity().getResources().getString(R.string.ADD_DRINK_YESTERDAY));

        // i from 2 to 18 adds 17 earlier days, so the day picker reaches back 18 days from today.
        for (int i = 2; i < 19; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -i);
            dtSets.add(PrileLixProperties.simpleDateDisplayFormat.format(cal.getTime()));
        }

        Button txtWhen = (Button) layout.findViewById(R.id.btnWhen);
        txtWhen.setText(dtSets.get(0));
        whenSelected = 0;


        timeSets.clear();
        for (int i = 0; i < maxHours; i++) {
            for (int minutes = 0; minutes < 60; minutes += interval) {
                String time = String.format("%02d", i) + ":"
                        + String.format("%02d", minutes);
                timeSets.add(time);
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        // Index of the slot at or before now: at 14:37 with interval 5 it is 14 * 12 + 37 / 5 =
        // 175, the 14:35 entry. The button itself shows the exact time 14:37, which is not one of
        // the slots.
        timeSelected = ((cal.get(Calendar.HOUR_OF_DAY) * (60 / interval)) + (cal.get(Calendar.MINUTE) / interval) + 1) - 1;

        btnTime = (Button) layout.findViewById(R.id.btnTime);

        final ImageButton quickAddFav = (ImageButton) layout.findViewById(R.id.ibQuickAdd);

        // The favourite icon shows whether a quick-add row exists for this drink and the first
        // unit's label; the quantity dialog repeats this check for each pick.
        int drinkQuickId = quickAddDrinkBL.getQuickAddDrinkRowIDByDrinkAndQuantity(drinkModel.getD_id(), mSelectedDrinkUnits.get(0).getDmu_values());
        if (drinkQuickId > 0) {
            quickAddFav.setImageResource(R.drawable.popup_fav_selector);
        } else {
            quickAddFav.setImageResource(R.drawable.popup_not_fav_selector);
        }

        final ImageButton save = (ImageButton) layout.findViewById(R.id.ibSave);

        btnTime.setText(PrileLixProperties.currentTime24Hr.format(new Date()));

        // The quantity dialog's index becomes qntSelected, which also indexes mSelectedDrinkUnits
        // when saving.
        final CharSequence[] mHeightMetricsList = AlcoZoneHelper.setDefaultMetricList(mSelectedDrinkUnits);

        amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder metricBuilder = new AlertDialog.Builder(
                        getActivity());

                metricBuilder.setTitle(getResources().getString(R.string.SELECT_QUANTITY));

                // The dialog opens on the current qntSelected; a pick updates the button text, the
                // favourite icon and qntSelected, then closes the dialog.
                metricBuilder.setSingleChoiceItems(mHeightMetricsList, qntSelected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int item) {
                                int drinkQuickId = quickAddDrinkBL.getQuickAddDrinkRowIDByDrinkAndQuantity(drinkModel.getD_id(), (String) mHeightMetricsList[item]);
                                if (drinkQuickId > 0) {
                                    quickAddFav.setImageResource(R.drawable.popup_fav_selector);
                                } else {
                                    quickAddFav.setImageResource(R.drawable.popup_not_fav_selector);
                                }


                                ((Button) v)
                                        .setText(mHeightMetricsList[item]);
                                qntSelected = item;
                                dialog.cancel();
                            }
                        });
                metricBuilder.show();
            }
        });

        btnTime.setOnClickListener(timeClickListener);
        txtWhen.setOnClickListener(dateClickListener);

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With sharing checked, the drink goes through addNewDrinkEditFB and the model
                // overload, on the popup's day at the current clock time. Otherwise the popup's
                // day and time are used. The popup closes in both cases, including when the time
                // was rejected.
                if (fbshare.isChecked()) {
                    UserAlcoholConsumptionModel drinkResponse = addNewDrinkEditFB(drinkModel);
                    if (drinkResponse != null) {
                        addNewDrink(drinkResponse);
                    }
                } else {
                    addNewDrink(drinkModel, btnTime.getText().toString());
                }

                pwindo.dismiss();
            }
        });

        // Toggles the quick-add favourite for the drink and the chosen quantity label. For an
        // existing row, updateQuickAddUUID is called with its id and the row is archived;
        // otherwise a new row is built, inserting the drink locally first if needed, with the cost
        // text as typed. The popup closes either way.
        quickAddFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String rowID = quickAddDrinkBL.getQuickAddByDrinkAndQuantity(drinkModel.getD_id(), mHeightMetricsList[qntSelected].toString());
                if (rowID != null) {
                    new UserAlcoholConsumptionBL(getActivity()).updateQuickAddUUID(rowID);
                    new QuickAddDrinksBL(getActivity()).archiveQuickAddDrink(rowID);
                } else {
                    QuickAddDrinksModel quickAddDrinks = new QuickAddDrinksModel();
                    DrinkBL drinkBL = new DrinkBL(getActivity());
                    DrinkModel drinkMod = drinkBL.getDrinkById(drinkModel.getD_id());
                    long drinkID = 0;
                    if (drinkMod == null) {
                        drinkID = drinkBL.addNewDrinkFromServer(drinkModel);
                    } else {
                        drinkID = drinkMod.getD_id();
                    }


                    quickAddDrinks.setDrinks_id((int) drinkID);
                    quickAddDrinks.setUser_id(MeSession.checkNGetCurrentUserID(getActivity()));
                    quickAddDrinks.setUuid(CurrentStatus.generateUuid(getActivity()));
                    quickAddDrinks.setQuantity_unit_id(new UnitsBL(getActivity()).getUnitByAbbr("ML"));
                    quickAddDrinks.setCost(cost.getText().toString());
                    quickAddDrinks.setQuantity((float) mSelectedDrinkUnits.get(qntSelected).getDmu_original_value());
                    quickAddDrinks.setQuantity_text(mSelectedDrinkUnits.get(qntSelected).getDmu_values());
                    quickAddDrinks.setName(drinkModel.getD_name());
                    quickAddDrinks.setArchived(0);

                    saveToQuickAddDrinks(quickAddDrinks, getActivity());
                }

                pwindo.dismiss();

            }
        });


        LinearLayout fbSharingLayout = (LinearLayout) layout.findViewById(R.id.llFBSharing);
        List<SocialLoginDetailsModel> listSocialLoginDetails = null;

        try {
            listSocialLoginDetails = new Settingsbl(getActivity()).getSocialLoginDetails();
        } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }

        // The sharing row is hidden only when the login source is not the one checked here and no
        // social login details are stored; a read failure leaves the list null and counts as none.
        // When shown, the checkbox starts from shareToFacebook.
        if (!(MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook")) && (listSocialLoginDetails == null || listSocialLoginDetails.size() <= 0)) {
            fbSharingLayout.setVisibility(View.GONE);
        } else {
            fbSharingLayout.setVisibility(View.VISIBLE);
            if (shareToFacebook == true) {
                fbshare.setChecked(true);
            } else {
                fbshare.setChecked(false);
            }
        }


    }

    /**
     * Time picker: recomputes the popup's day as addNewDrink does, adds the picked time and
     * accepts it only when the same minute check passes. On rejection a toast shows and the dialog
     * stays open with timeSelected unchanged.
     */
    View.OnClickListener timeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            final CharSequence[] mTimeList = AlcoZoneHelper.setDrinkDate(timeSets);

            AlertDialog.Builder timeBuilder = new AlertDialog.Builder(
                    getActivity());

            timeBuilder.setTitle(getResources().getString(R.string.SELECT_TIME));

            timeBuilder.setSingleChoiceItems(mTimeList, timeSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            Calendar cal = Calendar.getInstance();

                            String strDt = dtSets.get(whenSelected);

                            if (strDt.equalsIgnoreCase(getResources().getString(R.string.TODAY))) {

                                strDt = PrileLixProperties.simpleDateDisplayFormat.format(cal.getTime());

                            } else if (strDt.equalsIgnoreCase(getResources().getString(R.string.ADD_DRINK_YESTERDAY))) {

                                cal.add(Calendar.DAY_OF_YEAR, -1);

                                strDt = PrileLixProperties.simpleDateDisplayFormat.format(cal.getTime());
                            }

                            Date currentDt = null;
                            try {
                                currentDt = PrileLixProperties.simpleDateDisplayFormat.parse(strDt);
                            } catch (ParseException e) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                            }


                            cal.setTime(currentDt);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);

                            String[] timeVal = ((String) mTimeList[item]).split(":");

                            String hr = timeVal[0];
                            String min = timeVal[1];

                            cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(hr));
                            cal.add(Calendar.MINUTE, Integer.parseInt(min));

                            if (new DateFunctions().intervelBetwen2DateInMin(cal.getTime(), new Date()) >= 0) {
                                ((Button) v).setText(mTimeList[item]);
                                dialog.cancel();
                                timeSelected = item;
                            } else {
                                String err = getActivity().getResources().getString(R.string.CONSUMED_TIME_ERROR);
                                Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
            timeBuilder.show();
        }
    };

    /**
     * Day picker: choosing Today, index 0, checks the button's time against today and resets it to
     * now when the check fails, so 23:00 chosen for yesterday becomes the current time on
     * switching to Today. Earlier days keep whatever time is shown. The label and whenSelected
     * update in every case.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            final CharSequence[] mDateList = AlcoZoneHelper.setDrinkDate(dtSets);

            AlertDialog.Builder dateBuilder = new AlertDialog.Builder(
                    getActivity());

            dateBuilder.setTitle(getResources().getString(R.string.SELECT_WHEN));

            dateBuilder.setSingleChoiceItems(mDateList, whenSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            if (item == 0) {

                                Calendar cal = Calendar.getInstance();
                                cal.setTime(new Date());
                                cal.set(Calendar.HOUR_OF_DAY, 0);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);
                                cal.set(Calendar.MILLISECOND, 0);

                                String[] timeVal = btnTime.getText().toString().split(":");
                                String hr = timeVal[0];
                                String min = timeVal[1];

                                cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(hr));
                                cal.add(Calendar.MINUTE, Integer.parseInt(min));

                                if (new DateFunctions().intervelBetwen2DateInMin(cal.getTime(), new Date()) < 0) {

                                    btnTime.setText(PrileLixProperties.currentTime24Hr.format(new Date()));

                                }

                            }
                            ((Button) v).setText(mDateList[item]);
                            whenSelected = item;
                            dialog.cancel();
                        }
                    });
            dateBuilder.show();
        }
    };

    /**
     * Inserts the quick-add row; any exception is reported through GoogleAnalyticsTracking instead
     * of propagating, so the caller goes on to close the popup.
     */
    public void saveToQuickAddDrinks(QuickAddDrinksModel quickAddDrinks, Context context) {

        QuickAddDrinksBL quickAddDrinkBL = new QuickAddDrinksBL(context);
        try {
            quickAddDrinkBL.addQuickAddDrinkDetails(quickAddDrinks);
        } catch (Exception e) {

            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);

        }
    }
}
