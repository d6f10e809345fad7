package EvneVel;

/**
 * An element that cannot be encoded, or BER data that cannot be decoded.
 */
class CodecException extends RuntimeException {

    /**
     * It is unchecked, so callers need no throws clause.
     */
    public CodecException(String message) {
        super(message);
    }
}
