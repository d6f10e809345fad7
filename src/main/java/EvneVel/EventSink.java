/*
 * Callback interface of eight void methods that receive event data as strings, ints, a long, byte
 * arrays and a boolean flag array; implementers must supply every one.
 */
package EvneVel;

public interface EventSink
{

    public abstract void onSegment(String s, int i, String s1);

    public abstract void onCount(int i);

    public abstract void onEntry(int i, String s);

    public abstract void onError(int i, String s);

    public abstract void onBlock(byte data[], String s, String s1, String s2, boolean flags[]);

    public abstract void onName(String s);

    public abstract void onCode(int i);

    public abstract void onData(int i, long l, int j, byte data[]);
}
