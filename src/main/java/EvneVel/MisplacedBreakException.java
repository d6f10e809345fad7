/*
 * Reports an rsb:break tag used outside an enum or call, citing its node.
 */
package EvneVel;

public class MisplacedBreakException extends ScriptTagException
{
	public MisplacedBreakException(XmlNode n)
	{
		super("rsb:break", "rsb:break can only be used within a enum or call", n);
	}
}
