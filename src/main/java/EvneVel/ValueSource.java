/*
 * An iterator-style source of objects: hasNext tells whether next can return another value.
 */
package EvneVel;

interface ValueSource {
  boolean hasNext();

  Object next();
}
