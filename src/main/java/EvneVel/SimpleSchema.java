package EvneVel;

/**
 * The schema of an element that holds a single value.
 */
class SimpleSchema extends ElementSchema implements SchemaDefinition {
  public SimpleSchema(String name, String alias, boolean optional, int maxRepeats) {
    super(name, alias, optional, maxRepeats);
  }

  /**
   * Always false: an element of this schema holds a single value.
   */
  public boolean isComposite() {
    return false;
  }
}
