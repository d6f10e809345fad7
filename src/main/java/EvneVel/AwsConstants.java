package EvneVel;

/**
 * Names shared by the requests to AWS services.
 */
public class AwsConstants
{
    /**
     * The query parameters every Lake Formation request carries: none, its input goes in the JSON
     * body.
     */
    public static final String[] QUERY_PARAMETERS = new String[0];
}
