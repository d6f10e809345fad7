package EvneVel;

/**
 * Glob matching without regard to case: * for any run of characters, ? for one (or the two
 * characters given, such as LIKE's % and _).
 */
public class Wildcards
{
    public static boolean matches(String value, String pattern)
    {
        return matches(value, pattern, '*', '?');
    }

    public static boolean matches(String value, String pattern, char any, char one)
    {
        if(value == null || pattern == null)
            return false;
        // Both sides are lower-cased, so "BOOKS.xml" matches "*.XML".
        return match(value.toLowerCase(), 0, pattern.toLowerCase(), 0, any, one);
    }

    private static boolean match(String v, int i, String p, int j, char any, char one)
    {
        while(j < p.length())
        {
            char c = p.charAt(j);
            if(c == any)
            {
                // k runs up to v.length(), so a run may be empty: "*a" matches "a".
                for(int k = i; k <= v.length(); k++)
                    if(match(v, k, p, j + 1, any, one))
                        return true;
                return false;
            }
            if(i >= v.length() || (c != one && c != v.charAt(i)))
                return false;
            i++;
            j++;
        }
        // The pattern is used up, so it matches only if the value is used up too: "b?" does not
        // match "box".
        return i == v.length();
    }
}
