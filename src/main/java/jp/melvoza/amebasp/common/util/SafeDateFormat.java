/*
 * Wraps SimpleDateFormat so that each thread lazily gets its own formatter built from the pattern,
 * and one SafeDateFormat instance can then be shared without threads sharing a formatter.
 */
package jp.melvoza.amebasp.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SafeDateFormat {
    private final String pattern;
    private final ThreadLocal<DateFormat> formatter;
    public SafeDateFormat(final String pattern) {
        // initialValue runs on a thread's first get, creating that thread's formatter from the
        // captured pattern.
        this.formatter = new ThreadLocal<DateFormat>() {
       		@Override
            protected DateFormat initialValue() {
                return new SimpleDateFormat(pattern);
            }
        };
        this.pattern=pattern;
    }
    public String format(final Date value) {
        return formatter.get().format(value);
    }
    public Date parse(final String value) throws ParseException {
        return formatter.get().parse(value);
    }
    /**
     * Only the calling thread's formatter changes; other threads keep the default time zone.
     */
    public void setTimeZone(final TimeZone timezone) {
        formatter.get().setTimeZone(timezone);
    }
}
