// Stand-in for the platform's remote approval site settings (ConfigInstance): one site's entries (Website, SiteClass) read from the config server.
package com.barco.bg.print.publish.utils;

import com.barco.bg.core.server.configserver.CFS_TProxy;

public class ConfigInstance
{
	public static final String INSTANCES = "Remote Approval Sites/Instances/";

	private final String iWebSite;
	private final String iSiteClass;

	private ConfigInstance(String pWebSite, String pSiteClass)
	{
		iWebSite = pWebSite;
		iSiteClass = pSiteClass;
	}

	/** Reads the site's Website (its address) and SiteClass entries under Remote Approval Sites/Instances/<site>. */
	public static ConfigInstance readFromCFS(CFS_TProxy pProxy, String pSiteName) throws Exception
	{
		String aBranch = INSTANCES + pSiteName + "/";
		return new ConfigInstance((String) pProxy.Get(aBranch + "Website"), (String) pProxy.Get(aBranch + "SiteClass"));
	}

	public String getWebSite()
	{
		return iWebSite;
	}

	public String getSiteClass()
	{
		return iSiteClass;
	}
}
