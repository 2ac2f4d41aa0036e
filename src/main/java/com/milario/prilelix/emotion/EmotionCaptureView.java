/*
 * Shows a full-screen popup where the user rates either mood or sleep by picking a radio button,
 * and the checked button's integer tag is both the value reported and the key for the picture and
 * caption shown. The fields carry popup state from EmotionCapturePopUp into the click and
 * check-change listeners, and captureType picks which radio group is visible and read. On save, a
 * positive userResponseId makes the popup insert the mood record itself through UserEmotionbl and
 * then turn into a sleep question. Otherwise, the selection goes to the CaptureListener and the
 * popup closes. Close always reports an empty selection.
 */
package com.milario.prilelix.emotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.milario.prilelix.chart.bl.UserEmotionbl;
import com.milario.prilelix.chart.model.UserEmotionModel;
import com.milario.prilelix.utilities.CustomTextTextView;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.Date;

public class EmotionCaptureView {

    Activity activity;
    PopupWindow popupWindow = null;
    LayoutInflater inflater = null;
    View popupView = null;
    ImageView emotionImage;
    CustomTextTextView emotionText;
    CaptureListener captureListener;
    /**
     * 2 shows and reads the mood group, any other value the sleep group; the save handler sets it
     * to 1 once a record has been inserted.
     */
    int captureType = 0;
    /**
     * A positive userResponseId sends the first save down the direct-insert path and is then
     * zeroed; initialResponseId keeps the value passed in so the listener still receives it after
     * that reset.
     */
    int userResponseId = 0, initialResponseId = 0;

    public EmotionCaptureView(Activity activity, CaptureListener captureListener, int capture_type) {
        this.activity = activity;
        this.captureListener = captureListener;
        this.captureType = capture_type;
    }

    /**
     * To capture mood responses in a Popup.
     */
    public void EmotionCapturePopUp(final Date forDate, final Date created, View v, int userResponseId) {
        this.userResponseId = userResponseId;
        this.initialResponseId = userResponseId;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.ac_emotion_capture, (ViewGroup) activity.findViewById(R.id.emotion_widget));
        new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(activity,
                null, "EMOTION CAPTURE");
        // Dismisses a popup left from an earlier call so repeated calls do not stack windows.
        if (popupWindow != null)  popupWindow.dismiss();
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Width is 300 scaled by display density, so a density of 2.0 gives 600 pixels.
        popupWindow.setWindowLayoutMode((int)(CurrentStatus.displayDensity * 300), ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(v, Gravity.CENTER , 0, 0);
        // Getting a reference to Close button, and close the popup when clicked.
        ImageButton close = (ImageButton) popupView.findViewById(R.id.ibClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the preference key tied to a positive response id, then reports
                // moodCategory 0 (nothing selected) and response id 0 whatever was checked.
                if (EmotionCaptureView.this.userResponseId > 0) {
                    SharedPreferences.Editor obj = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    obj.remove("user_bi_response_id_" + EmotionCaptureView.this.userResponseId);
                    obj.commit();
                }
                captureListener.capturedMood(forDate, created, captureType, 0, 0);
                popupWindow.dismiss();
            }
        });
        emotionImage =  (ImageView) popupView.findViewById(R.id.ivUserEmotion);
        emotionText =  (CustomTextTextView) popupView.findViewById(R.id.txtEmotion);

        // Neutral picture shown until a check change replaces it.
        emotionImage.setBackgroundResource(R.drawable.default_mood_hover);

        final RadioButton rbSleep = (RadioButton)popupView.findViewById(R.id.ivSleep2);
        final RadioButton rbMood = (RadioButton)popupView.findViewById(R.id.ivMood3);

        final RadioGroup rgMood = (RadioGroup) popupView.findViewById(R.id.rgMood);
        final RadioGroup rgSleep = (RadioGroup) popupView.findViewById(R.id.rgSleep);

        rgMood.setOnCheckedChangeListener(checkedChangeListener);
        rgSleep.setOnCheckedChangeListener(checkedChangeListener);

        final LinearLayout llMood = (LinearLayout)popupView.findViewById(R.id.llMood);
        final LinearLayout llSleep = (LinearLayout)popupView.findViewById(R.id.llsleep);

        // 2 == mood, anything else == sleep
        if (captureType == 2) {
            llMood.setVisibility(View.VISIBLE);
            llSleep.setVisibility(View.GONE);
            rbMood.setChecked(true);
        } else {
            llMood.setVisibility(View.GONE);
            llSleep.setVisibility(View.VISIBLE);
            rbSleep.setChecked(true);
        }

        ImageView ivSave = (ImageView) popupView.findViewById(R.id.txtSave);
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the switch to sleep, captureType is 1, so a second save reads rgSleep.
                RadioGroup rg = captureType == 2 ? rgMood : rgSleep;
                int radioButtonId = rg.getCheckedRadioButtonId();
                View radioButton = popupView.findViewById(radioButtonId);
                int selection = Integer.parseInt(radioButton.getTag().toString());
                // First save with a positive id: the record is written here, and the listener is
                // not called yet.
                if (EmotionCaptureView.this.userResponseId > 0) {
                    SharedPreferences.Editor obj = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    obj.remove("user_bi_response_id_" + EmotionCaptureView.this.userResponseId);
                    obj.commit();
                    // Zeroing sends the next save to the else branch, which calls the listener and
                    // dismisses.
                    EmotionCaptureView.this.userResponseId = 0;
                    UserEmotionModel userEmotion = new UserEmotionModel();
                    userEmotion.setCreated(created);
                    userEmotion.setForDate(forDate);
                    int userId = MeSession.checkNGetCurrentUserID(activity);
                    userEmotion.setUser_id(userId);
                    userEmotion.setUuid(CurrentStatus.generateUuid(activity));
                    // Stores the captureType in force before the switch below, normally 2 for
                    // mood.
                    userEmotion.setType(captureType);
                    userEmotion.setMood_category(selection);
                    try {
                        new UserEmotionbl(activity).insertUserEmotion(userEmotion);
                    } catch (Exception e) {
                        // A failed insert is only reported to analytics, and the popup still moves
                        // on to the sleep question.
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(activity, e);
                    }
                    // After the mood is saved, switch the popup to sleep capture
                    captureType = 1;
                    llMood.setVisibility(View.GONE);
                    llSleep.setVisibility(View.VISIBLE);
                    rbSleep.setChecked(true);
                    emotionImage.setBackgroundResource(R.drawable.ac_good_sleep);
                    emotionText.setText(activity.getResources().getString(R.string.SLEEP_QUETION));
                } else {
                    // Reports the tag of the checked button together with the response id the
                    // popup was opened with.
                    captureListener.capturedMood(forDate, created, captureType, selection, initialResponseId);
                    popupWindow.dismiss();
                }
            }
        });
    }
    /**
     * Shared by both groups: it looks up the newly checked button and parses its tag as an int, so
     * every radio button in the layout needs a numeric tag.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id){
            View rb = popupView.findViewById(id);
            int selection = Integer.parseInt(rb.getTag().toString());
            if (captureType == 2) {
                mood(activity, selection);
            } else {
                sleep(activity, selection);
            }
        }
    };
    /**
     * Tags 1 to 5 each set a mood picture and caption; any other value leaves the current ones
     * unchanged.
     */
    public void mood(Context context, int rbId) {

        switch (rbId) {
            case 1:
                emotionImage.setBackgroundResource(R.drawable.ac_awesome);
                emotionText.setText(context.getResources().getString(R.string.MOOD_1));
                break;
            case 2:
                emotionImage.setBackgroundResource(R.drawable.ac_livenedup);
                emotionText.setText(context.getResources().getString(R.string.MOOD_2));
                break;
            case 3:
                emotionImage.setBackgroundResource(R.drawable.ac_good);
                emotionText.setText(context.getResources().getString(R.string.MOOD_3));
                break;
            case 4:
                emotionImage.setBackgroundResource(R.drawable.ac_fatigue);
                emotionText.setText(context.getResources().getString(R.string.MOOD_4));
                break;
            case 5:
                emotionImage.setBackgroundResource(R.drawable.ac_passedout);
                emotionText.setText(context.getResources().getString(R.string.MOOD_5));
                break;
            default:
                break;
        }
    }

    /**
     * Tags 1 to 4 each set a sleep picture and caption; any other value leaves the current ones
     * unchanged.
     */
    public void sleep(Context context, int rbId) {
        switch (rbId) {
            case 1:
                emotionImage.setBackgroundResource(R.drawable.ac_deep_sleep);
                emotionText.setText(context.getResources().getString(R.string.SLEEP_1));
                break;
            case 2:
                emotionImage.setBackgroundResource(R.drawable.ac_good_sleep);
                emotionText.setText(context.getResources().getString(R.string.SLEEP_2));
                break;
            case 3:
                emotionImage.setBackgroundResource(R.drawable.ac_awful_sleep);
                emotionText.setText(context.getResources().getString(R.string.SLEEP_3));
                break;
            case 4:
                emotionImage.setBackgroundResource(R.drawable.ac_no_sleep);
                emotionText.setText(context.getResources().getString(R.string.SLEEP_4));
                break;
            default:
                break;
        }
    }

}
