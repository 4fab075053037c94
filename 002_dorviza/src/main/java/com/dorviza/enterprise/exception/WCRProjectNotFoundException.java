/*
 * Signals error code "011", which requireNoError throws; each constructor passes straight to the
 * matching WCRException constructor.
 */
package com.dorviza.enterprise.exception;

public class WCRProjectNotFoundException extends WCRException
{

	public WCRProjectNotFoundException()
	{
		super();
	}

	public WCRProjectNotFoundException(String message)
	{
		super(message);
	}

	public WCRProjectNotFoundException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public WCRProjectNotFoundException(Throwable cause)
	{
		super(cause);
	}

}
