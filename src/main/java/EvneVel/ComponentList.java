package EvneVel;

import java.util.Vector;

/**
 * The components of one repetition of a field.
 */
class ComponentList extends Vector<SchemaNode> {
  /**
   * Arguments in the reverse order of Vector.set; index must be below size().
   */
  public void set(SchemaNode component, int index) {
    set(index, component);
  }
}
