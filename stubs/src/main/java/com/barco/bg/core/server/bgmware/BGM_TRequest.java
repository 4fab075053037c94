// Stand-in for the platform's BGM middleware request: method, arguments and time-out of one RPC, made by a builder.
package com.barco.bg.core.server.bgmware;

public class BGM_TRequest
{
	private int iTimeOut;
	private String iMethod;
	private Object[] iParams = new Object[0];
	private boolean iZipped;

	private BGM_TRequest()
	{
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public int GetTimeOut()
	{
		return iTimeOut;
	}

	public String GetMethod()
	{
		return iMethod;
	}

	public Object[] GetParams()
	{
		return iParams;
	}

	public static class Builder
	{
		private final BGM_TRequest iRequest = new BGM_TRequest();

		public Builder timeout(int pMillis)
		{
			iRequest.iTimeOut = pMillis;
			return this;
		}

		public Builder method(String pMethod, Object[] pParams)
		{
			iRequest.iMethod = pMethod;
			iRequest.iParams = pParams == null ? new Object[0] : pParams;
			return this;
		}

		/** The reply travels compressed over the wire; in process nothing changes. */
		public Builder zipped()
		{
			iRequest.iZipped = true;
			return this;
		}

		public BGM_TRequest build()
		{
			return iRequest;
		}
	}
}
