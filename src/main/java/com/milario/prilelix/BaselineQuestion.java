/*
 * Models one question with its text, uuid and numeric type, taken from a JSON object by
 * initWithJson, plus two BaselineOption lists, those offered and those chosen, which only the
 * setters fill; equality is by uuid.
 */
package com.milario.prilelix;

import com.milario.prilelix.utilities.JSONHandler;

import java.util.List;

import org.json.JSONObject;

class BaselineQuestion {
	private List<BaselineOption> options;
	private String question, questionUuid;
	private List<BaselineOption> selectedOptions;
	private int type;
	
	/**
	 * Compares questionUuid only and casts the argument directly, so the argument must be a
	 * BaselineQuestion and this question's uuid must be non-null before equals is called.
	 */
	@Override
	public boolean equals(Object questionTmp) {
		return this.getQuestionUuid().equals(((BaselineQuestion)questionTmp).getQuestionUuid());
	}

	public List<BaselineOption> getOptions() {
		return options;
	}

	public String getQuestion() {
		return question;
	}
	
	public String getQuestionUuid() {
		return questionUuid;
	}
	
	public List<BaselineOption> getSelectedOptions() {
		return this.selectedOptions;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Reads only the question, questionUuid and type keys; options and selectedOptions keep
	 * whatever was set before.
	 */
	public void initWithJson(JSONObject jsonObj) {
        this.setQuestion(JSONHandler.getJSONValue(jsonObj, "question", String.class));
        this.setQuestionUuid(JSONHandler.getJSONValue(jsonObj, "questionUuid", String.class));
        this.setType(JSONHandler.getJSONValue(jsonObj, "type", int.class));
	}
	
	public void setOptions(List<BaselineOption> options) {
		this.options = options;
	}
	
	public void setQuestion(String question) {
		this.question = question;
	}
	
	public void setQuestionUuid(String questionUuid) {
		this.questionUuid = questionUuid;
	}
	
	public void setSelectedOptions(List<BaselineOption> selectedOptions) {
		this.selectedOptions = selectedOptions;
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
