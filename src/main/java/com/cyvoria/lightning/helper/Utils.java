/*
 * Reads alert settings from LightningPreferences and turns them into yes/no answers. These cover
 * whether now falls in the configured daily window on an enabled weekday, and whether thundery or
 * lightning alerts are on. Each read passes a fallback value, such as
 * PreferenceConfigs.DEFAULT_START_HOUR or ON.
 */
package com.cyvoria.lightning.helper;

import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.dialog.SelectionDayOfWeek;
import com.cyvoria.lightning.app.prefers.LightningPreferences;

import java.util.Calendar;

public class Utils {

	public static boolean isWithinTimeWindow() {

		final int startHour = LightningPreferences.getOnOffMode("start hour", PreferenceConfigs.DEFAULT_START_HOUR);
		final int startMinute = LightningPreferences.getOnOffMode("start minute", PreferenceConfigs.DEFAULT_START_MINUTE);

		final int endHour = LightningPreferences.getOnOffMode("end hour", PreferenceConfigs.DEFAULT_END_HOUR);
		final int endMinute = LightningPreferences.getOnOffMode("end minute", PreferenceConfigs.DEFAULT_END_MINUTE);

		// Times become HHMM integers by string concatenation, padding single-digit minutes: 9:05
		// becomes 905 and 14:30 becomes 1430. This makes numeric order match clock order within
		// one day.
		int start = 0;
		if (startMinute < 10) {
			start = Integer.parseInt(startHour + "" + 0 + "" + startMinute);
		} else {
			start = Integer.parseInt(startHour + "" + startMinute);
		}

		int end = 0;
		if (endMinute < 10) {
			end = Integer.parseInt(endHour + "" + 0 + "" + endMinute);
		} else {
			end = Integer.parseInt(endHour + "" + endMinute);
		}
		
		final Calendar cal = Calendar.getInstance();

		final int currHour = cal.get(Calendar.HOUR_OF_DAY);
		final int currMin = cal.get(Calendar.MINUTE);
		int curr;
		
		if (currMin < 10) {
			curr = Integer.parseInt(currHour + "" + 0 + "" + currMin);
		} else {
			curr = Integer.parseInt(currHour + "" + currMin);
		}

		// Ordered Sunday first, so the zero-based index computed from Calendar picks the matching
		// day key.
		final SelectionDayOfWeek.Day[] days = { SelectionDayOfWeek.Day.SUN, SelectionDayOfWeek.Day.MON, SelectionDayOfWeek.Day.TUE, SelectionDayOfWeek.Day.WED,
			SelectionDayOfWeek.Day.THU, SelectionDayOfWeek.Day.FRI, SelectionDayOfWeek.Day.SAT };
		final int day = cal.get(Calendar.DAY_OF_WEEK) - 1; // Calendar days run Sun=1 to Sat=7

		final int dayEnabled = LightningPreferences.getOnOffMode(days[day].getKey(), PreferenceConfigs.ON);

		// The range is inclusive at both ends. Because it tests start <= curr <= end, a start
		// later than end matches no time of day. A disabled day returns false whatever the time.
		return dayEnabled == PreferenceConfigs.ON ? (curr >= start && curr <= end) : false;
	}

	public static boolean isThunderyOn() {
		final int mThundery = LightningPreferences.getOnOffMode("thundery shower forecast", PreferenceConfigs.ON);
		return mThundery == PreferenceConfigs.ON;
	}

	/**
	 * True when any of total, c2c or c2g is ON; c2g falls back to ON and the other two to OFF.
	 */
	public static boolean isLightningOn() {
		final int mTotal = LightningPreferences.getOnOffMode("total lightning", PreferenceConfigs.OFF);
		final int mC2C = LightningPreferences.getOnOffMode("c2c", PreferenceConfigs.OFF);
		final int mC2G = LightningPreferences.getOnOffMode("c2g", PreferenceConfigs.ON);
		return (mTotal == PreferenceConfigs.ON || mC2C == PreferenceConfigs.ON || mC2G == PreferenceConfigs.ON);
	}
	
	/**
	 * Milliseconds left in a 15-minute span after pTimemilis, less a 5-second margin, or -1 once
	 * that span is used up. For example, 60000 ms elapsed leaves 900000 - 65000 = 835000.
	 */
	private static int calTimeLeft(long pTimemilis) {
		int timeLeft = -1;
		long currentTime  = System.currentTimeMillis();
		long delayTime = currentTime - pTimemilis;
		if((delayTime + 5000) < 900000) { // (delay + 5 seconds) < 15 minutes
			timeLeft = (int) (900000 - (delayTime + 5000));
		}
		return timeLeft;
	}
	
}
