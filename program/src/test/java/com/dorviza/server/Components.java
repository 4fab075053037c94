package com.dorviza.server;

import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.function.Predicate;

/** The first component of a type in a container's tree, for the panel tests; a config editor's save to a config server that refuses it. */
public class Components
{
	public static <T> T find(Container pRoot, Class<T> pType)
	{
		return find(pRoot, pType, lAny -> true);
	}

	/** The first component of type pType that pWhich accepts. */
	public static <T> T find(Container pRoot, Class<T> pType, Predicate<T> pWhich)
	{
		for (Component lChild : pRoot.getComponents())
		{
			T lFound = pType.isInstance(lChild) && pWhich.test(pType.cast(lChild)) ? pType.cast(lChild) : lChild instanceof Container ? find((Container) lChild, pType, pWhich) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}

	/** pNode's Consolidate while the config server is a proxy for another machine, which refuses every write; the local one is put back after. */
	public static String consolidateRefused(CFS_IPlugIn pNode) throws Exception
	{
		Field lServer = Finder.class.getDeclaredField("sConfigServer");
		lServer.setAccessible(true);
		CFS_TProxy lLocal = Finder.getConfigServer();
		lServer.set(null, new CFS_TProxy("192.0.2.1")); // not this machine: the proxy refuses
		try {
			return pNode.Consolidate();
		} finally {
			lServer.set(null, lLocal);
		}
	}
}
