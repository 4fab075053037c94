// Stand-in for the platform's public ticket parameter: options of a ticket offered to the user at launch, with names, types and allowed values.
package com.barco.bg.core.server.ticket;

import java.io.Serializable;
import java.util.Vector;

public class AT_TPublicParameter implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Parallel lists: option i is stored under iOptionNames[i], shown as iDisplayNames[i], ... */
	private final Vector<String> iOptionNames = new Vector<String>();
	private final Vector<String> iDisplayNames = new Vector<String>();
	private Vector<AT_ITypeInfo> iTypeInfos = new Vector<AT_ITypeInfo>();
	private final Vector<Object> iRestrictedValues = new Vector<Object>();
	private String iUserDisplayName;

	public AT_TPublicParameter(String pOptionName, String pDisplayName)
	{
		iOptionNames.add(pOptionName);
		iDisplayNames.add(pDisplayName);
		iRestrictedValues.add(null);
	}

	public Vector<String> getOptionNames()
	{
		return iOptionNames;
	}

	public Vector<String> getDisplayNames()
	{
		return iDisplayNames;
	}

	public String getDisplayName()
	{
		return iDisplayNames.isEmpty() ? null : iDisplayNames.firstElement();
	}

	public Vector<AT_ITypeInfo> getTypeInfos()
	{
		return iTypeInfos;
	}

	public void setTypeInfos(Vector<AT_ITypeInfo> pTypeInfos)
	{
		iTypeInfos = pTypeInfos;
	}

	public Vector<Object> getRestrictedValues()
	{
		return iRestrictedValues;
	}

	public String getUserDisplayName()
	{
		return iUserDisplayName;
	}

	public void setUserDisplayName(String pName)
	{
		iUserDisplayName = pName;
	}
}
