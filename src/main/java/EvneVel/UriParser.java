package EvneVel;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A URI read into its parts.
 */
public class UriParser
{
    private final URI uri;

    public UriParser(String text) throws URISyntaxException
    {
        // Invalid text throws URISyntaxException here, so no parser exists for a bad URI.
        uri = new URI(text);
    }

    /**
     * The host; null when the text names none, as a bare host:port does.
     */
    public String getHost()
    {
        return uri.getHost();
    }

    public String toUriString()
    {
        return uri.toString();
    }
}
