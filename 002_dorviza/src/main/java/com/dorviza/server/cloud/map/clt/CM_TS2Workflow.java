package com.dorviza.server.cloud.map.clt;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/** A workflow definition on the cloud. It travels from the cloud service as a row of fields keyed by name. */
public class CM_TS2Workflow implements Serializable
{
	private final Hashtable<String, Object> mRow = new Hashtable<String, Object>();

	public CM_TS2Workflow()
	{
	}

	public CM_TS2Workflow(Map<String, ?> aRow)
	{
		for (Map.Entry<String, ?> e : aRow.entrySet())
			if (e.getValue() != null)
				mRow.put(e.getKey(), e.getValue());
	}

	public String getName() { return (String)mRow.get("name"); }
	public String getPath() { return (String)mRow.get("path"); }
	public String getResourcePath() { return (String)mRow.get("resourcePath"); }

	@Override
	public String toString()
	{
		return String.valueOf(mRow.get("name"));
	}
}
