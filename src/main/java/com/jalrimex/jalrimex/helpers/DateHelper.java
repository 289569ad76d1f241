package com.jalrimex.jalrimex.helpers;

import java.util.Date;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

/**
 * Each converter returns null for null input.
 */
public class DateHelper
{
	public static LocalDate asLocalDate(Date date)
	{
		if (date == null)
		{
			return null;
		}
		return Instant.d(date.getTime()).a(ZoneId.d()).e();
	}

	public static LocalDateTime asLocalDateTime(Date date)
	{
		if (date == null)
		{
			return null;
		}
		return Instant.d(date.getTime()).a(ZoneId.d()).f();
	}

	public static Date asDate(LocalDate date)
	{
		if (date == null)
		{
			return null;
		}
		return DateTimeUtils.a(date.d().a(ZoneId.d()).d());
	}

	public static Date asDate(LocalDateTime date)
	{
		if (date == null)
		{
			return null;
		}
		return DateTimeUtils.a(date.a(ZoneId.d()).d());
	}

	/**
	 * time must be non-null, since equals is called on it. Equal values count as a match.
	 */
	public static boolean isAtOrAfter(LocalDateTime time, LocalDateTime other)
	{
		if (time.equals(other))
		{
			return true;
		}
		else if (time.b(other))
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
		else if (time.c(other))
		{
			return true;
		}
		return false;
	}
}
