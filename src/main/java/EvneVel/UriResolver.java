package EvneVel;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Turns a URI that names a folder or a file mask into the files it stands for.
 */
public class UriResolver
{
    /**
     * The .xml files of a local folder, the files matching a mask such as /data/*.xml, or the URI
     * itself; null when the URI is empty. A blob store's folders and masks are listed with the
     * settings of the connection the output is in.
     */
    public static String[] resolve(String uri, ProcessingContext output, ProcessingContext params, boolean xmlOnly) throws QueryException
    {
        // Null or empty gives null, not an empty array; callers must tell the two apart.
        if(StringUtil.isEmpty(uri))
            return null;
        // Blob stores are listed only when there is a connection to list with. Otherwise the URI
        // falls through and comes back unchanged.
        if((Protocol.forUri(uri) == BlobFileProtocol.INSTANCE || Protocol.forUri(uri) == S3Protocol.INSTANCE) && output != null)
            return resolveListed(uri, output, xmlOnly);
        if(Protocol.forUri(uri) != LocalFileProtocol.INSTANCE)
            return new String[] {uri};
        String path = PathUtil.toLocalPath(uri);
        File file = new File(path);
        String mask = null;
        // Only the last path segment may be a mask; wildcards in folder names are taken literally.
        // A bare "*.xml" has no parent and is listed in ".".
        if(!file.isDirectory() && (file.getName().contains("*") || file.getName().contains("?")))
        {
            mask = file.getName();
            file = file.getParentFile() == null ? new File(".") : file.getParentFile();
        }
        // A plain file, or a folder that does not exist, comes back as the URI itself.
        if(!file.isDirectory())
            return new String[] {uri};
        Vector<String> found = new Vector<String>();
        File[] files = file.listFiles();
        // Sorting by path gives the same order of files on every run.
        Arrays.sort(files);
        // With a mask, the mask alone decides and xmlOnly is ignored.
        for(File f : files)
            if(f.isFile() && (mask != null ? Wildcards.matches(f.getName(), mask) : !xmlOnly || f.getName().toLowerCase().endsWith(".xml")))
                found.add(f.getPath());
        // No match gives an empty array.
        return found.toArray(new String[0]);
    }

    /**
     * The files of the storage's folder that the URI names, or that match its mask, as URIs of the
     * storage; the URI itself when it names a file.
     */
    private static String[] resolveListed(String uri, final ProcessingContext connection, boolean xmlOnly) throws QueryException
    {
        Protocol protocol = Protocol.forUri(uri);
        // The protocol's absolute path parameter, when present, names what is listed; otherwise
        // the URI does.
        String path = protocol.getParameters(uri).getOrDefault("cdata_internal_absolute_path", uri);
        String mask = PathUtil.getName(path);
        boolean masked = mask.contains("*") || mask.contains("?");
        // Settings are read from and written to the connection's context, so whatever the handler
        // sets is stored there.
        ConnectionOptions options = new ConnectionOptions(null)
        {
            @Override
            public String getProperty(String name)
            {
                return connection.getProperty(name);
            }

            @Override
            public void set(String name, String value)
            {
                connection.setProperty(name, value);
            }
        };
        // Transfer output is discarded, since only listing and status are used.
        FileHandler handler = protocol.createHandler(options, new TransferContext(OutputStream.nullOutputStream()));
        try
        {
            // An unmasked path that is not a folder is returned as the URI itself.
            if(!masked && handler.getFileStatus(new RemoteFile(path)).kind != PathInfo.Kind.DIRECTORY)
                return new String[] {uri};
            Vector<String> found = new Vector<String>();
            for(Object item : handler.listDirectory(new RemoteFile("", masked ? PathUtil.getParent(path) : path, false)))
            {
                FileEntry entry = (FileEntry) item;
                if(entry.isFile() && (masked ? Wildcards.matches(entry.getName(), mask) : !xmlOnly || entry.getName().toLowerCase().endsWith(".xml")))
                    found.add(FilePaths.toBaseUri(uri) + entry.getPath());
            }
            return found.toArray(new String[0]);
        }
        finally
        {
            // Closed on every exit, including the early return above.
            handler.close();
        }
    }

    public static boolean needsResolution(String uri)
    {
        if(StringUtil.isEmpty(uri))
            return false;
        String path = PathUtil.toLocalPath(uri);
        return new File(path).isDirectory() || path.contains("*") || path.contains("?");
    }

    /**
     * The first document of the folder or mask whose extension is one of the comma-separated
     * extensions, preferring one named after the table.
     */
    public static String resolve(ImportContext session, PropertyBag settings, String extensions, String tableName) throws QueryException
    {
        // No output context is passed, so a blob-store folder is not listed and its URI comes back
        // as the only file.
        String[] files = resolve(settings.get("uri"), null, null, false);
        String found = null;
        for(String file : files == null ? new String[0] : files)
            for(String ext : StringUtil.splitToArray(extensions, ","))
                if(FileNameUtil.getExtension(file).equalsIgnoreCase(ext))
                {
                    // The first file with a listed extension is kept unless a later one is named
                    // after the table. For example, a.xml and books.json with "xml,json" and table
                    // books give books.json. With no match the result is null.
                    if(found == null || FileNameUtil.getBaseName(file).equalsIgnoreCase(tableName))
                        found = file;
                }
        return found;
    }
}
