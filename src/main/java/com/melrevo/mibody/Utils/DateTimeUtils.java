/*
 * Date helpers built on Joda-Time. They give ages in whole years, convert a DateTime to and from a
 * millisecond offset from a fixed reference instant, return far-past and far-future sentinels, and
 * check whether a date falls within the last year.
 */
package com.melrevo.mibody.Utils;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtils {
    private final static DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
    /**
     * The reference instant is parsed in the default time zone, and dates before it give negative
     * offsets.
     */
    private final static DateTime refDate = dateTimeFormatter.parseDateTime("01-01-1885 00:00:01");
    private final static DateTime distantFutureDate = dateTimeFormatter.parseDateTime("01-01-4001 00:00:00");
    private final static DateTime distantPastDate = dateTimeFormatter.parseDateTime("01-01-0001 00:00:00");


    public static int getCurrentAge(DateTime birthdate) {
        return getAgeAtDate(birthdate, DateTime.now());
    }

    public static int getAgeAtDate(DateTime birthdate, DateTime date) {
        // yearsBetween counts only completed years, so the day before a birthday still gives the
        // lower age.
        Years i = Years.yearsBetween(birthdate, date);
        return i.getYears();
    }



    public static long getMillisecondsSinceReferenceDate(DateTime aDate) {
        // A null date gives -1 instead of throwing.
        if (aDate == null) return -1;

        Duration duration = new Duration(refDate, aDate);
        return duration.getMillis();
    }

    public static DateTime getDateFromReferenceMilliseconds(long msecs) {
        return refDate.plus(msecs);
    }

    public static DateTime getDistancePast() {
        return distantPastDate;
    }

    public static DateTime getDistantFuture() {
        return distantFutureDate;
    }

    public static boolean isDateTimeSuspicious(DateTime testDate) {
        //Flags dates in the future or more than a year in the past

        if (testDate.isAfterNow())
            return true;

        if (testDate.isBefore(DateTime.now().plusYears(-1)))
            return true;

        return false;
    }

}
