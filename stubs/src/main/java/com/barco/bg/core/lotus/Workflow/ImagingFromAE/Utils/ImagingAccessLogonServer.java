// Stand-in for the imaging workflow's licence check through the logon server (ImagingAccessLogonServer): no licence is ever granted.
package com.barco.bg.core.lotus.Workflow.ImagingFromAE.Utils;

import com.barco.bg.core.server.logonsrv.Logon_TProxy;

public class ImagingAccessLogonServer
{
	private final Logon_TProxy iLogonServer;

	public ImagingAccessLogonServer(Logon_TProxy pLogonServer)
	{
		iLogonServer = pLogonServer;
	}

	/** Always "not licensed". */
	public boolean checkLicense(String pFeature)
	{
		return false;
	}
}
