// Stand-in for the platform's group of public ticket parameters (one named box of them).
package com.barco.bg.core.server.ticket;

import java.io.Serializable;
import java.util.Vector;

public class AT_TPublicParameterGroup implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String iName;
	private final Vector<AT_TPublicParameter> iChildren = new Vector<AT_TPublicParameter>();

	public AT_TPublicParameterGroup(String pName)
	{
		iName = pName;
	}

	public String getName()
	{
		return iName;
	}

	public Vector<AT_TPublicParameter> getChildren()
	{
		return iChildren;
	}
}
