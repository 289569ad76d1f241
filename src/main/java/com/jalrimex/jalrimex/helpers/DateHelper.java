/*
 * Converts between java.util.Date and ThreeTenBP LocalDate or LocalDateTime, always through the
 * system default time zone, and compares LocalDateTime values inclusively. A null argument to a
 * converter returns null.
 */
package com.jalrimex.jalrimex.helpers;

import java.util.Date;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

public class DateHelper
{
	public static LocalDate asLocalDate(Date date)
	{
		if (date == null)
		{
			return null;
		}
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	public static LocalDateTime asLocalDateTime(Date date)
	{
		if (date == null)
		{
			return null;
		}
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
	}

	public static Date asDate(LocalDate date)
	{
		if (date == null)
		{
			return null;
		}
		// A LocalDate becomes the instant of its start of day in the default zone.
		return DateTimeUtils.toDate(date.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
	}

	public static Date asDate(LocalDateTime date)
	{
		if (date == null)
		{
			return null;
		}
		return DateTimeUtils.toDate(date.atZone(ZoneId.systemDefault()).toInstant());
	}

	public static boolean isAtOrAfter(LocalDateTime time, LocalDateTime other)
	{
		if (time.equals(other))
		{
			return true;
		}
		else if (time.isAfter(other))
		{
			return true;
		}
		return false;
	}

	public static boolean isAtOrBefore(LocalDateTime time, LocalDateTime other)
	{
		if (time.equals(other))
		{
			return true;
		}
		else if (time.isBefore(other))
		{
			return true;
		}
		return false;
	}
}
