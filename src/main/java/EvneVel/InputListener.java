package EvneVel;

/**
 * Receives each item an operation produces.
 */
public interface InputListener
{
    /**
     * A listener may fail on an item by throwing QueryException.
     */
    void onInput(InputContext input) throws QueryException;
}
