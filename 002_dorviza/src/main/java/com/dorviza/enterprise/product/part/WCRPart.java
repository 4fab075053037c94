package com.dorviza.enterprise.product.part;

import com.dorviza.enterprise.WCCaller.WCSession;

/**
 * The WebCenter side of a part: the site, the document and its version (the UID), and the error
 * met while talking to the site.
 */
public class WCRPart
{
	private String iUID;
	private String iDocID;
	private String iName;
	private String iURL;
	private Throwable iException;

	public void setUID(String uid)
	{
		iUID = uid;
	}

	/** The document version ID. */
	public String getVersionID()
	{
		return iUID;
	}

	public String getDocID()
	{
		return iDocID;
	}

	public void setDocID(String docID)
	{
		iDocID = docID;
	}

	public String getName()
	{
		return iName;
	}

	public void setName(String name)
	{
		iName = name;
	}

	public String getURL()
	{
		return iURL;
	}

	public void setURL(String url)
	{
		iURL = url;
	}

	/**
	 * The error recorded on this part; a part without a version (a project) also reports a failed
	 * sign-in to its site.
	 */
	public Throwable getException()
	{
		WCSession session = WCSession.getInstance();
		if (iException == null && iUID == null && session != null && WCSession.FAILED.equals(session.getStatus()))
			return session.getException();
		return iException;
	}

	public void setException(Throwable exception)
	{
		iException = exception;
	}
}
