package EvneVel;

/**
 * Where formatted text goes, and how wide its lines may be.
 */
public interface OutputTarget
{

    /**
     * The widest line the formatted text may have.
     */
    public int getWidth();

    public void append(CharSequence text);
}
