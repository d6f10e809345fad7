package EvneVel;

/**
 * SchemaFormatter under the name the message model uses.
 */
class ValueWriter extends SchemaFormatter {
  public static void write(SimpleSchema schema, String value, WriterSettings settings, StringBuilder str) {
    // Appends to str; the builder is not cleared first.
    appendValue(schema, value, settings, str);
  }
}
