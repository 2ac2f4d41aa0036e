/*
 * Models one answer option: its text, uuid, the uuid of the question it leads to, the user's
 * entered value, chosen metric and percentage ids, and any sub-options beneath it. initWithJson
 * reads the server fields and turns the option's metric and percentage id arrays into object
 * lists. It does this by matching against BaselineAssessmentActivity's static metrics and
 * percentages, so those must be loaded first.
 */
package com.milario.prilelix;

import com.milario.prilelix.utilities.JSONHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BaselineOption {
	private String nextQuestionUuid;
	private String option;
	private String optionUuid;
	private String value;
	private List<BaselineMetric> metrics;
	private List<BaselinePercentage> percentages;
	private List<BaselineOption> subOptions;
	private int selectedMetricId;
	private int selectedPercentageId;
	
	public BaselineOption() {
		super();
	}
	
	/**
	 * Strings and ids are copied, but the metrics, percentages and sub-option lists are shared
	 * with the source, so changing one copy's sub-options changes the other's.
	 */
	public BaselineOption(BaselineOption option) {
		this.option = option.getOption();
		this.optionUuid = option.getOptionUuid();
		this.metrics = option.getMetrics();
		this.nextQuestionUuid = option.getNextQuestionUuid();
		this.subOptions = option.getSubOptions();
		this.value = option.getValue();
		this.selectedMetricId = option.getSelectedMetricId();
		this.percentages = option.getPercentages();
		this.selectedPercentageId = option.getSelectedPercentageId();
	}

	public List<BaselineMetric> getMetrics() {
		return metrics;
	}
	public String getNextQuestionUuid() {
		return nextQuestionUuid;
	}
	public String getOption() {
		return option;
	}
	
	public String getOptionUuid() {
		return optionUuid;
	}
	
	public List<BaselinePercentage> getPercentages() {
		return percentages;
	}
	
	public int getSelectedMetricId() {
		return selectedMetricId;
	}
	public int getSelectedPercentageId() {
		return selectedPercentageId;
	}
	
	public List<BaselineOption> getSubOptions() {
		return subOptions;
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public boolean equals(Object o) {
		BaselineOption baselineOption = (BaselineOption) o;
		// Equality is by optionUuid only; List.remove and indexOf on options rely on this.
		return this.getOptionUuid().equals(baselineOption.getOptionUuid());
	}
	
	public void initWithJson(JSONObject json) {
		setNextQuestionUuid(JSONHandler.getJSONValue(json, "nextQuestionUuid", String.class));
		setOptionUuid(JSONHandler.getJSONValue(json, "optionUuid", String.class));
		setOption(JSONHandler.getJSONValue(json, "option", String.class));
		JSONArray metrics = JSONHandler.getJSONValue(json, "metrics", JSONArray.class);
		this.metrics = new ArrayList<BaselineMetric>();
		// Ids with no matching metric are dropped, and the labelled continue moves on after the
		// first match, so each id adds at most one entry. Example: ids [1, 9] with metrics 1 and 2
		// loaded give a list holding metric 1 only.
		L2:for(int i=0; i<metrics.length(); i++) {
			try {
				for(BaselineMetric metric : BaselineAssessmentActivity.metrics){
					if(metrics.getInt(i) == metric.getMetricId()){
						this.metrics.add(metric);
						continue L2;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JSONArray percentages = JSONHandler.getJSONValue(json, "percentages", JSONArray.class);
		this.percentages = new ArrayList<BaselinePercentage>();
		// Same matching for percentages; a non-integer entry is logged and skipped.
		L1:for(int i=0; i<percentages.length(); i++) {
			try {
				for(BaselinePercentage percentage : BaselineAssessmentActivity.percentages){
					if(percentages.getInt(i) == percentage.getPercentageId()){
						this.percentages.add(percentage);
						continue L1;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setMetrics(List<BaselineMetric> metrics) {
		this.metrics = metrics;
	}
	public void setNextQuestionUuid(String nextQuestionUuid) {
		this.nextQuestionUuid = nextQuestionUuid;
	}
	public void setOption(String option) {
		this.option = option;
	}
	public void setOptionUuid(String optionUuid) {
		this.optionUuid = optionUuid;
	}
	public void setPercentages(List<BaselinePercentage> percentages) {
		this.percentages = percentages;
	}
	public void setSelectedMetricId(int selectedMetricId) {
		this.selectedMetricId = selectedMetricId;
	}
	public void setSelectedPercentageId(int selectedPercentageId) {
		this.selectedPercentageId = selectedPercentageId;
	}
	public void setSubOptions(List<BaselineOption> subOptions) {
		this.subOptions = subOptions;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
