package EvneVel;

/**
 * The ElementState contains the state of namespaces and attribute namespaces in an element.
 */
class ElementState
{

  /** reference to an element */
  private int elementId;
  /** name spaces used in this element */
  private StringList elementNamespaces = new StringList();
  /** attribute name spaces used in this element */
  private StringList attributeNamespaces = new StringList();
  /** used name spaces */
  private StringList usedNamespaces = new StringList();

  /**
   * Construct an ElementState object.
   */
  public ElementState()
  {
    reset();
  }

  public void reset()
  {
    usedNamespaces.clear();
    this.elementId = -1;
    this.elementNamespaces.clear();
    this.attributeNamespaces.clear();
  }

  public int getElementId()
  {
    return this.elementId;
  }

  public void setElementId(int elementId)
  {
    this.elementId = elementId;
  }

  /** copies namespaces to the specified target */
  public void copyNamespacesTo(NamespaceTarget target)
  {
    // The lists are handed over by reference, so later changes here are visible through the
    // target.
    target.setElementNamespaces(this.elementNamespaces);
    target.setAttributeNamespaces(this.attributeNamespaces);
  }

  /** Checks the current namespaces for the specified one. */
  public boolean hasNamespace(String namespace, TextBuilder nsID)
  {
    return NamespaceTarget.containsNamespace(this.elementNamespaces, this.attributeNamespaces, namespace, nsID);
  }

  /** checks if the ns is used */
  public boolean isNamespaceUsed(String prefix)
  {
    // Prefixes are compared with TextBuilder.matches rather than String.equals.
    TextBuilder nsID = new TextBuilder();
    nsID.set(prefix);
    for (int i = 0; i < this.usedNamespaces.size(); i++)
    {
      String usedNS = this.usedNamespaces.get(i);
      if (nsID.matches(usedNS))
      {
        return true;
      }
    }
    
    return false;
  }

  /** gets the number of used namespaces */
  public int getUsedNamespaceCount()
  {
    return this.usedNamespaces.size();
  }

  /** adds a used namespace */
  public void addUsedNamespace(String prefix)
  {
    // A prefix is added only once, so usedNamespaces holds no duplicates.
    if (!isNamespaceUsed(prefix))
    {
      this.usedNamespaces.add(prefix);
    }
  }

  /** removes the last occurrence of the specified used namespace */
  public void removeLastUsedNamespace(String prefix)
  {
    TextBuilder nsID = new TextBuilder();
    nsID.set(prefix);
    // The search runs from the end, so the most recently added match is removed, and at most one
    // entry goes.
    for (int i = this.usedNamespaces.size() - 1; i >= 0; i--)
    {
      String nsKey = this.usedNamespaces.get(i);
      if (nsID.matches(nsKey))
      {
        this.usedNamespaces.removeAt(i);
        break;
      }
    }
  }

  /** copies used namespaces to the specified target */
  public void copyUsedNamespaces(StringList target)
  {
    // The target is cleared first, so it ends up holding exactly the used namespaces.
    target.clear();
    for (int i = 0; i < this.usedNamespaces.size(); i++)
    {
      target.add(this.usedNamespaces.get(i));
    }
  }

  @Override
  public String toString()
  {
    TextBuilder sb = new TextBuilder();
    sb.set("XmlElementId:");
    sb.append(this.elementId + "");
    sb.append(" UsedNS:");
    sb.append(this.usedNamespaces.toString());
    sb.append(" EleNS:");
    sb.append(this.elementNamespaces.toString());
    return sb.toString();
  }
}
