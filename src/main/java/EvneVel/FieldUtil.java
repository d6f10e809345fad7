package EvneVel;

/**
 * StringUtil with the helpers of the message model's fields.
 */
class FieldUtil extends StringUtil {
  /** The value as a number; a blank or non-numeric value is 0. */
  public static int toInt(String value) {
    return toInt(value, 0);
  }

  public static SchemaException invalidComponentIndex(String name, int index) {
    // Error 1021 is returned, not thrown, so callers write throw invalidComponentIndex(...).
    return new SchemaException(1021, "Component index " + index + " is out of range for " + name + ".");
  }

  /** Names match when equal, ignoring case. */
  public static boolean namesMatch(String a, String b) {
    // A null on either side never matches, even null against null.
    return a != null && a.equalsIgnoreCase(b);
  }
}
