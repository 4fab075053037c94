/*
 * Client stub for the wcrintegrate service. Each call packs a method name under M and its
 * arguments under P1 and P2, flags PZIPPED as true, sends the map in one RPC call with a 90000
 * timeout and casts the reply to String.
 */
package com.dorviza.server.wcrtasks.integrate.panel;

import com.barco.bg.core.server.bgmware.BGM_TClient;

import java.util.HashMap;
import java.util.Map;

public class WCR_TProxy
{
	static final String sMeth = "M";
	static final String sP1 = "P1";
	static final String sP2 = "P2";
	static final String sP3 = "P3";
	static final String sP4 = "P4";
	static final String sPZipped = "PZIPPED";

	private BGM_TClient iBGMClient;

	public WCR_TProxy(String aClient) throws Exception
	{
		iBGMClient = new BGM_TClient(aClient, "wcrintegrate");
	}
	
	public void CancelConnection()
	{
		iBGMClient.CancelConnection();
	}
	
	/**
	 * full is sent in P2 as a Boolean.
	 */
	public String GetWebCenterAPI(String aLabel, boolean full) throws Exception
	{
		Map lData = new HashMap(4);
		lData.put(sMeth, "GetWebCenterAPI");
		lData.put(sP1, aLabel);
		lData.put(sP2, full);
		lData.put(sPZipped, true);
		return (String)iBGMClient.RPC(90000, lData);
	}
	public String GetWebCenterTranslation(String aContextName, String lang) throws Exception
	{
		Map lData = new HashMap(4);
		lData.put(sMeth, "GetWebCenterTranslation");
		lData.put(sP1, aContextName);
		lData.put(sP2, lang);
		lData.put(sPZipped, true);
		return (String)iBGMClient.RPC(90000, lData);
	}
}
