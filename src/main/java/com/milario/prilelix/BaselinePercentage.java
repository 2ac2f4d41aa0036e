/*
 * Holds one percentage option read from a JSON object, with a text value and a numeric id filled
 * by initWithJson; equality rests on the id alone.
 */
package com.milario.prilelix;

import com.milario.prilelix.utilities.JSONHandler;

import org.json.JSONObject;

class BaselinePercentage {
	private String percentage;
	private int percentageId;
	
	/**
	 * Casts the argument directly, so it must be a BaselinePercentage; two instances with the same
	 * id are equal whatever their text.
	 */
	@Override
	public boolean equals(Object percentageTmp) {
		return this.getPercentageId() == ((BaselinePercentage)percentageTmp).getPercentageId();
	}

	public String getPercentage() {
		return percentage;
	}

	public int getPercentageId() {
		return percentageId;
	}

	public void initWithJson(JSONObject jsonObj) {
		this.setPercentage(JSONHandler.getJSONValue(jsonObj, "value", String.class));
		this.setPercentageId(JSONHandler.getJSONValue(jsonObj, "id", int.class));
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
	
	public void setPercentageId(int percentageId) {
		this.percentageId = percentageId;
	}
}
