/*
 * Computes the calendar gap between two dates as years, months and days. diffDates reads each
 * date's day, month and year as text in the default time zone and picks one of three branches by
 * comparing the end's month and day with the start's. Two flags then take one year or one month
 * off the result. daysInMonth gives the length of the month before the end date, which the day
 * count borrows from; formatDiff joins the three numbers with labels the caller passes in.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class AgeCalculator {

    /**
     * Worked case: start on day 20 of month 5, end on day 10 of month 3 three years later, with a
     * 28-day February. years = 3. Month 5 > 3 gives months = 12 - 2 = 10. Day 20 > 10 gives days =
     * 28 - 20 + 10 = 18 and takes one month off. The year is also taken off, so the result is
     * {"2", "9", "18"}.
     */
    public static String[] diffDates(Date rangeStart, Date rangeEnd){

        String day1 = new SimpleDateFormat("dd").format(rangeStart);
        String month1 = new SimpleDateFormat("MM").format(rangeStart);
        String year1 = new SimpleDateFormat("yyyy").format(rangeStart);
        String day2 = new SimpleDateFormat("dd").format(rangeEnd);
        String month2 = new SimpleDateFormat("MM").format(rangeEnd);
        String year2 = new SimpleDateFormat("yyyy").format(rangeEnd);

        // yearComplete becomes true only in the last branch, where the end's month and day are not
        // before the start's; otherwise one year is subtracted. monthComplete becomes false when
        // the day count had to borrow a month.
        boolean yearComplete = false;
        boolean monthComplete = true;

        int day1_int = Integer.parseInt(day1);
        int day2_int = Integer.parseInt(day2);

        int month1_int = Integer.parseInt(month1);
        int month2_int = Integer.parseInt(month2);

        int year1_int = Integer.parseInt(year1);
        int year2_int = Integer.parseInt(year2);

        int years = year2_int - year1_int;
        int months = 0;
        int days = 0;

        if(month1_int > month2_int){
            months = 12 - (month1_int - month2_int);

            if(day1_int <= day2_int){
                days = day2_int - day1_int;
            }else{
                // The days left in the previous month after the start day, plus the end day
                if(day1_int <= daysInMonth(month2_int == 1 ? 12: month2_int - 1, year2_int)){
                    days = daysInMonth(month2_int == 1 ? 12: month2_int - 1, year2_int) - day1_int;
                }

                days += day2_int;
                monthComplete = false;
            }

        }else if(month1_int == month2_int && day1_int > day2_int){
            // Same month with an earlier end day gives 11 months and no extra month subtraction,
            // because the year is already reduced. Example: start on day 20 of month 3 and end on
            // day 10 of month 3 three years later gives 2 years, 11 months and 28 - 20 + 10 = 18
            // days.
            months = 11;
            if(day1_int <= daysInMonth(month2_int == 1 ? 12: month2_int - 1, year2_int)){
                days = daysInMonth(month2_int == 1 ? 12: month2_int - 1, year2_int) - day1_int;
            }
            days += day2_int;
        }else{
            months = month2_int - month1_int;

            yearComplete = true;

            if(day1_int <= day2_int){
                days = day2_int - day1_int;
            }else{
                if(day1_int <= daysInMonth(month2_int == 1? 12: month2_int - 1, year2_int)){
                    days = daysInMonth(month2_int == 1? 12: month2_int - 1, year2_int) - day1_int;
                }

                days += day2_int;
                monthComplete = false;
            }
        }

        years = yearComplete ? years : (years - 1);
        months = monthComplete ? months : (months - 1);

        return new String[]{years + "", months + "", days + ""};
    }

    public static String formatDiff(Date rangeStart, Date rangeEnd, String years, String months, String days){
        String result = "";
        String[] diff = diffDates(rangeStart,rangeEnd);

        result = diff[0] + " " + years + " " + diff[1] + " " + months + " " + diff[2] + " " + days;

        return result;
    }

    /**
     * Expects months 1 to 12, and any other value gives 0. February uses GregorianCalendar's
     * leap-year rule for the given year.
     */
    private static int daysInMonth(int month, int year){
        int res = 0;

        switch(month){
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:res = 31;
            break;
            case 4:
            case 6:
            case 9:
            case 11:res = 30;
            break;
            case 2:GregorianCalendar calendar = new GregorianCalendar();
                res = calendar.isLeapYear(year) ? 29 : 28;
            break;
        }

        return res;
    }
}
