/*
 * Declares a writer, extending BaseWriter, that receives catalog, schema, table and column
 * descriptions and named, indexed values through many overloads of write, plus the separately
 * named writeField and writeProperty.
 */
package EvneVel;

public abstract interface CatalogWriter
  extends BaseWriter
{
  public abstract void write(String catalog, String schema, String table, int count, int[] types, boolean[] flags, int[] sizes, String[] names);
  
  public abstract void write(String catalog, String schema, String table, String column, String type, boolean[] flags, String[] values, boolean[] options, int[] sizes, String[] names);
  
  public abstract void write(String name, int index, String value);
  
  public abstract void write(String name, int index, boolean[] flags);
  
  public abstract void write(String name, int index, String value, String type);
  
  public abstract void writeField(String name, int index, String value);
  
  public abstract void writeProperty(String name, int index, String value);
  
  public abstract void write(String name, int index, String catalog, String schema, String table, String column, String type, int size, String format, long length, String defaultValue, boolean[] flags);
  
  public abstract void write(String name, int index, byte[] data, int length, String type);
  
  public abstract void write(String name);
  
  public abstract void write(String name, int index, String[] values, String catalog, String schema, String table, String column);
  
  public abstract void write(String name, int index, String catalog, String schema, String table, String column, String type, long length, byte[] data);
  
  /**
   * This overload has the same parameter types as write(name, index, value), only in a different
   * order. Java chooses the overload by argument position, so swapping the two arguments calls the
   * other method.
   */
  public abstract void write(String name, String value, int index);
  
  public abstract void write(String catalog, String schema, String table, String column, String type, String format, int size, String description, String[] values, String defaultValue, int index);
}
