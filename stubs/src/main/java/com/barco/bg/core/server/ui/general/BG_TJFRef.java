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
}
