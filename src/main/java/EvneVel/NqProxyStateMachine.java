package EvneVel;

/**
 * StringUtil under the name the capability checker uses.
 */
public class NqProxyStateMachine extends StringUtil
{
}
