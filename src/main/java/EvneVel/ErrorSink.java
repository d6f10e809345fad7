package EvneVel;

/**
 * Receives validation errors: code, message, document name and path, two fixed fields, level,
 * the position of the part at fault, and where that part starts and ends.
 */
interface ErrorSink
{
	void addError(int code, String message, String name, String path, String field1, String field2,
			String level, int position, int start, int end);
}
