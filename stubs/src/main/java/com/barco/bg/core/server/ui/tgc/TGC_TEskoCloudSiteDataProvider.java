// Stand-in for the task widgets' cloud site data provider (TGC_TEskoCloudSiteDataProvider): the sites the cloud map server lists (its getAllSitesEx call), offered by name.
package com.barco.bg.core.server.ui.tgc;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TGC_TEskoCloudSiteDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
{
	private final Object iProxy;
	private List<Object> iSites = new ArrayList<Object>();

	/** pProxy: the cloud map server's proxy (answers getAllSitesEx(boolean); each site answers getName()). */
	public TGC_TEskoCloudSiteDataProvider(Object pProxy)
	{
		iProxy = pProxy;
	}

	public Vector<?> getChoices(boolean pRefresh)
	{
		Vector<String> lNames = new Vector<String>();
		if (iProxy == null)
			return lNames;
		try
		{
			iSites = new ArrayList<Object>((List<?>) iProxy.getClass().getMethod("getAllSitesEx", boolean.class).invoke(iProxy, pRefresh));
			for (Object lSite : iSites)
				lNames.add(nameOf(lSite));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return lNames;
	}

	private static String nameOf(Object pSite) throws Exception
	{
		return (String) pSite.getClass().getMethod("getName").invoke(pSite);
	}

	/** The site of that name among those last listed, or null. */
	@SuppressWarnings("unchecked")
	public <S> S getSite(String pName)
	{
		try
		{
			for (Object lSite : iSites)
			{
				if (nameOf(lSite).equals(pName))
					return (S) lSite;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
