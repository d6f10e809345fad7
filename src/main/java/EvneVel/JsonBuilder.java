package EvneVel;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A JSON object built by paths: put("/json/a/b", ...) sets member b of member a of the object
 * ("/json" is the object itself); with setCreatePaths, the objects on the way are made as needed.
 * read gives the tree of JSON text.
 */
public class JsonBuilder
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ObjectNode root = MAPPER.createObjectNode();
    private boolean createPaths;

    public void setCreatePaths(boolean createPaths)
    {
        this.createPaths = createPaths;
    }

    public void put(String path, String value, JsonValueType type) throws QueryException
    {
        // A leading "/json" or "/json/" is removed, so "/json/a/b" gives the names a and b.
        String[] names = StringUtil.split(path.replaceFirst("^/json/?", ""), "/");
        ObjectNode node = root;
        for(int i = 0; i < names.length - 1; i++)
        {
            if(!node.has(names[i]) && !createPaths)
                throw new QueryException(ErrorCategory.CORE.name(), "The JSON path " + path + " does not exist.");
            // Every name but the last must lead to an object; an existing member of another kind
            // throws ClassCastException.
            node = node.has(names[i]) ? (ObjectNode) node.get(names[i]) : node.putObject(names[i]);
        }
        // Replaces any existing member of that name with a string.
        node.put(names[names.length - 1], value);
    }

    @Override
    public String toString()
    {
        return root.toString();
    }

    public static JsonNode read(String text) throws QueryException
    {
        try
        {
            // One mapper serves every read and every builder.
            return MAPPER.readTree(text);
        }
        catch(JsonProcessingException ex)
        {
            throw new QueryException(ErrorCategory.CORE.name(), "The answer is not JSON: " + StringUtil.describe(ex), ex);
        }
    }
}
