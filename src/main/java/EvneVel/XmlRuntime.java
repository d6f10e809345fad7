package EvneVel;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;

/**
 * A date-time value of the runtime. Formats follow the pattern letters of DateTimeFormatter, with
 * fff for fractions of a second; UNIX stands for seconds since 1970. A value is formatted in the
 * system's time zone, or in UTC when made so.
 */
public class XmlRuntime implements Comparable<XmlRuntime>
{
    /**
     * Milliseconds since 1970 in UTC. The zone is used only when getValue formats with a pattern,
     * so compareTo ignores it.
     */
    private final long millis;
    private final ZoneId zone;

    public XmlRuntime(long millis)
    {
        this(millis, ZoneId.systemDefault());
    }

    private XmlRuntime(long millis, ZoneId zone)
    {
        this.millis = millis;
        this.zone = zone;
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

    public static XmlRuntime fromMillis(long millis, boolean utc)
    {
        return new XmlRuntime(millis, utc ? ZoneOffset.UTC : ZoneId.systemDefault());
    }

    /**
     * The date-time of an ISO date (2024-01-31), date-time (2024-01-31T12:00:00, with or without an
     * offset; UTC without one) or RFC 1123 text (Wed, 31 Jan 2024 12:00:00 GMT), in UTC.
     */
    public static XmlRuntime parseDateTime(String text) throws QueryException
    {
        // Null is read as empty text, which matches no form and ends in the QueryException.
        String value = text == null ? "" : text.trim();
        try
        {
            // Forms are tried in order, each failure falling through to the next. Only the RFC
            // 1123 attempt raises the error. A LocalDateTime parse rejects text with an offset, so
            // that text must be caught here first.
            return fromMillis(OffsetDateTime.parse(value).toInstant().toEpochMilli(), true);
        }
        catch(DateTimeParseException ex)
        {
        }
        try
        {
            return fromMillis(LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli(), true);
        }
        catch(DateTimeParseException ex)
        {
        }
        try
        {
            return fromMillis(LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), true);
        }
        catch(DateTimeParseException ex)
        {
        }
        try
        {
            return fromMillis(OffsetDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli(), true);
        }
        catch(DateTimeParseException ex)
        {
            throw new QueryException("rsb:datetime", "The date-time " + text + " could not be read.");
        }
    }

    public static XmlRuntime fromEpochSeconds(long seconds, boolean utc)
    {
        // For example, 1 second gives 1000 ms.
        return fromMillis(seconds * 1000, utc);
    }

    /**
     * The date-time of the text in the format (UNIX for seconds since 1970); text in one of the
     * forms parseDateTime reads is taken too, as an AWS service's expiry (2024-01-31T12:00:00Z) is
     * given in one. Without an offset, the time is UTC.
     */
    public static XmlRuntime parseDate(String text, String format) throws QueryException
    {
        try
        {
            // UNIX is checked before the text is treated as a pattern.
            if(format.equalsIgnoreCase("UNIX"))
                return fromEpochSeconds(Long.parseLong(text.trim()), true);
            // fff becomes SSS, so "HH:mm:ss.fff" reads milliseconds. withZone(UTC) lets a pattern
            // without a zone still give a ZonedDateTime. A date-only pattern falls back to
            // LocalDate, taken at midnight UTC.
            TemporalAccessor parsed = DateTimeFormatter.ofPattern(format.replace("fff", "SSS")).withZone(ZoneOffset.UTC).parseBest(text.trim(), ZonedDateTime::from, LocalDate::from);
            if(parsed instanceof ZonedDateTime)
                return fromMillis(((ZonedDateTime) parsed).toInstant().toEpochMilli(), true);
            return fromMillis(((LocalDate) parsed).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), true);
        }
        catch(NumberFormatException | DateTimeParseException ex)
        {
            // Text not in the format gets a second chance through parseDateTime, whose error is
            // the one reported.
            return parseDateTime(text);
        }
    }

    public long toMillis()
    {
        return millis;
    }

    public long getTimeInMillis()
    {
        return millis;
    }

    @Override
    public int compareTo(XmlRuntime other)
    {
        return Long.compare(millis, other.millis);
    }

    public String format(String format)
    {
        return getValue(format);
    }

    /**
     * This date-time in ISO form, in UTC, such as 2024-01-31T12:00:00Z.
     */
    @Override
    public String toString()
    {
        return getValue(null);
    }

    /**
     * This date-time in the format, or in ISO form when the format is empty.
     */
    public String getValue(String format)
    {
        // With an empty format the value is always ISO in UTC, whatever the zone. For example, 0
        // gives 1970-01-01T00:00:00Z.
        if(StringUtil.isEmpty(format))
            return Instant.ofEpochMilli(millis).toString();
        if(format.equalsIgnoreCase("UNIX"))
            return String.valueOf(millis / 1000);
        // The pattern is applied in the value's zone: the system default unless made with utc
        // true.
        return DateTimeFormatter.ofPattern(format.replace("fff", "SSS")).withZone(zone).format(Instant.ofEpochMilli(millis));
    }
}
