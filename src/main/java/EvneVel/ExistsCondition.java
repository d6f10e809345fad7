/*
 * Builds an existence test from a script element. The constructor records which known operator
 * name the element matches, then reads its attr, action and item attributes. It fixes the operator
 * to notnull with no comparand. Any other attribute, or the absence of both attr and item, raises
 * ScriptException naming the matched operator, and getName returns that name.
 */
package EvneVel;

import java.util.Enumeration;

class ExistsCondition extends Condition
{
	static final OperatorNames KNOWN_OPERATORS = new OperatorNames( "exist", // $NON-NLS-1$
			"rsb:exist", // $NON-NLS-1$
			"api:exist", // $NON-NLS-1$
			"arc:exist", // $NON-NLS-1$
			"exists", // $NON-NLS-1$
			"notnull" ); // $NON-NLS-1$

	// the matched operator name
	private String name = null;

	public ExistsCondition( final XmlNode parser ) throws ScriptException
	{
		super();

		this.element = parser;

		this.name = ExistsCondition.KNOWN_OPERATORS.match( this.element );

		this.comparand = null;

		// Attribute keys are compared ignoring case, so ATTR and attr are both accepted.
		final Enumeration enum2 = this.element.attributes.elements();
		while( enum2.hasMoreElements() )
		{
			final AttributePair kvPair = ( AttributePair )enum2.nextElement();
			final String key = kvPair.getKey();
			final String value = kvPair.getValue();
			if( key.equalsIgnoreCase( "attr" ) ) // $NON-NLS-1$
			{
				this.attribute = new AttributeRef( value, this.element );
			}
			else if( key.equalsIgnoreCase( "action" ) ) // $NON-NLS-1$
			{
				this.action = value;
			}
			else if( key.equalsIgnoreCase( "item" ) ) // $NON-NLS-1$
			{
				this.item = new AttributeRef( value, this.element );
			}
			else
			{
				throw new ScriptException( this.name, "Unknown attribute " + key + ".", this.element ); // $NON-NLS-1$ //$NON-NLS-2$
			}
		}

		this.operator = "notnull"; // $NON-NLS-1$

		// An item alone is enough; attr is required only when item is missing.
		if( this.attribute == null && this.item == null )
		{
			throw new ScriptException( this.name, "Attribute 'attr' must be specified for " + this.name + ".", this.element ); // $NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String getName()
	{
		return this.name;
	}
}
