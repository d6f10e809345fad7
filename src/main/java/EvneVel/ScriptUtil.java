package EvneVel;

import java.io.File;

/**
 * Helpers of the script engine: paths, names, values and the flags of a call's parameters.
 */
public class ScriptUtil extends StringUtil
{
    /**
     * The path resolved against the base, unless it is absolute.
     */
    public static String resolvePath(ScriptContext context, String base, String path) throws QueryException
    {
        if(StringUtil.isEmpty(path))
            throw new QueryException("rsb:include", "The path must be specified.");
        if(new File(path).isAbsolute() || StringUtil.isEmpty(base))
            return path;
        return new File(base, path).getPath();
    }

    public static String fixSlashes(String path)
    {
        return path.replace('\\', '/');
    }

    /**
     * The name split at its first colon into prefix and local name; null for an empty name.
     */
    public static QualifiedName parseQualifiedName(String name)
    {
        if(isEmpty(name))
            return null;
        int colon = name.indexOf(':');
        return new QualifiedName(null, name, name.substring(colon + 1), colon > 0 ? name.substring(0, colon) : null);
    }

    /**
     * Null for a blank value, else the value trimmed.
     */
    public static String normalizeValue(String value)
    {
        return isBlank(value) ? null : value.trim();
    }

    /**
     * The value with each of the characters preceded by the escape character; empty for null.
     */
    public static String escapeChars(String value, char[] chars, char escape)
    {
        StringBuilder out = new StringBuilder();
        for(int i = 0; value != null && i < value.length(); i++)
        {
            if(new String(chars).indexOf(value.charAt(i)) >= 0)
                out.append(escape);
            out.append(value.charAt(i));
        }
        return out.toString();
    }

    /**
     * Whether the parameters set the flag: given with no value, or with a true one.
     */
    public static boolean hasFlag(String name, AttributeRow parameters) throws QueryException
    {
        if(parameters == null || parameters.getValueCount(name, false) == 0)
            return false;
        String value = parameters.getFirstValue(name, false);
        return isEmpty(value) || toBoolean(value, false);
    }
}
