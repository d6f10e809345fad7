/*
 * Shared constant byte sequences for line endings and whitespace, plus strings read once from
 * system properties when the class loads.
 */
package EvneVel;

import java.io.File;

public class LineSeparators {

    public static final byte[] EMPTY_BYTES = new byte[0];

    public static final char[] EMPTY_CHARS = new char[0];

    public static final byte[] CR_BYTES = new byte[] {0x0D};

    public static final byte[] LF_BYTES = new byte[] {0x0A};

    public static final byte[] SPACE_BYTES = new byte[] {0x20};

    public static final byte[] TAB_BYTES = new byte[] {0x09};

    public static final byte[] CRLF_BYTES = new byte[] {0x0D, 0x0A};

    public static final byte[] DOUBLE_CRLF_BYTES = new byte[] {0x0D, 0x0A, 0x0D, 0x0A};

    public static final String FILE_SEPARATOR = File.separator;

    /**
     * Static fields initialise in textual order, so LINE_SEPARATOR must stay above
     * LINE_SEPARATOR_BYTES, which converts it.
     */
    public static final String LINE_SEPARATOR = getLineSeparator();

    public static final byte[] LINE_SEPARATOR_BYTES = TextUtil.getBytes(LINE_SEPARATOR);

    public static final String JDK_VERSION = getJdkVersion();


    /**
     * Get the line separator as specified by the system property.
     *
     */
    public static String getLineSeparator() {
        // Falls back to CR LF when the property is absent.
        return System.getProperty("line.separator", "\r\n");
    }

    /**
     * Get the JDK version from the system property.
     *
     */
    public static String getJdkVersion() {
        String jdk = "JDK";
        String version = System.getProperty("java.version", "1.1");
        // Drops everything up to the first dot: "1.8.0_292" gives "JDK8.0_292", the default "1.1"
        // gives "JDK1", and a version without a dot such as "17" gives "JDK17".
        int ix = version.indexOf(".");
        return jdk + version.substring(ix + 1);
    }


} // class
