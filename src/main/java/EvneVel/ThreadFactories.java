package EvneVel;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The factory of the engine's worker threads.
 */
public class ThreadFactories
{
    /**
     * The shared default factory from Executors, which makes non-daemon threads.
     */
    public static final ThreadFactory DEFAULT = Executors.defaultThreadFactory();
}
