// Stand-in for the Pilot's smart name service (PL_TSNProxy): keeps smart name definitions in the config server under Resources/SmartNames/TemplateNames/<category>/<name>.
package com.barco.bg.core.server.ui.pilot2.plugins.smartnames;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;

import java.util.Hashtable;
import java.util.Map;

public class PL_TSNProxy
{
	private static final String sRoot = "Resources/SmartNames/TemplateNames/";

	private final CFS_TProxy iConfigServer;

	public PL_TSNProxy(CFS_TProxy pConfigServer)
	{
		iConfigServer = pConfigServer;
	}

	/** The stored definition of a smart name, null when there is none. */
	public Hashtable<String, Object> getDefinition(String pCategory, String pName) throws Exception
	{
		Object lStored;
		try
		{
			lStored = iConfigServer.Get(sRoot + pCategory + "/" + pName);
		}
		catch (CFS_TProxy.CFS_EValueNotSet e)
		{
			return null;
		}
		if (!(lStored instanceof BG_TTree))
			return null;
		BG_TTree lTree = (BG_TTree) lStored;
		Hashtable<String, Object> lDefinition = new Hashtable<String, Object>();
		for (String lKey : lTree.GetChildrenList())
			lDefinition.put(lKey, lTree.GetDataOfChild(lKey));
		return lDefinition;
	}

	/** Stores (or replaces) a smart name; each definition entry is a child holding its value. */
	public void save(PL_TSNName pName) throws Exception
	{
		BG_TTree lTree = new BG_TTree();
		for (Map.Entry<String, Object> lEntry : pName.getDefinition().entrySet())
			lTree.Add(lEntry.getKey(), new BG_TTree(lEntry.getValue()));
		iConfigServer.SetAt(sRoot + pName.getCategory() + "/" + pName.getName(), lTree);
	}
}
