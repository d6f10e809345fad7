package EvneVel;

/**
 * A message being validated: its name and version, and the line and column of each segment.
 */
class MessageDocument extends ValidationState {
  public MessageDocument(String name, String version) {
    super(name, version);
  }

  /**
   * The version is read back through getPath.
   */
  public String getVersion() {
    return getPath();
  }

  /**
   * A segment's line and column are its stored start and end positions.
   */
  public int getSegmentLine(int segmentIndex) {
    return getStartPosition(segmentIndex);
  }

  public int getSegmentColumn(int segmentIndex) {
    return getEndPosition(segmentIndex);
  }

  /**
   * Checks components against a composite schema: components past the schema, simple values,
   * composite components through their own schema, and the first missing component when it is
   * required.
   */
  public static void validateComposite(MessageDocument doc, ValidationSession session, CompositeSchema schema,
      int segmentIndex, ComponentList components) {
    // Without a session, schema or components there is nothing to check, and no error is raised.
    if (session == null || schema == null || components == null) {
      return;
    }

    for (int k = 0; k < components.size(); k++) {
      ElementSchema componentSchema = schema.getComponentSchema(k);
      SchemaNode component = components.get(k);
      // With no schema at this position, the component is an extra one.
      if (componentSchema == null) {
        session.addError(0, "Component at " + k + " is not required, but is present.", doc.getName(),
            doc.getVersion(), "000", "8", "13", segmentIndex, doc.getSegmentLine(segmentIndex),
            doc.getSegmentColumn(segmentIndex));
      } else if (componentSchema.isComposite()) {
        // Positions passed on are one-based, so the first component is 1.
        component.validate(doc, k + 1, session);
      } else {
        validateValue(doc, session, (SimpleSchema) componentSchema, component.getValue(), segmentIndex, k + 1);
      }
    }

    // Only the first missing component is checked; later missing required ones are not reported.
    if (schema.getComponentCount() > components.size()) {
      ElementSchema missing = schema.getComponentSchema(components.size());
      if (!missing.isOptional()) {
        session.addError(13, "Component " + missing.getName() + " is required, but it's missing.", doc.getName(),
            doc.getVersion(), "000", "8", "1", segmentIndex, doc.getSegmentLine(segmentIndex),
            doc.getSegmentColumn(segmentIndex));
      }
    }
  }
}
