/*
 * Runs a screen for logging drinks quickly. It shows a row of drink categories, a cover-flow
 * picker for measurements and one for alcohol percentage, a quantity stepper, a date button and a
 * start/end time window. Each change to these controls reruns updateData, which rebuilds a preview
 * consumption record and shows units, calories and BAC. The add action calls addAlcoholConsumption
 * to store one record per counted drink, then links friends, updates favourites, resets nudge
 * flags, writes BAC records and starts a sync service. State is shared through static fields and
 * PrileLixProperties.selectedAddDrink, which the two static adapter classes read directly.
 * newInstance must run before onCreateView, because appContext is used by the clinical layout path
 * and by both adapters.
 */
package com.milario.prilelix.pam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.ACBacHelpFragment;
import com.milario.prilelix.ACHomeDetailActivity;
import com.milario.prilelix.CravoMeterActivity;
import com.milario.prilelix.DrinkDaysCalendarActivity;
import com.milario.prilelix.SettingsActivity;
import com.milario.prilelix.UserSleepAndMoodFragment;
import com.milario.prilelix.assessments.bl.ToolsHistorybl;
import com.milario.prilelix.assessments.model.ToolsHistoryModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.coverflow.FancyCoverFlow;
import com.milario.prilelix.coverflow.FancyCoverFlowAdapter;
import com.milario.prilelix.pam.bl.ActivityMappingBL;
import com.milario.prilelix.pam.bl.BACCalculation;
import com.milario.prilelix.pam.bl.DrinkBL;
import com.milario.prilelix.pam.bl.FriendsBL;
import com.milario.prilelix.pam.bl.QuickAddDrinksBL;
import com.milario.prilelix.pam.bl.UserAlcoholConsumedLocationbl;
import com.milario.prilelix.pam.bl.UserAlcoholConsumptionBL;
import com.milario.prilelix.pam.model.ACEasyDrinkModel;
import com.milario.prilelix.pam.model.ActivityMappingModel;
import com.milario.prilelix.pam.model.DrinkMeasurementUnitModel;
import com.milario.prilelix.pam.model.DrinkModel;
import com.milario.prilelix.pam.model.QuickAddDrinksModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumedLocationModel;
import com.milario.prilelix.pam.model.UserAlcoholConsumptionModel;
import com.milario.prilelix.personalpreferences.activity.LocationPickerActivityAPI;
import com.milario.prilelix.social.model.FriendsModel;
import com.milario.prilelix.user.bl.Settingsbl;
import com.milario.prilelix.user.model.SocialLoginDetailsModel;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.AssessmentHelper;
import com.milario.prilelix.utilities.BACHelper;
import com.milario.prilelix.utilities.CustomNumberTextView;
import com.milario.prilelix.utilities.CustomTextButton;
import com.milario.prilelix.utilities.CustomTextTextView;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.DatePickerFragment;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.StringTools;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.ViewUtilities;
import com.milario.prilelix.utilities.bl.UnitsBL;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.prilelix.utilities.functions.UserAlcoholConsumedLocationFunction;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.dryjanuary.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACEasyAddDrinksFragment extends Fragment {
    /**
     * Application context stored by newInstance. The clinical branch of onCreateView builds
     * detached text views with it, and both adapters read resources through it, so it must be set
     * before the view is created.
     */
    static Context appContext;
    /**
     * Rebuilt by drinkSelectListener each time a different drink is chosen, because a new
     * measurement list is loaded for that drink.
     */
    ACEasyAddDrinksFragment.DrinkMesurementAdapter measurementAdapter;
    /**
     * Replaced together with alcoholContentList whenever the drink selection changes;
     * notifyDataSetChanged is called on it so the highlighted percentage moves.
     */
    ACEasyAddDrinksFragment.AlcoholContentAdapter alcoholAdapter;
    /**
     * Static so that DrinkMesurementAdapter can read the chosen entry through
     * selectedMeasurementIndex. It is reassigned to a fresh list from getMeasurementList on each
     * drink selection.
     */
    static List<DrinkMeasurementUnitModel> measurementList = new ArrayList<>();
    /**
     * Position in measurementList of the chosen measure. It is written by
     * measurementSelectedListener and by the default-quantity match in drinkSelectListener. Both
     * adapters compare it with their position to decide which cell to highlight.
     */
    static int selectedMeasurementIndex;
    /**
     * Position in alcoholContentList of the chosen percentage. When it points past the end of a
     * shorter list, updateData resets it to 0 before reading.
     */
    static int selectedAlcoholIndex;
    /**
     * The visible text of this button is the only store of the consumption date. txtDate turns it
     * back into a Date, and onResume sets it to the today string, the yesterday string or a
     * FeedsDateFormat date.
     */
    static CustomTextButton dateButton;
    CustomTextButton timeButton;
    static LinearLayout easyAddHolder;
    /**
     * Built once by getDrinkData in onCreateView. The index of each entry equals the view id given
     * to its container in drinkListView, so PrileLixProperties.selectedAddDrink is used directly
     * as an index into this list.
     */
    static List<ACEasyDrinkModel> drinkList;

    /**
     * Copied from newInstance and read once in onCreateView to set the initial "true"/"false" tag
     * and background of the share button.
     */
    static boolean fbShareEnabled = false;

    LinearLayout drinkListContainer;
    ViewGroup rootView;
    FancyCoverFlow measurementPager;
    FancyCoverFlow alcoholPager;

    /**
     * Reassigned for every drink while drinkListView runs, so after the loop it refers only to the
     * last container added.
     */
    static LinearLayout drinkItemContainer;

    CustomNumberTextView quantityText;
    CustomNumberTextView unitText;
    CustomNumberTextView caloriesText;
    CustomNumberTextView bacText;
    CustomNumberTextView measureSectionText;
    CustomNumberTextView alcoholSectionText;


    /**
     * Location label inside the more popup. Its tag holds the latLong JSON string that
     * newUserAlcoholConsumptionModel passes on for the location lookup. The popup's cancel button
     * sets it back to null, so no location tag is used after that.
     */
    static TypefacedTextView whereTextView;

    TimePicker startTimePicker;
    TimePicker endTimePicker;
    TypefacedButton friendButton;
    /**
     * JSON text with a "locName" string and a "latLong" string, which itself holds JSON.
     * fetchAndFillMoreInformation fills it and morePopup reads it to show the place and set the
     * tag.
     */
    static String locationJson;
    /**
     * Row of friend views inside the more popup. It is assigned in morePopup before
     * displayFriendsList is called, and displayFriendsList needs it to be non-null.
     */
    static LinearLayout friendsContainer;
    ScheduledFuture scheduledTaskA;
    ScheduledFuture scheduledTaskB;
    /**
     * Its tag, the string "true" or "false", is the share-on-save state. fbShareSetting toggles it
     * and addAlcoholConsumption reads it after each record is saved.
     */
    Button fbShareButton;
    LinearLayout addDrinkLayout;
    CustomTextButton incrementButton;
    CustomTextButton decrementButton;
    LinearLayout fbShareLayout;
    LinearLayout favLayout;
    LinearLayout moreLayout;
    CustomTextTextView bacMeasureText;
    CustomTextTextView fbShareText;
    CustomTextTextView favText;
    CustomTextTextView moreText;
    CustomTextTextView addDrinkText;
    ToggleButton usualToggle;
    /**
     * Percentage variants of the selected drink, in the order DrinkBL returned them. It is cleared
     * in onCreateView while nothing is selected, and replaced by the selected entry's list on each
     * selection.
     */
    List<DrinkModel> alcoholContentList = new ArrayList<>();
    /**
     * A single popup slot shared by timePicker and morePopup. Each of them dismisses whatever is
     * showing before it creates a new window, so only one popup is open at a time.
     */
    PopupWindow popupWindow = null;
    LayoutInflater layoutInflater = null;
    View popupView = null;
    /**
     * Drinking window used to spread drinks over time. onCreateView sets it to the current time
     * minus PrileLixProperties.kAlcoholConsumptionInterval hours, and the time popup's Set button
     * replaces it with validated values.
     */
    Date startDate = null;
    Date endDate = null;
    /**
     * Raw text of the drink_measurements.json asset. It is loaded once in onCreateView, and
     * getMeasurementList reparses it on every call.
     */
    String measurementJson = null;
    /**
     * Set once the user has moved the start or end picker. While the opposite flag is still false,
     * dateChangedStart and dateChangedEnd move the other picker automatically by the consumption
     * interval.
     */
    boolean startChanged = false;
    boolean endChanged = false;
    DateFunctions dateFunctions = new DateFunctions();
    ScheduledExecutorService scheduledExecutorA = Executors.newScheduledThreadPool(1);
    ScheduledExecutorService scheduledExecutorB = Executors.newScheduledThreadPool(1);
    CheckBox favCheckBox;
    /**
     * Saved as usualDrink 1 or 0 on a new quick-add entry. updateData sets it from the stored
     * quick-add, and the more popup toggle changes it.
     */
    boolean usualDrink = false;
    /**
     * Position in the R.array.OCCATION spinner, with 0 meaning the first entry. It is also loaded
     * from earlier drinks in the window by fetchAndFillMoreInformation and stored on every saved
     * consumption.
     */
    int occasionId = 0;

    /**
     * Records the chosen percentage and redraws the pager so the highlight follows it. updateData
     * then recalculates the preview with the new alcohol variant.
     */
    AdapterView.OnItemSelectedListener alcoholContentSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedAlcoholIndex = position;
            alcoholAdapter.notifyDataSetChanged();
            updateData();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Records the chosen measure and redraws the pager. updateData then multiplies the new measure
     * by the current count.
     */
    AdapterView.OnItemSelectedListener measurementSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedMeasurementIndex = position;
            measurementAdapter.notifyDataSetChanged();
            updateData();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * One handler for every tappable control registered in onCreateView. It tells the controls
     * apart by comparing view ids, so those ids must stay distinct.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            if (v.getId() == incrementButton.getId()) {
                // The stepper stays between PrileLixProperties.drinkQuantityMin and
                // drinkQuantityMax. For example, with a count already at the maximum, the
                // increment tap returns before the text changes or the preview is recalculated.
                if (Integer.parseInt(quantityText.getText().toString()) >= PrileLixProperties.drinkQuantityMax)
                    return;
                quantityText.setText((Integer.parseInt(quantityText.getText().toString()) + 1) + "");
                updateData();

            } else if (v.getId() == decrementButton.getId()) {
                if (Integer.parseInt(quantityText.getText().toString()) <= PrileLixProperties.drinkQuantityMin)
                    return;
                quantityText.setText((Integer.parseInt(quantityText.getText().toString()) - 1) + "");
                updateData();

            } else if (v.getId() == addDrinkLayout.getId() || v.getId() == addDrinkText.getId()) {

                // Both branches save only when a drink is selected, since selectedAddDrink is -1
                // until then. In this branch, after saving, clinical builds go to the craving
                // meter. Otherwise the CHECK_DRINK_DAY flag chooses between the mood fragment and
                // the drink-days calendar.
                if (SolutionType.isDryJanuary()) {
                    if (PrileLixProperties.selectedAddDrink > -1) {

                        addAlcoholConsumption();

                        if(SolutionType.isClinical()){

                            // Leaving this screen first and then starting the craving meter means
                            // going back from that meter does not return to the add form.
                            getActivity().onBackPressed();

                            startActivity(new Intent(getActivity(),CravoMeterActivity.class));

                            return;

                        }

                        if (PrileLixProperties.CHECK_DRINK_DAY) {
                            Log.i("CheckDrinkDay", "" + PrileLixProperties.CHECK_DRINK_DAY);

                            // The fragment is given the chosen date under "date1" in
                            // FeedsDateFormat and didDrink set to 0. It is added over
                            // android.R.id.content without a back-stack entry.
                            Fragment fr = new UserSleepAndMoodFragment();

                            Date d_date = txtDate();
                            String date = PrileLixProperties.FeedsDateFormat.format(d_date);

                            Bundle bundle = new Bundle();
                            bundle.putString("date1", date);
                            bundle.putInt("didDrink", 0);
                            fr.setArguments(bundle);

                            getFragmentManager().beginTransaction()
                                    .add(android.R.id.content, fr)
                                    .commit();

                        } else {

                            Intent i = new Intent(getActivity().getApplicationContext(), DrinkDaysCalendarActivity.class);
                            startActivity(i);

                        }


                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.SELECT_DRINK), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Outside the first variant, a successful save simply closes the screen
                    // through onBackPressed, unless the build is clinical.
                    if (PrileLixProperties.selectedAddDrink > -1) {

                        addAlcoholConsumption();

                        if (SolutionType.isClinical()) {

                            getActivity().onBackPressed();

                            startActivity(new Intent(getActivity(),CravoMeterActivity.class));

                            return;

                        }

                        getActivity().onBackPressed();

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.SELECT_DRINK), Toast.LENGTH_SHORT).show();
                    }

                }


            } else if (v.getId() == fbShareLayout.getId() || v.getId() == fbShareText.getId() || v.getId() == fbShareButton.getId()) {

                fbShareSetting();

            } else if (v.getId() == favLayout.getId() || v.getId() == favText.getId()) {

                // Unticking the favourite also clears usualDrink. Ticking leaves usualDrink
                // unchanged, so the usual flag can only be turned on through the more popup
                // toggle.
                if (favCheckBox.isChecked()) {

                    favCheckBox.setChecked(false);
                    usualDrink = false;

                } else {

                    favCheckBox.setChecked(true);
                }

            } else if (v.getId() == dateButton.getId()) {
                // The date picker opens on the date currently shown on the button, as parsed by
                // txtDate.
                DatePickerFragment fragment = new DatePickerFragment(txtDate());
                fragment.show(getActivity().getSupportFragmentManager(), "datePicker");

            } else if (v.getId() == timeButton.getId()) {

                timePicker();

            } else if (v.getId() == moreLayout.getId() || v.getId() == moreText.getId()) {

                morePopup();

            }

        }
    };
    /**
     * The id of the tapped view is its index in drinkList. Tapping the drink that is already
     * selected does nothing. Otherwise the row is rebuilt to swap icons, both pickers get new
     * adapters, the count resets to the minimum, and the drink's default measure and percentage
     * are selected.
     */
    View.OnClickListener drinkSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() != PrileLixProperties.selectedAddDrink) {

                measureSectionText.setVisibility(View.GONE);
                alcoholSectionText.setVisibility(View.GONE);
                PrileLixProperties.selectedAddDrink = v.getId();
                // measurementList is emptied before reassignment, and the old drink views are
                // removed before drinkListView appends the row again, so the row does not appear
                // twice.
                ACEasyAddDrinksFragment.measurementList.clear();
                drinkListContainer.removeAllViews();

                drinkListView();

                ACEasyAddDrinksFragment.measurementList = getMeasurementList(drinkList.get(PrileLixProperties.selectedAddDrink).getDrinkModel().getD_dc_id(),
                        drinkList.get(PrileLixProperties.selectedAddDrink).getDrinkModel().getD_name());


                measurementAdapter = new ACEasyAddDrinksFragment.DrinkMesurementAdapter(getActivity(), measurementList);
                measurementPager.setAdapter(measurementAdapter);

                alcoholContentList = drinkList.get(v.getId()).getAlcoholContent();
                alcoholAdapter = new ACEasyAddDrinksFragment.AlcoholContentAdapter(getActivity(), alcoholContentList);
                alcoholPager.setAdapter(alcoholAdapter);
                quantityText.setText(PrileLixProperties.drinkQuantityMin + "");

                // Selects the variant whose percentage equals the drink's default from
                // selectedColor. Comparison is exact float equality, and a later match overrides
                // an earlier one. With no match, selectedAlcoholIndex keeps its earlier value and
                // updateData may fall back to 0.
                for (int i = 0; i < alcoholContentList.size(); i++) {

                    if (alcoholContentList.get(i).getD_alcohol_content() == drinkList.get(PrileLixProperties.selectedAddDrink).getDefaultAlcoholPercentage()) {
                        selectedAlcoholIndex = i;
                        alcoholPager.setSelection(i, true);

                    }
                }


                // Compares the double original_values from the asset with the integer default
                // quantity. For example, a drink whose default is 568 selects the measurement
                // whose original_values is 568.
                for (int i = 0; i < measurementList.size(); i++) {

                    if (measurementList.get(i).getDmu_original_value() == drinkList.get(PrileLixProperties.selectedAddDrink).getDefaultQuantity()) {
                        selectedMeasurementIndex = i;
                        measurementPager.setSelection(i, true);

                    }
                }


                // Runs the preview once with the defaults, since setSelection may not fire the
                // item listeners.
                updateData();
            }
        }
    };

    /**
     * Builds a dialog that the back key cannot dismiss. The positive button, labelled with the
     * CANCEL string, only closes it. The negative button, labelled OK, closes it and opens
     * SettingsActivity with FLAG_ACTIVITY_SINGLE_TOP.
     */
    public static void alertDialog(final Context context, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                        Intent i1 = new Intent(context, SettingsActivity.class);
                        i1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(i1);
                    }
                })
                .show();

    }

    /**
     * Decides AM or PM from the 24-hour field. For example, 11:59 gives "AM" and 12:00 gives "PM".
     */
    private String amPM(Date date) {

        Calendar hourCalendar = GregorianCalendar.getInstance();
        hourCalendar.setTime(date);
        String AM_PM = hourCalendar.get(GregorianCalendar.HOUR_OF_DAY) < 12 ? "AM" : "PM";
        return AM_PM;
    }

    /**
     * Redraws the popup's friend row from PrileLixProperties.totalFriedsInGroup, clearing it first
     * so repeated calls do not duplicate entries.
     */
    public static void displayFriendsList(Context context) {

        friendsContainer.removeAllViews();

        for (int i = 0; i < PrileLixProperties.totalFriedsInGroup.size(); i++) {

            friendListView(context, PrileLixProperties.totalFriedsInGroup.get(i));
        }
    }

    /**
     * Each friend gets a padded container with a rounded 100 by 100 thumbnail and the display
     * name. The picture is read from the app's private "Profile" directory. The default picture is
     * used when the name is null, is the text "null", or gives no thumbnail.
     */
    public static void friendListView(Context context, FriendsModel friend) {

        LinearLayout container = ViewStyle.easyDrinkContainer(context);

        int p = (int) (5 * CurrentStatus.displayDensity);
        container.setPadding(p, p, p, p);

        ImageView drinkImg = ViewStyle.easyDrinkImg(context);

        Bitmap myBitmap = null;
        if (friend.getProfilePic() != null && !friend.getProfilePic().equalsIgnoreCase("null")) {

            String file_path = context.getDir("Profile", Context.MODE_PRIVATE).getPath();
            Bitmap decodedBitmap = BitmapFactory.decodeFile(file_path + "/" + friend.getProfilePic());

            // extractThumbnail produces no bitmap when the file could not be decoded, which is
            // what the fallback below checks.
            myBitmap = ThumbnailUtils.extractThumbnail(decodedBitmap, 100, 100);

            if (myBitmap == null) {

                myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile_pic);
            }

        } else {

            myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile_pic);
        }


        drinkImg.setImageBitmap(ACHomeDetailActivity.getRoundedCornerImage(myBitmap));

        TextView drinkName = ViewStyle.customDrinkText(context);
        drinkName.setText(friend.getDisplayName());


        container.addView(drinkImg);


        container.addView(drinkName);

        friendsContainer.addView(container);
    }

    /**
     * Writes the static share flag and context before returning a new fragment. Because these
     * fields are static, the most recent call decides them for every instance.
     */
    public static Fragment newInstance(Context context, boolean fbShare) {

        fbShareEnabled = fbShare;
        ACEasyAddDrinksFragment easyDrinks = new ACEasyAddDrinksFragment();
        ACEasyAddDrinksFragment.appContext = context;
        return easyDrinks;
    }

    /**
     * Fills in the colour and defaults for a drink from its category id; categories 1 and 7 are
     * further split by name. For example, id 7 named "Wine" gets quantity 250 and 12 percent,
     * while other id 7 drinks get 175 and 12.5. Any unlisted id gets 440 and 4.5.
     * drinkSelectListener uses these defaults to preselect the pickers.
     */
    private ACEasyDrinkModel selectedColor(int drink_dict_id, String drinksName, ACEasyDrinkModel drinkModel) {

        int color = Color.argb(255, 0, 0, 0);
        float alcoholContent = 0;
        int drinkQuantity = 0;
        switch (drink_dict_id) {

            case 1:

                if (drinksName.equalsIgnoreCase("beer")) {
                    color = Color.argb(255, 156, 137, 50);
                    drinkQuantity = 568;
                    alcoholContent = 4.5f;
                } else {
                    color = Color.argb(255, 167, 98, 179);
                    drinkQuantity = 568;
                    alcoholContent = 5;
                }
                break;

            case 2:

                color = Color.argb(255, 185, 130, 42);
                drinkQuantity = 300;
                alcoholContent = 4.5f;
                break;

            case 3:

                color = Color.argb(255, 86, 102, 206);
                drinkQuantity = 150;
                alcoholContent = 12;
                break;

            case 7:

                if (drinksName.equalsIgnoreCase("Wine")) {

                    color = Color.argb(255, 73, 24, 24);

                    drinkQuantity = 250;
                    alcoholContent = 12;


                } else {

                    color = Color.argb(255, 92, 143, 86);
                    drinkQuantity = 175;
                    alcoholContent = 12.5f;

                }

                break;

            case 9:

                color = Color.argb(255, 42, 153, 185);

                drinkQuantity = 35;
                alcoholContent = 37.5f;

                break;

            default:

                color = Color.argb(255, 156, 137, 50);
                drinkQuantity = 440;
                alcoholContent = 4.5f;

                break;
        }

        drinkModel.setColorCode(color);
        drinkModel.setDefaultQuantity(drinkQuantity);
        drinkModel.setDefaultAlcoholPercentage(alcoholContent);

        return drinkModel;
    }

    /**
     * Returns the highlighted icon for a drink, using the same id and name split as selectedColor.
     * Every case returns, so none fall through. Below Lollipop the single-argument getDrawable is
     * used, because the theme overload needs that API level.
     */
    private Drawable selectedDrink(int drink_dict_id, String drinksName) {
        int sdk = android.os.Build.VERSION.SDK_INT;

        switch (drink_dict_id) {

            case 1:

                if (drinksName.equalsIgnoreCase("beer")) {
                    if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                        return getActivity().getResources().getDrawable(R.drawable.beer_sel, null);
                    } else {
                        return getActivity().getResources().getDrawable(R.drawable.beer_sel);
                    }
                } else {
                    if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                        return getActivity().getResources().getDrawable(R.drawable.cider_sel, null);
                    } else {
                        return getActivity().getResources().getDrawable(R.drawable.cider_sel);
                    }
                }

            case 2:

                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    return getActivity().getResources().getDrawable(R.drawable.alcopop_sel, null);
                } else {
                    return getActivity().getResources().getDrawable(R.drawable.alcopop_sel);
                }

            case 3:
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    return getActivity().getResources().getDrawable(R.drawable.champagne_sel, null);
                } else {
                    return getActivity().getResources().getDrawable(R.drawable.champagne_sel);
                }

            case 7:
                if (drinksName.equalsIgnoreCase("Wine")) {
                    if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                        return getActivity().getResources().getDrawable(R.drawable.wine_sel, null);
                    } else {
                        return getActivity().getResources().getDrawable(R.drawable.wine_sel);
                    }

                } else {
                    if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                        return getActivity().getResources().getDrawable(R.drawable.sherry_martini_sel, null);
                    } else {
                        return getActivity().getResources().getDrawable(R.drawable.sherry_martini_sel);
                    }
                }

            case 9:
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    return getActivity().getResources().getDrawable(R.drawable.spirits_sel, null);
                } else {
                    return getActivity().getResources().getDrawable(R.drawable.spirits_sel);
                }
        }

        // Any other category falls back to the beer icon
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            return getActivity().getResources().getDrawable(R.drawable.beer_sel, null);
        } else {
            return getActivity().getResources().getDrawable(R.drawable.beer_sel);
        }
    }

    /**
     * Shows a popup with start and end time pickers set from startDate and endDate. Moving one
     * picker runs dateChangedStart or dateChangedEnd to adjust the other. Only the Set button
     * writes the chosen times back to the fields and the label.
     */
    private void timePicker() {

        layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popupView = layoutInflater.inflate(R.layout.ac_from_to_time_picker_new,
                (ViewGroup) getActivity().findViewById(R.id.audit_info_widget));
        // The previous popup, from this method or from morePopup, is closed so that the new window
        // replaces it.
        if (popupWindow != null)
            popupWindow.dismiss();

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);


        // Restricts the popup width to 300dp scaled by display density, while the height still
        // matches the parent.
        popupWindow.setWindowLayoutMode((int) (300 * CurrentStatus.displayDensity), ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.showAtLocation((View) getActivity().findViewById(R.id.llAcAddDrink), Gravity.CENTER, 0, 0);
        endTimePicker = (TimePicker) popupView.findViewById(R.id.tpEndTime);

        // One Calendar seeds both pickers and is captured by the Set listener. The values are set
        // before the listeners are attached, so seeding does not count as a user change.
        final Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(endDate);
        endTimePicker.setIs24HourView(false);
        endTimePicker.setCurrentHour(cal.get(GregorianCalendar.HOUR_OF_DAY));
        endTimePicker.setCurrentMinute(cal.get(GregorianCalendar.MINUTE));

        startTimePicker = (TimePicker) popupView.findViewById(R.id.tpStartTime);
        cal.setTime(startDate);
        startTimePicker.setIs24HourView(false);
        startTimePicker.setCurrentHour(cal.get(GregorianCalendar.HOUR_OF_DAY));
        startTimePicker.setCurrentMinute(cal.get(GregorianCalendar.MINUTE));

        // A user change to the start time moves the end picker, unless the end was already changed
        // by hand. The flag is set after the call, so the first move still adjusts the end picker.
        startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                dateChangedStart("start");

                startChanged = true;
            }
        });

        endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                dateChangedEnd("end");
                endChanged = true;
            }
        });

        // The popup repeats the date label from the main screen so the user sees which day the
        // times belong to.
        TypefacedTextView dateTextView = (TypefacedTextView) popupView.findViewById(R.id.txtDrinkDate);
        dateTextView.setText(dateButton.getText().toString());

        TypefacedButton cancelTimeButton = (TypefacedButton) popupView.findViewById(R.id.txtCancel);
        cancelTimeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Set Button
        TypefacedButton setTimeButton = (TypefacedButton) popupView.findViewById(R.id.txtSet);
        setTimeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {



                // Both chosen times are placed on startDate's day. For example, with a start of
                // 20:00 and an end of 23:30 the interval is 210 minutes. An end of 01:00 falls
                // earlier on that same day, gives a negative interval and shows the validation
                // toast.
                cal.setTime(startDate);
                cal.set(GregorianCalendar.HOUR_OF_DAY, startTimePicker.getCurrentHour());
                cal.set(GregorianCalendar.MINUTE, startTimePicker.getCurrentMinute());

                Date sDate = cal.getTime();
                cal.setTime(startDate);
                cal.set(GregorianCalendar.HOUR_OF_DAY, endTimePicker.getCurrentHour());
                cal.set(GregorianCalendar.MINUTE, endTimePicker.getCurrentMinute());

                Date eDate = cal.getTime();

                int interval = dateFunctions.intervelBetwen2DateInMin(sDate, eDate);

                // A negative interval keeps the popup open. Equal start and end times give an
                // interval of 0 and are accepted.
                if (interval < 0) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.START_END_TIME_VALIDATION_MSG), Toast.LENGTH_SHORT).show();

                } else {

                    popupWindow.dismiss();
                    startDate = sDate;
                    endDate = eDate;


                    Calendar startCalendar = GregorianCalendar.getInstance();
                    startCalendar.setTime(startDate);


                    Calendar endCalendar = GregorianCalendar.getInstance();
                    endCalendar.setTime(endDate);

                    // HOUR is the 12-hour field, 0 to 11, so 0 is shown as 12. For example, 00:30
                    // to 02:10 is labelled "12 AM TO 2 AM"; minutes are not shown.
                    int start_hr = startCalendar.get(GregorianCalendar.HOUR);

                    if (start_hr == 0)
                        start_hr = 12;

                    int end_hr = endCalendar.get(GregorianCalendar.HOUR);

                    if (end_hr == 0)
                        end_hr = 12;

                    timeButton.setText((start_hr) + " " + amPM(startDate) + " TO " + (end_hr) + " " + amPM(endDate));


                }

            }
        });

    }

    /**
     * Turns the date button text back into a Date. The today string gives the current moment and
     * the yesterday string gives now minus one day with the time kept. Any other text is parsed
     * with FeedsDateFormat, and a failed parse returns null.
     */
    private Date txtDate() {

        Date cDate = null;

        if (dateButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.TODAY))) {

            cDate = new Date();

        } else if (dateButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.ADD_DRINK_YESTERDAY))) {

            cDate = dateFunctions.decrementDateByDays(new Date(), 1);

        } else {

            try {

                cDate = PrileLixProperties.FeedsDateFormat.parse(dateButton.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return cDate;
    }

    /**
     * Returns the plain icon for a drink that is not selected, using the same id and name mapping
     * as selectedDrink.
     */
    private Drawable unselectedDrink(int drink_dict_id, String drinksName) {
        int sdk = android.os.Build.VERSION.SDK_INT;


        switch (drink_dict_id) {

            case 1:

                if (drinksName.equalsIgnoreCase("beer")) {
                    if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                        return getActivity().getResources().getDrawable(R.drawable.beer_big, null);
                    } else {
                        return getActivity().getResources().getDrawable(R.drawable.beer_big);
                    }
                } else {
                    if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                        return getActivity().getResources().getDrawable(R.drawable.cider_big, null);
                    } else {
                        return getActivity().getResources().getDrawable(R.drawable.cider_big);
                    }
                }

            case 2:

                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    return getActivity().getResources().getDrawable(R.drawable.alcopop_big, null);
                } else {
                    return getActivity().getResources().getDrawable(R.drawable.alcopop_big);
                }

            case 3:
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    return getActivity().getResources().getDrawable(R.drawable.champagne_big, null);
                } else {
                    return getActivity().getResources().getDrawable(R.drawable.champagne_big);
                }

            case 7:
                if (drinksName.equalsIgnoreCase("Wine")) {
                    if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                        return getActivity().getResources().getDrawable(R.drawable.wine_big, null);
                    } else {
                        return getActivity().getResources().getDrawable(R.drawable.wine_big);
                    }
                } else {
                    if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                        return getActivity().getResources().getDrawable(R.drawable.sherry_martini_big, null);
                    } else {
                        return getActivity().getResources().getDrawable(R.drawable.sherry_martini_big);
                    }

                }

            case 9:
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    return getActivity().getResources().getDrawable(R.drawable.spirits_big, null);
                } else {
                    return getActivity().getResources().getDrawable(R.drawable.spirits_big);
                }

        }

        // Any other category falls back to the beer icon
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            return getActivity().getResources().getDrawable(R.drawable.beer_big, null);
        } else {
            return getActivity().getResources().getDrawable(R.drawable.beer_big);
        }
    }

    /**
     * Saves one record for each counted drink. Friends in the group are stored first, so the
     * mappings written later refer to stored rows. Each record begins at the chosen date with
     * startDate's hour and minute. Each saved record then triggers favourites, persona, nudge, BAC
     * and sync work.
     */
    public void addAlcoholConsumption() {

        FriendsBL friendsObject = new FriendsBL(getActivity());
        ActivityMappingBL activityMappingBL = new ActivityMappingBL(getActivity());
        // A failure on one friend is printed and the loop goes on to the next, so the save is not
        // stopped.
        for (int k = 0; k < PrileLixProperties.totalFriedsInGroup.size(); k++) {
            try {

                friendsObject.insertOrUpdateFriends(PrileLixProperties.totalFriedsInGroup.get(k));

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        // The count comes from the stepper text, which the click handler keeps between the
        // configured minimum and maximum.
        int quantity = Integer.parseInt(quantityText.getText().toString());
        Calendar startCalendar = Calendar.getInstance(Locale.getDefault());
        startCalendar.setTime(startDate);
        Calendar consumCalendar = Calendar.getInstance(Locale.getDefault());

        consumCalendar.setTime(txtDate());
        consumCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
        consumCalendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));

        // Integer minutes between drinks. For example, a 120-minute window and 3 drinks give 40,
        // and the drinks are timed at start+40, start+80 and start+120.
        int interval = dateFunctions.intervelBetwen2DateInMin(startDate, endDate) / quantity;

        for (int i = 1; i <= quantity; i++) {

            Calendar c = Calendar.getInstance();
            c.setTime(consumCalendar.getTime());
            // In these two variants the minute offset is not added, so every drink in the count is
            // stored at the start time.
            if (SolutionType.isDryJanuary() || SolutionType.isiGoDry()) {

            } else {
                c.add(Calendar.MINUTE, interval * i);
            }

            UserAlcoholConsumptionModel userAlcoholConsumptionModel = newUserAlcoholConsumptionModel(drinkList.get(PrileLixProperties.selectedAddDrink).getDrinkModel(), c.getTime());
            userAlcoholConsumptionModel.setUac_consumed_time(c.getTime());
            // A new UUID replaces the one generated inside newUserAlcoholConsumptionModel. The
            // friend mappings below are keyed on this value.
            userAlcoholConsumptionModel.setUuid(CurrentStatus.generateUuid(getActivity()));
            userAlcoholConsumptionModel.setOccasion_id(occasionId);

            if (SolutionType.isClinical()) {
                // For clinical builds the craving that led to this entry comes from the hosting
                // activity's "cravingUuid" extra.
                userAlcoholConsumptionModel.setTriggerUuid(getActivity().getIntent().getStringExtra("cravingUuid"));
            }

            try {

                // The returned row id must be positive before any follow-up work runs. A
                // ParseException from storing skips the rest for this drink only, and the loop
                // continues.
                long id = new UserAlcoholConsumptionBL(getActivity()).addConsumedDrink(userAlcoholConsumptionModel);

                if (id > 0) {

                    // One DrankWith mapping is written per friend in the group. With no friends, a
                    // single mapping with an empty token is still written.
                    if (PrileLixProperties.totalFriedsInGroup.size() > 0) {
                        for (int j = 0; j < PrileLixProperties.totalFriedsInGroup.size(); j++) {
                            ActivityMappingModel mappingModel = new ActivityMappingModel(userAlcoholConsumptionModel.getUuid(),
                                    PrileLixProperties.totalFriedsInGroup.get(j).getTokenId(),
                                    PrileLixProperties.ACFriendsRelationType.DrankWith.value,
                                    CurrentStatus.generateUuid(getActivity()));
                            activityMappingBL.addActivityMapping(mappingModel);
                        }

                    } else {
                        ActivityMappingModel mappingModel = new ActivityMappingModel(userAlcoholConsumptionModel.getUuid(),
                                "",
                                PrileLixProperties.ACFriendsRelationType.DrankWith.value,
                                CurrentStatus.generateUuid(getActivity()));

                        activityMappingBL.addActivityMapping(mappingModel);

                    }

                    Toast.makeText(getActivity(), getResources().getString(R.string.DRINK_ADDED), Toast.LENGTH_SHORT).show();


                    // When share is on, each stored drink is published separately, with its own
                    // consumed time, through AddDrinkSingleTouchActivity.publishStory.
                    if (fbShareButton.getTag().toString().equalsIgnoreCase("true")) {

                        new AddDrinkSingleTouchActivity().publishStory(userAlcoholConsumptionModel.getQuantity_text(), drinkList.get(PrileLixProperties.selectedAddDrink).getDrinkModel().getD_name(), userAlcoholConsumptionModel.getUac_consumed_time(),
                                drinkList.get(PrileLixProperties.selectedAddDrink).getDrinkModel().getD_alcohol_content(), getActivity());
                    }

                    if (favCheckBox.isChecked()) {
                        // Looks for an existing quick-add with the same drink id and quantity
                        // text. If one exists, its UUID is set on the consumption data and that
                        // quick-add is archived. Otherwise a new quick-add is created in ML with
                        // cost "0".
                        String quickAddUUID = new QuickAddDrinksBL(getActivity()).getQuickAddByDrinkAndQuantity(userAlcoholConsumptionModel.getUac_d_id(), userAlcoholConsumptionModel.getQuantity_text());

                        if (quickAddUUID != null) {

                            new UserAlcoholConsumptionBL(getActivity()).updateQuickAddUUID(quickAddUUID);

                            new QuickAddDrinksBL(getActivity()).archiveQuickAddDrink(quickAddUUID);

                        } else {

                            QuickAddDrinksModel addDrinksModel = new QuickAddDrinksModel();
                            addDrinksModel.setDrinks_id(userAlcoholConsumptionModel.getUac_d_id());
                            addDrinksModel.setUser_id(MeSession.checkNGetCurrentUserID(getActivity()));
                            addDrinksModel.setUuid(CurrentStatus.generateUuid(getActivity()));

                            addDrinksModel.setQuantity_unit_id(new UnitsBL(getActivity()).getUnitByAbbr("ML"));
                            addDrinksModel.setCost("0");
                            // The quick-add stores a single measure, the size chosen on the
                            // picker, rather than the measure multiplied by the count.
                            addDrinksModel.setQuantity((float)measurementList.get(selectedMeasurementIndex).getDmu_original_value());

                            addDrinksModel.setQuantity_text(measurementList.get(selectedMeasurementIndex).getDmu_values());
                            addDrinksModel.setName(drinkList.get(PrileLixProperties.selectedAddDrink).getDrinkModel().getD_name());
                            addDrinksModel.setArchived(0);
                            if (usualDrink) {
                                addDrinksModel.setUsualDrink(1);
                            } else {
                                addDrinksModel.setUsualDrink(0);
                            }

                            QuickAddDrinksBL quickAddDrinksBL = new QuickAddDrinksBL(getActivity());
                            try {
                                quickAddDrinksBL.addQuickAddDrinkDetails(addDrinksModel);


                            } catch (Exception e) {
                                // A failed quick-add insert is only reported through
                                // GoogleAnalyticsTracking. The drink itself has already been
                                // saved.
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);

                            }

                        }

                    }

                    // Re-evaluate the persona when the drink is logged before the last audit score
                    ToolsHistorybl toolsHistorybl = null;
                    // If the lookup fails, the model stays null and the persona step below is
                    // skipped.
                    ToolsHistoryModel toolsHistoryModel = null;
                    try {
                        toolsHistorybl = new ToolsHistorybl(getActivity());
                        toolsHistoryModel = toolsHistorybl.getLastNudgeAuditScoreForPersona();
                    } catch (ParseException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                    }

                    // The difference is positive only when the audit time is later than the
                    // consumed time. For example, an audit at 18:00 and a drink logged for 17:00
                    // gives a positive difference, so the persona is recalculated.
                    if (toolsHistoryModel != null && (toolsHistoryModel.getH_date_time().getTime() - userAlcoholConsumptionModel.getUac_consumed_time().getTime()) > 0) {

                        try {
                            new AssessmentHelper().currentAlcoPersona(getActivity(), toolsHistoryModel);
                        } catch (ParseException e) {
                            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                        }
                    }

                    // Clears the prompt flags so the weekly, goal and alert checks can fire again
                    // now that a drink exists.
                    PrileLixProperties.informativeWeeklyNudgePrompted = false;



                    boolean isAchieved = false;

                    // PrileLixProperties.ROLLING_CALENDAR chooses which goal check runs. The
                    // predictive prompt flag is reset only when that check returns true.
                    if (PrileLixProperties.ROLLING_CALENDAR) {

                        isAchieved = new NudgeFunctions().checkPredictiveNudgeForGoalRollingDate(getActivity());

                    } else {

                        isAchieved = new NudgeFunctions().checkPredictiveNudgeForGoal(getActivity());
                    }

                    if (isAchieved) {

                        PrileLixProperties.predictiveGoalNudgePrompted = false;

                    }

                    PrileLixProperties.ICE_ALERT_SENT = false;

                    // A BAC record is added only for drinks less than 24 hours old, based on the
                    // BAC calculated for the current time. The last argument is 1 when the record
                    // carries an alcometer BAC id and 0 otherwise.
                    if (userAlcoholConsumptionModel.getAlcometer_bac_id() == 0) {

                        if (new DateFunctions().intervelBetwen2DateInHours(c.getTime(), new Date()) < 24)
                            BACHelper.addBACrecords((float) BACHelper.BACCalulationForCurrentTime(getActivity()), 2, getActivity(), userAlcoholConsumptionModel.getUuid(), 0);
                    } else {

                        if (new DateFunctions().intervelBetwen2DateInHours(c.getTime(), new Date()) < 24)
                            BACHelper.addBACrecords((float) BACHelper.BACCalulationForCurrentTime(getActivity()), 2, getActivity(), userAlcoholConsumptionModel.getUuid(), 1);
                    }


                    // The sync service is started once for every saved record, not once per tap.
                    final Intent syncIntent = new Intent(getActivity(), PlatformSyncService.class);
                    getActivity().startService(syncIntent);

                    new NudgeFunctions().EmotionalNudge(getActivity(), c.getTime());


                }
            } catch (ParseException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);

            }


        }

    }

    /**
     * Handles a user change to the end picker. If the start has not been set by hand, the start
     * picker moves to the end minus kAlcoholConsumptionInterval hours. Only the pickers change
     * here; startDate and endDate are written when Set is pressed.
     */
    public void dateChangedEnd(String type) {

        if (type.equalsIgnoreCase("end")) {

            endChanged = true;

            if (!startChanged) {

                Calendar ecal = GregorianCalendar.getInstance();
                ecal.setTime(endDate);
                ecal.set(GregorianCalendar.HOUR_OF_DAY, endTimePicker.getCurrentHour());
                ecal.set(GregorianCalendar.MINUTE, endTimePicker.getCurrentMinute());

                Calendar scal = GregorianCalendar.getInstance();
                scal.setTime(endDate);

                // A negative hour rolls the lenient Calendar back to the previous day. For
                // example, an end of 01:30 with an interval of 3 hours gives 22:30 on the day
                // before.
                scal.set(GregorianCalendar.HOUR_OF_DAY, endTimePicker.getCurrentHour() - PrileLixProperties.kAlcoholConsumptionInterval);
                scal.set(GregorianCalendar.MINUTE, endTimePicker.getCurrentMinute());

                int dateDiff = dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(ecal.getTime()), dateFunctions.getBeginningOfDate(scal.getTime()));

                // A start that lands on another day is held at 00:01 on the end's day.
                if (dateDiff != 0) {
                    scal.set(GregorianCalendar.HOUR_OF_DAY, 0);
                    scal.set(GregorianCalendar.MINUTE, 1);

                }

                // The listener is removed while the start picker is moved in code, so the move
                // does not run dateChangedStart and set startChanged. A new listener is attached
                // afterwards for later user changes.
                startTimePicker.setOnTimeChangedListener(null);
                startTimePicker.setCurrentHour(scal.get(GregorianCalendar.HOUR_OF_DAY));
                startTimePicker.setCurrentMinute(scal.get(GregorianCalendar.MINUTE));


                startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged(TimePicker argg0, int argg1, int argg2) {
                        dateChangedStart("start");
                    }
                });

            }

        }

    }

    /**
     * Another two-way sync between the pickers. Unlike the other two handlers, it writes startDate
     * and endDate directly. Its replacement listeners also call fetchAndFillMoreInformation, so
     * occasion, location and friends are reloaded for the new window.
     */
    public void dateChangedOld(String type) {
        if (type.equalsIgnoreCase("start")) {

            startChanged = true;

            if (!endChanged) {

                Calendar scal = GregorianCalendar.getInstance();
                scal.setTime(startDate);
                scal.set(GregorianCalendar.HOUR_OF_DAY, startTimePicker.getCurrentHour());
                scal.set(GregorianCalendar.MINUTE, startTimePicker.getCurrentMinute());

                Calendar ecal = GregorianCalendar.getInstance();
                ecal.setTime(startDate);

                // The end is the start plus kAlcoholConsumptionInterval hours. An overflow past
                // midnight rolls the lenient Calendar into the next day, and the day check below
                // then holds the end at 23:59.
                ecal.set(GregorianCalendar.HOUR_OF_DAY, startTimePicker.getCurrentHour() + PrileLixProperties.kAlcoholConsumptionInterval);
                ecal.set(GregorianCalendar.MINUTE, startTimePicker.getCurrentMinute());

                startDate = scal.getTime();


                int dateDiff = dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(scal.getTime()), dateFunctions.getBeginningOfDate(ecal.getTime()));

                if (dateDiff != 0) {
                    ecal.set(GregorianCalendar.HOUR_OF_DAY, 23);
                    ecal.set(GregorianCalendar.MINUTE, 59);

                }
                // The end picker is moved only when both its hour and its minute differ from the
                // target. For example, a picker at 22:00 with a target of 22:30 is left unchanged
                // because the hours match.
                if (endTimePicker.getCurrentHour() != ecal.get(GregorianCalendar.HOUR_OF_DAY) && endTimePicker.getCurrentMinute() != ecal.get(GregorianCalendar.MINUTE)) {

                    endTimePicker.setOnTimeChangedListener(null);
                    endTimePicker.setCurrentHour(ecal.get(GregorianCalendar.HOUR_OF_DAY));
                    endTimePicker.setCurrentMinute(ecal.get(GregorianCalendar.MINUTE));
                    Toast.makeText(getActivity(), "manual", Toast.LENGTH_SHORT).show();


                    endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                        @Override
                        public void onTimeChanged(TimePicker argg0, int argg1, int argg2) {
                            dateChangedOld("end");
                            fetchAndFillMoreInformation();
                        }
                    });

                    endDate = ecal.getTime();

                    // The day count between the two calendars is compared with the interval
                    // constant. When they are equal, startChanged is cleared so the start can
                    // again be adjusted automatically.
                    if (dateFunctions.intervelBetwen2DateInDays(ecal.getTime(), scal.getTime()) == PrileLixProperties.kAlcoholConsumptionInterval)
                        startChanged = false;

                }
            }

        } else if (type.equalsIgnoreCase("end")) {

            endChanged = true;

            if (!startChanged) {

                // In the end branch both calendars are built from endDate's day using the start
                // picker's hour and minute. The start candidate is that time minus the interval.
                Calendar ecal = GregorianCalendar.getInstance();
                ecal.setTime(endDate);
                ecal.set(GregorianCalendar.HOUR_OF_DAY, startTimePicker.getCurrentHour());
                ecal.set(GregorianCalendar.MINUTE, startTimePicker.getCurrentMinute());

                Calendar scal = GregorianCalendar.getInstance();
                scal.setTime(endDate);

                scal.set(GregorianCalendar.HOUR_OF_DAY, startTimePicker.getCurrentHour() - PrileLixProperties.kAlcoholConsumptionInterval);
                scal.set(GregorianCalendar.MINUTE, startTimePicker.getCurrentMinute());

                endDate = ecal.getTime();

                int dateDiff = dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(ecal.getTime()), dateFunctions.getBeginningOfDate(scal.getTime()));

                if (dateDiff != 0) {
                    scal.set(GregorianCalendar.HOUR_OF_DAY, 0);
                    scal.set(GregorianCalendar.MINUTE, 1);

                }
                // As in the start branch, the start picker is rewritten only when both hour and
                // minute differ from the computed start.
                if (startTimePicker.getCurrentHour() != scal.get(GregorianCalendar.HOUR_OF_DAY) && startTimePicker.getCurrentMinute() != scal.get(GregorianCalendar.MINUTE)) {

                    startTimePicker.setOnTimeChangedListener(null);
                    startTimePicker.setCurrentHour(scal.get(GregorianCalendar.HOUR_OF_DAY));
                    startTimePicker.setCurrentMinute(scal.get(GregorianCalendar.MINUTE));

                    startDate = scal.getTime();
                    startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                        @Override
                        public void onTimeChanged(TimePicker argg0, int argg1, int argg2) {
                            dateChangedOld("start");
                            fetchAndFillMoreInformation();
                        }
                    });

                    if (dateFunctions.intervelBetwen2DateInDays(ecal.getTime(), scal.getTime()) == PrileLixProperties.kAlcoholConsumptionInterval)
                        endChanged = false;


                }
            }

        }
    }

    /**
     * Handles a user change to the start picker. If the end has not been set by hand, the end
     * picker moves to the start plus kAlcoholConsumptionInterval hours. For example, a start of
     * 22:30 with an interval of 3 would give 01:30 the next day, so it is held at 23:59.
     */
    public void dateChangedStart(String type) {

        if (type.equalsIgnoreCase("start")) {

            startChanged = true;

            if (!endChanged) {

                Calendar scal = GregorianCalendar.getInstance();
                scal.setTime(startDate);
                scal.set(GregorianCalendar.HOUR_OF_DAY, startTimePicker.getCurrentHour());
                scal.set(GregorianCalendar.MINUTE, startTimePicker.getCurrentMinute());

                Calendar ecal = GregorianCalendar.getInstance();
                ecal.setTime(startDate);

                ecal.set(GregorianCalendar.HOUR_OF_DAY, startTimePicker.getCurrentHour() + PrileLixProperties.kAlcoholConsumptionInterval);
                ecal.set(GregorianCalendar.MINUTE, startTimePicker.getCurrentMinute());

                int dateDiff = dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(scal.getTime()), dateFunctions.getBeginningOfDate(ecal.getTime()));

                // Keep the end time on the same day as the start time
                if (dateDiff != 0) {
                    ecal.set(GregorianCalendar.HOUR_OF_DAY, 23);
                    ecal.set(GregorianCalendar.MINUTE, 59);

                }

                // The listener is removed while the end picker is set in code, so the move does
                // not run dateChangedEnd and set endChanged. The replacement listener sends later
                // user changes to dateChangedEnd.
                endTimePicker.setOnTimeChangedListener(null);
                endTimePicker.setCurrentHour(ecal.get(GregorianCalendar.HOUR_OF_DAY));
                endTimePicker.setCurrentMinute(ecal.get(GregorianCalendar.MINUTE));

                endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged(TimePicker argg0, int argg1, int argg2) {
                        dateChangedEnd("end");
                    }
                });

            }

        }

    }

    /**
     * Adds one tappable icon and label per drink to drinkListContainer without clearing it first.
     * onCreateView calls it on a freshly inflated layout, and drinkSelectListener removes the old
     * views before calling it. Each container's id is its list index, which drinkSelectListener
     * relies on.
     */
    public void drinkListView() {

        for (int i = 0; i < drinkList.size(); i++) {
            final DrinkModel drinkModel = drinkList.get(i).getDrinkModel();

            drinkItemContainer = ViewStyle.easyDrinkContainer(getActivity());
            drinkItemContainer.setId(i);

            // The 2dp top padding and the side padding, 7.5dp for clinical and 2dp otherwise, are
            // scaled by display density.
            int topPadding = (int) (2 * CurrentStatus.displayDensity);
            int leftPadding = 0;

            if (SolutionType.isClinical()) {

                leftPadding = (int) (7.5f * CurrentStatus.displayDensity);

            } else {

                leftPadding = (int) (2 * CurrentStatus.displayDensity);
            }


            drinkItemContainer.setPadding(leftPadding, topPadding, leftPadding, topPadding);

            ImageView drinkImg = ViewStyle.easyDrinkImg(getActivity());

            if (PrileLixProperties.selectedAddDrink == i) {

                drinkImg.setBackground(selectedDrink(drinkModel.getD_dc_id(), drinkModel.getD_name()));

            } else {

                drinkImg.setBackground(unselectedDrink(drinkModel.getD_dc_id(), drinkModel.getD_name()));

            }

            TextView drinkName = ViewStyle.customDrinkText(getActivity());

            String drinkNameString = "";

            // The combined sherry and martini entry is labelled "Sherry" to keep it short; other
            // names are capitalised by StringTools.
            if (drinkModel.getD_name().equalsIgnoreCase("Sherry / Martini")) {
                drinkNameString = "Sherry";

            } else {
                drinkNameString = drinkModel.getD_name();

                drinkNameString = StringTools.getCapitalizedString(drinkNameString);

            }

            if (SolutionType.isClinical()) {

                drinkName.setAllCaps(true);
            }

            drinkName.setText(drinkNameString);


            drinkItemContainer.addView(drinkImg);

            drinkItemContainer.addView(drinkName);


            drinkItemContainer.setOnClickListener(drinkSelectListener);

            drinkListContainer.addView(drinkItemContainer);
        }

    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. On an
     * IOException it prints the trace and returns null.
     */
    public String drinkMeasurementsJSON() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("drink_measurements.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Toggles sharing only when the user signed in with the "facebook" source or has stored social
     * login details. The check is read as A || (B && C). Otherwise a dialog points to settings and
     * sharing is forced off, with both the tag and the icon reset.
     */
    public void fbShareSetting() {

        List<SocialLoginDetailsModel> socialLoginDetailsModels = null;
        int android_os_api_level = Build.VERSION.SDK_INT;

        try {
            // A ParseException leaves the list null, so only the login-source test can enable
            // sharing.
            socialLoginDetailsModels = new Settingsbl(getActivity()).getSocialLoginDetails();
        } catch (ParseException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);

        }

        if (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("facebook") || socialLoginDetailsModels != null && socialLoginDetailsModels.size() > 0) {
            if (!fbShareButton.getTag().toString().equalsIgnoreCase("true")) {

                fbShareButton.setTag("true");
                if (android_os_api_level >= Build.VERSION_CODES.LOLLIPOP) {
                    fbShareButton.setBackground(getResources().getDrawable(R.drawable.fb_p, null));
                } else {
                    fbShareButton.setBackground(getResources().getDrawable(R.drawable.fb_p));
                }

            } else {

                fbShareButton.setTag("false");
                if (android_os_api_level >= Build.VERSION_CODES.LOLLIPOP) {
                    fbShareButton.setBackground(getResources().getDrawable(R.drawable.fb_n, null));
                } else {
                    fbShareButton.setBackground(getResources().getDrawable(R.drawable.fb_n));
                }
            }

        } else {

            alertDialog(getActivity(), getResources().getString(R.string.FB_ENABLE_TEXT));

            fbShareButton.setTag("false");
            if (android_os_api_level >= Build.VERSION_CODES.LOLLIPOP) {
                fbShareButton.setBackground(getResources().getDrawable(R.drawable.fb_n, null));
            } else {
                fbShareButton.setBackground(getResources().getDrawable(R.drawable.fb_n));
            }
        }

    }

    /**
     * Loads details of drinks already logged between startDate and endDate. Nothing changes unless
     * the result has "occasion_id". When it does, the occasion is copied, the stored location is
     * wrapped into locationJson, and the friend group is rebuilt from the mapping of the returned
     * "uuid".
     */
    public void fetchAndFillMoreInformation() {

        UserAlcoholConsumptionBL userAlcoholConsumptionBL = new UserAlcoholConsumptionBL(getActivity());
        JSONObject drinkNJsonObject = userAlcoholConsumptionBL.moreInfoForDrinksBetweenDates(startDate, endDate);
        if (drinkNJsonObject != null && drinkNJsonObject.has("occasion_id")) {
            try {
                occasionId = drinkNJsonObject.getInt("occasion_id");

                if (drinkNJsonObject.has("location_id")) {

                    UserAlcoholConsumedLocationbl locationBL = new UserAlcoholConsumedLocationbl(getActivity());
                    UserAlcoholConsumedLocationModel userAlcoholConsumedLocationModel = locationBL.getLatLongByLocID(drinkNJsonObject.getInt("location_id"));

                    if (userAlcoholConsumedLocationModel != null) {
                        // The inner JSON holds latitude, longitude and placeName. It is stored as
                        // a string under "latLong", and morePopup later copies that string into
                        // the location view's tag.
                        JSONObject latLongJSON = new JSONObject();

                        try {
                            latLongJSON.put("latitude", userAlcoholConsumedLocationModel.getLatitude());
                            latLongJSON.put("longitude", userAlcoholConsumedLocationModel.getLongitude());
                            latLongJSON.put("placeName", userAlcoholConsumedLocationModel.getLocation_name());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject locInfoJSON = new JSONObject();

                        try {
                            locInfoJSON.put("locName", userAlcoholConsumedLocationModel.getLocation_name());
                            locInfoJSON.put("latLong", latLongJSON.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        locationJson = locInfoJSON.toString();
                    }
                }
                if (drinkNJsonObject.has("uuid")){
                    String uuid[] ={drinkNJsonObject.getString("uuid")};
                    ActivityMappingBL activityMappingBL = new ActivityMappingBL(getActivity());
                    List<String> strings=activityMappingBL.getFriendsUUID(uuid);
                    // The shared group is cleared whenever a uuid is present, so the previous
                    // selection is dropped even when no mapped friends are found.
                    PrileLixProperties.totalFriedsInGroup.clear();
                    if (strings!=null && strings.size()>0){
                        FriendsBL friendsBL=new FriendsBL(getActivity());
                        List<FriendsModel> friendsModels= friendsBL.getFriendsModelList(strings);
                        PrileLixProperties.totalFriedsInGroup.addAll(friendsModels);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * For each drink from DrinkBL.getEasyDrinkList, looks up its percentage variants by name and
     * wraps both in an ACEasyDrinkModel. selectedColor then adds the colour and defaults. The list
     * order fixes the drink row order and index ids.
     */
    public List<ACEasyDrinkModel> getDrinkData(Context context) {
        List<ACEasyDrinkModel> drinkModelList = new ArrayList<>();

        List<DrinkModel> easyDrinkModelList = new DrinkBL(getActivity()).getEasyDrinkList(getActivity());
        for (DrinkModel drinkModel : easyDrinkModelList) {

            List<DrinkModel> alcoholContentList = new DrinkBL(getActivity()).getAlcoholContent(context, drinkModel.getD_name());

            ACEasyDrinkModel acEasyDrinkModel = new ACEasyDrinkModel(drinkModel, alcoholContentList);

            drinkModelList.add(selectedColor(drinkModel.getD_dc_id(), drinkModel.getD_name(), acEasyDrinkModel));
        }

        return drinkModelList;
    }

    /**
     * Finds the first category whose "category_name" matches the drink name, ignoring case, and
     * maps its "measurements" into models. The loop stops at the first match. An unmatched name or
     * bad JSON returns an empty list. quantity_icon is a drawable name that the adapter resolves
     * with getIdentifier.
     */
    public List<DrinkMeasurementUnitModel> getMeasurementList(int drink_dict_id, String drinksName) {


        List<DrinkMeasurementUnitModel> drinkQuantityList = new ArrayList<>();

        try {
            JSONArray jArray = new JSONArray(measurementJson);


            for (int i = 0; i < jArray.length(); i++) {

                JSONObject jsonObject = jArray.getJSONObject(i);
                String categoryName = jsonObject.getString("category_name");

                if (categoryName.equalsIgnoreCase(drinksName)) {
                    JSONArray measurementsArray = jsonObject.getJSONArray("measurements");

                    for (int j = 0; j < measurementsArray.length(); j++) {

                        JSONObject measurement = measurementsArray.getJSONObject(j);

                        DrinkMeasurementUnitModel modelObj = new DrinkMeasurementUnitModel();
                        modelObj.setDmu_original_value(measurement.getDouble("original_values"));
                        modelObj.setDmu_values(measurement.getString("default_values"));
                        modelObj.setDmu_image(measurement.getString("quantity_icon"));

                        drinkQuantityList.add(modelObj);
                    }


                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return drinkQuantityList;
    }

    /**
     * Opens the popup for occasion, location, friends and the usual-drink toggle. Each control
     * writes straight to fields as it changes, so Save only closes the window. Cancel resets
     * occasion, usual flag, friends and the location view.
     */
    public void morePopup() {

        layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popupView = layoutInflater.inflate(R.layout.add_drink_more_popup,
                (ViewGroup) getActivity().findViewById(R.id.drink_info_widget));
        if (popupWindow != null)
            popupWindow.dismiss();


        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);


        popupWindow.setWindowLayoutMode((int) (300 * CurrentStatus.displayDensity), ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.showAtLocation((View) getActivity().findViewById(R.id.llAcAddDrink), Gravity.CENTER, 0, 0);


        TypefacedButton save = (TypefacedButton) popupView.findViewById(R.id.ibSave);
        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                popupWindow.dismiss();

            }
        });


        // Cancel Button

        TypefacedButton cancel = (TypefacedButton) popupView.findViewById(R.id.ibCancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                usualDrink = false;
                occasionId = 0;
                PrileLixProperties.totalFriedsInGroup.clear();
                popupWindow.dismiss();
                whereTextView = null;
            }
        });

        // Occation Spinner
        Spinner occation = (Spinner) popupView.findViewById(R.id.occation);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.OCCATION, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        occation.setAdapter(adapter);
        // occasionId is used directly as the spinner position, so its values follow the order of
        // R.array.OCCATION.
        occation.setSelection(occasionId);

        occation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                occasionId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Where or Location
        whereTextView = (TypefacedTextView) popupView.findViewById(R.id.txtWhere);
        JSONObject locJsonObject;

        try {
            if (locationJson != null) {
                locJsonObject = new JSONObject(locationJson);

                // A stored name of "UnKnown" shows an empty label with the ADD hint. The latLong
                // tag is still set in that case.
                if (locJsonObject.getString("locName").equalsIgnoreCase("UnKnown")) {

                    whereTextView.setText("");
                    whereTextView.setHint(getResources().getString(R.string.ADD));


                } else {

                    whereTextView.setText(locJsonObject.getString("locName"));

                }
                whereTextView.setTag(locJsonObject.getString("latLong"));


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        whereTextView.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {


                Intent i = new Intent(getActivity(),
                        LocationPickerActivityAPI.class);
                i.putExtra("CALLING_ACTIVITY", "AddDrinkActivity");
                // Opens the location picker with request code 101; the friend picker below uses
                // request code 102.
                startActivityForResult(i, 101);


            }
        });
        // Friends
        friendButton = (TypefacedButton) popupView.findViewById(R.id.btnFriend);
        friendButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                // Anonymous users get the login dialog. Other users reach the friend picker only
                // if the "isNetwork" preference is true, and otherwise see the network dialog.
                if (!MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")) {

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    boolean is_network = preferences.getBoolean("isNetwork", false);

                    if (is_network) {
                        Intent i = new Intent(getActivity(),
                                FriendsSelectionActivity.class);
                        i.putExtra("CALLING_ACTIVITY", "AddDrinkActivity");
                        startActivityForResult(i, 102);

                    } else {
                        NetworkSettings.networkCheckingDialogBox(getActivity());
                    }
                } else {
                    AlertDialogHelper.LoginDialogForAnonymousUser(getActivity());

                }

            }
        });

        LinearLayout friendLayout = (LinearLayout) popupView.findViewById(R.id.llDrinkingFriends);

        friendsContainer = (LinearLayout) popupView.findViewById(R.id.llfriends);

        displayFriendsList(getActivity());

        usualToggle = (ToggleButton) popupView.findViewById(R.id.toggleButton1);
        if (usualDrink)
            usualToggle.setChecked(true);
        usualToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Turning usual on also ticks the favourite box, so the drink is saved as
                        // a quick-add. Turning it off leaves the box ticked.
                        if (isChecked) {
                            usualDrink = true;
                            favCheckBox.setChecked(true);
                        } else {
                            usualDrink = false;

                        }

                    }
                });
    }

    /**
     * Builds a consumption model for one measure of the chosen size. Every call also sets the
     * AUDIT_ASSESSMENT_KEY preference, including the preview calls from updateData. If the drink
     * id is not stored locally, it is inserted from the given model first. The method returns null
     * when no positive row id results.
     */
    public UserAlcoholConsumptionModel newUserAlcoholConsumptionModel(DrinkModel drinkModel, Date date) {

        SharedPreferences.Editor mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        mSharedPreferences.putBoolean("AUDIT_ASSESSMENT_KEY", true);
        mSharedPreferences.commit();

        long d_row_id = 0;
        DrinkBL drinkBL = new DrinkBL(getActivity());
        DrinkModel time = drinkBL.getDrinkById(drinkModel.getD_id());

        if (time == null) {


            d_row_id = drinkBL.addNewDrinkFromServer(drinkModel);

        } else {
            d_row_id = time.getD_id();
        }

        if (d_row_id > 0) {
            UserAlcoholConsumedLocationFunction locationFunction = new UserAlcoholConsumedLocationFunction();
            String locationID = null;
            try {

                String formattedDate = PrileLixProperties.dateFormat.format(date);
                // The location id is resolved from the date and the latLong tag of the location
                // view, or from null when the popup was cancelled or never opened.
                locationID = locationFunction.userAlcoholConsumedLocationId(formattedDate, getActivity(), (whereTextView != null && whereTextView.getTag() != null ? whereTextView.getTag().toString() : null));

            } catch (ParseException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);

            }

            String measureUnit = "ML";
            int mesurementID = measurementList.get(selectedMeasurementIndex).getDmu_id();

            // Only a single measure is stored here; updateData multiplies it by the count, and
            // addAlcoholConsumption saves one record per drink instead.
            float consumedQuantity = (float) measurementList.get(selectedMeasurementIndex).getDmu_original_value();

            return new UserAlcoholConsumptionModel(
                    0, MeSession.currentUserModel.getU_id(),
                    drinkModel.getD_id(), consumedQuantity,
                    new UnitsBL(getActivity()).getUnitByAbbr(measureUnit),
                    date, locationID, null, mesurementID,
                    CurrentStatus.generateUuid(getActivity()),
                    measurementList.get(selectedMeasurementIndex).getDmu_values(),
                    0, PrileLixProperties.ALCOMETER_BAC_ROW_ID);

        } else
            return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        int android_os_api_level = Build.VERSION.SDK_INT;
        // Nothing is selected when the view is created, so the measurement and alcohol lists below
        // are cleared and the adapters start empty.
        PrileLixProperties.selectedAddDrink = -1;
        rootView = (ViewGroup) inflater.inflate(
                R.layout.ac_easy_add_dirinks, null);


        bacMeasureText = (CustomTextTextView) rootView.findViewById(R.id.txtBACMeasure);

        // The drink list must exist before drinkListView runs, and the measurement JSON must be
        // loaded before any getMeasurementList call. Otherwise selection would parse null text.
        drinkList = getDrinkData(getActivity());

        PrileLixProperties.totalFriedsInGroup.clear();

        measurementJson = drinkMeasurementsJSON();

        easyAddHolder = (LinearLayout) rootView.findViewById(R.id.llEasyAddHolder);

        drinkListContainer = (LinearLayout) rootView.findViewById(R.id.llDrink);
        dateButton = (CustomTextButton) rootView.findViewById(R.id.btnDate);
        timeButton = (CustomTextButton) rootView.findViewById(R.id.btnTime);

        LinearLayout bacInfoLayout=rootView.findViewById(R.id.ll_bacInfo);

        bacInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The BAC help screen replaces the content view with a back-stack entry, so Back
                // returns to this form.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new ACBacHelpFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        drinkListView();

        measurementPager = (FancyCoverFlow) rootView.findViewById(R.id.fancyCoverFlow);

        // With these settings the cover flow does not fade, desaturate, scale or rotate cells. The
        // highlight therefore comes only from the adapter's colours.
        measurementPager.setUnselectedAlpha(1.0f);
        measurementPager.setUnselectedSaturation(1.0f);
        measurementPager.setUnselectedScale(1.0f);
        measurementPager.setSpacing(0);
        measurementPager.setMaxRotation(0);
        measurementPager.setScaleDownGravity(0.0f);
        measurementPager.setActionDistance(Integer.MAX_VALUE);

        measureSectionText = (CustomNumberTextView) rootView.findViewById(R.id.txtMesSection);
        alcoholSectionText = (CustomNumberTextView) rootView.findViewById(R.id.txtAlcoSection);


        if (PrileLixProperties.selectedAddDrink > -1)
            measurementList = getMeasurementList(drinkList.get(PrileLixProperties.selectedAddDrink).getDrinkModel().getD_dc_id(), drinkList.get(PrileLixProperties.selectedAddDrink).getDrinkModel().getD_name());
        else
            measurementList.clear();

        measurementAdapter = new ACEasyAddDrinksFragment.DrinkMesurementAdapter(getActivity(), measurementList);
        measurementPager.setAdapter(measurementAdapter);
        measurementPager.setOnItemSelectedListener(measurementSelectedListener);


        alcoholPager = (FancyCoverFlow) rootView.findViewById(R.id.fcfAlcoholPercent);

        alcoholPager.setUnselectedAlpha(1.0f);
        alcoholPager.setUnselectedSaturation(1.0f);
        alcoholPager.setUnselectedScale(1.0f);
        alcoholPager.setSpacing(0);
        alcoholPager.setMaxRotation(0);
        alcoholPager.setScaleDownGravity(0.0f);
        alcoholPager.setActionDistance(Integer.MAX_VALUE);

        if (PrileLixProperties.selectedAddDrink > -1)
            alcoholContentList = drinkList.get(PrileLixProperties.selectedAddDrink).getAlcoholContent();
        else
            alcoholContentList.clear();


        alcoholAdapter = new ACEasyAddDrinksFragment.AlcoholContentAdapter(getActivity(), alcoholContentList);
        alcoholPager.setAdapter(alcoholAdapter);
        alcoholPager.setOnItemSelectedListener(alcoholContentSelectedListener);

        quantityText = (CustomNumberTextView) rootView.findViewById(R.id.txtQuantity);
        incrementButton = (CustomTextButton) rootView.findViewById(R.id.btnIncrement);
        decrementButton = (CustomTextButton) rootView.findViewById(R.id.btnDecrement);


        // In clinical builds the sober section is removed and the unit, calorie and BAC views are
        // created without being added to the layout. updateData can still set their text, but none
        // of it is shown.
        if (SolutionType.isClinical()) {

            easyAddHolder.setWeightSum(0.85f);
            unitText = new CustomNumberTextView(appContext);
            caloriesText = new CustomNumberTextView(appContext);
            bacText = new CustomNumberTextView(appContext);

            easyAddHolder.removeView(rootView.findViewById(R.id.llSober));

            bacMeasureText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            bacMeasureText.setAllCaps(true);

            bacMeasureText.setPadding(0,ViewUtilities.pxFromDp(getResources(), 5.0f),0,ViewUtilities.pxFromDp(getResources(), 5.0f));

        }else {

            unitText = (CustomNumberTextView) rootView.findViewById(R.id.txtUnit);
            caloriesText = (CustomNumberTextView) rootView.findViewById(R.id.txtCalories);
            bacText = (CustomNumberTextView) rootView.findViewById(R.id.txtBAC);

        }

        addDrinkLayout = (LinearLayout) rootView.findViewById(R.id.llAddDrink);
        addDrinkText = (CustomTextTextView) rootView.findViewById(R.id.txtAddDrink);
        fbShareLayout = (LinearLayout) rootView.findViewById(R.id.llFBShare);
        favLayout = (LinearLayout) rootView.findViewById(R.id.llFav);
        fbShareText = (CustomTextTextView) rootView.findViewById(R.id.txtFBShare);
        favText = (CustomTextTextView) rootView.findViewById(R.id.txtFav);

        favCheckBox = (CheckBox) rootView.findViewById(R.id.cbFav);
        fbShareButton = (Button) rootView.findViewById(R.id.cbFBShare);

        moreLayout = (LinearLayout) rootView.findViewById(R.id.llMore);
        moreText = (CustomTextTextView) rootView.findViewById(R.id.txtMore);


        fbShareLayout.setOnClickListener(clickListener);
        favLayout.setOnClickListener(clickListener);
        favText.setOnClickListener(clickListener);
        fbShareText.setOnClickListener(clickListener);
        fbShareButton.setOnClickListener(clickListener);
        moreLayout.setOnClickListener(clickListener);

        addDrinkLayout.setOnClickListener(clickListener);
        addDrinkText.setOnClickListener(clickListener);
        incrementButton.setOnClickListener(clickListener);
        decrementButton.setOnClickListener(clickListener);
        dateButton.setOnClickListener(clickListener);
        timeButton.setOnClickListener(clickListener);


        // The share button is set from the newInstance flag, since the tag string is what
        // fbShareSetting and addAlcoholConsumption read.
        if (fbShareEnabled) {
            fbShareButton.setTag("true");
            if (android_os_api_level < Build.VERSION_CODES.LOLLIPOP) {
                fbShareButton.setBackground(getResources().getDrawable(R.drawable.fb_p));
            } else {
                fbShareButton.setBackground(getResources().getDrawable(R.drawable.fb_p, null));
            }

        } else {
            fbShareButton.setTag("false");
            if (android_os_api_level < Build.VERSION_CODES.LOLLIPOP) {
                fbShareButton.setBackground(getResources().getDrawable(R.drawable.fb_n));
            } else {
                fbShareButton.setBackground(getResources().getDrawable(R.drawable.fb_n, null));
            }
        }

        final Date currentDate = new Date();

        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(currentDate);

        // Default window: the end is now and the start is kAlcoholConsumptionInterval hours
        // earlier. For example, at 01:20 with an interval of 3, the start would fall on the
        // previous day. The day check below then moves it to the start of today, giving the label
        // "12 AM TO 1 AM".
        startDate = dateFunctions.incrementHoursInDateFromBegining(currentDate, cal.get(GregorianCalendar.HOUR_OF_DAY) - PrileLixProperties.kAlcoholConsumptionInterval, cal.get(GregorianCalendar.MINUTE));

        endDate = currentDate;

        Calendar startCalendar = GregorianCalendar.getInstance();
        startCalendar.setTime(cal.getTime());

        startCalendar.set(GregorianCalendar.HOUR_OF_DAY, cal.get(GregorianCalendar.HOUR_OF_DAY) - PrileLixProperties.kAlcoholConsumptionInterval);

        int start_hr = startCalendar.get(GregorianCalendar.HOUR);
        // Compares the day from the lenient calendar with the day of startDate. When the two days
        // differ, startDate is set to the beginning of its day and the hour is read again.
        int dateDiff = dateFunctions.intervelBetwen2DateInDays(dateFunctions.getBeginningOfDate(startCalendar.getTime()), dateFunctions.getBeginningOfDate(startDate));

        // The start may not fall on an earlier day than today
        if (dateDiff != 0) {

            startDate = dateFunctions.getBeginningOfDate(startDate);
            Calendar beginCalendar = GregorianCalendar.getInstance();
            beginCalendar.setTime(startDate);
            start_hr = beginCalendar.get(GregorianCalendar.HOUR);
        }
        if (start_hr == 0)
            start_hr = 12;

        int end_hr = cal.get(GregorianCalendar.HOUR);

        if (end_hr == 0)
            end_hr = 12;

        timeButton.setText((start_hr) + " " + amPM(startDate) + " TO " + (end_hr) + " " + amPM(endDate));

        // Fills occasion, location and friends from any drinks already logged in the default
        // window.
        fetchAndFillMoreInformation();


        // These three variants hide the more and share controls, widen the favourite row and
        // adjust text sizes. Clinical builds also change section weights and style the add label.
        if (SolutionType.isDryJanuary() || SolutionType.isiGoDry() || SolutionType.isClinical()) {


            rootView.findViewById(R.id.v_easyAddDrinks2).setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            fbShareLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            favLayout.setLayoutParams(params);
            favText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            CustomTextTextView alcoholPercentage = (CustomTextTextView) rootView.findViewById(R.id.tv_addDrinksAlcoholPercentage);
            CustomTextTextView how_many = (CustomTextTextView) rootView.findViewById(R.id.tv_addDrinksHowMany);

            if (SolutionType.isClinical()) {

                LinearLayout más = rootView.findViewById(R.id.llMoreHolder);
                más.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.05f));

                LinearLayout quantity = rootView.findViewById(R.id.ll_DrinkQtyHolder);
                quantity.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.2f));


                alcoholPercentage.setAllCaps(true);
                alcoholPercentage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                how_many.setAllCaps(true);
                how_many.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                addDrinkText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                addDrinkText.setAllCaps(true);
                addDrinkText.setTypeface(addDrinkText.getTypeface(), Typeface.BOLD);
            } else {
                alcoholPercentage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                how_many.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }


            rootView.findViewById(R.id.v_easyAddDrinks1).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_easyAddDrinks2).setVisibility(View.GONE);
            if (!SolutionType.isClinical()) {
                addDrinkLayout.setBackgroundColor(getResources().getColor(R.color.btn_yellow));
                addDrinkText.setTextColor(Color.BLACK);
            }

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // In these two variants the date is fixed: it comes from the activity's "DrinkDayDate"
        // extra, or today if the extra is missing. A negative day difference shows the error toast
        // and opens a picker on today. A difference of 0 shows the today string, 1 the yesterday
        // string, and anything else a FeedsDateFormat date.
        if (SolutionType.isDryJanuary() || SolutionType.isiGoDry()) {
            dateButton.setClickable(false);

            Date date = new Date();
            Calendar drinkDay=Calendar.getInstance(Locale.getDefault());
            drinkDay = (Calendar) getActivity().getIntent().getSerializableExtra("DrinkDayDate");
            if (drinkDay==null){
                drinkDay=Calendar.getInstance(Locale.getDefault());
            }
            date.setTime(drinkDay.getTimeInMillis());


            DateFunctions dateFunctions=new DateFunctions();

            if (dateFunctions.intervelBetwen2DateInDays(
                    dateFunctions.getBeginningOfDate(date),dateFunctions.getBeginningOfDate(new Date()))<0){
                Toast.makeText(getActivity(),getResources().getString(R.string.CONSUMED_TIME_ERROR),Toast.LENGTH_SHORT).show();
                DatePickerFragment fragment = new DatePickerFragment(new Date());
                fragment.show(getFragmentManager(), "datePicker");
            }else {
                if (dateFunctions.intervelBetwen2DateInDays(
                        dateFunctions.getBeginningOfDate(date), dateFunctions.getBeginningOfDate(new Date())) == 0) {
                    dateButton.setText(getResources().getString(R.string.TODAY));

                } else if(dateFunctions.intervelBetwen2DateInDays(
                        dateFunctions.getBeginningOfDate(date),dateFunctions.getBeginningOfDate(new Date())) == 1){
                    dateButton.setText(getResources().getString(R.string.ADD_DRINK_YESTERDAY));
                } else {
                    dateButton.setText(PrileLixProperties.FeedsDateFormat.format(date));
                }
            }
        }

        if (SolutionType.isClinical()){

            // A clinical entry that starts from a craving keeps the date button locked.
            if (getActivity().getIntent().hasExtra("cravingUuid")){

                dateButton.setClickable(false);
            }
        }


    }



    /**
     * Recalculates the preview for the selected drink. The chosen variant replaces the drink model
     * stored in drinkList, so later saves use that percentage. Any exception, such as an empty
     * variant list, is printed and the labels keep their previous values.
     */
    public void updateData() {

        if (PrileLixProperties.selectedAddDrink > -1) {

            try {
                DrinkModel drinkModel;

                if (selectedAlcoholIndex < alcoholContentList.size()) {

                    drinkModel = alcoholContentList.get(selectedAlcoholIndex);

                } else {
                    selectedAlcoholIndex = 0;

                    drinkModel = alcoholContentList.get(selectedAlcoholIndex);

                }

                drinkList.get(PrileLixProperties.selectedAddDrink).setDrinkModel(drinkModel);
                UserAlcoholConsumptionModel userAlcoholConsumptionModel = newUserAlcoholConsumptionModel(drinkModel, new Date());

                // Total volume is one measure multiplied by the count. For example, 568 with a
                // count of 2 gives 1136.
                userAlcoholConsumptionModel.setUac_consumed_quantity((float) measurementList.get(selectedMeasurementIndex).getDmu_original_value() * Integer.parseInt(quantityText.getText().toString()));

                float result = new BACCalculation(getActivity()).calculateAlcoholContentInDrink(userAlcoholConsumptionModel);
                float bacResult = new BACCalculation(getActivity()).calculateBACByEBAC(userAlcoholConsumptionModel);

                double calories = 0;

                String nutrition = new ACHomeDetailActivity().NutritionForDrinksJSON(getActivity());

                try {
                    JSONArray jArray = new JSONArray(nutrition);
                    // The nutrition array is indexed by the category id itself rather than
                    // searched, so the entry at position d_dc_id supplies the calories. Any JSON
                    // error leaves calories at 0.
                    JSONObject nutritionJSON = jArray.getJSONObject(drinkModel.getD_dc_id());

                    calories = nutritionJSON.getDouble("calories");

                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // Calories are scaled per tenth of the volume. For example, 43 calories and 1136
                // give 4.3 × 1136 = 4884.8, which is shown as 4885.
                double dividedCalories = calories / 10.0;
                float unitCalories = (float) (dividedCalories * userAlcoholConsumptionModel.getUac_consumed_quantity());

                unitText.setText(PrileLixProperties.consumedUnitFormat.format(result));
                caloriesText.setText(Math.round(unitCalories) + "");

                bacText.setText(PrileLixProperties.currentBAC.format(bacResult) + "%");

                // The favourite box reflects whether a quick-add already exists for this drink and
                // quantity text. usualDrink is set only when the stored usual flag is 1, and is
                // cleared when no quick-add exists.
                String quickAddUUID = new QuickAddDrinksBL(getActivity()).getQuickAddByDrinkAndQuantity(userAlcoholConsumptionModel.getUac_d_id(), userAlcoholConsumptionModel.getQuantity_text());

                if (quickAddUUID != null) {

                    favCheckBox.setChecked(true);
                    QuickAddDrinksBL quickAddDrinksBL = new QuickAddDrinksBL(getActivity());
                    int usual_drink = quickAddDrinksBL.getUsualByUuid(quickAddUUID);

                    if (usual_drink == 1) {
                        usualDrink = true;
                    }

                } else {

                    favCheckBox.setChecked(false);
                    usualDrink = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Drink Meausers List Adapter
    static class DrinkMesurementAdapter extends FancyCoverFlowAdapter {

        /**
         * Reads the outer class's static selection fields directly, so it shows the current
         * selection without being given it.
         */
        Activity activity;
        List<DrinkMeasurementUnitModel> items;

        public DrinkMesurementAdapter(Activity context, List<DrinkMeasurementUnitModel> list) {
            activity = context;
            items = list;
        }

        @Override
        public int getCount() {
            // A clear in drinkSelectListener changes this count only while the adapter still holds
            // that same list instance.
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {

            // Reuses a recycled cell when one is given. New cells are 60dp square in clinical
            // builds and 50dp otherwise.
            ACEasyAddDrinksFragment.DrinkMesurementAdapter.CustomViewGroup customViewGroup = null;

            if (reuseableView != null) {
                customViewGroup = (ACEasyAddDrinksFragment.DrinkMesurementAdapter.CustomViewGroup) reuseableView;

            } else {
                customViewGroup = new ACEasyAddDrinksFragment.DrinkMesurementAdapter.CustomViewGroup(viewGroup.getContext());

                if (SolutionType.isClinical()) {

                    customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (CurrentStatus.displayDensity * 60), (int) (CurrentStatus.displayDensity * 60)));
                } else {
                    customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (CurrentStatus.displayDensity * 50), (int) (CurrentStatus.displayDensity * 50)));
                }
            }

            LinearLayout base = customViewGroup.getLinearLayout();
            base.setGravity(Gravity.CENTER);
            base.removeAllViews();

            LinearLayout.LayoutParams stemp = null;

            if (SolutionType.isClinical()) {

                // The inner square is a fraction of the screen width minus 28dp. For example, a
                // width of 1080px at density 3 gives (1080 − 84) / 7 = 142px, or / 5.5 = 181px in
                // clinical builds.
                stemp = new LinearLayout.LayoutParams((int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 28)) / 5.5f), (int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 28)) / 5.5f));
            } else {
                stemp = new LinearLayout.LayoutParams((int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 28)) / 7), (int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 28)) / 7));
            }

            base.setPadding((int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1));

            base.setLayoutParams(stemp);
            base.setGravity(Gravity.CENTER);

            LinearLayout layout = new LinearLayout(activity);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            layout.setBackground(activity.getResources().getDrawable(R.drawable.ac_cornor_radious));
            ((GradientDrawable) layout.getBackground()).setColor(activity.getResources().getColor(R.color.white));
            layout.setGravity(Gravity.CENTER);

            ImageView imgView = new ImageView(activity);

            LinearLayout.LayoutParams params = null;
            if (SolutionType.isClinical()) {

                params = new LinearLayout.LayoutParams(ViewUtilities.pxFromDp(appContext.getResources(), 50.0f), ViewUtilities.pxFromDp(appContext.getResources(), 50.0f));

            } else {
                params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            imgView.setLayoutParams(params);

            // Until a drink is selected, the cell is returned with its base cleared and no icon.
            if (PrileLixProperties.selectedAddDrink > -1) {

                // The selected measure's icon is tinted and its background filled with the drink's
                // colour. Other measures are tinted grey on white.
                if (selectedMeasurementIndex == i) {

                    imgView.setImageResource(activity.getResources().getIdentifier(items.get(i).getDmu_image(), "drawable", activity.getPackageName()));
                    imgView.setColorFilter(drinkList.get(PrileLixProperties.selectedAddDrink).getColorCode());

                    base.setBackground(activity.getResources().getDrawable(R.drawable.ac_cornor_radious));
                    ((GradientDrawable) base.getBackground()).setColor(drinkList.get(PrileLixProperties.selectedAddDrink).getColorCode());

                } else {

                    imgView.setImageResource(activity.getResources().getIdentifier(items.get(i).getDmu_image(), "drawable", activity.getPackageName()));
                    imgView.setColorFilter(activity.getResources().getColor(R.color.ac_gray));

                    base.setBackground(activity.getResources().getDrawable(R.drawable.ac_cornor_radious));
                    ((GradientDrawable) base.getBackground()).setColor(activity.getResources().getColor(R.color.white));

                }

                layout.addView(imgView);
                base.addView(layout);


            }
            return customViewGroup;
        }

        /**
         * A vertical wrapper around one padded white inner layout, which the adapter empties and
         * refills for each position.
         */
        private static class CustomViewGroup extends LinearLayout {
            private LinearLayout my_unique_layout;

            private CustomViewGroup(Context context) {
                super(context);

                this.setOrientation(LinearLayout.VERTICAL);

                my_unique_layout = new LinearLayout(context);
                my_unique_layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                my_unique_layout.setBackgroundColor(this.getResources().getColor(R.color.white));
                my_unique_layout.setPadding((int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1));
                addView(my_unique_layout);
            }

            private LinearLayout getLinearLayout() {
                return my_unique_layout;
            }
        }

    }

    // Alcohol percentage list adapter
    static class AlcoholContentAdapter extends FancyCoverFlowAdapter {

        /**
         * Like the measurement adapter, it reads the static drinkList and selection index of the
         * outer class to colour the chosen cell.
         */
        Activity activity;
        List<DrinkModel> items;

        public AlcoholContentAdapter(Activity context, List<DrinkModel> list) {
            activity = context;
            items = list;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
            ACEasyAddDrinksFragment.AlcoholContentAdapter.CustomViewGroup customViewGroup = null;

            // Cells are built only after a drink is selected. New cells are 80 by 60dp in clinical
            // builds and 60 by 50dp otherwise.
            if (PrileLixProperties.selectedAddDrink > -1) {

                if (reuseableView != null) {
                    customViewGroup = (ACEasyAddDrinksFragment.AlcoholContentAdapter.CustomViewGroup) reuseableView;

                } else {
                    customViewGroup = new ACEasyAddDrinksFragment.AlcoholContentAdapter.CustomViewGroup(viewGroup.getContext());

                    if (SolutionType.isClinical()) {

                        customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(
                                (int) (CurrentStatus.displayDensity * 80), (int) (CurrentStatus.displayDensity * 60)));

                    } else {
                        customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(
                                (int) (CurrentStatus.displayDensity * 60), (int) (CurrentStatus.displayDensity * 50)));
                    }
                }

                LinearLayout base = customViewGroup.getLinearLayout();
                base.setBackgroundColor(appContext.getResources().getColor(android.R.color.transparent));

                LinearLayout.LayoutParams stemp;
                if (SolutionType.isClinical()) {

                    // Width is a fraction of the screen and height a fraction of the screen minus
                    // 28dp. For example, 1080px at density 3 gives 1080 / 6 = 180 wide and (1080 −
                    // 84) / 7 = 142 high.
                    stemp = new LinearLayout.LayoutParams((int) (CurrentStatus.displayWidth / 4.5f), (int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 28)) / 6.0f));

                } else {
                    stemp = new LinearLayout.LayoutParams((int) (CurrentStatus.displayWidth / 6.0f), (int) ((CurrentStatus.displayWidth - (CurrentStatus.displayDensity * 28)) / 7.0f));
                }
                base.setPadding((int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1));
                base.setLayoutParams(stemp);
                base.setGravity(Gravity.CENTER);

                base.removeAllViews();

                CustomNumberTextView tv = new CustomNumberTextView(activity);
                tv.setTypeface(CustomNumberTextView.createTypeface(activity, CustomNumberTextView.VAG_REGULAR));
                tv.setGravity(Gravity.CENTER);
                // The label is the percentage followed by a percent sign; for example, 4.5 shows
                // as "4.5%".
                tv.setText(items.get(i).getD_alcohol_content() + "%");
                tv.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)));
                tv.setBackground(activity.getResources().getDrawable(R.drawable.ac_cornor_radious));
                ((GradientDrawable) tv.getBackground()).setColor(Color.rgb(255, 255, 255));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.consuption_selected));

                if (PrileLixProperties.selectedAddDrink > -1) {

                    // The selected percentage takes the drink's colour and the larger text size.
                    // Others are grey on a transparent background at the smaller size.
                    if (selectedAlcoholIndex == i) {

                        tv.setTextColor(drinkList.get(PrileLixProperties.selectedAddDrink).getColorCode());

                        base.setBackground(activity.getResources().getDrawable(R.drawable.ac_cornor_radious));
                        ((GradientDrawable) base.getBackground()).setColor(drinkList.get(PrileLixProperties.selectedAddDrink).getColorCode());
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.consuption_selected));

                    } else {

                        tv.setTextColor(activity.getResources().getColor(R.color.ac_gray));

                        base.setBackground(activity.getResources().getDrawable(R.drawable.ac_cornor_radious));
                        ((GradientDrawable) base.getBackground()).setColor(appContext.getResources().getColor(android.R.color.transparent));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.consumption_text));

                    }

                }

                base.addView(tv);
            }
            return customViewGroup;
        }

        /**
         * The same vertical wrapper as in the measurement adapter. The adapter replaces its inner
         * layout's white background with a transparent one.
         */
        private static class CustomViewGroup extends LinearLayout {
            private LinearLayout my_unique_layout;

            private CustomViewGroup(Context context) {
                super(context);

                this.setOrientation(LinearLayout.VERTICAL);

                my_unique_layout = new LinearLayout(context);
                my_unique_layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                my_unique_layout.setBackgroundColor(this.getResources().getColor(R.color.white));
                my_unique_layout.setPadding((int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1), (int) (CurrentStatus.displayDensity * 1));
                addView(my_unique_layout);
            }

            private LinearLayout getLinearLayout() {
                return my_unique_layout;
            }
        }

    }


}
