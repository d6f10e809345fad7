package EvneVel;

/**
 * OutputFormat under the name the message model uses.
 */
class WriterSettings extends OutputFormat {
  public WriterSettings(char componentSeparator, char escape) {
    super(componentSeparator, escape);
  }

  public char getComponentSeparator() {
    // Returns the same character as getSeparator(); only the name differs.
    return getSeparator();
  }
}
