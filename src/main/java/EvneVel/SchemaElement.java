package EvneVel;

/**
 * A node of a message schema as a value tree sees it: its name, alias, and whether it is
 * composite or optional.
 */
interface SchemaElement
{
	String getName();

	String getAlias();

	boolean isComposite();

	boolean isOptional();
}
