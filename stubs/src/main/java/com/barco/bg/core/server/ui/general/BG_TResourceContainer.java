// Stand-in for the platform's resource container (BG_TResourceContainer): one shared instance of each service proxy class, built on first request for the platform's host (constructor taking the host, else the no-argument one).
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.gen.Finder.Finder;

import java.util.HashMap;
import java.util.Map;

public class BG_TResourceContainer implements BG_IResourceContainer
{
	private static final BG_TResourceContainer sInstance = new BG_TResourceContainer();

	private final Map<Class, Object> iResources = new HashMap<Class, Object>();

	public static BG_TResourceContainer getInstance()
	{
		return sInstance;
	}

	/** The platform's host the proxies are built for. */
	public String GetHost()
	{
		return Finder.getHost();
	}

	public synchronized Object getResource(Class pClass)
	{
		Object lResource = iResources.get(pClass);
		if (lResource == null)
		{
			try
			{
				try
				{
					lResource = pClass.getConstructor(String.class).newInstance(Finder.getHost());
				}
				catch (NoSuchMethodException e)
				{
					lResource = pClass.getConstructor().newInstance();
				}
			}
			catch (Exception e)
			{
				throw new IllegalStateException("No " + pClass.getName() + " available: " + e, e);
			}
			iResources.put(pClass, lResource);
		}
		return lResource;
	}

	public synchronized void RegisterResource(Class pClass, Object pResource)
	{
		iResources.put(pClass, pResource);
	}

	private static BG_IResourceContainer sClientContainer;

	/**
	 * The client's own container (its proxy provider). The shared instance builds its proxies for the
	 * same server host (Finder), so it answers alike; the client container is kept for those asking for it.
	 */
	public static void setInstance(BG_IResourceContainer pContainer)
	{
		sClientContainer = pContainer;
	}
}
