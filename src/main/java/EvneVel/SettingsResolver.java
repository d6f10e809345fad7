package EvneVel;

import java.util.Hashtable;

/**
 * Provides settings for components. This is a singleton class.
 */
public class SettingsResolver implements SettingsProvider
  {
    /** A singleton instance of this class. */
    public static SettingsResolver instance = new SettingsResolver();
    private Hashtable<String, String> settings = new Hashtable<String, String>();

    /**
     * Creates a new instance of a <code>SettingsResolver</code> object.
     */
    protected SettingsResolver()
      {

      }

    /**
     * Returns an appropriate setting.
     *
     * @param source The source of the request.
     * @param name The name of the setting.
     */
    @Override
    public String resolveSetting(String source, String name)
      {
        // Settings are looked up only in the settings namespace. Any other source, a missing key
        // or an empty value returns the name unchanged, so a caller cannot tell an unset setting
        // from one set to its own name. A null source throws NullPointerException.
        String result = name;
        if(source.equals(SettingsKeys.SETTINGS_NAMESPACE))
          {
            result = this.settings.get(name);
            if(!StringUtil.isEmpty(result))
              {result = result;}
            else
              {result = name;}
          }
        return result;
      }

    /**
     * Wraps an exception as a <code>QueryException</code>.
     *
     * @param ex Inner exception.
     * @param category Category of exception.
     * @param line The line number.
     * @param msg The associated message.
     */
    public static QueryException wrapError(Exception ex, ErrorCategory category, int line, String msg)
      {
        QueryException result = null;
        // The message is the exception description, with msg and a space in front when msg is not
        // empty.
        ErrorInfo info = new ErrorInfo(category, line, buildMessage(ex, msg));
        // QueryException instances are handed to a separate factory method so their query-specific
        // details can be kept.
        if(ex instanceof QueryException)
          {result = ErrorFactory.fromQueryError(ex, info);}
        else
          {result = ErrorFactory.fromError(ex, info);}
        return result;
      }

    private static String buildMessage(Exception ex, String msg)
      {
        String result = null;
        if(StringUtil.isEmpty(msg))
          {result = StringUtil.describe(ex);}
        else
          {result = msg + " " + StringUtil.describe(ex);}
        return result;
      }
  }
