/*
 * Holds one craving record for the user_craving table: its outcome status, the uuid of the trigger
 * it belongs to, and its date. Status takes one of the UNKNOWN, OVERCAME or SUCCUMBED constants.
 * All three fields are insert fields, but only status is listed for updates. toJSONObject builds
 * the payload from the field list by reflection and then adds the common uuid, dates and archived
 * flag.
 */
package com.milario.prilelix.models;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.ReflectionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CravingsModel extends Bean<CravingsModel> {
	public final static int UNKNOWN = 0;
	public final static int OVERCAME = 1;
	public final static int SUCCUMBED = 2;

	private static final long serialVersionUID = 5253616091013594214L;

	private static String[] fields = { "status", "triggerUuid", "date" };

	private static String[] insertFields = fields;

	private static String[] updateFields = { "status" };

	private int status;
	private String triggerUuid;
	private Date date;

	public CravingsModel() {
		super(36, "user_craving", fields, insertFields,
				updateFields);
	}

	public Date getDate() {
		return this.date;
	}

	public int getStatus() {
		return this.status;
	}

	public String getTriggerUuid() {
		return this.triggerUuid;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTriggerUuid(String triggerUuid) {
		this.triggerUuid = triggerUuid;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		try {
			result = ReflectionUtils.fillJsonObject(getFields(), this);
			result.put("uuid", getUuid());
			try {
				// The shared formatter is used without setting a zone here, so dates are written
				// in whatever zone it currently holds.
				SimpleDateFormat sdf = PrileLixProperties.dateFormat;
				result.put("createdDate", sdf.format(getCreatedDate()));
				result.put("updatedDate", sdf.format(getUpdatedDate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Archived is sent as 1 or 0 rather than as a JSON boolean.
			result.put("archived", isArchived() ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
