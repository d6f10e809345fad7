/*
 * Keeps an ordered list of child nodes and maps the message model's member names onto the abstract
 * name and schema operations a subclass supplies. value reads and writes the name, schema reads
 * and writes the schema element, and write and validate pass straight through to appendTo and
 * writeTo.
 */
package EvneVel;

import java.util.Vector;

/**
 * The child list of a value-tree node, and the member names the message model uses for a node,
 * each mapped onto the node's own: value is the node's name, schema its schema element.
 */
abstract class BaseNode
{
	/**
	 * Private, so subclasses reach the children only through size, childAt, appendChild,
	 * insertChild and clear; order is insertion order.
	 */
	private final Vector<SchemaNode> children = new Vector<SchemaNode>();

	public abstract String getName();

	public abstract void setName(String name);

	public abstract boolean isNameEmpty();

	public abstract SchemaElement getSchemaElement();

	public abstract void setSchemaElement(SchemaElement se);

	public abstract void bind(SchemaElement se);

	public abstract void setChildValue(int idx, String value) throws SchemaException;

	public abstract void appendTo(OutputFormat format, boolean isOutput, StringBuilder result);

	public abstract void writeTo(ValidationState vs, int value, ErrorSink generator);

	public int size()
	{
		return children.size();
	}

	public SchemaNode childAt(int idx)
	{
		return children.get(idx);
	}

	public void appendChild(SchemaNode child)
	{
		children.add(child);
	}

	/**
	 * Indexes from 0 to size are allowed: at size the child is appended, and beyond it Vector
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void insertChild(SchemaNode child, int idx)
	{
		children.insertElementAt(child, idx);
	}

	public void clear()
	{
		children.clear();
	}

	public String getValue()
	{
		return getName();
	}

	public void setValue(String value)
	{
		setName(value);
	}

	public boolean isEmpty()
	{
		return isNameEmpty();
	}

	/**
	 * The cast throws ClassCastException when the node's schema element is some other
	 * SchemaElement.
	 */
	public ElementSchema getSchema()
	{
		return (ElementSchema)getSchemaElement();
	}

	public void setSchema(ElementSchema schema)
	{
		setSchemaElement(schema);
	}

	public void initializeSchema(ElementSchema schema)
	{
		bind(schema);
	}

	public void setSubComponentValue(int idx, String value) throws SchemaException
	{
		setChildValue(idx, value);
	}

	public void write(WriterSettings settings, boolean fillTrailingBlanks, StringBuilder str)
	{
		appendTo(settings, fillTrailingBlanks, str);
	}

	public void validate(MessageDocument doc, int position, ValidationSession session)
	{
		writeTo(doc, position, session);
	}
}
