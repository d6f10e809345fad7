package EvneVel;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * String helpers shared by the program.
 */
public class StringUtil
{
    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s)
    {
        // trim drops only characters up to U+0020, so a string of non-breaking spaces is not
        // blank.
        return s == null || s.trim().length() == 0;
    }

    /**
     * The key form lookups use: trimmed and in lower case.
     */
    public static String normalize(String s)
    {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The exception's message, or its class name when it has none.
     */
    public static String describe(Exception ex)
    {
        return isEmpty(ex.getMessage()) ? ex.getClass().getName() : ex.getMessage();
    }

    public static byte[] getBytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static boolean isNullOrEmpty(String s)
    {
        return isEmpty(s);
    }

    public static String defaultIfEmpty(String s, String defaultValue)
    {
        return isEmpty(s) ? defaultValue : s;
    }

    public static String valueOrDefault(String s, String defaultValue)
    {
        return defaultIfEmpty(s, defaultValue);
    }

    /**
     * true, yes, on and 1 are true; false, no, off and 0 are false; anything else is the default.
     */
    public static boolean toBoolean(String s, boolean defaultValue)
    {
        if(s == null)
            return defaultValue;
        // Case and surrounding spaces do not count: " YES " is true, while "2" and "" give the
        // default.
        switch(s.trim().toLowerCase(Locale.ROOT))
        {
        case "true": case "yes": case "on": case "1":
            return true;
        case "false": case "no": case "off": case "0":
            return false;
        default:
            return defaultValue;
        }
    }

    public static boolean isTrue(String s)
    {
        return toBoolean(s, false);
    }

    public static int toInt(String s, int defaultValue)
    {
        try
        {
            // A null string throws NullPointerException here, caught below like a bad number, so
            // null gives the default; " 42 " gives 42, "4.2" the default.
            return Integer.parseInt(s.trim());
        }
        catch(RuntimeException ex)
        {
            return defaultValue;
        }
    }

    public static String valueOf(int i)
    {
        return String.valueOf(i);
    }

    public static String nameOf(Object o)
    {
        // An anonymous class has an empty simple name, so this gives "" for it.
        return o.getClass().getSimpleName();
    }

    public static String escapeRegex(String s)
    {
        // Pattern.quote makes the text match literally, even when it holds \E or other regex
        // characters.
        return java.util.regex.Pattern.quote(s);
    }

    public static String errorMessage(Exception ex)
    {
        return describe(ex);
    }

    public static String getErrorMessage(Exception ex)
    {
        return describe(ex);
    }

    public static boolean containsIgnoreCase(String s, String part)
    {
        // An empty part is found in any text that is not null.
        return s != null && part != null && s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    public static String getSystemProperty(String name, String defaultValue)
    {
        return System.getProperty(name, defaultValue);
    }

    /**
     * The parts between separators; an empty string gives no part.
     */
    public static String[] split(String s, String separator)
    {
        return split(s, false, separator);
    }

    public static String[] split(String s, boolean trim, String separator)
    {
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        if(isEmpty(s))
            return new String[0];
        int start = 0;
        int at;
        while((at = s.indexOf(separator, start)) >= 0)
        {
            parts.add(s.substring(start, at));
            // Adjacent separators and separators at either end give empty parts: "a,,b," split on
            // "," gives a, "", b, "".
            start = at + separator.length();
        }
        // The text after the last separator is always a part, even when it is empty.
        parts.add(s.substring(start));
        String[] result = parts.toArray(new String[0]);
        return trim ? trimAll(result) : result;
    }

    public static String[] splitToArray(String s, String separator)
    {
        return split(s, true, separator);
    }

    public static String[] trimAll(String[] values)
    {
        // A new array; the input stays unchanged and null entries stay null.
        String[] result = new String[values.length];
        for(int i = 0; i < values.length; i++)
            result[i] = values[i] == null ? null : values[i].trim();
        return result;
    }

    public static String[] sortStrings(String[] values)
    {
        // Sorted on a copy, so the caller's array keeps its order; strings compare by UTF-16 code
        // unit, so "B" comes before "a".
        String[] result = values.clone();
        java.util.Arrays.sort(result);
        return result;
    }

    public static boolean equals(String a, String b, boolean ignoreCase)
    {
        // Two nulls are equal; null and any string are not.
        return a == null ? b == null : ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEqual(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public static String escapeXml(String s)
    {
        // & is replaced first; replaced later, it would turn the & of the entities just written
        // into &amp;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static String encodeXml(String s)
    {
        return escapeXml(s);
    }

    /**
     * The text with & < > " and ' as HTML character references; empty for null.
     */
    public static String htmlEncode(String s)
    {
        // &#39; is used rather than &apos;, which HTML 4 does not define.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * The URI with each character a URI cannot hold (white space, non-ASCII, ...) percent-encoded
     * as UTF-8; reserved characters and escapes already made stay.
     */
    public static String encodeUri(String s)
    {
        StringBuilder out = new StringBuilder();
        for(byte b : getBytes(s))
        {
            // The mask turns the signed byte into 0-255; every byte of a multi-byte UTF-8
            // character is 0x80 or more and so is escaped: é becomes %C3%A9.
            int c = b & 0xff;
            if(c < 0x80 && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0))
                out.append((char) c);
            else
                out.append('%').append(String.format("%02X", c));
        }
        return out.toString();
    }

    /**
     * The text as UTF-8, base-64 encoded.
     */
    public static String encodeFileData(String s)
    {
        return java.util.Base64.getEncoder().encodeToString(getBytes(s));
    }

    /**
     * The name under the folder; an absolute name is itself.
     */
    public static String combinePath(String directory, String name)
    {
        // Whether a name is absolute depends on the platform: "/x" is absolute on Unix, but on
        // Windows only a drive or UNC path is.
        return new java.io.File(name).isAbsolute() ? name : FileUtil.combine(directory, name);
    }

    /**
     * The name with the characters a file or column name cannot hold (path separators, wildcards,
     * :, quotes, <, >, |, control characters and, unless keepSpaces, white space) replaced by _,
     * or left out when replace is false.
     */
    public static String sanitizeName(String name, boolean keepSpaces, boolean replace)
    {
        StringBuilder out = new StringBuilder();
        for(char c : name.toCharArray())
        {
            // Example: "a/b c" gives "a_b_c" with replace set and keepSpaces not, and "abc"
            // without replace.
            if(c >= 0x20 && "\\/:*?\"<>|".indexOf(c) < 0 && (keepSpaces || !Character.isWhitespace(c)))
                out.append(c);
            else if(replace)
                out.append('_');
        }
        return out.toString();
    }

    /**
     * The pattern with {0}, {1}, ... replaced by the arguments; quotes in it stay as they are.
     */
    public static String format(String pattern, Object... args)
    {
        // Arguments are put in one after the other, so a {1} inside the value of {0} is replaced
        // too: format("{0}", "{1}", "x") gives "x".
        String result = pattern;
        for(int i = 0; i < args.length; i++)
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        return result;
    }

    /**
     * A sample value for a probe of a column of an unnamed type.
     */
    public static String placeholderValue()
    {
        return "X";
    }

    /**
     * The text with every occurrence of the part replaced; null stays null.
     */
    public static String replace(String s, String part, String replacement)
    {
        return s == null ? null : s.replace(part, replacement);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase)
    {
        // regionMatches is false when the prefix is longer than the text, so no length check is
        // needed here.
        return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase)
    {
        return s != null && suffix != null && s.length() >= suffix.length() && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean endsWithSeparator(String s)
    {
        return s != null && (s.endsWith("/") || s.endsWith("\\"));
    }

    public static String toUpperCase(String s)
    {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    /**
     * Whether the value matches the glob pattern, without regard to case.
     */
    public static boolean matchesWildcard(String pattern, String value)
    {
        // Wildcards.matches takes the value first and the pattern second.
        return Wildcards.matches(value, pattern);
    }

    /**
     * A time in milliseconds as a Unix timestamp (seconds since 1970); -1, for an unknown time,
     * stays -1.
     */
    public static String formatDate(long millis)
    {
        // Any negative time gives "-1", not only -1 itself.
        return millis < 0 ? "-1" : new XmlRuntime(millis).getValue("UNIX");
    }

    public static String formatBoolean(boolean value)
    {
        return value ? "true" : "false";
    }

    public static String getMessage(Exception ex)
    {
        return describe(ex);
    }

    /**
     * The pairs name, value, name, value, ... as a map.
     */
    public static java.util.Map<String, String> toMap(String[] pairs)
    {
        java.util.Map<String, String> result = new java.util.LinkedHashMap<String, String>();
        // A trailing name without a value is dropped; a repeated name keeps its last value at its
        // first position.
        for(int i = 0; i + 1 < pairs.length; i += 2)
            result.put(pairs[i], pairs[i + 1]);
        return result;
    }

    public static java.util.Map<String, String> pairs(String[] pairs)
    {
        return toMap(pairs);
    }

    public static String toBase64(byte[] data)
    {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * The text as UTF-8; null stays null.
     */
    public static byte[] toBytes(String s)
    {
        return s == null ? null : getBytes(s);
    }

    /**
     * Copies each setting of from to to; one that to holds already is replaced only when
     * overwrite is set.
     */
    public static void copySettings(Settings from, Settings to, boolean overwrite)
    {
        for(String name : from.getNames())
            if(overwrite || to.getProperty(name) == null)
                to.set(name, from.getProperty(name));
    }

    public static void copyConfig(QueryConfig from, QueryConfig to, boolean overwrite)
    {
        copySettings(from, to, overwrite);
    }

    /**
     * Copies each name with all its values from one bag to the other; a name the other holds
     * already is replaced only when overwrite is set.
     */
    public static void copyProperties(PropertyBag from, PropertyBag to, boolean overwrite)
    {
        for(String name : from.getNames())
        {
            if(!overwrite && to.count(name) > 0)
                continue;
            to.set(name, null);
            for(int i = 0; i < from.count(name); i++)
                to.setAt(name, from.getAt(name, i), i);
        }
    }

    /**
     * Copies each name with all its values from the bag to the item; a name the item holds already
     * is replaced only when overwrite is set.
     */
    public static void copyAttributes(PropertyBag from, ScriptItem to, boolean overwrite)
    {
        for(String name : from.getNames())
        {
            if(!overwrite && to.getValueCount(name, false) > 0)
                continue;
            java.util.Vector values = new java.util.Vector();
            for(int i = 0; i < from.count(name); i++)
                values.add(from.getAt(name, i));
            to.setValues(name, values);
        }
    }

    /**
     * The parts between separators, without the empty ones when dropEmpty is set.
     */
    public static String[] split(String s, boolean trim, String separator, boolean dropEmpty)
    {
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        for(String part : split(s, trim, separator))
            if(!dropEmpty || part.length() > 0)
                parts.add(part);
        return parts.toArray(new String[0]);
    }

    public static boolean contains(String s, String part, boolean ignoreCase)
    {
        return ignoreCase ? containsIgnoreCase(s, part) : s != null && part != null && s.contains(part);
    }

    /**
     * Whether the value names a file (an absolute path, a file:// URL, or a name with an
     * extension) rather than holding data such as a PEM block.
     */
    public static boolean isFilePath(String s)
    {
        // A newline or a leading ----- marks inline content such as a PEM block, which can also
        // contain a dot.
        if(isEmpty(s) || s.indexOf('\n') >= 0 || s.startsWith("-----"))
            return false;
        // The extension must have one to five letters or digits: "key.pem" counts as a file, but
        // "key.backup1" does not.
        return s.regionMatches(true, 0, "file://", 0, 7) || new java.io.File(s).isAbsolute() || s.matches(".*\\.[A-Za-z0-9]{1,5}");
    }

    /**
     * The text percent-encoded as RFC 3986 (and OAuth 1.0) asks: all but A-Z, a-z, 0-9 and -._~.
     */
    public static String encodeOAuth(String s)
    {
        StringBuilder out = new StringBuilder();
        for(byte b : getBytes(s))
        {
            int c = b & 0xff;
            // A space becomes %20 here, not + as in urlEncode, and ~ stays, where URLEncoder
            // writes %7E.
            if((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0)
                out.append((char) c);
            else
                out.append('%').append(String.format("%02X", c));
        }
        return out.toString();
    }

    /**
     * The text encoded as a form value (application/x-www-form-urlencoded, UTF-8).
     */
    public static String urlEncode(String s)
    {
        // URLEncoder writes a space as + and leaves * as it is.
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * The text, or the default when it is null or empty.
     */
    public static String defaultString(String s, String defaultValue)
    {
        return defaultIfEmpty(s, defaultValue);
    }

    /**
     * Whether the text holds the part without regard to case; nullResult when either is null.
     */
    public static boolean containsIgnoreCase(String s, String part, boolean nullResult)
    {
        return s == null || part == null ? nullResult : containsIgnoreCase(s, part);
    }

    public static boolean containsValue(String[] values, String value, boolean ignoreCase)
    {
        // Entries of the array must not be null; the value may be.
        for(String v : values)
            if(ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value))
                return true;
        return false;
    }

    /**
     * The XML of a Base64 SAML response, which may also be URL-encoded or in the URL-safe
     * alphabet without padding.
     */
    public static String decodeResponse(String s)
    {
        // Only text holding % is URL-decoded, because URLDecoder would turn the + of plain Base64
        // into a space; - and _ then map back to + and /.
        String text = (s.indexOf('%') >= 0 ? java.net.URLDecoder.decode(s, StandardCharsets.UTF_8) : s).replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        // Padding restores a multiple of four: 22 characters get "==" to make 24.
        while(text.length() % 4 != 0)
            text += "=";
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        return new String(new Base64Decoder().decode(data, 0, data.length), StandardCharsets.UTF_8);
    }

    /**
     * Registers in the bag the filter of a JSON service's answers: those whose headers, or whose
     * values at the paths (such as /json/__type), match the values given for them by the operator
     * (CONTAINS, EQUALS).
     */
    public static void setFilter(PropertyBag props, String[] headers, String[] headerValues, String[] paths, String[] values, String operator)
    {
        // headerValues must be at least as long as headers, and values at least as long as paths;
        // each value goes under the same index as its header or path.
        for(int i = 0; i < headers.length; i++)
        {
            props.setAt("FilterHeader", headers[i], i);
            props.setAt("FilterHeaderValue", headerValues[i], i);
        }
        for(int i = 0; i < paths.length; i++)
        {
            props.setAt("FilterPath", paths[i], i);
            props.setAt("FilterValue", values[i], i);
        }
        props.set("FilterOperator", operator);
    }

    public static java.util.Enumeration<?> keys(java.util.Map<?, ?> map)
    {
        return java.util.Collections.enumeration(map.keySet());
    }

    /**
     * The bytes as UTF-8 text.
     */
    public static String decodeBytes(byte[] data)
    {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * The hexadecimal number in decimal.
     */
    public static String toDecimal(String hex)
    {
        // BigInteger takes any length and a sign: "ff" gives "255", and "-1a" gives "-26".
        return new java.math.BigInteger(hex, 16).toString();
    }

    /**
     * As format; with nullAsEmpty set, a null argument is written as nothing rather than "null".
     */
    public static String format(String pattern, boolean nullAsEmpty, Object... args)
    {
        // Cloned so that blanking nulls leaves the caller's array unchanged.
        Object[] values = args.clone();
        for(int i = 0; i < values.length; i++)
            if(values[i] == null && nullAsEmpty)
                values[i] = "";
        return format(pattern, values);
    }

    public static boolean startsWith(String s, String prefix)
    {
        return startsWith(s, prefix, false);
    }

    public static boolean endsWith(String s, String suffix)
    {
        return endsWith(s, suffix, false);
    }

    /**
     * Sets each name in the map to the value at its index; an empty one when there are fewer
     * values.
     */
    public static void addValues(PropertyMap map, String[] names, String[] values)
    {
        for(int i = 0; i < names.length; i++)
            map.set(names[i], i < values.length ? values[i] : "");
    }

    /**
     * Whether the program runs on Google App Engine, which gives its runtime as a system property.
     */
    public static boolean isGoogleAppEngine()
    {
        return System.getProperty("com.google.appengine.runtime.environment") != null;
    }
}
