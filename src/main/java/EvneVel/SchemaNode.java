/*
 * A tree node holding one value, optionally bound to a SchemaElement. A composite node holds child
 * SchemaNodes bound to the element's components by index, while a simple node keeps its value in
 * name. Binding copies the element's name and alias into valueText and typeName, and useAlias
 * chooses between them for display. appendTo joins children with the format's separator, dropping
 * trailing empty optional children unless writing output. writeTo validates recursively and
 * reports the first missing required component.
 */
package EvneVel;

class SchemaNode extends BaseNode
{
	/**
	 * The node's value; getChildValue and setChildValue read and write it on children. Setters
	 * turn null into an empty string.
	 */
	private String name = "";
	private String typeName;
	private String valueText;
	private SchemaElement schemaElement = null;
	private boolean useAlias = false;
	private int position = 0;

	public SchemaNode()
	{
		typeName = "";
		valueText = "";
	}

	public void bind(SchemaElement se)
	{
		bindSchema(se, "");
	}

	/**
	 * Rebinding resets position and removes all children, unlike setSchemaElement, which rebinds
	 * the existing children.
	 */
	public void bindSchema(SchemaElement se, String name)
	{
		schemaElement = se;
		this.name = (name == null) ? "" : name;
		position = 0;

		super.clear();

        if ( schemaElement != null )
        {
			valueText = schemaElement.getName();
			typeName = schemaElement.getAlias();
        }
		else
		{
			typeName = valueText = "";
		}
	}

	/**
	 * In alias mode this shows the alias only if it is non-empty, and otherwise falls back to the
	 * element name.
	 */
	public String getDisplayValue()
	{
		if (useAlias && typeName.length() > 0)
			return typeName;
		else
			return valueText;
	}

	/**
	 * In alias mode this returns the bound element's name. Otherwise it returns valueText, or
	 * typeName when valueText is empty.
	 */
	public String getText()
	{
		if (useAlias && getSchemaElement() != null)
			return getSchemaElement().getName();

		if (!TextUtil.isEmpty(valueText))
			return valueText;
		else
			return typeName;
	}

	public void setValueText(String newText)
	{
	    this.valueText = newText;
	}

	/**
	 * Only children present now receive the flag; children added later keep their own setting.
	 */
	public void setUseAlias(boolean useAlias)
	{
		this.useAlias = useAlias;
		for (int i = 0; i < size(); i++)
			childAt(i).setUseAlias(this.useAlias);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
		if (this.name == null)
			this.name = "";
	}

	/**
	 * Returns the value of the child at idx; throws if there is no such child.
	 */
	public String getChildValue(int idx) throws SchemaException
	{
		// Only the upper bound is checked here.
		if (idx >= size())
			throw FieldUtil.invalidComponentIndex(getDisplayValue(), idx);


		return childAt(idx).getName();
	}

	/**
	 * For an unbound node the limit is getMaxChildCount's large fallback, so nearly any index is
	 * accepted. The gaps are filled with empty children.
	 */
	public void setChildValue(int idx, String value) throws SchemaException
	{
		if (idx < 0 || idx >= getMaxChildCount())
			throw FieldUtil.invalidComponentIndex(getDisplayValue(), idx);

		SchemaNode child = getOrCreateChild(idx);
		child.setName(value);
	}

	public SchemaElement getSchemaElement()
	{
		return schemaElement;
	}

	/**
	 * Existing children are rebound to components by index, and no children are created or
	 * removed.
	 */
	public void setSchemaElement(SchemaElement se)
	{
		schemaElement = se;

		if (schemaElement != null)
		{
			valueText = schemaElement.getName();
			typeName = schemaElement.getAlias();

			if (schemaElement.isComposite())
			{
				ComplexSchemaElement cse = (ComplexSchemaElement)schemaElement;
				for (int i = 0; i < size(); i++)
				{
					childAt(i).setSchemaElement(cse.getComponent(i));
				}
			}
		}
	}

	/**
	 * Without a schema element, having children is what makes a node composite.
	 */
	public boolean isComposite()
	{
		if (schemaElement != null)
			return schemaElement.isComposite();

		return size() > 0;
	}

	public SchemaNode getChild(int idx)
	{
		if (size() <= idx)
			return null;

		return childAt(idx);
	}

	public int getChildCount()
	{
		return size();
	}

	/**
	 * Counts back from the end past children with empty names. It stops at a child with a value,
	 * or where both this node and the child are required. Optional children "a", "", "" give a
	 * count of 1.
	 */
	public int trimmedChildCount()
	{
		int trimOffset = size();
		while (trimOffset > 0)
		{
			SchemaNode csn = childAt(trimOffset-1);
			if (!csn.isNameEmpty() || (!isOptional() && !csn.isOptional()) )
				break;

			--trimOffset;
		}

		return trimOffset;
	}

	public boolean isOptional()
	{
		return schemaElement == null || schemaElement.isOptional();
	}

	public boolean isNameEmpty()
	{
		return name == null || name.length() == 0;
	}

	/**
	 * A child without an element gets the component at its index. Adding a child under a simple
	 * element throws error 1099.
	 */
	public void addChild(SchemaNode child)
	{
		int idx = size();

		if (child.getSchemaElement() == null && schemaElement != null)
		{
			if (!schemaElement.isComposite())
			{
				String err = "Schema says component " + getDisplayValue() + " is simple, but document contains composites.";
				throw new SchemaException(1099, err);
			}

			ComplexSchemaElement cse = (ComplexSchemaElement)schemaElement;
			child.setSchemaElement(cse.getComponent(idx));
		}

		appendChild(child);
	}

	/**
	 * With children "a", "", "" and separator ^, output mode writes a^^, while other mode trims to
	 * a.
	 */
	public void appendTo(OutputFormat format, boolean isOutput, StringBuilder result)
	{
		if (isComposite())
		{
			int trimIdx = isOutput ? getChildCount() : trimmedChildCount();

			for (int i = 0; i < trimIdx; i++)
			{
				childAt(i).appendTo(format, isOutput, result);
				if (i < trimIdx-1)
					result.append(format.getSeparator());
			}
		}
		else
		{
			// An empty optional leaf writes nothing, not even an empty value.
			if (isOptional() && isNameEmpty())
				return;

		    SchemaFormatter.appendValue((SchemaDefinition)schemaElement, getName(), format, result);
		}
	}

	public void writeTo(ValidationState vs, int value, ErrorSink generator)
	{
		if (isComposite())
		{
		    validateChildren(vs, value, generator);
		}
		else
		{
		    ValidationState.validateValue(vs, generator, (SchemaDefinition)schemaElement, getName(), value, 0);
		}
	}

	/**
	 * The clone copies the element, texts and alias flag. Composite nodes pass their existing
	 * child objects to addChild rather than clones, and only leaves copy name.
	 */
	@Override
	public Object clone()
	{
		SchemaNode newNode = new SchemaNode();
		newNode.schemaElement = schemaElement;
		newNode.valueText = valueText;
		newNode.typeName = typeName;
		newNode.setUseAlias(useAlias);

		if (isComposite())
		{
			for (int i = 0; i < size(); i++)
			{
				newNode.addChild(childAt(i));
			}
		}
		else
		{
			newNode.name = name;
		}

		return newNode;
	}

	/**
	 * If a slot below the current size is null, a new child is inserted there. If the index is at
	 * or past the end, filler children are appended first: with size 1 and index 3, fillers go to
	 * 1 and 2, then the child goes to 3.
	 */
	private SchemaNode getOrCreateChild(int idx)
	{
		ComplexSchemaElement cse = (ComplexSchemaElement)schemaElement;
		int sizeOfChildren = size();

		SchemaNode child = null;
		if (idx < sizeOfChildren)
			child = childAt(idx);

		if (child == null)
		{
			child = new SchemaNode();
			initChild(child, cse, idx);

			if (idx < sizeOfChildren)
			{
				insertChild(child, idx);
			}
			else if (idx >= sizeOfChildren)
			{
				// pad the gap up to idx with empty children
				for (int i = sizeOfChildren; i < idx; i++)
				{
					SchemaNode filler = new SchemaNode();
					initChild(filler, cse, i);
					appendChild(filler);
				}

				appendChild(child);
			}

			// The child is read back from its slot so the returned node is the one now in the
			// tree.
			child = childAt(idx);
		}

		return child;
	}

	/**
	 * An unbound node has effectively no limit.
	 */
	private int getMaxChildCount()
	{
		if (schemaElement == null)
			return 999999999;

		return ((ComplexSchemaElement)schemaElement).getComponentCount();
	}

	private void initChild(SchemaNode newChild, ComplexSchemaElement cse, int idx)
	{
		// An unbound parent leaves the new child unbound.
		if (cse != null)
			newChild.bind(cse.getComponent(idx));
	}

	private void addError(ErrorSink generator, int code, String errMsg, ValidationState vs, String level,
                          int value, int endOffset, int rawEnd)
    {
        // Every error carries the fixed values "000" and "8" along with the state's name and path.
        generator.addError(code, errMsg, vs.getName(), vs.getPath(), "000", "8", level, value, endOffset, rawEnd);
    }

	/**
	 * Children are validated with 1-based positions. Afterwards, only the component at index
	 * size(), the first one with no child, is checked for being required. With three components
	 * and two children, that is component 2.
	 */
	private void validateChildren(ValidationState vs, int value, ErrorSink generator)
	{
		if (generator == null) return;

		// An optional node with no children, or with an empty first child, is treated as absent
		// and not validated at all.
		if (isOptional())
		{
			if (size() <= 0)
				return;

			SchemaNode trySearch = childAt(0);
			if (trySearch.isNameEmpty()) return;
		}

		for (int i = 0; i < size(); i++)
		{
			SchemaNode trySearch = childAt(i);
		    trySearch.writeTo(vs, i+1, generator);
		}

		if(schemaElement != null)
		{
			ComplexSchemaElement complexElmt = (ComplexSchemaElement)schemaElement;
			if (complexElmt.getComponentCount() > size())
			{
				SchemaElement missingSe = complexElmt.getComponent(size());
				if (!missingSe.isOptional())
				{
					String errMsg = "Sub component " + missingSe.getName() + " is required, but it's missing.";
					addError(generator, 13, errMsg, vs, "1", value,
							vs.getStartPosition(value), vs.getEndPosition(value));
				}
			}
		}
	}
}
