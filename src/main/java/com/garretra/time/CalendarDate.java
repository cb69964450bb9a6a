/*
 * Converts between epoch milliseconds and calendar fields in a given time zone. Every constructor
 * fills the instance through setFields. setFields reads the instant, nanoseconds and zone from a
 * DateParser and splits the local time into 400-, 100-, 4- and 1-year cycles counted from 1 March
 * 1600. Instants before that go through GregorianCalendar instead. The static toMillis runs the
 * cycle arithmetic the other way, and weekdayOf gives the weekday number that setFields stores.
 * Years before the common era are held as negative numbers on both paths.
 */
package com.garretra.time;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CalendarDate {

	private static final long JULIAN_SECOND_MILLIS = 1000L;
	private static final long JULIAN_MINUTE_MILLIS = 60000L;
	private static final long JULIAN_HOUR_MILLIS = 3600000L;
	private static final long JULIAN_DAY_MILLIS = 86400000L;
	/* 30 days, used to estimate the month index */
	private static final long JULIAN_MONTH_MILLIS = 2592000000L;
	/* 365 days */
	private static final long JULIAN_YEAR_MILLIS = 31536000000L;
	/**
	 * A 4-year cycle is 1461 days. A 100-year cycle is 36524 days, with one leap year dropped, and
	 * a 400-year cycle is 146097 days, with that leap year restored.
	 */
	private static final long JULIAN_4_YEAR_MILLIS = 126230400000L;
	private static final long JULIAN_100_YEAR_MILLIS = 3155673600000L;
	private static final long JULIAN_400_YEAR_MILLIS = 12622780800000L;
	/* 1600-03-01T00:00:00Z in epoch milliseconds */
	private static final long GMT_LOCAL_ERA_OFFSET = -11670912000000L;

	/* Milliseconds before the start of each month, counting months from March */
	private static final long[] monthSums = new long[] { 0, 31 * JULIAN_DAY_MILLIS, (31 + 30) * JULIAN_DAY_MILLIS,
			(31 + 30 + 31) * JULIAN_DAY_MILLIS, (31 + 30 + 31 + 30) * JULIAN_DAY_MILLIS,
			(31 + 30 + 31 + 30 + 31) * JULIAN_DAY_MILLIS, (31 + 30 + 31 + 30 + 31 + 31) * JULIAN_DAY_MILLIS,
			(31 + 30 + 31 + 30 + 31 + 31 + 30) * JULIAN_DAY_MILLIS,
			(31 + 30 + 31 + 30 + 31 + 31 + 30 + 31) * JULIAN_DAY_MILLIS,
			(31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30) * JULIAN_DAY_MILLIS,
			(31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30 + 31) * JULIAN_DAY_MILLIS,
			(31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30 + 31 + 31) * JULIAN_DAY_MILLIS,
			JULIAN_DAY_MILLIS * 365 };

	/**
	 * The getters return these as follows: month runs 1 to 12, day starts at 1 and hour runs 0 to
	 * 23.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	/**
	 * Filled from the parser's nanoseconds, not from a millisecond count; DateFormatter pads it to
	 * nine digits.
	 */
	private int millis;
	private int weekday;
	/**
	 * Zone used for the local-time split, kept for setFromEpochMillis.
	 */
	private TimeZone zone;

	public CalendarDate(DateParser dateParser) {
		setFields(dateParser, dateParser.getTimeZone());
	}

	public CalendarDate(DateParser dateParser, TimeZone z) {
		setFields(dateParser, z);
	}

	/**
	 * The zone is set on a copy of the default configuration, not on the default itself. With a
	 * null zone, setFields falls back to the zone of the parser's context.
	 */
	public CalendarDate(long time, TimeZone descriptiveZone) {
		DateConfig config = DateConfig.getDefault().copy();
		if (descriptiveZone != null) {
			config.setTimeZone(descriptiveZone);
		}
		DateParser fd = new DateParser(time, config);
		setFields(fd, descriptiveZone);
	}

	/**
	 * Path for instants before the cycle origin. GregorianCalendar in the stored zone supplies
	 * year, month, day, time and weekday, while millis was already filled by setFields.
	 */
	private void setFromEpochMillis(long millisOfEpoch) {
		Calendar cal = new GregorianCalendar(zone);
		cal.setTimeInMillis(millisOfEpoch);
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH) + 1;
		this.day = cal.get(Calendar.DAY_OF_MONTH);
		this.hour = cal.get(Calendar.HOUR_OF_DAY);
		this.minute = cal.get(Calendar.MINUTE);
		this.second = cal.get(Calendar.SECOND);
		this.weekday = cal.get(Calendar.DAY_OF_WEEK);
		// Calendar reports years before the common era as positive; store them negated
		if( cal.get(Calendar.ERA) == GregorianCalendar.BC){
			this.year =- year;
		}
	

	}

	private void setFields(DateParser dateParser, TimeZone z) {
		if (z == null)
			z = dateParser.getContext().getTimeZone();
		zone = z;
		// Local wall-clock milliseconds since 1600-03-01. The branch below sends earlier instants
		// to GregorianCalendar before this value is split.
		long timeIncludingZone = dateParser.getMillis() - GMT_LOCAL_ERA_OFFSET
				+ zone.getOffset(dateParser.getMillis());
		millis = dateParser.getNanos();

		weekday = weekdayOf(dateParser.getMillis(), zone);
		
		// The cutoff uses the raw offset, so it falls at 1600-03-01 in local standard time.
		if(dateParser.getMillis() < GMT_LOCAL_ERA_OFFSET - zone.getRawOffset() ){
			setFromEpochMillis(dateParser.getMillis());
			return;
		}

		long cycles400 = timeIncludingZone / JULIAN_400_YEAR_MILLIS;
		long cyclesRemainder = timeIncludingZone - cycles400 * JULIAN_400_YEAR_MILLIS;
		// Capped at 3 because the last day of a 400-year cycle (29 February of a year divisible by
		// 400) gives 146096 / 36524 = 4 and would otherwise count as a fourth 100-year block.
		long cycles100 = Math.min(3, cyclesRemainder / JULIAN_100_YEAR_MILLIS);
		cyclesRemainder -= cycles100 * JULIAN_100_YEAR_MILLIS;
		long cycles4 = cyclesRemainder / JULIAN_4_YEAR_MILLIS;
		cyclesRemainder -= cycles4 * JULIAN_4_YEAR_MILLIS;
		// The same cap applies to the 29 February that closes a 4-year cycle, where 1460 / 365 =
		// 4.
		year = (int) Math.min(3, cyclesRemainder / JULIAN_YEAR_MILLIS);
		cyclesRemainder -= year * JULIAN_YEAR_MILLIS;

		// Years here begin in March, so January and February still count toward the previous year
		// until they are moved forward below.
		year += 1600 + (int) (cycles400 * 400 + cycles100 * 100 + cycles4 * 4);
		// The 30-day guess moves up by one when the remainder has reached the start of the guessed
		// month, which leaves month as a 1-based count from March. For example, 1 April is 31 days
		// in: 31 / 30 = 1, and monthSums[1] is 31 days, so month becomes 2.
		month = (int) (cyclesRemainder / JULIAN_MONTH_MILLIS);
		if (monthSums[month] <= cyclesRemainder) {
			month += 1;
		}
		if (month > 0) {
			cyclesRemainder -= monthSums[month - 1];
		}

		day = (int) (cyclesRemainder / JULIAN_DAY_MILLIS);
		cyclesRemainder -= day * JULIAN_DAY_MILLIS;
		// Less than a day remains at this point, so the int casts fit.
		hour = (int) (cyclesRemainder) / 3600000;
		cyclesRemainder -= hour * 1 * 3600000;
		minute = (int) (cyclesRemainder) / 60000;
		second = (int) (cyclesRemainder - minute * 60000) / 1000;
		day += 1;
		// This shifts the March-based count to calendar months, where 13 and 14 become January and
		// February of the next year. The value 15 arises only for 29 February: its remainder of
		// 365 days equals monthSums[12], so it lands on day 1 of a thirteenth March-based month.
		month += 2;
		if (month > 12) {
			++year;
			if (month == 15) {
				day = 29;
				month = 2;
			} else {
				month -= 12;
			}
		}
	}

	/**
	 * The zone offset and the configured weekday offset in days shift the instant, whole weeks are
	 * dropped, and the days within the week are counted from 1. The result is 1 to 7 whenever the
	 * sum stays non-negative.
	 */
	public static int weekdayOf(long time, TimeZone zone) {
		// 62899200000000L is a whole number of weeks that keeps the sum positive
		return (int) ((DateConfig.getDefault().getWeekdayOffset() * JULIAN_DAY_MILLIS + 62899200000000L + time
				+ zone.getOffset(time)) % 604800000L / JULIAN_DAY_MILLIS + 1L);
	}
	
	/**
	 * Dates before 1600 go through Calendar. Later ones rebuild 1 March of the year from the
	 * cycles, add the days to the month, the day and the time, and then subtract the zone offset
	 * looked up at that local value read as UTC.
	 */
	public static long toMillis(int year, int month, int day, int hour, int minute, int second, int millis, TimeZone z) {
		if (year < 1600) {
			Calendar cal = Calendar.getInstance(z);
			// A negative year is that many years before the common era.
			cal.set(Calendar.ERA, year < 0 ? GregorianCalendar.BC : GregorianCalendar.AD);
			cal.set(Calendar.YEAR, Math.abs(year));
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);
			cal.set(Calendar.MILLISECOND, millis);
			return cal.getTimeInMillis();
		}
		int y = year - 1600;
		int q = y / 400;
		y -= q * 400;
		long sum = q * CalendarDate.JULIAN_400_YEAR_MILLIS + GMT_LOCAL_ERA_OFFSET;
		q = y / 100;
		y -= q * 100;
		sum += q * CalendarDate.JULIAN_100_YEAR_MILLIS;
		q = y / 4;
		y -= q * 4;
		sum += q * CalendarDate.JULIAN_4_YEAR_MILLIS;
		sum += y * CalendarDate.JULIAN_YEAR_MILLIS;
		// sum is now March 1 of the year; add the days from March 1 to the first of the month
		if (month < 3) {
			// January and February fall before 1 March of the same year: 59 days before it in a
			// common year and 60 in a leap year. For example, 2000-01-01 is 60 days before
			// 2000-03-01, and February adds 31 days back.
			sum -= (year % 4 == 0 && (!(year % 100 == 0) || year % 400 == 0)) ? CalendarDate.JULIAN_DAY_MILLIS * 60
					: CalendarDate.JULIAN_DAY_MILLIS * 59;
			if (month == 2) {
				sum += CalendarDate.JULIAN_DAY_MILLIS * 31;
			}
		} else if (month > 8) {
			// These are day counts from 1 March to the first of the month. Any month above 11
			// falls to the default and is treated as December.
			switch (month) {
			case 9:
				sum += CalendarDate.JULIAN_DAY_MILLIS * 184;
				break;
			case 10:
				sum += CalendarDate.JULIAN_DAY_MILLIS * 214;
				break;
			case 11:
				sum += CalendarDate.JULIAN_DAY_MILLIS * 245;
				break;
			default:
				sum += CalendarDate.JULIAN_DAY_MILLIS * 275;
				break;
			}
		} else if (month > 4) {
			switch (month) {
			case 5:
				sum += CalendarDate.JULIAN_DAY_MILLIS * 61;
				break;
			case 6:
				sum += CalendarDate.JULIAN_DAY_MILLIS * 92;
				break;
			case 7:
				sum += CalendarDate.JULIAN_DAY_MILLIS * 122;
				break;
			case 8:
				sum += CalendarDate.JULIAN_DAY_MILLIS * 153;
				break;
			}
		} else {
			// March adds nothing, and April starts 31 days in.
			if (month == 4) {
				sum += CalendarDate.JULIAN_DAY_MILLIS * 31;
			}
		}
		long rem = sum + CalendarDate.JULIAN_DAY_MILLIS * (day - 1)
				+ (CalendarDate.JULIAN_HOUR_MILLIS * hour + CalendarDate.JULIAN_MINUTE_MILLIS * minute
						+ CalendarDate.JULIAN_SECOND_MILLIS * second + millis);
		return rem - z.getOffset(rem);

	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	public int getMillis() {
		return millis;
	}

	public int getWeekday() {
		return weekday;
	}

}
