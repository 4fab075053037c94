// Stand-in for the platform's WebCenter site editor (CFS_TWebCenterSite): the sites the WebCenter tasks offer, one branch each under Remote Approval Sites/Instances.
package com.barco.bg.print.publish.webcenter.cfsedt;

import standin.cfsedt.CFS_TNamedEntries;

public class CFS_TWebCenterSite extends CFS_TNamedEntries
{
	public CFS_TWebCenterSite()
	{
		super("WebCenter sites", "Remote Approval Sites/Instances/", "WebCenter");
	}
}
