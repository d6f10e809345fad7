/*
 * Callback that receives one long value and returns nothing.
 */
package EvneVel;

interface LongCallback {

	void accept(long value);
}
