package EvneVel;

/**
 * A script element that includes another script file.
 */
class FileInclude implements ScriptElement
{
    private String resolvedName;
    private String fileName;
    private String basePath;
    private ScriptElement included = null;

    /** Only store the file name because this object will be used later to resolve the
     *  actual transform being modified.
     */
    public FileInclude(String name, String base) throws QueryException
    {
        fileName = name;
        basePath = base;
        // Strip off the file path if any.
        resolvedName = FileNameUtil.getBaseName(name) + "." + FileNameUtil.getExtension(name);
    }

    public boolean isResolved()
    {
        return included != null;
    }

    public void resolve(ScriptContext context) throws QueryException
    {
        // The base path recorded at construction is applied only after the lookup, so the included
        // script's own relative references resolve from the includer's location.
        included = context.findScript(resolvedName);

        // Apply the base path from the parent to the included file. That way files
        // referenced by the include file have the correct base path.
        applyBasePath(context, included, basePath, fileName);
    }

    @Override
    public ScriptMetadata getMetadata() {return included.getMetadata();}

    @Override
    public void process(ScriptContext context) throws QueryException
    {
        included.process(context);
    }

    /**
     * When resolving the path fails, the given base and path are stored unchanged.
     */
    public static void applyBasePath(ScriptContext context, ScriptElement include, String base, String path)
    {
        String correctPath = path;

        try
        {
            // Resolve the path against the base path. If that fails, the original
            // path and base path are kept.
            String combined = ScriptUtil.resolvePath(context, base, path);
            // Fixup while looking for slashes.
            correctPath = ScriptUtil.fixSlashes(combined);
            int pos = correctPath.lastIndexOf('/');
            // A slash at position zero counts as no directory, so a path like "/a.xml" ends up
            // with an empty base path.
            if (pos > 0)
            {
                // The new base path is everything before the last '/'.
                base = correctPath.substring(0, pos);
            }
            else
                base = "";
        }
        catch (Exception exc) { }

        include.getMetadata().setBasePath(base);
        include.getMetadata().setFilePath(correctPath);
    }
}
