/*
 * Declares a logging target with one method per severity level, plus methods for argument lists,
 * name-value pairs, numbered messages and requests carrying a boolean flag.
 */
package EvneVel;

public interface LogSink {

    void error(String message);

    void info(String message);

    void warn(String message);

    void debug(String message);

    void fatal(String message);

    void trace(String message);

    void logArgs(String message, String[] args);

    void logValue(String name, String value);

    void logPair(String name, String value);

    void logCode(int code, String message);

    void logRequest(String source, String name, String message, boolean flag);

    void logRequestFlagged(String source, String name, String message, boolean flag);
}
