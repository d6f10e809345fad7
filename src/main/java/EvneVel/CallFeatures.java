package EvneVel;

/**
 * Features of calls, and the copy of a call's options.
 */
public class CallFeatures extends Features
{
    public static CallOptions copyOptions(CallOptions options)
    {
        CallOptions copy = new CallOptions();
        copy.builtinVars.addAll(options.builtinVars);
        copy.streaming = options.streaming;
        copy.copyResults = options.copyResults;
        return copy;
    }
}
