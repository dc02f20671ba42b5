package app.lorsaza.calendar.phone;

/**
 * BuildConfig. DO NOT EDIT.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "app.lorsaza.calendar.phone";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "0.1.17";
  public static final String CALENDAR_FCM_PROJECT_ID = "";
  public static final String CALENDAR_FCM_APPLICATION_ID = "";
  public static final String CALENDAR_FCM_API_KEY = "";
  public static final String CALENDAR_FCM_SENDER_ID = "";
}
