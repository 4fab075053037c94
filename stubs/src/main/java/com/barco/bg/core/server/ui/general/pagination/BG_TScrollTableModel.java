// Stand-in for the platform's paged table model (BG_TScrollTableModel): rows fetched a page at a time from a data provider when first shown; each row is one element.
package com.barco.bg.core.server.ui.general.pagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class BG_TScrollTableModel<T> extends AbstractTableModel
{
	private static final int sPageSize = 100;

	private BG_IScrollDataProvider<T> iProvider;
	private final List<BG_IScrollPageListener<T>> iListeners = new ArrayList<BG_IScrollPageListener<T>>();
	private final Map<Integer, T> iCache = new HashMap<Integer, T>();
	private int iColumnCount = 1;
	private int iRowCount = -1;

	public void setScrollDataProvider(BG_IScrollDataProvider<T> pProvider)
	{
		iProvider = pProvider;
		refresh();
	}

	public void setColumnCount(int pCount)
	{
		iColumnCount = pCount;
		fireTableStructureChanged();
	}

	public void addScrollPageListener(BG_IScrollPageListener<T> pListener)
	{
		iListeners.add(pListener);
	}

	/** Drops the fetched rows; they are fetched again when shown. */
	public void refresh()
	{
		iCache.clear();
		iRowCount = -1;
		fireTableDataChanged();
	}

	private void fetch(int pOffset)
	{
		if (iProvider == null)
		{
			iRowCount = 0;
			return;
		}
		for (BG_IScrollPageListener<T> lListener : new ArrayList<BG_IScrollPageListener<T>>(iListeners))
			lListener.scrollPageFetching(new BG_TScrollPageEvent<T>(this, null));
		BG_TScrollPage<T> lPage;
		try
		{
			lPage = iProvider.getPage(pOffset, sPageSize);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			lPage = new BG_TScrollPage<T>(0, pOffset, new ArrayList<T>());
		}
		iRowCount = lPage.getTotal();
		for (int i = 0; i < lPage.getElements().size(); i++)
			iCache.put(lPage.getOffset() + i, lPage.getElements().get(i));
		for (BG_IScrollPageListener<T> lListener : new ArrayList<BG_IScrollPageListener<T>>(iListeners))
			lListener.scrollPageFetched(new BG_TScrollPageEvent<T>(this, lPage));
	}

	/** The element of a row when its page has been fetched; null otherwise. */
	public T getCachedElementAt(int pRow)
	{
		return iCache.get(pRow);
	}

	public int getRowCount()
	{
		if (iSuspended)
			return 0;
		if (iRowCount < 0)
			fetch(0);
		return Math.min(iRowCount, iMaximumRowCount);
	}

	private boolean iSuspended;
	private int iMaximumRowCount = Integer.MAX_VALUE;

	/** While suspended the model shows no rows and fetches nothing; resuming fetches again. */
	public void setSuspended(boolean pSuspended)
	{
		iSuspended = pSuspended;
		refresh();
	}

	/** The most rows the model shows, however many the provider has. */
	public void setMaximumRowCount(int pCount)
	{
		iMaximumRowCount = pCount;
		fireTableDataChanged();
	}

	public int getColumnCount()
	{
		return iColumnCount;
	}

	public Object getValueAt(int pRow, int pColumn)
	{
		if (!iCache.containsKey(pRow))
			fetch(pRow - pRow % sPageSize);
		return iCache.get(pRow);
	}

	private int iMaximumFetchSize = sPageSize;

	/** The most rows one fetch asks for; the model fetches pages of 100 rows, so a larger size is kept but not used. */
	public void setMaximumFetchSize(int pSize)
	{
		iMaximumFetchSize = pSize;
	}

	public int getMaximumFetchSize()
	{
		return iMaximumFetchSize;
	}
}
