/*
 * One element of a row batch, kept as a tree node with its text pieces, attributes and children.
 * The constructor links each element into its parent. getValue gives the joined text, or the
 * element rendered as XML when it has children.
 */
package EvneVel;

import java.util.List;
import java.util.Vector;

/**
 * An element of a row batch: its path and name, its text values, its attributes and its child
 * elements.
 */
public class BatchElement
{
	private final String path;
	private final String name;
	private final BatchElement parent;
	private final Vector<String> values = new Vector<String>();
	private final Vector<BatchElement> children = new Vector<BatchElement>();
	private final Vector<String> attributeNames = new Vector<String>();
	private final Vector<String> attributeValues = new Vector<String>();

	public BatchElement(String path, String name, BatchElement parent)
	{
		this.path = path;
		this.name = name;
		this.parent = parent;
		// A null parent makes a root; otherwise the element joins its parent's children in
		// creation order.
		if (parent != null)
			parent.children.add(this);
	}

	public String getPath()
	{
		return path;
	}

	public String getName()
	{
		return name;
	}

	public BatchElement getParent()
	{
		return parent;
	}

	public void addValue(String value)
	{
		values.add(value);
	}

	public void addAttribute(String name, String value)
	{
		// Two parallel lists pair names and values by index; a repeated name is kept twice.
		attributeNames.add(name);
		attributeValues.add(value);
	}

	/**
	 * The text of the element; for an element with children, the element as an XML fragment.
	 */
	public String getValue()
	{
		// For name b with value x and one child c with value y, this returns <b>x<c>y</c></b>,
		// with the element's own tag included.
		if (hasChildren())
		{
			StringBuilder xml = new StringBuilder();
			appendXml(xml);
			return xml.toString();
		}
		// Pieces are joined with no separator, so an element with no values gives an empty string.
		return String.join("", values);
	}

	public List<String> getValues()
	{
		return values;
	}

	public boolean hasChildren()
	{
		return children.size() > 0;
	}

	public List<BatchElement> getChildren()
	{
		return children;
	}

	public boolean hasAttributes()
	{
		return attributeNames.size() > 0;
	}

	public List<String> getAttributeNames()
	{
		return attributeNames;
	}

	public List<String> getAttributeValues()
	{
		return attributeValues;
	}

	private void appendXml(StringBuilder xml)
	{
		xml.append('<').append(name);
		for (int i = 0; i < attributeNames.size(); i++)
			xml.append(' ').append(attributeNames.get(i)).append("=\"").append(StringUtil.escapeXml(attributeValues.get(i))).append('"');
		xml.append('>');
		// All text pieces are written before any child element, in the order they were added.
		for (int i = 0; i < values.size(); i++)
			xml.append(StringUtil.escapeXml(values.get(i)));
		for (int i = 0; i < children.size(); i++)
			children.get(i).appendXml(xml);
		xml.append("</").append(name).append('>');
	}
}
