package EvneVel;

import java.util.Locale;

/**
 * How a destination's SQL writes names and parameters: the pattern that quotes an identifier
 * ("[%s]"), the parameter marker, whether names carry a catalog and a schema, whether every name
 * is quoted or only those that need it, and the case unquoted names take.
 */
public class SqlQuoter
{
    private final String identifierPattern;
    private final String parameterMarker;
    private final boolean catalogs;
    private final boolean quoteAll;
    private final boolean schemas;
    private final boolean upperCase;
    private final boolean lowerCase;

    public SqlQuoter(String identifierPattern, String parameterMarker, boolean catalogs, boolean quoteAll, boolean schemas, boolean upperCase, boolean lowerCase)
    {
        this.identifierPattern = identifierPattern;
        this.parameterMarker = parameterMarker;
        this.catalogs = catalogs;
        this.quoteAll = quoteAll;
        this.schemas = schemas;
        this.upperCase = upperCase;
        this.lowerCase = lowerCase;
    }

    public String getParameterMarker()
    {
        return parameterMarker;
    }

    /**
     * The name quoted, its closing quote doubled inside it.
     */
    public String quote(String name)
    {
        // A name such as Order_Date stays bare; one with a space, a leading digit or another sign
        // is quoted. quoteAll quotes every name.
        if(!quoteAll && name.matches("[A-Za-z][A-Za-z0-9_]*"))
            return name;
        // close is the text after %s: "]" for "[%s]", so a]b becomes [a]]b]. A pattern ending in
        // %s gives an empty close, and the name is then left as it is.
        String close = identifierPattern.substring(identifierPattern.indexOf("%s") + 2);
        return String.format(identifierPattern, close.isEmpty() ? name : name.replace(close, close + close));
    }

    /**
     * The quoted name with the catalog and schema the destination takes.
     */
    public String qualify(String catalog, String schema, String name)
    {
        // Each part is quoted on its own and dropped when it is empty or the destination lacks it,
        // as in [cat].[dbo].[My Table].
        return (catalogs && !StringUtil.isEmpty(catalog) ? quote(catalog) + "." : "") + (schemas && !StringUtil.isEmpty(schema) ? quote(schema) + "." : "") + quote(name);
    }

    public String normalize(String name)
    {
        if(name == null)
            return null;
        // upperCase wins when both flags are set. Locale.ROOT keeps the default locale out of the
        // case mapping.
        return upperCase ? name.toUpperCase(Locale.ROOT) : lowerCase ? name.toLowerCase(Locale.ROOT) : name;
    }
}
