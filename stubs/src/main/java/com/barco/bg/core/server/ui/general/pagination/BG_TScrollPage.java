// Stand-in for the platform's scroll page (BG_TScrollPage): one page of elements fetched for a paged table, with the total count.
package com.barco.bg.core.server.ui.general.pagination;

import java.util.List;

public class BG_TScrollPage<T>
{
	private final int iTotal;
	private final int iOffset;
	private final List<T> iElements;

	public BG_TScrollPage(int pTotal, int pOffset, List<T> pElements)
	{
		iTotal = pTotal;
		iOffset = pOffset;
		iElements = pElements;
	}

	public int getTotal()
	{
		return iTotal;
	}

	public int getOffset()
	{
		return iOffset;
	}

	public List<T> getElements()
	{
		return iElements;
	}
}
