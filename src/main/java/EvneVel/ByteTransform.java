/*
 * Base class for transforms that digest bytes without changing them: subclasses supply reset,
 * update and finish, and this class decides when each is called. process and processFinal pass the
 * input through unchanged while feeding it to update, and processFinal stores finish's output in
 * result. compute, computeRange and computeStream call reset, then update, then finish, and return
 * a clone of result. process and processFinal never call reset, so a fresh digest through them
 * needs a reset call first.
 */
package EvneVel;

import java.io.IOException;
import java.io.InputStream;

abstract class ByteTransform
    implements DataTransform
{

    protected int size;
    protected byte result[];

    ByteTransform()
    {
        size = 0;
        result = new byte[0];
    }

    @Override
    public boolean isStreaming()
    {
        return true;
    }

    @Override
    public int getBlockSize()
    {
        return 0;
    }

    @Override
    public int getPaddingSize()
    {
        return 0;
    }

    public int getSize()
    {
        return size;
    }

    public byte[] getResult()
    {
        return result;
    }

    @Override
    public int process(byte input[], int offset, int length, byte output[], int outputOffset)
        throws TransformException
    {
        update(input, offset, length);
        // Output may be null when only the digest is wanted; either way the returned count equals
        // length.
        if(output != null)
            System.arraycopy(input, offset, output, outputOffset, length);
        return length;
    }

    @Override
    public byte[] processFinal(byte input[], int offset, int length)
        throws TransformException
    {
        update(input, offset, length);
        result = finish();
        // The caller gets a copy of the final input bytes, not the digest, which stays reachable
        // through getResult.
        byte copy[] = new byte[length];
        System.arraycopy(input, offset, copy, 0, length);
        return copy;
    }

    public abstract void reset()
        throws TransformException;

    public byte[] compute(byte input[])
        throws TransformException
    {
        return computeRange(input, 0, input.length);
    }

    public byte[] computeRange(byte input[], int offset, int length)
        throws TransformException
    {
        reset();
        update(input, offset, length);
        result = finish();
        // Returns a clone, so changes to the returned array leave the stored result untouched.
        return (byte[])((byte[])result.clone());
    }

    public byte[] computeStream(InputStream inputstream)
        throws TransformException, IOException
    {
        reset();
        byte chunk[] = new byte[32768];
        int i = 0;
        // Feeds 32768-byte chunks to update until read returns 0 or less; the stream is not closed
        // here.
        while((i = inputstream.read(chunk, 0, chunk.length)) > 0) 
            update(chunk, 0, i);
        result = finish();
        return (byte[])((byte[])result.clone());
    }

    protected abstract void update(byte input[], int offset, int length)
        throws TransformException;

    protected abstract byte[] finish()
        throws TransformException;
}
