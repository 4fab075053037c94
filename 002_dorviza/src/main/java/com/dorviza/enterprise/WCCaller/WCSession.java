package com.dorviza.enterprise.WCCaller;

import com.dorviza.enterprise.exception.WCRException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one signed-in session with a WebCenter site. startSession signs in with OpenSession.jsp and
 * keeps the session ID that later calls put in their URL; a failed sign-in leaves the session
 * FAILED with its exception.
 */
public class WCSession
{
	private static Logger logger = LoggerFactory.getLogger(WCSession.class);

	public static final String ACTIVE = "ACTIVE";
	public static final String INACTIVE = "INACTIVE";
	public static final String FAILED = "FAILED";

	private static WCSession sInstance = null;

	private String iRepositoryUrl;
	private String iLogin;
	private String iPassword;
	private String iSessionID;
	private String iStatus = INACTIVE;
	private Throwable iException;

	private WCSession(String url, String login, String password)
	{
		iRepositoryUrl = url;
		iLogin = login == null ? "" : login;
		iPassword = password == null ? "" : password;
	}

	public static WCSession getInstance()
	{
		return sInstance;
	}

	/**
	 * Keeps an active session to the same site and user; any other session is closed first.
	 */
	public static synchronized void startSession(String url, String login, String password)
	{
		if (sInstance != null && ACTIVE.equals(sInstance.iStatus) && same(sInstance.iRepositoryUrl, url)
				&& same(sInstance.iLogin, login) && same(sInstance.iPassword, password))
			return;
		stopSession();
		sInstance = new WCSession(url, login, password);
		if (url == null || url.length() == 0) {
			sInstance.fail(new WCRException("No WebCenter site configured"));
			return;
		}
		try {
			String response = WebCenterJSPCaller.getInstance().getSessionXML();
			WCRException.requireNoError(response);
			String id = element(response, "sessionid");
			if (id == null)
				throw new WCRException("No session received from " + url + ": " + response);
			sInstance.iSessionID = id;
			sInstance.iStatus = ACTIVE;
		}
		catch (Exception ex) {
			sInstance.fail(ex);
		}
	}

	public static synchronized void stopSession()
	{
		if (sInstance == null || !ACTIVE.equals(sInstance.iStatus))
			return;
		try {
			WebCenterJSPCaller.getInstance().closeSession();
		}
		catch (Exception ex) {
			logger.warn("Could not close WebCenter session", ex);
		}
		sInstance.iStatus = INACTIVE;
		sInstance.iSessionID = null;
	}

	private void fail(Throwable ex)
	{
		logger.error("Could not open a session on " + iRepositoryUrl + ": " + ex);
		iStatus = FAILED;
		iException = ex;
	}

	public String getStatus()
	{
		return iStatus;
	}

	/** Why the last sign-in failed, or null. */
	public Throwable getException()
	{
		return iException;
	}

	public String getLogin()
	{
		return iLogin;
	}

	public String getPassword()
	{
		return iPassword;
	}

	public String getRepositoryUrl()
	{
		return iRepositoryUrl;
	}

	public String getSessionID()
	{
		return iSessionID;
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null || b.length() == 0 : a.equals(b == null ? "" : b);
	}

	/** The text of the first element with the tag, or null. */
	static String element(String xml, String tag)
	{
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		if (start < 0 || end < start)
			return null;
		return xml.substring(start + tag.length() + 2, end);
	}
}
