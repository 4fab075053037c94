// Stand-in for the platform's smart name utilities: adds the config server's templates to a T_TName.
package com.barco.bg.core.server.templatenames;

import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.templatenames.monitor.T_TSmartNameMonitor;

public class T_TNameUtilities
{
	private T_TNameUtilities()
	{
	}

	/** As T_TCFS.FillTempl; the monitor is the client's cache of the same templates. */
	public static void addAll(T_TName pName, T_TSmartNameMonitor pMonitor, CFS_TProxy pProxy, String pTreeName,
		String pKind, String pSet, Object pListener) throws Exception
	{
		T_TCFS.FillTempl(pName, pProxy, pTreeName, pKind, pSet, pListener);
	}
}
