/*
 * Holds a metric's name and numeric id read from JSON keys name and id; two metrics are equal when
 * their ids match.
 */
package com.milario.prilelix;

import com.milario.prilelix.utilities.JSONHandler;

import org.json.JSONObject;

class BaselineMetric {
	private String name;
	private int metricId;
	
	public int getMetricId() {
		return metricId;
	}
	public String getName() {
		return name;
	}
	
	@Override
	public boolean equals(Object o) {
		BaselineMetric metric = (BaselineMetric) o;
		return this.getMetricId() == metric.getMetricId();
	}
	
	public void initWithJson(JSONObject json) {
		setName(JSONHandler.getJSONValue(json, "name", String.class));
		setMetricId(JSONHandler.getJSONValue(json, "id", int.class));
	}
	
	public void setMetricId(int metricId) {
		this.metricId = metricId;
	}
	public void setName(String name) {
		this.name = name;
	}
}
