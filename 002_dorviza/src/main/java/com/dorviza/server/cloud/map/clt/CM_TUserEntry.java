package com.dorviza.server.cloud.map.clt;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/** A user of the cloud account. It travels from the cloud service as a row of fields keyed by name. */
public class CM_TUserEntry implements Serializable
{
	private final Hashtable<String, Object> mRow = new Hashtable<String, Object>();

	public CM_TUserEntry()
	{
	}

	public CM_TUserEntry(Map<String, ?> aRow)
	{
		for (Map.Entry<String, ?> e : aRow.entrySet())
			if (e.getValue() != null)
				mRow.put(e.getKey(), e.getValue());
	}

	public String getEmail() { return (String)mRow.get("email"); }
	public String getName() { return (String)mRow.get("name"); }

	@Override
	public String toString()
	{
		return String.valueOf(mRow.get("email"));
	}
}
