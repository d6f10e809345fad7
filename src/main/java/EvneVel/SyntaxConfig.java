package EvneVel;

/**
 * The SQL a destination takes: the kinds of statements it runs, and, for a destination kept in a
 * file, the connection properties that name the file.
 */
public class SyntaxConfig
{
    /**
     * Empty arrays by default, so an unset config lists nothing rather than null.
     */
    public String[] statementTypes = new String[0];
    public String[] fileProperties = new String[0];
    public boolean fileBased;
}
