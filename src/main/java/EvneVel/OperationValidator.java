package EvneVel;

/**
 * Checks the set operations of a query: the two sides of a UNION give as many columns.
 */
public class OperationValidator
{
    public void validate(NodeCursor cursor) throws Exception
    {
        if(cursor.node instanceof UnionQuery)
        {
            UnionQuery union = (UnionQuery) cursor.node;
            int left = union.getLeft().getSelectItems().size();
            int right = union.getRight().getSelectItems().size();
            // Only the counts are compared: 3 and 3 pass, 2 and 3 fail.
            if(left != right)
                throw new QueryException("SQL", "The queries of a UNION must give as many columns: " + left + " and " + right + ".");
            // A side may itself be a UNION, so nested ones are checked at every depth.
            validate(new NodeCursor(union.getLeft()));
            validate(new NodeCursor(union.getRight()));
        }
    }
}
