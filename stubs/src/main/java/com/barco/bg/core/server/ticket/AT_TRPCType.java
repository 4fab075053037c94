// Stand-in for the platform's ticket parameter type whose choices a platform service returns (server, method, parameters).
package com.barco.bg.core.server.ticket;

import java.io.Serializable;
import java.util.Hashtable;

public class AT_TRPCType implements AT_ITypeInfo, Serializable
{
	private static final long serialVersionUID = 1L;

	public enum TResultType { ListOfStrings }

	private final String iServer;
	private final String iMethod;
	private Hashtable<String, String> iParameters = new Hashtable<String, String>();
	private TResultType iResultType = TResultType.ListOfStrings;
	private boolean iSmart;

	public AT_TRPCType(String pServer, String pMethod)
	{
		iServer = pServer;
		iMethod = pMethod;
	}

	public String getServer()
	{
		return iServer;
	}

	public String getMethod()
	{
		return iMethod;
	}

	public Hashtable<String, String> getParameters()
	{
		return iParameters;
	}

	public void setParameters(Hashtable<String, String> pParameters)
	{
		iParameters = pParameters;
	}

	public TResultType getResultType()
	{
		return iResultType;
	}

	public void setResultType(TResultType pResultType)
	{
		iResultType = pResultType;
	}

	public boolean isSmart()
	{
		return iSmart;
	}

	public void setSmart(boolean pSmart)
	{
		iSmart = pSmart;
	}
}
