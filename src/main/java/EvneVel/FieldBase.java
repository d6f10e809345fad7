package EvneVel;

/**
 * A field of a segment in a message.
 */
abstract class FieldBase {
  /** Whether a component of the current repetition matches the given name and is not empty. */
  public abstract boolean isPresent(String value);
}
