package EvneVel;

/**
 * AllColumns, the * of a column list, under the name some statements use.
 */
public class AllColumnsExpression extends AllColumns
{
}
