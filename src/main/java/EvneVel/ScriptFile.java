package EvneVel;

import java.util.Enumeration;

/**
 * A parsed script: its element tree, each element carrying its component, and its metadata.
 */
public class ScriptFile implements ScriptElement
{
    private final Node root;
    private final ScriptMetadata metadata = new ScriptMetadata();

    public ScriptFile(String text, String path) throws QueryException
    {
        root = Node.parse(text, path);
        metadata.setFilePath(path);
        int slash = path.replace('\\', '/').lastIndexOf('/');
        metadata.setBasePath(slash > 0 ? path.substring(0, slash) : "");
        attach(root);
    }

    private void attach(Node node) throws QueryException
    {
        for(Enumeration e = node.getChildren().elements(); e.hasMoreElements();)
        {
            Node child = (Node) e.nextElement();
            String kind = child.getKind();
            child.userData = kind.equals("default") ? new ApiComponent(child) : new ScriptStep(child);
            if(kind.equals("info"))
            {
                metadata.title = child.attr("title");
                for(Enumeration i = child.getChildren().elements(); i.hasMoreElements();)
                {
                    Node n = (Node) i.nextElement();
                    if(n.getKind().equals("attr"))
                        metadata.attrs.add(n);
                    else if(n.getKind().equals("input"))
                        metadata.inputs.add(n);
                    else if(n.getKind().equals("output"))
                        metadata.outputs.add(n);
                }
            }
            else
                attach(child);
        }
    }

    @Override
    public ScriptMetadata getMetadata()
    {
        return metadata;
    }

    @Override
    public void process(ScriptContext context) throws QueryException
    {
        context.scriptPaths.push(metadata.getBasePath());
        ScriptMetadata caller = context.getCall().script;
        context.getCall().script = metadata;
        try
        {
            context.run(root);
        }
        finally
        {
            context.scriptPaths.pop();
            context.getCall().script = caller;
        }
    }
}
