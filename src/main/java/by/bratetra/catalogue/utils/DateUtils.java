package by.bratetra.catalogue.utils;

import by.bratetra.catalogue.App;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateUtils {

    public static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Below this a timestamp is taken as seconds (it would be a date in 1973 as milliseconds).
     */
    private static final long MAX_SECONDS = 100000000000L;

    public enum DateFormatCustom {
        dd_MMMM_yyyy("dd MMMM yyyy");

        private final String pattern;

        DateFormatCustom(String pattern) {
            this.pattern = pattern;
        }
    }

    /**
     * The server sends seconds and the app keeps milliseconds: seconds are turned into
     * milliseconds, milliseconds are kept.
     */
    public static long normalizeTimestamp(long timestamp) {
        return timestamp < MAX_SECONDS ? timestamp * 1000 : timestamp;
    }

    /**
     * Midnight in the default time zone of the day that holds the timestamp (milliseconds).
     */
    public static long getTimestampStartDay(long timestamp) {
        return new DateTime(timestamp).withTimeAtStartOfDay().getMillis();
    }

    public static long getTimestampStartCurrentDay() {
        return getTimestampStartDay(System.currentTimeMillis());
    }

    /**
     * The date (milliseconds) in the app's locale.
     */
    public static String getFormattedDateAsString(DateFormatCustom format, Long timestamp) {
        return DateTimeFormat.forPattern(format.pattern)
                .withLocale(App.Companion.getLocale())
                .print(timestamp);
    }
}
