/*
 * Immutable record of one database operation: the connection, statement and result set involved, a
 * count, a value, flags, an operation type and a property table. Every field is final and set once
 * in the constructor.
 */
package EvneVel;

import java.util.Hashtable;

public class OperationDescriptor {

	private final DbConnection connection;

	private final DbStatement statement;
	private final DbResultSet resultSet;
	
	private final int count;
	private final Object value;
	private final int flags;
	private final OperationType operationType;
	
	private final Hashtable properties;

	public OperationDescriptor(DbConnection connection, DbStatement statement, DbResultSet resultSet, int count, Object value, int flags,
			OperationType operationType, Hashtable properties) {
		this.connection = connection;
		this.statement = statement;
		this.resultSet = resultSet;
		this.count = count;
		this.value = value;
		this.flags = flags;
		this.operationType = operationType;
		this.properties = properties;
	}

	public static OperationDescriptor forCall(String name, Hashtable properties) {
		// The call form sets no database objects, a count of 0 and flags of -1, and stores the
		// call name as the value.
		return new OperationDescriptor(null, null, null, 0, name, -1, OperationType.CALL_OPERATION, properties);
	}


	public DbStatement getStatement() {
		return statement;
	}

	public DbConnection getConnection() {
		return connection;
	}

	public DbResultSet getResultSet() {
		return resultSet;
	}

	public int getCount() {
		return count;
	}

	public Object getValue() {
		return value;
	}

	public int getFlags() {
		return flags;
	}

	public Hashtable getProperties() {
		return properties;
	}
}
