package com.telsatix.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Reads a Beijing time (GMT+8) in the given pattern as milliseconds, the unit of
     * {@link TimeUtil#longToString}.
     */
    public static long dateToStamp(String date, String format) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return formatter.parse(date).getTime();
    }
}
