// Stand-in for the platform's devices server proxy (Finder.getDevicesProxy; the code never names its class): the agents that run devices.
package com.barco.bg.core.server.gen.Finder;

import com.barco.bg.core.server.bgmware.BGM_TProxy;

import java.util.ArrayList;
import java.util.Collection;

public class DevicesProxy
{
	private final String iHost;

	public DevicesProxy(String pHost)
	{
		iHost = pHost;
	}

	/** The agents reachable from the host: the machine whose BGMD daemon answers (this one). */
	public Collection<String> listAgents() throws Exception
	{
		Collection<String> lAgents = new ArrayList<String>();
		BGM_TProxy lBGMD = new BGM_TProxy(iHost);
		if (lBGMD.IsBGMDReady())
			lAgents.add(lBGMD.ServerName());
		return lAgents;
	}
}
