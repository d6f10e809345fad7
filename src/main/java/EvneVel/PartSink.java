/*
 * Receives part output: text lines appended to a buffer, and typed byte blocks.
 */
package EvneVel;

interface PartSink
{
    public boolean appendLine(StringBuffer content, String line);

    public void storeBytes(String byteType, byte[] bytes);
}
