// Stand-in for the platform's job folder reference (BG_TJFRef): the URL of a job's folder.
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public class BG_TJFRef
{
	private final BG_TURL iUrl;

	public BG_TJFRef(BG_TURL pUrl)
	{
		iUrl = pUrl;
	}

	public BG_TURL GetUrl()
	{
		return iUrl;
	}

	/** The type of a reference to a job folder. */
	public static final String sTypeJF = "JF";

	private Object[] iData;

	/** A reference made of its parts: name, folder URL, type, id and the object referred to. */
	public BG_TJFRef(Object[] pData)
	{
		this(pData[1] instanceof BG_TURL ? (BG_TURL) pData[1] : pData[1] == null ? null : new BG_TURL(pData[1].toString()));
		iData = pData.clone();
	}

	public Object[] GetData()
	{
		return iData == null ? new Object[] { null, iUrl, sTypeJF, null, null } : iData.clone();
	}
}
