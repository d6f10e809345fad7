package EvneVel;

import java.util.Vector;

/**
 * What a script's info element declares (its title, columns, inputs and outputs) and where the
 * script file lies.
 */
public class ScriptMetadata
{
    private String basePath = "";
    private String filePath = "";
    public String title;
    public final Vector<Node> attrs = new Vector<Node>();
    public final Vector<Node> inputs = new Vector<Node>();
    public final Vector<Node> outputs = new Vector<Node>();

    public String getBasePath()
    {
        return basePath;
    }

    public void setBasePath(String basePath)
    {
        this.basePath = basePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * The column names the info element declares, without a trailing #.
     */
    public String[] getColumnNames()
    {
        String[] names = new String[attrs.size()];
        for(int i = 0; i < names.length; i++)
        {
            String name = attrs.get(i).attr("name");
            names[i] = name.endsWith("#") ? name.substring(0, name.length() - 1) : name;
        }
        return names;
    }
}
