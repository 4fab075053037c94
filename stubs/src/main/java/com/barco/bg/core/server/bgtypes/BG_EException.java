// Stand-in for the platform's exception type (BG_EException): an exception carrying the name of the server-side exception class.
package com.barco.bg.core.server.bgtypes;

public class BG_EException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String iSubClassName;
	private String iData;

	public BG_EException(String pMessage)
	{
		this("BG_EException", pMessage);
	}

	public BG_EException(String pSubClassName, String pMessage)
	{
		super(pMessage);
		iSubClassName = pSubClassName;
	}

	public BG_EException(String pSubClassName, String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
		iSubClassName = pSubClassName;
	}

	/** pData: the identifier of the case, e.g. "EXC-DUPLICATECREDENTIALS". */
	public BG_EException(String pSubClassName, String pMessage, String pData)
	{
		this(pSubClassName, pMessage);
		iData = pData;
	}

	/** The identifier of the case the server gave, or null. */
	public String GetData()
	{
		return iData;
	}

	public String GetMessage()
	{
		return getMessage();
	}

	/** The name of the exception class the server raised, e.g. "CFS_EValueNotSet". */
	public String GetSubClassName()
	{
		return iSubClassName;
	}

	/** The exception to hand to another party for pExc: itself when it is one, else one naming its class. */
	public static BG_EException ThrowExc(Throwable pExc)
	{
		if (pExc instanceof BG_EException)
			return (BG_EException) pExc;
		return new BG_EException(pExc.getClass().getSimpleName(), pExc.getMessage(), pExc);
	}
}
