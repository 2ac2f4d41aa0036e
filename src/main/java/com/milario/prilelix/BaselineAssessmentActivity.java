/*
 * Runs the drinking questionnaire: it downloads questions, options, metrics and percentages, steps
 * the user through questions one at a time, then posts the answers and a computed cost. onCreate
 * fetches the data and, unless in edit mode, shows a welcome dialog before startBaselineAssessment
 * shows the first question. The static fields are state shared with the next-button handler, the
 * drink list adapter and BaselineOption. questionHistory records the path, and submission later
 * sends only the questions on it.
 */
package com.milario.prilelix;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.AlertDialogHelper;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.JSONHandler;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaselineAssessmentActivity extends FragmentActivity {

	private TypefacedTextView question;
	private ListView options;
	private LinearLayout questionHolder;
	private TypefacedTextView chooseTxt;
	
	/**
	 * Target of the next button; when blank, the next click submits instead of asking another
	 * question.
	 */
	static String currentQuestionUuid = "";
	
	static List<BaselineQuestion> questions;
	static List<BaselineOption> allOptions;
	/**
	 * Parsed before questions, because BaselineOption.initWithJson resolves its id lists against
	 * these two lists.
	 */
	static List<BaselineMetric> metrics;
	static List<BaselinePercentage> percentages;
	
	static TypefacedTextView nextButton;
	/**
	 * Path of asked question uuids: askQuestion pushes, onBackPressed pops, and submission skips
	 * any question not on it.
	 */
	static Stack<String> questionHistory;
	/**
	 * Replaced by every askQuestion and kept static so the drink list adapter can refresh it after
	 * a delete.
	 */
	static BaselineOptionsAdapter optionsAdapter;
	/**
	 * Must be true for the next button to advance.
	 */
	static boolean optionSelected = false;

	/**
	 * Pushes before rendering, so every shown question is on the path. The stored question is
	 * found by indexOf with a probe holding only the uuid, so lookup depends on BaselineQuestion's
	 * equals; a uuid not in the list gives -1 and get throws.
	 */
	private void askQuestion(String questionUuid) {
		questionHistory.push(questionUuid);
		BaselineQuestion question = new BaselineQuestion();
		question.setQuestionUuid(questionUuid);
		BaselineQuestion questionObj = BaselineAssessmentActivity.questions.get(BaselineAssessmentActivity.questions.indexOf(question));
		this.question.setText(questionObj.getQuestion());
		
		// The prompt shows only on type 1 questions.
		if(questionObj.getType() != 1){
			chooseTxt.setVisibility(View.GONE);
		} else {
			chooseTxt.setVisibility(View.VISIBLE);
		}
		
		optionsAdapter = new BaselineOptionsAdapter(BaselineAssessmentActivity.this, questionObj);
		options.setAdapter(optionsAdapter);
		optionsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Synchronous fetch that rebuilds all four static lists on a success status. On any other
	 * status or an exception it shows the alert and leaves the lists as they were, so
	 * startBaselineAssessment shows nothing if they were never loaded.
	 */
	private void requestBaselineAssessmentQuestions() {
		try {
			JSONObject responseJSON = HttpRequester.HttpGetRequest(BaselineAssessmentActivity.this, "https://api.example/clinical/getBaselineAssessmentQuestions", null, true, true);
			if(responseJSON.getString("status").equals("success")){
				questions = new ArrayList<BaselineQuestion>();
				allOptions = new ArrayList<BaselineOption>();
				metrics = new ArrayList<BaselineMetric>();
				percentages = new ArrayList<BaselinePercentage>();
				
				JSONArray metricsArray = JSONHandler.getJSONValue(responseJSON, "metrics", JSONArray.class);
				for(int i=0; i<metricsArray.length(); i++){
					JSONObject metricObj = metricsArray.getJSONObject(i);
					BaselineMetric metric = new BaselineMetric();
					metric.initWithJson(metricObj);
					metrics.add(metric);
				}
				
				JSONArray percentagesArray = JSONHandler.getJSONValue(responseJSON, "percentages", JSONArray.class);
				for(int i=0; i<percentagesArray.length(); i++){
					JSONObject percentageObj = percentagesArray.getJSONObject(i);
					BaselinePercentage percentage = new BaselinePercentage();
					percentage.initWithJson(percentageObj);
					percentages.add(percentage);
				}
				
				// Options land both in allOptions and in their own question's list.
				JSONArray baselineQuestions = responseJSON.getJSONArray("questions");
				for(int i=0; i<baselineQuestions.length(); i++){
					JSONObject questionObj = baselineQuestions.getJSONObject(i);
					BaselineQuestion question = new BaselineQuestion();
					List<BaselineOption> optionList = new ArrayList<BaselineOption>();
					question.initWithJson(questionObj);
					questions.add(question);
					JSONArray optionsArray = JSONHandler.getJSONValue(questionObj, "options", JSONArray.class);
					for(int j=0; j<optionsArray.length(); j++){
						JSONObject optionObj = optionsArray.getJSONObject(j);
						BaselineOption option = new BaselineOption();
						option.initWithJson(optionObj);
						allOptions.add(option);
						optionList.add(option);
					}
					question.setOptions(optionList);
				}
			} else {
				AlertDialogHelper.alertCountryInfoReq(BaselineAssessmentActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialogHelper.alertCountryInfoReq(BaselineAssessmentActivity.this);
		}
	}
	
	/**
	 * With no questions loaded, neither the first question nor the next-button handler is set up.
	 */
	private void startBaselineAssessment() {
		if(BaselineAssessmentActivity.questions != null && BaselineAssessmentActivity.questions.size() > 0){
			currentQuestionUuid = BaselineAssessmentActivity.questions.get(0).getQuestionUuid();
			askQuestion(currentQuestionUuid);
			
			nextButton = (TypefacedTextView) findViewById(R.id.tv_next);
			nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is cleared before moving on so the next question starts unselected;
					// a blank target means the path has ended.
					if(optionSelected){
						optionSelected = false;
						if(currentQuestionUuid != null && currentQuestionUuid.trim().length() > 0){
							askQuestion(currentQuestionUuid);
						} else {
							BaselineAssessmentActivity.this.submitBaselineAssessment();
						}
					} else {
						Toast.makeText(BaselineAssessmentActivity.this, "Please choose at least one option", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * Sends one entry per non-type-1 question on the path and totals calories and cost from type 4
	 * sub-options only. Calories are always saved; cost is saved only when positive but is posted
	 * as the amount even at zero.
	 */
	private void submitBaselineAssessment() {
		JSONArray responseArray = new JSONArray();
		float cal = 0;
		float avgCost = 0;
		for(BaselineQuestion question : questions){
			// only questions on the path shown to the user are sent
			if(!questionHistory.contains(question.getQuestionUuid())) continue;
			// type 1 questions carry no answer
			if(question.getType() == 1) continue;
			JSONObject questionObj = new JSONObject();
			try {
				questionObj.put("questionUuid", question.getQuestionUuid());
				if(question.getSelectedOptions() != null && question.getSelectedOptions().size() > 0){
					JSONArray optionsArray = new JSONArray();
					for(BaselineOption option : question.getSelectedOptions()){
						JSONObject optionObj = new JSONObject();
						optionObj.put("optionUuid", option.getOptionUuid());
						
						if(question.getType() == 2){	
							optionObj.put("metricId", option.getSelectedMetricId());
							double consumption;
							// A non-numeric value throws, and the catch below skips the rest of
							// this question.
							if(option.getSelectedMetricId() == 2){
								consumption = Float.parseFloat(BaselineOptionsAdapter.fractionValueConverter(option.getValue(), false));
							} else {
								consumption = Float.parseFloat(option.getValue());
							}
							optionObj.put("consumption", consumption);
							optionObj.put("percentageId", option.getSelectedPercentageId());
						}
						
						// A type 4 option is not sent itself; each of its sub-options becomes its
						// own entry.
						if(question.getType() != 4){
							optionsArray.put(optionObj);
						} else {
							// the option text holds the diary day as epoch millis
							for(BaselineOption subOption : option.getSubOptions()){
								JSONObject subOptionObj = new JSONObject();
								subOptionObj.put("optionUuid", subOption.getOptionUuid());
								subOptionObj.put("date", PrileLixProperties.dateFormat.format(new Date(Long.parseLong(option.getOption()))));
								subOptionObj.put("metricId", subOption.getSelectedMetricId());
								subOptionObj.put("percentageId", subOption.getSelectedPercentageId());
								subOptionObj.put("consumption", subOption.getSelectedMetricId() == 2 ? Float.parseFloat(BaselineOptionsAdapter.fractionValueConverter(subOption.getValue(), false)) : Float.parseFloat(subOption.getValue()));
								// The sent consumption stays unconverted; con is scaled only for
								// the totals. Example: metric 3 with consumption 2 gives con 2 ×
								// 568 = 1136.
								float con = (float) subOptionObj.getDouble("consumption");
								// convert the consumption to millilitres
								switch (subOption.getSelectedMetricId()) {
								// Unlisted metric ids, and drink names other than those checked
								// under ids 1 and 2, leave con unchanged.
								case 1:
									if(subOption.getOption().equalsIgnoreCase("Beer")){
										con = con * 440;
									} else if(subOption.getOption().equalsIgnoreCase("Cider")){
										con = con * 500;
									}
									break;
								case 2:
									if(subOption.getOption().equalsIgnoreCase("Wine")){
										con = con * 750;
									} else if(subOption.getOption().equalsIgnoreCase("Spirits")){
										con = con * 700;
									}
									break;
								case 3:
									con = con * 568;
									break;
								case 5:
									con = con * 25;
									break;
								case 6:
									con = con * 125;
									break;
								case 7:
									con = con * 175;
									break;
								case 8:
									con = con * 250;
									break;

								default:
									break;
								}
								
								int opt = -1;
								// Case-sensitive match; other names leave opt at -1 and add no
								// cost or calories.
								switch (subOption.getOption()) {
								case "Beer":
									opt = 0;
									break;
								case "Cider":
									opt = 1;
									break;
								case "Wine":
									opt = 2;
									break;
								case "Spirits":
									opt = 3;
									break;
								default:
									break;
								}
								
								// Example: Beer with con 1136 adds 0.007 × 1136 = 7.952 to avgCost
								// and 0.32 × 1136 = 363.52 to cal.
								switch (opt) {
								case 0:
									avgCost += 0.007f * con;
									cal += con * 0.32f;
									break;
								case 1:
									avgCost += 0.0025f * con;
									cal += con * 0.32f;
									break;
								case 2:
									avgCost += 0.0093f * con;
									cal += con * 0.74f;
									break;
								case 3:
									avgCost += 0.0242f * con;
									cal += con * 2.26f;
									break;
								default:
									break;
								}
									
								optionsArray.put(subOptionObj);
							}
						}
						
						// Scales only the cost summed so far, so only type 4 questions earlier in
						// the list are affected. The check uses the first selected option and runs
						// once per selected option.
						if(question.getType() == 5){
							if(question.getSelectedOptions().get(0).getOptionUuid().equals("769fc7320d9b9687e967015bbbe89ef48")){
								avgCost *= 1.25f;
							} else if(question.getSelectedOptions().get(0).getOptionUuid().equals("897771008964ed2b1a7ea539db42f1ac8")){
								avgCost *= 0.75f;
							}
						}
					}
					
					questionObj.put("options", optionsArray);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Added even if the try block failed part-way, so an entry may be partial.
			responseArray.put(questionObj);
		}
		PreferenceManager.getDefaultSharedPreferences(BaselineAssessmentActivity.this).edit().putFloat("BaselineCalories", cal).commit();
		if(avgCost > 0)
			PreferenceManager.getDefaultSharedPreferences(BaselineAssessmentActivity.this).edit().putFloat("AvgCost", avgCost).commit();
		
		HashMap<String, String> amountObj = new HashMap<String, String>();
		amountObj.put("amount", String.valueOf(avgCost));
		try {
			HttpRequester.HttpPostRequest(BaselineAssessmentActivity.this, "https://api.example/user/updateUserSettings", amountObj, true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HashMap<String, String> paramsObj = new HashMap<String, String>();
		paramsObj.put("baselineResponse", responseArray.toString());
		try {
			JSONObject responseJSON = HttpRequester.HttpPostRequest(BaselineAssessmentActivity.this, "https://api.example/clinical/userBaselineAssessmentResponse", paramsObj, true, true);
			if(responseJSON.getString("status").equals("success")){
				// Outside edit mode, success advances registration to level 1 and opens goal
				// selection; either way the screen then closes. Failure leaves it open.
				if(!getIntent().getBooleanExtra("editMode", false)){
					PreferenceManager.getDefaultSharedPreferences(BaselineAssessmentActivity.this).edit().putInt("postRegistrationLevel", 1).commit();
					Intent intent = new Intent(BaselineAssessmentActivity.this, ClinicalGoalSelection.class);
					startActivity(intent);
				}
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pops the current question, then pops the previous one and asks it again, which pushes it
	 * back. Example: path A, B, C becomes A, B with B shown. With one question on the path, back
	 * leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if(!questionHistory.isEmpty()){
			questionHistory.pop();
			if(!questionHistory.isEmpty()){
				currentQuestionUuid = "";
				optionSelected = false;
				askQuestion(questionHistory.pop());
				return;
			}
		}
		super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.baseline_assessment);
		question = (TypefacedTextView) findViewById(R.id.tv_question);
		options = (ListView) findViewById(R.id.lv_options);
		questionHolder = (LinearLayout) findViewById(R.id.ll_questionHolder);
		chooseTxt = (TypefacedTextView) findViewById(R.id.tv_chooseTxt);
		
		// Must exist before any question is asked, since askQuestion pushes onto it.
		questionHistory = new Stack<String>();
		
		requestBaselineAssessmentQuestions();

		// The welcome dialog cannot be cancelled, so its continue button is the only way to start
		// the questionnaire.
		if (!getIntent().getBooleanExtra("editMode", false)) {
			final Dialog welcomeDialog = new Dialog(BaselineAssessmentActivity.this,
					android.R.style.Theme_Light_NoTitleBar);
			welcomeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			welcomeDialog.setContentView(R.layout.welcome_page_clinical);
			welcomeDialog.setCancelable(false);
			LinearLayout continueBtn = (LinearLayout) welcomeDialog
					.findViewById(R.id.ll_continue);
			continueBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startBaselineAssessment();
					welcomeDialog.dismiss();
				}
			});
			welcomeDialog.show();
		} else { 
			startBaselineAssessment();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears references this instance set, so an older instance being destroyed leaves a
		// newer one's button and adapter alone.
		if(nextButton != null && nextButton.getContext() == this){
			nextButton = null;
			optionsAdapter = null;
		}
	}
}
