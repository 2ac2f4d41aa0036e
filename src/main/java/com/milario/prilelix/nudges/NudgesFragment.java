/*
 * Renders one nudge record, a BiUserResponseHistoryModel, as a card in the llNudges container and
 * turns taps on it into stored responses or navigation. displayNudges picks a builder by the
 * record's integer type. Interactive cards tag their buttons with the record's id or uuid and give
 * views ids derived from it; the click listeners read these back to update the record through
 * BiUserResponseHistoryBL. A listener then either closes the list and refreshes homeActivity,
 * starts another activity, or inserts a follow-up record and asks homeActivity to redisplay the
 * list. Server-driven cards read their question and options as JSON from the default
 * SharedPreferences under the record's uuid.
 */
package com.milario.prilelix.nudges;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.models.DrinkFreeDay;
import com.milario.prilelix.nudge.bl.BiUserResponseHistoryBL;
import com.milario.prilelix.nudge.model.BiUserResponseHistoryModel;
import com.milario.prilelix.pam.activity.AddDrinkSingleTouchActivity;
import com.milario.prilelix.personalpreferences.activity.PersonalPreferencesMain;
import com.milario.prilelix.personalpreferences.bl.PreferredDrinkingLocationBL;
import com.milario.prilelix.personalpreferences.model.PreferredDrinkingLocationModel;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.user.assessment.activity.AssessmentsActivity;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.model.PersonalHealthInfoModel;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.DataSyncHelper;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.prilelix.utilities.functions.UserAlcoholConsumedLocationFunction;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the host's views and activity in plain fields passed to the four-argument constructor, and
 * the click listeners below dereference them. The SuppressLint annotation silences the lint check
 * on that non-default constructor.
 */
@SuppressLint("ValidFragment") public class NudgesFragment extends Fragment {
    /**
     * Card container found in the inflated R.layout.nudges. Every builder appends to it, while
     * singleSelectOption and optionClickListener clear it first so their card stands alone.
     */
    LinearLayout nudgesLayout;
    /**
     * Root of the most recently built card. Each builder replaces it, so it refers to one card at
     * a time.
     */
    RelativeLayout nudgeItemLayout;
    /**
     * displayNudges switches on this record's type, so it must be non-null when that method runs;
     * onCreateView checks this before calling it.
     */
    BiUserResponseHistoryModel nudgeModel;
    /**
     * Host view made visible again when a response closes the nudge list. drinkResponseListener
     * leaves it untouched while SolutionType.isDryJanuary() is true.
     */
    RelativeLayout contentLayout;
    /**
     * Host list view; the listeners set it GONE once a response is stored.
     */
    LinearLayout nudgeListLayout;
    /**
     * Host activity. Listeners call its onResume to refresh after a response, nudgeListDisplay
     * after inserting a follow-up record, and getMoodFromUser for type 12.
     */
    ACHomeActivity homeActivity;
    /**
     * Default SharedPreferences, assigned in onCreate and again in several methods. Server nudge
     * JSON is read from it by the record uuid, and yesResponseListener reads per-record JSON under
     * "user_bi_response_id_" plus the record id.
     */
    SharedPreferences preferences;
    /**
     * Scratch slot for check boxes. It holds the last one created by multiSelectNudge or looked up
     * by multiSelectOkListener, not a handle on any particular option.
     */
    CheckBox optionCheckBox;
    /**
     * Text box from feedBackContainer; feedbackOkListener fetches it again by id before reading
     * it.
     */
    EditText feedbackEditText = null;
    /**
     * Option labels joined by multiSelectOkListener. It is reset to null at the start of each OK
     * tap, and null afterwards means nothing was checked.
     */
    String selectedOptionsText = null;
    /**
     * Copy of the "isNetwork" preference, refreshed in onResume and again in fbNudge just before
     * fbNudge uses it to decide whether to open the drink screen.
     */
    boolean isNetwork;

    /**
     * For the system when it recreates the page: such a copy has no nudge and shows none.
     */
    public NudgesFragment() {
        super();
    }

    public NudgesFragment(BiUserResponseHistoryModel nudgeModel,
            RelativeLayout contentLayoutForPrileLix, LinearLayout nudgeListLayout,
            ACHomeActivity homeActivity) {
        // These references live only in fields, so they are not restored when the system recreates
        // the fragment. The listeners below read contentLayout, nudgeListLayout or homeActivity
        // from them.
        this.nudgeModel = nudgeModel;
        this.contentLayout = contentLayoutForPrileLix;
        this.nudgeListLayout = nudgeListLayout;
        this.homeActivity = homeActivity;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned here so preferences is ready before onCreateView, where multiSelectNudge and
        // singleSelectNudge read their JSON from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.nudges, container, false);
        nudgesLayout = (LinearLayout) view.findViewById(R.id.llNudges);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Builds the card only after nudgesLayout has been found above, since every builder
        // appends to it.
        if (nudgeModel != null) {
            displayNudges();
        }
        return view;
    }

    @Override public void onResume() {
        super.onResume();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false when the key has never been written. fbNudge reads the key again
        // before deciding, so this copy does not gate its navigation.
        isNetwork = preferences.getBoolean("isNetwork", false);
    }

    public void displayNudges() {
        // Dispatches on the record's integer type. Motivational (1, 3, 21), informative (5, 6, 9),
        // interacted (14, 20), multi-select (15) and single-select (16) cards are built on every
        // call. Every other listed type builds a card only while getOptionSelected() is -1, so an
        // already answered nudge adds nothing, and unlisted types add nothing either.
        switch (nudgeModel.getType()) {

            case 1:
            case 3:
            case 21:
                motivationalNudgeView(nudgeModel);
                break;

            case 7:
            case 8:
            case 35:
                // Types 7, 8 and 35 share the ADD / NO_I_DIDNT_DRINK pair, as does 13 below.
                // Whatever the labels, the ok button goes to yesResponseListener and the cancel
                // button to drinkResponseListener.
                if (nudgeModel.getOptionSelected() == -1) {
                    interactiveNudgeView(nudgeModel,
                            getResources().getString(R.string.ADD),
                            getResources().getString(R.string.NO_I_DIDNT_DRINK));
                }
                break;
            case 5:
            case 6:
            case 9:
                informativeNudgeView(nudgeModel);
                break;
            case 10:
                if (nudgeModel.getOptionSelected() == -1) {
                    interactiveNudgeView(nudgeModel, getResources().getString(R.string.YES),
                            getResources().getString(R.string.NO));
                }
                break;
            case 11:
                if (nudgeModel.getOptionSelected() == -1) {
                    interactiveNudgeView(nudgeModel, getResources().getString(R.string.YES),
                            getResources().getString(R.string.NO));
                }
                break;
            case 12:
                if (nudgeModel.getOptionSelected() == -1) {
                    interactiveNudgeView(nudgeModel, getResources().getString(R.string.OK),
                            getResources().getString(R.string.NEVER_MIND));
                }
                break;
            case 13:
                if (nudgeModel.getOptionSelected() == -1) {
                    interactiveNudgeView(nudgeModel,
                            getResources().getString(R.string.ADD),
                            getResources().getString(R.string.NO_I_DIDNT_DRINK));
                }
                break;
            case 14:
            case 20:
                interactedNudgeView(nudgeModel);
                break;
            case 15:
                // Unparsable JSON, or JSON without "root", for the record's uuid ends here. The
                // error is reported through GoogleAnalyticsTracking and no card is added, because
                // multiSelectNudge appends its card only as its last step.
                try {
                    multiSelectNudge(nudgeModel);
                } catch (JSONException e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                            getActivity(), e);
                }
                break;

            case 16:
                // Same handling as type 15: singleSelectNudge adds its card last, so a JSON error
                // here leaves nudgesLayout unchanged.
                try {
                    singleSelectNudge(nudgeModel);
                } catch (JSONException e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                            getActivity(), e);
                }
                break;
            case 17:
            case 18:
                if (nudgeModel.getOptionSelected() == -1) {
                    interactiveNudgeView(nudgeModel, getResources().getString(R.string.YES),
                            getResources().getString(R.string.NEVER_MIND));
                }
                break;
            case 22:
            case 23:
                if (nudgeModel.getOptionSelected() == -1) {
                    interactiveNudgeView(nudgeModel, getResources().getString(R.string.YES),
                            getResources().getString(R.string.NO));
                }
                break;
            case 24:
                if (nudgeModel.getOptionSelected() == -1) {
                    // Only type 24 gets the three-button variant; its third button records
                    // response 2 through yetToCheckListener.
                    interactiveNudgeView(nudgeModel, getResources().getString(R.string.YES),
                            getResources().getString(R.string.NO),
                            getResources().getString(R.string.YET_TO_CHECK));
                }
                break;
            case 25:
            case 26:
                if (nudgeModel.getOptionSelected() == -1) {
                    // Types 25 and 26 show the five mood buttons instead of a yes/no pair.
                    singleSelectOption(nudgeModel);
                }
                break;
            case 27:
                if (nudgeModel.getOptionSelected() == -1) {
                    interactiveNudgeView(nudgeModel,
                            getResources().getString(R.string.RE_SET_GOAL),
                            getResources().getString(R.string.MAYBE_LATER));
                }
                break;
            case 28:
                if (nudgeModel.getOptionSelected() == -1) {
                    interactiveNudgeView(nudgeModel, getResources().getString(R.string.YES),
                            getResources().getString(R.string.NO));
                }
                break;

            case 2:
            case 4:
                // Types 2 and 4 take the YES / NO pair. yesResponseListener treats their YES as a
                // confirmation that creates a follow-up motivational record, and
                // drinkResponseListener sends their NO to the add-drink screen or the profile
                // alert.
                if (nudgeModel.getOptionSelected() == -1) {
                    interactiveNudgeView(nudgeModel, getResources().getString(R.string.YES),
                            getResources().getString(R.string.NO));
                }
            default:
        }
    }

    /**
     * Create view for Motivational Nudge
     */
    public void motivationalNudgeView(BiUserResponseHistoryModel nudgeModel) {
        // Green border with the motivate icon. The time is the creation date in
        // PrileLixProperties.currentTime24Hr format.
        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // The card has no buttons, only the message, a badge and the time, so showing it attaches
        // no listener and records nothing.
        RelativeLayout rlMain = new RelativeLayout(getActivity());
        rlMain.setLayoutParams(relativeParams);

        LinearLayout messageLayout = ViewStyle.nudegContainer(getActivity());
        messageLayout.setBackgroundResource(R.drawable.nudge_green_border);

        TextView nudgeMsgTV = ViewStyle.nudgeText(getActivity());
        nudgeMsgTV.setText(nudgeModel.getActualMessagePrompted());
        messageLayout.addView(nudgeMsgTV);

        ImageView nudgeLogoImg = ViewStyle.nudgeBatch(getActivity());
        nudgeLogoImg.setImageResource(R.drawable.motivate);

        TextView dateNTimeText = ViewStyle.nudgeDateTime(getActivity());
        dateNTimeText.setText(
                PrileLixProperties.currentTime24Hr.format(nudgeModel.getCreatedDate()));
        rlMain.addView(messageLayout);
        rlMain.addView(nudgeLogoImg);
        rlMain.addView(dateNTimeText);
        nudgesLayout.addView(rlMain);
    }

    /**
     * Same layout as motivationalNudgeView with a red border and a warning badge; like it, the
     * card carries no buttons and no listener.
     */
    public void informativeNudgeView(BiUserResponseHistoryModel nudgeModel) {

        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        RelativeLayout rlMain = new RelativeLayout(getActivity());
        rlMain.setLayoutParams(relativeParams);

        LinearLayout messageLayout = ViewStyle.nudegContainer(getActivity());
        messageLayout.setBackgroundResource(R.drawable.nudge_red_border);

        TextView nudgeMsgTV = ViewStyle.nudgeText(getActivity());
        nudgeMsgTV.setText(nudgeModel.getActualMessagePrompted());
        messageLayout.addView(nudgeMsgTV);

        ImageView nudgeLogoImg = ViewStyle.nudgeBatch(getActivity());
        nudgeLogoImg.setImageResource(R.drawable.warning);

        TextView dateNTimeText = ViewStyle.nudgeDateTime(getActivity());
        dateNTimeText.setText(
                PrileLixProperties.currentTime24Hr.format(nudgeModel.getCreatedDate()));

        rlMain.addView(messageLayout);
        rlMain.addView(nudgeLogoImg);
        rlMain.addView(dateNTimeText);
        nudgesLayout.addView(rlMain);
    }

    /**
     * Builds a two-button card for a record not yet answered. Both buttons carry the record's
     * userBiResponseId as their tag, and the listeners parse it back with Integer.parseInt to
     * reload and update that row.
     */
    public void interactiveNudgeView(BiUserResponseHistoryModel bean,
            String okText,
            String cancelText) {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParamsButtons =
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nudgeItemLayout = new RelativeLayout(getActivity());
        nudgeItemLayout.setLayoutParams(layoutParams);
        // View ids are the record id plus fixed offsets: 155 for the card, 65 for ok and 66 for
        // cancel. For example, record 40 gives 195, 105 and 106.
        nudgeItemLayout.setId(bean.getUserBiResponseId() + 155);
        RelativeLayout.LayoutParams layoutParams1 =
                new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        LinearLayout messageLayout = ViewStyle.nudegContainer(getActivity());
        messageLayout.setBackgroundResource(R.drawable.nudge_blue_border);
        messageLayout.setOrientation(LinearLayout.VERTICAL);

        TextView nudgeMsgTV = ViewStyle.nudgeText(getActivity());
        nudgeMsgTV.setText(bean.getActualMessagePrompted());
        LinearLayout buttonLL = new LinearLayout(getActivity());
        buttonLL.setLayoutParams(layoutParamsButtons);
        buttonLL.setGravity(Gravity.CENTER);
        buttonLL.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT,
                        (int) (10 * CurrentStatus.displayDensity));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        Button cancelButton = ViewStyle.nudgeButton(getActivity());
        cancelButton.setId(bean.getUserBiResponseId() + 66);
        cancelButton.setTag(bean.getUserBiResponseId());
        cancelButton.setText(cancelText);
        Button okButton = ViewStyle.nudgeButton(getActivity());
        okButton.setId(bean.getUserBiResponseId() + 65);
        okButton.setTag(bean.getUserBiResponseId());
        okButton.setText(okText);
        // Sizes are dp values multiplied by CurrentStatus.displayDensity and cast to int. The cast
        // truncates, so this 10 dp spacer is 20 pixels at density 2.0 and 13 pixels at 1.33.
        RelativeLayout.LayoutParams buttonParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT,
                        (int) (10 * CurrentStatus.displayDensity));
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(buttonParams);

        // Order in the vertical row: ok on top, then a blank ImageView spacer, then cancel.
        buttonLL.addView(okButton);
        buttonLL.addView(imageView);
        buttonLL.addView(cancelButton);
        // The cancel label varies by type (NO, NO_I_DIDNT_DRINK, NEVER_MIND, MAYBE_LATER), but
        // every cancel goes to drinkResponseListener, which records response 0.
        cancelButton.setOnClickListener(drinkResponseListener);
        // The ok button records response 1 in yesResponseListener, which then branches on the
        // record's type.
        okButton.setOnClickListener(yesResponseListener);
        LinearLayout nudgTxtLL = ViewStyle.nudgeTextContainer(getActivity());
        LinearLayout buttonsLL = ViewStyle.nudgeButtonContainer(getActivity());
        nudgTxtLL.addView(nudgeMsgTV);
        buttonsLL.addView(buttonLL);
        messageLayout.addView(nudgTxtLL);
        messageLayout.addView(buttonsLL);

        ImageView interactiveNugLogo = ViewStyle.nudgeBatch(getActivity());
        interactiveNugLogo.setImageResource(R.drawable.query);

        // For types imageLogo maps, this call replaces the query icon set just before it. Other
        // types keep the query icon.
        if (imageLogo(bean.getType()) != 0) {
            interactiveNugLogo.setImageResource(imageLogo(bean.getType()));
        }

        // The time label is built inline and aligned to the card's right edge, with 5 dp top and
        // 10 dp right padding.
        TextView timeTV = new TypefacedTextView(getActivity());
        timeTV.setTypeface(TypefacedTextView.createTypeface(getActivity(), TypefacedTextView.VAG_REGULAR));

        RelativeLayout.LayoutParams relativeLayoutParamsTimeTV =
                new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeLayoutParamsTimeTV.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        timeTV.setLayoutParams(relativeLayoutParamsTimeTV);
        timeTV.setPadding((int) (0 * CurrentStatus.displayDensity),
                (int) (5 * CurrentStatus.displayDensity),
                (int) (10 * CurrentStatus.displayDensity),
                (int) (0 * CurrentStatus.displayDensity));
        // Shows the record's creation time in PrileLixProperties.currentTime24Hr format, not the
        // time the card was built.
        timeTV.setText(PrileLixProperties.currentTime24Hr.format(bean.getCreatedDate()));

        nudgeItemLayout.addView(messageLayout);
        nudgeItemLayout.addView(interactiveNugLogo);
        nudgeItemLayout.addView(timeTV);
        nudgesLayout.addView(nudgeItemLayout);
    }

    /**
     * Same card as the two-button interactiveNudgeView, plus a third button with id offset 67
     * wired to yetToCheckListener; only type 24 reaches this variant.
     */
    public void interactiveNudgeView(BiUserResponseHistoryModel bean,
            String okText,
            String cancelText,
            String ignoreText) {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParamsButtons =
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nudgeItemLayout = new RelativeLayout(getActivity());
        nudgeItemLayout.setLayoutParams(layoutParams);
        nudgeItemLayout.setId(bean.getUserBiResponseId() + 155);
        RelativeLayout.LayoutParams layoutParams1 =
                new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        LinearLayout messageLayout = ViewStyle.nudegContainer(getActivity());
        messageLayout.setBackgroundResource(R.drawable.nudge_blue_border);
        messageLayout.setOrientation(LinearLayout.VERTICAL);

        TextView nudgeMsgTV = ViewStyle.nudgeText(getActivity());
        nudgeMsgTV.setText(bean.getActualMessagePrompted());
        LinearLayout buttonLL = new LinearLayout(getActivity());
        buttonLL.setLayoutParams(layoutParamsButtons);
        buttonLL.setGravity(Gravity.CENTER);
        buttonLL.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT,
                        (int) (10 * CurrentStatus.displayDensity));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        Button cancelButton = ViewStyle.nudgeButton(getActivity());
        cancelButton.setId(bean.getUserBiResponseId() + 66);
        cancelButton.setTag(bean.getUserBiResponseId());
        cancelButton.setText(cancelText);
        Button okButton = ViewStyle.nudgeButton(getActivity());
        okButton.setId(bean.getUserBiResponseId() + 65);
        okButton.setTag(bean.getUserBiResponseId());
        okButton.setText(okText);
        Button ignoreButton = ViewStyle.nudgeButton(getActivity());
        ignoreButton.setId(bean.getUserBiResponseId() + 67);
        ignoreButton.setTag(bean.getUserBiResponseId());
        ignoreButton.setText(ignoreText);
        RelativeLayout.LayoutParams buttonParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT,
                        (int) (10 * CurrentStatus.displayDensity));
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(buttonParams);
        ImageView imageView1 = new ImageView(getActivity());
        imageView1.setLayoutParams(buttonParams);

        // Order: ok, spacer, cancel, spacer, ignore. Both spacers share the buttonParams instance.
        buttonLL.addView(okButton);
        buttonLL.addView(imageView);
        buttonLL.addView(cancelButton);
        buttonLL.addView(imageView1);
        buttonLL.addView(ignoreButton);
        // Ignore records response 2 and closes the list; ok and cancel behave as in the two-button
        // variant.
        ignoreButton.setOnClickListener(yetToCheckListener);
        cancelButton.setOnClickListener(drinkResponseListener);
        okButton.setOnClickListener(yesResponseListener);
        LinearLayout nudgTxtLL = ViewStyle.nudgeTextContainer(getActivity());
        LinearLayout buttonsLL = ViewStyle.nudgeButtonContainer(getActivity());
        nudgTxtLL.addView(nudgeMsgTV);
        buttonsLL.addView(buttonLL);
        messageLayout.addView(nudgTxtLL);
        messageLayout.addView(buttonsLL);

        ImageView interactiveNugLogo = ViewStyle.nudgeBatch(getActivity());
        interactiveNugLogo.setImageResource(R.drawable.query);

        if (imageLogo(bean.getType()) != 0) {
            interactiveNugLogo.setImageResource(imageLogo(bean.getType()));
        }

        TextView timeTV = new TypefacedTextView(getActivity());
        timeTV.setTypeface(TypefacedTextView.createTypeface(getActivity(), TypefacedTextView.VAG_REGULAR));

        RelativeLayout.LayoutParams relativeLayoutParamsTimeTV =
                new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeLayoutParamsTimeTV.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        timeTV.setLayoutParams(relativeLayoutParamsTimeTV);
        timeTV.setPadding((int) (0 * CurrentStatus.displayDensity),
                (int) (5 * CurrentStatus.displayDensity),
                (int) (10 * CurrentStatus.displayDensity),
                (int) (0 * CurrentStatus.displayDensity));
        timeTV.setText(PrileLixProperties.currentTime24Hr.format(bean.getCreatedDate()));

        nudgeItemLayout.addView(messageLayout);
        nudgeItemLayout.addView(interactiveNugLogo);
        nudgeItemLayout.addView(timeTV);
        nudgesLayout.addView(nudgeItemLayout);
    }

    /**
     * Builds the card for types 14 and 20. If HTML was saved under "richTextContent" plus the
     * record id, that HTML is shown in a WebView inside a container with 5 dp padding; otherwise
     * the plain prompt text is shown.
     */
    public void interactedNudgeView(BiUserResponseHistoryModel bean) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String richTextContentVal =
                preferences.getString("richTextContent" + bean.getUserBiResponseId(), null);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParamsButtons =
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nudgeItemLayout = new RelativeLayout(getActivity());
        nudgeItemLayout.setLayoutParams(layoutParams);
        nudgeItemLayout.setId(bean.getUserBiResponseId() + 155);
        RelativeLayout.LayoutParams layoutParams1 =
                new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        LinearLayout messageLayout = ViewStyle.nudegContainer(getActivity());
        messageLayout.setBackgroundResource(R.drawable.nudge_blue_border);
        messageLayout.setOrientation(LinearLayout.VERTICAL);

        TextView nudgeMsgTV = ViewStyle.nudgeText(getActivity());
        nudgeMsgTV.setText(bean.getActualMessagePrompted());
        LinearLayout buttonLL = new LinearLayout(getActivity());
        buttonLL.setLayoutParams(layoutParamsButtons);
        buttonLL.setGravity(Gravity.CENTER);
        buttonLL.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        Button cancelButton = ViewStyle.nudgeButton(getActivity());
        cancelButton.setId(bean.getUserBiResponseId() + 66);
        cancelButton.setTag(bean.getUserBiResponseId());
        cancelButton.setText(R.string.NO);
        Button okButton = ViewStyle.nudgeButton(getActivity());
        okButton.setBackgroundResource(R.drawable.ok);
        okButton.setId(bean.getUserBiResponseId() + 65);
        okButton.setTag(bean.getUserBiResponseId());
        okButton.setText(R.string.YES);
        RelativeLayout.LayoutParams buttonParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT,
                        (int) (10 * CurrentStatus.displayDensity));
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(buttonParams);

        buttonLL.addView(okButton);
        buttonLL.addView(imageView);
        buttonLL.addView(cancelButton);

        cancelButton.setOnClickListener(drinkResponseListener);
        okButton.setOnClickListener(yesResponseListener);

        // A null value, the getString default when the key is absent, selects the plain-text path.
        if (richTextContentVal == null) {
            messageLayout.addView(nudgeMsgTV);
        } else {
            messageLayout.setPadding((int) (5 * CurrentStatus.displayDensity),
                    (int) (5 * CurrentStatus.displayDensity),
                    (int) (5 * CurrentStatus.displayDensity),
                    (int) (5 * CurrentStatus.displayDensity));

            WebView webViewRichText = new WebView(getActivity());
            webViewRichText.setLayoutParams(layoutParams);
            // The stored string is loaded with MIME type text/html and UTF-8 encoding, and the
            // WebView takes the card's MATCH_PARENT params.
            webViewRichText.loadData(richTextContentVal, "text/html", "UTF-8");
            messageLayout.addView(webViewRichText);
        }

        ImageView interactiveNugLogo = ViewStyle.nudgeBatch(getActivity());

        interactiveNugLogo.setImageResource(imageLogo(bean.getType()));

        TextView timeTV = new TypefacedTextView(getActivity());
        timeTV.setTypeface(TypefacedTextView.createTypeface(getActivity(), TypefacedTextView.VAG_REGULAR));

        RelativeLayout.LayoutParams relativeLayoutParamsTimeTV =
                new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeLayoutParamsTimeTV.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        timeTV.setLayoutParams(relativeLayoutParamsTimeTV);
        timeTV.setPadding((int) (0 * CurrentStatus.displayDensity),
                (int) (5 * CurrentStatus.displayDensity),
                (int) (10 * CurrentStatus.displayDensity),
                (int) (0 * CurrentStatus.displayDensity));
        timeTV.setText(PrileLixProperties.currentTime24Hr.format(bean.getCreatedDate()));

        nudgeItemLayout.addView(messageLayout);
        nudgeItemLayout.addView(interactiveNugLogo);
        nudgeItemLayout.addView(timeTV);
        nudgesLayout.addView(nudgeItemLayout);
    }

    /**
     * Builds the mood picker for types 25 and 26: five buttons labelled by userFeelings, each
     * tagged with the record's uuid so moodSelectListener can find the row. The card id is the raw
     * userBiResponseId, with no offset.
     */
    public void singleSelectOption(BiUserResponseHistoryModel bean) {
        int i;
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParamsButtons =
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nudgeItemLayout = new RelativeLayout(getActivity());
        nudgeItemLayout.setLayoutParams(layoutParams);
        nudgeItemLayout.setId(bean.getUserBiResponseId());
        // Each mood button is 40 dp tall, and the spacers between them are 10 dp.
        RelativeLayout.LayoutParams layoutParamsBtns =
                new RelativeLayout.LayoutParams(MATCH_PARENT,
                        (int) (40 * CurrentStatus.displayDensity));

        LinearLayout messageLayout = ViewStyle.servernudegContainer(getActivity());
        messageLayout.setBackgroundResource(R.drawable.nudge_white_border);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        TextView nudgeMsgTV = ViewStyle.nudgeText(getActivity());
        nudgeMsgTV.setText(bean.getActualMessagePrompted());
        LinearLayout buttonLL = new LinearLayout(getActivity());
        buttonLL.setLayoutParams(layoutParamsButtons);
        buttonLL.setGravity(Gravity.CENTER);
        buttonLL.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT,
                        (int) (10 * CurrentStatus.displayDensity));

        // one button per mood, the button id is the mood value
        for (i = 1; i < 6; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(relativeParams);
            Button button = new Button(getActivity());
            button.setLayoutParams(layoutParamsBtns);
            button.setBackgroundResource(R.drawable.nudge_button_selector);
            button.setText(userFeelings(i));
            button.setGravity(android.view.Gravity.CENTER);
            button.setTypeface(TypefacedTextView.createTypeface(getActivity(), TypefacedTextView.VAG_REGULAR));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            button.setId(i);
            // The tag is the uuid rather than the numeric id; moodSelectListener turns it back
            // into a row id with getRowIDByUuid.
            button.setTag(bean.getUuid());
            button.setOnClickListener(moodSelectListener);
            buttonLL.addView(button);
            // Spacers go only between buttons, so five buttons get four spacers.
            if (i != 5) {
                buttonLL.addView(imageView);
            }
        }

        LinearLayout nudgTxtLL = ViewStyle.nudgeTextContainerSingle(getActivity());
        LinearLayout buttonsLL = ViewStyle.nudgeButtonContainerSingle(getActivity());

        nudgTxtLL.addView(nudgeMsgTV);

        buttonsLL.addView(buttonLL);

        messageLayout.addView(nudgTxtLL);
        messageLayout.addView(buttonsLL);

        nudgeItemLayout.addView(messageLayout);
        // Removes any card already in nudgesLayout, so the mood picker is the only card shown,
        // whereas other builders append.
        nudgesLayout.removeAllViews();
        nudgesLayout.addView(nudgeItemLayout);
    }

    /**
     * Maps a mood value from 1 to 5 to its label resource; for example, 3 gives MOOD_3. Any other
     * value returns null, and singleSelectOption only passes 1 to 5.
     */
    public String userFeelings(int i) {
        String userMood = null;
        switch (i) {
            case 1:
                userMood = getResources().getString(R.string.MOOD_1);
                break;
            case 2:
                userMood = getResources().getString(R.string.MOOD_2);
                break;
            case 3:
                userMood = getResources().getString(R.string.MOOD_3);
                break;
            case 4:
                userMood = getResources().getString(R.string.MOOD_4);
                break;
            case 5:
                userMood = getResources().getString(R.string.MOOD_5);
                break;
            default:
        }
        return userMood;
    }

    /**
     * Handles the ok of a type 13 nudge. It records a consumption location from the tag's
     * latitude, longitude and placeName, then opens the single-touch add-drink screen only if a
     * profile exists and the "isNetwork" preference is true. With a profile but no network it
     * shows the network dialog, and without a profile it shows the profile alert. A missing JSON
     * field stops everything at that read and is reported.
     */
    public void fbNudge(JSONObject tag) {
        try {
            UserAlcoholConsumedLocationFunction usrAlcoConsumedLocFun =
                    new UserAlcoholConsumedLocationFunction();
            // The location is stored with provider "facebook" and today's date in
            // PrileLixProperties.dateFormat.
            usrAlcoConsumedLocFun.newUserAlcoholConsumptionLoc(getActivity(),
                    tag.getDouble("latitude"),
                    tag.getDouble("longitude"), "facebook",
                    PrileLixProperties.dateFormat.format(new Date()),
                    tag.getString("placeName"));

            // Refreshes the shared profile flag only when MeSession.currentUserModel is set;
            // otherwise the value last stored in CurrentStatus.personalProfileFlag decides.
            if (MeSession.currentUserModel != null) {
                CurrentStatus.personalProfileFlag =
                        new PersonalHealthInfobl(getActivity()).isUserPersonalHealthInfoExist(
                                MeSession.currentUserModel.getU_id());
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            isNetwork = preferences.getBoolean("isNetwork", false);

            if (CurrentStatus.personalProfileFlag) {
                if (isNetwork) {
                    System.gc();
                    Intent intent =
                            new Intent(getActivity(), AddDrinkSingleTouchActivity.class);
                    // SINGLE_TOP reuses the add-drink activity if it is already at the top of the
                    // stack instead of creating a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    NetworkSettings.networkCheckingDialogBox(getActivity());
                }
            } else {
                new AlertDialogHelper().alertProfile(getActivity());
            }
        } catch (JSONException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }
    }

    /**
     * Builds a check-box card for type 15 from the JSON saved under the record's uuid: "root" is
     * the question and each entry of "options" supplies an "option" label. Unparsable JSON or a
     * missing "root" throws JSONException to displayNudges before any view is added.
     */
    public void multiSelectNudge(BiUserResponseHistoryModel bean) throws JSONException {
        JSONArray optionsArray = null;
        int i;
        // Precondition: the JSON string must already be stored under the uuid; this method only
        // reads it.
        JSONObject respObject = new JSONObject(preferences.getString(bean.getUuid(), null));
        if (respObject.has("options")) {
            optionsArray = respObject.getJSONArray("options");
        }
        RelativeLayout.LayoutParams relLayoutParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        RelativeLayout.LayoutParams btnParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nudgeItemLayout = new RelativeLayout(getActivity());
        nudgeItemLayout.setLayoutParams(relLayoutParams);
        nudgeItemLayout.setId(bean.getUserBiResponseId());
        nudgeItemLayout.setTag(bean.getUuid());
        RelativeLayout.LayoutParams relParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout messageLayout = ViewStyle.servernudegContainer(getActivity());
        messageLayout.setBackgroundResource(R.drawable.nudge_white_border);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        TextView nudgeMsgTV = ViewStyle.nudgeText(getActivity());
        nudgeMsgTV.setText(respObject.getString("root"));
        LinearLayout buttonLL = new LinearLayout(getActivity());
        buttonLL.setLayoutParams(btnParams);
        buttonLL.setGravity(Gravity.CENTER);
        buttonLL.setOrientation(LinearLayout.VERTICAL);

        // With no "options" key or an empty array, the card still gets OK and Cancel. OK then
        // shows NO_OPTION_SELECTED because there is nothing to check.
        if (optionsArray != null && optionsArray.length() > 0) {
            for (i = 0; i < optionsArray.length(); i++) {
                JSONObject optionObj = (JSONObject) optionsArray.getJSONObject(i);
                // Check box ids follow option order: record 40 with three options gives 261, 262
                // and 263 (40 + 221 + i).
                optionCheckBox = new CheckBox(getActivity());
                optionCheckBox.setLayoutParams(relParams);
                optionCheckBox.setPadding(0, (int) (10 * CurrentStatus.displayDensity), 0,
                        (int) (10 * CurrentStatus.displayDensity));
                optionCheckBox.setText(optionObj.getString("option"));
                // the OK listener finds the check boxes again by this id
                optionCheckBox.setId(bean.getUserBiResponseId() + 221 + i);
                optionCheckBox.setButtonDrawable(R.drawable.nudge_chked_selector);
                // Adds 10 dp to the left padding that is in place after the check drawable is set.
                optionCheckBox.setPadding(optionCheckBox.getPaddingLeft() + (int) (
                        10 * CurrentStatus.displayDensity), optionCheckBox.getPaddingTop(),
                        optionCheckBox.getPaddingRight(), optionCheckBox.getPaddingBottom());
                buttonLL.addView(optionCheckBox);
            }
        }
        LinearLayout buttonsLL = new LinearLayout(getActivity());
        buttonsLL.setLayoutParams(btnParams);
        buttonsLL.setOrientation(LinearLayout.VERTICAL);
        buttonsLL.setGravity(Gravity.CENTER);
        Button okButton = ViewStyle.nudgeButton(getActivity());
        okButton.setText(getResources().getString(R.string.OK));
        // OK's id is the bare record id, to which multiSelectOkListener adds 221 + i, and its tag
        // is the uuid that names the JSON. Cancel gets the same pair so multiSelectCancelListener
        // can look up the row.
        okButton.setTag(bean.getUuid());
        okButton.setId(bean.getUserBiResponseId());
        okButton.setOnClickListener(multiSelectOkListener);
        Button cancelButton = ViewStyle.nudgeButton(getActivity());
        cancelButton.setText(getResources().getString(R.string.CANCEL));
        cancelButton.setTag(bean.getUuid());
        cancelButton.setId(bean.getUserBiResponseId());
        cancelButton.setOnClickListener(multiSelectCancelListener);
        View spaceView = new View(getActivity());
        spaceView.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT,
                (int) (10 * CurrentStatus.displayDensity)));
        buttonsLL.addView(okButton);
        buttonsLL.addView(spaceView);
        buttonsLL.addView(cancelButton);

        LinearLayout nudgTxtLL = ViewStyle.nudgeTextContainer(getActivity());
        LinearLayout buttonsLL1 = ViewStyle.nudgeButtonContainer(getActivity());
        nudgTxtLL.addView(nudgeMsgTV);
        // The check boxes sit in the text container under the question, while OK and Cancel go in
        // the button container.
        nudgTxtLL.addView(buttonLL);
        buttonsLL1.addView(buttonsLL);

        messageLayout.addView(nudgTxtLL);
        messageLayout.addView(buttonsLL1);

        nudgeItemLayout.addView(messageLayout);

        nudgesLayout.addView(nudgeItemLayout);
    }

    /**
     * Builds a one-tap card for type 16 from the uuid's JSON: one button per option, tagged with
     * the uuid. A JSON error reaches displayNudges as JSONException before the card is added.
     */
    public void singleSelectNudge(BiUserResponseHistoryModel bean) throws JSONException {
        JSONObject respObject;
        JSONArray optionsArray = null;
        int i;
        respObject = new JSONObject(preferences.getString(bean.getUuid(), null));
        if (respObject.has("options")) {
            optionsArray = respObject.getJSONArray("options");
        }
        RelativeLayout.LayoutParams relLayoutParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        RelativeLayout.LayoutParams btnParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nudgeItemLayout = new RelativeLayout(getActivity());
        nudgeItemLayout.setLayoutParams(relLayoutParams);
        nudgeItemLayout.setId(bean.getUserBiResponseId());
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout messageLayout = ViewStyle.servernudegContainer(getActivity());
        messageLayout.setBackgroundResource(R.drawable.nudge_white_border);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        TextView nudgeMsgTV = ViewStyle.nudgeText(getActivity());
        nudgeMsgTV.setText(respObject.getString("root"));
        LinearLayout buttonLL = new LinearLayout(getActivity());
        buttonLL.setLayoutParams(btnParams);
        buttonLL.setGravity(Gravity.CENTER);
        buttonLL.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT,
                        (int) (10 * CurrentStatus.displayDensity));
        if (optionsArray != null && optionsArray.length() > 0) {
            for (i = 0; i < optionsArray.length(); i++) {
                JSONObject optionObj = (JSONObject) optionsArray.getJSONObject(i);
                ImageView imageView1 = new ImageView(getActivity());
                imageView1.setLayoutParams(relativeParams);
                Button button = new Button(getActivity());
                button.setLayoutParams(layoutParams);
                button.setPadding(0, (int) (10 * CurrentStatus.displayDensity), 0,
                        (int) (10 * CurrentStatus.displayDensity));
                button.setBackgroundResource(R.drawable.nudge_button_selector);
                button.setText(optionObj.getString("option"));
                button.setGravity(android.view.Gravity.CENTER);
                button.setTypeface(TypefacedTextView.createTypeface(getActivity(), TypefacedTextView.VAG_REGULAR));
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                // the button id is the index of the option in the options array
                button.setId(i);
                button.setTag(bean.getUuid());
                button.setOnClickListener(optionClickListener);
                buttonLL.addView(button);
                // Spacers go only between buttons, so n options get n - 1 spacers.
                if (i != optionsArray.length() - 1) {
                    buttonLL.addView(imageView1);
                }
            }
        }
        LinearLayout nudgTxtLL = ViewStyle.nudgeTextContainer(getActivity());
        LinearLayout buttonsLL = ViewStyle.nudgeButtonContainer(getActivity());
        nudgTxtLL.addView(nudgeMsgTV);
        buttonsLL.addView(buttonLL);
        messageLayout.addView(nudgTxtLL);
        messageLayout.addView(buttonsLL);
        nudgeItemLayout.addView(messageLayout);
        nudgesLayout.addView(nudgeItemLayout);
    }

    /**
     * Returns the badge drawable for types 7, 8 and 13 (add drink) and 10 (add location), and 0
     * for every other type. interactiveNudgeView treats 0 as keeping the query badge.
     */
    public int imageLogo(int nudgeType) {
        int id = 0;
        switch (nudgeType) {
            case 7:
            case 8:
            case 13:
                id = R.drawable.nudge_add_drink;
                break;
            case 10:
                id = R.drawable.nudge_add_loc;
                break;
            default:
        }
        return id;
    }

    /**
     * Records response 2 for the record whose id is the button tag, then closes the list and
     * refreshes the home screen. It checks no type, because only the type 24 card has this button.
     */
    View.OnClickListener yetToCheckListener = new View.OnClickListener() {
        public void onClick(View v) {
            new BiUserResponseHistoryBL(getActivity()).updateNudgeHistoryByUserRes(
                    Integer.parseInt(v.getTag().toString()), 2);
            nudgeListLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            homeActivity.onResume();
        }
    };
    /**
     * Handles every cancel button of the two- and three-button cards. It first records response 0,
     * then reloads the record to decide what follows. Types 7, 8 and 35 also log a did-not-drink
     * entry, every type except 2 and 4 closes the list, and types 2 and 4 open the add-drink
     * screen or the profile alert.
     */
    View.OnClickListener drinkResponseListener = new View.OnClickListener() {
        public void onClick(View v) {
            new BiUserResponseHistoryBL(getActivity()).updateNudgeHistoryByUserRes(
                    Integer.parseInt(v.getTag().toString()), 0);
            BiUserResponseHistoryModel nudges = null;
            // The tag holds the numeric userBiResponseId set in interactiveNudgeView, so parseInt
            // turns it back into the row id.
            try {
                nudges =
                        new BiUserResponseHistoryBL(getActivity()).getNudgeHistoryModelToSync(
                                Integer.parseInt(v.getTag().toString()));
            } catch (NumberFormatException | ParseException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                        getActivity(), e);
            }
            if (nudges.getType() != 2 && nudges.getType() != 4) {
                if (nudges.getType() == 7 || nudges.getType() == 8
                        || nudges.getType() == 35) {
                    // When SolutionType.isDryJanuary() is true, the answer is saved as
                    // DID_NOT_DRINK on the DrinkFreeDay model that getModel returns for the
                    // current date, linked by the nudge uuid and persisted. Otherwise
                    // DataSyncHelper builds a did-not-drink record, and the uuid it returns is
                    // passed to getNudgeDidNotDrink.
                    if (SolutionType.isDryJanuary()) {
                        DrinkFreeDay drinkFreeDay = new DrinkFreeDay();
                        drinkFreeDay.setDate(new Date());
                        drinkFreeDay = drinkFreeDay.getModel(getActivity());
                        drinkFreeDay.setResponse_type(
                                PrileLixProperties.ACDidNotDrinkResponseType.Nudge.value);
                        drinkFreeDay.setRelationship_uuid(nudges.getUuid());
                        drinkFreeDay.setDid_drink(DrinkFreeDay.DID_NOT_DRINK);
                        drinkFreeDay.persist(getActivity(), true);
                    } else {
                        DataSyncHelper dataSyncHelper = new DataSyncHelper();
                        String uuid = dataSyncHelper.didNotDrinkData(0,
                                PrileLixProperties.ACDidNotDrinkResponseType.Nudge.value,
                                nudges.getUuid(), 1,
                                new Date(), nudges.getCreatedDate(),
                                CurrentStatus.generateUuid(getActivity()));
                        dataSyncHelper.getNudgeDidNotDrink(getActivity(), uuid);
                    }
                }

                nudgeListLayout.setVisibility(View.GONE);
                // While SolutionType.isDryJanuary() is true, the content layout is left as it was,
                // so only the list is hidden here.
                if (!SolutionType.isDryJanuary()) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                homeActivity.onResume();
            } else if (CurrentStatus.personalProfileFlag) {
                Intent intent =
                        new Intent(getActivity(), AddDrinkSingleTouchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                new AlertDialogHelper().alertProfile(getActivity());
            }
        }
    };
    /**
     * Handles every ok button. It refreshes the profile flag, reloads the record by the tag id,
     * records response 1, then branches on type. Types 11, 17 and 18 act whether or not a profile
     * exists, while for the types tested after them a missing profile shows the profile alert
     * instead. Types 2 and 4 skip all of that and create a follow-up motivational record.
     */
    View.OnClickListener yesResponseListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (MeSession.currentUserModel != null) {
                CurrentStatus.personalProfileFlag =
                        new PersonalHealthInfobl(getActivity()).isUserPersonalHealthInfoExist(
                                MeSession.currentUserModel.getU_id());
            }
            JSONObject jsonObject = null;
            BiUserResponseHistoryModel nudges = null;
            try {
                nudges =
                        new BiUserResponseHistoryBL(getActivity()).getNudgeHistoryModelToSync(
                                Integer.parseInt(v.getTag().toString()));
            } catch (NumberFormatException | ParseException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                        getActivity(), e);
            }
            new BiUserResponseHistoryBL(getActivity()).updateNudgeHistoryByUserRes(
                    nudges.getUserBiResponseId(), 1);
            System.gc();
            if (nudges.getType() != 2 && nudges.getType() != 4) {
                if (nudges.getType() == 11) {
                    Intent intentAssessment = new Intent(getActivity(), AssessmentsActivity.class);
                    intentAssessment.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentAssessment);
                } else if (nudges.getType() == 17 || nudges.getType() == 18) {
                    // For types 17 and 18, the record is rewritten with the
                    // NO_UPDATE_IN_WEIGHT_FEED text and optionSelected 1 before the profile screen
                    // opens. That screen also receives the record id as the "user_bi_response_id"
                    // extra.
                    nudges.setUserResponse(
                            getResources().getString(R.string.NO_UPDATE_IN_WEIGHT_FEED));
                    nudges.setUpdatedDate(new Date());
                    nudges.setOptionSelected(1);
                    new BiUserResponseHistoryBL(getActivity()).updateNudgeHistory(nudges);
                    Intent intent =
                            new Intent(getActivity(), PersonalProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("user_bi_response_id", nudges.getUserBiResponseId());
                    startActivity(intent);
                } else if (!CurrentStatus.personalProfileFlag) {
                    new AlertDialogHelper().alertProfile(getActivity());
                } else if (nudges.getType() == 7) {
                    if (SolutionType.isDryJanuary()) {
                        DrinkFreeDay drinkFreeDay = new DrinkFreeDay();
                        drinkFreeDay.setDate(new Date());
                        drinkFreeDay = drinkFreeDay.getModel(getActivity());
                        drinkFreeDay.setResponse_type(PrileLixProperties.ACDidNotDrinkResponseType.Nudge.value);
                        drinkFreeDay.setRelationship_uuid(nudges.getUuid());
                        drinkFreeDay.setDid_drink(DrinkFreeDay.DID_DRINK);

                        drinkFreeDay.persist(getActivity(), true);
                    }
                    Intent intent =
                            new Intent(getActivity(), AddDrinkSingleTouchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else if (nudges.getType() == 8) {
                    try {
                        // Types 8, 10, 12 and 13 each need extra JSON saved under
                        // "user_bi_response_id_" plus the record id, so record 40 reads
                        // "user_bi_response_id_40". If it is absent or unparsable, jsonObject
                        // stays null and the activity's back action runs instead.
                        String responseString = preferences.getString(
                                "user_bi_response_id_" + nudges.getUserBiResponseId(), null);
                        if (responseString != null) {
                            jsonObject = new JSONObject(responseString);
                        }
                    } catch (JSONException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                                getActivity(), e);
                    }
                    if (jsonObject != null) {
                        // Type 8 logs DID_DRINK on the day model when SolutionType.isDryJanuary()
                        // is true, then stores the location through preferredLocNudge.
                        if (SolutionType.isDryJanuary()) {
                            DrinkFreeDay drinkFreeDay = new DrinkFreeDay();
                            drinkFreeDay.setDate(new Date());
                            drinkFreeDay = drinkFreeDay.getModel(getActivity());
                            drinkFreeDay.setResponse_type(PrileLixProperties.ACDidNotDrinkResponseType.Nudge.value);
                            drinkFreeDay.setRelationship_uuid(nudges.getUuid());
                            drinkFreeDay.setDid_drink(DrinkFreeDay.DID_DRINK);

                            drinkFreeDay.persist(getActivity(), true);
                        }
                        preferredLocNudge(jsonObject);
                    } else {
                        getActivity().onBackPressed();
                    }
                } else if (nudges.getType() == 10) {
                    try {
                        String responseString = preferences.getString(
                                "user_bi_response_id_" + nudges.getUserBiResponseId(), null);
                        if (responseString != null) {
                            jsonObject = new JSONObject(responseString);
                        }
                    } catch (JSONException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                                getActivity(), e);
                    }
                    if (jsonObject != null) {
                        // Type 10 marks the place as preferred; no screen opens and the list is
                        // left as it is.
                        samePlaceNudgeOK(jsonObject);
                    } else {
                        getActivity().onBackPressed();
                    }
                } else if (nudges.getType() == 12) {
                    try {
                        String responseString = preferences.getString(
                                "user_bi_response_id_" + nudges.getUserBiResponseId(), null);
                        if (responseString != null) {
                            jsonObject = new JSONObject(responseString);
                        }
                    } catch (JSONException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                                getActivity(), e);
                    }
                    if (jsonObject != null) {
                        try {
                            // "forDate" and "created" must match PrileLixProperties.dateFormat.
                            // A mismatch is only printed and no mood prompt appears.
                            homeActivity.getMoodFromUser(nudgesLayout,
                                    PrileLixProperties.dateFormat.parse(jsonObject.getString("forDate")),
                                    PrileLixProperties.dateFormat.parse(jsonObject.getString("created")),
                                    jsonObject.getInt("user_bi_response_id"));
                        } catch (ParseException | JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        getActivity().onBackPressed();
                    }
                } else if (nudges.getType() == 13) {
                    try {
                        String responseString = preferences.getString(
                                "user_bi_response_id_" + nudges.getUserBiResponseId(), null);
                        if (responseString != null) {
                            jsonObject = new JSONObject(responseString);
                        }
                    } catch (JSONException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                                getActivity(), e);
                    }
                    if (jsonObject != null) {
                        fbNudge(jsonObject);
                    } else {
                        getActivity().onBackPressed();
                    }
                } else if (nudges.getType() == 27) {
                    Intent intent = new Intent(getActivity(), PersonalPreferencesMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("GOAL", "GOAL");
                    intent.putExtra("CALLING_ACTIVITY", "HomeActivity");
                    startActivity(intent);
                } else if (nudges.getType() == 28) {
                    Intent intent =
                            new Intent(getActivity(), PersonalProfileActivity.class);
                    // setFlags replaces any earlier flags, so NO_HISTORY is the only one and the
                    // profile screen leaves the back stack once the user navigates away.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } else if (nudges.getType() == 22 || nudges.getType() == 23) {
                    // Types 22 and 23 turn into a mood-question record (25 or 26) through
                    // motivationalNudgeMoodCapture.
                    motivationalNudgeMoodCapture(nudges);
                } else if (nudges.getType() == 24) {
                    // Type 24's YES only goes back, since response 1 was already recorded above.
                    getActivity().onBackPressed();
                }
            } else {
                // For types 2 and 4, YES creates the next motivational record;
                // motivationalNudgeResponse chooses which one from a stored count.
                motivationalNudgeResponse(nudges);
            }
        }
    };

    /**
     * Stores the tapped mood (button id 1 to 5) as optionSelected on the row found by the tag
     * uuid, so the third button stores 3. A type 25 record then spawns a type 28 record asking
     * about weight, while other types just close the list.
     */
    View.OnClickListener moodSelectListener = new View.OnClickListener() {
        public void onClick(View v) {
            long nudgeID =
                    new BiUserResponseHistoryBL(getActivity()).getRowIDByUuid(
                            v.getTag().toString());

            // getRowIDByUuid returning 0 or less means no row matched, and nothing is stored.
            if (nudgeID > 0) {
                BiUserResponseHistoryModel nudge = new BiUserResponseHistoryModel();
                nudge.setUserBiResponseId((int) nudgeID);
                nudge.setOptionSelected(v.getId());
                nudge.setUpdatedDate(new Date());
                new BiUserResponseHistoryBL(getActivity()).updateNudgeHistory(nudge);
            }

            BiUserResponseHistoryModel nudges = null;
            try {
                // Concatenating with "" and parsing narrows the long row id to int through its
                // decimal text; for example, 42L becomes "42", then 42.
                nudges = new BiUserResponseHistoryBL(getActivity()).getNudgeHistoryModelToSync(
                        Integer.parseInt(nudgeID + ""));
            } catch (NumberFormatException | ParseException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                        getActivity(), e);
            }

            if (nudges.getType() == 25) {
                PersonalHealthInfoModel personalHealth = null;
                try {
                    personalHealth = new PersonalHealthInfobl(getActivity()).getPersonalHealthInfoByUser(
                            MeSession.currentUserModel.getU_id());
                } catch (ParseException e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                            getActivity(), e);
                }

                // The new prompt is UPDATE_WIEGHT_ON_NUDGE_TEXT, the stored weight, the unit label
                // from PersonalProfileActivity.unitTextConstants, a period, then
                // UPDATE_WEIGHT_ON_NUDGE_HEADER. For example, weight 70 with unit label kg gives
                // "<text> 70 kg. <header>".
                nudges.setActualMessagePrompted(
                        getResources().getString(R.string.UPDATE_WIEGHT_ON_NUDGE_TEXT)
                                + " "
                                + personalHealth.getUhi_weight()
                                + " "
                                + new PersonalProfileActivity().unitTextConstants(
                                getActivity(), personalHealth.getUhi_wunit_id()) + ". "
                                + getResources().getString(R.string.UPDATE_WEIGHT_ON_NUDGE_HEADER));
                // The same model object is reused as a new record with type 28, a fresh creation
                // date and a new uuid, then inserted. A positive id makes homeActivity redisplay
                // the list so the new card appears.
                nudges.setType(28);
                nudges.setCreatedDate(new Date());
                nudges.setUuid(CurrentStatus.generateUuid(getActivity()));
                nudgeID =
                        new BiUserResponseHistoryBL(getActivity()).insertNudgeHistory(nudges);
                if (nudgeID > 0) {
                    homeActivity.nudgeListDisplay();
                }
            } else {
                nudgeListLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                homeActivity.onResume();
            }
        }
    };

    /**
     * Handles a tap on a type 16 option. That option's "answer" field is itself a JSON string and
     * is parsed a second time. Its "performApiOrPlugin" value, compared ignoring case, may trigger
     * a side action, and its "getFeedback" flag decides between showing the feedback form and
     * storing the answer at once.
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            JSONArray rbArray = null;
            JSONObject resObj;
            try {
                // The tag is the record uuid, which is also the key the option JSON was stored
                // under.
                resObj = new JSONObject(preferences.getString(view.getTag().toString(), null));
            } catch (JSONException e) {
                resObj = null;
                e.printStackTrace();
            }
            try {
                rbArray = resObj.getJSONArray("options");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The button id was set to the option's array index in singleSelectNudge, so
                // tapping the third button reads element 2.
                JSONObject rbObject = rbArray.getJSONObject(view.getId());
                JSONObject answerObj = new JSONObject(rbObject.getString("answer"));
                // Without "performApiOrPlugin" no side action runs, and values matching none of
                // the branches below are passed over the same way.
                if (answerObj.has("performApiOrPlugin")) {
                    if (answerObj.getString("performApiOrPlugin")
                            .equalsIgnoreCase("AUDIT_API")) {
                        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = preferences.edit();
                        // AUDIT_API only sets the AUDIT_ASSESSMENT_KEY flag to true; commit writes
                        // it synchronously.
                        editor.putBoolean("AUDIT_ASSESSMENT_KEY", true);
                        editor.commit();
                    } else if (answerObj.getString("performApiOrPlugin")
                            .equalsIgnoreCase("GOAL_API")) {
                        // An anonymous login source gets the login dialog. Otherwise the profile
                        // flag is refreshed, and the goal screen opens if a profile exists, or the
                        // profile screen without history if not.
                        if (MeSession.currentUserModel.getU_logged_src()
                                .equalsIgnoreCase("anonymous")) {
                            AlertDialogHelper.LoginDialogForAnonymousUser(getActivity());
                        } else {
                            CurrentStatus.personalProfileFlag =
                                    new PersonalHealthInfobl(
                                            getActivity()).isUserPersonalHealthInfoExist(
                                            MeSession.currentUserModel.getU_id());
                            if (CurrentStatus.personalProfileFlag) {
                                Intent intent = new Intent(getActivity(), PersonalPreferencesMain.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("GOAL", "GOAL");
                                intent.putExtra("CALLING_ACTIVITY", "HomeActivity");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), PersonalProfileActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                            }
                        }
                    } else if (answerObj.getString("performApiOrPlugin")
                            .equalsIgnoreCase("WEIGHT_API")
                            || answerObj.getString("performApiOrPlugin")
                            .equalsIgnoreCase("MOOD_API")) {
                        // no action for weight or mood
                    } else if (answerObj.getString("performApiOrPlugin")
                            .equalsIgnoreCase("CONSUMPTION_API")) {
                        CurrentStatus.personalProfileFlag =
                                new PersonalHealthInfobl(
                                        getActivity()).isUserPersonalHealthInfoExist(
                                        MeSession.currentUserModel.getU_id());
                        if (CurrentStatus.personalProfileFlag) {
                            if (SolutionType.isDryJanuary()) {
                                DrinkFreeDay drinkFreeDay = new DrinkFreeDay();
                                drinkFreeDay.setDate(new Date());
                                drinkFreeDay = drinkFreeDay.getModel(getActivity());
                                drinkFreeDay.setResponse_type(
                                        PrileLixProperties.ACDidNotDrinkResponseType.Nudge.value);
                                // Here the day entry is linked to the JSON's "biRespUUID", not to
                                // the preference key used to load the JSON.
                                drinkFreeDay.setRelationship_uuid(resObj.getString("biRespUUID"));
                                drinkFreeDay.setDid_drink(DrinkFreeDay.DID_DRINK);

                                drinkFreeDay.persist(getActivity(), true);
                            }

                            Intent intent =
                                    new Intent(getActivity(), AddDrinkSingleTouchActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("CALLING_ACTIVITY", "HomeActivity");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), PersonalProfileActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                        }
                    }
                }
                // getFeedback is read after any side action, so a screen started above and the
                // feedback form can both follow one tap. A missing key throws, is reported, and
                // leaves the card in place.
                if (answerObj.getBoolean("getFeedback")) {
                    nudgesLayout.removeAllViews();
                    // The form is built for the same option index and preference key, so its OK
                    // and Cancel buttons can read this option again.
                    feedBackContainer(view.getId(), view.getTag().toString());
                } else {
                    // Without feedback, the option's "ansDescription" and numeric "optionId" are
                    // written to the row found by "biRespUUID" before the list closes.
                    long nudgeID =
                            new BiUserResponseHistoryBL(
                                    getActivity()).getRowIDByUuid(
                                    resObj.getString("biRespUUID"));

                    if (nudgeID > 0) {
                        BiUserResponseHistoryModel nudge = new BiUserResponseHistoryModel();
                        nudge.setUserBiResponseId((int) nudgeID);
                        nudge.setUserResponse(answerObj.getString("ansDescription"));
                        nudge.setOptionSelected(rbObject.getInt("optionId"));
                        nudge.setUpdatedDate(new Date());

                        new BiUserResponseHistoryBL(getActivity()).updateNudgeHistory(nudge);
                    }
                    nudgeListLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    homeActivity.onResume();
                }
            } catch (JSONException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
            }
        }
    };

    /**
     * Builds the free-text form for option index in the JSON stored under key loc. The prompt is
     * the answer's "feedbackDescription"; if any read fails, the error is reported and the prompt
     * stays null, but the form is still built.
     */
    public void feedBackContainer(final int index, String loc) {
        RelativeLayout.LayoutParams relLayoutParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        RelativeLayout.LayoutParams btnParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nudgeItemLayout = new RelativeLayout(getActivity());
        nudgeItemLayout.setLayoutParams(relLayoutParams);
        nudgeItemLayout.setId(66);
        LinearLayout messageLayout = ViewStyle.servernudegContainer(getActivity());
        messageLayout.setBackgroundResource(R.drawable.nudge_white_border);
        messageLayout.setOrientation(LinearLayout.VERTICAL);

        JSONObject resObj;
        String feedBackDesription = null;
        try {
            resObj = new JSONObject(preferences.getString(loc, null));
            JSONArray rbArray = resObj.getJSONArray("options");
            JSONObject rbObject = rbArray.getJSONObject(index);
            JSONObject answerObj = new JSONObject(rbObject.getString("answer"));
            feedBackDesription = answerObj.getString("feedbackDescription");
        } catch (JSONException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }

        TextView nudgeMsgTV = ViewStyle.nudgeText(getActivity());
        nudgeMsgTV.setText(feedBackDesription);
        LinearLayout buttonLL = new LinearLayout(getActivity());
        buttonLL.setLayoutParams(btnParams);
        buttonLL.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams relParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT,
                        (int) (100 * CurrentStatus.displayDensity));
        // The text box is 100 dp tall, which is 300 pixels at density 3.0.
        feedbackEditText = new EditText(getActivity());
        feedbackEditText.setLayoutParams(relParams);
        // the OK listener finds the edit text again by this id
        feedbackEditText.setId(index + 90);
        LinearLayout buttonsLL = new LinearLayout(getActivity());
        buttonsLL.setLayoutParams(btnParams);
        buttonsLL.setOrientation(LinearLayout.VERTICAL);
        buttonsLL.setGravity(Gravity.CENTER);
        Button okButton = ViewStyle.nudgeButton(getActivity());
        okButton.setText(getResources().getString(R.string.OK));
        // OK and Cancel carry the option index as their id and the preference key as their tag,
        // the same pair optionClickListener used, so both listeners can reload the option.
        okButton.setId(index);
        okButton.setTag(loc);
        okButton.setOnClickListener(feedbackOkListener);
        Button cancelButton = ViewStyle.nudgeButton(getActivity());
        cancelButton.setText(getResources().getString(R.string.CANCEL));
        cancelButton.setId(index);
        cancelButton.setTag(loc);
        cancelButton.setOnClickListener(feedbackCancelListener);
        View spaceView = new View(getActivity());
        spaceView.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT,
                (int) (10 * CurrentStatus.displayDensity)));
        buttonsLL.addView(okButton);
        buttonsLL.addView(spaceView);
        buttonsLL.addView(cancelButton);

        LinearLayout nudgTxtLL = ViewStyle.nudgeTextContainer(getActivity());
        LinearLayout buttonsLL1 = ViewStyle.nudgeButtonContainer(getActivity());
        nudgTxtLL.addView(nudgeMsgTV);
        nudgTxtLL.addView(feedbackEditText);

        buttonsLL1.addView(buttonsLL);

        messageLayout.addView(nudgTxtLL);
        messageLayout.addView(buttonsLL1);

        nudgeItemLayout.addView(messageLayout);
        nudgesLayout.addView(nudgeItemLayout);
    }

    /**
     * Looks the text box up in the activity by option index + 90, so index 2 gives 92. Empty text
     * shows the NO_FEEDBACK toast and leaves the form open. Otherwise the option's answer, its
     * optionId and the typed text are written to the row found by "biRespUUID", and the list
     * closes.
     */
    View.OnClickListener feedbackOkListener = new View.OnClickListener() {
        public void onClick(View view) {
            feedbackEditText = (EditText) getActivity().findViewById(view.getId() + 90);
            if (feedbackEditText.getText().length() > 0) {
                JSONObject resObj;
                try {
                    // The JSON is read again from the tag key rather than kept from
                    // feedBackContainer, so the key must still hold it at tap time.
                    resObj = new JSONObject(preferences.getString(view.getTag().toString(), null));
                    JSONArray rbArray = resObj.getJSONArray("options");
                    JSONObject rbObject = rbArray.getJSONObject(view.getId());
                    JSONObject answerObj = new JSONObject(rbObject.getString("answer"));

                    long nudgeID =
                            new BiUserResponseHistoryBL(
                                    getActivity()).getRowIDByUuid(
                                    resObj.getString("biRespUUID"));

                    if (nudgeID > 0) {
                        BiUserResponseHistoryModel nudge = new BiUserResponseHistoryModel();
                        nudge.setUserBiResponseId((int) nudgeID);
                        nudge.setUserResponse(answerObj.getString("ansDescription"));
                        nudge.setOptionSelected(rbObject.getInt("optionId"));
                        nudge.setUpdatedDate(new Date());
                        nudge.setUserFeedback(feedbackEditText.getText().toString());

                        new BiUserResponseHistoryBL(getActivity()).updateNudgeHistory(nudge);
                    }
                    nudgeListLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    homeActivity.onResume();
                } catch (JSONException e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.NO_FEEDBACK),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Collects the checked boxes by finding each one again at record id + 221 + i, since the OK
     * button's id is the record id. Labels and option ids are joined with " ,": checked options
     * "A" (id 4) and "B" (id 7) give "A ,B" and "4 ,7". If nothing is checked it shows
     * NO_OPTION_SELECTED and keeps the card.
     */
    View.OnClickListener multiSelectOkListener = new View.OnClickListener() {

        @Override public void onClick(View view) {
            selectedOptionsText = null;
            String selectedMsOpIds = null;
            JSONObject resObj = null;
            JSONArray jsonArray = null;
            try {
                resObj = new JSONObject(preferences.getString(view.getTag().toString(), null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (resObj != null && resObj.has("options")) {
                try {
                    jsonArray = resObj.getJSONArray("options");
                } catch (JSONException e) {
                    new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                            getActivity(), e);
                }
            }

            // The loop runs once per option in the stored JSON, so it needs exactly as many check
            // boxes on screen as there are options.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                optionCheckBox =
                        (CheckBox) getActivity().findViewById(view.getId() + 221 + i);
                if (resObj.has("options")) {
                    try {
                        JSONObject msOptionObj = (JSONObject) jsonArray.getJSONObject(i);
                        if (optionCheckBox.isChecked()) {
                            if (selectedOptionsText != null) {
                                selectedOptionsText =
                                        selectedOptionsText + " ," + msOptionObj.getString(
                                                "option");
                                selectedMsOpIds =
                                        selectedMsOpIds + " ," + msOptionObj.getString("optionId");
                            } else {
                                selectedOptionsText = msOptionObj.getString("option");
                                selectedMsOpIds = msOptionObj.getString("optionId");
                            }
                        }
                    } catch (JSONException e) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
                                getActivity(), e);
                    }
                }
            }
            if (selectedOptionsText != null && selectedOptionsText.length() > 0) {
                if (selectedOptionsText.charAt(selectedOptionsText.length() - 1) == ',') {
                    selectedOptionsText =
                            selectedOptionsText.substring(0, selectedOptionsText.length() - 1);
                }
            }
            if (selectedMsOpIds != null && selectedMsOpIds.length() > 0) {
                if (selectedMsOpIds.charAt(selectedMsOpIds.length() - 1) == ',') {
                    selectedMsOpIds = selectedMsOpIds.substring(0, selectedMsOpIds.length() - 1);
                }
            }
            // The stored response is the root question, a space-padded newline, the YOU_RESPONDED
            // label, " : " and the joined labels. The ids go to ms_option_selected and
            // optionSelected is set to 0.
            if (selectedOptionsText != null) {
                try {
                    long nudgeID =
                            new BiUserResponseHistoryBL(getActivity()).getRowIDByUuid(
                                    resObj.getString("biRespUUID"));

                    if (nudgeID > 0) {
                        BiUserResponseHistoryModel nudge = new BiUserResponseHistoryModel();
                        nudge.setUserBiResponseId((int) nudgeID);

                        nudge.setUserResponse(
                                resObj.getString("root") + " \n " + getResources().getString(
                                        R.string.YOU_RESPONDED) + " : " + selectedOptionsText);
                        nudge.setMs_option_selected(selectedMsOpIds);
                        nudge.setOptionSelected(0);
                        nudge.setUpdatedDate(new Date());
                        new BiUserResponseHistoryBL(getActivity()).updateNudgeHistory(nudge);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list closes and the home screen refreshes even when no row matched the
                // "biRespUUID".
                nudgeListLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                homeActivity.onResume();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.NO_OPTION_SELECTED),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Stores the chosen option's answer and optionId without any feedback text, then closes the
     * list. A JSON error is reported and the form stays.
     */
    View.OnClickListener feedbackCancelListener = new View.OnClickListener() {
        public void onClick(View view) {
            JSONObject resObj;
            try {
                resObj = new JSONObject(preferences.getString(view.getTag().toString(), null));
                JSONArray rbArray = resObj.getJSONArray("options");
                JSONObject rbObject = rbArray.getJSONObject(view.getId());
                JSONObject answerObj = new JSONObject(rbObject.getString("answer"));

                long nudgeID =
                        new BiUserResponseHistoryBL(getActivity()).getRowIDByUuid(
                                resObj.getString("biRespUUID"));

                if (nudgeID > 0) {
                    BiUserResponseHistoryModel nudge = new BiUserResponseHistoryModel();
                    nudge.setUserBiResponseId((int) nudgeID);
                    nudge.setUserResponse(answerObj.getString("ansDescription"));
                    nudge.setOptionSelected(rbObject.getInt("optionId"));
                    nudge.setUpdatedDate(new Date());

                    new BiUserResponseHistoryBL(getActivity()).updateNudgeHistory(nudge);
                }
                nudgeListLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                homeActivity.onResume();
            } catch (JSONException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
            }
        }
    };

    /**
     * Records response 0 for the row found by the tag uuid, with no options stored, and closes the
     * list even when no row matched.
     */
    View.OnClickListener multiSelectCancelListener = new View.OnClickListener() {

        @Override public void onClick(View view) {
            long nudgeID =
                    new BiUserResponseHistoryBL(getActivity()).getRowIDByUuid(
                            view.getTag().toString());

            if (nudgeID > 0) {
                new BiUserResponseHistoryBL(getActivity()).updateNudgeHistoryByUserRes(
                        (int) nudgeID, 0);
            }
            nudgeListLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            homeActivity.onResume();
        }
    };

    /**
     * Marks the tag's place as preferred and for nudges. An existing location matched by latitude,
     * longitude and name gets both flags set to 1; otherwise a new one is inserted with those
     * flags, the current date and a new uuid.
     */
    public void samePlaceNudgeOK(JSONObject tag) {
        int locID = 0;
        try {
            locID = new PreferredDrinkingLocationBL(
                    getActivity()).getLocationIdByLatLongName(
                    tag.getDouble("latitude"),
                    tag.getDouble("longitude"),
                    tag.getString("placeName"));
        } catch (JSONException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }
        // locID also stays 0 when the lookup's JSON reads fail, so that case takes the insert
        // path.
        if (locID == 0) {
            PreferredDrinkingLocationModel model = new PreferredDrinkingLocationModel();
            try {
                model.setLatitude(tag.getDouble("latitude"));
                model.setLongitude(tag.getDouble("longitude"));
                model.setName("" + tag.getString("placeName"));
            } catch (JSONException e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
            }
            model.setCreated_date(new Date());
            model.setUuid(CurrentStatus.generateUuid(getActivity()));
            model.setIs_preferred(1);
            model.setIs_for_nudge(1);
            new PreferredDrinkingLocationBL(getActivity()).insertLocationIsPreferred(model);
        } else {
            new PreferredDrinkingLocationBL(getActivity()).updateLocIsPreferredByID(locID, 1, 1);
        }
    }

    /**
     * Handles type 8's ok. It records a consumption location using the tag's own "Provider" value,
     * then opens the add-drink screen when a profile exists. It does not read the "isNetwork"
     * preference, and without a profile it shows the network dialog.
     */
    public void preferredLocNudge(JSONObject tag) {
        try {
            UserAlcoholConsumedLocationFunction usrAlcoConsumedLocFun =
                    new UserAlcoholConsumedLocationFunction();

            usrAlcoConsumedLocFun.newUserAlcoholConsumptionLoc(getActivity(),
                    tag.getDouble("latitude"),
                    tag.getDouble("longitude"), tag.getString("Provider"),
                    PrileLixProperties.dateFormat.format(new Date()),
                    tag.getString("placeName"));

            if (MeSession.currentUserModel != null) {
                CurrentStatus.personalProfileFlag =
                        new PersonalHealthInfobl(getActivity()).isUserPersonalHealthInfoExist(
                                MeSession.currentUserModel.getU_id());
            }
            if (CurrentStatus.personalProfileFlag) {
                System.gc();
                Intent intent =
                        new Intent(getActivity(), AddDrinkSingleTouchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                NetworkSettings.networkCheckingDialogBox(getActivity());
            }
        } catch (JSONException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }
    }

    /**
     * Stores today's date, in PrileLixProperties.dateFormat, under the key named by
     * "twiceInSamePlaceID".
     */
    public void samePlaceNudgeCancel(JSONObject tag) {
        // If "twiceInSamePlaceID" is missing, the JSONException is reported and nothing is
        // written; otherwise commit writes the value synchronously.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(tag.getString("twiceInSamePlaceID"),
                    PrileLixProperties.dateFormat.format(new Date()));

            editor.commit();
        } catch (JSONException e) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
        }
    }

    /**
     * Turns a type 22 record into 25, or a 23 record into 26, with the mood question text, then
     * inserts it as a new record with the current time and a new uuid. Any other type is inserted
     * unchanged apart from date and uuid. A positive id makes homeActivity redisplay the list,
     * where singleSelectOption shows the mood buttons for 25 and 26.
     */
    public void motivationalNudgeMoodCapture(BiUserResponseHistoryModel nudgeBean) {
        if (nudgeBean.getType() == 22) {
            nudgeBean.setActualMessagePrompted(getResources().getString(
                    R.string.NUDGE_MOTIVATIONAL_0_MONTHLY_CONFIRMATION_1_2_MOOD));
            nudgeBean.setType(25);
        } else if (nudgeBean.getType() == 23) {
            nudgeBean.setActualMessagePrompted(getResources().getString(
                    R.string.NUDGE_MOTIVATIONAL_0_MONTHLY_CONFIRMATION_1_2_MOOD));
            nudgeBean.setType(26);
        }

        nudgeBean.setCreatedDate(new Date());
        nudgeBean.setUuid(CurrentStatus.generateUuid(getActivity()));
        long userBiResponseId =
                new BiUserResponseHistoryBL(getActivity()).insertNudgeHistory(nudgeBean);

        if (userBiResponseId > 0) {
            homeActivity.nudgeListDisplay();
        }
    }

    /**
     * Builds the follow-up record for a confirmed type 4 or type 2 nudge and inserts it as a new
     * row. Type 4 becomes 21, a button-less motivational card, and type 2 uses the
     * ZERO_MONTHLY_CONSUMPTION count to pick 22, 23 or 24, each with its own confirmation text.
     */
    public void motivationalNudgeResponse(BiUserResponseHistoryModel nudgeBean) {
        SharedPreferences.Editor editor;
        String messageText = null;
        if (nudgeBean.getType() == 4) {
            nudgeBean.setActualMessagePrompted(
                    getResources().getString(R.string.NUDGE_MOTIVATIONAL_0_WEEKLY_CONFIRMATION_1));
            nudgeBean.setType(21);
        } else if (nudgeBean.getType() == 2) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(getActivity());
            // counts how often in a row the user confirmed a month without alcohol
            if (sharedPreferences.getInt("ZERO_MONTHLY_CONSUMPTION", 0) == 0
                    || sharedPreferences.getInt("ZERO_MONTHLY_CONSUMPTION", 0) == 3) {
                // A count of 0 (never stored) or 3 leads to type 22 and sets the count to 1, so
                // the sequence cycles: 22, then 23, then 24, then 22 again.
                messageText = getResources().getString(
                        R.string.NUDGE_MOTIVATIONAL_0_MONTHLY_CONFIRMATION_1);
                nudgeBean.setType(22);

                editor = sharedPreferences.edit();
                editor.putInt("ZERO_MONTHLY_CONSUMPTION", 1);
                // commit is synchronous, so the next confirmation already reads the new count.
                editor.commit();
            } else if (sharedPreferences.getInt("ZERO_MONTHLY_CONSUMPTION", 0) == 1) {
                messageText = getResources().getString(
                        R.string.NUDGE_MOTIVATIONAL_0_MONTHLY_CONFIRMATION_2);
                nudgeBean.setType(23);

                editor = sharedPreferences.edit();
                editor.putInt("ZERO_MONTHLY_CONSUMPTION", 2);
                editor.commit();
            } else if (sharedPreferences.getInt("ZERO_MONTHLY_CONSUMPTION", 0) == 2) {
                messageText = getResources().getString(
                        R.string.NUDGE_MOTIVATIONAL_0_MONTHLY_CONFIRMATION_3);
                nudgeBean.setType(24);

                editor = sharedPreferences.edit();
                editor.putInt("ZERO_MONTHLY_CONSUMPTION", 3);
                editor.commit();
            }
            // A stored count outside 0 to 3 matches no branch, so the type stays 2 and the message
            // becomes null.
            nudgeBean.setActualMessagePrompted(messageText);
        }

        // Inserted as a new row rather than updating the answered one, and the fresh uuid keeps it
        // distinct from the source record.
        nudgeBean.setCreatedDate(new Date());
        nudgeBean.setUuid(CurrentStatus.generateUuid(getActivity()));
        long userBiResponseId =
                new BiUserResponseHistoryBL(getActivity()).insertNudgeHistory(nudgeBean);

        if (userBiResponseId > 0) {
            homeActivity.nudgeListDisplay();
        }
    }
}
