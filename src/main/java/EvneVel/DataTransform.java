package EvneVel;

/**
 * A transform that bytes pass through: a cipher, or a digest that passes them on unchanged.
 */
interface DataTransform
{

    /**
     * Whether input of any length is taken, without whole blocks.
     */
    public boolean isStreaming();

    /**
     * This matters when isStreaming is false, since input then comes in whole blocks of this size.
     */
    public int getBlockSize();

    public int getPaddingSize();

    /**
     * Transforms input into output at outputOffset and returns the number of bytes written.
     */
    public int process(byte input[], int offset, int length, byte output[], int outputOffset)
        throws TransformException;

    /**
     * Transforms the last input and returns the last output.
     */
    public byte[] processFinal(byte input[], int offset, int length)
        throws TransformException;
}
