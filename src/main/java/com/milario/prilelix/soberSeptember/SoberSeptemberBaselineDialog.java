/*
 * Shows a two-question baseline survey in a dialog and posts the answers to a server. Question one
 * is a radio group whose choice goes into answer1. Question two is six checkboxes whose labels are
 * collected in selectedQ2Options by the shared onClick handler. On submit the list is joined into
 * answer2, both answers must be non-empty and the stored network flag must be true before
 * SubmitSoberSeptemberAsyncTask runs. The task posts a JSON payload with the session user's
 * credentials, and on a success status it stores two preference flags, opens
 * SoberSeptemberActivity and dismisses the dialog.
 */
package com.milario.prilelix.soberSeptember;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one handler serves all six question-two checkboxes, while the
 * submit and close buttons use their own anonymous listeners.
 */
public class SoberSeptemberBaselineDialog extends Dialog implements View.OnClickListener{

    private SharedPreferences prefs;
    /**
     * Hosting activity, used for resources, preferences, toasts, starting the next screen, and
     * running UI updates from the background task through runOnUiThread.
     */
    public Activity context;
    private RadioGroup q1Rg;
    private RadioButton q1Opt1Rb, q1Opt2Rb, q1Opt3Rb;
    private CheckBox q2Opt1cb, q2Opt2cb, q2Opt3cb, q2Opt4cb,q2Opt5cb, q2Opt6cb;
    /**
     * An empty string means unanswered, and submit refuses to proceed while either one is empty;
     * answer2 is rebuilt from scratch on every submit.
     */
    private String answer1 = "", answer2 = "";
    private Button submitBtn, closeBtn;
    private boolean checkNetwork;
    RelativeLayout progressLayout;
    /**
     * Labels of the checked question-two boxes, in the order they were checked; each click either
     * adds or removes a label, so a checked box has one entry.
     */
    ArrayList<String> selectedQ2Options;
    private String TAG  = SoberSeptemberBaselineDialog.class.getName();


    public SoberSeptemberBaselineDialog(Activity context) {
        super(context, R.style.WideDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_sober_sept_baseline);

        submitBtn = findViewById(R.id.uss_submit_btn);
        closeBtn = findViewById(R.id.uss_close_btn);
        q1Rg = findViewById(R.id.uss_q1_rg);
        q1Opt1Rb = findViewById(R.id.uss_q1_opt1);
        q1Opt2Rb = findViewById(R.id.uss_q1_opt2);
        q1Opt3Rb = findViewById(R.id.uss_q1_opt3);
        q2Opt1cb = findViewById(R.id.uss_q2_opt1);
        q2Opt2cb = findViewById(R.id.uss_q2_opt2);
        q2Opt3cb = findViewById(R.id.uss_q2_opt3);
        q2Opt4cb = findViewById(R.id.uss_q2_opt4);
        q2Opt5cb = findViewById(R.id.uss_q2_opt5);
        q2Opt6cb = findViewById(R.id.uss_q2_opt6);

        selectedQ2Options = new ArrayList<>();
        progressLayout = findViewById(R.id.progressView);

        // The arrays must hold at least three and six entries, or the setText calls below throw
        // ArrayIndexOutOfBoundsException.
        final String[] q1Options = context.getResources().getStringArray(R.array.sober_sept_q1_options);
        final String[] q2Options = context.getResources().getStringArray(R.array.sober_sept_q2_options);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        q1Opt1Rb.setText(q1Options[0]);
        q1Opt2Rb.setText(q1Options[1]);
        q1Opt3Rb.setText(q1Options[2]);

        // Checkbox labels are the option strings themselves, so the text stored in
        // selectedQ2Options and sent to the server is the resource text.
        q2Opt1cb.setText(q2Options[0]);
        q2Opt2cb.setText(q2Options[1]);
        q2Opt3cb.setText(q2Options[2]);
        q2Opt4cb.setText(q2Options[3]);
        q2Opt5cb.setText(q2Options[4]);
        q2Opt6cb.setText(q2Options[5]);

        q2Opt1cb.setOnClickListener(this);
        q2Opt2cb.setOnClickListener(this);
        q2Opt3cb.setOnClickListener(this);
        q2Opt4cb.setOnClickListener(this);
        q2Opt5cb.setOnClickListener(this);
        q2Opt6cb.setOnClickListener(this);

        // Maps the checked radio id to its option text; any other id leaves answer1 unchanged.
        q1Rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.uss_q1_opt1:
                        answer1 = q1Options[0];
                        break;
                    case R.id.uss_q1_opt2:
                        answer1 = q1Options[1];
                        break;
                    case R.id.uss_q1_opt3:
                        answer1 = q1Options[2];
                        break;
                }
            }
        });


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rebuild the comma-separated answer from the currently checked options
                answer2 = "";
                if(selectedQ2Options.size() > 0){
                    for(String s: selectedQ2Options){
                        // With selections ["A", "B"], the first pass leaves answer2 as "" and
                        // appends "A"; the second pass adds ", " and then "B", giving "A, B".
                        answer2 = answer2.equalsIgnoreCase("") ? answer2 : answer2 + ", ";
                        answer2 = answer2 + s;
                    }
                }

                Log.i("Submit Data: ", "Q1: "+ answer1 + ", Q2: "+ answer2);

                // With no box checked answer2 stays empty, so the toast below is shown instead of
                // a request.
                if(!answer1.equalsIgnoreCase("") && !answer2.equalsIgnoreCase("") ){

                    // Reads a stored flag rather than probing connectivity; if the flag was never
                    // written it defaults to false and the network dialog is shown.
                    checkNetwork = prefs.getBoolean("isNetwork",false);
                    if(checkNetwork){
                        // Made visible here on the UI thread; the task hides it again when it
                        // finishes or is cancelled.
                        progressLayout.setVisibility(View.VISIBLE);
                        new SubmitSoberSeptemberAsyncTask().execute();
                    }else {
                        NetworkSettings.networkCheckingDialogBox(context);
                    }
                }else {
                    PrileLixProperties.showToast(context,"Answer the questions to proceed.");
                }




            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * The click has already toggled the box, so isChecked reports the new state: checked adds the
     * label, and unchecked removes its first matching entry from the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.uss_q2_opt1:
                if(q2Opt1cb.isChecked()){
                    selectedQ2Options.add(q2Opt1cb.getText().toString());
                }else {
                    selectedQ2Options.remove(q2Opt1cb.getText().toString());
                }
                break;
            case R.id.uss_q2_opt2:
                if(q2Opt2cb.isChecked()){
                    selectedQ2Options.add(q2Opt2cb.getText().toString());
                }else {
                    selectedQ2Options.remove(q2Opt2cb.getText().toString());
                }
                break;
            case R.id.uss_q2_opt3:
                if(q2Opt3cb.isChecked()){
                    selectedQ2Options.add(q2Opt3cb.getText().toString());
                }else {
                    selectedQ2Options.remove(q2Opt3cb.getText().toString());
                }
                break;
            case R.id.uss_q2_opt4:
                if(q2Opt4cb.isChecked()){
                    selectedQ2Options.add(q2Opt4cb.getText().toString());
                }else {
                    selectedQ2Options.remove(q2Opt4cb.getText().toString());
                }
                break;
            case R.id.uss_q2_opt5:
                if(q2Opt5cb.isChecked()){
                    selectedQ2Options.add(q2Opt5cb.getText().toString());
                }else {
                    selectedQ2Options.remove(q2Opt5cb.getText().toString());
                }
                break;
            case R.id.uss_q2_opt6:
                if(q2Opt6cb.isChecked()){
                    selectedQ2Options.add(q2Opt6cb.getText().toString());
                }else {
                    selectedQ2Options.remove(q2Opt6cb.getText().toString());
                }
                break;
            default:break;
        }
    }



    /**
     * Runs the network post off the UI thread, so every toast, visibility change and activity
     * start is posted through context.runOnUiThread. As an inner class it reads the dialog's
     * answers and prefs directly, so they must be set before execute is called.
     */
    @SuppressLint("StaticFieldLeak")
    private class SubmitSoberSeptemberAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            if (!isCancelled()) {
                try {
                    String url_signup = "https://portal.example/userSoberSeptember/save";

                    HashMap<String, String> postParams = new HashMap<>();
                    JSONObject data = new JSONObject();
                    // Payload shape: {notification flag: true, answers: [{question: 1, answer:
                    // answer1}, {question: 2, answer: answer2}]}, with keys taken from
                    // PrileLixProperties.
                    data.put(PrileLixProperties.SYNC_SS_RECEIVE_NOTIFICATION,true);

                    JSONArray soberSeptAnsArray = new JSONArray();
                    JSONObject soberSeptBaselineAns = new JSONObject();
                    soberSeptBaselineAns.put(PrileLixProperties.SYNC_SS_QUESTION, 1);
                    soberSeptBaselineAns.put(PrileLixProperties.SYNC_SS_ANSWER, answer1);
                    soberSeptAnsArray.put(soberSeptBaselineAns);

                    // A fresh object is needed for question two, because changing the first one
                    // would also change the element already added to the array.
                    soberSeptBaselineAns = new JSONObject();
                    soberSeptBaselineAns.put(PrileLixProperties.SYNC_SS_QUESTION, 2);
                    soberSeptBaselineAns.put(PrileLixProperties.SYNC_SS_ANSWER, answer2);
                    soberSeptAnsArray.put(soberSeptBaselineAns);

                    data.put(PrileLixProperties.SYNC_SOBER_SEPT_ANSWERS,soberSeptAnsArray);

                    // The JSON goes as a string in the data field, alongside the solution type and
                    // the session user's uuid and access token; a null current user throws and
                    // lands in the catch.
                    postParams.put("data", data.toString());
                    postParams.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
                    postParams.put("uuid", MeSession.currentUserModel.getU_uuid());
                    postParams.put("access_token", MeSession.currentUserModel.getU_access_token());

                    Log.i(TAG, "doInBackground: "+data.toString());

                    // Blocks this background thread until the response comes back; the returned
                    // object drives the branch below.
                    JSONObject json1 = HttpRequester.HttpPostRequest(context, url_signup, postParams, false);
                    Log.i("ResponseJson", ": " + json1);

                    // The two preferences are set only when status equals "success", ignoring
                    // case. A null response or a missing key throws, and the exception is caught
                    // below, logged and reported to the user with a toast.
                    if (json1.getString("status").equalsIgnoreCase("success")) {
                        // Two separate edits, each applied asynchronously, and both flags end up
                        // true.
                        prefs.edit().putBoolean(PrileLixProperties.receiveSoberNotification, true).apply();
                        prefs.edit().putBoolean(PrileLixProperties.isSoberSeptember, true).apply();
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PrileLixProperties.showToast(context,"Notification enabled Successfully");
                                context.startActivity(new Intent(context, SoberSeptemberActivity.class));
                            }
                        });
                        // Closes the dialog only after a successful response; on failure it stays
                        // open so the user can submit again.
                        dismiss();
                    } else {
                        // If the response has no "error_msg", this throws and falls to the catch,
                        // which shows a general error toast.
                        final String errorMsg = json1.getString("error_msg");
                        Log.i(TAG, ":" + errorMsg);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PrileLixProperties.showToast(context,errorMsg);
                            }
                        });

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PrileLixProperties.showToast(context,"Something went wrong. Please try again.");
                        }
                    });
                }finally {
                    // Runs after a success, an error response or an exception, so the progress
                    // overlay is hidden after every completed attempt.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                // Cancelled before any work began, so nothing is posted and only the overlay is
                // hidden.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                });
            }

            // The result is not used; onPostExecute does nothing with it.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);
            // onCancelled runs on the UI thread, so the view can be changed directly here.
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

        }

    }


}
