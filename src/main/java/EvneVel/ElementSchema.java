package EvneVel;

/**
 * The schema of one element of a message: name, alias, whether it is optional, and how many
 * times it may repeat.
 */
abstract class ElementSchema implements SchemaElement {
  private final String name;
  private final String alias;
  private final boolean optional;
  private final int maxRepeats;

  /**
   * The values are stored as given. Nothing here checks a null name or a negative maxRepeats.
   */
  protected ElementSchema(String name, String alias, boolean optional, int maxRepeats) {
    this.name = name;
    this.alias = alias;
    this.optional = optional;
    this.maxRepeats = maxRepeats;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public boolean isOptional() {
    return optional;
  }

  public int getMaxRepeats() {
    return maxRepeats;
  }
}
