// Stand-in for the platform's job folder reference (BG_TJFRef): the URL of a job's folder.
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public class BG_TJFRef
{
	private final BG_TURL iUrl;

	public BG_TURL GetUrl()
	{
		return iUrl;
	}

	/** The type of a reference to a job folder. */
	public static final String sTypeJF = "JF";

	private Object[] iData;

	/** A reference made of its parts: name, folder URL, type, id and the object referred to; null refers to no job. */
	public BG_TJFRef(Object[] pData)
	{
		Object lUrl = pData == null ? null : pData[1];
		iUrl = lUrl instanceof BG_TURL ? (BG_TURL) lUrl : lUrl == null ? null : new BG_TURL(lUrl.toString());
		iData = pData == null ? null : pData.clone();
	}

	public Object[] GetData()
	{
		return iData == null ? new Object[] { null, iUrl, sTypeJF, null, null } : iData.clone();
	}
}
