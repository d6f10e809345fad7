/*
 * Declares an empty package-private class with no fields or methods.
 */
package EvneVel;

class Placeholder {
}
