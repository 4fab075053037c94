package com.dorviza.server.cloud.map.clt;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/** A partner (customer) known to the cloud's identity management. It travels from the cloud service as a row of fields keyed by name. */
public class CM_TIAMPartner implements Serializable
{
	private final Hashtable<String, Object> mRow = new Hashtable<String, Object>();

	public CM_TIAMPartner()
	{
	}

	public CM_TIAMPartner(Map<String, ?> aRow)
	{
		for (Map.Entry<String, ?> e : aRow.entrySet())
			if (e.getValue() != null)
				mRow.put(e.getKey(), e.getValue());
	}

	public String getId() { return (String)mRow.get("id"); }
	public String getName() { return (String)mRow.get("name"); }

	@Override
	public String toString()
	{
		return String.valueOf(mRow.get("id"));
	}
}
