package EvneVel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One rule of IncludeFiles or ExcludeFiles: a file name pattern or extension (xml, .xml, *.xml,
 * NOEXT), or a date rule on a file's creation or modification time, such as
 * ModifiedDate>=2024-01-31 or CreatedDate<2024-01-31T12:00:00Z (a time without zone is UTC).
 */
public class FilterRule
{
    public final boolean isDateRule;
    public final String propertyName;
    public final ComparisonOperator operator;
    public final Object value;

    private FilterRule(boolean isDateRule, String propertyName, ComparisonOperator operator, Object value)
    {
        this.isDateRule = isDateRule;
        this.propertyName = propertyName;
        this.operator = operator;
        this.value = value;
    }

    /**
     * The rules of a comma-separated list; an empty list gives none.
     */
    public static ArrayList<FilterRule> parseList(String rules) throws QueryException
    {
        ArrayList<FilterRule> result = new ArrayList<FilterRule>();
        for(String rule : StringUtil.split(rules, true, ","))
        {
            // Empty items, as in a,,b, are skipped.
            if(rule.length() == 0)
                continue;
            String property = null;
            // Matched as a prefix ignoring case, so modifieddate>=... is a date rule too.
            for(String name : new String[] {"CreatedDate", "ModifiedDate"})
                if(rule.regionMatches(true, 0, name, 0, name.length()))
                    property = name;
            if(property == null)
            {
                // Anything else is a name pattern or extension, kept as written.
                result.add(new FilterRule(false, null, null, rule));
                continue;
            }
            String rest = rule.substring(property.length()).trim();
            ComparisonOperator operator = null;
            // >= and <= are tried before > and <, and the first match is kept, so >= is never read
            // as >.
            for(ComparisonOperator o : new ComparisonOperator[] {ComparisonOperator.BIGGER_EQUAL, ComparisonOperator.SMALLER_EQUAL, ComparisonOperator.BIGGER, ComparisonOperator.SMALLER})
                if(operator == null && rest.startsWith(o.sql))
                    operator = o;
            // A date rule with no operator, or with =, fails here.
            if(operator == null)
                throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The file rule {0} needs one of the operators >=, >, <= and <.", rule);
            // The text after the operator, trimmed, must parse as a date and time.
            result.add(new FilterRule(true, property, operator, XmlRuntime.parseDateTime(rest.substring(operator.sql.length()).trim())));
        }
        return result;
    }
}
