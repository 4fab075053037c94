// Stand-in for the platform's smart name error: the smart name is not defined.
package com.barco.bg.core.server.templatenames;

public class T_ENoSuchKeyException extends Exception
{
	private static final long serialVersionUID = 1L;

	public T_ENoSuchKeyException(String pKey)
	{
		super("No such smart name: " + pKey);
	}
}
