/*
 * Converts between Date and String for display and parsing. formatDateWithPattern, parseDate and
 * parseDateWithOffset share one static SimpleDateFormat and apply a pattern to it on each call.
 * The time zone a call sets stays on that formatter until another call replaces it. These three
 * methods also switch the JVM default locale to US, while the localized display methods read the
 * device locale from system resources.
 */
package com.altario.util;

import android.content.res.Resources;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class is responsible for all date formatting requirements in the application.
 * 
 */
public class DateFormatUtils {

	/**
	 * State shared by every pattern-based method; its pattern and time zone are whatever the last
	 * call set.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat();

	
	public static String reformatDateString(String unformattedDateString, String unformattedDateFormat, String desiredDateFormat) {
		// Null input throws NullPointerException here, outside the try. A failed parse returns the
		// trimmed original text.
		final String unformattedDateStringCopy = unformattedDateString.trim();
		String formattedDate = unformattedDateStringCopy;

		try {
			DateFormat sdf = new SimpleDateFormat(unformattedDateFormat, Locale.getDefault());
			Date date = sdf.parse(unformattedDateStringCopy);
			// The output format uses the default locale, which is US once any pattern-based method
			// has run.
			sdf = new SimpleDateFormat(desiredDateFormat);
			formattedDate = sdf.format(date);
		} catch (ParseException|NullPointerException|IllegalArgumentException e) {
			e.printStackTrace();
		}

		return formattedDate;
	}

	public static String formatDateLocalized(Date date) {
		String dateString = null;
		if (date != null) {
			try {
				// Get device default locale.
				Locale locale = Resources.getSystem().getConfiguration().locale;
				// New Zealand gets the fixed pattern dd/MM/yy, and other countries get the
				// locale's short style. Both are formatted in GMT.
				if (!locale.getCountry().equals("NZ")) {
					DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					dateString = dateFormat.format(date);
				} else {
					dateString = formatDateWithPattern(date, "dd/MM/yy", "GMT");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dateString;
	}
	
	public static String formatDate(Date date, String dateFormat) {
		return formatDateWithPattern(date, dateFormat, "GMT");
	}
	
	public static String formatDateWithPattern(Date date, String dateFormat, String timeZone) {
		String dateString = null;
		if (!Locale.getDefault().equals(Locale.US)) {
			Locale.setDefault(Locale.US);
		}
		// The pattern is applied using the standard (non-localized) pattern letters.
		formatter.applyPattern(dateFormat);
		// A null time zone keeps whatever zone the shared formatter had from its previous use.
		if (timeZone != null) {
			formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		if (date != null) {
			try {
				dateString = formatter.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dateString;
	}
	
	public static Date parseDate(String date, String dateFormat) {
		Date formatedDate = null;
		if (!DataUtils.isBlank(date)) {

			if (!Locale.getDefault().equals(Locale.US)) {
				Locale.setDefault(Locale.US);
			}
			// Text is parsed in the device's default time zone.
			formatter.setTimeZone(TimeZone.getDefault());
			formatter.applyPattern(dateFormat);

			try {
				formatedDate = formatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return formatedDate;
	}

	public static String formatLongDate(Date date) {
		String dateString = null;
		if (date != null) {
			try {
				Locale defaultLocale =  Resources.getSystem().getConfiguration().locale;
				DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, defaultLocale);
				String timeZone = null;
				if (!DataUtils.isBlank(timeZone)) {
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				}
				dateString = dateFormat.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dateString;
	}
	
	public static Date parseDateWithOffset(String date, String dateFormat) {
		Date formatedDate = null;
		if (!DataUtils.isBlank(date)) {
			if (!Locale.getDefault().equals(Locale.US)) {
				Locale.setDefault(Locale.US);
			}
			formatter.setTimeZone(TimeZone.getDefault());
			formatter.applyPattern(dateFormat);

			try {
				formatedDate = formatter.parse(date);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(formatedDate);
				// getTimezoneOffset gives the minutes a zone is behind UTC. In a zone two hours
				// ahead it returns -120, so 120 minutes are subtracted from the parsed time.
				calendar.add(Calendar.MINUTE, formatedDate.getTimezoneOffset());
				formatedDate = calendar.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return formatedDate;
	}
	
	public static String formatShortTime(Date time) {
		String timeString = null;
		if (time != null) {
			try {
				Locale localeToUse = Resources.getSystem().getConfiguration().locale;
				// The time is formatted with the device locale's short style in the default time
				// zone.
				DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, localeToUse);
				timeString = timeFormat.format(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return timeString;
	}
	
}
