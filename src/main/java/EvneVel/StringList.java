package EvneVel;

import java.util.Vector;

/**
 * A list of strings.
 */
class StringList extends Vector<String>
{
  /**
   * Removes by position; later strings move down one index.
   */
  public void removeAt(int index)
  {
    removeElementAt(index);
  }
}
