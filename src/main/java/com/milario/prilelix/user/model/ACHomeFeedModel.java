/*
 * Holds one home feed entry: a record id, a date with its display text, an int type with its
 * label, the drinks in it, and figures and times that each come with a ready-made display string.
 * Each field is read and written through plain accessors with no checks, so keeping a Date and its
 * display string in step is up to the caller.
 */
package com.milario.prilelix.user.model;

import com.milario.prilelix.pam.model.ACDrinkModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The class is Serializable, so serializing an instance also serializes the drinks list. That
 * needs the list and each ACDrinkModel in it to be serializable too, or writing fails with
 * NotSerializableException.
 */
public class ACHomeFeedModel implements Serializable {

	private int recorcID;
	private Date date;
	private int type;
	private String typeString;
	private String dateForDisplay;
	private List<ACDrinkModel> drinks;

	/**
	 * Neither constructor sets these fields, so they stay at 0 or null until their setters are
	 * called.
	 */
	private float consumedUnits;
	private float bacValue;
	private Date highestBACTime;
	private String highestBACTimeDisp;
	private Date timeForSober;
	private String timeForSoberDisp;
	private String messageForDisplay;

	public ACHomeFeedModel() {

	}

	/**
	 * Fills only the five id, date and type fields. drinks stays null, not an empty list, until
	 * setDrinks is called.
	 */
	public ACHomeFeedModel(int recorcID, Date date, int type,
			String typeString, String dateForDisplay) {
		this.recorcID = recorcID;
		this.date = date;
		this.type = type;
		this.typeString = typeString;
		this.dateForDisplay = dateForDisplay;
	}

	public float getBacValue() {
		return bacValue;
	}

	public float getConsumedUnits() {
		return consumedUnits;
	}

	public Date getDate() {
		return date;
	}

	public String getDateForDisplay() {
		return dateForDisplay;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this
	 * model.
	 */
	public List<ACDrinkModel> getDrinks() {
		return drinks;
	}

	public Date getHighestBACTime() {
		return highestBACTime;
	}

	public String getHighestBACTimeDisp() {
		return highestBACTimeDisp;
	}

	public String getMessageForDisplay() {
		return messageForDisplay;
	}

	public int getRecorcID() {
		return recorcID;
	}

	public Date getTimeForSober() {
		return timeForSober;
	}

	public String getTimeForSoberDisp() {
		return timeForSoberDisp;
	}

	public int getType() {
		return type;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setBacValue(float bacValue) {
		this.bacValue = bacValue;
	}

	public void setConsumedUnits(float consumedUnits) {
		this.consumedUnits = consumedUnits;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDateForDisplay(String dateForDisplay) {
		this.dateForDisplay = dateForDisplay;
	}

	public void setDrinks(List<ACDrinkModel> drinks) {
		this.drinks = drinks;
	}

	public void setHighestBACTime(Date highestBACTime) {
		this.highestBACTime = highestBACTime;
	}

	public void setHighestBACTimeDisp(String highestBACTimeDisp) {
		this.highestBACTimeDisp = highestBACTimeDisp;
	}

	public void setMessageForDisplay(String messageForDisplay) {
		this.messageForDisplay = messageForDisplay;
	}

	public void setRecorcID(int recorcID) {
		this.recorcID = recorcID;
	}

	public void setTimeForSober(Date timeForSober) {
		this.timeForSober = timeForSober;
	}

	public void setTimeForSoberDisp(String timeForSoberDisp) {
		this.timeForSoberDisp = timeForSoberDisp;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

}
