package EvneVel;

/**
 * HttpRequest under the name some callers use for a request to a service.
 */
public class WebRequest extends HttpRequest
{
    public WebRequest(PropertyMap settings, QueryLog log)
    {
        // Adds nothing; settings and log reach HttpRequest unchanged.
        super(settings, log);
    }
}
