/*
 * Holds a country code together with one city's id and name. Only the default constructor exists,
 * so citiesId starts at 0 and both strings start as null until set.
 */
package com.milario.prilelix.user.model;

public class UserAreaModel {

	String countryCode;
	int citiesId;
	String cityName;
	
	public int getCitiesId() {
		return citiesId;
	}
	public String getCityName() {
		return cityName;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCitiesId(int citiesId) {
		this.citiesId = citiesId;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	
}
