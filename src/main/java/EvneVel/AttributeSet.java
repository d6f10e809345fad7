/*
 * Stores named attributes as ordered lists of string values in one map; a name may carry an entity
 * prefix before a colon, and writes may address a single value by position. setAttribute and
 * addValue parse each name through AttributeNames into a descriptor and store the values under its
 * base name. getValues reads raw keys and, when a prefix list is set, retries a colon-free name
 * under each prefix. collectMatches scans the keys against a parsed descriptor, and copy and merge
 * rebuild a set one value list at a time. The case-sensitivity flag is passed into every parse, so
 * once attributes exist it can only be made stricter.
 */
package EvneVel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class AttributeSet 
{
	/**
	 * Maps each key to a Vector of its values in order; value n of a name is element n-1, as the
	 * name#n forms used by setAttribute and collectMatches show.
	 */
	private HashMap attributes = new HashMap();
	/**
	 * Optional entity prefixes that getValues tries, in order, for a name without a colon; null
	 * until getPrefixes or setPrefixes sets it.
	 */
	private Vector prefixes = null;
	private boolean caseSensitive = false;

	public AttributeSet(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}
	

	/**
	 * Puts each value list into a new Vector, so later adds to either set leave the other's lists
	 * alone, while the value strings themselves are shared. Returns null for null.
	 */
	public static AttributeSet copy(AttributeSet original) throws QueryException
	{
		if (original == null)
			return null;
		
		AttributeSet copy = new AttributeSet(original.isCaseSensitive());
		
		Enumeration keysEnum = AttributeNames.keys(original.attributes);
		while(keysEnum.hasMoreElements()) 
		{
			String name = (String)keysEnum.nextElement();
			copy.setValues(name, new Vector((Vector)original.attributes.get(name)));
		}
		
		return copy;
	}
	
	public void merge(AttributeSet set) throws QueryException
	{
		if (set == null)
			return;
		
		Enumeration keysEnum = AttributeNames.keys(set.attributes);
		while(keysEnum.hasMoreElements()) 
		{
			String name = (String)keysEnum.nextElement();
			Vector values = new Vector((Vector)set.attributes.get(name));
			// With equal case rules each list is taken as it stands and replaces any list this set
			// already holds under that key.
			if (set.isCaseSensitive() == isCaseSensitive())
			{
				setValues(name, values);
			}
			else 
			{
				// Otherwise each value is set again as name#1, name#2 and so on through
				// setAttribute in quiet mode, so the name is parsed under this set's rule and a
				// name it rejects is skipped without error; a key holding a, b gives name#1 = a
				// and name#2 = b, overwriting those positions here.
				for (int i = 0; i < values.size(); i++)
				{
					String indexedname = name + "#" + (i+1);
					setAttribute(indexedname, (String)values.elementAt(i), true);
				}
			}
		}
	}
	
	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}
	
	public void setCaseSensitive(boolean caseSensitive) throws QueryException
	{
		// Only the switch to case-insensitive is refused on a non-empty set; turning case
		// sensitivity on is always allowed.
		if (!caseSensitive && this.attributes.size() > 0)
			throw new QueryException("RSBItem", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
		
		this.caseSensitive = caseSensitive;
	}
	
	public HashMap getAttributes()
	{	
		return attributes;
	}
	

	/**
	 * Replaces the map itself, so later changes go into the map passed in.
	 */
	public void setAttributes(HashMap attrs)
	{
		this.attributes = attrs;
	}
	
	public Vector getPrefixes()
	{
		// lazy load
		if (this.prefixes == null)
			this.prefixes = new Vector();
		return this.prefixes;
	}
	
	public void setPrefixes(Vector prefixes)
	{
		this.prefixes = prefixes;
	}

	/**
	 * Adds to matches, as keys with empty values, every stored key whose prefix and name fit the
	 * descriptor; when the descriptor is indexed with index -1 it adds one name#n key per value,
	 * so a key tag with three values gives tag#1, tag#2 and tag#3.
	 */
	public void collectMatches(AttributeDescriptor descriptor, HashMap matches, boolean partial) 
	{
		Enumeration attrKeysEnum = AttributeNames.keys(attributes);
		while(attrKeysEnum.hasMoreElements()) 
		{
			boolean attrEntityMatches = false;
			boolean attrPrefixMatches = false;
			boolean attrNameMatches = false;

			String key = (String)attrKeysEnum.nextElement();
			
			String entity = "";
			String prefix = "";
			int pos = key.indexOf(':');
			// A colon that comes after an at sign does not split off a prefix, so a key such as
			// x@y:z keeps an empty entity and is matched whole as its name.
			if (pos != -1)
			{
				int pos2 = key.indexOf('@');
				if (pos2 >= 0 && pos > pos2)
					pos = -1;
			}
			String attrName;
			if (pos != -1)
			{
				entity = key.substring(0, pos);
				attrName = key.substring(pos+1);
			}
			else
				attrName = key;

			if (descriptor.prefix != null) // prefix is specified by the pattern
			{
				if (Wildcards.matches(entity, descriptor.prefix))
					attrPrefixMatches = true;
			}
			else // prefix is not specified in the pattern
			{
				// Without a prefix in the pattern only unprefixed keys match, unless
				// Features.isEnabled(5) holds and the name is *, which admits every prefix.
				if (entity.equals(""))
					attrPrefixMatches = true;
				if (Features.isEnabled(5) && descriptor.name.equals("*"))
					attrPrefixMatches = true;
			}
	
			
			// A null descriptor name leaves attrNameMatches false, so no key is added.
			if (descriptor.name != null) 
			{
				if (descriptor.isPattern)
				{
					if (Wildcards.matches(attrName, descriptor.name))
						attrNameMatches = true;
				}
				else
				{
					if ((descriptor.name).equals(attrName))
						attrNameMatches = true;
				}
			}
	
			if (attrPrefixMatches && attrNameMatches)
			{
				Vector values = (Vector)attributes.get(key);
				if (descriptor.indexed && descriptor.index == -1)
				{
					for (int i = 0; i < values.size(); i ++)
					{
						String indexedname = key + "#" + (i+1);
						matches.put(indexedname, "");
					}
				}
				else
					matches.put(key, "");					
			}
		}
	}


	public Vector getValues(String attrName) 
	{
		Vector v = (Vector)attributes.get(attrName);
		
		// The prefix fallback runs only when the exact key is missing and the name has no colon;
		// the first prefix whose p:name key exists wins.
		if ((v == null) && (prefixes != null) && (attrName.indexOf(':') == -1))
			for (int i = 0; i < prefixes.size(); i ++)
			{
				String prefixedattr = ((String)prefixes.elementAt(i)) + ':' + attrName;
				v = (Vector)attributes.get(prefixedattr);
				if (v != null)
					break;
			}

		return v;
	}

	public Object getValue(String attrName, int index) throws QueryException 
	{
		Vector v = getValues(attrName);

		if (v == null)
			return null;

		// A negative index means no explicit position: with a single value it reads index 0, but
		// with several values it is an error; an index past the end yields null.
		if (v.size() > 1 && index < 0)
			throw new QueryException("rsb:item", "More than one value is available for the attribute '" + attrName + "'. Please be explicit by using a name of the form attrname#1.");
		else if (index < 0)
			index = 0;
		
		return index < v.size() ? v.get(index) : null;
	}

	public boolean setAttribute(String attrName, String attrValue, boolean isQuiet) throws QueryException 
	{
		// Returns false in quiet mode wherever it would otherwise throw, and also when a delete
		// finds no list; otherwise it returns true.
		AttributeDescriptor descriptor = AttributeNames.parse(attrName, caseSensitive);

		if (descriptor == null)
		{
			if (isQuiet == true)
				return false;
			throw new QueryException("rsb:item", "Invalid attribute name: '" + attrName + "'.");
		}

		else if (descriptor.isPattern)
		{
			if (isQuiet == true)
				return false;
			throw new QueryException("rsb:item", "Attribute '" + attrName + "' is a meta attribute used to find the number of values available. It cannot be set.");
		}


		String prefixlessName = descriptor.baseName;
		
		if (descriptor.indexed)
		{
			Vector vals = (Vector)attributes.get(prefixlessName);
			if (vals == null)
			{
				if (attrValue == null)
					return false;
				
				vals = new Vector();
			}
				
			if (attrValue != null) 
			{
				// Index -1 appends the value after the existing ones.
				if (descriptor.index == -1)
					vals.add(attrValue);
				else
				{
					if (descriptor.index > 32768)
					{
						if (isQuiet == true)
							return false;
						
						throw new QueryException("rsb:item", "An attribute cannot hold more than 32768 values.");
					}
					
					// Pads with empty strings up to the index and then sets element index-1; index
					// 3 on an empty list gives "", "", value.
					for (int i = vals.size(); i < descriptor.index; i ++)
						vals.insertElementAt("", vals.size());
					vals.setElementAt(attrValue, descriptor.index - 1);
				}
	
				attributes.put(prefixlessName, vals);
			}
			else 
			{
				// A null value deletes element index-1 when it exists, shifting later values down,
				// and drops the key once the list is empty; index -1 or an index past the end
				// deletes nothing.
				if (vals.size() >= descriptor.index && descriptor.index > 0)
				{
					vals.removeElementAt(descriptor.index - 1);
					if (vals.size() == 0)
						attributes.remove(prefixlessName);
				}
			}
		}
		else
			setSingleValue(prefixlessName, attrValue);
		
		return true;
	}

	/**
	 * Replaces any existing list with a one-element list, or removes the key when the value is
	 * null.
	 */
	public void setSingleValue(String attrName, String attrValue)
	{
		if (attrValue != null)
		{
			Vector vals = new Vector();
			vals.insertElementAt(attrValue, 0);
			attributes.put(attrName, vals);
		}
		else
			attributes.remove(attrName);		
	}

	public void setValues(String attrName, Vector val)
	{
		if (val != null)
			attributes.put(attrName, val);
		else
			attributes.remove(attrName);		
	}
	
	public void addValue(String attrName, String attrValue) throws QueryException
	{
		// A null value is ignored, indexed and pattern names are refused, and the value is
		// appended under the base name.
		if(attrValue == null) 
			return;

		AttributeDescriptor descriptor = AttributeNames.parse(attrName, caseSensitive);

		if (descriptor == null)
			throw new QueryException("rsb:item", "Invalid attribute name: '" + attrName + "'.");

		else if (descriptor.isPattern || descriptor.indexed)
			throw new QueryException("rsb:item", "Attribute '" + attrName + "' is a meta attribute used to find the number of values available. It cannot be set.");

		String prefixlessName = descriptor.baseName;

		Vector vals = (Vector)attributes.get(prefixlessName);

		if (vals == null)
			vals = new Vector();

		vals.add(attrValue);

		attributes.put(prefixlessName, vals);
	}

	
	public void removeAttributes(Vector attrsToRemove)
						 throws QueryException 
	{
		// A null list clears every attribute by replacing the map.
		if (attrsToRemove == null) 
			attributes = new HashMap();
		else 
			for (int i = 0; i < attrsToRemove.size(); i++)
		        attributes.remove(attrsToRemove.elementAt(i));
	}

	@Override
	public String toString()
	{
		// Writes one line per key in the form name=v1, v2, ending with a space and CRLF.
		StringBuffer sbVal = new StringBuffer();
		
	   Enumeration keysEnum = AttributeNames.keys(attributes);
		
		while(keysEnum.hasMoreElements()) 
		{
			String attrName = (String)keysEnum.nextElement();
			sbVal.append(attrName).append("=");
			Vector values = getValues(attrName);
			for (int i = 0; i < values.size(); i ++)
			{
				sbVal.append((String)values.get(i));
				if (i != values.size() - 1)
					sbVal.append(", ");
			}
			
			sbVal.append(" \r\n");
		}
	
		return sbVal.toString();
	}

}
