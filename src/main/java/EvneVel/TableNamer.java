package EvneVel;

/**
 * Names the table of a listed file: its path under the listed folder without the extension,
 * with _ between the folders and in place of characters a name cannot hold.
 */
public class TableNamer
{
    public String getTableName(String filePath, String serverPath, String location)
    {
        String folder = FilePaths.relativize(serverPath, location);
        // A file outside the listed folder keeps only its own name. With folder a, the file
        // a/b/c.csv gives b_c before sanitizing.
        String relative = filePath.startsWith(folder + "/") ? filePath.substring(folder.length() + 1) : PathUtil.getName(filePath);
        String parent = PathUtil.getParent(relative);
        String name = FileNameUtil.getBaseName(relative);
        return StringUtil.sanitizeName(parent.length() > 0 ? parent.replace('/', '_') + "_" + name : name, false, true);
    }
}
