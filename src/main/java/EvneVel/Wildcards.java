package EvneVel;

/**
 * Glob matching without regard to case: * for any run of characters, ? for one.
 */
public class Wildcards
{
    public static boolean matches(String value, String pattern)
    {
        if(value == null || pattern == null)
            return false;
        return match(value.toLowerCase(), 0, pattern.toLowerCase(), 0);
    }

    private static boolean match(String v, int i, String p, int j)
    {
        while(j < p.length())
        {
            char c = p.charAt(j);
            if(c == '*')
            {
                for(int k = i; k <= v.length(); k++)
                    if(match(v, k, p, j + 1))
                        return true;
                return false;
            }
            if(i >= v.length() || (c != '?' && c != v.charAt(i)))
                return false;
            i++;
            j++;
        }
        return i == v.length();
    }
}
