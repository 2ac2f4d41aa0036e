/*
 * Holds one drink a user can log: its id, name, category name and unit value, all set by the
 * constructor and each readable or replaceable on its own.
 */
package com.milario.prilelix.models;

public class UserDrinks {

	private int drinkId;

	private String drinkName;
	private String drinkCategoryName;
	/**
	 * Kept as a float, so fractional values such as 1.5 units are preserved.
	 */
	private float units;

	public UserDrinks(int id, String name, String categoryName,float units) {
		this.drinkId = id;
		this.drinkName = name;
		this.drinkCategoryName = categoryName;
		this.units=units; 
	}

	public String getDrinkCategoryName() {
		return drinkCategoryName;
	}

	public int getDrinkId() {
		return drinkId;
	}

	public String getDrinkName() {
		return drinkName;
	}

	public float getUnits() {
		return units;
	}

	public void setDrinkCategoryName(String drinkCategoryName) {
		this.drinkCategoryName = drinkCategoryName;
	}

	public void setDrinkId(int drinkId) {
		this.drinkId = drinkId;
	}

	public void setDrinkName(String drinkName) {
		this.drinkName = drinkName;
	}

	public void setUnits(float units) {
		this.units = units;
	}

}
