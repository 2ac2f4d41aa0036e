/*
 * Collects a sleep rating, a mood rating and a free-text note for one day, and saves them as a
 * UserSleepAndMoodModel entry. The arguments bundle picks one of three entry modes by which date
 * key is present. It can also preload an existing entry's uuid, id, ratings and note for editing.
 * Radio-group listeners keep the selected buttons' tags in x and y, which the add button parses
 * into sub-category codes before persisting. After saving or dismissing, the date and date1 modes
 * show a success animation and leave after a delay through the shared handler, while the other
 * cases leave at once; onDestroyView clears that handler's pending exit.
 */
package com.milario.prilelix;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.models.UserSleepAndMoodModel;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class UserSleepAndMoodFragment extends Fragment implements View.OnClickListener{
    /**
     * Built up across onCreateView and the add button: dates and timestamps are set when the view
     * is created, while ratings, note, owner and id are set only when the user saves.
     */
    UserSleepAndMoodModel sleepAndMoodModel = new UserSleepAndMoodModel();
    private Context context;

    private RadioGroup rg_mood, rg_sleep;
    private RadioButton rb_deepSleep, rb_goodSleep, rb_mixedSleep, rb_awfulSleep, rb_noSleep, rb_awesome,
            rb_good, rb_livenedUp, rb_fatigue, rb_passedOut;

    private Button btn_addToJourney, btn_later;
    /**
     * didDrink comes from the arguments; 0 and 1 pick the header texts, and 1 also starts the star
     * animation. moodCheckedId and sleepCheckedId record the groups' checked ids at view creation,
     * which is -1 when nothing is checked.
     */
    int moodCheckedId, sleepCheckedId, didDrink;
    private LinearLayout successAnimLyt;
    private LottieAnimationView successLav, usmLav;
    private ImageView iv_close;
    /**
     * x and y hold the tag strings of the selected sleep and mood buttons and stay null until
     * something is selected. At most one of sDate, sDate1 and sDate2 is set, because the arguments
     * are read with else-if, and which one is set decides the exit route. forDate is the chosen
     * date as yyyy-MM-dd.
     */
    public String x, y, sDate, sDate1, sDate2, forDate = "";
    private Date date, date1, date2;
    private TextView tv_drinkDayText, tv_drinkDayTitle;

    /**
     * These are the defaults when the arguments omit these keys; an empty emotionUuid makes the
     * add button generate a fresh one.
     */
    String emotionUuid = "", note="", month = "";
    /**
     * Stays zero unless a non-zero "id" argument is given, and is passed to setId on save.
     */
    int entryId;
    /**
     * These are preloaded rating codes; zero means none and leaves the buttons as the layout sets
     * them.
     */
    int sleepSubcat = 0, moodSubcat = 0;
    public EditText et_notes;

    private ScrollView userEmoLyt;
    /**
     * Created in onCreateView on the main thread; it carries the delayed exit runnable so
     * onDestroyView can cancel it.
     */
    Handler handler;
    Runnable exitRunnable;
    /**
     * Milliseconds the success animation stays on screen before the fragment is removed.
     */
    private long DISPLAY_LENGTH = 2500;

    /**
     * Handles both the close icon and the later button. With sDate or sDate1 it swaps the form for
     * the success animation and removes the fragment after DISPLAY_LENGTH. With only sDate2 it
     * removes itself and returns to MyJourneyActivity at once, and with no date it just removes
     * itself.
     */
    private void goBackAction() {
        if (sDate1 != null || sDate != null ) {
            userEmoLyt.setVisibility(View.GONE);
            startSuccessAnimation();
            successAnimLyt.setVisibility(View.VISIBLE);

            exitRunnable = new Runnable() {
                @Override
                public void run() {
                    String toDrink = sDate;
                    FragmentTransaction trans = getFragmentManager().beginTransaction();

                    // With sDate the fragment is only removed; in the sDate1 case
                    // DrinkDaysCalendarActivity is also started with CLEAR_TOP, so activities
                    // above an existing instance are closed.
                    if(toDrink != null) {
                        trans.remove(UserSleepAndMoodFragment.this).commit();
                    }
                    else {
                        trans.remove(UserSleepAndMoodFragment.this).commit();
                        Intent i = new Intent(getActivity().getApplicationContext(), DrinkDaysCalendarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }
            };
            // The runnable calls getFragmentManager and getActivity, which is why onDestroyView
            // removes it if the view is destroyed first.
            handler.postDelayed(exitRunnable, DISPLAY_LENGTH);

        } else  {
            if(sDate2 != null)
            {
                getFragmentManager().beginTransaction().remove(this).commit();
                Intent intent = new Intent(getActivity().getApplicationContext(), MyJourneyActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NO_ANIMATION suppresses the activity transition, so the return looks immediate.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } else{
                getFragmentManager().beginTransaction().remove(this).commit();
            }

        }
    }

    /**
     * Posts to a handler on the calling thread's looper, the main thread here, so the animation is
     * set up after the current message finishes; speed 0.7 plays it at 70 percent of normal rate.
     */
    private void startSuccessAnimation() {
        new Handler().post(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                // Lottie loads this animation from the app's assets by file name.
                successLav.setAnimation("dd_success_anim.json");
                successLav.setSpeed(0.7f);
                successLav.playAnimation();

            }
        });
    }

    @Override
    public void onClick(View view) {
        int checked_rb_id_s = rg_sleep.getCheckedRadioButtonId();
        int checked_rb_id_m = rg_mood.getCheckedRadioButtonId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to
        // container.
        final View rootView = inflater.inflate(R.layout.sleep_mood_dj2, container,false);
        // Only the first of date, date1 and date2 that is found is taken, so a bundle holding both
        // date and date2 behaves as a date entry. didDrink is read together with each date and
        // reads as 0 when missing.
        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.getString("date") != null) {
                sDate = bundle.getString("date");
                didDrink = bundle.getInt("didDrink");
            }
            else if(bundle.getString("date1") != null) {
                sDate1 = bundle.getString("date1");
                didDrink = bundle.getInt("didDrink");
            }

            else if(bundle.getString("date2") != null) {
                sDate2 = bundle.getString("date2");
                didDrink = bundle.getInt("didDrink");
            }

            if(bundle.getString("month") != null) {
                month = bundle.getString("month");
            }

            if(bundle.getString("emotionUuid") != null){
                emotionUuid = bundle.getString("emotionUuid");
            }
            // getInt returns 0 for a missing key, so only positive codes replace the default of
            // zero.
            if(bundle.getInt("sleepSubcat") > 0){
                sleepSubcat = bundle.getInt("sleepSubcat");
            }

            if(bundle.getInt("moodSubcat") > 0){
                moodSubcat = bundle.getInt("moodSubcat");
            }

            if(bundle.getString("note") != null){
                note = bundle.getString("note");
            }
            // A missing id reads as 0 and leaves entryId at 0.
            if(bundle.getInt("id") != 0){
                entryId = bundle.getInt("id");
            }
        }

        // date and date1 arrive as text with day name, day, short month name and year, while date2
        // arrives as a timestamp with a numeric zone offset. All three end up as yyyy-MM-dd in
        // forDate. These formats use the default locale, so day and month names must match it.
        final SimpleDateFormat inputFormat1 = new SimpleDateFormat("E, dd MMM yyyy");
        final SimpleDateFormat inputFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        final SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

        // A ParseException is only printed; the matching Date field then stays null and is still
        // passed to setFor_date below.
        try {
            if(sDate != null){
                date = inputFormat1.parse(sDate);
                forDate = outputFormat.format(date);
            }
            if(sDate1 != null){
                date1 = inputFormat1.parse(sDate1);
                forDate = outputFormat.format(date1);
            }
            if(sDate2 != null){
                date2 = inputFormat2.parse(sDate2);
                // The time of day is cleared in the default time zone so the stored date is local
                // midnight; for example 14:30:05 becomes 00:00:00. Milliseconds are already zero
                // because the input pattern has none.
                Calendar calender = Calendar.getInstance(Locale.getDefault());
                calender.setTime(date2);
                calender.set(Calendar.HOUR_OF_DAY, 0);
                calender.set(Calendar.MINUTE, 0);
                calender.set(Calendar.SECOND, 0);
                date2 = calender.getTime();
                forDate = outputFormat.format(date2);
            }
        }catch(ParseException pe){
            pe.printStackTrace();
        }

        LinearLayout ll_emotionLyt = rootView.findViewById(R.id.ll_emotion);

        iv_close = rootView.findViewById(R.id.iv_close);
        iv_close.setColorFilter(Color.parseColor("#777676"));
        rg_sleep = rootView.findViewById(R.id.rg_sleep);
        rg_mood = rootView.findViewById(R.id.rg_mood);

        rb_deepSleep = rootView.findViewById(R.id.rb_deepSleep);
        rb_goodSleep = rootView.findViewById(R.id.rb_goodSleep);
        rb_mixedSleep = rootView.findViewById(R.id.rb_mixedSleep);
        rb_awfulSleep = rootView.findViewById(R.id.rb_awfulSleep);
        rb_noSleep = rootView.findViewById(R.id.rb_noSleep);

        rb_awesome = rootView.findViewById(R.id.rb_awesome);
        rb_livenedUp = rootView.findViewById(R.id.rb_livenedUp);
        rb_good = rootView.findViewById(R.id.rb_good);
        rb_fatigue = rootView.findViewById(R.id.rb_fatigue);
        rb_passedOut = rootView.findViewById(R.id.rb_passedOut);

        btn_addToJourney = rootView.findViewById(R.id.btn_addToJourney);
        btn_later = rootView.findViewById(R.id.btn_later);

        tv_drinkDayText = rootView.findViewById(R.id.tv_drinkDayText);
        tv_drinkDayTitle = rootView.findViewById(R.id.tv_drinkDayTitle);

        successLav = rootView.findViewById(R.id.success_lav);

        userEmoLyt = rootView.findViewById(R.id.usr_emo_lyt);
        successAnimLyt = rootView.findViewById(R.id.success_anim_lyt);
        // Bound to the main looper because onCreateView runs on the main thread.
        handler = new Handler();

        et_notes = rootView.findViewById(R.id.et_notes);

        // Picks the Date matching whichever date argument was set. Only the date2 path stores the
        // preloaded emotionUuid here, though the add button sets it again in every mode.
        if(this.sDate != null){
            sleepAndMoodModel.setFor_date(this.date);
        } else {
            if (this.sDate1 != null) {
                sleepAndMoodModel.setFor_date(this.date1);
            } else {
                if(this.sDate2 != null) {
                    sleepAndMoodModel.setFor_date(this.date2);
                    sleepAndMoodModel.setEmotion_uuid(this.emotionUuid);
                }
            }
        }

        // didDrink 0 shows a consoling header and 1 a congratulating one; any other value keeps
        // the layout's text.
        if(this.didDrink == 0){
            tv_drinkDayTitle.setText("DON'T WORRY!");
            tv_drinkDayText.setText("YOU CAN GET BACK ON TRACK");
        }else {
            if(this.didDrink == 1){
                tv_drinkDayTitle.setText("AWESOME!");
                tv_drinkDayText.setText("ANOTHER DAY IN THE BAG!");
            }
        }

        // Created and updated stamps are taken when the view is built, not at save time, so both
        // hold the same moment.
        sleepAndMoodModel.setArchived(false);
        sleepAndMoodModel.setCreated_date(new Date());
        sleepAndMoodModel.setUpdated_date(sleepAndMoodModel.getCreated_date());

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackAction();
            }
        });

        rb_deepSleep.setOnClickListener(this);
        rb_goodSleep.setOnClickListener(this);
        rb_mixedSleep.setOnClickListener(this);
        rb_awfulSleep.setOnClickListener(this);
        rb_noSleep.setOnClickListener(this);

        rb_awesome.setOnClickListener(this);
        rb_livenedUp.setOnClickListener(this);
        rb_good.setOnClickListener(this);
        rb_fatigue.setOnClickListener(this);
        rb_passedOut.setOnClickListener(this);
        //set x, y

            switch (sleepCheckedId = rg_sleep.getCheckedRadioButtonId()){
                // Seeds x from whichever sleep button the layout checks by default, since the
                // group listener attached further down only reports later changes. With nothing
                // checked the id is -1 and x stays null.
                case R.id.rb_deepSleep:
                     x = rb_deepSleep.getTag().toString();
                    break;
                case R.id.rb_goodSleep:
                    x = rb_goodSleep.getTag().toString();
                    break;
                case R.id.rb_mixedSleep:
                    x = rb_mixedSleep.getTag().toString();
                    break;
                case R.id.rb_awfulSleep:
                    x = rb_awfulSleep.getTag().toString();
                    break;
                case R.id.rb_noSleep:
                    x = rb_noSleep.getTag().toString();
                    break;
                default:
                    break;
            }

        // Seeds y from the mood group the same way.
        switch (moodCheckedId = rg_mood.getCheckedRadioButtonId()){
            case R.id.rb_awesome:
                y = rb_awesome.getTag().toString();
                break;
            case R.id.rb_livenedUp:
                y = rb_livenedUp.getTag().toString();
                break;
            case R.id.rb_good:
                y = rb_good.getTag().toString();
                break;
            case R.id.rb_fatigue:
                y = rb_fatigue.getTag().toString();
                break;
            case R.id.rb_passedOut:
                y = rb_passedOut.getTag().toString();
                break;
            default:
                break;
        }
        // note is never null here because it starts as "" and is only replaced by non-null
        // arguments; only a non-empty note is written into the field.
        if(!note.equalsIgnoreCase("")) {
            et_notes.setText(note);
        }

        /*Sleep Icon Selection*/
        if(sleepSubcat != 0){
            // Stored sleep codes map to buttons as 1 deep, 2 good, 3 awful, 4 none and 5 mixed. x
            // is set directly because the group's change listener is not attached yet when
            // setChecked runs here.
            switch (sleepSubcat){
                case 1:
                    rb_deepSleep.setChecked(true);
                    x = rb_deepSleep.getTag().toString();
                    break;
                case 2:
                    rb_goodSleep.setChecked(true);
                    x = rb_goodSleep.getTag().toString();
                    break;
                case 3:
                    rb_awfulSleep.setChecked(true);
                    x = rb_awfulSleep.getTag().toString();
                    break;
                case 4:
                    rb_noSleep.setChecked(true);
                    x = rb_noSleep.getTag().toString();
                    break;
                case 5:
                    rb_mixedSleep.setChecked(true);
                    x = rb_mixedSleep.getTag().toString();
                    break;
                default:
                    break;
            }
        }
            /*Sleep Icon Selection ends*/

        /*Mood Icon Selection*/
        if(moodSubcat != 0){
            // Mood codes map as 1 awesome, 2 livened up, 3 good, 4 fatigued and 5 passed out. The
            // matching button's drawable is replaced rather than the button being checked, and y
            // takes its tag so that a save keeps the mood.
            switch (moodSubcat){
                case 1:
                    rb_awesome.setButtonDrawable(R.drawable.dj2_mood_awesome);
                    y = rb_awesome.getTag().toString();
                    break;
                case 2:
                    rb_livenedUp.setButtonDrawable(R.drawable.dj2_mood_livenedup);
                    y = rb_livenedUp.getTag().toString();
                    break;
                case 3:
                    rb_good.setButtonDrawable(R.drawable.dj2_mood_good);
                    y = rb_good.getTag().toString();
                    break;
                case 4:
                    rb_fatigue.setButtonDrawable(R.drawable.dj2_mood_fatiqued);
                    y = rb_fatigue.getTag().toString();
                    break;
                case 5:
                    rb_passedOut.setButtonDrawable(R.drawable.dj2_mood_passedout);
                    y = rb_passedOut.getTag().toString();
                    break;
                default:
                    break;
            }
        }

        /*Mood Icon Selection ends*/

        btn_addToJourney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves only when a sleep or a mood is selected. An empty or null emotion uuid is
                // replaced by a random UUID, so new entries get one and edited entries keep
                // theirs.
                if(x != null || y != null){
                    if(emotionUuid == null || emotionUuid.equalsIgnoreCase("")) {
                        emotionUuid = String.valueOf(UUID.randomUUID());
                    }
                    sleepAndMoodModel.setEmotion_uuid(emotionUuid);

                    // The note event is logged whenever the field exists, even for an empty note.
                    if(UserSleepAndMoodFragment.this.et_notes != null) {
                        FireBaseLogEvents.loggingEvent("Notes", null);
                        sleepAndMoodModel.setNote(UserSleepAndMoodFragment.this.et_notes.getText().toString());
                    }
                    else {
                        sleepAndMoodModel.setNote("");
                    }


                    // Category numbers are fixed: 1 marks the sleep part and 2 marks the mood
                    // part. A rating left unselected keeps its category and gets sub-category 0.
                    sleepAndMoodModel.setSleep_category(1);
                    if(x != null) {
                        FireBaseLogEvents.loggingEvent("Sleep_Update", null);
                        // The tag text becomes the sub-category, so a tag of "3" is stored as 3; a
                        // non-numeric tag would throw NumberFormatException.
                        sleepAndMoodModel.setSleep_sub_category(Integer.parseInt(x));
                    }
                    else {
                        sleepAndMoodModel.setSleep_sub_category(0);
                    }
                    sleepAndMoodModel.setMood_category(2);
                    if(y != null) {
                        FireBaseLogEvents.loggingEvent("Mood_Update", null);
                        sleepAndMoodModel.setMood_sub_category(Integer.parseInt(y));
                    }
                    else {
                        sleepAndMoodModel.setMood_sub_category(0);
                    }


                    // Ties the entry to the signed-in user's uuid from MeSession. entryId is 0
                    // when no id argument was passed. persist receives the application context and
                    // true.
                    sleepAndMoodModel.setUuid(MeSession.currentUserModel.getU_uuid());
                    sleepAndMoodModel.setId(entryId);
                    sleepAndMoodModel.persist(getActivity().getApplicationContext(), true);

                    // Without sDate or sDate1, the fragment is removed right after saving and
                    // MyJourneyActivity opens, carrying month. In the other modes the success
                    // animation shows and the fragment leaves after DISPLAY_LENGTH, just as
                    // goBackAction does.
                    if(sDate1 == null && sDate == null) {
                        getFragmentManager().beginTransaction().remove(UserSleepAndMoodFragment.this).commit();
                        Bundle b = new Bundle();

                        b.putString("month", month);

                        Intent intent = new Intent(getActivity().getApplicationContext(), MyJourneyActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // The receiver must read the Bundle extra "Month" and then the "month"
                        // string inside it.
                        intent.putExtra("Month",b);
                        startActivity(intent);

                    }
                    else {
                        userEmoLyt.setVisibility(View.GONE);
                        startSuccessAnimation();
                        successAnimLyt.setVisibility(View.VISIBLE);

                        exitRunnable = new Runnable() {
                            @Override
                            public void run() {
                                String toDrink = sDate;
                                FragmentTransaction trans = getFragmentManager().beginTransaction();

                                if(toDrink != null) {
                                    trans.remove(UserSleepAndMoodFragment.this).commit();
                                }
                                else {
                                    trans.remove(UserSleepAndMoodFragment.this).commit();
                                    Intent i = new Intent(getActivity().getApplicationContext(), DrinkDaysCalendarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }
                            }
                        };
                        handler.postDelayed(exitRunnable, DISPLAY_LENGTH);
                    }
                }
                else
                    Toast.makeText(getActivity().getApplicationContext(), "Please record either 'Sleep' or 'Mood' to add to My Journey",Toast.LENGTH_SHORT).show();
            }
        });


        // Dismisses without saving and follows the same routes as the close icon.
        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackAction();
            }
        });

        // Each change stores the selected button's tag in x. Ids not listed, including -1 when the
        // check is cleared, leave x unchanged.
        rg_sleep.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_deepSleep:
                        x = rb_deepSleep.getTag().toString();
                       break;
                    case R.id.rb_goodSleep:
                        x = rb_goodSleep.getTag().toString();
                        break;
                    case R.id.rb_mixedSleep:
                        x = rb_mixedSleep.getTag().toString();
                        break;
                    case R.id.rb_awfulSleep:
                        x = rb_awfulSleep.getTag().toString();
                        break;
                    case R.id.rb_noSleep:
                        x = rb_noSleep.getTag().toString();
                        break;
                    default:
                        break;
                }
            }
        });

        // Mirrors the sleep listener for the mood group and writes y.
        rg_mood.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_awesome:
                        y = rb_awesome.getTag().toString();
                        break;
                    case R.id.rb_livenedUp:
                        y = rb_livenedUp.getTag().toString();
                        break;
                    case R.id.rb_good:
                        y = rb_good.getTag().toString();
                        break;
                    case R.id.rb_fatigue:
                        y = rb_fatigue.getTag().toString();
                        break;
                    case R.id.rb_passedOut:
                        y = rb_passedOut.getTag().toString();
                        break;
                    default:
                        break;
                }
            }
        });

        // The star animation runs only when didDrink is 1. Posting defers its setup until after
        // onCreateView has returned the view.
        if(this.didDrink == 1) {
            usmLav = rootView.findViewById(R.id.usm_lav);

            new Handler().post(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    usmLav.setAnimation("star_success.json");
                    usmLav.setRepeatMode(ValueAnimator.INFINITE);
                    // Jumps to frame 120 before playback, then loops.
                    usmLav.setFrame(120);
                    usmLav.loop(true);
                    usmLav.playAnimation();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending exit runnable and anything else posted on this handler, so none of it
        // runs against a destroyed view. The animation posts made through separate new Handler
        // instances are not cleared here.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }



}
