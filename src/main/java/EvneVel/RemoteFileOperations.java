/*
 * Declares calls that read flags, counts and names into caller-supplied arrays, and that write
 * values or byte blocks addressed by a string plus a slot type and index.
 */
package EvneVel;

public interface RemoteFileOperations
{
    public void readFlags(final int absolute, final boolean[] outBuffer);

    public void readCount(final int recordCount);

    public void writeRange(final String absolute, final int slotType, final int slotIndex,
                           final String inValue, final boolean[] inBuffer);

    public void readNames(final String[] exprBuffer, final boolean[] prefixUriBuffer);

    public void writeBlock(final byte[] chunk, final String absolute, final long slotType, final int slotIndex);
    
} // interface RemoteFileOperations
