/*
 * Shared constants: directory names, boxed -1 defaults for Long and Integer, and two static fields
 * that, unlike the rest, are not final.
 */
package by.bratetra.catalogue.utils;

public class Constants {
    public static final String DIR_NEWS_NAME = "news_resources";
    public static final String DIR_CONTENT_NAME = "content";
    public static final Long DEFAULT_LONG_VALUE = Long.valueOf(-1);
    public static final Integer DEFAULT_INTEGER_VALUE = Integer.valueOf(-1);
    public static  int SPLASH_TIME = 2500;
    public static String DEFAULT_RESOURCE_DIR = "SRC_URL";
}
