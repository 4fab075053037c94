// Stand-in for the platform's explicit null value (BG_TAnyNull): the one value standing for "no value" where null cannot be stored.
package com.barco.bg.core.server.bgtypes;

public final class BG_TAnyNull implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public static final BG_TAnyNull sInstance = new BG_TAnyNull();

	private BG_TAnyNull()
	{
	}

	private Object readResolve()
	{
		return sInstance;
	}

	@Override
	public String toString()
	{
		return "null";
	}
}
