/*
 * Turns a millisecond count into a localized string in one chosen unit. The count is truncated
 * toward zero, and the singular string resource is used only when the whole count is exactly one.
 */
package com.fenvezo.engine.lib;

import android.content.Context;

import com.fenvezo.engine.R;

public class TimeFormatter
{
	public enum TimeUnitsCompat
	{
		DAYS, HOURS, MINUTES, SECONDS, MILLISECONDS;
	}
	
	public static String fromMillisecondsToTimeUnitString(Context context, final long sourceValueMilliseconds, final TimeUnitsCompat targetTimeUnit)
	{
		String seconds = null;
		
		switch (targetTimeUnit)
		{
			case DAYS:
				// Integer division truncates, e.g. 172800000 ms gives 2 days. 86399999 ms gives 0
				// days, which uses the plural resource.
				final long days = sourceValueMilliseconds / (1000 * 60 * 60 * 24);
				seconds = context.getString(days == 1 ? R.string.TimeUnitDay : R.string.TimeUnitDays, days);
				break;
			
			case HOURS:
				final long hours = sourceValueMilliseconds / (1000 * 60 * 60);
				seconds = context.getString(hours == 1 ? R.string.TimeUnitHour : R.string.TimeUnitHours, hours);
				break;
			
			case MINUTES:
				final long minutes = sourceValueMilliseconds / (1000 * 60);
				seconds = context.getString(minutes == 1 ? R.string.TimeUnitMinute : R.string.TimeUnitMinutes, minutes);
				break;
			
			case SECONDS:
				final long secondsValue = sourceValueMilliseconds / 1000;
				seconds = context.getString(secondsValue == 1 ? R.string.TimeUnitSecond : R.string.TimeUnitSeconds, secondsValue);
				break;

			// MILLISECONDS lands here and passes the raw value, with no singular form.
			default:
				seconds = context.getString(R.string.TimeUnitMilliseconds, sourceValueMilliseconds);	
		}

		return seconds;
	}
}
