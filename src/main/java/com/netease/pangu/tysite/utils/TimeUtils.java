/*
 * Small date helpers that build a fresh GregorianCalendar on each call, so every field is read in
 * the device's default time zone. The field getters feed the day comparison, age, star sign and
 * relative formatting. The formatters use fixed patterns with the China locale.
 */
package com.netease.pangu.tysite.utils;

import com.netease.pangu.tysite.R;
import com.netease.pangu.tysite.SystemContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {
	/**
	 * 获取当月中的日期
	 * */
	public static int getDate(long time) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取当前年份的月份
	 * @param time
	 * @return 1 - 12
	 */
	public static int getMonth(long time) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		// Calendar.MONTH counts from 0, so January gives 0 + 1 = 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static int getYear(long time) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * @param timeStamp
	 * @return 1 - 7,1代表星期日
	 */
	public static int getWeek(long timeStamp) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timeStamp);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Counts whole years between timestamp and now, using local year, month and day.
	 */
	public static int getAge(long timestamp) {
		int yearNow = getYear(System.currentTimeMillis());
		int yearBirth = getYear(timestamp);
		int age = yearNow - yearBirth;

		//判断 是否是 已过生日，还是即将过
		int monthNow = getMonth(System.currentTimeMillis());
		int monthBirth = getMonth(timestamp);
		int updown = (monthNow - monthBirth);
		// Subtracts one when this year's birthday has not come yet. For someone born on August 15
		// and checked on August 10, 24 years later, the gap is 24, the months are equal and 10 -
		// 15 < 0, giving 23.
		if (updown < 0 || ((updown == 0) && (getDate(System.currentTimeMillis()) - getDate(timestamp)) < 0)) {
			// A future birth year already gives a negative age, which is left as is. The guard
			// only stops an age of 0 from turning into -1.
			if (age > 0) {
				age = age - 1;
			}
		}

		return age;
	}

	/**
	 * @param timestamp
	 * @return 返回星座
	 */
	public static String getStarSign(long timestamp) {
		String[] starArray = SystemContext.getInstance().getContext().getResources().getStringArray(R.array.star_sign_array);

		int month = getMonth(timestamp);
		int date = getDate(timestamp);

		// month % 12 picks the cutoff, so January reads index 1 and December reads index 0. A day
		// below the cutoff moves back one month. Traced: January 10 reads 20, 10 < 20, so index 0
		// is used, while January 25 keeps index 1. The resulting index runs from 0 to 12.
		int starDates[] = {22, 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23};
		if (date < starDates[((month) % 12)]) {
			month -= 1;
		}
		return starArray[month];
	}

	/**
	 * @param weekday  (Calendar.DAY_OF_WEEK)
	 * @return
	 */
	public static String getWeekDesp(int weekday) {
		// Values outside Calendar.SUNDAY to Calendar.SATURDAY (1 to 7) match no case and return
		// "未知".
		String weekdea = "未知";
		switch (weekday) {
			case Calendar.SUNDAY:
				weekdea = "日";
				break;
			case Calendar.MONDAY:
				weekdea = "一";
				break;
			case Calendar.TUESDAY:
				weekdea = "二";
				break;
			case Calendar.WEDNESDAY:
				weekdea = "三";
				break;
			case Calendar.THURSDAY:
				weekdea = "四";
				break;
			case Calendar.FRIDAY:
				weekdea = "五";
				break;
			case Calendar.SATURDAY:
				weekdea = "六";
				break;
		}
		return weekdea;
	}

	/**
	 * Clears every time field, giving midnight at the start of the same local day.
	 */
	public static long adjustToZeroClock(long timeStamp) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timeStamp);

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis();
	}

	/**
	 * 两个时间戳是否为同一天
	 *
	 * @param timestamp1
	 * @param timestamp2
	 * @return
	 */
	public static boolean isSameDay(long timestamp1, long timestamp2) {
		// Compares local year, month and day, so two instants a few minutes apart across midnight
		// count as different days.
		return (
				getYear(timestamp1) == getYear(timestamp2)
						&& getMonth(timestamp1) == getMonth(timestamp2)
						&& getDate(timestamp1) == getDate(timestamp2)
		);
	}

	public static long getDays00(long time, int days) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		// days may be negative or run past the month end, and the lenient calendar rolls the date
		// over. For example, January 31 plus 1 gives February 1 at 00:00:00.000.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + days, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 当天: "HH:mm", 当年: "M-d HH:mm", 其他: "yyyy-M-d HH:mm"
	 *
	 * @param timestamp
	 * @return
	 */
	public static String formatTimeFromCurrent(long timestamp) {
		String timeInfo = "";

		// A timestamp of 0 is treated as no time and gives an empty string.
		if (timestamp == 0) {
			return timeInfo;
		}

		int yearThen = getYear(timestamp);
		int monthThen = getMonth(timestamp);
		int dateThen = getDate(timestamp);

		int yearNow = getYear(System.currentTimeMillis());
		int monthNow = getMonth(System.currentTimeMillis());
		int dateNow = getDate(System.currentTimeMillis());

		// A time of 9:05 today gives "09:05", March 7 of this year gives "3-7 09:05", and any
		// other year gets the four-digit year in front.
		if ((yearThen == yearNow) && (monthThen == monthNow) && (dateThen == dateNow)) {  //当天
			timeInfo = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(timestamp));
		} else if (yearThen == yearNow) {
			timeInfo = new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(new Date(timestamp));
		} else {
			timeInfo = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.CHINA).format(new Date(timestamp));
		}

		return timeInfo;

	}


	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 *
	 * @param timestamp
	 * @return
	 */
	public static String format(long timestamp) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(timestamp));
	}
}
