/*
 * Tests ConnectionStringParser, which yields key/value pairs from nextPair until it returns null.
 * pairs renders each one as rawKey|key=value, so the key as written shows next to its lower-cased
 * form. refused expects a failure whose message starts with Invalid connection string. The two
 * switches turn on brace-quoted values and keys without a value.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ConnectionStringParserTest
{
    private static List<String> pairs(String s, boolean braces, boolean nulls)
        throws Exception
    {
        ConnectionStringParser parser = new ConnectionStringParser(s);
        parser.setAllowBraces(braces);
        parser.setAllowNullValues(nulls);
        List<String> out = new ArrayList<String>();
        KeyValuePair pair;
        while((pair = parser.nextPair()) != null)
            out.add(pair.rawKey + "|" + pair.key + "=" + pair.value);
        return out;
    }

    private static void refused(String s, boolean braces)
    {
        Exception ex = assertThrows(Exception.class, () -> pairs(s, braces, false));
        assertTrue(ex.getMessage(), ex.getMessage().startsWith("Invalid connection string"));
    }

    @Test
    public void quotesAndEscapes()
        throws Exception
    {
        // Quoted values keep semicolons, and a doubled quote inside them stands for one quote
        // character.
        assertEquals(List.of("User|user=a;b", "Pw|pw=it's", "X|x=say \"hi\""), pairs("User=\"a;b\"; Pw='it''s';X=\"say \"\"hi\"\"\"", false, false));
        assertEquals(List.of("a=b|a=b=1"), pairs("a==b=1", false, false));
        // Spaces around keys and values are trimmed, and a trailing semicolon adds no empty pair.
        assertEquals(List.of("User|user=bob", "Password|password=x"), pairs(" User = bob ; Password = x ;", false, false));
        assertEquals(List.of("User|user=bob"), pairs("User = 'bob'", false, false));
    }

    @Test
    public void braces()
        throws Exception
    {
        // With braces on, }} inside a braced value is one }, and a semicolon inside the braces
        // stays in the value.
        assertEquals(List.of("X|x=a}b;c", "Y|y=1"), pairs("X={a}}b;c};Y=1", true, false));
        // With braces off, an opening brace is ordinary text, but with braces on the unclosed
        // brace is refused.
        assertEquals(List.of("X|x={a"), pairs("X={a", false, false));
        refused("X={a;b", true);
    }

    @Test
    public void keysWithoutValues()
        throws Exception
    {
        // With null values allowed, a key alone gets null; an empty value after = gives null even
        // with the switch off, while a bare key with the switch off is refused.
        assertEquals(List.of("Flag|flag=null", "X|x=1"), pairs("Flag;X=1", false, true));
        assertEquals(List.of("Key|key=null"), pairs("Key=", false, false));
        refused("Flag", false);
    }

    @Test
    public void syntaxErrors()
    {
        // Refused: unclosed double or single quote, empty key, stray quote after an unquoted
        // value, text after a closing quote, and null input.
        refused("User=\"bob", false);
        refused("User='bob", false);
        refused("=bob", false);
        refused("User=bob\"", false);
        refused("User=\"a\"b", false);
        assertThrows(Exception.class, () -> new ConnectionStringParser(null));
    }
}
