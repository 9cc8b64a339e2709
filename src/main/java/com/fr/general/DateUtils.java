package com.fr.general;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates: the server's date-time text format, reading dates from text and values, and making
 * a date from its parts. Times are those of the JVM's default time zone.
 */
public final class DateUtils {

    /** Date and time as "yyyy-MM-dd HH:mm:ss"; safe to share between threads. */
    public static final DateFormat DATEFORMAT1 = new SharedDateFormat("yyyy-MM-dd HH:mm:ss");

    /** The patterns that text is read with, the longest first. */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd",
            "yyyy.MM.dd",
            "yyyy\u5e74MM\u6708dd\u65e5",
            "yyyy-MM",
            "HH:mm:ss"
    };

    private DateUtils() {
    }

    /**
     * Reads a date from text in one of the usual forms ("2014-03-05", "2014/03/05 10:20:30",
     * "2014-03", ...).
     *
     * @param text   the text
     * @param strict true: the whole text must be the date; false: text after a date is ignored
     * @return the date, or null when the text is no date
     */
    public static Date string2Date(String text, boolean strict) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.length() == 0) {
            return null;
        }
        // The first pattern that reads wins. Longer patterns come first so that, when not strict,
        // "2014-03-05 10:20" keeps its time instead of matching "yyyy-MM-dd" and losing it.
        for (String pattern : PATTERNS) {
            // A new format is made for each pattern and call because a SimpleDateFormat changes
            // its own state while parsing, so one instance cannot serve threads at once without
            // locking as SharedDateFormat does.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Non-lenient, so "2014-13-05" is refused instead of rolling over to January 2015, and
            // the next pattern is tried.
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(s, pos);
            // When strict, the parse must end at the end of the text, so "2014-03-05abc" is no
            // date.
            if (date != null && pos.getErrorIndex() < 0 && (!strict || pos.getIndex() == s.length())) {
                return date;
            }
        }
        return null;
    }

    /**
     * A value as a date: a date as it is, a calendar's time, text read by
     * {@link #string2Date(String, boolean)}; numbers and anything else read as their text.
     *
     * @param value  the value
     * @param strict as for {@link #string2Date(String, boolean)}
     * @return the date, or null when the value is none
     */
    public static Date object2Date(Object value, boolean strict) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        return string2Date(value.toString(), strict);
    }

    /**
     * The date of a day, at midnight.
     *
     * @param year  the year
     * @param month the month, 1 for January
     * @param day   the day of the month, from 1
     * @return the date
     */
    public static Date createDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time that getInstance holds, so the result is midnight with 0
        // milliseconds.
        c.clear();
        // Calendar months count from 0, so month 3 becomes 2 (March). The calendar is lenient, so
        // createDate(2014, 13, 1) gives 1 January 2015.
        c.set(year, month - 1, day);
        return c.getTime();
    }

    /**
     * A SimpleDateFormat whose formatting and reading are synchronized, so that one instance
     * can be a shared constant.
     */
    private static final class SharedDateFormat extends SimpleDateFormat {
        SharedDateFormat(String pattern) {
            super(pattern);
        }

        /**
         * DateFormat.format(Date) and parse(String) call these two methods, so those forms are
         * locked as well.
         */
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        public synchronized Date parse(String source, ParsePosition pos) {
            return super.parse(source, pos);
        }
    }
}
