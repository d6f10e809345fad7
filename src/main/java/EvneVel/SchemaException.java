package EvneVel;

/**
 * An error in a value tree or its schema, with a numeric code.
 */
class SchemaException extends RuntimeException {
  private final int code;

  public SchemaException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
