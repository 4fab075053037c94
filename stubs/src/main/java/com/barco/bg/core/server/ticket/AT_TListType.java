// Stand-in for the platform's list ticket parameter type: rows of one item type, or of records with keyed, typed columns.
package com.barco.bg.core.server.ticket;

import java.io.Serializable;
import java.util.Vector;

public class AT_TListType implements AT_ITypeInfo, Serializable
{
	private static final long serialVersionUID = 1L;

	private AT_ITypeInfo iItemInfo;
	private Vector<String> iKeys;
	private Vector<String> iHeaders;
	private Vector<? extends AT_ITypeInfo> iTypes;

	public AT_TListType()
	{
	}

	public AT_TListType(AT_ITypeInfo pItemInfo)
	{
		setItemInfo(pItemInfo);
	}

	public AT_TListType(Vector<String> pKeys, Vector<String> pHeaders, Vector<? extends AT_ITypeInfo> pTypes)
	{
		setItemInfo(pKeys, pHeaders, pTypes);
	}

	/** Rows hold single values of this type. */
	public void setItemInfo(AT_ITypeInfo pItemInfo)
	{
		iItemInfo = pItemInfo;
		iKeys = null;
		iHeaders = null;
		iTypes = null;
	}

	/** Rows are records: column i is stored under pKeys[i], headed pHeaders[i], of type pTypes[i]. */
	public void setItemInfo(Vector<String> pKeys, Vector<String> pHeaders, Vector<? extends AT_ITypeInfo> pTypes)
	{
		iItemInfo = null;
		iKeys = pKeys;
		iHeaders = pHeaders;
		iTypes = pTypes;
	}

	public AT_ITypeInfo getItemInfo()
	{
		return iItemInfo;
	}

	public Vector<String> getKeys()
	{
		return iKeys;
	}

	public Vector<String> getHeaders()
	{
		return iHeaders;
	}

	public Vector<? extends AT_ITypeInfo> getTypes()
	{
		return iTypes;
	}
}
