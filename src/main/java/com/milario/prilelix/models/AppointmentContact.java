package com.milario.prilelix.models;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.ReflectionUtils;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appointment's Contact Bean
 * 
 */
public class AppointmentContact extends BaseBean<AppointmentContact>
{
	private final static long	serialVersionUID	= 728850331072698333L;

	private static String[]		fields	= new String[] { "name", "phone", "email", "address", "organizationName" };

	/**
	 * Both names point to the same array as fields, so editing one list changes all three.
	 */
	private static String[]		insertFields = AppointmentContact.fields;
	private static String[]		updateFields = AppointmentContact.insertFields;

	private String				name;
	private String				phone;
	private String				email;
	private String				address;
	private String				organizationName;

	/**
	 * Instantiates a new contact.
	 */
	public AppointmentContact()
	{
		// Saved in "appointment_contacts". toJSONObject fills only the five names in fields, so a
		// new property needs an entry there.
		super(41, "appointment_contacts", AppointmentContact.fields, AppointmentContact.insertFields, AppointmentContact.updateFields);
	}

	/**
	 * @return the address
	 */
	public String getAddress()
	{
		return address;
	}

	/**
	 * @return the email
	 */
	public String getEmail()
	{
		return email;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the organizationName
	 */
	public String getOrganizationName()
	{
		return organizationName;
	}

	/**
	 * @return the phone
	 */
	public String getPhone()
	{
		return phone;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email)
	{
		this.email = email;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @param organizationName
	 *            the organizationName to set
	 */
	public void setOrganizationName(String organizationName)
	{
		this.organizationName = organizationName;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	/**
	 * If reflection or the uuid fails, the empty object is returned. Any date formatting error
	 * drops only the date keys that were not yet written. archived is sent as 1 or 0.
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
