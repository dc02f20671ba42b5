package app.lorsaza.calendar.phone;

/**
 * R class. DO NOT EDIT.
 */
public final class R {
  private R() {}
}
