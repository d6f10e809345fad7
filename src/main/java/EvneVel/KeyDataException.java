package EvneVel;

/**
 * Key data that is missing or that cannot be turned into a key.
 */
class KeyDataException extends RuntimeException {

	private final int code;

	public KeyDataException(String message)
	{
		// Without a code the exception carries code 0.
		this(0, message);
	}

	public KeyDataException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

}
