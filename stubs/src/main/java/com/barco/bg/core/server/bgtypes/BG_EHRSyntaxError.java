// Stand-in for the platform's text form syntax error (BG_EHRSyntaxError): the text read is not what the human-readable format allows.
package com.barco.bg.core.server.bgtypes;

public class BG_EHRSyntaxError extends Exception
{
	private static final long serialVersionUID = 1L;

	public BG_EHRSyntaxError(String pMessage)
	{
		super(pMessage);
	}
}
