/*
 * Holds one day's craving summary: the day number, date, counts of overcome cravings and drinks, a
 * text label and a dots value, plus four constants naming whether a day had cravings, drinks, both
 * or neither. Two instances are equal when their dates format to the same string.
 */
package com.milario.prilelix;

import com.milario.prilelix.common.PrileLixProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

class CravingDay {
	/**
	 * Day categories; CRAVING_AND_DRANK equals CRAVING_ONLY plus DRANK_ONLY, so the values can be
	 * read as two flag bits.
	 */
	public static final int		NO_DATA			= 0;
	public static final int		CRAVING_ONLY	= 1;
	public static final int		DRANK_ONLY		= 2;
	public static final int		CRAVING_AND_DRANK	= 3;
	
	private int day;
	private int timesOvercame;
	private int timesDrank;
	private Date date;
	private String text;
	/**
	 * Starts at zero until setDots is called.
	 */
	private int dots = 0;
	
	public CravingDay() {
		
	}
	
	/**
	 * Equality compares only the dates as formatted by the shared display format, ignoring counts
	 * and text. Both dates must be set, and the argument must be a non-null CravingDay or the cast
	 * or format call throws.
	 */
	@Override
	public boolean equals(Object obj) {
		SimpleDateFormat format = PrileLixProperties.simpleDateDisplayFormat;
		if (format.format(getDate()).
				equals(format.format(((CravingDay)obj).getDate())))
			return true;
		else 
			return false;
	}

	public Date getDate() {
		return date;
	}

	public int getDay() {
		return day;
	}

	public int getDots() {
		return dots;
	}

	public String getText() {
		return text;
	}

	public int getTimesDrank() {
		return timesDrank;
	}

	public int getTimesOvercame() {
		return timesOvercame;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setDots(int dots) {
		this.dots = dots;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTimesDrank(int timesDrank) {
		this.timesDrank = timesDrank;
	}

	public void setTimesOvercame(int timesOvercame) {
		this.timesOvercame = timesOvercame;
	}
}
