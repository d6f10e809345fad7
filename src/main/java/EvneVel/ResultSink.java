/*
 * Receives recorded cell values, with the table given as a string or an int, optionally with a
 * column name and a type.
 */
package EvneVel;

public interface ResultSink
{
	public void record(String tableOverride, String cellVal, String colName, String dataType);
	public void record(String tableOverride, String cellVal, String colName, byte[] dataType);
	public void record(int tableOverride, String cellVal, String colName);
	public void record(int tableOverride, String cellVal);
}
