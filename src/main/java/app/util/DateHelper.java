/*
 * Converts between Date values and fixed text patterns through shared static SimpleDateFormat
 * instances, and wraps a compact yyyyMMddHHmm timestamp in a Calendar. The static helpers print
 * the stack trace and return null on failure instead of throwing, so callers test for null.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    public static SimpleDateFormat dateTimeCompactFormat = new SimpleDateFormat("yyyyMMddHHmm");
    public static SimpleDateFormat dateCompactFormat = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private Calendar calendar;

    /**
     * calendar stays null when dateText does not match yyyyMMddHHmm, for example text in the
     * dd/MM/yyyy HH:mm pattern, and getCalendar then returns null.
     */
    public DateHelper(String dateText) {
        Date alarmDate = DateHelper.parseDateTimeCompact(dateText);
        if(alarmDate != null) {
            this.calendar = Calendar.getInstance();
            this.calendar.setTime(alarmDate);
        }
    }

    public static String formatCompactDate(Date date) {
        try {

            return (dateCompactFormat.format(date));
        } catch (Exception e) {
            e.printStackTrace();
            return (null);
        }
    }

    public static String formatDateTimeCompact(Date date) {
        try {

            return (dateTimeCompactFormat.format(date));
        } catch (Exception e) {
            e.printStackTrace();
            return (null);
        }
    }

    public static Date parseDateTimeCompact(String text) {
        try {
            return (dateTimeCompactFormat.parse(text));
        } catch (Exception e) {
            e.printStackTrace();
            return (null);
        }

    }

    public Calendar getCalendar() {
        return this.calendar;
    }

    /**
     * Needs a timestamp that parsed, because only a successful parse in the constructor sets
     * calendar.
     */
    public long getTimeMillis(){

        return this.calendar.getTimeInMillis();
    }

}
