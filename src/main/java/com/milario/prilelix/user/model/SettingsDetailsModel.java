/*
 * Holds a set of settings as five ints: an ethnicity id, a liqour metrics id, share_on_wall and
 * alert values, and its own settings_details_id.
 */
package com.milario.prilelix.user.model;

public class SettingsDetailsModel {
	
	private int ethnicity_id;
	private int liqour_metrics_id;
	private int share_on_wall;
	private int alert;
	private int settings_details_id;

	public SettingsDetailsModel() {
	}

	/**
	 * Leaves settings_details_id at 0, so a model built here has no id of its own until
	 * setSettings_details_id is called.
	 */
	public SettingsDetailsModel(int ethnicity_id, int liqour_metrics_id,
			int share_on_wall, int alert) {
		this.ethnicity_id = ethnicity_id;
		this.liqour_metrics_id = liqour_metrics_id;
		this.share_on_wall = share_on_wall;
		this.alert = alert;
	}
	
	/**
	 * Adds settings_details_id as the first argument. Every parameter is an int, so a call that
	 * shifts or swaps any two arguments still compiles and stores the values in the wrong fields.
	 */
	public SettingsDetailsModel(int settings_details_id, int ethnicity_id, int liqour_metrics_id,
			int share_on_wall, int alert) {
		this.settings_details_id = settings_details_id;
		this.ethnicity_id = ethnicity_id;
		this.liqour_metrics_id = liqour_metrics_id;
		this.share_on_wall = share_on_wall;
		this.alert = alert;
	}

	public int getAlert() {
		return alert;
	}

	public int getEthnicity_id() {
		return ethnicity_id;
	}

	public int getLiqour_metrics_id() {
		return liqour_metrics_id;
	}

	public int getSettings_details_id() {
		return settings_details_id;
	}

	public int getShare_on_wall() {
		return share_on_wall;
	}

	public void setAlert(int alert) {
		this.alert = alert;
	}

	public void setEthnicity_id(int ethnicity_id) {
		this.ethnicity_id = ethnicity_id;
	}

	public void setLiqour_metrics_id(int liqour_metrics_id) {
		this.liqour_metrics_id = liqour_metrics_id;
	}

	public void setSettings_details_id(int settings_details_id) {
		this.settings_details_id = settings_details_id;
	}

	public void setShare_on_wall(int share_on_wall) {
		this.share_on_wall = share_on_wall;
	}

}
