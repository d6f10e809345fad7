/*
 * Mutable holder for a single public boolean flag, active.
 */
package EvneVel;

public final class Toggle
{
	public boolean active;
}
