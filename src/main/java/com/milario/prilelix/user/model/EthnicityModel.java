/*
 * Carries one ethnicity entry as an int id, an abbreviation and a name.
 */
package com.milario.prilelix.user.model;

public class EthnicityModel {

	int ethnicityId;
	String ethnicityAbbr;
	String ethnicityName;

	public EthnicityModel() {
	}

	public EthnicityModel(int ethnicityId, String ethnicityAbbr,
			String ethnicityName) {
		this.ethnicityId = ethnicityId;
		this.ethnicityAbbr = ethnicityAbbr;
		this.ethnicityName = ethnicityName;
	}

	/**
	 * Accessors use the property names ethnicity_abbr, ethnicity_id and ethnicity_name rather than
	 * the camelCase field names, which matters to anything that maps values by bean property.
	 */
	public String getEthnicity_abbr() {
		return ethnicityAbbr;
	}

	public int getEthnicity_id() {
		return ethnicityId;
	}

	public String getEthnicity_name() {
		return ethnicityName;
	}

	public void setEthnicity_abbr(String ethnicityAbbr) {
		this.ethnicityAbbr = ethnicityAbbr;
	}

	public void setEthnicity_id(int ethnicityId) {
		this.ethnicityId = ethnicityId;
	}

	public void setEthnicity_name(String ethnicityName) {
		this.ethnicityName = ethnicityName;
	}

}
