// Stand-in for the host platform: today's date and the first day of the month as "yyyy-MM-dd" text, and back to a Date.
package kd.bos.login.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String getDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getFirstDayOfMonth() {
        return new SimpleDateFormat("yyyy-MM-01").format(new Date());
    }

    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
