package EvneVel;

import java.util.Hashtable;
import java.util.List;

/**
 * The verdict of a capability check: its level, the items the source cannot run, grouped by
 * clause, and the IN conditions it may answer.
 */
public class QueryCapabilityResult implements CapabilityResult
{
    private CapabilityLevel level;
    private List<Object> unsupportedItems;
    private Hashtable<Clause, List<Object>> clauseItems;
    private Hashtable<Object, Object> properties;

    /**
     * Only the level is set; the lists and properties stay null until their setters run, so
     * getClauseItems can give null.
     */
    public QueryCapabilityResult(CapabilityLevel level)
    {
        this.level = level;
    }

    @Override
    public CapabilityLevel getLevel()
    {
        return level;
    }

    public void setLevel(CapabilityLevel level)
    {
        this.level = level;
    }

    public void setUnsupportedItems(List<Object> unsupportedItems)
    {
        this.unsupportedItems = unsupportedItems;
    }

    public Hashtable<Clause, List<Object>> getClauseItems()
    {
        // The table is returned as held, so a caller's changes show in this result.
        return clauseItems;
    }

    public void setClauseItems(Hashtable<Clause, List<Object>> clauseItems)
    {
        this.clauseItems = clauseItems;
    }

    public void setProperties(Hashtable<Object, Object> properties)
    {
        this.properties = properties;
    }
}
