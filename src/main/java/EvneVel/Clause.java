package EvneVel;

/**
 * The parts of a query a capability check reports.
 */
public enum Clause
{
    Union,
    None,
    SelectListItem,
    SubSelect,
    Join,
    Where,
    Grouping,
    Having,
    OrderBy,
    Limit,
    Offset
}
