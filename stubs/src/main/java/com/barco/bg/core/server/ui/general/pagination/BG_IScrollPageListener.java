// Stand-in for the platform's scroll page listener (BG_IScrollPageListener): told before and after a page of a paged table is fetched.
package com.barco.bg.core.server.ui.general.pagination;

import java.util.EventListener;

public interface BG_IScrollPageListener<T> extends EventListener
{
	public void scrollPageFetching(BG_TScrollPageEvent<T> pEvent);

	public void scrollPageFetched(BG_TScrollPageEvent<T> pEvent);
}
