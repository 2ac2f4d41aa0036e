/*
 * Holds one unit record (an integer id plus category, name and abbreviation strings), filled
 * either through the four-argument constructor or through the setters. It can also carry a list of
 * other UnitsModel objects, which the setter stores and the getter returns as the same reference.
 */
package com.milario.prilelix.utilities.model;

import java.util.List;

public class UnitsModel {
	/**
	 * Starts null, and stays null until setUnitsModels is called; neither constructor sets it, and
	 * the no-argument constructor leaves every field at its default.
	 */
	private List<UnitsModel> UnitsModels;

	private int u_id;
	private String u_category;
	private String u_name;
	private String u_abbr;
	
	public UnitsModel() {
		
	}
	
	public UnitsModel(int u_id, String u_category, String u_name, String u_abbr) {
		this.u_id = u_id;
		this.u_category = u_category;
		this.u_name = u_name;
		this.u_abbr = u_abbr;
	}
	
	public String getU_abbr() {
		return u_abbr;
	}
	public String getU_category() {
		return u_category;
	}
	public int getU_id() {
		return u_id;
	}
	public String getU_name() {
		return u_name;
	}
	public List<UnitsModel> getUnitsModels() {
		return UnitsModels;
	}
	public void setU_abbr(String u_abbr) {
		this.u_abbr = u_abbr;
	}
	public void setU_category(String u_category) {
		this.u_category = u_category;
	}
	public void setU_id(int u_id) {
		this.u_id = u_id;
	}
	public void setU_name(String u_name) {
		this.u_name = u_name;
	}
	public void setUnitsModels(List<UnitsModel> unitsModels) {
		UnitsModels = unitsModels;
	}
	
	
	

}
