// Stand-in for the platform's scroll data provider (BG_IScrollDataProvider): fetches one page of elements for a paged table.
package com.barco.bg.core.server.ui.general.pagination;

public interface BG_IScrollDataProvider<T>
{
	public BG_TScrollPage<T> getPage(int pOffset, int pCount) throws Exception;
}
