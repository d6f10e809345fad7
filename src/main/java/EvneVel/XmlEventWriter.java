package EvneVel;

/**
 * The XmlEventWriter's interface may be implemented by classes
 * that support writing xml "events" by their id or name.
 */
public interface XmlEventWriter extends XmlWriter {
 
 public void writeElementName(int elementId, String elementName);
 
 public void writeElementPrefix(int elementId, String namespace);

 public void writeElementStart(int elementId);
 
 public void writeAttributeName(int attributeId, String attributeName);
 
 public void writeNamespaceDeclaration(String namespacePrefix, String namespaceURI);

 public void writeElementEnd(int elementId);
 
 /**
  * Writes len bytes of data starting at offset for the given local name id.
  */
 public void writeBinaryValue(int localNameId, long offset, int len, byte[] data);
 
 public void writeBinaryAttribute(String attribute, byte[] data);
 
 public void writeQualifiedBinaryValue(String namespacePrefix, String multipartName, String name, byte[] data);

}
