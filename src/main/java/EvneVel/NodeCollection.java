package EvneVel;

import java.util.ArrayList;

/**
 * FilterList under the name an ExternalStorage's listings use.
 */
public class NodeCollection extends FilterList
{
    /**
     * Passes the two rule lists and the switch to FilterList unchanged.
     */
    public NodeCollection(ArrayList<FilterRule> includeRules, ArrayList<FilterRule> excludeRules, boolean filteringEnabled)
    {
        super(includeRules, excludeRules, filteringEnabled);
    }
}
