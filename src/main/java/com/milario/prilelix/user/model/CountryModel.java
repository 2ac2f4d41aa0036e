/*
 * Carries one country as an int id, an abbreviation and a name, set through the constructor or the
 * setters.
 */
package com.milario.prilelix.user.model;

public class CountryModel {

	int countryId;
	String countryAbbr;
	String countryName;

	public CountryModel() {
	}

	public CountryModel(int countryId, String countryAbbr, String countryName) {
		this.countryId = countryId;
		this.countryAbbr = countryAbbr;
		this.countryName = countryName;
	}

	/**
	 * Accessor names use country_abbr, country_id and country_name, so bean-property tools see
	 * those names rather than the camelCase field names.
	 */
	public String getCountry_abbr() {
		return countryAbbr;
	}

	public int getCountry_id() {
		return countryId;
	}

	public String getCountry_name() {
		return countryName;
	}

	public void setCountry_abbr(String countryAbbr) {
		this.countryAbbr = countryAbbr;
	}

	public void setCountry_id(int countryId) {
		this.countryId = countryId;
	}

	public void setCountry_name(String countryName) {
		this.countryName = countryName;
	}

}
