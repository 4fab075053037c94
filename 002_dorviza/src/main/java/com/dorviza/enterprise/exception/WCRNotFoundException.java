/*
 * Prefixes each message with a localized default text. The one-argument forms pass through
 * WCRException(String), so they also run its tag parsing; the forms taking a cause do not.
 */
package com.dorviza.enterprise.exception;

import com.barco.bg.core.server.Localization.Loc;

public class WCRNotFoundException extends WCRException
{
	/**
	 * Translated once, when the class is loaded.
	 */
	private static final String DEFAULT_LOCALIZED_MESSAGE = Loc.translate("WCRNotFoundExecption.WCRnotfound");

	public WCRNotFoundException()
	{
		super(DEFAULT_LOCALIZED_MESSAGE);
	}

	public WCRNotFoundException(String message)
	{
		super(DEFAULT_LOCALIZED_MESSAGE + " " + message);
	}

	public WCRNotFoundException(String message, Throwable cause)
	{
		super(DEFAULT_LOCALIZED_MESSAGE + " " + message, cause);
	}

	public WCRNotFoundException(Throwable cause)
	{
		super(DEFAULT_LOCALIZED_MESSAGE + " " + cause.getMessage(), cause);
	}
}
