package EvneVel;

/**
 * The rules a query is checked against.
 */
public enum RuleType
{
    /**
     * The kinds of rule; each RuleChecker holds one as its type.
     */
    SemiAntiJoinIN,
    OperationExpression
}
