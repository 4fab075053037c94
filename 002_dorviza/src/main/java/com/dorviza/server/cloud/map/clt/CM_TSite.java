package com.dorviza.server.cloud.map.clt;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/** A storage site of the cloud (where jobs or products are kept): its name, its full path and node id on the cloud. It travels from the cloud service as a row of fields keyed by name. */
public class CM_TSite implements Serializable
{
	private final Hashtable<String, Object> mRow = new Hashtable<String, Object>();

	public CM_TSite()
	{
	}

	public CM_TSite(Map<String, ?> aRow)
	{
		for (Map.Entry<String, ?> e : aRow.entrySet())
			if (e.getValue() != null)
				mRow.put(e.getKey(), e.getValue());
	}

	public String getName() { return (String)mRow.get("name"); }
	public void setName(String aName) { if (aName == null) mRow.remove("name"); else mRow.put("name", aName); }
	public String getFullPath() { return (String)mRow.get("fullPath"); }
	public String getNodeId() { return (String)mRow.get("nodeId"); }

	@Override
	public String toString()
	{
		return String.valueOf(mRow.get("name"));
	}
}
