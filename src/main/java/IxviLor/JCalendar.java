package IxviLor;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

/**
 * Date helpers. getToday names the backup directory and is the method alias CURRENT_JDATE;
 * getDateDifference and getTheTimeDifference are DATE_DIF and TIME_DIF.
 */
public class JCalendar
{
	private static final long MINUTE = 60 * 1000;
	/**
	 * 86,400,000 milliseconds, held as a long.
	 */
	private static final long DAY = 24 * 60 * MINUTE;

	/**
	 * Today, at the start of the day.
	 */
	public static Date getToday()
	{
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return new Date(today.getTime().getTime());
	}

	/**
	 * The number of days from the first date to the second. Rounding absorbs a daylight saving
	 * hour between them.
	 */
	public static int getDateDifference(Date from, Date to)
	{
		// Example: 2024-02-01 to 2024-03-02 gives 30. A span crossing a one-hour change gives
		// about 29.96 or 30.04, which rounds to 30. The result is negative when to comes before
		// from.
		return (int) Math.round((to.getTime() - from.getTime()) / (double) DAY);
	}

	/**
	 * The number of minutes from the first time to the second.
	 */
	public static int getTheTimeDifference(Time from, Time to)
	{
		// Truncates toward zero: 14:50 to 16:05 gives 75, and a partial minute is dropped.
		return (int) ((to.getTime() - from.getTime()) / MINUTE);
	}
}
