/*
 * Holds one set of personal health values: gender, a DOB date, height and weight each paired with
 * an int unit id, an int weekly goal, a user id, and created and updated dates. Values are stored
 * as given, with no unit conversion or range check, so a height or weight only makes sense when
 * read with its unit id.
 */
package com.milario.prilelix.user.model;

import java.util.Date;

public class PersonalHealthInfoModel {

	private int uhi_id;
	private int uhi_u_id;
	private String uhi_gender;
	private Date uhi_DOB;
	/**
	 * Height and weight are floats, so a value such as 1.75 is held only to float precision, about
	 * seven significant digits.
	 */
	private float uhi_height;
	private int uhi_hunit_id;
	private float uhi_weight;
	private int uhi_wunit_id;
	private Date uhi_updated;
	private Date uhi_created;
	private int uhi_weekly_goal;
	
	public PersonalHealthInfoModel() {
	}

	/**
	 * Sets all eleven fields at once, in this exact order. Adjacent parameters of the same type,
	 * such as uhi_id and uhi_u_id or uhi_updated and uhi_created, can be swapped without a compile
	 * error and silently store the wrong value.
	 */
	public PersonalHealthInfoModel(int uhi_id, int uhi_u_id,
			String uhi_gender, Date uhi_DOB, float uhi_height, int uhi_hunit_id,
			float uhi_weight, int uhi_wunit_id, Date uhi_updated,
			Date uhi_created, int uhi_weekly_goal) {
		super();
		this.uhi_id = uhi_id;
		this.uhi_u_id = uhi_u_id;
		this.uhi_gender = uhi_gender;
		this.uhi_DOB = uhi_DOB;
		this.uhi_height = uhi_height;
		this.uhi_hunit_id = uhi_hunit_id;
		this.uhi_weight = uhi_weight;
		this.uhi_wunit_id = uhi_wunit_id;
		this.uhi_updated = uhi_updated;
		this.uhi_created = uhi_created;
		this.uhi_weekly_goal = uhi_weekly_goal;
	}

	/**
	 * The getters return the stored Date objects themselves, so changing a returned Date changes
	 * this model.
	 */
	public Date getUhi_DOB() {
		return uhi_DOB;
	}

	public Date getUhi_created() {
		return uhi_created;
	}

	public String getUhi_gender() {
		return uhi_gender;
	}

	public float getUhi_height() {
		return uhi_height;
	}

	public int getUhi_hunit_id() {
		return uhi_hunit_id;
	}

	public int getUhi_id() {
		return uhi_id;
	}

	public int getUhi_u_id() {
		return uhi_u_id;
	}

	public Date getUhi_updated() {
		return uhi_updated;
	}

	public int getUhi_weekly_goal() {
		return uhi_weekly_goal;
	}

	public float getUhi_weight() {
		return uhi_weight;
	}

	public int getUhi_wunit_id() {
		return uhi_wunit_id;
	}

	public void setUhi_DOB(Date uhi_DOB) {
		this.uhi_DOB = uhi_DOB;
	}

	public void setUhi_created(Date uhi_created) {
		this.uhi_created = uhi_created;
	}

	public void setUhi_gender(String uhi_gender) {
		this.uhi_gender = uhi_gender;
	}

	public void setUhi_height(float uhi_height) {
		this.uhi_height = uhi_height;
	}

	public void setUhi_hunit_id(int uhi_hunit_id) {
		this.uhi_hunit_id = uhi_hunit_id;
	}

	public void setUhi_id(int uhi_id) {
		this.uhi_id = uhi_id;
	}

	public void setUhi_u_id(int uhi_u_id) {
		this.uhi_u_id = uhi_u_id;
	}

	public void setUhi_updated(Date uhi_updated) {
		this.uhi_updated = uhi_updated;
	}

	public void setUhi_weekly_goal(int uhi_weekly_goal) {
		this.uhi_weekly_goal = uhi_weekly_goal;
	}

	public void setUhi_weight(float uhi_weight) {
		this.uhi_weight = uhi_weight;
	}

	public void setUhi_wunit_id(int uhi_wunit_id) {
		this.uhi_wunit_id = uhi_wunit_id;
	}

}
