package EvneVel;

import java.io.File;

/**
 * Path helpers of the script engine.
 */
public class ScriptUtil
{
    /**
     * The path resolved against the base, unless it is absolute.
     */
    public static String resolvePath(ScriptContext context, String base, String path) throws QueryException
    {
        if(StringUtil.isEmpty(path))
            throw new QueryException("rsb:include", "The path must be specified.");
        if(new File(path).isAbsolute() || StringUtil.isEmpty(base))
            return path;
        return new File(base, path).getPath();
    }

    public static String fixSlashes(String path)
    {
        return path.replace('\\', '/');
    }
}
