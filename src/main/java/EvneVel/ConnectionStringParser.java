/*
 * Splits a connection string into key/value pairs, one pair per nextPair call, and keeps its read
 * position between calls. A key ends at '=', and '==' stands for a literal '='. A value may be
 * bare, or quoted with single or double quotes where a doubled quote is an escape, or wrapped in
 * braces when braces are enabled. The delimiter, null-value and brace options steer every step of
 * the state machine, so they must be set before parsing starts. Malformed input raises a CORE
 * error that gives the index reached.
 */
package EvneVel;

public class ConnectionStringParser
{

    private String connectionString;
    /**
     * Index of the next unread character; it carries over between nextPair calls and ends just
     * past each consumed delimiter.
     */
    private int position;
    /**
     * Reused scratch buffer that holds the key and then the value of the pair being parsed.
     */
    private StringBuffer buffer;
    private boolean allowNullValues;
    private char delimiter;
    private boolean allowBraces;

    public ConnectionStringParser(String connectionString)
        throws Exception
    {
        allowNullValues = false;
        delimiter = ';';
        allowBraces = false;
        if(connectionString == null)
        {
            throw ErrorFactory.create(ErrorCategory.CORE, "The connection string is invalid.");
        } else
        {
            this.connectionString = connectionString;
            position = 0;
            buffer = new StringBuffer();
            return;
        }
    }

    public void setAllowBraces(boolean allowBraces)
    {
        this.allowBraces = allowBraces;
    }

    public void setAllowNullValues(boolean allowNullValues)
    {
        this.allowNullValues = allowNullValues;
    }

    public void setDelimiter(char delimiter)
    {
        this.delimiter = delimiter;
    }

    // Parses the next key/value pair as a state machine; returns null once the string is used up.
    public KeyValuePair nextPair()
        throws Exception
    {
        if(position >= connectionString.length())
            return null;
        KeyValuePair pair = new KeyValuePair();
        buffer.setLength(0);
        // i is the parser state: 1 before a key, 2 in a key, 3 just after '=', 4 before a value, 5
        // in a bare value, 6 and 8 inside double and single quotes, 7 and 9 just after a closing
        // quote, 10 after a quoted value, 11 after a NUL, 12 after a key with no value, 13 inside
        // braces, 14 after a '}' there, 15 after a leading '}'.
        int i = 1;
        char c = '\0';
        int j = connectionString.length();
        // For "Server = db1 ; Name='a''b';" the first call yields Server and db1, and the second
        // yields Name and a'b.
        while(position < j)
        {
            c = connectionString.charAt(position);
            switch(i)
            {
            case 1:
                if(delimiter == c || Character.isWhitespace(c))
                    break;
                if(c == 0)
                {
                    i = 11;
                    break;
                }
                if('=' != c)
                {
                    i = 2;
                    buffer.append(c);
                    break;
                }
                // A '=' with no key before it goes to state 3. State 3 throws for the empty key
                // unless the next character is another '=', which makes '=' the first key
                // character.
                i = 3;
                break;

            case 2:
                if('=' == c)
                {
                    i = 3;
                    break;
                }
                if(allowNullValues && delimiter == c)
                {
                    i = 12;
                    pair.rawKey = trimEnd(buffer);
                    pair.key = StringUtil.normalize(pair.rawKey);
                    break;
                }
                buffer.append(c);
                break;

            case 3:
                // A second '=' straight after the first is an escaped '=' in the key, so "a==b=1"
                // gives key "a=b" with value "1".
                if('=' == c)
                {
                    i = 2;
                    buffer.append('=');
                    break;
                }
                // Any other character ends the key, which is trimmed at its end, normalised and
                // validated. Position has not moved, so the state-4 code after the switch handles
                // this same character.
                pair.rawKey = trimEnd(buffer);
                pair.key = StringUtil.normalize(pair.rawKey);
                if(pair.key == null || pair.key.length() == 0)
                    throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));
                if(!isValidKey(pair.key, delimiter))
                    throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string key name [{0}]", new Object[] {
                        pair.key
                    });
                buffer.setLength(0);
                i = 4;
                break;

            // States 4 and 5 do their work after the switch, which lets state 3 hand over its
            // current character without rereading it.
            case 4:
                break;

            case 5:
                break;

            case 7:
                // A quote right after a closing quote is an escaped quote: 'a''b' yields a'b, and
                // "" works the same inside double quotes.
                if('"' == c)
                {
                    i = 6;
                    buffer.append(c);
                    break;
                }
                // Quoted content is kept exactly as it is, with no trimming.
                pair.value = substringTrimmed(buffer, false);
                i = 10;
                break;

            case 6:
                if('"' == c)
                {
                    i = 7;
                    break;
                }
                if('\0' == c)
                    throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));
                buffer.append(c);
                break;

            case 9:
                if('\'' == c)
                {
                    i = 8;
                    buffer.append(c);
                    break;
                }
                pair.value = substringTrimmed(buffer, false);
                i = 10;
                break;

            case 8:
                if('\'' == c)
                {
                    i = 9;
                    break;
                }
                if('\0' == c)
                    throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));
                buffer.append(c);
                break;

            case 10:
                break;

            // After a NUL, only more NULs or whitespace may follow.
            case 11:
                if(c == 0 || Character.isWhitespace(c))
                    break;
                throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));

            case 14:
                if('}' == c)
                {
                    i = 13;
                    buffer.append(c);
                    break;
                }
                pair.value = substringTrimmed(buffer, false);
                i = 10;
                break;

            case 13:
                if('}' == c)
                {
                    i = 14;
                    break;
                }
                if('\0' == c)
                    throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));
                buffer.append(c);
                break;

            case 15:
                // A leading '}' begins a bare value that holds it, unless a second '}' follows,
                // which opens a brace-quoted value instead.
                if('}' == c)
                {
                    i = 13;
                    break;
                }
                buffer.append('}');
                i = 5;
                break;

            default:
                throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));
            }
            // A break in this block leaves the while loop with position still on the delimiter,
            // and the step after the loop skips it.
            if(i == 5)
            {
                if(delimiter == c)
                    break;
                buffer.append(c);
            } else
            if(i == 4)
            {
                if(Character.isWhitespace(c))
                    ;
                else
                if('\'' == c)
                    i = 8;
                else
                if('"' == c)
                    i = 6;
                else
                if(allowBraces && '{' == c)
                    i = 13;
                else
                if(allowBraces && '}' == c)
                    i = 15;
                else
                {
                    // A delimiter or NUL before any value ends the pair and leaves its value
                    // unassigned.
                    if(delimiter == c || c == 0)
                        break;
                    i = 5;
                    buffer.append(c);
                }
            } else
            if((i == 10 || i == 12) && !Character.isWhitespace(c))
                if(delimiter == c)
                    break;
                else
                if(c != 0)
                    throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));
                else
                    i = 11;
            position++;
        }
        // Decides the result from the state reached at the end of input or at the delimiter.
        // Unclosed quotes or braces throw, a bare key is allowed only with null values enabled,
        // and a bare value is trimmed at both ends.
        switch(i)
        {
        default:
            throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));

        case 2:
            if(allowNullValues)
            {
                pair.rawKey = trimEnd(buffer);
                pair.key = StringUtil.normalize(pair.rawKey);
                pair.value = null;
            } else
            {
                throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));
            }
            break;

        case 6:
        case 8:
        case 13:
            throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));

        case 1:
        case 4:
        case 11:
            break;

        case 7:
        case 9:
        case 10:
        case 14:
            pair.value = substringTrimmed(buffer, false);
            break;

        case 12:
            pair.value = null;
            break;

        case 3:
            pair.rawKey = trimEnd(buffer);
            pair.key = StringUtil.normalize(pair.rawKey);
            if(pair.key == null || pair.key.length() <= 0)
                throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));
            break;

        case 5:
            // A bare value may not end in a quote, so a value like a' or a" throws.
            pair.value = substringTrimmed(buffer, true);
            if(pair.value.length() > 0)
            {
                char last = pair.value.charAt(pair.value.length() - 1);
                if('\'' == last || '"' == last)
                    throw ErrorFactory.create(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", Integer.valueOf(position));
            }
            break;
        }
        // Skips the delimiter so the next call starts on the following pair.
        if(delimiter == c && position < connectionString.length())
            position++;
        return pair;
    }

    /**
     * Drops only trailing whitespace, so "key  " becomes "key"; leading whitespace was already
     * skipped in state 1.
     */
    private static String trimEnd(StringBuffer buffer)
    {
        int i;
        for(i = buffer.length(); 0 < i && Character.isWhitespace(buffer.charAt(i - 1)); i--);
        return buffer.substring(0, i);
    }

    /**
     * With trim false the whole buffer is returned, which keeps the spaces inside quoted values.
     */
    private static String substringTrimmed(StringBuffer buffer, boolean trim)
    {
        int i = buffer.length();
        int j = 0;
        if(trim)
        {
            for(; j < i && Character.isWhitespace(buffer.charAt(j)); j++);
            for(; 0 < i && Character.isWhitespace(buffer.charAt(i - 1)); i--);
        }
        return buffer.substring(j, i);
    }

    /**
     * A key must be non-empty, must not start with the delimiter or whitespace, and must contain
     * no NUL character.
     */
    private static boolean isValidKey(String s, char c)
    {
        return s != null && 0 < s.length() && c != s.charAt(0) && !Character.isWhitespace(s.charAt(0)) && -1 == s.indexOf(0);
    }
}
