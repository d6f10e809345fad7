package EvneVel;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * URL helpers.
 */
public class Urls
{
	/**
	 * The text with its URL encoding (%XX, and + for a space) undone, read as UTF-8.
	 */
	public static String decode( final String s )
	{
		// A malformed escape, such as a lone %, throws IllegalArgumentException.
		return URLDecoder.decode( s, StandardCharsets.UTF_8 );
	}
}
