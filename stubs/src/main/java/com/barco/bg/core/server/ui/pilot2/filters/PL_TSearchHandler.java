// Stand-in for the Pilot client's search handler (PL_TSearchHandler): the frame's search goes to a scope bar.
package com.barco.bg.core.server.ui.pilot2.filters;

import com.barco.bg.core.server.ui.pilot2.PL_ISearchHandler;

public class PL_TSearchHandler implements PL_ISearchHandler
{
	private final PL_TScopeBar iScopeBar;

	public PL_TSearchHandler(PL_TScopeBar pScopeBar)
	{
		iScopeBar = pScopeBar;
	}

	public void Search(String pText)
	{
		iScopeBar.Search(pText);
	}
}
