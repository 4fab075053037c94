// Stand-in for the platform's smart name template reader: fills a T_TName with the templates stored in the config server.
package com.barco.bg.core.server.templatenames;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;

public class T_TCFS
{
	private T_TCFS()
	{
	}

	/**
	 * Defines in pName the templates at Resources/pTreeName/pKind/pSet of the config server
	 * (pKind "TemplateNames" and every set when null). A child holding a string is the path,
	 * under /Resources, of a template stored elsewhere. Nothing stored there: nothing defined.
	 */
	public static void FillTempl(T_TName pName, CFS_TProxy pProxy, String pTreeName, String pKind, String pSet, Object pListener)
		throws Exception
	{
		String lPath = "Resources/" + pTreeName + "/" + (pKind != null ? pKind : "TemplateNames") + (pSet != null ? "/" + pSet : "");
		Object lStored;
		try
		{
			lStored = pProxy.Get(lPath);
		}
		catch (CFS_TProxy.CFS_EValueNotSet e)
		{
			return;
		}
		if (!(lStored instanceof BG_TTree))
			return;
		Define(pName, pProxy, (BG_TTree) lStored, pSet == null);
	}

	private static void Define(T_TName pName, CFS_TProxy pProxy, BG_TTree pTree, boolean pSets) throws Exception
	{
		for (String lKey : pTree.GetChildrenList())
		{
			BG_TTree lChild = pTree.GetChild(lKey);
			if (lChild.GetData() instanceof String)
				pName.Define((BG_TTree) pProxy.Get("/Resources/" + lChild.GetData()));
			else if (pSets)
				Define(pName, pProxy, lChild, false);
			else
				pName.Define(lChild);
		}
	}
}
