package EvneVel;

import java.util.HashMap;
import java.util.Vector;

/**
 * An item as the script API hands it out. Wrapped values are set as a list, with options naming
 * the attribute each list index goes to.
 */
public interface RssValue
{
    /**
     * Whether the values are set as a list whose indexes the options map to attributes.
     */
    void setWrapped(boolean wrapped);

    void setValues(Vector values);

    void setOptions(HashMap options);
}
