/*
 * Carries one nudge_history row as filled in by NudgeHistoryBL.getNudgeHistoryModel, with one
 * field and one getter and setter per column. A model is either built empty and filled through
 * setters, or built at once with the nine-argument constructor.
 */
package com.milario.prilelix.nudge.model;

import java.util.Date;

public class NudgeHistoryModel {
	/**
	 * The field names match the nudge_history column names that NudgeHistoryBL reads.
	 */
	private int nudge_history_id;
	private int user_id;
	private int type;
	private String message;
	private int user_response;
	/**
	 * The three Date fields hold the parsed values by reference. Changing a returned Date changes
	 * the model.
	 */
	private Date date_time;
	private String uuid;
	private Date from_period;
	private Date to_period;

	/**
	 * Ints start at 0 and references at null until the setters are called.
	 */
	public NudgeHistoryModel() {
		super();
	}

	/**
	 * The arguments are positional, and several are int, so swapping type, user_id or
	 * user_response still compiles but stores the wrong values.
	 */
	public NudgeHistoryModel(int nudge_history_id, int user_id, int type,
			String message, int user_response, Date date_time, String uuid,
			Date from_period, Date to_period) {
		super();
		this.nudge_history_id = nudge_history_id;
		this.user_id = user_id;
		this.type = type;
		this.message = message;
		this.user_response = user_response;
		this.date_time = date_time;
		this.uuid = uuid;
		this.from_period = from_period;
		this.to_period = to_period;
	}

	public Date getDate_time() {
		return date_time;
	}

	public Date getFrom_period() {
		return from_period;
	}

	public String getMessage() {
		return message;
	}

	public int getNudge_history_id() {
		return nudge_history_id;
	}

	public Date getTo_period() {
		return to_period;
	}

	public int getType() {
		return type;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getUser_response() {
		return user_response;
	}

	public String getUuid() {
		return uuid;
	}

	public void setDate_time(Date date_time) {
		this.date_time = date_time;
	}

	public void setFrom_period(Date from_period) {
		this.from_period = from_period;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNudge_history_id(int nudge_history_id) {
		this.nudge_history_id = nudge_history_id;
	}

	public void setTo_period(Date to_period) {
		this.to_period = to_period;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setUser_response(int user_response) {
		this.user_response = user_response;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
