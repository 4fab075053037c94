// Stand-in for the platform's BGM middleware authenticator: the credentials a client shows on its calls, one of them process-wide.
package com.barco.bg.core.server.bgmware;

public class BGM_TAuthenticator
{
	private static BGM_TAuthenticator sInstance;

	private final String iSessionId;

	public BGM_TAuthenticator(String pSessionId)
	{
		iSessionId = pSessionId;
	}

	public String GetSessionId()
	{
		return iSessionId;
	}

	public static void setInstance(BGM_TAuthenticator pInstance)
	{
		sInstance = pInstance;
	}

	public static BGM_TAuthenticator getInstance()
	{
		return sInstance;
	}
}
