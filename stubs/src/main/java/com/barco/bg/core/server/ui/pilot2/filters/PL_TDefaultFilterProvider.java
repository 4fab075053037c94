// Stand-in for the Pilot client's filter provider base (PL_TDefaultFilterProvider): the filter templates of a view and its saved filters (predicates by name).
package com.barco.bg.core.server.ui.pilot2.filters;

import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class PL_TDefaultFilterProvider
{
	private final String iName;
	private final Map<String, Object> iSaved = new LinkedHashMap<String, Object>();
	private PL_IFrameContext iFrameContext;

	public PL_TDefaultFilterProvider(String pName)
	{
		iName = pName;
	}

	public String GetName()
	{
		return iName;
	}

	public void init(PL_IFrameContext pFrameContext)
	{
		iFrameContext = pFrameContext;
	}

	public PL_IFrameContext getFrameContext()
	{
		return iFrameContext;
	}

	public BG_TTemplate[] getTemplates()
	{
		return new BG_TTemplate[0];
	}

	/** keeps the predicate under the name */
	public void SaveFilter(String pName, Object pPredicate)
	{
		iSaved.put(pName, pPredicate);
	}

	public Map<String, Object> GetSavedFilters()
	{
		return iSaved;
	}
}
