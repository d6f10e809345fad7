package EvneVel;

/**
 * An operation that runs on an ExecContext.
 */
public interface NamedOperation
{
    String getDescription();

    /**
     * Errors while running surface as ScriptException.
     */
    void execute(ExecContext context) throws ScriptException;
}
