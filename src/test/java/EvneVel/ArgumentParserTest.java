/*
 * Checks that ArgumentParser returns the options it meets, in order, and gives each its value, and
 * that it rejects bad input with exact messages.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

public class ArgumentParserTest
{
    @Test
    public void parsesOptionsAndValues()
        throws Exception
    {
        CliOption file = new CliOption("file", true, false, true);
        CliOption level = new CliOption("level", true, true, false);
        CliOption verbose = new CliOption("v", false, false, false);
        CliOptions options = new CliOptions(file, level, verbose);

        // run matches no option and is left out, while level appears twice. The quotes around a
        // b.xml are removed, and -3 is taken as level's value even though it begins with a dash.
        ParsedArguments pa = new ArgumentParser().parse(options,
            new String[] { "run", "--file", "'a b.xml'", "-level", "-v", "-level", "-3" });
        assertEquals(List.of(file, level, verbose, level), pa);
        assertEquals(List.of("a b.xml"), file.getValues());
        assertEquals(List.of("-3"), level.getValues());

        // A later parse replaces file's earlier value instead of adding to it.
        new ArgumentParser().parse(options, new String[] { "-file", "b.xml" });
        assertEquals(List.of("b.xml"), file.getValues());
    }

    @Test
    public void errors()
    {
        CliOptions options = new CliOptions(new CliOption("file", true, false, true));
        ArgumentParser parser = new ArgumentParser();
        assertEquals("Unknown option -x.",
            assertThrows(QueryException.class, () -> parser.parse(options, new String[] { "-x" })).getMessage());
        assertEquals("Option --file needs an argument.",
            assertThrows(QueryException.class, () -> parser.parse(options, new String[] { "--file" })).getMessage());
        // With a null argument array, the error names the option without dashes.
        assertEquals("Option file needs an argument.",
            assertThrows(QueryException.class, () -> parser.parse(options, null)).getMessage());
    }
}
