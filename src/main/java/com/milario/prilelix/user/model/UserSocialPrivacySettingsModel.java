/*
 * Holds one social privacy setting for a user: a privacyType int, three int permission values for
 * all, friends and groups, created and updated dates, a uuid string, the user id, and the
 * setting's own id. There is no no-argument constructor, so every instance must be built with the
 * permission, date and uuid values.
 */
package com.milario.prilelix.user.model;

import java.util.Date;

public class UserSocialPrivacySettingsModel {

	private int userSocialPrivacySettingsId;
	private int userId;
	private int privacyType;
	private int permissionAll;
	private int permissionFriends;
	private int permissionGroups;
	private Date createdDate;
	private Date updatedDate;
	private String uuid;

	/**
	 * Sets every field except userSocialPrivacySettingsId, which stays 0 until its setter is
	 * called.
	 */
	public UserSocialPrivacySettingsModel(int userId, int privacyType,
			int permissionAll, int permissionFriends, int permissionGroups,
			Date createdDate, Date updatedDate, String uuid) {
		super();
		this.userId = userId;
		this.privacyType = privacyType;
		this.permissionAll = permissionAll;
		this.permissionFriends = permissionFriends;
		this.permissionGroups = permissionGroups;
		this.createdDate = createdDate;
		this.updatedDate = updatedDate;
		this.uuid = uuid;
	}

	/**
	 * Same as the previous constructor but without userId, which also stays 0. With userId gone,
	 * the first int here is privacyType, so moving a call between the two forms shifts every int
	 * by one place without a compile error.
	 */
	public UserSocialPrivacySettingsModel(int privacyType,
			int permissionAll, int permissionFriends, int permissionGroups,
			Date createdDate, Date updatedDate, String uuid) {
		this.privacyType = privacyType;
		this.permissionAll = permissionAll;
		this.permissionFriends = permissionFriends;
		this.permissionGroups = permissionGroups;
		this.createdDate = createdDate;
		this.updatedDate = updatedDate;
		this.uuid = uuid;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public int getPermissionAll() {
		return permissionAll;
	}

	public int getPermissionFriends() {
		return permissionFriends;
	}

	public int getPermissionGroups() {
		return permissionGroups;
	}

	public int getPrivacyType() {
		return privacyType;
	}

	/**
	 * Returns the stored Date object itself, as getCreatedDate does, so changing a returned Date
	 * changes this model.
	 */
	public Date getUpdatedDate() {
		return updatedDate;
	}

	public int getUserId() {
		return userId;
	}

	public int getUserSocialPrivacySettingsId() {
		return userSocialPrivacySettingsId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setPermissionAll(int permissionAll) {
		this.permissionAll = permissionAll;
	}

	public void setPermissionFriends(int permissionFriends) {
		this.permissionFriends = permissionFriends;
	}

	public void setPermissionGroups(int permissionGroups) {
		this.permissionGroups = permissionGroups;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserSocialPrivacySettingsId(int userSocialPrivacySettingsId) {
		this.userSocialPrivacySettingsId = userSocialPrivacySettingsId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
