/*
 * Builds an alcohol-use questionnaire screen as a fragment and scores it. onCreateView loads the
 * questions from AuditQuestionnaireBL and adds a hidden header for the last stored score. It then
 * adds one card per question, holding a RadioGroup whose buttons carry each option's points. When
 * the host intent has an "EditAuditByUuid" extra, the stored record's comma-separated points
 * preselect the answers. The score button copies the checked points into auditOptionsBL.audHM,
 * sums them, inserts or updates a ToolsHistoryModel, and shows a dialog whose OK button decides
 * the next screen.
 */
package com.milario.prilelix.user.assessment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.milario.prilelix.ACAlcoholUnitMeaningFragment;
import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.assessments.bl.AuditOptionsBL;
import com.milario.prilelix.assessments.bl.AuditQuestionnaireBL;
import com.milario.prilelix.assessments.bl.ToolsHistorybl;
import com.milario.prilelix.assessments.model.AuditOptionsModel;
import com.milario.prilelix.assessments.model.AuditQuestionnaireModel;
import com.milario.prilelix.assessments.model.ToolsHistoryModel;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.activity.AlcoDiaryRollingCalActivity;
import com.milario.prilelix.utilities.AssessmentHelper;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.ViewStyle;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * The fields carry state from view building into the score button's listener and the dialog
 * callback, so they must be set in onCreateView before any click can arrive.
 */
public class AuditActivity extends Fragment {

    AuditQuestionnaireBL auditQuestionnaireBL;
    /**
     * Questions in display order; position i here lines up with position i of selectedOptions and
     * of the saved options string.
     */
    public List<AuditQuestionnaireModel> auditQuestionModel = null;
    AuditOptionsBL auditOptionsBL;
    /**
     * Non-null only in edit mode; it then receives the new answers and score instead of a new
     * record being inserted.
     */
    ToolsHistoryModel editedHistory = null;
    /**
     * Read from the "diary" extra in edit mode and passed back to the rolling calendar screen when
     * the dialog is confirmed.
     */
    int diaryId = 0;
    View scoreDivider;
    TypefacedTextView previousScoreView;
    /**
     * Stored points per question from the edited record, split on commas, or null when a new audit
     * is being taken.
     */
    String[] selectedOptions = null;
    Activity activity;
    /**
     * Kept as a field so the dialog's OK callback can read its nudge flag after the listener that
     * built it has returned.
     */
    ToolsHistoryModel newHistory = null;
    /**
     * Set to true when a persona message was produced for a new record, and to false when the
     * 180-day rule skipped it.
     */
    boolean personaAssigned;

    /**
     * The context argument is not used; a fresh fragment with no arguments is returned each time.
     */
    public static Fragment newInstance(Context context){
        AuditActivity auditActivity = new AuditActivity();
        return auditActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored because most views below are built with this reference rather than getActivity().
        this.activity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the returned root gets default layout
        // parameters from the host.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.audit, null);


        // Edit mode depends on the hosting activity's intent, not on fragment arguments, so the
        // same extras decide the mode on every view creation.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null && b.getString("EditAuditByUuid") != null) {
            String toolUuid = b.getString("EditAuditByUuid");
            diaryId = b.getInt("diary");
            editedHistory = new ToolsHistorybl(getActivity()).getToolsHistoryByUuid(toolUuid);
            // For example, a stored "4,-1,2" gives ["4","-1","2"], so question 1 had 4 points,
            // question 2 had no answer and question 3 had 2 points.
            selectedOptions = editedHistory.getH_t_options().split(",");
        }

        LinearLayout  layoutContainer = (LinearLayout)root.findViewById(R.id.audit_layout_container);

        try {
            // getLastAuditScore can throw ParseException; in that case the header and divider are
            // not added at all, and the exception is reported to analytics.
            ToolsHistoryModel toolsHistoryModel = new ToolsHistorybl(getActivity()).getLastAuditScore();

            // The header is created hidden and added first, so it sits above the questions; the
            // score listener later reuses this view to show the newly saved score.
            previousScoreView = new TypefacedTextView(getActivity());
            previousScoreView.setTypeface(TypefacedTextView.createTypeface(getActivity(), TypefacedTextView.VAG_REGULAR));
            previousScoreView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            previousScoreView.setTextColor(Color.RED);
            previousScoreView.setTextSize(16);
            // Horizontal padding of 10 density-independent units, scaled by
            // CurrentStatus.displayDensity (20 px at a density of 2.0).
            previousScoreView.setPadding((int) (10 * CurrentStatus.displayDensity), 0, (int) (10 * CurrentStatus.displayDensity), 0);
            previousScoreView.setGravity(Gravity.CENTER);
            previousScoreView.setVisibility(View.GONE);
            layoutContainer.addView(previousScoreView);

            scoreDivider = new View(activity);
            scoreDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (5 * CurrentStatus.displayDensity)));
            scoreDivider.setVisibility(View.GONE);
            layoutContainer.addView(scoreDivider);

            if (toolsHistoryModel!= null) {
                // The text reads: previous-score label, the score, a second label, then the
                // record's date in simpleDateDisplayFormat.
                previousScoreView.setText(getResources().getString(R.string.AUDIT_PREVIOUS_SCORE_1) + " " + toolsHistoryModel.getScore() + " " + getResources().getString(R.string.AUDIT_PREVIOUS_SCORE_2) + " " + PrileLixProperties.simpleDateDisplayFormat.format(toolsHistoryModel.getH_date_time()));
                previousScoreView.setVisibility(View.VISIBLE);
                scoreDivider.setVisibility(View.VISIBLE);
            }

        } catch (ParseException ex) {
            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), ex);
        }

        auditQuestionnaireBL = new AuditQuestionnaireBL(getActivity());
        auditOptionsBL = new AuditOptionsBL(getActivity());
        auditQuestionModel = auditQuestionnaireBL.getAuditQuestionList();

        // Each question is built inside its own try block, so an exception while building one card
        // drops only that card and reports it to analytics.
        for (int i = 0 ; i < auditQuestionModel.size(); i++) {
            AuditQuestionnaireModel auditQuestionModel1= auditQuestionModel.get(i);
            try {
                LinearLayout layout1 = new LinearLayout(activity);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.setMargins(30, 10, 30, 5);
                layout1.setLayoutParams(param);
                layout1.setBackgroundColor(Color.WHITE);
                layout1.setOrientation(LinearLayout.VERTICAL);
                TypefacedTextView questionView = new TypefacedTextView(activity);
                questionView.setTypeface(TypefacedTextView.createTypeface(getActivity(), TypefacedTextView.VAG_REGULAR));
                LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                labelParam.setMargins(10, 10, 10, 10);
                questionView.setLayoutParams(labelParam);
                questionView.setPadding(10, 10, 10, 10);
                questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                questionView.setText(auditQuestionModel1.getId() + ". " +auditQuestion(auditQuestionModel1.getId()));
                questionView.setTextColor(Color.BLACK);
                // Question 2 does not go straight into the card; below, it is placed in a
                // RelativeLayout next to an info icon.
                if (auditQuestionModel1.getId() != 2) {
                    layout1.addView(questionView);
                }

                if (auditQuestionModel1.getId() == 2) {
                    RelativeLayout imgLayout = new RelativeLayout(activity);
                    imgLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.chart_info_icon);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the icon replaces the whole host content with the
                            // unit-meaning fragment and adds the step to the back stack, so Back
                            // returns to the questionnaire with its views intact.
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment newFragment = new ACAlcoholUnitMeaningFragment(1.0F);
                            ft.replace(android.R.id.content, newFragment,"UNITS_MEANING_FRAGMENT");
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    });

                    // The icon is pinned to the bottom-right corner of the question row, so it
                    // lines up with the last line of a wrapped question.
                    RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imgParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    imgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imgParam.topMargin = 10;
                    imgParam.rightMargin = 25;
                    imageView.setLayoutParams(imgParam);
                    imgLayout.addView(questionView);
                    imgLayout.addView(imageView);

                    layout1.addView(imgLayout);
                }


                LinearLayout linearLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams squareLayoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setPadding((int) (10 * CurrentStatus.displayDensity), (int) (10 * CurrentStatus.displayDensity), (int) (10 * CurrentStatus.displayDensity), (int) (10 * CurrentStatus.displayDensity));

                linearLayout.setLayoutParams(squareLayoutParam);

                RadioGroup radioGroup = new RadioGroup(activity);
                RadioGroup.LayoutParams paramsCompetitor = new RadioGroup.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                radioGroup.setLayoutParams(paramsCompetitor);
                paramsCompetitor.setMargins(20, 0, 20, 10);
                // The tag (the question id) becomes the key in audHM; the id is the question id
                // plus 65, so question 3 gets id 68, and the score listener finds the group again
                // by that id.
                radioGroup.setTag(auditQuestionModel1.getId());
                radioGroup.setId(auditQuestionModel1.getId() + 65);
                radioGroup.setOrientation(RadioGroup.VERTICAL);

                // optionId here holds the stored points for this question, or -1 when not editing;
                // a stored "-1" also parses to -1 and leaves every button unchecked.
                int optionId = -1;
                if (selectedOptions != null && selectedOptions.length > 0){
                  // Index i assumes the saved string lists one entry per question in the same
                  // order as auditQuestionModel.
                  optionId  = Integer.parseInt(selectedOptions[i]);
                }

                for (int j = 0; j < auditQuestionModel1.getOptions().size(); j++) {
                    AuditOptionsModel option = (AuditOptionsModel) auditQuestionModel1.getOptions().get(j);
                    final RadioButton optionButton = new RadioButton(activity);
                    final LinearLayout.LayoutParams paramsOther = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsOther.gravity = Gravity.CENTER;
                    optionButton.setLayoutParams(paramsOther);
                    // Each button's view id is the option id, which is what
                    // getCheckedRadioButtonId returns and what the score listener looks up.
                    optionButton.setId(option.getOptionId());
                    optionButton.setTypeface(TypefacedTextView.createTypeface(getActivity(), TypefacedTextView.VAG_REGULAR));
                    // Labels come from auditOption using the option's position j, not its id, so
                    // the order of getOptions() must match the label sets.
                    optionButton.setText(auditOption(auditQuestionModel1.getId(), j));
                    optionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    optionButton.setButtonDrawable(R.drawable.audit_tool_radiobutton);
                    // The preselected button is the one whose points equal the stored value; for
                    // example, a stored 2 checks the option worth 2 points.
                    if (optionId < 0){
                        optionButton.setChecked(false);
                    } else if(optionId == option.getOptionPoints()){
                        optionButton.setChecked(true);
                    } else {
                        optionButton.setChecked(false);
                    }

                    // The tag holds the option's points; the score listener reads it as the value
                    // to store and sum.
                    optionButton.setTag(option.getOptionPoints());
                    optionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checking the button explicitly on click makes the RadioGroup record
                            // it as the checked button.
                            optionButton.setChecked(true);
                        }
                    });
                    radioGroup.addView(optionButton);
                }
                linearLayout.addView(radioGroup);
                layout1.addView(linearLayout);
                layoutContainer.addView(layout1);

                View separator = new View(activity);
                // A 5-unit spacer follows each card to separate consecutive questions.
                separator.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(5 * CurrentStatus.displayDensity)));
                layoutContainer.addView(separator);

            } catch (Exception e) {
                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), e);
            }
        }


        View separatorDivider = new View(activity);
        // A 20-unit shadow strip separates the last question from the score button.
        separatorDivider.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (20 * CurrentStatus.displayDensity)));
        separatorDivider.setBackground(getResources().getDrawable(R.drawable.shadow));
        layoutContainer.addView(separatorDivider);

        Button scoreButton = ViewStyle.assessment_score_button(getActivity());
        scoreButton.setTypeface(TypefacedTextView.createTypeface(getActivity(), TypefacedTextView.VAG_REGULAR));
        scoreButton.setTextColor(getResources().getColor(R.color.help_start));
        scoreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        scoreButton.setText(getResources().getString(R.string.SCORE));

        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringBuilder audit_ids = new StringBuilder();

                // Each question's RadioGroup is looked up in the activity by id and, if one button
                // is checked, its points are stored in audHM under the question id; an unchecked
                // group returns -1 and is skipped, so any value put on an earlier tap stays in the
                // map.
                for (int optionId = 0; optionId < auditQuestionModel.size(); optionId++) {
                    AuditQuestionnaireModel auditQuestionModel1= auditQuestionModel.get(optionId);

                    RadioGroup grp = (RadioGroup) getActivity().findViewById(auditQuestionModel1.getId() + 65);
                    int selectedId = grp.getCheckedRadioButtonId();

                    if (selectedId > -1) {
                        RadioButton optionButton = (RadioButton) getActivity().findViewById(selectedId);
                        auditOptionsBL.audHM.put((Integer) grp.getTag(), (Integer) optionButton.getTag());

                    }

                }

                // Becomes true if at least one question has a value; with none, a toast is shown
                // and nothing is saved.
                boolean isAnswered = false;

                // Builds one entry per question in list order, using "-1" for questions without a
                // value in audHM; for example, answers of 4, none and 2 give "4,-1,2," before the
                // trailing comma is removed.
                for (int optionId = 0; optionId < auditQuestionModel.size(); optionId++) {
                    if (auditOptionsBL.audHM.get(auditQuestionModel.get(optionId).getId()) != null) {
                        audit_ids.append(auditOptionsBL.audHM.get(auditQuestionModel.get(optionId).getId()));
                        isAnswered = true;
                    } else {
                        audit_ids.append("-1");
                    }
                    audit_ids.append(",");
                }
                // Drops the comma appended after the last entry.
                audit_ids.deleteCharAt(audit_ids.length() - 1);

                if (isAnswered) {
                    // Only answered questions are in audHM, so the "-1" placeholders never lower
                    // the score; answers of 4 and 2 give 6.
                    int score = 0;
                    for (Integer points : auditOptionsBL.audHM.values()) {
                        score += points;
                    }

                    String messageStr = null;
                    // Set only when a new history entry was inserted
                    Object insertResult = null;

                    ToolsHistoryModel lastNudgeAudit = null;
                    try {
                        // The latest nudge audit drives both the 180-day rule for new records and
                        // the choice of persona method when editing; a ParseException leaves it
                        // null.
                        lastNudgeAudit = new ToolsHistorybl(getActivity()).getLastNudgeAuditScoreForPersona();
                    } catch (ParseException ex) {
                        new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), ex);
                    }

                    if (editedHistory == null){
                        // A new record gets the current user, the current time, tool id 2, the
                        // summed score, the options string and a fresh UUID.
                        newHistory = new ToolsHistoryModel();
                        newHistory.setUser_id(MeSession.currentUserModel.getU_id());
                        newHistory.setH_date_time(new Date());
                        newHistory.setH_tool_id(2);
                        newHistory.setScore(score);
                        newHistory.setH_t_options(audit_ids.toString());
                        String toolUuid = CurrentStatus.generateUuid(activity);
                        newHistory.setUuid(toolUuid);

                        // A new persona is assigned when there is no earlier nudge audit or when
                        // it is more than 180 whole days old; for example, 200 days gives 200 >
                        // 180 and a new persona, while exactly 180 days does not.
                        boolean assignNewPersona = true;
                        if (lastNudgeAudit != null){
                            Date currentDate = new Date();
                            long diff = currentDate.getTime() - lastNudgeAudit.getH_date_time().getTime();
                            // Milliseconds are divided by 86,400,000 and truncated, so 180 days
                            // and 23 hours still counts as 180.
                            int daysInBetween = (int) (diff / (1000 * 60 * 60 * 24));
                            if (daysInBetween > 180){
                                assignNewPersona = true;
                            }else{
                                assignNewPersona = false;
                            }
                        }else{
                            assignNewPersona = true;
                        }

                        if (assignNewPersona){
                            // The nudge flag is set before currentAlcoPersona is called, so the
                            // helper receives the record already marked.
                            newHistory.setIs_for_nudge(1);
                            try {
                                messageStr = new AssessmentHelper().currentAlcoPersona(getActivity(), newHistory);
                                personaAssigned = true;
                                // For anonymous users, the new record's UUID is saved in the
                                // default shared preferences under "anonymousUserAuditUUID".
                                if (MeSession.currentUserModel.getU_logged_src().equalsIgnoreCase("anonymous")){
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                    editor.putString("anonymousUserAuditUUID", newHistory.getUuid());
                                    editor.commit();
                                }

                            } catch (ParseException ex) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), ex);
                            }
                        }else{
                            personaAssigned = false;
                            // Records inside the 180-day window are saved with nudge flag 0 and
                            // get the fixed regular-test message instead of a persona.
                            newHistory.setIs_for_nudge(0);
                            messageStr = getResources().getString(R.string.AUDIT_REGULAR_TEST);
                        }

                        // The insert result is kept only to decide below whether to refresh the
                        // previous-score header.
                        insertResult = new ToolsHistorybl(activity).insertToolsHistory(newHistory);
                    } else {
                        // Editing replaces only the options and score; the record's date, UUID and
                        // nudge flag are kept as stored.
                        editedHistory.setH_t_options(audit_ids.toString());
                        editedHistory.setScore(score);

                        if(editedHistory.getIs_for_nudge() == 1){
                            try {
                                // If the edited record is the latest nudge audit,
                                // currentAlcoPersona is used; any older nudge record goes through
                                // userAlcoPersona instead.
                                if (lastNudgeAudit != null && lastNudgeAudit.getUuid().equalsIgnoreCase(editedHistory.getUuid())) {
                                    messageStr = new AssessmentHelper().currentAlcoPersona(getActivity(), editedHistory);
                                }else{
                                    messageStr = new AssessmentHelper().userAlcoPersona(getActivity(), editedHistory);
                                }
                            } catch (ParseException ex) {
                                new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), ex);
                            }

                        }else{
                            messageStr = getResources().getString(R.string.AUDIT_REGULAR_TEST);
                        }
                        new ToolsHistorybl(activity).updateToolsHistory(editedHistory);
                    }

                    // Only a successful insert refreshes the header, by re-reading the last score
                    // from storage; edits leave the header unchanged.
                    if (insertResult != null){
                        try {
                            ToolsHistoryModel toolsHistoryModel = new ToolsHistorybl(getActivity()).getLastAuditScore();
                            if (toolsHistoryModel != null) {

                                previousScoreView.setText(getResources().getString(R.string.AUDIT_PREVIOUS_SCORE_1) + " " + toolsHistoryModel.getScore() + " " + getResources().getString(R.string.AUDIT_PREVIOUS_SCORE_2) + " " + PrileLixProperties.simpleDateDisplayFormat.format(toolsHistoryModel.getH_date_time()));
                                previousScoreView.setVisibility(View.VISIBLE);
                                scoreDivider.setVisibility(View.VISIBLE);
                            }

                        } catch (ParseException ex) {
                            new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(getActivity(), ex);
                        }
                    }


                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            activity);
                    // The title shows the summed score, and the message is the persona or
                    // regular-test text chosen above.
                    alertDialogBuilder.setTitle(getResources().getString(R.string.ALCODIARY_AUDIT_SCORE) + " " + score + " !");

                    alertDialogBuilder.setMessage(messageStr).setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = null;
                                    // A new nudge record leads to the home screen with reason
                                    // "Profile"; a new regular record only closes the dialog; an
                                    // edited record returns to the rolling calendar with the saved
                                    // diary id.
                                    if (editedHistory == null) {
                                        if (newHistory.getIs_for_nudge() == 1){
                                            intent = new Intent(getActivity(), ACHomeActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("reason", "Profile");
                                        }else{
                                            dialog.cancel();
                                            return;
                                        }
                                    }else{
                                        intent = new Intent(getActivity(), AlcoDiaryRollingCalActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("diary", diaryId);
                                    }

                                    startActivity(intent);
                                    dialog.cancel();
                                    // The host activity is finished after starting the next
                                    // screen, so Back does not return to the questionnaire.
                                    getActivity().finish();
                                    return;
                                }
                            });

                    alertDialogBuilder.show();

                } else {
                    Toast toast = Toast.makeText(activity, getResources().getString(R.string.AUDIT_ERROR_MSG), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        layoutContainer.addView(scoreButton);

        return root;
    }

    /**
     * Maps question ids 1 to 10 to their string resources; any other id returns null.
     */
    private String auditQuestion(int id) {
        String str = null;

        switch (id) {
            case 1:
                str = getResources().getString(R.string.AUDIT_Q1);
                break;
            case 2:
                str = getResources().getString(R.string.AUDIT_Q2);
                break;
            case 3:
                str = getResources().getString(R.string.AUDIT_Q3);
                break;
            case 4:
                str = getResources().getString(R.string.AUDIT_Q4);
                break;
            case 5:
                str = getResources().getString(R.string.AUDIT_Q5);
                break;
            case 6:
                str = getResources().getString(R.string.AUDIT_Q6);
                break;
            case 7:
                str = getResources().getString(R.string.AUDIT_Q7);
                break;
            case 8:
                str = getResources().getString(R.string.AUDIT_Q8);
                break;
            case 9:
                str = getResources().getString(R.string.AUDIT_Q9);
                break;
            case 10:
                str = getResources().getString(R.string.AUDIT_Q10);
                break;
        }
        return str;
    }

    /**
     * Picks an option label by question id and option position: set A for question 1, set B for
     * question 2, the three-entry set D for questions 9 and 10, and otherwise set A's first label
     * followed by set C; a position outside a set returns null.
     */
    private String auditOption(int qId, int optionId) {
        String str = null;
        if (qId == 1) {
            switch (optionId) {
                case 0:
                    str = getResources().getString(R.string.AUDIT_SET_A_1);
                    break;
                case 1:
                    str = getResources().getString(R.string.AUDIT_SET_A_2);
                    break;
                case 2:
                    str = getResources().getString(R.string.AUDIT_SET_A_3);
                    break;
                case 3:
                    str = getResources().getString(R.string.AUDIT_SET_A_4);
                    break;
                case 4:
                    str = getResources().getString(R.string.AUDIT_SET_A_5);
                    break;
            }
            return str;
        } else if (qId == 2) {
            switch (optionId) {
                case 0:
                    str = getResources().getString(R.string.AUDIT_SET_B_1);
                    break;
                case 1:
                    str = getResources().getString(R.string.AUDIT_SET_B_2);
                    break;
                case 2:
                    str = getResources().getString(R.string.AUDIT_SET_B_3);
                    break;
                case 3:
                    str = getResources().getString(R.string.AUDIT_SET_B_4);
                    break;
                case 4:
                    str = getResources().getString(R.string.AUDIT_SET_B_5);
                    break;
            }
            return str;
        } else if (qId == 9) {
            switch (optionId) {
                case 0:
                    str = getResources().getString(R.string.AUDIT_SET_D_1);
                    break;
                case 1:
                    str = getResources().getString(R.string.AUDIT_SET_D_2);
                    break;
                case 2:
                    str = getResources().getString(R.string.AUDIT_SET_D_3);
                    break;
            }
            return str;
        } else if (qId == 10) {
            switch (optionId) {
                case 0:
                    str = getResources().getString(R.string.AUDIT_SET_D_1);
                    break;
                case 1:
                    str = getResources().getString(R.string.AUDIT_SET_D_2);
                    break;
                case 2:
                    str = getResources().getString(R.string.AUDIT_SET_D_3);
                    break;
            }
            return str;
        } else {
            switch (optionId) {
                case 0:
                    str = getResources().getString(R.string.AUDIT_SET_A_1);
                    break;
                case 1:
                    str = getResources().getString(R.string.AUDIT_SET_C_1);
                    break;
                case 2:
                    str = getResources().getString(R.string.AUDIT_SET_C_2);
                    break;
                case 3:
                    str = getResources().getString(R.string.AUDIT_SET_C_3);
                    break;
                case 4:
                    str = getResources().getString(R.string.AUDIT_SET_C_4);
                    break;
            }
            return str;
        }
    }
}
