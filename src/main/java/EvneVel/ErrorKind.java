package EvneVel;

/**
 * The error categories under the name some callers use.
 */
public interface ErrorKind
{
    /**
     * Only METADATA has an alias here.
     */
    ErrorCategory METADATA = ErrorCategory.METADATA;
}
