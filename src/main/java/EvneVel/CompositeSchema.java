package EvneVel;

/**
 * The schema of an element made of components, each with its own schema.
 */
class CompositeSchema extends ElementSchema implements ComplexSchemaElement {
  private final ElementSchema[] components;

  public CompositeSchema(String name, String alias, boolean optional, int maxRepeats, ElementSchema... components) {
    super(name, alias, optional, maxRepeats);
    this.components = components;
  }

  public boolean isComposite() {
    return true;
  }

  public ElementSchema getComponentSchema(int index) {
    // A negative or too large index gives null rather than an exception.
    return (index >= 0 && index < components.length) ? components[index] : null;
  }

  public SchemaElement getComponent(int index) {
    return getComponentSchema(index);
  }

  public int getComponentCount() {
    return components.length;
  }

  /**
   * Checks the current repetition of the field against this schema; errors name the field and its
   * index, at the line and column given.
   */
  public void validateField(RepeatingField field, int segmentIndex, String fieldName, int fieldIndex,
      int line, int column, ValidationSession session) {
    // The field index is written as text; the position is set first so errors carry the segment,
    // line and column.
    MessageDocument fieldDoc = new MessageDocument(fieldName, String.valueOf(fieldIndex));
    fieldDoc.setPosition(segmentIndex, line, column);
    MessageDocument.validateComposite(fieldDoc, session, this, segmentIndex, field.getComponents());
  }
}
