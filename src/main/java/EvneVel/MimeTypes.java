package EvneVel;

import java.net.URLConnection;

/**
 * The content type of a file by its extension: from the ExtensionMap setting (ext=type pairs
 * separated by commas), else the JDK's table, else application/octet-stream.
 */
public class MimeTypes
{
    public static String getContentType(String name, String extensionMap)
    {
        // The text after the last dot; a name without a dot has an empty extension.
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
        for(String pair : StringUtil.split(extensionMap, true, ",", true))
        {
            int equals = pair.indexOf('=');
            // Dots and case are ignored, so .PDF=application/pdf matches report.pdf.
            if(equals > 0 && pair.substring(0, equals).trim().replace(".", "").equalsIgnoreCase(extension))
                return pair.substring(equals + 1).trim();
        }
        String type = URLConnection.getFileNameMap().getContentTypeFor(name);
        return type != null ? type : "application/octet-stream";
    }
}
