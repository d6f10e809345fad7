package EvneVel;

/**
 * Receives an element's namespace lists. A namespace list holds pairs: a prefix followed by its
 * URI.
 */
interface NamespaceTarget
{
  void setElementNamespaces(StringList namespaces);

  void setAttributeNamespaces(StringList namespaces);

  /** Looks for the URI in the element list, then the attribute list, and puts its prefix in nsID. */
  static boolean containsNamespace(StringList elementNamespaces, StringList attributeNamespaces, String namespace, TextBuilder nsID)
  {
    // Element namespaces are searched first, so their prefix wins when both lists hold the URI.
    StringList[] lists = { elementNamespaces, attributeNamespaces };
    for (StringList list : lists)
    {
      // i + 1 < size skips a trailing prefix that has no URI, so an odd-length list is not read
      // past its end.
      for (int i = 0; i + 1 < list.size(); i += 2)
      {
        if (list.get(i + 1).equals(namespace))
        {
          nsID.set(list.get(i));
          return true;
        }
      }
    }
    return false;
  }
}
