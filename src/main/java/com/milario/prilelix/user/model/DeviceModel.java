/*
 * Describes one device: an int id, platform name and version, device type, device id, a
 * registration id and the account email. Three constructors fill different subsets of these, so
 * which fields are set depends on the constructor used. All values are stored as given, with no
 * checks.
 */
package com.milario.prilelix.user.model;

public class DeviceModel {

	private int id;
	private String platformName;
	private String deviceType;
	private String deviceId;
	private String registrationId;
	private String accountEmail;
	private String platformVersion;

	public DeviceModel() {
	}

	/**
	 * Sets the id but not platformVersion, which stays null until setPlatformVersion is called.
	 */
	public DeviceModel(int id, String platformName, String deviceType,
			String deviceId, String registrationId, String accountEmail) {
		this.id = id;
		this.platformName = platformName;
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.registrationId = registrationId;
		this.accountEmail = accountEmail;
	}

	/**
	 * The only constructor that sets every field.
	 */
	public DeviceModel(int id, String platformName, String platformVersion, String deviceType,
			String deviceId, String registrationId, String accountEmail) {
		this.id = id;
		this.platformName = platformName;
		this.platformVersion = platformVersion;
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.registrationId = registrationId;
		this.accountEmail = accountEmail;
	}
	
	/**
	 * Takes platformVersion as the second argument and no id, so id stays 0 until setId is called.
	 * A call whose first argument is a String picks this constructor, so here the third argument
	 * is deviceType, not deviceId as in the int-first six-argument form.
	 */
	public DeviceModel(String platformName, String platformVersion, String deviceType,
			String deviceId, String registrationId, String accountEmail) {
		this.platformName = platformName;
		this.platformVersion = platformVersion;
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.registrationId = registrationId;
		this.accountEmail = accountEmail;
	}

	public String getAccountEmail() {
		return accountEmail;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public int getId() {
		return id;
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setAccountEmail(String accountEmail) {
		this.accountEmail = accountEmail;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

}
