/*
 * Records one social login: the user id, a type string, the social id, an access token, the time
 * logged on, and its own socialLoginId.
 */
package com.milario.prilelix.user.model;

import java.util.Date;

public class SocialLoginDetailsModel {

	int socialLoginId;
	int userId;
	String type;
	String socialId;
	String accessToken;
	Date loggedOn;

	public SocialLoginDetailsModel() {

	}

	/**
	 * Does not set socialLoginId, which stays 0 until setSocial_login_id is called.
	 */
	public SocialLoginDetailsModel(int userId, String type, String socialId,
			String accessToken, Date loggedOn) {
		super();
		this.userId = userId;
		this.type = type;
		this.socialId = socialId;
		this.accessToken = accessToken;
		this.loggedOn = loggedOn;
	}

	/**
	 * Accessor names are snake-style, such as access_token and logged_on, while the fields are
	 * camelCase, so bean-property tools see the snake-style names.
	 */
	public String getAccess_token() {
		return accessToken;
	}

	public Date getLogged_on() {
		return loggedOn;
	}

	public String getSocial_id() {
		return socialId;
	}

	public int getSocial_login_id() {
		return socialLoginId;
	}

	public String getType() {
		return type;
	}

	public int getUser_id() {
		return userId;
	}

	public void setAccess_token(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setLogged_on(Date loggedOn) {
		this.loggedOn = loggedOn;
	}

	public void setSocial_id(String socialId) {
		this.socialId = socialId;
	}

	public void setSocial_login_id(int socialLoginId) {
		this.socialLoginId = socialLoginId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser_id(int userId) {
		this.userId = userId;
	}

}
