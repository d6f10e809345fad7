package EvneVel;

/**
 * Interface designating implementers to provide a timestamp.
 */
interface TimestampProvider {
  /**
   * Returns the timestamp.
   */
  long getTimestamp();
}
// EOF
