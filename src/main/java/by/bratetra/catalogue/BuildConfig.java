package by.bratetra.catalogue;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "by.bratetra.catalogue";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 68;
  public static final String VERSION_NAME = "1.68";
  public static final String DATE_RELEASE = "12:14 26.11.2021";
  public static final int VERSION_DATABASE = 64;
}
