/*
 * Holds one user's profile and session data: ids, names, DOB, gender, login source and time,
 * u_t_c, social id, join date, email, two access tokens, ethnicity id, an image as both a String
 * and a Bitmap, an email preference, a country code and a cities id. Dates and times are kept as
 * Strings rather than Date, so any parsing or formatting happens outside this class. Nothing here
 * checks the fields or links them to one another. Because the class imports
 * android.graphics.Bitmap, it compiles only against the Android platform.
 */
package com.milario.prilelix.user.model;

import android.graphics.Bitmap;

public class UserModel {

	/**
	 * u_id is an int set only by setU_id, while u_uuid is a String that both constructors fill. A
	 * model just built from either constructor therefore has u_id 0.
	 */
	private int u_id;
	private String u_uuid;
	private String u_fname;
	private String u_mname;
	private String u_lname;
	private String u_display_name;
	private String u_DOB;
	private String u_gender;
	private String u_last_logged_time;
	private String u_logged_src;
	private int u_t_c;
	private String u_social_id;
	private String u_joined_date;
	private String u_email;
	private String u_access_token;
	private int u_ethnicity_id;

	/**
	 * Stored separately from u_access_token; the two tokens are set and read independently.
	 */
	private String fb_access_token;
	private String user_image;
	/**
	 * Holds a decoded Bitmap kept apart from the user_image String. No constructor fills it and
	 * nothing here derives one from the other, so the two can disagree.
	 */
	private Bitmap u_image;
	private boolean emailPreference;

	/**
	 * No constructor sets these two fields; they are filled only through setCountry_code and
	 * setCities_id.
	 */
	private String country_code;
	private int cities_id;

	public UserModel() {

	}

	/**
	 * The short form. It leaves u_mname, u_display_name, u_DOB, u_gender, u_social_id,
	 * fb_access_token and user_image null, in addition to the fields no constructor sets.
	 */
	public UserModel(String u_uuid, String u_fname, String u_lname,
			String u_last_logged_time, String u_logged_src, int u_t_c,
			String u_joined_date, String u_email, String u_access_token,
			int u_ethnicity_id, boolean emailPreference) {
		super();
		this.u_uuid = u_uuid;
		this.u_fname = u_fname;
		this.u_lname = u_lname;
		this.u_last_logged_time = u_last_logged_time;
		this.u_logged_src = u_logged_src;
		this.u_t_c = u_t_c;
		this.u_joined_date = u_joined_date;
		this.u_email = u_email;
		this.u_access_token = u_access_token;
		this.u_ethnicity_id = u_ethnicity_id;
		this.emailPreference = emailPreference;
	}

	/**
	 * The full form takes eighteen arguments in this exact order. Long runs of String parameters
	 * mean a swapped pair, for example u_fname and u_mname, compiles and silently stores the wrong
	 * value.
	 */
	public UserModel(String u_uuid, String u_fname, String u_mname,
			String u_lname, String u_display_name, String u_DOB,
			String u_gender, String u_last_logged_time, String u_logged_src,
			int u_t_c, String u_social_id, String u_joined_date,
			String u_email, String u_access_token, int u_ethnicity_id,
			String fb_access_token, String user_image, boolean emailPreference) {
		super();
		this.u_uuid = u_uuid;
		this.u_fname = u_fname;
		this.u_mname = u_mname;
		this.u_lname = u_lname;
		this.u_display_name = u_display_name;
		this.u_DOB = u_DOB;
		this.u_gender = u_gender;
		this.u_last_logged_time = u_last_logged_time;
		this.u_logged_src = u_logged_src;
		this.u_t_c = u_t_c;
		this.u_social_id = u_social_id;
		this.u_joined_date = u_joined_date;
		this.u_email = u_email;
		this.u_access_token = u_access_token;
		this.u_ethnicity_id = u_ethnicity_id;
		this.fb_access_token = fb_access_token;
		this.user_image = user_image;
		this.emailPreference = emailPreference;
	}

	public int getCities_id() {
		return cities_id;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getFb_access_token() {
		return fb_access_token;
	}

	public String getU_DOB() {
		return u_DOB;
	}

	public String getU_access_token() {
		return u_access_token;
	}

	public String getU_display_name() {
		return u_display_name;
	}

	public String getU_email() {
		return u_email;
	}

	public int getU_ethnicity_id() {
		return u_ethnicity_id;
	}

	public String getU_fname() {
		return u_fname;
	}

	public String getU_gender() {
		return u_gender;
	}

	public int getU_id() {
		return u_id;
	}

	public Bitmap getU_image() {
		return u_image;
	}

	public String getU_joined_date() {
		return u_joined_date;
	}

	public String getU_last_logged_time() {
		return u_last_logged_time;
	}

	public String getU_lname() {
		return u_lname;
	}

	public String getU_logged_src() {
		return u_logged_src;
	}

	public String getU_mname() {
		return u_mname;
	}

	public String getU_social_id() {
		return u_social_id;
	}

	public int getU_t_c() {
		return u_t_c;
	}

	public String getU_uuid() {
		return u_uuid;
	}

	public String getUser_image() {
		return user_image;
	}

	/**
	 * The boolean accessor uses the is prefix, so bean tools see the property emailPreference. It
	 * is false unless a constructor or the setter supplies a value.
	 */
	public boolean isEmailPreference() {
		return emailPreference;
	}

	public void setCities_id(int cities_id) {
		this.cities_id = cities_id;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setEmailPreference(boolean emailPreference) {
		this.emailPreference = emailPreference;
	}

	public void setFb_access_token(String fb_access_token) {
		this.fb_access_token = fb_access_token;
	}

	public void setU_DOB(String u_DOB) {
		this.u_DOB = u_DOB;
	}

	public void setU_access_token(String u_access_token) {
		this.u_access_token = u_access_token;
	}

	public void setU_display_name(String u_display_name) {
		this.u_display_name = u_display_name;
	}

	public void setU_email(String u_email) {
		this.u_email = u_email;
	}

	public void setU_ethnicity_id(int u_ethnicity_id) {
		this.u_ethnicity_id = u_ethnicity_id;
	}

	public void setU_fname(String u_fname) {
		this.u_fname = u_fname;
	}

	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}

	public void setU_id(int u_id) {
		this.u_id = u_id;
	}

	public void setU_image(Bitmap u_image) {
		this.u_image = u_image;
	}

	public void setU_joined_date(String u_joined_date) {
		this.u_joined_date = u_joined_date;
	}

	public void setU_last_logged_time(String u_last_logged_time) {
		this.u_last_logged_time = u_last_logged_time;
	}

	public void setU_lname(String u_lname) {
		this.u_lname = u_lname;
	}

	public void setU_logged_src(String u_logged_src) {
		this.u_logged_src = u_logged_src;
	}

	public void setU_mname(String u_mname) {
		this.u_mname = u_mname;
	}

	public void setU_social_id(String u_social_id) {
		this.u_social_id = u_social_id;
	}

	public void setU_t_c(int u_t_c) {
		this.u_t_c = u_t_c;
	}

	public void setU_uuid(String u_uuid) {
		this.u_uuid = u_uuid;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}
}
