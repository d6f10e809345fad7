package EvneVel;

/**
 * Visits the parts of a SQL command: the tables it names, the commands, the column references, each
 * expression, and the clause items that are not expressions (ORDER BY items).
 */
public interface SqlVisitor
{
    void visitStatement(TableReference node) throws QueryException;

    void visitQuery(SqlCommand node) throws QueryException;

    /**
     * Column references come here.
     */
    void visitReference(SqlElement node) throws QueryException;

    void visitNode(SqlNode node) throws QueryException;

    /**
     * ORDER BY items come here, not to visitNode.
     */
    void visitClause(SqlClause clause) throws QueryException;
}
