/*
 * Carries an error code and message taken from a server response string, in which the error sits
 * inside error, code and message tags. isWCRError tests a response. requireNoError throws
 * WCRProjectNotFoundException for code "011" and a plain WCRException for any other error. The
 * tags are located by substring search, not by an XML parser.
 */
package com.dorviza.enterprise.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WCRException extends Exception
{
	private static final Logger logger = LoggerFactory.getLogger(WCRException.class);

	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the String constructor. Stays null when the code or message tag is missing or
	 * empty.
	 */
	private String iCode;
	private String iMessage;

	public static boolean isWCRError(String responseString)
	{
		// Returns true when parse finds a closing error tag with non-empty text before it.
		if (parse(responseString, "error") == null)
		{
			return false;
		}
		return true;
	}

	public static void requireNoError(String responseString) throws WCRException
	{

		if (isWCRError(responseString))
		{
			WCRException exception = new WCRException(responseString);
			// Code "011" becomes a WCRProjectNotFoundException that keeps this exception as its
			// cause.
			if ("011".equals(exception.getWCRCode()))
			{
				throw new WCRProjectNotFoundException(exception.getWCRMessage(), exception);
			}
			else
			{
				throw exception;
			}
		}
	}

	public WCRException()
	{
		super();
	}

	public WCRException(String message)
	{
		super(message);
		try
		{
			// Parse failures are logged rather than thrown, so construction still finishes and the
			// code and message stay null.
			parseError(message);
		}
		catch(Throwable t)
		{
			logger.error("error while creating exception", t);
		}
	}

	public WCRException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public WCRException(Throwable cause)
	{
		super(cause);
	}

	public String getWCRCode()
	{
		return iCode;
	}

	public String getWCRMessage()
	{
		return iMessage;
	}

	private void parseError(String xmlString) throws Throwable
	{
		String errorString = parse(xmlString, "error");
		if (errorString != null)
		{
			iCode = parse(errorString, "code");
			iMessage = parse(errorString, "message");
		}
	}

	/**
	 * Returns the text between the first start tag and the first end tag. For example,
	 * parse("<error><code>7</code></error>", "code") gives substring(13, 14), which is "7". It
	 * returns null when the end tag is absent, when the text is empty, or when substring throws
	 * (that case is also logged).
	 */
	private static String parse(String xmlString, String tag)
	{
		String startTag = "<" + tag + ">";
		String endTag = "</" + tag + ">";
		int startOfData = xmlString.indexOf(startTag) + startTag.length();
		int endOfData = xmlString.indexOf(endTag);
		if (endOfData < 0)
		{
			return null;
		}
		try
		{
			String data = xmlString.substring(startOfData, endOfData);
			if (data == null || data.isEmpty())
			{
				return null;
			}
			return data;
		}
		catch(Exception e)
		{
			logger.error("Coud not parse message for " + tag + ":" + xmlString, e);
			return null;
		}
	}
}
