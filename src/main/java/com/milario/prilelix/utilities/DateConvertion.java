package com.milario.prilelix.utilities;

import com.milario.prilelix.common.PrileLixProperties;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateConvertion {
	public Date converUTCdateToLocalDateFormat(String inputDate) throws ParseException{
		Date dateFromUTC = null;
		SimpleDateFormat sdf = PrileLixProperties.cyberLiverPlatformFormat;
		// This sets the zone on the shared formatter from PrileLixProperties, so every later
		// user of it also works in UTC.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			dateFromUTC = sdf.parse(inputDate);
		} catch (ParseException e) {
			e.printStackTrace();
			throw e;
		}
		SimpleDateFormat dateFormat = PrileLixProperties.dateFormat;
	     // Formatting and re-parsing with dateFormat drops any fields that its pattern does not
	     // print.
	     return dateFromUTC = dateFormat.parse(dateFormat.format(dateFromUTC));
	}
}
