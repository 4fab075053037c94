package com.dorviza.server.cloud.map.clt;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/** A job on the cloud. It travels from the cloud service as a row of fields keyed by name. */
public class CM_TS2Job implements Serializable
{
	private final Hashtable<String, Object> mRow = new Hashtable<String, Object>();

	public CM_TS2Job()
	{
	}

	/** A job known by its name (as the Pilot's cloud job chooser hands it). */
	public CM_TS2Job(String aName)
	{
		mRow.put("name", aName);
	}

	public CM_TS2Job(Map<String, ?> aRow)
	{
		for (Map.Entry<String, ?> e : aRow.entrySet())
			if (e.getValue() != null)
				mRow.put(e.getKey(), e.getValue());
	}

	public String getName() { return (String)mRow.get("name"); }
	public String getId() { return (String)mRow.get("id"); }

	@Override
	public String toString()
	{
		return String.valueOf(mRow.get("name"));
	}
}
