/*
 * Holds one country as a code and a name, with a flag for whether cities are available for it.
 */
package com.milario.prilelix.user.model;

public class UserCountryServerModel {

	String countryCode;
	String countryName;
	boolean citiesAvailable;

	public UserCountryServerModel() {
	}

	public UserCountryServerModel(String countryCode, String countryName,
			boolean citiesAvailable) {
		this.countryCode = countryCode;
		this.countryName = countryName;
		this.citiesAvailable = citiesAvailable;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	/**
	 * The boolean accessor uses the is prefix, so bean tools see a property named citiesAvailable.
	 * It is false until set.
	 */
	public boolean isCitiesAvailable() {
		return citiesAvailable;
	}

	public void setCitiesAvailable(boolean citiesAvailable) {
		this.citiesAvailable = citiesAvailable;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

}
