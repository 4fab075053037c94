// Stand-in for the Pilot client's search handler interface (PL_ISearchHandler): the frame's find/search hook of a plug-in.
package com.barco.bg.core.server.ui.pilot2;

public interface PL_ISearchHandler
{
	void Search(String pText);
}
