package EvneVel;

/**
 * Refuses a path that is empty or holds a control character.
 */
public class PathValidator
{
    public static void validate(String path) throws QueryException
    {
        if(StringUtil.isEmpty(path))
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The path is empty.");
        for(int i = 0; i < path.length(); i++)
            if(path.charAt(i) < 0x20)
                throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "The path {0} holds a control character.", path);
    }
}
