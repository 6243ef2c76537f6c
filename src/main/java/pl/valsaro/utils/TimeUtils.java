/*
 * Converts between the server's date strings and millisecond timestamps, and formats times,
 * durations and measurements for display. Two parsers read server text, one in the
 * "/Date(millis±hhmm)/" form and one in a "year-month-day hour:minute:second" form. Each returns 0
 * when the text does not match or a field fails to parse. smartDateFormat labels recent times,
 * relative to local midnight, as today, yesterday or a weekday, and otherwise falls back to a full
 * date built with the shared formatters.
 */
package pl.valsaro.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.valsaro.proauto.R;

public final class TimeUtils {

	private static final String TAG = TimeUtils.class.getName();
	// Example: "/Date(1400604831000+0200)/"
	private static final String DATE_REGEXP = "^\\/Date\\(?(.*?)([+-].*?)\\)\\/$";
	/**
	 * Six groups for year, month, day, hour, minute and second, e.g. "2014-05-20 18:53:51". The
	 * groups accept any text, so non-numeric parts are only caught by parseInt.
	 */
	private static final String DATE_REGEXP2 = "^(.*?)-(.*?)-(.*?) (.*?):(.*)?:(.*?)$";
	private static final Pattern DATE_PATTERN = Pattern.compile(DATE_REGEXP2);

	/**
	 * Pattern "0.0" always prints one decimal digit, e.g. 12.34 as "12.3" and 5 as "5.0", with the
	 * default locale's decimal separator.
	 */
	private static final DecimalFormat FORMATTER_2D = new DecimalFormat("0.0");

	private TimeUtils() {
	}

	public static long parseServerDate(String date) {
		Pattern serverDatePattern = Pattern.compile(DATE_REGEXP);
		Matcher m = serverDatePattern.matcher(date);
		if (m.matches()) {
			try {
				// For "/Date(1400604831000+0200)/" group 1 is "1400604831000" and group 2 is
				// "+0200", which is rewritten to "+02:00" to form the zone id "GMT+02:00". An
				// offset shorter than three characters makes substring throw, which is caught and
				// yields 0.
				long timeInMillis = Long.parseLong(m.group(1));
				String z = m.group(2);
				z = z.substring(0, 3) + ":" + z.substring(3, z.length());

				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(timeInMillis);
				TimeZone tz = TimeZone.getTimeZone("GMT" + z);
				// Changing the zone after setTimeInMillis leaves the instant unchanged, so the
				// returned value equals the parsed millisecond count.
				c.setTimeZone(tz);
				return c.getTimeInMillis();
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
		return 0;
	}

	public static long parseDate(String date) {
		Matcher m = DATE_PATTERN.matcher(date);
		if (m.matches()) {
			try {
				int year = Integer.parseInt(m.group(1));
				int month = Integer.parseInt(m.group(2));
				int day = Integer.parseInt(m.group(3));
				int hour = Integer.parseInt(m.group(4));
				int minute = Integer.parseInt(m.group(5));
				int sec = Integer.parseInt(m.group(6));
				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based, hence month - 1. The fields are read in the
				// default time zone, and the lenient default Calendar rolls out-of-range values
				// over instead of failing.
				cal.set(year, month - 1, day, hour, minute, sec);
				cal.set(Calendar.MILLISECOND, 0);
				return cal.getTimeInMillis();

			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
		return 0;
	}

	public static String getServerFormatDate(long time) {
		StringBuffer sb = new StringBuffer();
		sb.append("/Date(");
		sb.append(time);
		// The suffix describes the device's zone at call time, not the zone in effect at the given
		// time.
		sb.append(DateFormat.format("z", Calendar.getInstance()));
		sb.append(")/");
		return sb.toString();
	}

	public static String formatTimePeriod(long timeInMilis){
        // E.g. 3725000 ms gives 1 h, 2 min and 5 s, printed as "1 h. 2 min. 5 sek.". Zero parts
        // are left out, but seconds are written when nothing else was, so 0 or 999 ms print "0
        // sek.".
        int sec = (int) ((timeInMilis/1000) % 60);
        long min = (int) ((timeInMilis/1000 % 3600) / 60);
        long hrs = (int) (timeInMilis/1000 / 3600);

        StringBuilder builder = new StringBuilder();
        if (hrs > 0){
            builder.append(hrs + " h. ");
        }
        if (min > 0){
            builder.append(min + " min. ");
        }
        if (sec > 0 || builder.length() == 0){
            builder.append(sec + " sek.");
        }
        return builder.toString();
    }

    private static long getDayStartMs(long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Keeps only the calendar date in the default zone, which gives local midnight of the day
        // containing the instant.
        calendar.set(year, month, dayOfMonth, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm ", new Locale("pl","pl_PL"));
    public static final SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yyyy", new Locale("pl","pl_PL"));
    public static final SimpleDateFormat hourFormatter = new SimpleDateFormat("HH:mm", new Locale("pl","pl_PL"));
    public static String smartDateFormat(Context context, long day) {

        // time since 00h
        long todayStart = getDayStartMs(System.currentTimeMillis());
        long todayEnd = todayStart + DateUtils.DAY_IN_MILLIS;
        final String result;

		if (day >= todayStart && day < todayEnd) {
			result = context.getString(R.string.today) + " " + simpleHourFormat(context, day);
		} else if (day < todayStart) {
			long delta = todayStart - day;
			// Partial days round up. A time 1 ms before midnight today gives 1 (yesterday), and a
			// time one day plus 1 ms earlier gives 2, which starts the weekday range.
			int daysAgo = (int)(delta % DateUtils.DAY_IN_MILLIS > 0 ? delta / DateUtils.DAY_IN_MILLIS + 1 : delta / DateUtils.DAY_IN_MILLIS);
			if (daysAgo == 1) {
				result = context.getString(R.string.yesterday) + " " + simpleHourFormat(context, day);
			} else if (daysAgo > 1 && daysAgo < 7) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(day);
				String weekday;
				switch (cal.get(Calendar.DAY_OF_WEEK)) {
					case Calendar.SATURDAY:
						weekday = context.getString(R.string.saturday);
						break;
					case Calendar.FRIDAY:
						weekday = context.getString(R.string.friday);
						break;
					case Calendar.THURSDAY:
						weekday = context.getString(R.string.thursday);
						break;
					case Calendar.WEDNESDAY:
						weekday = context.getString(R.string.wednesday);
						break;
					case Calendar.TUESDAY:
						weekday = context.getString(R.string.tuesday);
						break;
					case Calendar.MONDAY:
						weekday = context.getString(R.string.monday);
						break;
					case Calendar.SUNDAY:
						weekday = context.getString(R.string.sunday);
						break;
					default:
						// it shouldn't occur
						throw new IllegalStateException("it shouldn't occur");
				}
				result = weekday + " " + simpleHourFormat(context, day);
			} else {
				// fall back to short date
                result = null;
			}
		} else {
            // Times at or after the start of tomorrow also use the full date format.
            result = null;
		}
        if (result != null) {
            return result;
        } else {
            return dateFormatter.format(new Date(day));
        }

    }

    /**
     * @return Returns the time formatted as HH:mm
     */
    public static CharSequence simpleHourFormat(Context context, long time) {
        return hourFormatter.format(new Date(time));
    }

    public static boolean isOlderThan(long time, int minutes) {
        // The comparison is strict: with minutes 5, exactly 300000 ms elapsed does not count as
        // older.
        return (System.currentTimeMillis() - time) > minutes * 60 * 1000L;
    }

    public static String getTimeRangeFormat(Context context, long from, long to) {
        // Clock times follow the device's 12 or 24 hour setting, and the span is formatTimePeriod
        // of to - from.
        return "Czas: " + DateFormat.getTimeFormat(context).format(new Date(from)).toString() + " - " + DateFormat.getTimeFormat(context).format(new Date(to)).toString()
                + ", " + TimeUtils.formatTimePeriod(to - from);
    }

	public static String getDistanceFormat(Context context, float distance) {
		return context.getString(R.string.distance) + " " + FORMATTER_2D.format(distance) + " km";
	}

	public static String getSpeedFormat(Context context, float averageSpeed) {
		return FORMATTER_2D.format(averageSpeed) + " km/h";
	}

	public static String getTemperatureFormat(Context context, float temperature) {
		return FORMATTER_2D.format(temperature) + "\u2103";
	}

    public static String getDate(Date date) {
        return dayFormatter.format(date);
    }

    public static String getHour(Date date) {
        return hourFormatter.format(date);
    }
}
