package EvneVel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Represents a repeatable field contained within a Segment.
 */
public class RepeatingField extends FieldBase {
  /**
   * Holds one value string and one component list per repetition; repeatValues and components are
   * kept at the same length and repeatIndex selects the current one.
   */
  private ElementSchema schema;
  private String name = "";
  private String schemaName = "";
  private List<String> repeatValues = new ArrayList<String>();
  private Vector components = new Vector();
  private int valueIndex;
  private int repeatCount;
  private int repeatIndex;
  private int line;
  private int column;
  private boolean useAlias;

  public RepeatingField() {
    schema = null;
    valueIndex = 0;
    // A new field has exactly one empty repetition, so repeatIndex 0 is always valid.
    repeatCount = 1;
    repeatIndex = 0;
    ComponentList v = new ComponentList();
    components.add(v);
    repeatValues.add("");
    useAlias = false;
  }

  public RepeatingField(int line, int column) {
    this();
    this.line = line;
    this.column = column;
  }

  public void setSchema(ElementSchema schema) {
    initialize(schema, "");
  }

  public void initialize(ElementSchema schema, String value) {
    valueIndex = 0;
    repeatCount = 1;
    repeatIndex = 0;
    this.schema = schema;
    if (this.schema != null) {
      this.name = this.schema.getName();
      this.schemaName = this.schema.getAlias();
    } else {
      this.name = "";
      this.schemaName = "";
    }

    ComponentList v = new ComponentList();
    // Discards all repetitions and leaves one, holding the given value and no components; useAlias
    // is kept.
    repeatValues.clear();
    components.clear();
    components.add(v);
    repeatValues.add(value);
  }

  public String getName() {
    // The alias is used only when enabled and not empty.
    if (useAlias && schemaName.length() > 0) {
      return schemaName;
    } else {
      return name;
    }
  }

  public String getDisplayName() {
    if (useAlias && getSchema() != null) {
      return getSchema().getName();
    } else if (!TextUtil.isEmpty(name)) {
      return name;
    } else {
      return schemaName;
    }
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public ComponentList getComponents() {
    return (ComponentList) components.get(getRepeatIndex());
  }

  public void setUseAlias(boolean value) {
    useAlias = value;
    for (int i = 0; i < components.size(); i++) {
      ComponentList components = (ComponentList) this.components.get(i);
      for (int i2 = 0; i2 < components.size(); i2++) {
        components.get(i2).setUseAlias(useAlias);
      }
    }
  }

  public String getValue() {
    return (String) repeatValues.get(getRepeatIndex());
  }

  public void setValue(String value) {
    if (value == null) {
      value = "";
    }
    // Writes to the current repetition only; null is stored as an empty string.
    repeatValues.set(getRepeatIndex(), value);
  }

  public char getFirstChar() {
    String current = getValue();
    if (current != null && current.length() > 0) {
      return current.charAt(0);
    }
    // An empty value gives the NUL character.
    return '\0';
  }

  public int getIntValue() {
    return FieldUtil.toInt(getValue());
  }

  public String toValueString() {
    return getValue();
  }

  public String getComponentValue(int index) throws SchemaException {
    if (index < 0 || index >= getComponentCount()) {
      throw FieldUtil.invalidComponentIndex(getName(), index);
    } else {
      return getComponent(index).getValue();
    }
  }

  public void setComponentValue(int compositeIndex, String value) throws SchemaException {
    // Without a schema the upper bound is effectively unlimited.
    if (compositeIndex < 0 || compositeIndex >= getMaxComponentCount()) {
      throw FieldUtil.invalidComponentIndex(getName(), compositeIndex);
    } else {
      getOrCreateComponent(compositeIndex).setValue(value);
    }
  }

  public void setSubComponentValue(int compositeIndex, int fieldIndex, String value) throws SchemaException {
    if (compositeIndex < 0 || compositeIndex >= getMaxComponentCount()) {
      throw FieldUtil.invalidComponentIndex(getName(), compositeIndex);
    } else {
      getOrCreateComponent(compositeIndex).setSubComponentValue(fieldIndex, value);
    }
  }

  public ElementSchema getSchema() {
    return schema;
  }

  public void applySchema(ElementSchema schema) {
    this.schema = schema;

    // Verify we have a schema to set the properties from.
    if (this.schema != null) {

      // Copy the names from the schema.
      this.name = this.schema.getName();
      this.schemaName = this.schema.getAlias();

      // If the schema is composite, assign the component schemas to the
      // components.
      if (this.schema.isComposite()) {
        // Raw values are turned into components first so every repetition has a list to receive
        // schemas.
        ensureComponents();
        CompositeSchema cs = (CompositeSchema) this.schema;
        int count = repeatValues.size();
        for (int i = 0; i < count; i++) {
          ComponentList components = (ComponentList) this.components.get(i);
          for (int i2 = 0; i2 < components.size(); i2++) {
            // Component schemas are assigned by position, so the i2-th component gets the i2-th
            // schema.
            components.get(i2).setSchema(cs.getComponentSchema(i2));
          }
        }
      }
    }
  }

  /**
   * A single repetition is reported as 0; only two or more give a count.
   */
  public int getRepeatCount() {
    // return the total number of repetitions
    return repeatCount > 1 ? repeatCount : 0;
  }

  public int getUsedRepeatCount() {
    // get the total number of repetitions, and the current repetition ID
    int repCount = this.repeatCount;
    // The current index is saved because the scan below moves it.
    int originalIndex = getRepeatIndex();

    // start from the end and see how many blank repetitions we've got
    while (repCount > 0) {
      // select the repetition
      setRepeatIndex(repCount - 1);
      // does this have any components
      if ((isComposite() && getUsedComponentCount() > 0) || (!isComposite() && !isEmpty())) {
        // Trailing blank repetitions are not counted, so with three repetitions where only the
        // first has data the result is 1.
        break;
      }
      // completely blank, move on to the previous repetition
      repCount--;
    }

    // restore the index
    setRepeatIndex(originalIndex);
    // return the real count
    return repCount;
  }

  public int getRepeatIndex() {
    return repeatIndex;
  }

  public void setRepeatIndex(int index) {
    // The index must stay inside 0 to repeatCount-1; a change also resets the value position.
    if (index < 0 || index >= repeatCount) {
      throw new SchemaException(
          1022, "Invalid repeat index value.");
    } else {
      this.repeatIndex = index;
      this.valueIndex = 0;
    }
  }

  public boolean isComposite() {
    if (schema != null) {
      return schema.isComposite();
    } else {
      // Without a schema, a field is composite only if the current repetition already has
      // components.
      return getComponentCount() > 0;
    }
  }

  public SchemaNode getComponent(int index) {
    ComponentList components = getComponents();
    if (components.size() <= index) {
      return null;
    }
    return components.get(index);
  }

  public int getComponentCount() {
    return getComponents().size();
  }

  public int getUsedComponentCount() {
    // start from the end
    int count = getComponentCount();
    while (count > 0) {
      SchemaNode component = getComponent(count - 1);
      // is this empty?
      if (!component.isEmpty() || (!isOptional() && !component.isOptional())) {
        // this is the one
        break;
      }
      // continue searching
      count--;
    }
    // return the count we've got
    return count;
  }

  public boolean isOptional() {
    return schema == null || schema.isOptional();
  }

  public boolean isEmpty() {
    return FieldUtil.isBlank(getValue());
  }

  @Override
  public boolean isPresent(String value) {
    // Only the current repetition is searched, and the first component with a matching name
    // decides.
    for (int i = 0; i < getComponentCount(); i++) {
      SchemaNode component = getComponent(i);
      if (FieldUtil.namesMatch(value, component.getName())) {
        return !component.isEmpty();
      }
    }
    return false;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  public void addRepetition() {
    ComponentList components = new ComponentList();
    this.components.add(components);
    repeatValues.add("");
    repeatCount++;
    // The new repetition becomes the current one.
    repeatIndex = repeatCount - 1;
  }

  public void removeRepetition() {
    // The index moves back only off the removed repetition; removing the only repetition leaves
    // repeatCount 0 and repeatIndex at -1.
    if (repeatCount > 0) {
      components.removeElementAt(components.size() - 1);
      repeatValues.remove(repeatValues.size() - 1);
      repeatCount--;
      repeatIndex = Math.min(repeatIndex, repeatCount - 1);
    }
  }

  public void addComponent(SchemaNode component) {
    ComponentList components = getComponents();
    int count = components.size();

    // A component without a schema gets the one at its position in a composite schema; a simple
    // schema with component data is an error.
    if (component.getSchema() == null) {
      if (schema != null) {
        // Composite data needs a composite schema.
        if (!schema.isComposite()) {
            String error = "Schema says element " + getName()
              + " is simple, but document contains composites.";
          throw new SchemaException((int) 1099, error);
        }

        CompositeSchema cs = (CompositeSchema) schema;

        // Assign schema metadata to component.
        component.setSchema(cs.getComponentSchema(count));
      }
    }

    // Add this component to the array of components.
    components.add(component);
  }

  public void write(WriterSettings mgr, boolean fillTrailingBlanks, StringBuilder str) {
    if (!isComposite()) {
      // Prepare the value for writing.
      if (isOptional() && isEmpty()) {
        // Write nothing!
      } else {
        ValueWriter.write((SimpleSchema) schema,
            getValue(), mgr, str);
      }
    } else {
      // Trailing blanks are written only when asked; otherwise the used count trims them.
      int count = (fillTrailingBlanks ? getComponentCount() : getUsedComponentCount());
      for (int i = 0; i < count; i++) {
        getComponent(i).write(mgr, fillTrailingBlanks, str);
        // Separators go only between components, never after the last.
        if (i < count - 1) {
          str.append(mgr.getComponentSeparator());
        }
      }
    }
  }

  public void validate(MessageDocument doc, int segmentIndex, ValidationSession val) {
    if (schema == null || val == null) {
      return;
    }

    // Too many repetitions is reported but validation still continues through every repetition.
    if (repeatCount > schema.getMaxRepeats()) {
      val.addError(32,
          "Field " + getName() + " has " + repeatCount + " repetitions, but schema only allows " + schema.getMaxRepeats() + ".",
          doc.getName(), doc.getVersion(), "000",
          "8", "12", segmentIndex,
          doc.getSegmentLine(segmentIndex),
          doc.getSegmentColumn(segmentIndex));
    }

    for (int r = 0; r < repeatCount; r++) {
      setRepeatIndex(r);
      if (isComposite()) {
        validateComponents(doc, segmentIndex, val);
      } else {
        MessageDocument.validateValue(doc, val, (SimpleSchema) schema,
            getValue(), segmentIndex, 0);
      }
    }

    // Validation moves the current repetition, so it ends reset to the first one rather than the
    // one set before.
    setRepeatIndex(0);
  }

  public void validateWith(ElementSchema fieldSchema, int segmentIndex, MessageDocument document, ValidationSession session) {
    if (fieldSchema == null || session == null) {
      return;
    }

    if (repeatCount > fieldSchema.getMaxRepeats()) {
      session.addError(32, "Field " + getName() + " has " + repeatCount
          + " repetitions, but schema only allows " + fieldSchema.getMaxRepeats() + ".", document.getName(), document.getVersion(),
          "000", "8", "12", segmentIndex, document.getSegmentLine(segmentIndex), document
              .getSegmentColumn(segmentIndex));
    }

    for (int r = 0; r < repeatCount; r++) {
      setRepeatIndex(r);
      if (fieldSchema.isComposite()) {
        // Components are passed as getFixedComponents gives them, which may wrap a raw value in
        // one component.
        MessageDocument.validateComposite(document, session, (CompositeSchema) fieldSchema,
            segmentIndex, getFixedComponents());
      } else {
        MessageDocument.validateValue(document, session, (SimpleSchema) fieldSchema,
            getValue(), segmentIndex, 0);
      }
    }
    setRepeatIndex(0);
  }

  public void validateComposite(int segmentIndex, String fieldName, int fieldIndex, ValidationSession session) {
    if (schema == null || session == null || !isComposite()) {
      return;
    }

    CompositeSchema cs = (CompositeSchema) schema;
    for (int r = 0; r < repeatCount; r++) {
      setRepeatIndex(r);
      cs.validateField(this, segmentIndex, fieldName, fieldIndex,
          line, column, session);
    }
    setRepeatIndex(0);
  }

  private SchemaNode getOrCreateComponent(int index) {
    ComponentList current = getComponents();
    // The cast fails if the schema is simple; a null schema gives null and components get no
    // schema.
    CompositeSchema cs = (CompositeSchema) schema;

    int count = current.size();
    SchemaNode component = null;
    // check if there is a component at this existing index
    if (index < count) {
      component = current.get(index);
    }
    // did we get something back at all?
    if (component == null) {
      // create a new component, and add it in the right place
      component = new SchemaNode();
      assignSchema(component, cs, index);
      if (index < count) {
        // overwrite the old entry with this new one
        current.set(component, index);
      } else if (index >= count) {
        // add missing elements (in case there are any)
        for (int i = count; i < index; i++) {
          // Gaps before the requested index are filled with blank components so positions stay
          // aligned with the schema.
          SchemaNode blank = new SchemaNode();
          assignSchema(blank, cs, i);
          current.add(blank);
        }
        // add a new blank component
        current.add(component);
      }
      // re-attemp to read the component
      component = current.get(index);
    }
    // return the resulting component
    return component;
  }

  private int getMaxComponentCount() {
    if (schema == null) {
      return 999999999;
    } else {
      return ((CompositeSchema) schema).getComponentCount();
    }
  }

  private void assignSchema(SchemaNode component, CompositeSchema cs, int index) {
    if (cs != null) {
      // assign schema information to data collection
      component.initializeSchema(cs.getComponentSchema(index));
    }
  }

  private void validateComponents(MessageDocument document, int segmentIndex, ValidationSession session) {
    // make sure the raw values are available as components
    ensureComponents();
    // no session is an invalid reference anyway
    if (session == null) {
      return;
    }
    // if there are no components, and the schema allows so, we can just
    // ignore this loop completely. Otherwise, we need to perform all validation
    if (isOptional()) {
      int newCount = getComponentCount();
      // get the component count. Is there any?
      if (newCount <= 0) {
        // fields without components automatically passes component validation!
        return;
      } else {
        // a blank first component leaves nothing to validate
        if (getComponent(0).isEmpty()) {
          // no errors here, everything was nice and empty
          return;
        }
      }
    }
    // go through each component and validate it
    for (int k = 0; k < getComponentCount(); k++) {
      SchemaNode component = getComponent(k);

      // Is the component actually allowed to exist?
      if (component.getSchema() != null) {
        // are all the component's sub-components correct?
        component.validate(document, k + 1, session);
      } else {
        // A component with no schema lies beyond what the composite defines, so its presence is
        // reported.
        session.addError(0, "Component at " + k + " is not required, but is present.", document.getName(),
            document.getVersion(), "000", "8", "13", segmentIndex, document.getSegmentLine(segmentIndex),
            document.getSegmentColumn(segmentIndex));
      }
    }
    // check if there is a schema for this field (and of that schema type)
    if (schema != null) {
      // check each component as the composite schema mandates
      CompositeSchema cs = (CompositeSchema) schema;
      // check the number of components present first
      if (cs.getComponentCount() > getComponentCount()) {
        // less components present than expected?
        ElementSchema componentSchema = cs.getComponentSchema(getComponentCount());
        // is that component absent but not optional?
        if (componentSchema.isOptional() == false) {
          // it's absent, and it's not optional, this is really not OK
          reportError(session, 13,
              "Component " + componentSchema.getName() + " is required, but it's missing.",
              document, "1", segmentIndex, line,
              column);
        }
      }
    }
  }

  private void reportError(ValidationSession session, int errorClass, String description, MessageDocument document, String errorLevel, int segmentIndex, int segmentLine,
      int segmentColumn) {
    session.addError(errorClass, description, document.getName(), document
        .getVersion(), "000", "8", errorLevel, segmentIndex, segmentLine,
        segmentColumn);
  }

  private ComponentList getFixedComponents() {
    ComponentList fixedComponents = null;
    try {
      fixedComponents = getComponents();
    } catch (Exception ignore) {
      // do nothing
    }
    // This buffers the original string value, checking for an empty
    // component list, and creating a new component only if necessary (when
    // there is data).
    if (fixedComponents != null && fixedComponents.size() <= 0 && !FieldUtil.isBlank(getValue())) {
      SchemaNode component = new SchemaNode();
      component.setValue(getValue());
      fixedComponents.add(component);
    }
    return fixedComponents;
  }

  private void ensureComponents() {
    if (!isComposite()) {
      return;
    }
    // cast to get the composite schema, and the first component schema
    CompositeSchema compositeSchema = (CompositeSchema) getSchema();
    // Raw values become only the first component, so they get the first component schema.
    ElementSchema component = compositeSchema.getComponentSchema(0);

    int count = repeatValues.size();
    for (int i = 0; i < count; i++) {
      // Go through the repetitions, and buffer the original string value(s),
      // checking for an empty component list. Create a new component only if
      // necessary (when there is data).
      while (components.size() <= i) {
        components.add(new ComponentList());
      }
      ComponentList cSNs = (ComponentList) this.components.get(i);
      if (cSNs.size() <= 0) {
        // is blank, but has one value?
        if (!FieldUtil.isBlank((String) repeatValues.get(i))) {
          SchemaNode sn = new SchemaNode();
          sn.setValue((String) repeatValues.get(i));
          sn.setSchema(component);
          cSNs.add(sn);
        }
      }
    }
  }

  @Override
  public Object clone() {
    // Only the current repetition is copied; components are shared, not copied, and the clone has
    // one repetition.
    RepeatingField cloned = new RepeatingField();
    cloned.schema = schema;
    cloned.name = name;
    cloned.schemaName = schemaName;
    cloned.line = line;
    cloned.column = column;
    cloned.setUseAlias(useAlias);

    if (isComposite()) {
      for (int i = 0; i < getComponentCount(); i++) {
        SchemaNode component = getComponent(i);
        cloned.addComponent(component);
      }
    } else {
      cloned.setValue(getValue());
    }

    return cloned;
  }
}
// EOF
