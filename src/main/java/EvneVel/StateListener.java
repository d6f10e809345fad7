package EvneVel;

/**
 * Told when an OperationIterator's state changes.
 */
public interface StateListener
{
    /**
     * state is the iterator's new state.
     */
    void stateChanged(int state);
}
