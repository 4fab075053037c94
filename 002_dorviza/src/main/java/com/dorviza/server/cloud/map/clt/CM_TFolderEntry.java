package com.dorviza.server.cloud.map.clt;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/** A file or folder on the cloud. It travels from the cloud service as a row of fields keyed by name. */
public class CM_TFolderEntry implements Serializable
{
	private final Hashtable<String, Object> mRow = new Hashtable<String, Object>();

	public CM_TFolderEntry()
	{
	}

	public CM_TFolderEntry(Map<String, ?> aRow)
	{
		for (Map.Entry<String, ?> e : aRow.entrySet())
			if (e.getValue() != null)
				mRow.put(e.getKey(), e.getValue());
	}

	public String getName() { return (String)mRow.get("name"); }
	public String getPath() { return (String)mRow.get("path"); }
	public String getFullPath() { return (String)mRow.get("fullPath"); }
	public boolean isFolder() { return Boolean.TRUE.equals(mRow.get("folder")); }

	@Override
	public String toString()
	{
		return String.valueOf(mRow.get("name"));
	}
}
