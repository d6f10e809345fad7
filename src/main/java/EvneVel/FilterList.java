/*
 * ArrayList of FileItems that admits an item only if it passes the filter rules. When filtering is
 * on and the item is filterable, the item must match no exclude rule and must match the include
 * rules. add, addIfMatching and addAllMatching all route through the same check, so rejected items
 * are dropped without an error. A rule list matches when it is non-empty, all its date rules hold
 * and, if it has name patterns, at least one pattern matches the item name.
 */
package EvneVel;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterList extends ArrayList
{
    private final ArrayList<FilterRule> includeRules;
    private final ArrayList<FilterRule> excludeRules;
    private final boolean filteringEnabled;

    public FilterList(ArrayList<FilterRule> includeRules, ArrayList<FilterRule> excludeRules, boolean filteringEnabled)
    {
        this.includeRules = includeRules;
        this.excludeRules = excludeRules;
        this.filteringEnabled = filteringEnabled;
    }

    public boolean addIfMatching(FileItem item)
    {
        // Items that are not filterable are added unconditionally, and so is every item when
        // filtering is off.
        if(!filteringEnabled || !item.isFilterable())
            return super.add(item);
        // A null or empty include list matches nothing, so with filtering on every filterable item
        // is then rejected.
        if(!matchesRules(item, excludeRules) && matchesRules(item, includeRules))
            return super.add(item);
        else
            return false;
    }

    public boolean addAllMatching(ArrayList<FileItem> items)
    {
        if(items.size() > 0)
        {
            for(Iterator iterator = items.iterator(); iterator.hasNext(); addIfMatching((FileItem)iterator.next()));
        }
        // Always reports true, even when some or all of the items were filtered out.
        return true;
    }

    // Every date rule has to hold; name rules need at least one matching pattern when any are present.
    private boolean matchesRules(FileItem item, ArrayList<FilterRule> rules)
    {
        if(rules == null || rules.size() == 0)
            return false;
        boolean dateMatches = true;
        boolean nameMatches = false;
        boolean hasNameRules = false;
        FilterRule rule;
        for(Iterator iterator = rules.iterator(); iterator.hasNext();)
        {
            rule = (FilterRule)iterator.next();
            if(rule.isDateRule)
            {
                XmlRuntime itemDate = null;
                // A time of -1 means no date is known, so the rule is skipped and the item passes
                // it; a property name without either prefix is skipped the same way.
                if(rule.propertyName.startsWith("CreatedDate") && item.getCreatedTime() != -1L)
                    itemDate = XmlRuntime.fromMillis(item.getCreatedTime(), true);
                else
                if(rule.propertyName.startsWith("ModifiedDate") && item.getModifiedTime() != -1L)
                    itemDate = XmlRuntime.fromMillis(item.getModifiedTime(), true);
                if(itemDate != null)
                {
                    ComparisonOperator operator = rule.operator;
                    XmlRuntime ruleDate = (XmlRuntime)rule.value;
                    // Any operator other than these four leaves the result true.
                    if(operator == ComparisonOperator.BIGGER_EQUAL)
                        dateMatches = itemDate.compareTo(ruleDate) >= 0;
                    else
                    if(operator == ComparisonOperator.BIGGER)
                        dateMatches = itemDate.compareTo(ruleDate) > 0;
                    else
                    if(operator == ComparisonOperator.SMALLER)
                        dateMatches = itemDate.compareTo(ruleDate) < 0;
                    else
                    if(operator == ComparisonOperator.SMALLER_EQUAL)
                        dateMatches = itemDate.compareTo(ruleDate) <= 0;
                }
                if(!dateMatches)
                    return false;
                continue;
            }
            hasNameRules = true;
            String s = (String)rule.value;
            // Once one pattern has matched, later patterns are not tried, but any date rules after
            // it still apply.
            if(nameMatches)
                continue;
            // NOEXT, in any letter case, matches names that contain no dot.
            if(StringUtil.equalsIgnoreCase(s, "NOEXT"))
                nameMatches |= item.getName().indexOf('.') == -1;
            nameMatches |= StringUtil.matchesWildcard(s, item.getName());
            String s1 = s;
            // A bare extension is widened into a suffix pattern: "txt" becomes "*.txt", ".txt"
            // becomes "*.txt", and "*.txt" is left as it is.
            if(s1 != null && s1.length() > 0)
            {
                char first = s1.charAt(0);
                if(first == '.')
                    s1 = "*" + s1;
                else
                if(first != '*')
                    s1 = "*." + s1;
            }
            nameMatches |= StringUtil.matchesWildcard(s1, item.getName());
        }

        // Without name rules only the dates decide, and by this point they have all held.
        return !hasNameRules || nameMatches;
    }

    /**
     * Routes plain add through the filter, so a rejected item returns false instead of being
     * stored.
     */
    @Override
    public boolean add(Object obj)
    {
        return addIfMatching((FileItem)obj);
    }
}
