// Stand-in for the Pilot client's proxy provider (PL_TProxyProvider): hands out one proxy per class to the platform servers of its host, built on first request.
package com.barco.bg.core.server.ui.pilot2.fw;

import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.ELM_TProxy;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.util.Hashtable;

public class PL_TProxyProvider implements BG_IResourceContainer
{
	private final String iHost;
	private final Hashtable<String, Object> iResources = new Hashtable<String, Object>();

	public PL_TProxyProvider()
	{
		this(null);
	}

	public PL_TProxyProvider(String pHost)
	{
		String lHost = pHost;
		if (lHost == null || lHost.length() == 0) {
			try {
				lHost = Finder.getHost();
			} catch (Exception e) {
				lHost = "localhost";
			}
		}
		iHost = lHost;
	}

	public String GetHost()
	{
		return iHost;
	}

	public String GetServerFQDN()
	{
		try {
			return InetAddress.getByName(iHost).getCanonicalHostName();
		} catch (Exception e) {
			return iHost;
		}
	}

	/** the resource registered under the name, or null; callers build and register it themselves */
	public Object GetResource(String pName)
	{
		return iResources.get(pName);
	}

	public void RegisterResource(String pName, Object pResource)
	{
		if (pResource == null)
			iResources.remove(pName);
		else
			iResources.put(pName, pResource);
	}

	/** the proxy of the given class for this host, built on the first request (constructor taking the host, else the no-arg one) */
	public synchronized Object getResource(Class pClass)
	{
		Object lResource = iResources.get(pClass.getName());
		if (lResource == null) {
			lResource = Build(pClass);
			if (lResource != null)
				iResources.put(pClass.getName(), lResource);
		}
		return lResource;
	}

	public Object GetResource(Class pClass)
	{
		return getResource(pClass);
	}

	public FS_TProxy GetFileServerProxy()
	{
		return (FS_TProxy) getResource(FS_TProxy.class);
	}

	public CFS_TProxy GetConfigServerProxy()
	{
		return (CFS_TProxy) getResource(CFS_TProxy.class);
	}

	public ELM_TProxy GetElemServerProxy()
	{
		return (ELM_TProxy) getResource(ELM_TProxy.class);
	}

	public J_TProxy GetJobProxy()
	{
		return (J_TProxy) getResource(J_TProxy.class);
	}

	private Object Build(Class pClass)
	{
		try {
			if (pClass == CFS_TProxy.class)
				return Finder.getConfigServer();
			if (pClass == FS_TProxy.class)
				return Finder.getFileServer();
			if (pClass == J_TProxy.class)
				return Finder.getJobServer();
		} catch (Exception e) {
			// built below from the host instead
		}
		try {
			Constructor lConstructor = pClass.getConstructor(String.class);
			return lConstructor.newInstance(iHost);
		} catch (NoSuchMethodException e) {
			try {
				return pClass.getConstructor().newInstance();
			} catch (Exception e2) {
				throw new IllegalStateException("Cannot build proxy " + pClass.getName(), e2);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot build proxy " + pClass.getName() + " for " + iHost, e);
		}
	}
}
