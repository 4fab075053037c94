package com.dorviza.server.dev.clt;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/** A device known to the device server: its name, its id on the device's own side (id2) and its live properties ("State", ...). */
public class DEV_TDevice implements Serializable
{
	private final String mName;
	private final String mId2;
	private final Hashtable<String, Object> mPropertiesEx;

	public DEV_TDevice(String aName, String aId2, Map<String, Object> aPropertiesEx)
	{
		mName = aName;
		mId2 = aId2;
		mPropertiesEx = aPropertiesEx == null ? null : new Hashtable<String, Object>(aPropertiesEx);
	}

	public String getName() { return mName; }
	public String getId2() { return mId2; }
	public Hashtable<String, Object> getPropertiesEx() { return mPropertiesEx; }

	@Override
	public String toString() { return mName; }
}
