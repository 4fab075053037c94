// Stand-in for the platform's user identity (BG_TUserInfo): user id, domain, full name and e-mail; string form domain, backslash, user.
package com.barco.bg.core.server.bgtypes;

public class BG_TUserInfo implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final String iUserId;
	private final String iDomain;
	private String iFullName;
	private String iEMail;

	public BG_TUserInfo(String pUserId, String pDomain, String pFullName, String pEMail)
	{
		iUserId = pUserId;
		iDomain = pDomain;
		iFullName = pFullName;
		iEMail = pEMail;
	}

	/** Reads the form toString2 writes: "domain\\user", "user@domain" or a bare user id. */
	public static BG_TUserInfo FromString(String pText)
	{
		int lPos = pText.indexOf('\\');
		if (lPos >= 0)
			return new BG_TUserInfo(pText.substring(lPos + 1), pText.substring(0, lPos), null, null);
		lPos = pText.lastIndexOf('@');
		if (lPos > 0)
			return new BG_TUserInfo(pText.substring(0, lPos), pText.substring(lPos + 1), null, null);
		return new BG_TUserInfo(pText, "", null, null);
	}

	public String GetUserId()
	{
		return iUserId;
	}

	public String GetDomain()
	{
		return iDomain;
	}

	public String GetFullName()
	{
		return iFullName;
	}

	public void setFullName(String pFullName)
	{
		iFullName = pFullName;
	}

	public String GetEMail()
	{
		return iEMail;
	}

	/** domain\\user, or the user id where there is no domain. */
	public String toString2()
	{
		return iDomain == null || iDomain.length() == 0 ? iUserId : iDomain + "\\" + iUserId;
	}

	@Override
	public String toString()
	{
		return iUserId;
	}

	@Override
	public boolean equals(Object pOther)
	{
		return pOther instanceof BG_TUserInfo && toString2().equalsIgnoreCase(((BG_TUserInfo) pOther).toString2());
	}

	@Override
	public int hashCode()
	{
		return toString2().toLowerCase().hashCode();
	}
}
