package EvneVel;

import java.util.Collections;
import java.util.Map;

/**
 * A parameter of a Java procedure, as sys_spparams lists it: its name, direction (IN, or
 * RESULT_COLUMN for a column of the result), whether it may be empty, whether a call must give
 * it, its type, description and attributes.
 */
public class OperationParameter implements StepParameter
{
    private final String name;
    private final String direction;
    private final boolean nullable;
    private final boolean required;
    private final String type;
    private final String description;
    private final Map<String, String> attributes;

    /**
     * Nothing is checked here; nullable and required are separate flags.
     */
    public OperationParameter(String name, String direction, boolean nullable, boolean required, String type, String description, Map<String, String> attributes)
    {
        this.name = name;
        this.direction = direction;
        this.nullable = nullable;
        this.required = required;
        this.type = type;
        this.description = description;
        // A given map is kept, not copied, so later changes to it show here; null becomes an
        // empty, unmodifiable map.
        this.attributes = attributes == null ? Collections.<String, String>emptyMap() : attributes;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public String getDirection()
    {
        return direction;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    @Override
    public boolean isRequired()
    {
        return required;
    }

    public String getType()
    {
        return type;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public String getAttribute(String name)
    {
        // With the default empty map this always returns null.
        return attributes.get(name);
    }
}
