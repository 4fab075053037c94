// Stand-in for the platform's scroll page event (BG_TScrollPageEvent): a page of a paged table is being or has been fetched.
package com.barco.bg.core.server.ui.general.pagination;

import java.util.EventObject;

public class BG_TScrollPageEvent<T> extends EventObject
{
	private final BG_TScrollPage<T> iPage;

	public BG_TScrollPageEvent(Object pSource, BG_TScrollPage<T> pPage)
	{
		super(pSource);
		iPage = pPage;
	}

	/** The fetched page; null while it is being fetched. */
	public BG_TScrollPage<T> getPage()
	{
		return iPage;
	}
}
