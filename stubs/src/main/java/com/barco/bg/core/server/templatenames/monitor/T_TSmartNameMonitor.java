// Stand-in for the platform's smart name monitor: the smart name sets (lists of templates) stored in the config server.
package com.barco.bg.core.server.templatenames.monitor;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class T_TSmartNameMonitor
{
	private final CFS_TProxy iProxy;

	public T_TSmartNameMonitor()
	{
		this(Finder.getConfigServer());
	}

	public T_TSmartNameMonitor(CFS_TProxy pProxy)
	{
		iProxy = pProxy;
	}

	/** For each set id, the templates stored at Resources/SmartNames/<id> (an empty list when none). */
	public Map<String, List<BG_TTree>> getSmartNames(List<String> pIds) throws Exception
	{
		Map<String, List<BG_TTree>> lResult = new HashMap<String, List<BG_TTree>>();
		for (String lId : pIds)
		{
			List<BG_TTree> lTemplates = new ArrayList<BG_TTree>();
			try
			{
				BG_TTree lSet = (BG_TTree) iProxy.Get("Resources/SmartNames/" + lId);
				for (String lName : lSet.GetChildrenList())
					lTemplates.add(lSet.GetChild(lName));
			}
			catch (CFS_TProxy.CFS_EValueNotSet e)
			{
			}
			lResult.put(lId, lTemplates);
		}
		return lResult;
	}
}
