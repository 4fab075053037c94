// Stand-in for the platform's container server client (CW_TProxy): the job containers are the folders listed in the config server under Resources/ContainerServer/Containers (name = folder URL); answers whether a location lies inside one.
package com.barco.bg.core.server.containerserver.server;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;

import java.io.File;

public class CW_TProxy
{
	public static final String CONTAINERS_PATH = "Resources/ContainerServer/Containers";

	private final String iHost;

	public CW_TProxy(String pHost)
	{
		iHost = pHost;
	}

	/** whether pURL is a job container folder or lies inside one */
	public boolean InJobContainer(BG_TURL pURL) throws Exception
	{
		Object lContainers;
		try {
			lContainers = new CFS_TProxy(iHost).Get(CONTAINERS_PATH);
		} catch (CFS_TProxy.CFS_EValueNotSet e) {
			return false;
		}
		if (!(lContainers instanceof BG_TTree))
			return false;
		String lPath = new File(pURL.LocalName()).getCanonicalPath();
		BG_TTree lTree = (BG_TTree) lContainers;
		for (String lName : lTree.GetChildrenList()) {
			Object lFolder = lTree.GetDataOfChild(lName);
			if (lFolder == null)
				continue;
			String lRoot = new File(lFolder instanceof BG_TURL ? ((BG_TURL) lFolder).LocalName() : new BG_TURL(lFolder.toString()).LocalName()).getCanonicalPath();
			if (lPath.equals(lRoot) || lPath.startsWith(lRoot + File.separator))
				return true;
		}
		return false;
	}

	public void CancelConnection()
	{
	}
}
