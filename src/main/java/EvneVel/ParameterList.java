package EvneVel;

import java.util.ArrayList;

/**
 * The parameters of a statement, in the order of its markers.
 */
public class ParameterList extends ArrayList<Parameter>
{
}
