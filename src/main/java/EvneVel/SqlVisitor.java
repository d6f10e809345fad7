package EvneVel;

/**
 * Visits the parts of a SQL command.
 */
public interface SqlVisitor
{
    void visitStatement(TableReference node) throws QueryException;
}
