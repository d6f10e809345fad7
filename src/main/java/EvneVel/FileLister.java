package EvneVel;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Lists the files of a connection's Location folder (its schema files among them), in name order,
 * each as a bag whose rsb:filename is its name.
 */
public class FileLister
{
    private final ConnectionSettings settings;
    private final String mask;

    /**
     * A lister of the files that match the mask, or of all files when it is null.
     */
    public FileLister(ConnectionSettings settings, String mask)
    {
        this.settings = settings;
        this.mask = mask;
    }

    public Iterable<PropertyBag> listFiles(int max)
    {
        Vector<PropertyBag> files = new Vector<PropertyBag>();
        // No Location, or one that is not a readable folder, gives null and so an empty list.
        File[] found = StringUtil.isEmpty(settings.getLocation()) ? null : new File(settings.getLocation()).listFiles();
        if(found == null)
            return files;
        // File sorts by path, which within one folder is name order.
        Arrays.sort(found);
        // max counts files kept, not entries seen; a max of 0 or less gives none.
        for(int i = 0; i < found.length && files.size() < max; i++)
        {
            // Folders are skipped, and with a mask every name it does not match.
            if(!found[i].isFile() || (mask != null && !Wildcards.matches(found[i].getName(), mask)))
                continue;
            PropertyBag file = new PropertyBag();
            file.set("rsb:filename", found[i].getName());
            files.add(file);
        }
        return files;
    }
}
