package EvneVel;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * A date-time value of the runtime. Formats follow the pattern letters of DateTimeFormatter, with
 * fff for fractions of a second; UNIX stands for seconds since 1970.
 */
public class XmlRuntime
{
    private final long millis;

    public XmlRuntime(long millis)
    {
        this.millis = millis;
    }

    public static XmlRuntime now()
    {
        return new XmlRuntime(System.currentTimeMillis());
    }

    /**
     * The runtime's current date-time.
     */
    public static XmlRuntime getInstance()
    {
        return now();
    }

    public long toMillis()
    {
        return millis;
    }

    /**
     * This date-time in the format, or in ISO form when the format is empty.
     */
    public String getValue(String format)
    {
        if(StringUtil.isEmpty(format))
            return Instant.ofEpochMilli(millis).toString();
        if(format.equalsIgnoreCase("UNIX"))
            return String.valueOf(millis / 1000);
        return DateTimeFormatter.ofPattern(format.replace("fff", "SSS")).withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(millis));
    }
}
