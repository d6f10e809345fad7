package EvneVel;

/** A MessageWriter that is told about each body part before its data is written.
  */
public interface MessagePartWriter extends MessageWriter
{
   /** Called with the part's (sanitized) file name and content type; throwing rejects the part.
     * @param nameMissing no file name was found in the headers.
     * @param sanitized characters or a directory were removed from the file name.
     * @param duplicate the file was saved under a "-duplicate-N" name.
     */
   void startPart(String name, String contentType, boolean nameMissing, boolean sanitized, boolean duplicate)
      throws MimeException;
}
