package com.milario.prilelix.models;

import android.content.Context;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.receivers.AppointmentAlarmReceiver;
import com.milario.prilelix.utilities.ReflectionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appointment bean stored in the "appointments" table. Persisting or deleting it also schedules or
 * cancels its reminder alarm.
 */
public class Appointment extends Bean<Appointment>
{
	private final static long				serialVersionUID	= 8080915603807556264L;

	/**
	 * These three arrays hold the same five names and are passed separately to the base
	 * constructor. A new persisted property must be added to each list that should include it.
	 */
	private static String[] fields = new String[] { "date", "remindBy", "contactUuid", "notes", "shouldRemind" };
	
	private static String[] insertFields = new String[] { "date", "remindBy", "contactUuid", "notes", "shouldRemind" };
	private static String[] updateFields = new String[] { "date", "remindBy", "contactUuid", "notes", "shouldRemind" };

	/**
	 * Values for remindBy. getRemindByText shows "Do Not Remind" for DO_NOT_REMIND and for any
	 * value not listed here.
	 */
	public final static int DO_NOT_REMIND = -1;
	public final static int ONE_DAY_BEFORE = 1;
	public final static int TWO_HOURS_BEFORE = 2;
	public final static int REMIND_BOTH_TIMES = 3;
	
	private Date			date;
	/**
	 * Only contactUuid is in the field lists, so the contact object itself is never written out.
	 */
	private AppointmentContact		contact;
	private String contactUuid;
	private String 			notes;
	private boolean 		shouldRemind;
	private int 		remindBy;

	/**
	 * Instantiates a new Appointment
	 */
	public Appointment()
	{
		super(42, "appointments", fields, insertFields, updateFields);
	}

	@Override
	public int delete(Context context)
	{
		// The alarm is cancelled before the row is removed, so no reminder fires for a deleted
		// appointment.
		AppointmentAlarmReceiver.stopReminder(context, this);
		return super.delete(context);
	}
	

	@Override
	@Deprecated
	public int insert(Context context, boolean shouldSync)
	{
		return super.insert(context, shouldSync);
	}

	@Override
	@Deprecated
	public int update(Context context, boolean shouldSync)
	{
		return super.update(context, shouldSync);
	}

	/**
	 * @return the contact
	 */
	public AppointmentContact getContact()
	{
		return contact;
	}
	
	/**
	 * @return the contactUuid
	 */
	public String getContactUuid()
	{
		return contactUuid;
	}

	/**
	 * @return the date
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * @return the notes
	 */
	public String getNotes()
	{
		return notes;
	}
	
	@Override
	public int persist(Context context, boolean shouldSync)
	{
		// Runs on every persist, after the write so a new row arms with its own id; turning
		// shouldRemind off also clears a reminder that was already scheduled.
		int result = super.persist(context, shouldSync);
		if (isShouldRemind())
		{
			AppointmentAlarmReceiver.startReminder(context, this);
		}
		else
		{
			AppointmentAlarmReceiver.stopReminder(context, this);
		}
		return result;
	}

	/**
	 * @return the shouldRemind
	 */
	public boolean isShouldRemind()
	{
		return shouldRemind;
	}
	
	/**
	 * @return the remindBy
	 */
	public int getRemindBy()
	{
		return remindBy;
	}
	
	/**
	 * @return the remindBy as text
	 */
	public String getRemindByText()
	{
		String result = "Do Not Remind";
		switch (remindBy)
		{
			case ONE_DAY_BEFORE:
				result = "1 Day Before";
				break;
			case TWO_HOURS_BEFORE:
				result = "2 Hours Before";
				break;
			case REMIND_BOTH_TIMES:
				result = "1 Day and 2 Hours Before";
				break;
		}
		return result;
	}

	/**
	 * @param contact the contact to set
	 */
	public void setContact(AppointmentContact contact)
	{
		this.contact = contact;
		// Keeps contactUuid in step with contact. A null contact throws NullPointerException here;
		// use setContactUuid to set only the id.
		contactUuid = contact.getUuid();
	}
	
	/**
	 * @param contactUuid the contactUuid to set
	 */
	public void setContactUuid(String contactUuid)
	{
		this.contactUuid = contactUuid;
	}
	

	/**
	 * @param date the date to set
	 */
	public void setDate(Date date)
	{
		this.date = date;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	/**
	 * @param shouldRemind the shouldRemind to set
	 */
	public void setShouldRemind(boolean shouldRemind)
	{
		this.shouldRemind = shouldRemind;
	}

	/**
	 * @param remindBy the remindBy to set
	 */
	public void setRemindBy(int remindBy)
	{
		this.remindBy = remindBy;
	}

	/**
	 * If reflection or the uuid fails, an empty object is returned. Dates are handled in a
	 * separate step, so a formatting error only drops the date keys. For example, if updatedDate
	 * fails, createdDate stays.
	 */
	@Override
	public JSONObject toJSONObject()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj = ReflectionUtils.fillJsonObject(getFields(), this);
			jsonObj.put("uuid", getUuid());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return jsonObj;
		}

		try
		{
			SimpleDateFormat sdf = PrileLixProperties.dateFormat;
			jsonObj.put("createdDate", sdf.format(getCreatedDate()));
			jsonObj.put("updatedDate", sdf.format(getUpdatedDate()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			jsonObj.put("archived", isArchived() ? 1 : 0);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObj;
	}
}
