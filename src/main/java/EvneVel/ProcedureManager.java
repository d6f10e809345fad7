package EvneVel;

/**
 * ExecutionScope under the name some statements' execute takes.
 */
public class ProcedureManager extends ExecutionScope
{
    /**
     * Adds nothing: all behaviour comes from ExecutionScope over the connection.
     */
    public ProcedureManager(XmlConnection connection)
    {
        super(connection);
    }
}
