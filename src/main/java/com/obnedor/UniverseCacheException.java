package com.obnedor;

/**
 * This exception is thrown if there is any problem encountered while accessing
 * the cache.
 */
public class UniverseCacheException extends Exception
{

	/**
	 * Tells callers which kind of cache operation failed; the client manager uses Read, Write and
	 * Setup.
	 */
	public enum ExceptionType
	{   Read,
		Write,
		Setup,
		Unknown
	};

	/**
	 * Creates a {@code UniverseCacheException}
	 *
	 * @param type
	 *           {@code ExceptionType.Read, ExceptionType.Write,
	 *           ExceptionType.Setup, or ExceptionType.Unknown}
	 */
	public UniverseCacheException(ExceptionType type)
	{
		// No cause is attached, so getOriginalException returns null for this form.
		this(type, null);
	}

	/**
	 * Creates a {@code UniverseCacheException}
	 *
	 * @param type
	 *           {@code ExceptionType.Read, ExceptionType.Write,
	 *           ExceptionType.Setup, or ExceptionType.Unknown}
	 * @param exception
	 *           the original exception, may be null
	 */
	public UniverseCacheException(ExceptionType type, Exception exception)
	{
		// The cause is kept in its own field and not passed to the Exception superclass, so
		// getCause and stack traces do not show it.
		this.exception_type = type;
		this.original_exception = exception;
	}

	/**
	 * get exception type
	 *
	 * @return exception type
	 */
	public ExceptionType getExceptionType()
	{
		return exception_type;
	}

	/**
	 * Returns original exception if it exists
	 *
	 * @return original exception
	 */
	public Exception getOriginalException()
	{
		return original_exception;
	}

	/** Exception type being encountered. */
	private ExceptionType exception_type;

	/** Original exception. */
	private Exception original_exception;
}
