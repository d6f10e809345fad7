package EvneVel;

import java.util.Vector;

/**
 * The options found on a command line, in the order they appeared.
 */
public class ParsedArguments extends Vector<CliOption> {}
